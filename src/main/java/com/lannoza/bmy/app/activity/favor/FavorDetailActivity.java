/*
 * Shows one saved display shelf and its goods, and lets the user collect it, share it, or delete
 * or open its items. The entry type and shelf id come from the launching intent in afterViews.
 * That type decides which buttons are enabled, which server endpoint each request uses, and what a
 * long action on a goods row does. Each request goes through the base class doRequest with a
 * numeric mark. The server reply comes back to onResponse with the same mark, which routes it to
 * the right handling. Row taps reach the handler as messages, and actions blocked by a missing
 * login are resumed in onActivityResult.
 */
package com.lannoza.bmy.app.activity.favor;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lannoza.bmy.app.activity.R;
import com.lannoza.bmy.app.activity.customer.LoginActivity_;
import com.lannoza.bmy.app.activity.goods.DialogActivity_;
import com.lannoza.bmy.app.activity.goods.accessory.AccessoryDetailActivity_;
import com.lannoza.bmy.app.activity.goods.clens.ClensDetailActivity_;
import com.lannoza.bmy.app.activity.goods.frames.FramesDetailActivity_;
import com.lannoza.bmy.app.activity.goods.sungls.SunglsDetailActivity_;
import com.lannoza.bmy.app.adapter.favor.FavorDetailGoosListAdapter;
import com.lannoza.bmy.base.library.bean.BeanWrapper;
import com.lannoza.bmy.base.library.utils.LangUtils;
import com.lannoza.bmy.base.library.utils.LogHelper;
import com.lannoza.bmy.base.library.view.BmyNavigation;
import com.lannoza.bmy.library.activity.BaseBmyFragmentActivity;
import com.lannoza.bmy.library.bean.favor.FavorDetailBean;
import com.lannoza.bmy.library.bean.favor.FavorItemBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 收藏展架详情页面
 */
@EActivity(R.layout.favor_detail_activity)
public class FavorDetailActivity extends BaseBmyFragmentActivity {
    /**
     * log输出Tag
     */
    private static final String TAG = "FavorDetailActivity";


    /**
     * Detail query used for the mine and customer entry types. The system entry type uses the
     * query below instead, and the same split is applied again when reloading after a delete.
     */
    private static final String QUERY_FAVOR_CUST_DETAIL_URL = "http://203.0.113.10:8088/bmyweb/favorite_getFavortDetail.action";//查询客户收藏详情

    private static final String QUERY_FAVOR_SYS_DETAIL_URL = "http://203.0.113.10:8088/bmyweb/favorite_getFavortSysDetail.action";//查询系统推荐详情

    /**
     * Collect endpoints: the system one is chosen only when inDetailType is IN_DETAIL_TYPE_SYS,
     * and the customer one in every other case.
     */
    private static final String COLLECT_CUST_FAVOR_URL = "http://203.0.113.10:8088/bmyweb/favorite_careFavoCust.action"; //客户收藏

    private static final String COLLECT_SYS_FAVOR_URL = "http://203.0.113.10:8088/bmyweb/favorite_careFavoSys.action";//系统收藏


    /**
     * Share endpoint. It receives the text typed into the share dialog under the key mobile.
     */
    private static final String SHARE_FAVOR_URL = "http://203.0.113.10:8088/bmyweb/favorite_careFavoShare.action";//分享收藏

    private static final String DELETE_FAVOR_GOODS_URL = "http://203.0.113.10:8088/bmyweb/favorite_rmFavorItme.action"; //删除收藏商品

    /**
     * Request marks passed to doRequest and received again as the mark argument of onResponse,
     * where the switch uses them to decide how to treat the reply.
     */
    private static final int LOAD_FAVOR_DETAIL = 1001;//收藏详情查询

    private static final int COLLECT_FAVOR = 1002;//收藏

    private static final int SHARE_FAVOR = 1003;//分享

    private static final int DELETE_GOODS = 1004;//删除收藏商品


    /**
     * 当前页面打开的页面类型
     * 我的收藏进入
     * 客户的收藏进入
     * 系统推荐进入
     */
    public static final int IN_DETAIL_TYPE_MINE = 0;
    /**
     * IN_DETAIL_TYPE_CUST is also the fallback when the launching intent carries no inDetailType
     * extra.
     */
    public static final int IN_DETAIL_TYPE_CUST = 1;
    public static final int IN_DETAIL_TYPE_SYS = 2;


