/*
 * Lists frame goods in groups, filtered by removable condition chips the user picks from brand,
 * lens, shape, colour and price panels, or that arrive with the launching intent. Each picked
 * option becomes a QueryBean stored as the tag of a chip in searchCondsContainer. wrapperKey joins
 * the chip codes into the key that loadGoods sends, and onResponse routes each reply by its
 * request type. Goods replies are flattened by buildGoods into rows of col items. The handler
 * fetches further pages per group, tracked in pagers and section. A single shared popup, with
 * label recording its opener, drives sort order, grouping, image type and column count.
 */
package com.lannoza.bmy.app.activity.goods.frames;

import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lannoza.bmy.app.activity.R;
import com.lannoza.bmy.app.adapter.common.CommonVoAdapter;
import com.lannoza.bmy.app.adapter.mall.BrandAdapter;
import com.lannoza.bmy.app.adapter.mall.GroupListAdapter;
import com.lannoza.bmy.app.bean.goods.frames.GroupBean;
import com.lannoza.bmy.app.bean.goods.frames.GroupGoodsItem;
import com.lannoza.bmy.app.bean.goods.frames.QueryBean;
import com.lannoza.bmy.base.library.bean.BaseAdapterVo;
import com.lannoza.bmy.base.library.bean.BeanWrapper;
import com.lannoza.bmy.base.library.utils.LangUtils;
import com.lannoza.bmy.base.library.utils.LogHelper;
import com.lannoza.bmy.library.activity.BaseBmyFragmentActivity;
import com.lannoza.bmy.library.bean.dict.DictValueBean;
import com.lannoza.bmy.library.bean.goods.GoodsBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.ColorRes;
import org.androidannotations.annotations.res.IntArrayRes;
import org.androidannotations.annotations.res.StringArrayRes;
import org.apmem.tools.layouts.FlowLayout;
import org.renterio.common.utils.StringUtils;

/**
 * 镜架列表界面
 */
@EActivity(R.layout.frames_list_main)
public class FrameListActivity extends BaseBmyFragmentActivity {
    private List<String> defaultList = new ArrayList<String>();//默认显示项
    /**
     * Rows shown by the goods list, rebuilt in place by buildGoods: one entry per row of up to col
     * goods of one group.
     */
    private List<GroupGoodsItem> items = new ArrayList<GroupGoodsItem>();

    /**
     * Request type for a next-page reply of a single group, matched in onResponse.
     */
    private final int LOAD_MORE = 2001;

    @ViewById(R.id.container)
    protected ViewGroup container;

    //=======================品牌区开始==================================
    @ViewById(R.id.brand_container)
    protected GridView brandContainer;//品牌

    /**
     * Price sort value sent as query.sort, starting at 0 and replaced from the price popup
     * (listener case 0).
     */
    private Integer sort = 0;

    @StringArrayRes(R.array.price_order)
    protected String[] priceOrders;//价格
    //=======================品牌区结束==================================

    //=======================选择器开始====================================
    @ViewById(R.id.selector_container)
    protected ViewGroup selectorContainer;//选择器容器

    /**
     * Text colour for a picked option label; gray below is restored when it is unpicked.
     */
    @ColorRes(R.color.black)
    protected int black;
    @ColorRes(R.color.gray)
    protected int gray;
    //=======================选择器结束====================================

    //=======================条件显示区开始================================
    @ViewById(R.id.conditions_container)
    protected ViewGroup condsContainer;
    //=======================条件显示区结束================================

    //=======================镜片区开始==================================
    @ViewById(R.id.lens_container)
    protected ViewGroup lensContainer;

    /**
     * Lens panels filled from dictionary replies by bindViewAndValue, one per lens request type.
     */
    @ViewById
    protected FlowLayout lens_brand;
    @ViewById
    protected FlowLayout lens_func;
    @ViewById
    protected FlowLayout lens_ref;
    //=======================镜片区结束==================================

