/*
 * Shows an order summary built from intent extras, fetches the customer's delivery address and a
 * new order number from the server, and lets the user change the address or pick a coupon before
 * submitting. init() sends two requests whose replies arrive in onResponse, told apart by request
 * id: LOAD_REQ_INFO fills address and GET_ORDER_OID fills oid. confirm() posts the address, oid,
 * coupon id, goods id and type, and on success opens the payment screen with the returned order.
 * The address and coupon screens report back through onActivityResult, which updates the shown
 * address or price.
 */
package com.lannoza.bmy.app.activity.order.Sungls;

import android.content.Intent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lannoza.bmy.app.activity.R;
import com.lannoza.bmy.app.activity.customer.addr.CustomerAdressActivity_;
import com.lannoza.bmy.app.activity.order.GoodsCouponActivity_;
import com.lannoza.bmy.app.activity.order.PayChoiceActivity_;
import com.lannoza.bmy.app.bean.customer.AddressBean;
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
import org.androidannotations.annotations.res.AnimationRes;

/**
 * 订单提交和选择收货地址
 *
 */
@EActivity(R.layout.sungls_order)
public class SunglsOrderActivity extends BaseBmyFragmentActivity{

	private final String TAG = "SunglsOrderActivity";

	@ViewById(R.id.navigation)
	public BmyNavigation navigation;

	@ViewById(R.id.frames_goods_title)
	protected TextView goodsTitle;

	@ViewById(R.id.frames_goods_desc)
	protected TextView goodsDesc;

	@ViewById(R.id.frames_goods_cost)
	protected TextView goodsCost;

	@ViewById(R.id.frames_goods_lens)
	protected TextView goodsLens;

	@ViewById(R.id.frames_goods_img)
    protected ImageView goodsImg;

	@ViewById(R.id.recevier)
	protected TextView recevier;

	@ViewById(R.id.recevier_addr)
	protected TextView recevierAddr;

	@ViewById(R.id.recevier_contact)
	protected TextView recevierContact;

	@ViewById(R.id.cost_money)
	protected TextView costMoney;

	@ViewById(R.id.show_coupon_txt)
	protected TextView showCouponTxt;

	@AnimationRes(R.anim.down_arrow)
	protected Animation downArrowAnimation;
	/**
	 * Read from the "oid" extra; it is sent as add.sunoid and passed to the coupon screen as
	 * goodsoid.
	 */
	private String sunoid;
	private String type = "";
	/**
	 * Stays empty until the coupon screen returns a ticketoid, and is sent as add.tickoid either
	 * way.
	 */
	private String ticketoid="";

	private View rightSelected;
	private View leftSelected;
	/**
	 * Filled only when the GET_ORDER_OID reply arrives, so a confirm before that reply puts a null
	 * add.orderoid.
	 */
	private String oid; //订单号
	private AddressBean address;
	/**
	 * Base for every coupon subtraction; it stays 0 if the goodsCost extra could not be parsed.
	 */
	private float beforeCouponPrice;//优惠券选择前的价格

	private static final int RET_CHOOSE_COUPON = 101;


	@AfterViews
	public void afterViews(){
		navigation.setOnNavigationClickListener(new BmyNavigation.onNavigationClickListener() {
			@Override
			public void onSettingCick(View v) {
			}

			@Override
			public void onTitleClick(View v) {
			}

			@Override
			public void onBackClick(View v) {
				SunglsOrderActivity.this.finish();
			}
		});
		Intent intent = this.getIntent();

		try {
			this.sunoid=intent.getStringExtra("oid");
			this.type=intent.getStringExtra("type");
		} catch (Exception e) {
		}

		String url=null;
		try {
			url = intent.getStringExtra("url");
		} catch (Exception e) {}
		getImageLoader().displayImage(url,goodsImg, LangUtils.getDisplayImageOptions(true));
		try {
			navigation.setOnNavigationClickListener(new BmyNavigation.onNavigationClickListener() {
				@Override
				public void onSettingCick(View v) {

				}

				@Override
				public void onTitleClick(View v) {
				}

				@Override
				public void onBackClick(View v) {
					SunglsOrderActivity.this.finish();
				}
			});
			goodsTitle.setText(intent.getStringExtra("goodsTitle"));
			goodsDesc.setText(intent.getStringExtra("goodsDesc"));
			String cost = intent.getStringExtra("goodsCost");
			costMoney.setText(cost);
			goodsCost.setText(cost);
			// Float.valueOf throws on a null or non-numeric cost; the catch swallows it, so
			// goodsLens is then left unset as well.
			beforeCouponPrice = Float.valueOf(cost);
			goodsLens.setText(intent.getStringExtra("goodsLens"));
		}catch (Exception e){

		}
        init();
	}

	/**
	 * Request ids are matched in onResponse; ADD_NEW_ORDER is declared further down.
	 */
	private final int LOAD_REQ_INFO = 1001;

	private final int GET_ORDER_OID = 1004;

	private final int REQ_ADDR = 2001;

