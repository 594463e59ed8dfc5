/*
 * Lets the user pick one lens item from a paged, server-side goods list and hands it back to the
 * caller as the activity result. Every request goes through doRequest with a type code, and
 * onResponse sorts the answers by that code. The price popup sets sort. The dictionary popups
 * build key from the values loaded by the dictionary request. Either one resets curr to 1 and
 * reloads the first page, while a pull-up asks for page curr+1 as long as curr is below total. The
 * handler given to GoodsItemAdapter2 closes the activity with the item carried in a message.
 */
package com.lannoza.bmy.app.activity.goods.lens;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lannoza.bmy.app.activity.R;
import com.lannoza.bmy.app.adapter.goods.GoodsItemAdapter2;
import com.lannoza.bmy.base.library.bean.BeanWrapper;
import com.lannoza.bmy.base.library.utils.LangUtils;
import com.lannoza.bmy.base.library.utils.LogHelper;
import com.lannoza.bmy.base.library.view.BmyNavigation;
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
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.ColorRes;
import org.apmem.tools.layouts.FlowLayout;
import org.renterio.common.utils.StringUtils;

@EActivity(R.layout.lens_list_fragment)
public class LensActivity extends BaseBmyFragmentActivity {
    private final String TAG = LensActivity.class.getSimpleName();

    /**
     * Group codes sent in the dictionary request; the response map is keyed by these same codes
     * when a popup looks up its values.
     */
    private final String[] filters = new String[]{"L001", "L003", "L005"};

    /**
     * Page number last asked for. It returns to 1 when sort or key changes, goes up on each
     * pull-up request and goes back down when that request fails.
     */
    private int curr = 1;

    private final int LOAD_BRAND = 1002;

    /**
     * Holds only the list from the latest goods response, whether it was the first page or a later
     * one.
     */
    private List<GoodsBean> goods = new ArrayList<>();
    /**
     * Page count from the latest goods response. It stays 0 until one arrives, so until then a
     * pull-up only shows the last-page toast.
     */
    private int total;

    /**
     * Selected dictionary codes, each followed by a comma; codes A and B give "A,B,". An empty
     * string means no filter in query.key.
     */
    private String key = "";
    private final int LOAD_MORE_GOODS = 1011;
    private Map<String, List<DictValueBean>> keys = new HashMap<>();

    /**
     * Replaced as a whole by the LOAD_DICTS response; it maps each group code to its values.
     */
    private Map<String, List<DictValueBean>> dictsSelected = new HashMap<>();
    /**
     * Item passed in under the "goods" extra and given to each adapter built; it is null if the
     * caller sent none.
     */
    private GoodsBean lens;
    private GoodsItemAdapter2 goodsItemAdapter;
    /**
     * Only Messages sent here end the activity. Runnables posted to it, as in the pull-up
     * listener, run alone and never reach handleMessage.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // If the bundle holds no "goods" entry, g is null and the result carries a null extra.
            GoodsBean g = (GoodsBean) msg.getData().get("goods");
            //设置返回值
            Intent intent = new Intent();
            intent.putExtra("goods", g);
            setResult(RESULT_OK, intent);
            finish();
        }
    };
    /**
     * Latest popup built by either showPopup overload, so the price item listener can dismiss it;
     * each call replaces it.
     */
    private PopupWindow popup;
    @ColorRes(R.color.light_gray)
    protected int popupBg;

    @ViewById(R.id.navigation)
    protected BmyNavigation navigation;

    @ViewById(R.id.one_row_container)
    protected PullToRefreshListView oneRowContainer;

    @ViewById(R.id.noData)
    protected TextView noData;

    @ViewById(R.id.price_imgs)
    protected ViewGroup priceImgs;