    /**
     * Set once in afterViews and read by initDetail, the collect and reload paths,
     * showFavorDetailContent and the row handler, so it must be assigned before initDetail runs.
     */
    private int inDetailType;

    /**
     * activity 布局控件声明
     */

    @ViewById(R.id.favor_detail_navigation)
    protected
    BmyNavigation favorDetailNavigation;

    /**
     * Header views filled by showFavorDetailContent once the detail reply arrives.
     */
    @ViewById(R.id.favor_detail_abstract_txt)
    protected
    TextView favorAbstractTxt;

    @ViewById(R.id.favor_detail_cover_imgV)
    protected
    ImageView favorCoverImgV;


    @ViewById(R.id.favor_detail_collect_num_txt)
    protected
    TextView favorCollectNumTxt;

    @ViewById(R.id.favor_detail_customer_txt)
    protected
    TextView favorCustomerTxt;


    @ViewById(R.id.favor_detail_tag_txt)
    protected
    TextView favorTagTxt;

    @ViewById(R.id.favor_detail_title_txt)
    protected
    TextView favorTitleTxt;

    @ViewById(R.id.favor_detail_ts_txt)
    protected
    TextView favorTsTxt;


    /**
     * Goods list. Its visibility is swapped with detailNoData, so only one of the two is shown
     * after a successful load.
     */
    @ViewById(R.id.favor_detail_listV)
    protected
    PullToRefreshListView favorDetailListV;

    @ViewById(R.id.favor_detail_noData_txt)
    protected
    TextView detailNoData;

    /**
     * 界面底部按钮
     */

    @ViewById(R.id.favor_detail_share_btn)
    protected
    TextView shareBtn;

    /**
     * Enabled only when the page is not opened from the user's own shelves; initDetail greys it
     * out otherwise.
     */
    @ViewById(R.id.favor_detail_add_collect_btn)
    protected
    TextView addCollectBtn;


    /**
     * Shelf id read from the intent extra favoriteoid and sent as favoroid in every parameter map
     * built by wrapperParams.
     */
    private String favoriteoid;


    private FavorDetailBean favorDetailBean;//详情bean

    private FavorDetailGoosListAdapter favorDetailGoosListAdapter;//详情goods 适配器

    /**
     * Replaced by the server's item list on each successful load that has items. The adapter is
     * built on this list.
     */
    private List<FavorItemBean> favorItemBeanList = new ArrayList<FavorItemBean>();

    @AfterViews
    public void afterViews() {
        Intent intent = getIntent();
        // Reads the entry type before the id, and both must be set before initDetail, which uses
        // them to pick buttons and the endpoint.
        inDetailType = intent.getIntExtra("inDetailType", IN_DETAIL_TYPE_CUST);
        favoriteoid = intent.getStringExtra("favoriteoid");
        initDetail();
        //设置导航栏
        favorDetailNavigation
                .setOnNavigationClickListener(new BmyNavigation.onNavigationClickListener() {

                    @Override
                    public void onTitleClick(View v) {

                    }

                    @Override
                    public void onSettingCick(View v) {
                    }

                    @Override
                    public void onBackClick(View v) {
                        FavorDetailActivity.this.finish();
                    }
                });
    }

    /**
     * 初始化页面
     */
    private void initDetail() {
        // Own shelves can be shared but not collected again; customer and system shelves are the
        // reverse. The disabled button also gets a light grey text colour.
        if (inDetailType == IN_DETAIL_TYPE_MINE) {
            addCollectBtn.setEnabled(false);
            addCollectBtn.setTextColor(Color.parseColor("#E1E1E1"));
            shareBtn.setEnabled(true);
            shareBtn.setTextColor(Color.BLACK);
        } else {
            shareBtn.setEnabled(false);
            shareBtn.setTextColor(Color.parseColor("#E1E1E1"));
            addCollectBtn.setEnabled(true);
            addCollectBtn.setTextColor(Color.BLACK);
        }
        // Only the system type uses the system detail endpoint; mine and customer both use the
        // customer one.
        if (inDetailType == IN_DETAIL_TYPE_SYS) {
            loadSysDetail();
        } else {
            loadCustDetail();
        }

    }

    /**
     * 加载客户收藏展架详情
     */
    private void loadCustDetail() {
        // Sends only the shelf id, because both arguments are empty and wrapperParams skips empty
        // values.
        super.doRequest(QUERY_FAVOR_CUST_DETAIL_URL, wrapperParams("", ""), new TypeToken<BeanWrapper<FavorDetailBean>>() {
        }.getType(), LOAD_FAVOR_DETAIL);
    }