	//加载数据的方法
	public void init(){
		Map<String,String> params = new HashMap<>();
		// The customer id comes from shared preferences under "customeroid" and is cast to String.
		String userId =  (String)SharedPreferenceHelper.getInstance(getApplicationContext()).getValue("customeroid");
	    params.put("custoid",userId);
		String url = "http://app.example:8088/bmyweb/customer_inicustorder.action";
		Type type = new TypeToken<BeanWrapper<ReqOrderInfo>>() {
		}.getType();
		super.doRequest(url, params, type, LOAD_REQ_INFO);

		String addrUrl = "http://app.example:8088/bmyweb/order_getOrderoid.action";
		Type addrType = new TypeToken<BeanWrapper<String>>() {
		}.getType();
		// The order number request takes no parameters.
		super.doRequest(addrUrl, null, addrType, GET_ORDER_OID);
	}


	@Override
	public void onResponse(Object responseBean, int id) {
		super.onResponse(responseBean, id);
		// Every reply is cast to BeanWrapper, whatever the request id.
		BeanWrapper<?> bean = (BeanWrapper<?>) responseBean;
		switch (id){
			case LOAD_REQ_INFO:
				if(bean.isFlag()){

					ReqOrderInfo reqinfo = (ReqOrderInfo) bean.getData();
					this.address = reqinfo.getAddress();
				}else{
					// A failed load clears the address, so confirm shows the toast instead of
					// submitting.
					this.address = null;
				}
				buildAddress();
				break;
			case GET_ORDER_OID:
				if(bean.isFlag()){
					this.oid = (String)bean.getData();
				}else{
					showToast("oh！no。出错了,出错了。");
				}
				break;
			case ADD_NEW_ORDER:
				if(bean.isFlag()){
					// On success the returned OrderBean goes to the payment screen, and this
					// screen closes so back does not return to a submitted order.
					Intent it = new Intent(this,PayChoiceActivity_.class);
					it.putExtra("order", (OrderBean)bean.getData());
					startActivity(it);
					this.finish();
				}else{
					showToast("oh！no。出错了,出错了。");
				}
				break;
			default:
				break;
		}
	}


	private void buildAddress(){
		// Empties the three fields when no address is held, so a stale address is not shown.
		if(!LangUtils.isEmpty(this.address)){
			recevier.setText(address.getReceiver());
			recevierAddr.setText(this.address.getAddress()) ;
			recevierContact.setText(this.address.getContact()+" "+this.address.getZipcode());
		}
		else{
			recevier.setText("");
			recevierAddr.setText("");
			recevierContact.setText("") ;
		}
	}

	@Click(R.id.more_addr)
	public void moreAddr(View v){
		Intent intent = new Intent();
		intent.setClass(this, CustomerAdressActivity_.class);
		this.startActivityForResult(intent, REQ_ADDR);
	}

	private final int ADD_NEW_ORDER = 1005;

	@Click(R.id.confirm)
	public void confirm(){

		// The order is only posted once an address is held, either loaded by init or returned by
		// the address screen.
		if(!LangUtils.isEmpty(this.address)){
			Map<String,String> params = new HashMap<>();
			params.put("add.orderoid", oid);
			String userId =  (String)SharedPreferenceHelper.getInstance(getApplicationContext()).getValue("customeroid");
			params.put("add.custoid", userId);
			params.put("add.custname", this.address.getReceiver());
			params.put("add.custcontact", this.address.getContact());
			params.put("add.custaddr", this.address.getAddress());
			params.put("add.custzipcode", this.address.getZipcode());
			params.put("add.tickoid", ticketoid);
			params.put("add.sunoid", sunoid);
			params.put("add.ordertype", type);
			String url = "https://app.example:8088/bmyweb/order_addOrder.action";
			Type type = new TypeToken<BeanWrapper<OrderBean>>() {
			}.getType();
			super.doRequest(url, params, type, ADD_NEW_ORDER);
		}else{
			if(LangUtils.isEmpty(this.address)){
				showToast("收货地址不能为空，请先选择一个收货地址。");
			}
		}

	}

	@Click(R.id.show_coupon_layout)
	public void showCouponClick(View v){
		//跳转商品优惠券界面
		Intent i = new Intent(this, GoodsCouponActivity_.class);
		//页面跳转传递参数
		i.putExtra("goodsoid", sunoid);
		i.putExtra("goodsType", this.type);
		// The coupon screen's reply is handled under RET_CHOOSE_COUPON in onActivityResult.
		this.startActivityForResult(i, RET_CHOOSE_COUPON);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == REQ_ADDR){
			if(resultCode == RESULT_OK){
				this.address = (AddressBean)data.getSerializableExtra("addr");
				buildAddress();
			}else{
				// When the address screen is left without a result, init runs again; this reloads
				// the address and also fetches a new order number, replacing oid.
				init();
			}
		}

		if (requestCode == RET_CHOOSE_COUPON && resultCode == RESULT_OK) {
			// If the extra is absent, the coupon value defaults to 0.
			float cp = data.getFloatExtra("couponPrice", 0);
			//获得选取的优惠券单号
			ticketoid = data.getStringExtra("ticketoid");
			showCouponTxt.setText(cp+ "");
			// The coupon is always subtracted from the original price, so choosing again does not
			// stack discounts: a cost of 199.0 with a coupon of 50 shows 149.0, and a coupon of
			// 250 gives -51, which is clamped to 0.
			float afterPrice = beforeCouponPrice-cp;
			float result = afterPrice < 0 ? 0 : afterPrice;
			costMoney.setText(String.valueOf(result));
		}
	}
}
