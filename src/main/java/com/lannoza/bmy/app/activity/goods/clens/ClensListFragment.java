/*
 * Shows a paged list of goods of query type "C" that loads further pages when pulled up, with
 * popups for sort order and category and a button that opens a filter fragment. afterViews takes
 * the "assigned" argument into the search key and requests page 1; each pull-up then asks for the
 * next page until curr reaches the total page count. Every request goes through doRequest with a
 * request id, and onResponse uses that id to replace the adapter's list or pass it a further page.
 * The sort and category listeners and setUIArguments change the shared fields key, sort and ctype,
 * reset curr to 1 and reload, because wrapperParams reads these fields on every request. The
 * Handler is given to the adapter and opens the detail page, the purchase dialog or the login
 * screen.
 */
package com.lannoza.bmy.app.activity.goods.clens;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lannoza.bmy.app.activity.R;
import com.lannoza.bmy.app.activity.goods.DialogActivity_;
import com.lannoza.bmy.app.activity.goods.SelectorFragemnt;
import com.lannoza.bmy.app.activity.goods.SelectorFragemnt_;
import com.lannoza.bmy.app.activity.goods.accessory.AccessoryDetailActivity_;
import com.lannoza.bmy.app.adapter.goods.MultiColAdapter;
import com.lannoza.bmy.base.library.bean.BeanWrapper;
import com.lannoza.bmy.base.library.utils.LangUtils;
import com.lannoza.bmy.base.library.utils.LogHelper;
import com.lannoza.bmy.library.activity.BaseBmyFragment;
import com.lannoza.bmy.library.bean.goods.GoodsBean;
import com.lannoza.bmy.library.bean.goods.GoodsWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.ColorRes;
import org.androidannotations.annotations.res.DimensionPixelSizeRes;

@EFragment(R.layout.clens_list_fragment)
public class ClensListFragment extends BaseBmyFragment {

    /**
     * Passed unchanged to the selector fragment under "filters"; each string joins a display label
     * and a code with a comma.
     */
    private final String[] filters = new String[]{"品牌,H002", "周期,H003", "含水量,H004", "眼镜直径,H005", "眼镜材质,H006", "眼镜基弧,H007", "色系,H008", "眼镜功能,H009"};
    private Activity mActivity;
    private Fragment filter;
    /**
     * Set from the arguments in afterViews and setUIArguments, and forwarded to the filter
     * fragment.
     */
    private String assigned;
    /**
     * One-based number of the last page requested; reset to 1 before every fresh load so the next
     * pull-up asks for page 2.
     */
    private int curr = 1;
    /**
     * Page count reported by the latest successful response; pull-up stops asking for more once
     * curr reaches it.
     */
    private int total;
    /**
     * Request ids are handed to doRequest and come back in onResponse, where they choose between
     * replacing the list and adding a page.
     */
    private final int LOAD_GOODS = 1001;
    private final int LOAD_BRAND = 1002;
    private List<GoodsBean> goods = new ArrayList<GoodsBean>();
    private Map<String, String> keys = new HashMap<String, String>();
    private MultiColAdapter goodsItemAdapter;
    /**
     * Starts empty so that afterViews' append leaves just the assigned value; setUIArguments
     * replaces it outright.
     */
    private String key = "";
    private final int LOAD_MORE_GOODS = 1011;

    /**
     * True selects TWO_COL and false selects ONE_COL. The argument is unboxed, so it must not be
     * null, and the adapter exists only after the first successful page load.
     */
    public void changeRow(final Boolean oneRow) {
        if (oneRow) {
            goodsItemAdapter.setCol(MultiColAdapter.TWO_COL);
            goodsItemAdapter.notifyDataSetChanged();
        } else {
            goodsItemAdapter.setCol(MultiColAdapter.ONE_COL);
            goodsItemAdapter.notifyDataSetChanged();
        }
    }

    @AfterViews
    public void afterViews() {
        // Needs an arguments bundle to be set before the views are bound.
        assigned = getArguments().getString("assigned");
        key += assigned;
        // The first page is requested before the refresh listener is attached.
        loadGoods();
        oneRowContainer.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // With total 3 and curr 1, a pull-up raises curr to 2, requests page 2 and shows
                // "2/3"; with curr 3 the else branch ends the refresh without a request.
                if (curr < total) {
                    curr++;
                    loadMoreGoods(curr);
                    showToast(curr + "/" + total);
                } else {
                    // Posted, so it runs on the main thread after this callback has returned.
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
    }

    private void loadGoods() {
        // Always asks for page 1, whatever curr holds; persize 0 makes wrapperParams send 10.
        super.doRequest("http://shop.example:8088/bmyweb/goods_goodsList.action", wrapperParams(key, 1, 0), new TypeToken<BeanWrapper<GoodsWrapper>>() {
        }.getType(), LOAD_GOODS);

    }

    private void loadMoreGoods(int curr) {
        super.doRequest("http://shop.example:8088/bmyweb/goods_goodsList.action", wrapperParams(key, curr, 0), new TypeToken<BeanWrapper<GoodsWrapper>>() {
        }.getType(), LOAD_MORE_GOODS);
    }

    private int sort;

    /**
     * Zero page and zero persize fall back to 1 and 10, so wrapperParams("abc", 0, 0) sends page
     * "1" and persize "10". ctype stays null until a category is picked, so the map then holds
     * null for it; sort defaults to 0.
     */
    private Map<String, String> wrapperParams(String key, int page, int persize) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("query.key", LangUtils.isEmpty(key) ? "" : key);
        map.put("query.type", "C");
        map.put("page", (page == 0 ? 1 : page) + "");
        map.put("persize", (persize == 0 ? 10 : persize) + "");
        map.put("ctype", ctype);
        map.put("query.sort", sort + "");
        return map;
    }