    //=======================颜色区开始==================================
    @ViewById(R.id.color_container)
    protected GridView colorContainer;
    /**
     * Colour codes and display names, read in initColor; colorClick indexes both by grid position,
     * so they must run parallel.
     */
    private String[] color_value;
    private String[] color_name;
    private BrandAdapter colorAdapter;
    //=======================颜色区结束==================================

    //=======================形状区开始=================================
    @ViewById(R.id.frame_shape_container)
    protected ViewGroup shapeContainer;

    //=======================形状区结束=================================

    //=======================条件显示区开始==============================
    @ViewById(R.id.search_container)
    protected HorizontalScrollView searchContainer;

    /**
     * Holds one chip per active condition; each chip's tag is its QueryBean, which wrapperKey and
     * removeSelected read back.
     */
    @ViewById(R.id.search_conds_container)
    protected ViewGroup searchCondsContainer;
    /**
     * Shown when the chips differ from the last load; pressing it reloads goods and hides it
     * again.
     */
    @ViewById(R.id.select_append)
    protected ImageView selectAppend;//条件追加按钮
    @ViewById(R.id.quick_search)
    protected ViewGroup quickSearch;//快捷查找显示区域
    //=======================条件显示区结束==============================

    //=======================商品显示区开始==============================
    @StringArrayRes(R.array.group_by)
    protected String[] groupBy;
    @StringArrayRes(R.array.img_type)
    protected String[] imageType;
    @IntArrayRes(R.array.col_value)
    public int[] colValue;
    @ViewById(R.id.none_data_text)
    protected TextView noData;
    /**
     * Request type codes passed to doRequest and matched by the switch in onResponse.
     */
    private final int LOAD_BRAND = 1010;
    private final int LOAD_LENS_BRAND = 1011;
    private final int LOAD_LENS_FUNC = 1012;
    private final int LOAD_LENS_REF = 1013;
    private final int LOAD_GOODS = 1002;
    @ViewById(R.id.mall_select_goods_container)
    protected ListView goodsContainer;
    private GroupListAdapter adapter;
    /**
     * Current groups from the last goods reply; LOAD_MORE appends to the list of one of them.
     */
    private List<GroupBean> groups = new ArrayList<GroupBean>();//商品分组，价格分组等
    /**
     * pagers.get(i) is the last page loaded for groups.get(i); reseeded with 1 per group after
     * each full load.
     */
    private List<Integer> pagers = new ArrayList<Integer>();//每组分页
    /**
     * Sent as query.group; null until a choice is made in the grouping popup (listener case 1).
     */
    private String group;//分组字段
    private PopupWindow popupWindow = new PopupWindow();
    private int col = 3;//显示列数
    /**
     * Index of the group whose next page was last requested; set in the handler and read when the
     * LOAD_MORE reply arrives.
     */
    private int section;
    //=======================商品显示区结束==============================

    @AfterViews
    public void afterViews() {

        // Adds the passed-in condition as a chip before loadGoods runs, so its code is already in
        // the key of the first request. With no query extra the cast gives null and the call on it
        // throws; the catch only logs, and the screen opens unfiltered. Passing 0 as from keeps
        // the append button hidden, as the first load already includes this chip.
        try {//如果传入了查询条件
            QueryBean query = (QueryBean) getIntent().getSerializableExtra("query");
            if (!LangUtils.isEmpty(query.getName())) {
                addSelected(query, 0);
            }
        } catch (Exception e) {
            LogHelper.log(LogHelper.ERROR, e);
        }


        //颜色选择器初始化
        initColor();

        //形状初始化
        initShape();

        //品牌初始化
        initBrand();

        //镜片初始化
        initLens();

        loadGoods();

        // Marks the first selector tab as the active one.
        selectorContainer.getChildAt(0).setActivated(true);
    }

