/*
 * Shows the signed-in customer's orders in a pull-to-refresh list, filtered by a status chosen
 * from a drop-down popup, and lets unpaid orders be paid, closed or deleted. Each request goes
 * through doRequest with one of the LOAD_ action codes, and onResponse switches on that code to
 * update the shared orders list and the page count. buildOrder attaches the adapter on first use
 * and refreshes it after that; the adapter reads the orders field directly on every call. init
 * runs on every onResume, so the first page is reloaded each time the screen returns to the front.
 * After a close or delete succeeds, init runs again.
 */
package com.lannoza.bmy.app.activity.customer.order;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lannoza.bmy.app.activity.R;
import com.lannoza.bmy.app.activity.order.PayActivity_;
import com.lannoza.bmy.app.bean.order.OrderBean;
import com.lannoza.bmy.base.library.bean.BasePagerBean;
import com.lannoza.bmy.base.library.bean.BeanWrapper;
import com.lannoza.bmy.base.library.utils.LangUtils;
import com.lannoza.bmy.base.library.utils.LogHelper;
import com.lannoza.bmy.base.library.utils.SharedPreferenceHelper;
import com.lannoza.bmy.base.library.view.BmyNavigation;
import com.lannoza.bmy.library.activity.BaseBmyFragmentActivity;
import com.lannoza.bmy.library.bean.goods.GoodsImageBean;
import com.lannoza.bmy.library.utils.OrderEnumStatus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.DrawableRes;

@EActivity(R.layout.my_orders)
public class MineOrderActivity extends BaseBmyFragmentActivity{
    private static final String TAG = "MineOrderActivity";
    /**
     * Sentinel filter value: while status equals this, no docdr parameter is sent, so the request
     * carries no status filter.
     */
    private static final String ALL_ORDER = "all";
    /**
     * The other three filters are sent as the docdr request parameter exactly as written,
     * comma-separated lists included.
     */
    private static final String NO_PAY_STATUS = "-1";
    private static final String PAY_STATUS = "0,10,20,30,40,41";
    private static final String COMPLETE_STATUS = "50,60,61,70";

    /**
     * Action codes passed to doRequest and matched in onResponse to tell the four kinds of
     * response apart.
     */
    private final int LOAD_MY_ORDERS = 1001;
    private final int LOAD_MORE_ORDERS = 1002;
    private final int LOAD_CLOSE_ORDER = 1003;
    private final int LOAD_DELETE_ORDER = 1004;

    /**
     * Shared between onResponse, the item click handler and OrderAdapter. It stays null until the
     * first successful page load and is replaced by a new list on each first-page load.
     */
    private List<OrderBean> orders;
    private OrderAdapter adapter;
    /**
     * Total page count from the last response, compared with curr to decide whether a pull-up
     * fetches another page.
     */
    private int total;
    /**
     * Current filter, changed only by the popup listener and read when building each orders
     * request.
     */
    private String status = ALL_ORDER;
    /**
     * Created lazily on the first settings click and reused after that.
     */
    private PopupWindow popup;
    /**
     * Created during activity construction, so posted runnables run on the main thread.
     */
    private Handler handler = new Handler(){};
    /**
     * 1-based number of the last page requested.
     */
    private int curr = 1;

    @ViewById(R.id.navigation)
    protected BmyNavigation navigation;
    @ViewById(R.id.order_list)
    protected PullToRefreshListView orderLists;


    @DrawableRes(R.drawable.background_corner_white)
    protected Drawable background;