    /**
     * 加载系统推荐展架详情
     */

    private void loadSysDetail() {
        super.doRequest(QUERY_FAVOR_SYS_DETAIL_URL, wrapperParams("", ""), new TypeToken<BeanWrapper<FavorDetailBean>>() {
        }.getType(), LOAD_FAVOR_DETAIL);
    }

    /**
     * Builds the request map, always with favoroid and with mobile or custoid only when non-empty.
     * For example, wrapperParams("", "c1") yields favoroid and custoid=c1 but no mobile key.
     */
    private Map<String, String> wrapperParams(String mobile, String custoid) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("favoroid", favoriteoid);
        if (!LangUtils.isEmpty(mobile)) {
            params.put("mobile", mobile);
        }
        if (!LangUtils.isEmpty(custoid)) {
            params.put("custoid", custoid);
        }
        return params;
    }

    @Click(R.id.favor_detail_add_collect_btn)
    public void addCollectClick(View view) {
        // When logged in, collects at once with the stored customeroid. Otherwise it opens login
        // for a result so onActivityResult can repeat the collect.
        if (super.isLogin()) {
            if (inDetailType == IN_DETAIL_TYPE_SYS) {
                doRequest(COLLECT_SYS_FAVOR_URL, wrapperParams("", (String) getValue("customeroid")), new TypeToken<BeanWrapper<String>>() {
                }.getType(), COLLECT_FAVOR);
            } else {
                doRequest(COLLECT_CUST_FAVOR_URL, wrapperParams("", (String) getValue("customeroid")), new TypeToken<BeanWrapper<String>>() {
                }.getType(), COLLECT_FAVOR);
            }
        } else {
            showToast("请先登录！");
            Intent intent = new Intent();
            intent.setClass(this, LoginActivity_.class);
            intent.putExtra("type", 0);
            // COLLECT_REQ_LOGIN lets onActivityResult know it must resume the collect after login.
            startActivityForResult(intent, FavorDetailActivity.COLLECT_REQ_LOGIN);
        }
    }


    @Click(R.id.favor_detail_share_btn)
    public void favorShareClick(View view) {
        if (super.isLogin()) {
            // The dialog returns its text through favorMineEditListener, which posts the share
            // request.
            FavorMineEditDialog favorMineEditDialog =
                    new FavorMineEditDialog(this,
                            "分享展架", FavorMineEditDialog.EDIT_TYPE_SHARE_FAVOR, favorMineEditListener);
            favorMineEditDialog.show();
        } else {
            showToast("请先登录！");
            Intent intent = new Intent();
            intent.setClass(this, LoginActivity_.class);
            intent.putExtra("type", 0);
            startActivityForResult(intent, SHARE_REQ_LOGIN);
        }
    }

    /**
     * Request codes for login screens started from the collect and share buttons, matched in
     * onActivityResult.
     */
    public static final int COLLECT_REQ_LOGIN = 2001;
    public static final int SHARE_REQ_LOGIN = 2002;

    // 分享展架弹出框确认后提交分享
    FavorMineEditDialog.OnFavorMineEditDialogListener favorMineEditListener = new FavorMineEditDialog.OnFavorMineEditDialogListener() {

        @Override
        public void back(String editContent) {

            // The dialog text goes into the mobile parameter of wrapperParams, so an empty entry
            // is dropped and only favoroid is sent.
            doRequest(SHARE_FAVOR_URL, wrapperParams(editContent, ""), new TypeToken<BeanWrapper<String>>() {
            }.getType(), SHARE_FAVOR);
        }
    };

    @Override
    public void onResponse(Object response, int mark) {
        // The base class sees every reply first. The cast assumes each request was sent with a
        // BeanWrapper result type, as all doRequest calls here are.
        super.onResponse(response, mark);
        BeanWrapper wrapper = (BeanWrapper) response;
        switch (mark) {
            case LOAD_FAVOR_DETAIL:
                // A reply with the flag unset shows the server message and closes the page.
                if (wrapper.isFlag()) {
                    try {
                        favorDetailBean = (FavorDetailBean) wrapper.getData();
                        showFavorDetailContent();
                        detailNoData.setVisibility(View.GONE);
                        favorDetailListV.setVisibility(View.VISIBLE);
                        // A fresh adapter is built on each load that returns items. A reload after
                        // a delete therefore rebuilds the whole list instead of patching the old
                        // one.
                        if (!LangUtils.isEmpty(favorDetailBean.getItems())) {
                            favorItemBeanList = favorDetailBean.getItems();
                            // This check always passes, because the list was made visible just
                            // above.
                            if (favorDetailListV.getVisibility() == View.VISIBLE) {
                                favorDetailGoosListAdapter = new FavorDetailGoosListAdapter(this,
                                        favorItemBeanList, getImageLoader(), handler, inDetailType);
                                ListView goodsList = favorDetailListV.getRefreshableView();
                                goodsList.setAdapter(favorDetailGoosListAdapter);
                            }
                        } else {
                            // No items (for example after the last one is deleted) shows the empty
                            // text and empties any adapter left over from an earlier load.
                            try {
                                detailNoData.setVisibility(View.VISIBLE);
                                favorDetailListV.setVisibility(View.GONE);
                                if (!LangUtils.isEmpty(favorDetailGoosListAdapter)) {
                                    favorDetailGoosListAdapter.clear();
                                    favorDetailGoosListAdapter.notifyDataSetChanged();
                                }
                            } catch (Exception e) {
                            }
                        }
                    } catch (Exception e) {
                        // Any failure while reading or binding the detail is logged and the page
                        // closes rather than showing partial data.
                        LogHelper.log(LogHelper.ERROR, e);
                        finish();
                    }
                } else {
                    showToast(wrapper.getMsg());
                    finish();

                }
                break;
            // Collect and share replies only show the server message; the page is not reloaded.
            case COLLECT_FAVOR:

                showToast(wrapper.getMsg());
                break;
            case SHARE_FAVOR:
                showToast(wrapper.getMsg());
                break;
            case DELETE_GOODS:
                showToast(wrapper.getMsg());
                // After a delete, the same endpoint choice as initDetail reloads the detail so the
                // list and counts match the server.
                if (inDetailType == IN_DETAIL_TYPE_SYS) {
                    loadSysDetail();
                } else {
                    loadCustDetail();
                }
                break;
            default:
                if (mark == LOAD_FAVOR_DETAIL) {
                    if (favorDetailListV.getVisibility() == View.VISIBLE) {
                        favorDetailListV.setVisibility(View.GONE);
                    }
                    detailNoData.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * 显示展架内容
     */
    public void showFavorDetailContent() {
        // Fills the header from favorDetailBean; the cover image is loaded through the shared
        // image loader.
        if (!LangUtils.isEmpty(favorDetailBean)) {
            getImageLoader().displayImage(
                    favorDetailBean.getImage(), favorCoverImgV,
                    LangUtils.getDisplayImageOptions(false));

            favorCollectNumTxt.setText(String.valueOf(favorDetailBean.getQty()));
            favorTitleTxt.setText(favorDetailBean.getFavoritename());
            // System shelves show a fixed sender label. Others show the customer name, or a
            // placeholder when the name is empty.
            if (inDetailType == IN_DETAIL_TYPE_SYS) {
                favorCustomerTxt.setText("by 星河推荐");
            } else {
                favorCustomerTxt.setText(LangUtils.isEmpty(favorDetailBean.getCustomername()) ? "by 无名氏"
                        : "by " + favorDetailBean.getCustomername());
            }
            if (!LangUtils.isEmpty(favorDetailBean.getTs())) {
                try {
                    // Parses and re-formats with the same pattern, which keeps only the leading
                    // date part; a trailing time of day is dropped. If parsing fails the text view
                    // is left unchanged.
                    Date date = new SimpleDateFormat("yyyy-MM-dd").parse(favorDetailBean.getTs());
                    favorTsTxt.setText(new SimpleDateFormat("yyyy-MM-dd").format(date));
                } catch (Exception e) {
                }
            } else {
                // The date view is hidden only when the timestamp is empty; it is not made visible
                // again in the other branch.
                favorTsTxt.setVisibility(View.GONE);
            }
            // 标签列表去掉首尾的方括号后显示
            favorTagTxt.setText(LangUtils.isEmpty(favorDetailBean.getTags()) ? "" : favorDetailBean.getTags().toString().substring(1, favorDetailBean.getTags().toString().length() - 1));
            // An empty description becomes an empty string, so an old value is never left on
            // screen.
            favorAbstractTxt.setText(LangUtils.isEmpty(favorDetailBean.getFavoritedesc()) ? "" : favorDetailBean.getFavoritedesc());

        }
    }


    // listview 下拉和上拉监听器
    private PullToRefreshBase.OnRefreshListener2 listRefreshListener = new PullToRefreshBase.OnRefreshListener2() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase refreshView) {


        }
    };

    /**
     * goodsList 的点击事件
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // Row events arrive as messages carrying the tapped FavorItemBean under the bundle key
            // goods; what 0 opens the goods detail and what 1 is the secondary action.
            FavorItemBean clickbean = (FavorItemBean) msg.getData().get("goods");

            if (msg.what == 0) {
                // 跳转商品详情
                Intent intent = new Intent();
                // The category code picks the detail screen. F and S also pass goodsosid and the
                // fixed inDetailType 2005, while every branch passes goodsoid.
                if (clickbean.getCategory().equals("F")) {
                    intent.setClass(FavorDetailActivity.this, FramesDetailActivity_.class);
                    intent.putExtra("goodsosid", clickbean.getGoodsosid());
                    intent.putExtra("inDetailType", 2005);
                } else if (clickbean.getCategory().equals("S")) {
                    intent.setClass(FavorDetailActivity.this, SunglsDetailActivity_.class);
                    intent.putExtra("goodsosid", clickbean.getGoodsosid());
                    intent.putExtra("inDetailType", 2005);
                } else if (clickbean.getCategory().equals("C")) {
                    intent.setClass(FavorDetailActivity.this, ClensDetailActivity_.class);
                } else if (clickbean.getCategory().equals("A")) {
                    intent.setClass(FavorDetailActivity.this, AccessoryDetailActivity_.class);
                }
                intent.putExtra("goodsoid", clickbean.getGoodsoid());
                FavorDetailActivity.this.startActivity(intent);
            } else if (msg.what == 1) {
                // 我的收藏中删除商品，其他情况弹出商品对话框
                if (isLogin()) {


                    // On own shelves the secondary action deletes the item by itemoid. The
                    // DELETE_GOODS reply then reloads the detail in onResponse.
                    if (inDetailType == IN_DETAIL_TYPE_MINE) {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("itemoid", clickbean.getItemoid());
                        FavorDetailActivity.super.doRequest(DELETE_FAVOR_GOODS_URL, params, new TypeToken<BeanWrapper<FavorDetailBean>>() {
                        }.getType(), DELETE_GOODS);
                    } else {
                        // For customer and system shelves the secondary action opens the goods
                        // dialog screen with the whole item.
                        Intent intent = new Intent();
                        intent.setClass(FavorDetailActivity.this, DialogActivity_.class);
                        intent.putExtra("goods", clickbean);
                        FavorDetailActivity.this.startActivity(intent);
                    }
                } else {
                    // 请先登录
                    Intent intent = new Intent("com.renrorel.vane.customer.LOG_IN");
                    // Unlike the buttons, this login is started without a result request, so the
                    // row action is not resumed after login.
                    intent.putExtra("type", 1);
                    FavorDetailActivity.this.startActivity(intent);

                }
            }

        }
    };

    /**
     * Resumes the collect or share action that was waiting for login, but only when login returns
     * RESULT_OK. Any other result code, or an unknown request, does nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case COLLECT_REQ_LOGIN:
                if (resultCode == RESULT_OK) {
                    if (inDetailType == IN_DETAIL_TYPE_SYS) {
                        // Repeats the collect request exactly as addCollectClick does, reading
                        // customeroid stored by the login screen.
                        doRequest(COLLECT_SYS_FAVOR_URL, wrapperParams("", (String) getValue("customeroid")), new TypeToken<BeanWrapper<String>>() {
                        }.getType(), COLLECT_FAVOR);
                    } else {
                        doRequest(COLLECT_CUST_FAVOR_URL, wrapperParams("", (String) getValue("customeroid")), new TypeToken<BeanWrapper<String>>() {
                        }.getType(), COLLECT_FAVOR);
                    }
                }
                break;
            case SHARE_REQ_LOGIN:

                if (resultCode == RESULT_OK) {
                    // Shows the same share dialog as favorShareClick, so the share is still sent
                    // through favorMineEditListener.
                    FavorMineEditDialog favorMineEditDialog =
                            new FavorMineEditDialog(this,
                                    "分享展架", FavorMineEditDialog.EDIT_TYPE_SHARE_FAVOR, favorMineEditListener);
                    favorMineEditDialog.show();
                }
                break;
            default:
                break;
        }

    }
}
