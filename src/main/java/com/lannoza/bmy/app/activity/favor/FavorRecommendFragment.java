/*
 * Shows the server's list of system favorites in a pull-to-refresh list, ten per page. afterViews
 * requests the first page and attaches the refresh listener. Pulling up requests the next page
 * while curr is below total. onResponse switches on the request code that doRequest hands back:
 * the first page gets a new adapter, and later pages are passed to that adapter. The adapter
 * receives handler and sends it a message with what 0 and a "favorBean" entry, which opens the
 * detail screen. A failed response replaces the list with the no-data text.
 */
package com.lannoza.bmy.app.activity.favor;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lannoza.bmy.app.activity.R;
import com.lannoza.bmy.app.adapter.favor.FavorListItemAdapter;
import com.lannoza.bmy.base.library.bean.BasePagerBean;
import com.lannoza.bmy.base.library.bean.BeanWrapper;
import com.lannoza.bmy.base.library.utils.LangUtils;
import com.lannoza.bmy.base.library.utils.LogHelper;
import com.lannoza.bmy.library.activity.BaseBmyFragment;
import com.lannoza.bmy.library.bean.favor.FavorBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.ColorRes;
import org.androidannotations.annotations.res.DimensionPixelSizeRes;

@EFragment(R.layout.fragment_favor_recommend)
public class FavorRecommendFragment extends BaseBmyFragment {

    private static final String TAG = "FavorRecommendFragment";


    @ViewById(R.id.favor_recommend_noData_txt)
    protected TextView noData;

    @ViewById(R.id.favor_recommend_listV)
    protected PullToRefreshListView oneRowContainer;
    @ColorRes(R.color.second_level_select_text_color)
    protected int textColor;
    @DimensionPixelSizeRes(R.dimen.font_medium)
    protected int textSize;
    private final String ALL_FAVOR_URL =
            "http://203.0.113.10:8088/bmyweb/favorite_getFavortSysList.action";

    /**
     * Request codes handed to doRequest; onResponse receives the same value as its type and uses
     * it to tell a first-page load from a next-page load.
     */
    private final int LOAD_MORE_GOODS = 1011;

    private final int LOAD_GOODS = 1001;



    private List<FavorBean> goods = new ArrayList<FavorBean>();

    private FavorListItemAdapter favorListItemAdapter;

    /**
     * 1-based number of the page last requested. loadGoods resets it to 1, and each pull-up that
     * can go further adds one before the request is sent.
     */
    private int curr = 1;

    /**
     * Page count from the most recent successful response. It is 0 until the first one arrives, so
     * an early pull-up takes the last-page branch.
     */
    private int total;

