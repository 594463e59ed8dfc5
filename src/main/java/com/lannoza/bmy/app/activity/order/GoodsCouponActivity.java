/*
 * Lets the user pick a coupon for the goods in an order and hands its price and ticket id back to
 * the calling activity. afterViews reads goodsoid, lensoid and goodsType from the launching Intent
 * and wires the navigation bar. onResume then calls initData, which builds request parameters from
 * goodsType and sends them through the base class's doRequest tagged LOAD_GOODS_COUPON. onResponse
 * fills the list with a GoodsCouponListAdapter that is given this activity's handler. A handler
 * message with what 0 carrying a "couponBean" sets RESULT_OK and closes the screen.
 */
package com.lannoza.bmy.app.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lannoza.bmy.app.activity.R;
import com.lannoza.bmy.app.adapter.order.GoodsCouponListAdapter;
import com.lannoza.bmy.app.bean.order.CouponBean;
import com.lannoza.bmy.base.library.bean.BeanWrapper;
import com.lannoza.bmy.base.library.utils.LangUtils;
import com.lannoza.bmy.base.library.view.BmyNavigation;
import com.lannoza.bmy.library.activity.BaseBmyFragmentActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.goods_coupon_activity)
public class GoodsCouponActivity extends BaseBmyFragmentActivity {

	/**
	 * Tag passed to doRequest and matched in onResponse to recognise the coupon list reply.
	 */
	private static final int LOAD_GOODS_COUPON = 1001;
	private List<CouponBean> couponBeanList = new ArrayList<CouponBean>();
	private GoodsCouponListAdapter goodsCouponListAdapter;
	/**
	 * goodsType is upper-cased in afterViews, so an extra of "f" still matches the "F" checks in
	 * initData.
	 */
	private String goodsoid, lensoid, goodsType;
	@ViewById(R.id.navigation)
	public BmyNavigation navigation;
	@ViewById(R.id.goods_coupon_listV)
	protected ListView goodsCouponListV;
	@ViewById(R.id.goods_coupon_noData_txt)
	protected TextView nodataTxt;

	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			Bundle b = msg.getData();
			// Only messages with what 0 are acted on; any other what value is ignored even if it
			// carries a coupon.
			CouponBean couponBean = (CouponBean)b.get("couponBean");
			if(msg.what == 0){
				// When LangUtils.isEmpty reports a coupon, its real denomination goes back as
				// couponPrice and its ticket id as ticketoid. Otherwise a toast says the coupon
				// cannot be chosen.
				if(!LangUtils.isEmpty(couponBean)){
					Intent i = new Intent();
					i.putExtra("couponPrice", couponBean.getRealdeno());
					i.putExtra("ticketoid", couponBean.getTicketoid());
					GoodsCouponActivity.this.setResult(RESULT_OK, i);
					GoodsCouponActivity.this.finish();
				}else {
					showToast("无法选择优惠券！");
				}
			}
		}
		
	}; 

	@AfterViews
	public void afterViews() {

		Intent i = getIntent();
		// The extras are read in order, so an exception on goodsType (for example a missing extra)
		// leaves goodsoid and lensoid already set and goodsType unset.
		try {
			goodsoid = i.getStringExtra("goodsoid");
			lensoid = i.getStringExtra("lensoid");
			goodsType = i.getStringExtra("goodsType").toUpperCase();
		} catch (Exception e) {
		}

		navigation
				.setOnNavigationClickListener(new BmyNavigation.onNavigationClickListener() {

					@Override
					public void onSettingCick(View view) {
						Intent i = new Intent();
						i.setClass(getApplicationContext(),
								GetTickectActivity_.class);
						startActivity(i);
					}

					@Override
					public void onTitleClick(View view) {
					}

					@Override
					public void onBackClick(View view) {
						finish();
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume refreshes the list after the user comes back from the ticket
		// screen opened by the settings button.
		initData();
	}

	public void initData() {
		Map<String, String> param = new HashMap<String, String>();
		// "ALL" asks for all of the customer's tickets with only custoid. Any other type asks for
		// the denominations usable on this order.
		if (goodsType.equals("ALL")) {
			param.put("custoid", (String) getValue("customeroid"));
			super.doRequest("http://api.server.example:8088/bmyweb/customer_getCustTickets.action", param,
					new TypeToken<BeanWrapper<List<CouponBean>>>() {
					}.getType(), LOAD_GOODS_COUPON);
		} else {
			param.put("deno.custoid", (String) getValue("customeroid"));
			param.put("deno.ordertype", goodsType);
			// A single-letter type selects one id parameter; for example, "L" sends the lensoid
			// extra as deno.lensoid, while F, C, S and A send goodsoid. Other letters send only
			// custoid and ordertype.
			if (goodsType.length() == 1) {
				if (goodsType.equals("F")) {
					param.put("deno.docoid", goodsoid);// 镜框的oid
				} else if (goodsType.equals("L")) {
					param.put("deno.lensoid", lensoid);
				} else if (goodsType.equals("C")) {
					param.put("deno.clensoid", goodsoid);
				} else if (goodsType.equals("S")) {
					param.put("deno.sundocoid", goodsoid);
				} else if (goodsType.equals("A")) {
					param.put("deno.accoid", goodsoid);
				}

			} else if (goodsType.length() == 2) {
				// A two-letter type adds ids only when it holds both F and L, so "FL" and "LF"
				// each send the frame goodsoid and the lensoid.
				if (goodsType.indexOf("F") >= 0 && goodsType.indexOf("L") >= 0) {
					param.put("deno.docoid", goodsoid);
					param.put("deno.lensoid", lensoid);
				}
			}
			super.doRequest("http://api.server.example:8088/bmyweb/order_getTicketDeno.action", param,
					new TypeToken<BeanWrapper<List<CouponBean>>>() {
					}.getType(), LOAD_GOODS_COUPON);
		}
	}

	@Override
	public void onResponse(Object response, int type) {
		super.onResponse(response, type);
		@SuppressWarnings("unchecked")
		BeanWrapper<List<CouponBean>> wrapper = (BeanWrapper<List<CouponBean>>) response;
		switch (type) {
		case LOAD_GOODS_COUPON:
			// On success, couponBeanList is replaced and a new adapter is built for each reply.
			if (wrapper.isFlag()) {
				nodataTxt.setVisibility(View.GONE);
				goodsCouponListV.setVisibility(View.VISIBLE);
				couponBeanList = wrapper.getData();
				goodsCouponListAdapter = new GoodsCouponListAdapter(
						GoodsCouponActivity.this, couponBeanList,
						getImageLoader(), handler, goodsType);
				goodsCouponListV.setAdapter(goodsCouponListAdapter);
			} else {
				// On failure, the list is hidden and an adapter from an earlier load is emptied
				// before the server's message is shown.
				nodataTxt.setVisibility(View.VISIBLE);
				goodsCouponListV.setVisibility(View.GONE);
				if (!LangUtils.isEmpty(goodsCouponListAdapter)) {
					goodsCouponListAdapter.clear();
					goodsCouponListAdapter.notifyDataSetChanged();
				}
				showToast(wrapper.getMsg());
			}
			break;
		default:
			break;
		}
	}
}