    @Override
    public void setUIArguments(Bundle arguments) {

        if (arguments.containsKey("assigned")) {
            assigned = arguments.getString("assigned");
        } else {
            key = arguments.getString("key");
            curr = 1;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadGoods();
                }
            });
        }
    }

    @Click(R.id.btnTitle)
    public void filter() {
        Bundle args = new Bundle();
        args.putStringArray("filters", filters);
        args.putString("tag", tag);
        args.putString("fragment", "clens");
        args.putString("assigned", assigned);
        args.putInt("count", 2);
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        SelectorFragemnt fragment = (SelectorFragemnt) fm.findFragmentByTag("filter");
        if (!LangUtils.isEmpty(fragment)) {
            if (fragment.isAdded()) {
                ft.show(fragment);
            } else {
                ft.add(R.id.list_container, fragment, "filter");
            }
            fragment.setUIArguments(args);
        } else {
            fragment = SelectorFragemnt_.builder().build();
            fragment.setArguments(args);
            ft.add(R.id.list_container, fragment, "filter");
        }
        ft.setCustomAnimations(R.anim.abc_fade_in, R.anim.abc_fade_out);
        // Putting the transaction on the back stack lets the back key reverse the show or add.
        ft.addToBackStack(null);
        ft.commit();
    }

    private AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            GoodsBean g = goodsItemAdapter.getGoods().get(i - 1);
            Intent intent = new Intent();
            intent.putExtra("goodsoid", g.getGoodsoid());
            Class clazz;
            if (g.getXcategory().equalsIgnoreCase("C")) {
                clazz = ClensDetailActivity_.class;
            } else {
                clazz = AccessoryDetailActivity_.class;
            }
            intent.setClass(getActivity(), clazz);
            startActivity(intent);

        }
    };

    @Override
    public void onResponse(Object response, int id) {
        super.onResponse(response, id);
        if (oneRowContainer.isRefreshing()) {
            oneRowContainer.onRefreshComplete();
        }
        BeanWrapper wrapper = (BeanWrapper) response;
        if (wrapper.isFlag()) {
            switch (id) {
                // The first page replaces the whole list. The adapter is built on the first
                // success and wired to the list view, and later first pages swap its data.
                case LOAD_GOODS:
                    noData.setVisibility(View.GONE);
                    oneRowContainer.setVisibility(View.VISIBLE);
                    GoodsWrapper clens = (GoodsWrapper) wrapper.getData();
                    // total is overwritten by every response, so a changed filter or sort can
                    // shrink or grow the page count.
                    total = clens.getTotalpage();
                    goods = clens.getList();
                    if (LangUtils.isEmpty(goodsItemAdapter)) {
                        goodsItemAdapter = new MultiColAdapter(getImageLoader(), handler, goods);
                        ListView goodsList = oneRowContainer.getRefreshableView();
                        goodsList.setAdapter(goodsItemAdapter);
                    } else {
                        goodsItemAdapter.setGoods(goods);
                        goodsItemAdapter.notifyDataSetChanged();
                    }
                    break;
                // A later page is handed to the adapter's update, and the list stays visible.
                case LOAD_MORE_GOODS:
                    noData.setVisibility(View.GONE);
                    GoodsWrapper moreClens = (GoodsWrapper) wrapper.getData();
                    total = moreClens.getTotalpage();
                    goods = moreClens.getList();
                    goodsItemAdapter.update(goods);
                    goodsItemAdapter.notifyDataSetChanged();
                    break;
                default:
                    if (id == LOAD_GOODS) {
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
                if (id == LOAD_GOODS) {
                    noData.setVisibility(View.VISIBLE);
                    oneRowContainer.setVisibility(View.GONE);
                    goodsItemAdapter.clear();
                    goodsItemAdapter.notifyDataSetChanged();
                }
                if (id == LOAD_MORE_GOODS) {
                    curr--;
                }
                showToast(wrapper.getMsg());
            } catch (Exception e) {
                LogHelper.log(LogHelper.ERROR, e);
            }
        }
    }

    @ViewById(R.id.one_row_container)
    protected PullToRefreshListView oneRowContainer;
    @ViewById(R.id.price)
    protected View price;
    @ViewById(R.id.sales)
    protected View sales;
    @ViewById(R.id.price_imgs)
    protected ViewGroup priceImgs;
    @ViewById(R.id.sales_imgs)
    protected ViewGroup salesImgs;
    @ColorRes(R.color.second_level_select_text_color)
    protected int textColor;
    @DimensionPixelSizeRes(R.dimen.font_medium)
    protected int textSize;
    @ColorRes(R.color.light_gray)
    protected int popupBg;
    @ViewById(R.id.noData)
    protected TextView noData;

    /**
     * The chosen row activates the price icon at the same index and clears every sales icon. Row 0
     * sends sort 0 and any other row sends 1, so choosing the second entry activates price icon 1
     * and reloads page 1 with sort 1.
     */
    @Click(R.id.price)
    public void priceSort(View v) {

        AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                for (int index = 0; index < priceImgs.getChildCount(); index++) {
                    View child = priceImgs.getChildAt(index);
                    child.setActivated(index == position);
                }
                for (int index = 0; index < salesImgs.getChildCount(); index++) {
                    View child = salesImgs.getChildAt(index);
                    child.setActivated(false);
                }
                sort = position == 0 ? 0 : 1;
                curr = 1;
                loadGoods();
                popup.dismiss();
            }
        };

        showPopup(v, R.array.price_sort, listener);

    }

    /**
     * Replaced by each showPopup call; the item listeners dismiss whichever popup is current.
     */
    private PopupWindow popup;

    /**
     * Builds a new popup each time, holding a list of the given string array with the caller's
     * click listener, and drops it below the clicked view at full width. Being focusable, the
     * popup takes input while it is open.
     */
    public void showPopup(View v, int arrayId, AdapterView.OnItemClickListener listener) {
        popup = new PopupWindow();
        ColorDrawable d = new ColorDrawable();
        d.setColor(popupBg);
        popup.setBackgroundDrawable(d);

        ListView listView = new ListView(getActivity());
        listView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));

        listView.setOnItemClickListener(listener);

        ArrayAdapter adapter = ArrayAdapter.createFromResource(getActivity(), arrayId, R.layout.common_textview);
        listView.setAdapter(adapter);

        popup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setContentView(listView);
        popup.setFocusable(true);
        popup.setOutsideTouchable(false);
        if (!popup.isShowing()) {
            popup.showAsDropDown(v, 0, 0);
        } else {
            popup.dismiss();
        }
    }


    @Click(R.id.sales)
    public void saleSort(View v) {
        AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                for (int index = 0; index < salesImgs.getChildCount(); index++) {
                    View child = salesImgs.getChildAt(index);
                    child.setActivated(index == position);
                }
                for (int index = 0; index < priceImgs.getChildCount(); index++) {
                    View child = priceImgs.getChildAt(index);
                    child.setActivated(false);
                }
                sort = position == 0 ? 3 : 4;
                curr = 1;
                loadGoods();
                popup.dismiss();
            }
        };

        showPopup(v, R.array.sale_sort, listener);
    }

    // what 0 opens the goods detail page, what 9 opens the purchase dialog (login required)
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every message must carry a GoodsBean under "goods" in its data bundle.
            GoodsBean g = (GoodsBean) msg.getData().get("goods");
            // Category "C" opens the contact-lens detail page and "A" opens the accessory page;
            // both receive goodsoid and goodsosid.
            if (msg.what == 0) {
                Intent intent = new Intent();
                if (g.getXcategory().equalsIgnoreCase("C")) {
                    intent.setClass(getActivity(), ClensDetailActivity_.class);
                } else if (g.getXcategory().equalsIgnoreCase("A")) {
                    intent.setClass(getActivity(), AccessoryDetailActivity_.class);
                }
                intent.putExtra("goodsoid", g.getGoodsoid());
                intent.putExtra("goodsosid", g.getGoodsosid());
                startActivity(intent);
            } else if (msg.what == 9) {
                if (isLogin()) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), DialogActivity_.class);
                    intent.putExtra("goods", g);
                    startActivity(intent);
                } else {
                    // When not logged in, the login screen is opened through an implicit action
                    // intent with type 1.
                    Intent intent = new Intent("com.renrorel.vane.customer.LOG_IN");
                    intent.putExtra("type", 1);
                    startActivity(intent);
                }
            }
        }
    };
    /**
     * Sent as "ctype" on every request; null until a category is picked.
     */
    private String ctype;
    /**
     * Indexed by the popup row position, so the order must match the entries of
     * R.array.clens_cate.
     */
    private String[] ctypes = new String[]{"N", "H", "C"};

    @Click(R.id.catagory)
    public void cateClick(View v) {
        AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ctype = ctypes[position];
                curr = 1;
                loadGoods();
                popup.dismiss();
            }
        };

        showPopup(v, R.array.clens_cate, listener);
    }

    /**
     * Passed to the filter fragment under "tag".
     */
    private String tag = "T009";
}
