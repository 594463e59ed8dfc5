/*
 * Shows the checkout screen for a frame and/or lens purchase. afterViews fills the goods section
 * from the launching Intent and derives the order type, then init sends two requests whose replies
 * come back through onResponse, matched by request id. The address and prescription come either
 * from the order-info reply or from the picker screens, and a chosen coupon lowers the payable
 * total. confirm posts the order only when both address and prescription are set, using the order
 * id fetched at start, and a successful reply hands the new order to the payment screen and closes
 * this one.
 */
package com.lannoza.bmy.app.activity.order.frame;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lannoza.bmy.app.activity.R;
import com.lannoza.bmy.app.activity.customer.addr.CustomerAdressActivity_;
import com.lannoza.bmy.app.activity.customer.vision.pres.PrescriptionActivity_;
import com.lannoza.bmy.app.activity.order.GoodsCouponActivity_;
import com.lannoza.bmy.app.activity.order.PayChoiceActivity_;
import com.lannoza.bmy.app.bean.customer.AddressBean;
import com.lannoza.bmy.app.bean.customer.PrescriptionBean;
import com.lannoza.bmy.app.bean.order.OrderBean;
import com.lannoza.bmy.app.bean.order.ReqOrderInfo;
import com.lannoza.bmy.base.library.bean.BeanWrapper;
import com.lannoza.bmy.base.library.utils.LangUtils;
import com.lannoza.bmy.base.library.utils.SharedPreferenceHelper;
import com.lannoza.bmy.base.library.view.BmyNavigation;
import com.lannoza.bmy.library.activity.BaseBmyFragmentActivity;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.frame_order)
public class FrameOrderActvity extends BaseBmyFragmentActivity {

    private static final String TAG = "FrameOrderActvity";

    @ViewById(R.id.navigation)
    protected BmyNavigation navigation;

    @ViewById(R.id.frames_goods_title)
    protected TextView goodsTitle;

    @ViewById(R.id.frames_goods_desc)
    protected TextView goodsDesc;

    @ViewById(R.id.frames_goods_img)
    protected ImageView goodsImg;

    @ViewById(R.id.frames_goods_cost)
    protected TextView goodsCost;

    @ViewById(R.id.frames_goods_lens)
    protected TextView goodsLens;

    @ViewById(R.id.recevier_contact)
    protected TextView recevierContact;

    @ViewById(R.id.recevier)
    protected TextView recevier;

    @ViewById(R.id.recevier_addr)
    protected TextView recevierAddr;

    @ViewById(R.id.pd_value)
    protected TextView pd;

    @ViewById(R.id.os_ax_value)
    protected TextView os_ax;

    @ViewById(R.id.os_dc_value)
    protected TextView os_dc;

    @ViewById(R.id.os_ds_value)
    protected TextView os_ds;

    @ViewById(R.id.od_ax_value)
    protected TextView od_ax;

    @ViewById(R.id.od_dc_value)
    protected TextView od_dc;

    @ViewById(R.id.od_ds_value)
    protected TextView od_ds;

    @ViewById(R.id.cost_money)
    protected TextView costMoney;

    @ViewById(R.id.order_remark)
    protected EditText remark;

    @ViewById(R.id.add_vision)
    protected ImageView addVision;

    @ViewById(R.id.add_addr)
    protected ImageView addAddr;

    @ViewById(R.id.show_coupon_txt)
    protected TextView showCouponTxt;

    /**
     * LOAD_REQ_INFO, GET_ORDER_OID and ADD_NEW_ORDER are ids given to doRequest and matched as
     * what in onResponse, while REQ_ADDR and REQ_VISION are startActivityForResult codes handled
     * in onActivityResult.
     */
    private final int LOAD_REQ_INFO = 1001;

    private final int GET_ORDER_OID = 1004;

    private final int REQ_ADDR = 1002;

    private final int REQ_VISION = 1003;

    private final int ADD_NEW_ORDER = 1005;

    // 地址信息
    private AddressBean address;

    // 验光信息
    private PrescriptionBean opt;

    // 优惠券id
    private String ticketoid = "";
    // 订单编号
    private String oid;

    // 镜架id
    private String framesoid;

    // 镜片id
    private String lensoid;

    // 订单类别
    private String type = "";

    /**
     * Activity request code for the coupon picker, whose result sets ticketoid and the discounted
     * total.
     */
    private static final int RET_CHOOSE_COUPON = 101;

    /**
     * Full goods price parsed once from the goodsCost extra; each coupon result is subtracted from
     * this base, not from the current total, so picking another coupon replaces the earlier
     * discount instead of stacking with it.
     */
    private float beforeCouponPrice;

