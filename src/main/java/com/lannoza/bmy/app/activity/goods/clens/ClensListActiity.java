/*
 * Screen for browsing goods with filters: it shows a paged goods list with pull-up paging, and a
 * horizontal bar of filter chips built from color, brand, attribute and category taps. afterViews
 * seeds an optional chip from the launching intent, builds the color options, requests the brand
 * dictionary and page 1 of goods. Each filter tap toggles its source view's activated state and
 * adds or removes a chip whose tag is a QueryBean. Tapping select_append reloads the list with the
 * chips' codes joined into query.key, plus the ctype field. Both requests report back through
 * onResponse, told apart by the type code passed to doRequest; goods responses overwrite curr,
 * total and the adapter data.
 */
package com.lannoza.bmy.app.activity.goods.clens;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lannoza.bmy.app.activity.R;
import com.lannoza.bmy.app.adapter.goods.GoodsItemAdapter;
import com.lannoza.bmy.app.adapter.mall.BrandAdapter;
import com.lannoza.bmy.app.bean.goods.frames.QueryBean;
import com.lannoza.bmy.base.library.bean.BaseAdapterVo;
import com.lannoza.bmy.base.library.bean.BeanWrapper;
import com.lannoza.bmy.base.library.utils.LangUtils;
import com.lannoza.bmy.base.library.utils.LogHelper;
import com.lannoza.bmy.library.activity.BaseBmyFragmentActivity;
import com.lannoza.bmy.library.bean.dict.DictValueBean;
import com.lannoza.bmy.library.bean.goods.GoodsBean;
import com.lannoza.bmy.library.bean.goods.GoodsWrapper;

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
import org.androidannotations.annotations.res.DimensionPixelSizeRes;
import org.apmem.tools.layouts.FlowLayout;
import org.renterio.common.utils.StringUtils;

@EActivity(R.layout.clens_list_main)
public class ClensListActiity extends BaseBmyFragmentActivity {