    private void loadGoods() {
        // The key is the comma-joined codes of all current chips; the reply is handled under
        // LOAD_GOODS in onResponse.
        Map<String, String> params = wrapperParams(wrapperKey());
        super.doRequest("http://api.example:8088/bmyweb/goods_group.action", params,
                new TypeToken<BeanWrapper<List<GroupBean>>>() {
                }.getType(), LOAD_GOODS);
    }

    /**
     * Builds the colour grid from three parallel resource arrays indexed together. color_name and
     * colors need at least as many entries as color_value. A missing resource is logged and leaves
     * the grid without an adapter, so colorClick then has no cells to read.
     */
    private void initColor() {
        TypedArray colors = null;
        try {
            color_value = getResources().getStringArray(R.array.frame_color_value);
            color_name = getResources().getStringArray(R.array.color_name);
            colors = getResources().obtainTypedArray(R.array.colors);
            List<BaseAdapterVo> vos = new ArrayList<BaseAdapterVo>();

            for (int i = 0; i < color_value.length; i++) {
                BaseAdapterVo vo = new BaseAdapterVo(color_name[i], color_value[i], colors.getResourceId(i, -1));
                vos.add(vo);
            }
            colorAdapter = new BrandAdapter(vos, R.layout.color_item, colorContainer, 6, color_value.length,
                    getImageLoader());
            colorContainer.setAdapter(colorAdapter);

        } catch (Resources.NotFoundException e) {
            LogHelper.log(LogHelper.ERROR, e.getMessage());
        } finally {
            // Recycles the typed array only when it was obtained, since the lookups before it can
            // throw first.
            if (!LangUtils.isEmpty(colors)) colors.recycle();
        }
    }