    @AfterViews
    public void afterViews() {
        // Only the back button acts, closing the screen; settings and title clicks are ignored.
        navigation.setOnNavigationClickListener(new BmyNavigation.onNavigationClickListener() {

            @Override
            public void onSettingCick(View v) {
            }

            @Override
            public void onTitleClick(View v) {

            }

            @Override
            public void onBackClick(View v) {
                finish();
            }
        });

        Intent intent = getIntent();

        goodsTitle.setText(intent.getStringExtra("goodsTitle"));
        goodsDesc.setText(intent.getStringExtra("goodsDesc"));

        // The same cost string seeds both the goods price and the payable total; the total changes
        // later only through a coupon result.
        String cost = intent.getStringExtra("goodsCost");

        costMoney.setText(cost);
        goodsCost.setText(cost);

        // Float.valueOf needs a numeric string such as "99.5"; a missing or non-numeric extra
        // throws here, before init is reached.
        beforeCouponPrice = Float.valueOf(cost) ;

        try {
            goodsLens.setText(intent.getStringExtra("goodsLens"));
        } catch (Exception e) {
        }
        // type gets one letter per product present: a frame id adds F, then a lens id adds L,
        // giving "", "F", "L" or "FL".
        try {
            framesoid = intent.getStringExtra("oid");
            type += framesoid == null ? "" : "F";
        } catch (Exception e) {
        }
        try {
            lensoid = intent.getStringExtra("soid");
            type += lensoid == null ? "" : "L";
        } catch (Exception e) {
        }

        // A frame-plus-lens order is sent as X; for example, both extras present gives "FL", which
        // becomes "X", while a lens-only order stays "L".
        if ("fl".equalsIgnoreCase(type)) {
            type = "X";
        }

        String url = null;
        try {
            url = intent.getStringExtra("url");
        } catch (Exception e) {
        }
        getImageLoader().displayImage(url, goodsImg   , LangUtils.getDisplayImageOptions(true));
        init();
    }

    /**
     * Both requests start together and finish independently, so oid stays null until the
     * GET_ORDER_OID reply arrives.
     */
    public void init() {
        Map<String, String> params = new HashMap<>();

        // The customer id is read from shared preferences under the key customeroid.
        params.put("custoid", (String) SharedPreferenceHelper.getInstance(getApplicationContext()).getValue("customeroid") );

        // The TypeToken tells doRequest to parse the reply as a BeanWrapper holding a
        // ReqOrderInfo.
        Type type = new TypeToken<BeanWrapper<ReqOrderInfo>>() {
        }.getType();
        super.doRequest("http://api.shop.example:8088/bmyweb/customer_inicustorder.action", params, type, LOAD_REQ_INFO);

        type = new TypeToken<BeanWrapper<String>>() {
        }.getType();
        super.doRequest("http://api.shop.example:8088/bmyweb/order_getOrderoid.action", null, type, GET_ORDER_OID);
    }

    /**
     * Fills the os and od fields from the prescription, or blanks every field when none is set.
     * Positive ds and dc values get an explicit plus sign, so 1.5 shows as +1.5 while -2.0 and 0.0
     * show unchanged; ax and pd are shown as plain numbers.
     */
    private void buildOpt() {
        if (!LangUtils.isEmpty(opt)) {
            os_ds.setText(opt.getOs_ds() > 0 ? "+" + opt.getOs_ds() : opt.getOs_ds() + "");
            os_dc.setText(opt.getOs_dc() > 0 ? "+" + opt.getOs_dc() : opt.getOs_dc() + "");
            os_ax.setText(opt.getOs_ax() + "");
            od_ds.setText(opt.getOd_ds() > 0 ? "+" + opt.getOd_ds() : opt.getOd_ds() + "");
            od_dc.setText(opt.getOd_dc() > 0 ? "+" + opt.getOd_dc() : opt.getOd_dc() + "");
            od_ax.setText(opt.getOd_ax() + "");
            pd.setText(opt.getPd() + "");
        } else {
            os_ds.setText("");
            os_dc.setText("");
            os_ax.setText("");
            od_ds.setText("");
            od_dc.setText("");
            od_ax.setText("");
            pd.setText("");
        }
    }

    private void buildAddress() {
        if (!LangUtils.isEmpty(address)) {
            recevier.setText(address.getReceiver());
            recevierAddr.setText(address.getAddress());
            // Contact and zipcode share one field, joined by a single space.
            recevierContact.setText(address.getContact() + " " + address.getZipcode());
        } else {
            recevier.setText("");
            recevierAddr.setText("");
            recevierContact.setText("");
        }
    }