    @ViewById(R.id.search_container)
    protected HorizontalScrollView searchContainer; //搜索容器。可以左右滚动。
    @ViewById(R.id.conditions_container)
    protected ViewGroup condsContainer; // 选择条件容器。
    @ViewById(R.id.selector_container)
    protected ViewGroup selectorContainer; // 筛选容器
    @ViewById(R.id.quick_search)
    protected ViewGroup quickSearch; // 快速搜索
    @ViewById(R.id.select_append)
    protected ImageView selectAppend;
    @ViewById(R.id.search_conds_container)
    protected ViewGroup searchCondsContainer; // 搜索已有条件
    @ViewById(R.id.color_container)
    protected FlowLayout colorContainer; // 颜色选择布局
    @ViewById(R.id.brand_container)
    protected GridView brandContainer; // 品牌
    @ViewById(R.id.listView)
    protected PullToRefreshListView goodsContainer; // 商品列表
    @ViewById(R.id.noData)
    protected TextView noData; // 无数据
    /**
     * Parallel arrays filled by initColor: index i pairs a display name with the value stored as
     * the option's tag, so the name array must be at least as long as the value array.
     */
    private String[] color_value;
    private String[] color_name;
    /**
     * Sent as the "ctype" parameter; cateClick sets it to N, C or H and removals reset it to "".
     * It starts null, so requests made before any category tap put a null value into the parameter
     * map.
     */
    private String ctype; //类型
    private GoodsItemAdapter goodsItemAdapter;
    @ColorRes(R.color.black)
    protected int black;
    @ColorRes(R.color.gray)
    protected int gray;
    @ColorRes(R.color.second_level_select_text_color)
    protected int textColor;
    @DimensionPixelSizeRes(R.dimen.font_medium)
    protected int textSize;
    /**
     * Request type codes handed to doRequest and switched on in onResponse to route each response.
     */
    private final int LOAD_BRAND = 1001;
    private final int LOAD_GOODS = 1002;
    private BrandAdapter colorAdapter;
    /**
     * Both come from the latest goods response (totalpage and page) and decide whether a pull-up
     * asks for another page.
     */
    private int total;
    /**
     * Replaced by the list of each goods response rather than accumulated here.
     */
    private List<GoodsBean> goods = new ArrayList<GoodsBean>();
    private int curr = 1;
    // what 0 (a row tap) opens the goods detail page
    private Handler handler = new Handler() {
        // The handler is also given to GoodsItemAdapter and used to post UI work; a what-0 message
        // must carry a GoodsBean under the key "goods".
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), ClensDetailActivity_.class);
                intent.putExtra("goodsoid", ((GoodsBean) msg.getData().get("goods")).getGoodsoid());
                startActivity(intent);
            }
        }
    };

    @AfterViews
    public void afterViews() {
        try {
            // With no "query" extra this is null and getName throws; the catch logs it, and the
            // screen starts without a preset chip.
            QueryBean query = (QueryBean) getIntent().getSerializableExtra("query");
            String key = query.getName();
            if (!LangUtils.isEmpty(key)) {
                // from 0 keeps select_append hidden, because the loadGoods call below already
                // includes this chip in its key.
                addSelected(query, 0);
            }
        } catch (Exception e) {
            LogHelper.log(LogHelper.ERROR, e);
        }
        // The intent chip is added before loadGoods runs, because wrapperKey reads the chip bar at
        // request time.
        initColor();
        initBrand();
        loadGoods(0);
        // Only marks the first tab activated and leaves panel visibility to the layout, so a first
        // tap on that tab takes the deactivate branch of tabClick and hides its panel.
        selectorContainer.getChildAt(0).setActivated(true);
        goodsContainer.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // curr and total are overwritten from each goods response. Pulling up requests
                // curr+1 until the server's last page; on the last page, or with no page at all,
                // it only ends the refresh indicator.
                if (curr < total) {
                    loadGoods(++curr);
                } else {
                    // Posted so the indicator is reset after this callback returns instead of
                    // during it.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            goodsContainer.onRefreshComplete();
                        }
                    });
                    showToast("已经是最后一页了");
                }
            }
        });
        // The listener goes on the inner ListView, whose positions count the pull-to-refresh
        // header row; itemClick therefore subtracts one, so tapping the first goods row (i = 1)
        // opens item 0.
        ListView goodsList = goodsContainer.getRefreshableView();
        goodsList.setOnItemClickListener(itemClick);
    }

    private AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            Intent intent = new Intent();
            intent.setClass(getApplicationContext(), ClensDetailActivity_.class);
            intent.putExtra("goodsoid",goodsItemAdapter.getGoods().get(i-1).getGoodsoid());
            startActivity(intent);
        }
    };

    /**
     * The parameter shadows the curr field; passing 0 asks for page 1 through wrapperParams.
     */
    private void loadGoods(int curr) {
        super.doRequest("http://api.shop.example:8088/bmyweb/goods_goodsList.action",
                wrapperParams(wrapperKey(), curr, 0),
                new TypeToken<BeanWrapper<GoodsWrapper>>() {
                }.getType(),
                LOAD_GOODS);
    }

    //货品参数包装
    private Map<String, String> wrapperParams(String key, int page, int persize) {
        Map<String, String> params = new HashMap<String, String>();
        // A null key is sent as an empty string, while query.type is always fixed to "C".
        params.put("query.key", key == null ? "" : key);
        params.put("query.type", "C");
        // Zero means default: page 0 becomes "1" and page 3 stays "3". loadGoods always passes
        // persize 0, so every request asks for 10 goods.
        params.put("page", (page == 0 ? 1 : page) + "");
        params.put("persize", (persize == 0 ? 10 : persize) + "");
        params.put("ctype", ctype);
        return params;
    }

    /**
     * Collects the code of every chip in bar order; for example, chips with codes x and y give
     * "x,y". Every chip tag must be a QueryBean, which addSelected guarantees.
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
     * Fetches the L001 dictionary entries; onResponse turns them into the brand grid.
     */
    private void initBrand() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("dictcode", "L001");
        super.doRequest("http://api.shop.example:8088/bmyweb/general_dict2.action",
                params,
                new TypeToken<BeanWrapper<List<DictValueBean>>>() {
                }.getType(),
                LOAD_BRAND);
    }

    /**
     * Adds one tappable TextView per color value, with the name as text and the value as tag. If
     * either array is missing, the exception is logged and no color options appear.
     */
    private void initColor() {
        try {
            color_value = getResources().getStringArray(R.array.clens_color_value);
            color_name = getResources().getStringArray(R.array.clens_color_name);
            List<Object> children = new ArrayList<Object>();
            for (int i = 0; i < color_value.length; i++) {
                TextView tv = new TextView(getApplicationContext());
                tv.setText(color_name[i]);
                tv.setTag(color_value[i]);
                tv.setPadding(10, 10, 10, 10);
                tv.setGravity(Gravity.CENTER_VERTICAL);
                tv.setTextSize(15);
                tv.setTextColor(textColor);
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A fresh QueryBean is built on every tap; removeSelected finds the
                        // matching chip by the source view stored with setV, not by bean identity.
                        TextView clicked = (TextView) view;
                        QueryBean qb = new QueryBean();
                        qb.setName((String) clicked.getText());
                        qb.setCode((String) clicked.getTag());
                        qb.setV(view);
                        if (view.isActivated()) {
                            removeSelected(qb);
                        } else {
                            addSelected(qb, 1);
                        }
                    }
                });
                colorContainer.addView(tv);
            }
        } catch (Resources.NotFoundException e) {
            LogHelper.log(LogHelper.ERROR, e.getMessage());
        }
    }

    /**
     * from is 0 only for the chip taken from the intent; user taps pass 1, which reveals
     * select_append so the new filter can be applied.
     */
    private void addSelected(QueryBean qb,int from) {
        LayoutInflater inflater = LayoutInflater.from(searchCondsContainer.getContext());
        TextView tv = (TextView) inflater.inflate(R.layout.quick_search_item, searchCondsContainer, false);
        tv.setText(qb.getName());
        tv.setTag(qb);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeSelected((QueryBean) v.getTag());
            }
        });
        searchCondsContainer.addView(tv);
        // Posted so the scroll runs after the new chip is laid out; scrolling at once would stop
        // at the bar's old right edge.
        handler.post(new Runnable() {
            @Override
            public void run() {
                searchContainer.fullScroll(View.FOCUS_RIGHT);
            }
        });
        // When the bean has no source view, the call throws and the catch skips the highlight, but
        // the chip stays added.
        try {
            qb.getV().setActivated(true);
            if (qb.getV() instanceof TextView) {
                TextView t = (TextView) qb.getV();
                t.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
                t.setTextColor(black);
            }
        } catch (Exception e) {
        }
        if(from!=0){
            selectAppend.setVisibility(View.VISIBLE);
        }
        quickSearch.setVisibility(View.VISIBLE);
    }

    private void removeSelected(QueryBean qb) {
        // With a source view, the first chip whose bean holds the same view is taken. Without one,
        // the chip whose tag is this very bean instance is taken, which is what a tap on the chip
        // itself passes.
        int idx = -1;
        for (int i = 0; i < searchCondsContainer.getChildCount(); i++) {
            View v = searchCondsContainer.getChildAt(i);
            QueryBean q = (QueryBean) v.getTag();
            if (!LangUtils.isEmpty(qb.getV())) {
                if (q.getV() == qb.getV()) {
                    idx = i;
                    break;
                }
            } else {
                if (q == qb) {
                    idx = i;
                }
            }
        }
        if (idx != -1) {
            searchCondsContainer.removeViewAt(idx);
        }
        // A category chip removed from the bar clears the category as well.
        if (qb.getCode() != null && qb.getCode().equals(ctype)) {
            ctype = "";
        }
        // The same swallowed exception as in addSelected applies when no source view exists;
        // otherwise the option is un-highlighted and greyed.
        try {
            qb.getV().setActivated(false);
            if (qb.getV() instanceof TextView) {
                TextView tv = (TextView) qb.getV();
                tv.setPaintFlags(Paint.ANTI_ALIAS_FLAG);
                tv.setTextColor(gray);
            }
        } catch (Exception e) {
        }
        // Any removal offers select_append again, because the list is not reloaded until the user
        // applies the filters.
        selectAppend.setVisibility(View.VISIBLE);
    }

    /**
     * Applies the current chips: it empties the list, requests page 1 and hides the button, and
     * the chip bar is hidden when no chips remain.
     */
    @Click(R.id.select_append)
    public void appendClick(View v) {
        // Before the first goods response the adapter is still null; the exception is swallowed
        // and only the reload follows.
        try{
            goodsItemAdapter.clear();
            goodsItemAdapter.notifyDataSetChanged();
        }catch (Exception e){}
        loadGoods(0);
        v.setVisibility(View.INVISIBLE);
        if(searchCondsContainer.getChildCount()==0){
            quickSearch.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResponse(Object response, int type) {
        // A false flag ends any pull-up refresh and shows the server's message instead of touching
        // the list.
        super.onResponse(response, type);
        BeanWrapper wrapper = (BeanWrapper) response;
        if (wrapper.isFlag()) {
            switch (type) {
                case LOAD_BRAND:
                    List<DictValueBean> brands = (List<DictValueBean>) wrapper.getData();
                    List<BaseAdapterVo> vos = new ArrayList<BaseAdapterVo>();
                    BaseAdapterVo vo;
                    for (DictValueBean dict : brands) {
                        vo = new BaseAdapterVo(dict.getDict2value(), dict.getDict2code());
                        vos.add(vo);
                    }
                    // The grid shows at most 8 brands: 11 entries give subList(0, 8) with a count
                    // of 8, and 5 entries give all 5 with a count of 5.
                    BrandAdapter adapter = new BrandAdapter(vos.size() < 8 ? vos : vos.subList(0, 8), R.layout.grid_image_item, brandContainer, 4, vos.size() < 8 ? vos.size() : 8, getImageLoader());
                    brandContainer.setAdapter(adapter);
                    break;
                case LOAD_GOODS:
                    goodsContainer.onRefreshComplete();
                    noData.setVisibility(View.GONE);
                    GoodsWrapper clens = (GoodsWrapper) wrapper.getData();
                    // Paging state follows the server: after page 2 of 5 arrives, a pull-up
                    // requests page 3.
                    total = clens.getTotalpage();
                    curr = clens.getPage();
                    goods = clens.getList();
                    // The adapter is created and attached on the first successful goods response;
                    // later responses go through update with the new list.
                    if (LangUtils.isEmpty(goodsItemAdapter)) {
                        goodsItemAdapter = new GoodsItemAdapter(goods, getImageLoader(),handler);
                        ListView goodsList = goodsContainer.getRefreshableView();
                        goodsList.setAdapter(goodsItemAdapter);
                    } else {
                        goodsItemAdapter.update(goods);
                        goodsItemAdapter.notifyDataSetChanged();
                    }
                    break;
                default:
                    if (type == LOAD_GOODS) {
                        noData.setVisibility(View.VISIBLE);
                    }
                    showToast("oh！no。出错了,出错了。");
                    break;
            }
        } else {
            goodsContainer.onRefreshComplete();
            showToast(wrapper.getMsg());
        }
    }

    /**
     * Tab views in selectorContainer and panels in condsContainer are paired by index, so both
     * containers need the same child order and count.
     */
    @Click({R.id.clens, R.id.glasses, R.id.accessory, R.id.care})
    public void tabClick(View v) {
        // Tapping the open tab closes its panel; tapping any other tab opens its panel and closes
        // all the others.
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

    @ItemClick(R.id.brand_container)
    public void brandClick(int i){
        // The tapped child's tag must be the BaseAdapterVo carrying the brand; its value becomes
        // the chip code and so ends up in query.key.
        View view = brandContainer.getChildAt(i);
        BaseAdapterVo vo = (BaseAdapterVo)view.getTag();
        QueryBean qb = new QueryBean();
        qb.setName(vo.getName());
        qb.setCode(vo.getValue());
        qb.setV(view);
        if(view.isActivated()){
            removeSelected(qb);
        }else{
            addSelected(qb,1);
        }
    }

    @Click({R.id.material,R.id.uv,R.id.efficacy,R.id.style})
    public void commonClick(View v){
        // Attribute views carry their query code as a String tag and their label as text; a
        // non-String tag or a non-TextView view would fail these casts.
        String key = (String)v.getTag();
        QueryBean qb = new QueryBean();
        qb.setCode(key);
        qb.setName((String)((TextView)v).getText());
        qb.setV(v);
        if(v.isActivated()){
            removeSelected(qb);
        }else{
            addSelected(qb,1);
        }
    }

    /**
     *  种类筛选操作
     *  ctype 种类
     * @param v 被点击的种类视图
     */
    @Click({R.id.cate_clens,R.id.cate_cos_clens,R.id.cate_care_solution})
    public void cateClick(View v){
        // The category code also becomes a chip, so it goes into query.key as well as into ctype.
        String key = (String)v.getTag();
        QueryBean qb = new QueryBean();
        qb.setCode(key);
        qb.setName((String)((TextView)v).getText());
        qb.setV(v);
        // Untoggling by tapping the category itself resets ctype here, as the chip bar path does
        // in removeSelected.
        if(v.isActivated()){
            removeSelected(qb);
            ctype="";
        }else{
            addSelected(qb,1);
            // Tapping cate_cos_clens, for example, adds its chip and sets ctype to "C". A second
            // category tapped while one is active adds another chip and overwrites ctype.
            switch (v.getId()){
                case R.id.cate_clens:
                    ctype="N";
                    break;
                case R.id.cate_cos_clens:
                    ctype="C";
                    break;
                case R.id.cate_care_solution:
                    ctype="H";
                    break;
                default:
                    ctype="";
                    break;
            }
        }
    }
}