    @AfterViews
    public void afterViews(){
        //默认全部订单
        navigation.setNavigationTitle(OrderEnumStatus.ALLORDER.value());

        //设置右侧点击事件
        navigation.setOnNavigationClickListener(new BmyNavigation.onNavigationClickListener() {
            @Override
            public void onSettingCick(View v) {
                LogHelper.log(LogHelper.ERROR, "--------");

                // On the first click the popup is built and shown. Later clicks toggle it: dismiss
                // if it is showing, otherwise show it again.
                if (LangUtils.isEmpty(popup)){
                    popup = new PopupWindow();

                    View content = LayoutInflater.from(getApplicationContext()).inflate(R.layout.order_status_list, null);
                    //设置点击事件
                    ViewGroup temp = (ViewGroup) content;
                    // Every direct child of the inflated layout becomes a filter option. Each
                    // child's tag must hold an integer string, because the shared listener parses
                    // it.
                    for (int i = 0; i < temp.getChildCount(); i++){
                        View t = temp.getChildAt(i);
                        t.setOnClickListener(listener);
                    }

                    popup.setContentView(content);
                    // Width is in pixels. The height wraps the option rows.
                    popup.setWidth(200);
                    popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                    // A focusable, outside-touchable popup with a background drawable closes when
                    // the user touches outside it.
                    popup.setFocusable(true);
                    popup.setBackgroundDrawable(background);
                    popup.setOutsideTouchable(true);
                    popup.showAsDropDown(navigation.getSettingContainer(),0,0);
                }else{
                    if (popup.isShowing()){
                        // The dismiss is posted rather than called directly, so it runs after the
                        // current click handling has finished.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                popup.dismiss();
                            }
                        });
                    }else {
                        popup.showAsDropDown(navigation.getSettingContainer(), 0, 0);
                    }
                }

            }

            @Override
            public void onTitleClick(View v) {

            }

