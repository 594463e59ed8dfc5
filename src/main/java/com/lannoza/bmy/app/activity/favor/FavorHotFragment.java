/*
 * Shows a paged list of hot favors (展架) in a pull-to-refresh list. afterViews requests page 1 and
 * registers the listener, and each pull-up asks for the next page while curr is below total.
 * onResponse, keyed by LOAD_GOODS or LOAD_MORE_GOODS, builds or updates the adapter and switches
 * between the list and the no-data text. Taps in the list reach the fragment as messages on
 * handler, which opens FavorDetailActivity in owner or visitor mode.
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

/**
 * content：热门展架列表
 */
@EFragment(R.layout.fragment_favor_hot)
public class FavorHotFragment extends BaseBmyFragment {
    private static final String TAG = "FavorHotFragment";
    @ViewById(R.id.favor_hot_listV)
    protected PullToRefreshListView oneRowContainer;
    private final String ALL_FAVOR_URL = "http://203.0.113.10:8088/bmyweb/favorite_getFavortList.action";

    private final int LOAD_MORE_GOODS = 1011;
    private final int LOAD_GOODS = 1001;

    @ViewById(R.id.favor_hot_noData_txt)
    protected TextView noData;
    @DimensionPixelSizeRes(R.dimen.font_medium)
    protected int textSize;
    @ColorRes(R.color.second_level_select_text_color)
    protected int textColor;
    /**
     * Page count from the latest reply; together with curr it decides whether a pull-up asks for
     * another page.
     */
    private int total;
    private List<FavorBean> goods = new ArrayList<FavorBean>();
    private FavorListItemAdapter favorListItemAdapter;
    /**
     * The 1-based number of the last page requested; loadGoods resets it to 1, and each allowed
     * pull-up adds one before asking.
     */
    private int curr = 1;

    @AfterViews
    public void afterViews() {
        loadGoods();
        oneRowContainer.setOnRefreshListener(refreshListener);
    }

    /**
     * 重新加载
     */
    private void loadGoods() {
        // Resetting curr here keeps page counting in step with a fresh first page.
        curr = 1;
        super.doRequest(ALL_FAVOR_URL, wrapperParams("", 1, 0),
                new TypeToken<BeanWrapper<BasePagerBean<FavorBean>>>() {
                }.getType(), LOAD_GOODS);
    }

    /**
     * 加载更多
     */
    private void loadMoreGoods(int page) {
        super.doRequest(ALL_FAVOR_URL, wrapperParams("", page, 0),
                new TypeToken<BeanWrapper<BasePagerBean<FavorBean>>>() {
                }.getType(), LOAD_MORE_GOODS);
    }

    /**
     * 包装分页请求参数，页码和每页数量为0时使用默认值
     */
    private Map<String, String> wrapperParams(String key, int page, int persize) {
        Map<String, String> params = new HashMap<String, String>();
        // Zero means the default: page 0 becomes 1 and persize 0 becomes 10, so loadMoreGoods(3)
        // sends page "3" and persize "10".
        params.put("page", (page == 0 ? 1 : page) + "");
        params.put("persize", (persize == 0 ? 10 : persize) + "");
        return params;
    }

    @Override
    public void setUIArguments(Bundle bundle) {

    }

    @SuppressWarnings("unchecked")
    @Override
    public void onResponse(Object response, int type) {
        super.onResponse(response, type);
        // The pull spinner is stopped before anything else, whatever the reply, so a failed
        // request does not leave it running.
        if (oneRowContainer.isRefreshing()) {
            oneRowContainer.onRefreshComplete();
        }
        BeanWrapper wrapper = (BeanWrapper) response;
        if (wrapper.isFlag()) {
            switch (type) {
                case LOAD_GOODS:
                    noData.setVisibility(View.GONE);
                    oneRowContainer.setVisibility(View.VISIBLE);
                    BasePagerBean<FavorBean> more = (BasePagerBean<FavorBean>) wrapper
                            .getData();
                    total = more.getTotalpage();
                    goods = more.getList();
                    if (oneRowContainer.getVisibility() == View.VISIBLE) {
                        // A first load builds a new adapter over page 1 and hands it the shared
                        // handler, through which item taps come back.
                        favorListItemAdapter = new FavorListItemAdapter(goods,
                                super.getImageLoader(), handler, FavorListItemAdapter.FAVOR_TYPE_CUST);//使用了全局handler
                        ListView goodsList = oneRowContainer.getRefreshableView();
                        goodsList.setAdapter(favorListItemAdapter);
                    }
                    break;
                case LOAD_MORE_GOODS:
                    noData.setVisibility(View.GONE);
                    more = (BasePagerBean<FavorBean>) wrapper.getData();
                    total = more.getTotalpage();
                    goods = more.getList();
                    // Only the new page's list is passed to the adapter's update, and goods is
                    // replaced by it.
                    favorListItemAdapter.update(goods);
                    favorListItemAdapter.notifyDataSetChanged();
                    break;
                default:
                    if (type == LOAD_GOODS) {// 没有数据时显示无数据提示
                        if (oneRowContainer.getVisibility() == View.VISIBLE) {
                            oneRowContainer.setVisibility(View.GONE);
                        }
                        noData.setVisibility(View.VISIBLE);
                    }
                    super.showToast("oh！no。出错了,出错了。");
                    break;
            }
        } else {
            try {
                // A failed flag hides the list, shows the no-data text and empties any existing
                // adapter, then shows the server's message.
                noData.setVisibility(View.VISIBLE);
                oneRowContainer.setVisibility(View.GONE);
                if(!LangUtils.isEmpty(favorListItemAdapter)){
                    favorListItemAdapter.clear();
                    favorListItemAdapter.notifyDataSetChanged();
                }
                
                super.showToast(wrapper.getMsg());
            } catch (Exception e) {
                LogHelper.log(LogHelper.ERROR, e);
            }

        }
    }

    PullToRefreshBase.OnRefreshListener2 refreshListener = new PullToRefreshBase.OnRefreshListener2() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase refreshView) {

        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase refreshView) {
            // With curr 1 and total 3, a pull-up sets curr to 2, requests page 2 and shows "2/3";
            // at curr 3 no request is made.
            if (curr < total) {
                curr += 1;
                loadMoreGoods(curr);
                showToast(curr + "/" + total);
            } else {
                // Completion is posted to the handler, so it runs on a later pass of the main loop
                // rather than inside this refresh callback, and only while the list is visible.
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

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only what 0 acts. The bean sent under "favorBean" has its customeroid compared with
            // the value getValue returns for customeroid: a match opens the detail with
            // IN_DETAIL_TYPE_MINE, and any other owner opens it with IN_DETAIL_TYPE_CUST.
            FavorBean favorBean = (FavorBean) msg.getData().get("favorBean");
            if (msg.what == 0) {
                Intent intent = new Intent();
                if (favorBean.getCustomeroid().equals(getValue("customeroid"))) {// 如果展示拥有者和当前用户为同一人则信息展示详情为编辑模式
                    intent.putExtra("inDetailType", FavorDetailActivity.IN_DETAIL_TYPE_MINE);// 编辑模式
                } else {
                    intent.putExtra("inDetailType", FavorDetailActivity.IN_DETAIL_TYPE_CUST);// 查看模式
                }
                intent.putExtra("favoriteoid", favorBean.getFavoriteoid());
                intent.setClass(getActivity(), FavorDetailActivity_.class);
                startActivity(intent);
            }

        };
    };
}