    /**
     * Receives item events from FavorListItemAdapter, which is given this handler. The bean is
     * read from the message bundle before what is checked. Only what 0 starts
     * FavorDetailActivity_, passing the system detail type and the bean's favoriteoid.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            FavorBean favorBean = (FavorBean) msg.getData().get("favorBean");
            if (msg.what == 0) {
                Intent intent = new Intent();
                intent.putExtra("inDetailType", FavorDetailActivity.IN_DETAIL_TYPE_SYS);
                intent.putExtra("favoriteoid", favorBean.getFavoriteoid());
                intent.setClass(getActivity(), FavorDetailActivity_.class);
                startActivity(intent);
            }
        }
    };

    @AfterViews
    public void afterViews() {
        // Page 1 is requested first because the adapter only exists after that response arrives,
        // and a next-page response depends on it.
        loadGoods();

        oneRowContainer.setOnRefreshListener(refreshListener);
    }


    private void loadGoods() {
        // Resetting curr makes pull-up paging count on from the page this request fetches.
        curr = 1;
        super.doRequest(
                ALL_FAVOR_URL,
                wrapperParams("", 1, 0),
                new TypeToken<BeanWrapper<BasePagerBean<FavorBean>>>() {
                }.getType(), LOAD_GOODS);
    }

    private PullToRefreshBase.OnRefreshListener2 refreshListener = new PullToRefreshBase.OnRefreshListener2() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase refreshView) {

        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase refreshView) {
            // Example: with total 3 and curr 1, a pull-up requests page 2 and shows "2/3". Once
            // curr reaches 3, no request is made.
            if (curr < total) {
                curr++;
                loadMoreGoods(curr);
                showToast(curr + "/" + total);
            } else {
                // No request is sent in this branch, so onResponse never clears the refresh
                // indicator. A task posted to the main loop clears it after this callback returns.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (oneRowContainer.getVisibility() == View.VISIBLE)
                            oneRowContainer.onRefreshComplete();
                    }
                });
                showToast("已经是最后一页了");
            }
        }
    };


    private void loadMoreGoods(int page) {
        super.doRequest(
                ALL_FAVOR_URL,
                wrapperParams("", page, 0),
                new TypeToken<BeanWrapper<BasePagerBean<FavorBean>>>() {
                }.getType(), LOAD_MORE_GOODS);
    }

    /**
     * A page or persize of 0 becomes 1 or 10, so wrapperParams("", 0, 0) asks for page 1 with 10
     * items.
     */
    private Map<String, String> wrapperParams(String key, int page, int persize) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("page", (page == 0 ? 1 : page) + "");
        params.put("persize", (persize == 0 ? 10 : persize) + "");
        return params;
    }


    @Override
    public void setUIArguments(Bundle bundle) {

    }



    @Override
    public void onResponse(Object response, int type) {
        super.onResponse(response, type);
        // Runs for every response, success or failure, so the pull indicator does not keep
        // spinning after a page request completes.
        if (oneRowContainer.isRefreshing()) {
            oneRowContainer.onRefreshComplete();
        }
        BeanWrapper wrapper = (BeanWrapper) response;
        if (wrapper.isFlag()) {
            switch (type) {
                case LOAD_GOODS:
                    noData.setVisibility(View.GONE);
                    oneRowContainer.setVisibility(View.VISIBLE);
                    // Page 1 replaces goods and gets a brand-new adapter bound to the inner
                    // ListView, which discards any earlier adapter.
                    BasePagerBean<FavorBean> more = (BasePagerBean<FavorBean>) wrapper
                            .getData();
                    total = more.getTotalpage();
                    goods = more.getList();
                    if (oneRowContainer.getVisibility() == View.VISIBLE) {
                        favorListItemAdapter = new FavorListItemAdapter(goods,
                                getImageLoader(), handler, FavorListItemAdapter.FAVOR_TYPE_SYS);
                        ListView goodsList = oneRowContainer.getRefreshableView();
                        goodsList.setAdapter(favorListItemAdapter);
                    }
                    break;
                case LOAD_MORE_GOODS:
                    noData.setVisibility(View.GONE);
                    BasePagerBean<FavorBean> more2 = (BasePagerBean<FavorBean>) wrapper
                            .getData();
                    total = more2.getTotalpage();
                    // goods now holds only this page's list, and update decides how it joins
                    // earlier pages. This case needs the adapter created by a successful
                    // LOAD_GOODS response.
                    goods = more2.getList();
                    favorListItemAdapter.update(goods);
                    favorListItemAdapter.notifyDataSetChanged();
                    break;
                default:
                    if (type == LOAD_GOODS) {
                        if (oneRowContainer.getVisibility() == View.VISIBLE)
                            oneRowContainer.setVisibility(View.GONE);
                        noData.setVisibility(View.VISIBLE);
                    }
                    showToast("oh！no。出错了,出错了。");
                    break;
            }
        } else {
            // Errors while resetting the views are logged at error level and swallowed, so a
            // failed response cannot crash the fragment.
            try {
                // The list is hidden and emptied so items from an earlier load are not left
                // behind; the adapter is only touched if one was built.
                noData.setVisibility(View.VISIBLE);
                oneRowContainer.setVisibility(View.GONE);
                if (!LangUtils.isEmpty(favorListItemAdapter)) {
                    favorListItemAdapter.clear();
                    favorListItemAdapter.notifyDataSetChanged();
                }
                showToast(wrapper.getMsg());
            } catch (Exception e) {
                LogHelper.log(LogHelper.ERROR, e);
            }
        }
    }




}