    @Override
    protected void onActivityResult(int reqCode, int resCode, Intent data) {
        super.onActivityResult(reqCode, resCode, data);
        // A cancelled picker returns another result code, so the current address stays in place.
        if (reqCode == REQ_ADDR && resCode == RESULT_OK) {
            this.address = (AddressBean) data.getSerializableExtra("addr");
            buildAddress();
        }
        if (reqCode == REQ_VISION && resCode == RESULT_OK) {
            // The prescription picker returns its PrescriptionBean under the extra key pres.
            this.opt = (PrescriptionBean) data.getSerializableExtra("pres");
            buildOpt();
        }


        // Example: a price of 100 with a coupon worth 30 shows 70.0; a coupon worth 120 gives -20,
        // which is clamped to 0.0.
        if (reqCode == RET_CHOOSE_COUPON && resCode == RESULT_OK) {
            float couponPrice = data.getFloatExtra("couponPrice", 0f);
            showCouponTxt.setText(couponPrice + "");
            this.ticketoid = data.getStringExtra("ticketoid");

            float lastPrice = beforeCouponPrice - couponPrice ;

            costMoney.setText(String.valueOf(lastPrice < 0 ? 0f : lastPrice));
        }

    }

    @Click(R.id.add_addr)
    public void moreAddr(View v) {
        Intent intent = new Intent();
        intent.setClass(this, CustomerAdressActivity_.class );
        startActivityForResult(intent, REQ_ADDR);
    }

    @Click(R.id.add_vision)
    public void moreVision(View v) {
        Intent intent = new Intent();
        intent.setClass(this, PrescriptionActivity_.class);
        startActivityForResult(intent, REQ_VISION);
    }

    @Click(R.id.confirm)
    public void confirm() {
        // Both address and prescription must be set; when both are missing, the toast names the
        // address first.
        if (!LangUtils.isEmpty(address) && !LangUtils.isEmpty(opt)) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("add.orderoid", this.oid);
            params.put("add.custoid", (String) SharedPreferenceHelper.getInstance(getApplicationContext()).getValue("customeroid") );
            params.put("add.custname", address.getReceiver());
            params.put("add.custcontact", address.getContact());
            params.put("add.custaddr", address.getAddress());
            params.put("add.custzipcode", address.getZipcode());

            // The frame id goes out as docoid, ticketoid stays "" unless a coupon was picked, and
            // ordertype is the letter code built in afterViews.
            params.put("add.billoid", opt.getBilloid());
            params.put("add.lensoid", lensoid);
            params.put("add.docoid", framesoid);
            params.put("add.tickoid", ticketoid);
            params.put("add.ordertype", type);

            Type type = new TypeToken<BeanWrapper<OrderBean>>() {
            }.getType();
            super.doRequest("https://api.shop.example:8088/bmyweb/order_addOrder.action", params, type, ADD_NEW_ORDER);

        } else {
            if (LangUtils.isEmpty(address)) {
                showToast("收货地址不能为空，请先选择一个收货地址。");
            } else {
                showToast("验光单不能为空，请先选择一个验光单。");
            }
        }
    }


    @Click(R.id.show_coupon)
    public void showCouponClick(View v){

        // The coupon picker receives both product ids and the fixed goods type FL.
        Intent intent = new Intent(this, GoodsCouponActivity_.class);
        intent.putExtra("goodsoid", framesoid);
        intent.putExtra("lensoid", lensoid);
        intent.putExtra("goodsType", "FL");
        startActivityForResult(intent, RET_CHOOSE_COUPON);
    }

    @Override
    public void onResponse(Object response, int what) {
        super.onResponse(response, what);
        BeanWrapper bw = (BeanWrapper) response;
        switch (what) {
            case LOAD_REQ_INFO:
                // On success only the address is taken from the reply, so a prescription already
                // picked is kept; on failure both are cleared. Either way both sections are
                // redrawn.
                if (bw.isFlag()) {
                    ReqOrderInfo ret = (ReqOrderInfo) bw.getData();
                    this.address = ret.getAddress();
                } else {
                    this.address = null;
                    this.opt = null;
                }
                buildAddress();
                buildOpt();
                break;
            case GET_ORDER_OID:
                if (bw.isFlag()) {
                    // This id is sent as add.orderoid when the order is confirmed.
                    this.oid = (String) bw.getData();
                } else {
                    showToast("oh！no。出错了,出错了。");
                }
                break;
            case ADD_NEW_ORDER:
                // finish after starting the payment screen, so going back does not reopen this
                // form for an order that was already placed.
                if (bw.isFlag()) {
                    Intent intent = new Intent(this, PayChoiceActivity_.class );
                    intent.putExtra("order", (OrderBean) bw.getData());
                    startActivity(intent);
                    finish();
                } else {
                    showToast("oh！no。出错了,出错了。");
                }

                break;
            default:
                break;
        }
    }
}