            @Override
            public void onBackClick(View v) {
                finish();
            }
        });
    }

    public void init(){
        // Resets paging so a reload always starts from the first page. Listeners are set again on
        // every call, each replacing the previous one.
        curr = 1;
        loadOrder();

        orderLists.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Fetches the next page only while pages remain. For example, with total 3 and
                // curr 1, two pull-ups request pages 2 and 3, and a third shows the last-page
                // toast.
                if (curr < total){
                    // curr is advanced before the response arrives. If the request fails, curr
                    // stays advanced, and the next pull-up asks for the page after it.
                    curr++;
                    Map<String,String> params = new HashMap<>();
                    params.put("custoid", (String) SharedPreferenceHelper.getInstance(getApplicationContext()).getValue("customeroid"));
                    // Same parameters as loadOrder, plus an explicit page number.
                    if (!status.equals(ALL_ORDER)){
                        params.put("docdr", status);
                    }
                    params.put("page",""+curr);
                    doRequest("http://api.example:8088/bmyweb/order_getOrders.action",params,new TypeToken<BeanWrapper<BasePagerBean<OrderBean>>>(){}.getType(),LOAD_MORE_ORDERS);
                }else{
                    // The refresh indicator is stopped on a posted runnable because no request is
                    // made on this path, so onResponse will not stop it.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            orderLists.onRefreshComplete();
                        }
                    });
                    showToast("已经是最后一页了");
                }
            }
        });

        orderLists.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The refreshable view places a header row above the data, so position 1 maps to
                // orders index 0. Only unpaid orders open the pay screen, with the order's doc oid
                // passed as the oid extra.
                if (orders.get(position-1).getDr() == OrderEnumStatus.UNPAID.index()){
                    Intent intent = new Intent(getApplicationContext(), PayActivity_.class);
                    intent.putExtra("oid",orders.get(position-1).getOrderdocoid());
                    startActivity(intent);
                }


            }
        });

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Running init here reloads the list whenever the user comes back, for example after
        // returning from the pay screen.
        init();
    }

    /**
     * Requests the first page under the current filter. Unlike the pull-up request, it sends no
     * page parameter.
     */
    private void loadOrder(){
        // 加载我的订单
        Map<String,String> params = new HashMap<>();
        params.put("custoid", (String) SharedPreferenceHelper.getInstance(getApplicationContext()).getValue("customeroid"));
        if (!status.equals(ALL_ORDER)){
            params.put("docdr", status);
        }
        doRequest("http://api.example:8088/bmyweb/order_getOrders.action",params,new TypeToken<BeanWrapper<BasePagerBean<OrderBean>>>(){}.getType(),LOAD_MY_ORDERS);

    }

    /**
     * total is the page count, not the number of orders. The adapter reads orders directly, so a
     * notify is enough to show a replaced or extended list.
     */
    public void buildOrder(int total){
        if (LangUtils.isEmpty(adapter)){
            adapter = new OrderAdapter();
            orderLists.getRefreshableView().setAdapter(adapter);
        }else{
            adapter.notifyDataSetChanged();
        }
        this.total = total;
    }

    @Override
    public void onResponse(Object response, int action) {
        // The superclass is called first, and then the response is cast to BeanWrapper for every
        // action.
        super.onResponse(response, action);
        BeanWrapper wrapper = (BeanWrapper) response;
        switch (action){
            case LOAD_MY_ORDERS:
                if (wrapper.isFlag()){
                    BasePagerBean<OrderBean> ords = (BasePagerBean<OrderBean>) wrapper.getData();
                    // A first-page load replaces the whole list, dropping any pages appended
                    // before it.
                    orders = ords.getList();
                    buildOrder(ords.getTotalpage());
                }else{
                    try{
                        // orders is still null if no load has succeeded yet; the exception from
                        // clear is swallowed in that case.
                        orders.clear();
                    }catch (Exception e){}
                    showToast(wrapper.getMsg());
                    // Passing 0 as the page count means any later pull-up only shows the last-page
                    // toast until a load succeeds.
                    buildOrder(0);
                }
                break;
            case LOAD_MORE_ORDERS:
                // The indicator is stopped before the flag is checked, so it also stops on
                // failure.
                orderLists.onRefreshComplete();
                if (wrapper.isFlag()) {
                    BasePagerBean<OrderBean> moreOrder = (BasePagerBean<OrderBean>) wrapper.getData();
                    // Appends the page to the existing list. curr is already advanced, so the next
                    // pull-up asks for the following page.
                    orders.addAll(moreOrder.getList());
                    buildOrder(moreOrder.getTotalpage());
                }else{
                    showToast(wrapper.getMsg());
                }
                break;
            case LOAD_CLOSE_ORDER:
                if (wrapper.isFlag()){
                    showToast(wrapper.getMsg());
                    // A successful close reloads from page 1 under the current filter, which also
                    // drops any appended pages.
                    init();
                }else{
                    showToast(wrapper.getMsg());
                }
                break;
            case LOAD_DELETE_ORDER:
                if (wrapper.isFlag()){
                    showToast(wrapper.getMsg());
                    // A successful delete reloads from page 1, in the same way as a close.
                    init();
                }else{
                    showToast(wrapper.getMsg());
                }
                break;

        }

    }


    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Tag values -1, 0, 1 and 2 select all, unpaid, paid and completed. Any other integer
            // keeps the current filter and title but still reloads.
            int id = Integer.parseInt(v.getTag().toString());
            //全部订单、待付款、已支付、已完成、
            if (id == -1){
                status = ALL_ORDER;
                navigation.setNavigationTitle(OrderEnumStatus.ALLORDER.value());
            }else if(id == 0){
                status = NO_PAY_STATUS;
                navigation.setNavigationTitle(OrderEnumStatus.UNPAID.value() + "订单");
            }else if(id == 1){
                status = PAY_STATUS;
                navigation.setNavigationTitle(OrderEnumStatus.PAID.value() + "订单");
            }else if(id == 2){
                status = COMPLETE_STATUS;
                navigation.setNavigationTitle("已完成订单");
            }

            // A new filter always restarts paging at page 1.
            curr = 1;

            loadOrder();
            // popup is non-null here, because this listener is attached only to children of the
            // popup's own content view.
            popup.dismiss();
        }
    };


    class OrderAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            // Returns 0 while orders is null, so the list can be attached before any data arrives.
            return LangUtils.isEmpty(orders) ? 0 : orders.size();
        }

        @Override
        public Object getItem(int position) {
            return orders.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id. Rows carry no stable identity across reloads.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Standard view recycling: a new row stores its holder in its tag, and a recycled row
            // reads the holder back.
            if (LangUtils.isEmpty(convertView)){
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.order_item, null);
                holder = new ViewHolder();
                holder.view = convertView;
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }
            // Declared final because the dialog callbacks below use it to send this order's doc
            // oid.
            final OrderBean order = orders.get(position);

            ((TextView)holder.getView(R.id.order_no_val)).setText(order.getOrdercode());
            ((TextView)holder.getView(R.id.order_ts_val)).setText(order.getOrderts());
            ((TextView)holder.getView(R.id.order_title)).setText(order.getDef1());
            ((TextView)holder.getView(R.id.order_goods_title)).setText(order.getGoods().getGoodstitle());
            final TextView closeOrderBtn = (TextView)holder.getView(R.id.close_order_btn);
            final TextView deleteOrderBtn = (TextView) holder.getView(R.id.delete_order_btn);
            ((TextView)holder.getView(R.id.order_price_val)).setText(""+order.getOrderamout());
            // Each status branch below sets both button visibilities. This matters for recycled
            // rows, which would otherwise keep the buttons of the order shown in them before.
            String statusVal = null;
            // Unpaid orders show both close and delete. Closed orders show only delete. Every
            // other status, including an unknown one, shows neither.
            if (order.getDr() == OrderEnumStatus.UNPAID.index()){
                //待支付
                closeOrderBtn.setVisibility(View.VISIBLE);
                deleteOrderBtn.setVisibility(View.VISIBLE);
                statusVal = OrderEnumStatus.UNPAID.value();
                // Closing needs confirmation. Only the positive button sends the close request,
                // and its result comes back to onResponse as LOAD_CLOSE_ORDER.
                closeOrderBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new AlertDialog.Builder(MineOrderActivity.this)
                                .setTitle("系统提示")
                                .setMessage("确定要关闭订单吗？")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialoginterface, int i) {
                                        //按钮事件
                                        Map<String,String> params = new HashMap<String, String>();
                                        params.put("orderoid",order.getOrderdocoid());
                                        doRequest("http://api.example:8088/bmyweb/order_closeOrder.action",params,new TypeToken<BeanWrapper<String>>(){}.getType(),LOAD_CLOSE_ORDER);
                                    }
                                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                        Log.i("alertdialog"," 取消关闭订单！");
                                    }
                                }).show();

                    }
                });

            }else if (order.getDr() == OrderEnumStatus.PAID.index()){
                //已支付
                closeOrderBtn.setVisibility(View.GONE);
                deleteOrderBtn.setVisibility(View.GONE);
                statusVal = OrderEnumStatus.PAID.value();

            }else if (order.getDr() == OrderEnumStatus.AUDIT.index()){
                //待审核
                closeOrderBtn.setVisibility(View.GONE);
                deleteOrderBtn.setVisibility(View.GONE);
                statusVal = OrderEnumStatus.AUDIT.value();

            }else if (order.getDr() == OrderEnumStatus.EXPORT.index()){
                //导出采购单
                closeOrderBtn.setVisibility(View.GONE);
                deleteOrderBtn.setVisibility(View.GONE);
                statusVal = OrderEnumStatus.EXPORT.value();

            }else if (order.getDr() == OrderEnumStatus.CHECKED.index()){
                //已下达采购单
                closeOrderBtn.setVisibility(View.GONE);
                deleteOrderBtn.setVisibility(View.GONE);
                statusVal = OrderEnumStatus.CHECKED.value();

            }else if (order.getDr() == OrderEnumStatus.SHIPPED.index()){
                //客户送货
                closeOrderBtn.setVisibility(View.GONE);
                deleteOrderBtn.setVisibility(View.GONE);
                statusVal = OrderEnumStatus.SHIPPED.value();

            }else if (order.getDr() == OrderEnumStatus.DELIVERED.index()){
                //验货入库
                closeOrderBtn.setVisibility(View.GONE);
                deleteOrderBtn.setVisibility(View.GONE);
                statusVal = OrderEnumStatus.DELIVERED.value();

            }else if (order.getDr() == OrderEnumStatus.COMPLET.index()){
                //完成订单
                closeOrderBtn.setVisibility(View.GONE);
                deleteOrderBtn.setVisibility(View.GONE);
                statusVal = OrderEnumStatus.COMPLET.value();

            }else if (order.getDr() == OrderEnumStatus.REJECT.index()){
                //退款
                closeOrderBtn.setVisibility(View.GONE);
                deleteOrderBtn.setVisibility(View.GONE);
                statusVal = OrderEnumStatus.REJECT.value();

            }else if (order.getDr() == OrderEnumStatus.REJECTCOMPLET.index()){
                //完成退款
                closeOrderBtn.setVisibility(View.GONE);
                deleteOrderBtn.setVisibility(View.GONE);
                statusVal = OrderEnumStatus.REJECTCOMPLET.value();

            }else if (order.getDr() == OrderEnumStatus.CLOSED.index()){
                //已关闭
                closeOrderBtn.setVisibility(View.GONE);
                // Closed orders can be deleted but not closed again.
                deleteOrderBtn.setVisibility(View.VISIBLE);
                statusVal = OrderEnumStatus.CLOSED.value();

            }else {
                //未知的状态
                closeOrderBtn.setVisibility(View.GONE);
                deleteOrderBtn.setVisibility(View.GONE);
                // Any dr value that matches none of the listed statuses is labelled as unknown
                // instead of being left blank.
                statusVal = "未知状态";

            }

            // Set on every row, but the button is visible only for unpaid and closed orders. The
            // confirmed request returns to onResponse as LOAD_DELETE_ORDER.
            deleteOrderBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    new AlertDialog.Builder(MineOrderActivity.this)
                            .setTitle("系统提示")
                            .setMessage("确定要删除订单吗？")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialoginterface, int i) {
                                        //按钮事件
                                    Map<String,String> params = new HashMap<String, String>();
                                    params.put("orderoid",order.getOrderdocoid());
                                    doRequest("http://api.example:8088/bmyweb/order_rmOrder.action",params,new TypeToken<BeanWrapper<String>>(){}.getType(),LOAD_DELETE_ORDER);
                                    }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                            Log.i("alertdialog"," 取消删除订单！");
                                            }
                                    }).show();

                }
            });

            // Uses the first image whose imageorder is 2. If there is no such image, or the goods
            // or image list cannot be read, imgUrl stays null and the exception is swallowed.
            String imgUrl = null;
            try{
                List<GoodsImageBean> images = order.getGoods().getImages();
                for (GoodsImageBean img : images){
                    if (img.getImageorder() == 2){
                        imgUrl = img.getImagefile();
                        break;
                    }
                }
            }catch (Exception e){}
            // Loading is asynchronous through the base activity's image loader, and a null URL is
            // passed on unchanged.
            getImageLoader().displayImage(imgUrl,(ImageView)holder.getView(R.id.order_img),LangUtils.getDisplayImageOptions(true));
            ((TextView)holder.getView(R.id.order_status_label)).setText(statusVal);
            return convertView;
        }
    }

    /**
     * Keeps only the row's root view. Each getView call runs findViewById again rather than
     * caching the children.
     */
    private static class ViewHolder{
        private View view;

        public View getView(int id){
            return view.findViewById(id);
        }
    }
}