    @AfterViews
    public void afterViews() {
        // Read before any request, so lens is already set when the first goods response builds the
        // adapter.
        lens = (GoodsBean) getIntent().getSerializableExtra("goods");
        loadGoods();
        oneRowContainer.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // With total 3 and curr 1, a pull sets curr to 2, asks for page 2 and shows "2/3".
                // Once curr reaches 3, pulls only show the last-page toast.
                if (curr < total) {
                    curr += 1;
                    loadMoreGoods(curr);
                    showToast(curr + "/" + total);
                } else {
                    // No request is made here, so onResponse will not end the refresh. It is ended
                    // through the handler instead, after this callback returns.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            oneRowContainer.onRefreshComplete();
                        }
                    });
                    showToast("已经是最后一页了");
                }
            }
        });
        navigation.setOnNavigationClickListener(new BmyNavigation.onNavigationClickListener() {
            @Override
            public void onSettingCick(View v) {
            }

            @Override
            public void onTitleClick(View v) {
            }

            @Override
            public void onBackClick(View v) {
                // Back returns no data, unlike the RESULT_OK path in the handler.
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        Map<String, String> params = new HashMap<>();
        // Joined, this gives "L001,L003,L005".
        params.put("dict2code", StringUtils.join(filters, ","));
        doRequest("http://api.shop.example:8088/bmyweb/general_dicts.action", params,
                new TypeToken<BeanWrapper<Map<String, List<DictValueBean>>>>() {
                }.getType(), LOAD_DICTS);
    }

    @Click(R.id.price)
    public void priceClick(View v) {
        AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Marks the child of priceImgs at the tapped index as active and clears the
                // others, so the children must follow the order of the price_sort array.
                for (int i = 0; i < priceImgs.getChildCount(); i++) {
                    View child = priceImgs.getChildAt(i);
                    child.setActivated(i == position);
                }
                // Position 0 gives sort 0 and any other position gives 1, so position 2 gives 1.
                // The key filter is kept while the page goes back to 1.
                sort = position != 0 ? 1 : 0;
                curr = 1;
                loadGoods();
                // This is the popup assigned by the showPopup call below, which is always set
                // before a row can be tapped.
                popup.dismiss();
            }
        };
        showPopup(v, R.array.price_sort, listener);
    }

    @Click(R.id.sales)
    public void salesClick(View v) {
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewGroup vg = (ViewGroup) v.getParent();
                if (v.isActivated()) {
                    v.setActivated(false);
                } else {
                    for (int i = 0; i < vg.getChildCount(); i++) {
                        View child = vg.getChildAt(i);
                        DictValueBean dict = (DictValueBean) v.getTag();
                        if (v == vg.getChildAt(i)) {
                            v.setActivated(true);
                            ((TextView) v).setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
                            key += dict.getDict2code() + ",";
                        } else {
                            v.setActivated(false);
                            ((TextView) v).setPaintFlags(Paint.ANTI_ALIAS_FLAG);
                            key.replace(dict.getDict2code() + ",", "");
                        }
                    }

                }

            }
        };
        // dictsSelected stays empty until the LOAD_DICTS response has arrived, and then no popup
        // opens. Sales uses filters[0], filter uses filters[1] and cate uses filters[2].
        showPopup(v, dictsSelected.get(filters[0]), clickListener);
    }

    @Click(R.id.cate)
    public void cateClick(View v) {
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewGroup vg = (ViewGroup) v.getParent();
                if (v.isActivated()) {
                    v.setActivated(false);
                } else {
                    for (int i = 0; i < vg.getChildCount(); i++) {
                        View child = vg.getChildAt(i);
                        DictValueBean dict = (DictValueBean) v.getTag();
                        if (v == vg.getChildAt(i)) {
                            v.setActivated(true);
                            ((TextView) v).setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
                            key += dict.getDict2code() + ",";
                        } else {
                            v.setActivated(false);
                            ((TextView) v).setPaintFlags(Paint.ANTI_ALIAS_FLAG);
                            key.replace(dict.getDict2code() + ",", "");
                        }
                    }

                }

            }
        };
        showPopup(v, dictsSelected.get(filters[2]), clickListener);
    }

    @Click(R.id.filter)
    public void filterClick(View v) {
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        };
        showPopup(v, dictsSelected.get(filters[1]), clickListener);
    }

    /**
     * Builds a one-column list from a string array resource. The item listener must dismiss the
     * popup itself, as priceClick does.
     */
    public void showPopup(View v, int resId, AdapterView.OnItemClickListener listener) {
        popup = new PopupWindow();
        ColorDrawable d = new ColorDrawable();
        d.setColor(popupBg);
        popup.setBackgroundDrawable(d);
        ListView listView = new ListView(getApplicationContext());
        listView.setLayoutParams(new ListView.LayoutParams(ListView.LayoutParams.MATCH_PARENT, ListView.LayoutParams.WRAP_CONTENT));
        listView.setOnItemClickListener(listener);
        listView.setAdapter(ArrayAdapter.createFromResource(getApplicationContext(), resId, R.layout.common_textview));
        popup.setWidth(ListView.LayoutParams.MATCH_PARENT);
        popup.setHeight(ListView.LayoutParams.WRAP_CONTENT);
        popup.setContentView(listView);
        // Being focusable with a background drawable lets the Back key dismiss the popup.
        popup.setFocusable(true);
        popup.setOutsideTouchable(false);
        if (popup.isShowing()) {
            popup.dismiss();
        } else {
            // Anchored just below the tapped view with no offset.
            popup.showAsDropDown(v, 0, 0);
        }
    }

    /**
     * Shows one chip per dictionary value. Tapping an active chip clears it and removes its code
     * from key; tapping an inactive chip replaces the group's code in key. Both reload page 1.
     */
    public void showPopup(View v, final List<DictValueBean> dicts, View.OnClickListener listener) {
        // Null or empty values mean the dictionaries have not loaded or the group is missing; no
        // popup opens then.
        if (LangUtils.isEmpty(dicts)) {
            return;
        }
        popup = new PopupWindow();
        ColorDrawable d = new ColorDrawable();
        d.setColor(popupBg);
        popup.setBackgroundDrawable(d);

        FlowLayout flowLayout = new FlowLayout(getApplicationContext());
        // One chip per value. The tag keeps the bean so the click loop can read each sibling's
        // code.
        for (final DictValueBean dict : dicts) {
            TextView tv = new TextView(getApplicationContext());
            tv.setText(dict.getDict2value());
            tv.setPadding(25, 25, 25, 25);
            tv.setTextSize(14);
            tv.setTextColor(Color.BLACK);
            tv.setTag(dict);
            tv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ViewGroup vg = (ViewGroup) v.getParent();
                    // With key "A,B," and chip B active, a tap leaves key as "A,".
                    if (v.isActivated()) {
                        v.setActivated(false);
                        ((TextView) v).setPaintFlags(Paint.ANTI_ALIAS_FLAG);
                        key = key.replace(dict.getDict2code() + ",", "");
                    } else {
                        // The tapped chip's code is appended and every sibling's code is removed.
                        // With A active and key "A,", tapping C in the same popup gives "C,".
                        // Codes picked in other popups are not touched.
                        for (int i = 0; i < vg.getChildCount(); i++) {
                            View child = vg.getChildAt(i);
                            // Shadows the outer dict with the sibling's bean, so removals use each
                            // sibling's own code.
                            DictValueBean dict = (DictValueBean) child.getTag();
                            if (v == child) {
                                v.setActivated(true);
                                ((TextView) v).setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
                                key += dict.getDict2code() + ",";
                            } else {
                                child.setActivated(false);
                                ((TextView) child).setPaintFlags(Paint.ANTI_ALIAS_FLAG);
                                key = key.replace(dict.getDict2code() + ",", "");
                            }
                        }
                    }
                    // Every tap reloads page 1 at once while the popup stays open.
                    curr = 1;
                    loadGoods();
                }
            });
            flowLayout.addView(tv);
        }
        popup.setWidth(ListView.LayoutParams.MATCH_PARENT);
        popup.setHeight(ListView.LayoutParams.WRAP_CONTENT);
        popup.setContentView(flowLayout);
        popup.setFocusable(true);
        popup.setOutsideTouchable(false);
        if (popup.isShowing()) {
            popup.dismiss();
        } else {
            popup.showAsDropDown(v, 0, 0);
        }
    }

    /**
     * Always asks for page 1 with the default page size; its response builds a new adapter.
     */
    private void loadGoods() {
        super.doRequest("http://api.shop.example:8088/bmyweb/goods_goodsList.action",
                wrapperParams(key, 1, 0), new TypeToken<BeanWrapper<GoodsWrapper>>() {
                }.getType(), LOAD_GOODS);
    }

    /**
     * The parameter shadows the field. Its response goes to adapter.update, not to a new adapter.
     */
    private void loadMoreGoods(int curr) {
        super.doRequest("http://api.shop.example:8088/bmyweb/goods_goodsList.action",
                wrapperParams(key, curr, 0), new TypeToken<BeanWrapper<GoodsWrapper>>() {
                }.getType(), LOAD_MORE_GOODS);
    }

    /**
     * A page or persize of 0 falls back to 1 or 10. For example, ("", 3, 0) gives query.key "",
     * page "3", persize "10", query.type "L" and query.sort from the price order.
     */
    private Map<String, String> wrapperParams(String key, int page, int persize) {
        Map<String, String> params = new HashMap<>();
        params.put("query.key", LangUtils.isEmpty(key) ? "" : key);
        params.put("query.type", "L");
        params.put("page", (page == 0 ? 1 : page) + "");
        params.put("persize", (persize == 0 ? 10 : persize) + "");
        // Sort is 0 or 1, as set by priceClick.
        params.put("query.sort", sort + "");
        return params;
    }

    /**
     * Request type codes that tell onResponse which request answered, so they must differ from
     * each other.
     */
    private final int LOAD_GOODS = 1001;
    private int sort = 0;
    /**
     * Layout mode 1 or 2, mirrored by the adapter flag.
     */
    private int currRow = 1;

    /**
     * Toggles between 1 and 2 and redraws the list. It needs an adapter, which exists only after a
     * first goods page has loaded.
     */
    public void changeRow() {
        if (currRow == 1) {
            currRow = 2;
            goodsItemAdapter.setFlag(true);
            goodsItemAdapter.notifyDataSetChanged();
        } else {
            currRow = 1;
            goodsItemAdapter.setFlag(false);
            goodsItemAdapter.notifyDataSetChanged();
        }
    }

    private final int LOAD_DICTS = 1009;

    @Override
    public void onResponse(Object response, int type) {
        super.onResponse(response, type);
        // Ends the pull-to-refresh spinner for a response of any type.
        if (oneRowContainer.isRefreshing()) {
            oneRowContainer.onRefreshComplete();
        }
        // Every response is cast to BeanWrapper; isFlag separates success from failure.
        BeanWrapper wrapper = (BeanWrapper) response;

        if (wrapper.isFlag()) {
            switch (type) {
                case LOAD_DICTS:
                    // Replaces the whole map, so values loaded earlier are dropped.
                    dictsSelected = (Map<String, List<DictValueBean>>) wrapper.getData();
                    break;
                case LOAD_GOODS:
                    noData.setVisibility(View.GONE);
                    oneRowContainer.setVisibility(View.VISIBLE);
                    GoodsWrapper goodsWrapper = (GoodsWrapper) wrapper.getData();
                    // total comes from the first page; curr was already set to 1 by the caller.
                    total = goodsWrapper.getTotalpage();
                    goods = goodsWrapper.getList();
                    // A new adapter is built on every first-page load and set on the list,
                    // dropping the old one along with its items.
                    goodsItemAdapter = new GoodsItemAdapter2(goods, getImageLoader(), handler, lens);
                    ListView goodsList = oneRowContainer.getRefreshableView();
                    goodsList.setAdapter(goodsItemAdapter);
                    break;
                case LOAD_MORE_GOODS:
                    noData.setVisibility(View.GONE);
                    GoodsWrapper moreGoodsWrapper = (GoodsWrapper) wrapper.getData();
                    total = moreGoodsWrapper.getTotalpage();
                    // goods now holds only the new page; update receives that page alone.
                    goods = moreGoodsWrapper.getList();
                    goodsItemAdapter.update(goods);
                    goodsItemAdapter.notifyDataSetChanged();
                    break;
                // Any other type code only shows the error toast.
                default:
                    if (type == LOAD_GOODS) {
                        if (oneRowContainer.getVisibility() == View.VISIBLE) {
                            oneRowContainer.setVisibility(View.GONE);
                        }
                        noData.setVisibility(View.VISIBLE);
                    }
                    showToast("oh！no。出错了,出错了。");
                    break;
            }
        } else {
            try {
                // Only a failed first page empties the list; a failed later page keeps it and is
                // asked again on the next pull.
                if (type == LOAD_GOODS) {
                    // On a failed first page, the list is hidden and emptied and the no-data text
                    // is shown.
                    noData.setVisibility(View.VISIBLE);
                    oneRowContainer.setVisibility(View.GONE);
                    goodsItemAdapter.clear();
                    goodsItemAdapter.notifyDataSetChanged();
                }
                if (type == LOAD_MORE_GOODS) {
                    // If page 2 fails, curr goes back to 1, so the next pull asks for page 2
                    // again.
                    curr--;
                }
                showToast(wrapper.getMsg());
            } catch (Exception e) {
                LogHelper.log(LogHelper.ERROR, e);
            }
        }
    }
}