    /**
     * Inflates one min/max slider row per entry of the min array; the max array must be at least
     * as long. Tapping the min label moves the bar to 0, and tapping the max label moves it to its
     * maximum. The change listener takes no action.
     */
    public void initShape() {
        String[] seekbar_min = getResources().getStringArray(R.array.shape_seekbar_min);
        String[] seekbar_max = getResources().getStringArray(R.array.shape_seekbar_max);
        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
        for (int i = 0; i < seekbar_min.length; i++) {
            View view = inflater.inflate(R.layout.seekbar_item, shapeContainer, false);
            final TextView min = (TextView) view.findViewById(R.id.seekbar_min);
            final TextView max = (TextView) view.findViewById(R.id.seekbar_max);
            final SeekBar bar = (SeekBar) view.findViewById(R.id.seekbar_bar);
            min.setText(seekbar_min[i]);
            max.setText(seekbar_max[i]);

            min.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bar.setProgress(0);
                }
            });

            max.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bar.setProgress(bar.getMax());
                }
            });

            bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
        }
    }

    /**
     * Sends three dictionary requests, one per lens panel. Each uses its own request type, so
     * onResponse fills the matching FlowLayout whatever order the replies come in.
     */
    private void initLens() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("dictcode", "L001");
        super.doRequest("http://api.example:8088/bmyweb/general_dict2.action", params, new TypeToken<BeanWrapper<List<DictValueBean>>>() {
                }.getType(),
                LOAD_LENS_BRAND);

        Map<String, String> params1 = new HashMap<String, String>();
        params1.put("dictcode", "L003");
        super.doRequest("http://api.example:8088/bmyweb/general_dict2.action", params1, new TypeToken<BeanWrapper<List<DictValueBean>>>() {
                }.getType(),
                LOAD_LENS_FUNC);

        Map<String, String> params2 = new HashMap<String, String>();
        params2.put("dictcode", "L005");
        super.doRequest("http://api.example:8088/bmyweb/general_dict2.action", params2, new TypeToken<BeanWrapper<List<DictValueBean>>>() {
                }.getType(),
                LOAD_LENS_REF);
    }

    /**
     * Loads the brand dictionary; onResponse keeps at most eight entries for the brand grid.
     */
    private void initBrand() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("dictcode", "F005");
        super.doRequest("http://api.example:8088/bmyweb/general_dict2.action", params, new TypeToken<BeanWrapper<List<DictValueBean>>>() {
                }.getType(),
                LOAD_BRAND);
    }

    /**
     * Flattens every group into rows of at most col goods. For a group of 7 goods with col 3, row
     * = ceil(7/3) = 3, and the sublists are [0,3), [3,6) and [6,7). The first row is flagged first
     * and the third last; a group with one row gets both flags. A group with no goods gives 0 rows
     * and adds nothing. The parameter col shadows the field of the same name.
     */
    public void buildGoods(int col) {
        items.clear();
        // Pagers is seeded with page 1 per group only when empty. A full load clears it before
        // calling here, while LOAD_MORE keeps the counts.
        if (LangUtils.isEmpty(pagers)) {
            for (int i = 0; i < groups.size(); i++) {
                pagers.add(1);
            }
        }

        for (int i = 0; i < groups.size(); i++) {
            GroupBean g = groups.get(i);
            List<GoodsBean> groupGoods = g.getList();


            int size = groupGoods.size();
            int row = (int) Math.ceil(size * 1.0 / col);
            for (int j = 0; j < row; j++) {
                List<GoodsBean> list = groupGoods.subList(j * col, ((j + 1) * col > size ? size : (j + 1) * col));
                GroupGoodsItem item = new GroupGoodsItem(g.getDict(), list, i);
                if (j == 0) {
                    item.setFirst(true);
                }
                if (j == (row - 1)) {
                    item.setLast(true);
                }
                // The sub-header shows the group's num value as text.
                item.setSubHeader("" + g.getNum());
                items.add(item);
            }
        }

        // The first build, or one after the column popup clears adapter, creates an adapter with
        // the current col. Later builds only ask for a refresh, since items is refilled in place
        // rather than replaced.
        if (LangUtils.isEmpty(adapter)) {
            adapter = new GroupListAdapter(items, getImageLoader(), handler, col);
            goodsContainer.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }

        // A touch-driven scroll deactivates every selector tab and hides every condition panel.
        // This relies on both containers holding their children in the same index order.
        goodsContainer.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    for (int i = 0; i < selectorContainer.getChildCount(); i++) {
                        selectorContainer.getChildAt(i).setActivated(false);
                        condsContainer.getChildAt(i).setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    private final int GET_SHOPPING_GUIDE = 1021;

    /**
     * Toggles a brand: the grid cell's tag holds the brand's name and code. The cell view is kept
     * in the QueryBean, so removal can find its chip by that view.
     */
    @ItemClick(R.id.brand_container)
    public void brandClick(int i) {
        View view = brandContainer.getChildAt(i);
        BaseAdapterVo vo = (BaseAdapterVo) view.getTag();
        QueryBean qb = new QueryBean();
        qb.setName(vo.getName());
        qb.setCode(vo.getValue());
        qb.setV(view);


        if (view.isActivated()) {
            removeSelected(qb);
        } else {
            addSelected(qb, 1);
        }
    }

    /**
     * Shared toggle for the fixed category and shape labels: each view's tag holds its code
     * string, and its visible text becomes the chip name.
     */
    @Click({R.id.common_glasses, R.id.common_smart, R.id.common_eye, R.id.common_kids,
            R.id.common_lite, R.id.round, R.id.irregular, R.id.ellipse, R.id.square})
    public void commonClick(View v) {
        String key = (String) v.getTag();
        QueryBean qb = new QueryBean();
        qb.setCode(key);
        qb.setName((String) ((TextView) v).getText());
        qb.setV(v);
        if (v.isActivated()) {
            removeSelected(qb);
        } else {
            addSelected(qb, 1);
        }
    }

    /**
     * Position i indexes color_value and color_name in the order initColor built the adapter.
     */
    @ItemClick(R.id.color_container)
    public void colorClick(int i) {
        QueryBean qb = new QueryBean();
        qb.setCode(color_value[i]);
        qb.setName(color_name[i]);
        View view = colorContainer.getChildAt(i);
        qb.setV(view);

        if (view.isActivated()) {
            removeSelected(qb);
        } else {
            addSelected(qb, 1);
        }
    }

    /**
     * 添加快捷查找
     */
    private void addSelected(QueryBean qb, int from) {
        // The chip keeps its QueryBean as its tag, so tapping the chip removes exactly that
        // condition.
        TextView tv = (TextView) LayoutInflater.from(searchCondsContainer.getContext()).inflate(R.layout.quick_search_item,
                searchCondsContainer, false);
        tv.setText(qb.getName());
        tv.setTag(qb);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeSelected((QueryBean) v.getTag());
            }
        });

        searchCondsContainer.addView(tv);

        // Posted so the scroll to the far right runs after the new chip has been laid out, keeping
        // it in view.
        handler.post(new Runnable() {
            @Override
            public void run() {
                searchContainer.fullScroll(View.FOCUS_RIGHT);
            }
        });

        // A QueryBean without a view, as from the intent or an activity result, throws here; the
        // catch skips the highlighting and keeps the chip. Setting the underline flag replaces the
        // label's other paint flags.
        try {
            qb.getV().setActivated(true);
            if (qb.getV() instanceof TextView) {
                TextView t = (TextView) qb.getV();
                t.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
                t.setTextColor(black);
            }

        } catch (Exception e) {
        }

        // Only user picks (from not 0) reveal the append button; the preset condition from the
        // intent is already in the first load.
        if (from != 0) {
            selectAppend.setVisibility(View.VISIBLE);
        }

        quickSearch.setVisibility(View.VISIBLE);
    }

    /**
     * Removes the chip for qb and restores the option's look, then shows the append button so the
     * user can reload with the reduced set.
     */
    private void removeSelected(QueryBean qb) {
        int idx = -1;
        for (int i = 0; i < searchCondsContainer.getChildCount(); i++) {
            View v = searchCondsContainer.getChildAt(i);
            QueryBean q = (QueryBean) v.getTag();
            // A chip matches by its option view when qb has one. Otherwise it matches by the
            // QueryBean itself; with no break there, the last such chip is taken.
            if (!LangUtils.isEmpty(qb.getV())) {//有关联视图时按视图匹配
                if (q.getV() == qb.getV()) {
                    idx = i;
                    break;
                }
            } else {//无关联视图时按引用匹配
                if (q == qb) {
                    idx = i;
                }
            }
        }

        // No matching chip leaves the container unchanged, but the option is still reset below.
        if (idx != -1) {
            searchCondsContainer.removeViewAt(idx);
        }

        try {
            qb.getV().setActivated(false);
            if (qb.getV() instanceof TextView) {
                TextView tv = (TextView) qb.getV();
                // Setting only the anti-alias flag clears the underline added in addSelected.
                tv.setPaintFlags(Paint.ANTI_ALIAS_FLAG);
                tv.setTextColor(gray);
            }
        } catch (Exception e) {
        }

        selectAppend.setVisibility(View.VISIBLE);
    }

    /**
     * Routes each reply by the request type given to doRequest; every branch casts the payload to
     * the type that request expected.
     */
    @Override
    public void onResponse(Object response, int type) {
        super.onResponse(response, type);
        BeanWrapper<?> wrapper = (BeanWrapper<?>) response;

        if (wrapper.isFlag()) {
            switch (type) {
                case LOAD_GOODS:
                    // A full load replaces the groups and clears pagers, so buildGoods reseeds
                    // page 1 for each new group.
                    groups = (List<GroupBean>) wrapper.getData();
                    pagers.clear();
                    noData.setVisibility(View.GONE);
                    buildGoods(col);
                    break;
                case LOAD_BRAND:
                    List<DictValueBean> brands = (List<DictValueBean>) wrapper.getData();

                    List<BaseAdapterVo> vos = new ArrayList<BaseAdapterVo>();
                    for (DictValueBean dict : brands) {
                        BaseAdapterVo vo = new BaseAdapterVo(dict.getDict2value(), dict.getDict2code());
                        vos.add(vo);
                    }

                    // The brand grid is given the first eight dictionary entries, or all when
                    // fewer.
                    BrandAdapter adapter = new BrandAdapter(vos.subList(0, Math.min(8, vos.size())), R.layout.grid_image_item, brandContainer, 4, Math.min(8, vos.size()), getImageLoader());
                    brandContainer.setAdapter(adapter);
                    break;
                case LOAD_LENS_BRAND:
                    List<DictValueBean> lbrands = (List<DictValueBean>) wrapper.getData();
                    bindViewAndValue(lens_brand, lbrands);
                    break;
                case LOAD_LENS_FUNC:
                    List<DictValueBean> funcs = (List<DictValueBean>) wrapper.getData();
                    bindViewAndValue(lens_func, funcs);
                    break;
                case LOAD_LENS_REF:
                    List<DictValueBean> refs = (List<DictValueBean>) wrapper.getData();
                    bindViewAndValue(lens_ref, refs);
                    break;
                case LOAD_MORE:
                    GroupBean bean = (GroupBean) wrapper.getData();
                    // Appends the next page to the group whose request last set section, then
                    // rebuilds all rows.
                    groups.get(section).getList().addAll(bean.getList());
                    noData.setVisibility(View.GONE);
                    buildGoods(col);
                    break;
            }
        } else {
            // A failed full load empties the current list and shows the no-data text. Any failed
            // request shows the server message.
            if (type == LOAD_GOODS) {
                if (!LangUtils.isEmpty(this.adapter)) {
                    this.adapter.clear();
                    this.adapter.notifyDataSetChanged();
                }
                noData.setVisibility(View.VISIBLE);
            }
            showToast(wrapper.getMsg());
        }
    }

    /**
     * Adds one tappable label per dictionary entry, showing its value, with its code as the tag. A
     * tap toggles a chip the same way the other option views do.
     */
    private void bindViewAndValue(ViewGroup vg, List<DictValueBean> list) {
        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
        for (DictValueBean dict : list) {
            TextView tv = (TextView) inflater.inflate(R.layout.selector_item, null);
            tv.setText(dict.getDict2value());
            tv.setTag(dict.getDict2code());
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    QueryBean qb = new QueryBean();
                    qb.setCode(v.getTag().toString());
                    qb.setName(((TextView) v).getText().toString());
                    qb.setV(v);
                    if (v.isActivated()) {
                        removeSelected(qb);
                    } else {
                        addSelected(qb, 1);
                    }
                }
            });
            vg.addView(tv);
        }
    }

    /**
     * Selector tab i controls condition panel i. Tapping the active tab closes its panel; tapping
     * another opens its panel and closes all others.
     */
    @Click({R.id.brand, R.id.lens, R.id.shape, R.id.color, R.id.price})
    public void tabClick(View v) {
        if (v.isActivated()) {
            v.setActivated(false);

            int i = selectorContainer.indexOfChild(v);
            condsContainer.getChildAt(i).setVisibility(View.GONE);
        } else {
            for (int j = 0; j < selectorContainer.getChildCount(); j++) {
                View select = selectorContainer.getChildAt(j);

                if (select == v) {
                    selectorContainer.getChildAt(j).setActivated(true);
                    condsContainer.getChildAt(j).setVisibility(View.VISIBLE);
                } else {
                    selectorContainer.getChildAt(j).setActivated(false);
                    condsContainer.getChildAt(j).setVisibility(View.GONE);
                }
            }
        }

    }

    /**
     * Reloads with the current chips and hides the button again. INVISIBLE keeps its space in the
     * layout. The chip strip is hidden once no chips are left.
     */
    @Click(R.id.select_append)
    public void appendClick(View v) {
        loadGoods();
        v.setVisibility(View.INVISIBLE);
        if (searchCondsContainer.getChildCount() == 0) {
            quickSearch.setVisibility(View.GONE);
        }
    }

    /**
     * Query parameters shared by the full load and the next-page load. A null key is sent as
     * empty, and group and sort carry the current popup choices.
     */
    private Map<String, String> wrapperParams(String key) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("query.key", key == null ? "" : key);
        params.put("query.group", group);
        params.put("query.type", "F");
        params.put("query.sort", String.valueOf(sort));
        return params;
    }

    /**
     * Joins the chip codes in display order with commas; chips with codes A and B give A,B.
     */
    private String wrapperKey() {
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < searchCondsContainer.getChildCount(); i++) {
            QueryBean qb = (QueryBean) searchCondsContainer.getChildAt(i).getTag();
            list.add(qb.getCode());
        }
        return StringUtils.join(list, ",");
    }

    /**
     * Acts on any RESULT_OK whatever the request code. It replaces every chip with the one
     * condition in the keys extra and reloads. That chip has no option view, so addSelected skips
     * highlighting.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        switch (resultCode) {
            case RESULT_OK:
                BaseAdapterVo vo = (BaseAdapterVo) intent.getSerializableExtra("keys");
                searchCondsContainer.removeAllViews();

                QueryBean qb = new QueryBean();
                qb.setCode(vo.getName());
                qb.setName(vo.getValue());
                addSelected(qb, 1);
                super.doRequest("http://api.example:8088/bmyweb/goods_group.action", wrapperParams(wrapperKey()), new TypeToken<BeanWrapper<List<GroupBean>>>() {
                        }.getType(),
                        LOAD_GOODS);
                break;
        }
    }

    @Click(R.id.back)
    public void back() {
        finish();
    }

    /**
     * Each popup opener is marked active here; the popup's dismiss listener clears that state
     * again.
     */
    @Click(R.id.price_order)
    public void priceOrder(View v) {
        v.setActivated(true);
        showPopup(v, getAdapterVos(priceOrders), getWidth(1.0), R.layout.spinner_item);
    }

    @Click(R.id.img_type)
    public void imgType(View v) {
        v.setActivated(true);
        showPopup(v, getAdapterVos(imageType), getWidth(1.0), R.layout.spinner_item);
    }

    @Click(R.id.group_by)
    public void groupBy(View v) {
        v.setActivated(true);
        showPopup(v, getAdapterVos(groupBy), getWidth(1.0), R.layout.spinner_item);
    }

    /**
     * Pairs each column icon with the column count at the same index of colValue. An index error
     * is logged, and the popup then shows only the entries built before it.
     */
    @Click(R.id.col_setting)
    public void colSetting(View v) {
        v.setActivated(true);
        TypedArray array = getResources().obtainTypedArray(R.array.col_imgs);
        List<BaseAdapterVo> vos = new ArrayList<BaseAdapterVo>();
        try {
            for (int i = 0; i < array.length(); i++) {
                BaseAdapterVo vo = new BaseAdapterVo(null, colValue[i] + "", array.getResourceId(i, -1));
                vos.add(vo);
            }
        } catch (Exception e) {
            LogHelper.log(LogHelper.ERROR, e);
        } finally {
            array.recycle();
        }

        showPopup(v, vos, getWidth(0.5), R.layout.common_image);
    }

    /**
     * Each string must hold a name and a value split by a comma, such as a sort label and its
     * code. An entry without a comma throws on item[1].
     */
    private List<BaseAdapterVo> getAdapterVos(String[] values) {
        List<BaseAdapterVo> vos = new ArrayList<BaseAdapterVo>();
        for (String s : values) {
            String[] item = s.split(",");
            BaseAdapterVo vo = new BaseAdapterVo(item[0], item[1]);
            vos.add(vo);
        }
        return vos;
    }

    /**
     * Popup width as a share of a third and a half of the screen: at 1080 px wide, 1.0 gives 1080
     * / 3.5 = 308 and 0.5 gives 154.
     */
    private int getWidth(double fraction) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        double width = metrics.widthPixels / 3.5 * fraction;
        return (int) width;
    }

    /**
     * View that opened the current popup; its tag (0 to 3) tells the shared listener which setting
     * a choice changes.
     */
    private View label;
    /**
     * Handles a choice in any popup and dismisses the popup after every case. Cases 0 and 1 store
     * the sort or group value and reload goods. Case 3 sets col from the value, keeping the old
     * col when it is empty, and drops the adapter so buildGoods builds a new one. Picking value 2
     * there rebuilds all rows with two goods each.
     */
    private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            BaseAdapterVo vo = (BaseAdapterVo) view.getTag();
            int choice = Integer.valueOf(label.getTag().toString());
            switch (choice) {
                case 0:
                    TextView price = (TextView) label;
                    price.setText(vo.getName() + " ▼");
                    sort = Integer.valueOf(vo.getValue());
                    loadGoods();
                    break;
                case 1:
                    TextView group = (TextView) label;
                    group.setText(vo.getName() + " ▼");
                    FrameListActivity.this.group = vo.getValue();
                    loadGoods();
                    break;
                case 2:
                    TextView img = (TextView) label;
                    img.setText(vo.getName() + " ▼");
                    // Value 1 switches the image type. The column count is reset to 3, and the
                    // adapter is set again so the list redraws every row. Without goods loaded
                    // there is no adapter yet.
                    if (LangUtils.isEmpty(adapter)) {
                        break;
                    }
                    adapter.setIstry(Integer.valueOf(vo.getValue()) == 1);
                    col = 3;
                    adapter.setCol(col);
                    goodsContainer.setAdapter(adapter);
                    break;
                case 3:
                    ImageView col = (ImageView) label;
                    col.setImageResource(vo.getImage());
                    FrameListActivity.this.col = LangUtils.isEmpty(vo.getValue()) ? FrameListActivity.this.col : Integer.valueOf(vo.getValue());
                    adapter = null;
                    buildGoods(FrameListActivity.this.col);
                    break;
            }
            popupWindow.dismiss();
        }
    };

    /**
     * Reuses the single popupWindow, rebinding its content, size and dismiss listener for each
     * opener. Label is set here, before any choice can reach listener.
     */
    public void showPopup(final View v, List<BaseAdapterVo> vos, int width, int res) {
        ListView spinner = (ListView) LayoutInflater.from(this).inflate(R.layout.spinner_list, null);
        CommonVoAdapter adapter = new CommonVoAdapter(vos, res);
        spinner.setAdapter(adapter);
        label = v;
        spinner.setOnItemClickListener(listener);
        popupWindow.setWidth(width);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(spinner);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_corner_white));
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                v.setActivated(false);
            }
        });
        popupWindow.showAsDropDown(v, 0, 0);
    }

    // 加载指定分组的下一页
    private Handler handler = new Handler() {
        // Requests the next page of the group whose index arrives in the message bundle. The same
        // handler is given to the goods adapter in buildGoods and posts the scroll in addSelected.
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            section = bundle.getInt("section");

            // Page falls back to 1 when pagers has no entry for the section. It is then
            // incremented, so a group on page 1 asks for page 2, and that number is stored back in
            // pagers.
            int page = 1;
            try {
                page = pagers.get(section);
            } catch (Exception e) {
            }

            Map<String, String> params = wrapperParams(wrapperKey());
            params.put("page", "" + (++page));
            // Narrows the key to this section by appending its group's dict code after the active
            // condition codes, separated by a comma.
            params.put("query.key", params.get("query.key") + "," + groups.get(section).getDict().getDict2code());
            pagers.set(section, page);
            doRequest("http://api.example:8088/bmyweb/goods_groupitems.action", params, new TypeToken<BeanWrapper<GroupBean>>() {
                    }.getType(),
                    LOAD_MORE);
        }
    };

}
