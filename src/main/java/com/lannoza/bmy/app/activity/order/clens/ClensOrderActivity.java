/*
 * Runs the contact lens order screen. It reads the product, its unit price and a comma-separated
 * degree list from the launching intent, and builds one tappable degree chip per value for each
 * eye. init() asks the server for the customer's default address and a fresh order oid. The chip
 * handlers, the coupon result and confirm() share the selected chips, couponPrice and
 * beforeCouponPrice, so the payable amount stays in step with the choices. confirm() sends the oid
 * stored by the GET_ORDER_OID response, then opens the payment choice screen once the order is
 * accepted.
 */
package com.lannoza.bmy.app.activity.order.clens;

import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.AnimationRes;
import org.apmem.tools.layouts.FlowLayout;

/**
 * 隐形眼镜下单
 */
@EActivity(R.layout.clens_order)
public class ClensOrderActivity extends BaseBmyFragmentActivity {

	/**
	 * Request code for the coupon picker; it must differ from REQ_ADDR because onActivityResult
	 * tells the two results apart by this value alone.
	 */
	private static final int RET_CHOOSE_COUPON = 101;

	/**
	 * Set only by a successful GET_ORDER_OID response and sent as add.orderoid; it stays null
	 * until that response arrives.
	 */
	private String oid; // 订单的 oid

	@ViewById(R.id.navigation)
	public BmyNavigation navigation; // 导航条

	/**
	 * Becomes "C" in afterViews and is sent both as the order type and as goodsType to the coupon
	 * picker.
	 */
	private String type = "";

	@ViewById(R.id.frames_goods_img)
	protected ImageView goodsImg; // 商品图片信息
	@ViewById(R.id.frames_goods_title)
	protected TextView goodsTitle; // 商品标题
	@ViewById(R.id.frames_goods_desc)
	protected TextView goodsDesc; // 商品描述
	@ViewById(R.id.frames_goods_cost)
	protected TextView goodsCost; // 商品费用
	@ViewById(R.id.frames_goods_lens)
	protected TextView goodsLens; // 商品镜片信息
	@ViewById(R.id.cost_money)
	protected TextView costMoney; // 应付金额
	@ViewById(R.id.recevier)
	protected TextView recevier; // 收货人
	@ViewById(R.id.recevier_addr)
	protected TextView recevierAddr; // 收货地址
	@ViewById(R.id.recevier_contact)
	protected TextView recevierContact; // 收货联系方式
	@ViewById(R.id.down_arrow)
	protected ImageView downArrow; // 向下箭头
	@ViewById(R.id.left_eye)
	protected LinearLayout leftEye; // 左眼
	@ViewById(R.id.left_opt_degrees)
	protected FlowLayout leftOptDegrees; // 左眼 度数选择
	@ViewById(R.id.right_eye)
	protected LinearLayout rightEye; // 右眼
	@ViewById(R.id.right_opt_degrees)
	protected FlowLayout rightOptDegrees; // 右眼 度数选择
	@ViewById(R.id.show_coupon_txt)
	protected TextView showCouponTxt; // 选择优惠券并显示 优惠券金额
	@AnimationRes(R.anim.down_arrow)
	protected Animation downArrowAnimation; // 箭头动画

	/**
	 * Request codes are passed to doRequest and matched in onResponse, so all of them must stay
	 * distinct.
	 */
	private final int LOAD_REQ_INFO = 1001; // 加载信息请求ID

	private final int GET_ORDER_OID = 1004; // 获取下单oid

	private final int REQ_ADDR = 2001; // 请求选择收货地址

	private final int ADD_NEW_ORDER = 1005; // 提交新订单

	/**
	 * Null when the customer has no address; filled by the LOAD_REQ_INFO response or the address
	 * picker, and confirm() refuses to submit while it is empty.
	 */
	private AddressBean address;

	/**
	 * Each holds the one activated chip for that eye, or null; the chip's tag carries the unsigned
	 * degree string that confirm() submits.
	 */
	private View leftSelected; // 被选中的度数 - 左眼
	private View rightSelected; // 被选中的度数 - 右眼

	private String clensoid; // 隐形眼镜的 oid

	/**
	 * Stays an empty string until a coupon is picked, so an order without a coupon sends "".
	 */
	private String ticketoid = ""; // 优惠券的 oid

	/**
	 * Zero until a coupon is picked; it is subtracted in both chip handlers and in the coupon
	 * result.
	 */
	private float couponPrice; // 优惠券的价格

	/**
	 * Price for the current eye selection before any coupon, kept so a coupon result can recompute
	 * the total without checking which eyes are chosen.
	 */
	private float beforeCouponPrice; // 优惠券使用前价格

	private String[] degrees; // 所有隐形眼镜度数

	/**
	 * Runs after view injection: wires the navigation back button, builds the degree chips, fills
	 * the goods panel and starts the server requests.
	 */
	@AfterViews
	public void afterViews() {
		navigation.setOnNavigationClickListener(new BmyNavigation.onNavigationClickListener() {

			@Override
			public void onTitleClick(View v) {

			}

			@Override
			public void onSettingCick(View v) {

			}

			@Override
			public void onBackClick(View v) {
				finish();
			}
		});
		Intent intent = getIntent();
		try {
			clensoid = intent.getStringExtra("oid");
			type += "C";
		} catch (Exception e) {

		}
		String url = null;
		try {
			url = intent.getStringExtra("url");
		} catch (Exception e) {

		}

		// Final so the chip listeners can capture it; it is the single-lens price string that
		// every recalculation starts from.
		final String cost = intent.getStringExtra("goodsCost");

		try {
			// A missing extra or a non-integer entry throws here or in Integer.valueOf below, and
			// the empty catch stops adding chips from that entry onward.
			degrees = intent.getStringExtra("degrees").split(",");

			for (int i = 0; i < degrees.length; i++) {
				// Each degree needs two separate views because a view can have only one parent
				// layout.
				TextView leftItem = (TextView) LayoutInflater
						.from(getApplicationContext()).inflate(
								R.layout.degree_item, leftOptDegrees, false);

				TextView rightItem = (TextView) LayoutInflater
						.from(getApplicationContext()).inflate(
								R.layout.degree_item, rightOptDegrees, false);

				leftItem.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Tapping the active chip deselects it and resets the eye's label to "--".
						if (v.isActivated()) {
							v.setActivated(false);
							leftSelected = null;
							((TextView) leftEye.getChildAt(1)).setText("--");
						} else {
							// Otherwise every chip in the row is visited so that only the tapped
							// one stays activated, giving single selection per eye.
							for (int i = 0; i < leftOptDegrees.getChildCount(); i++) {
								View child = leftOptDegrees.getChildAt(i);
								if (child == v) {
									child.setActivated(true);
									TextView sel = (TextView) v;
									leftSelected = v;
									((TextView) leftEye.getChildAt(1))
											.setText(sel.getText());
								} else {
									child.setActivated(false);
								}
							}
						}

						// Selecting both eyes doubles the unit price. With cost "120" and a coupon
						// of 30, one eye gives 90 and both give 240 - 30 = 210; with a coupon of
						// 150 and one eye, -30 is clamped to 0.
						String currentCost = cost;

						// 左右眼都选中时按两只计价
						if (!LangUtils.isEmpty(leftSelected)
								&& !LangUtils.isEmpty(rightSelected)) {
							currentCost = String.valueOf(Double
									.valueOf(currentCost) * 2);
						}
						// Stored before the coupon is subtracted so a later coupon change
						// recomputes from the undiscounted price.
						beforeCouponPrice = Float.valueOf(currentCost);

						float lastPrice = (Float.valueOf(currentCost) - couponPrice);

						costMoney
								.setText(String.valueOf(lastPrice < 0 ? 0
										: lastPrice));
					}
				});

				rightItem.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (v.isActivated()) {
							v.setActivated(false);
							rightSelected = null;
							((TextView) rightEye.getChildAt(1)).setText("--");
						} else {
							for (int i = 0; i < rightOptDegrees.getChildCount(); i++) {
								View child = rightOptDegrees.getChildAt(i);
								if (child == v) {
									child.setActivated(true);
									TextView sel = (TextView) v;
									rightSelected = v;
									((TextView) rightEye.getChildAt(1))
											.setText(sel.getText());
								} else {
									child.setActivated(false);
								}
							}
						}

						// Mirrors the left handler; the two must price the same way or the total
						// would depend on which eye was tapped last.
						String currentCost = cost;
						if (!LangUtils.isEmpty(leftSelected)
								&& !LangUtils.isEmpty(rightSelected)) {
							currentCost = String.valueOf(Double
									.valueOf(currentCost) * 2);
						}

						beforeCouponPrice = Float.valueOf(currentCost);

						float lastPrice = (Float.valueOf(currentCost) - couponPrice);
						costMoney.setText(String.valueOf(lastPrice < 0 ? 0
								: lastPrice));
					}
				});
				// Positive degrees are shown with a "+" while the tag keeps the raw value, so
				// "150" is displayed as "+150" but submitted as "150"; zero gets no sign.
				rightItem.setText("" + (Integer.valueOf(degrees[i]) > 0 ? "+"
						: "") + degrees[i]);
				rightItem.setTag(degrees[i]);
				leftItem.setTag(degrees[i]);
				leftItem.setText("" + (Integer.valueOf(degrees[i]) > 0 ? "+"
						: "") + degrees[i]);
				leftOptDegrees.addView(leftItem);
				rightOptDegrees.addView(rightItem);
			}
		} catch (Exception e) {

		}

		getImageLoader().displayImage(url, goodsImg,
				LangUtils.getDisplayImageOptions(true));

		try {
			navigation.setOnNavigationClickListener(new BmyNavigation.onNavigationClickListener() {

				@Override
				public void onTitleClick(View v) {

				}

				@Override
				public void onSettingCick(View v) {

				}

				@Override
				public void onBackClick(View v) {
					finish();
				}
			});

			goodsTitle.setText(intent.getStringExtra("goodsTitle"));
			goodsDesc.setText(intent.getStringExtra("goodsDesc"));
			costMoney.setText(cost);
			goodsCost.setText(cost);

			// The starting price assumes one lens until both eyes are selected.
			beforeCouponPrice = Float.valueOf(cost);

			try {
				goodsLens.setText(intent.getStringExtra("goodsLens"));
			} catch (Exception e) {

			}

			downArrow.startAnimation(downArrowAnimation);
		} catch (Exception e) {

		}

		// The server requests start last, after the views are filled.
		init();
	}

	/**
	 * 初始化加载信息
	 */
	public void init() {
		// 请求初始化信息
		Map<String, String> params = new HashMap<String, String>();
		// The customer oid is read from shared preferences under "customeroid".
		String customerOid = (String) SharedPreferenceHelper.getInstance(
				getApplicationContext()).getValue("customeroid");
		params.put("custoid", customerOid);
		// Each response comes back through onResponse and is routed by the request code given
		// here.
		super.doRequest("http://api.shop.example:8088/bmyweb/customer_inicustorder.action", params,
				new TypeToken<BeanWrapper<ReqOrderInfo>>() {
				}.getType(), LOAD_REQ_INFO);

		super.doRequest("http://api.shop.example:8088/bmyweb/order_getOrderoid.action", null,
				new TypeToken<BeanWrapper<String>>() {
				}.getType(), GET_ORDER_OID);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onResponse(Object response, int reqCode) {
		// The base class handles the response first, before it is routed by request code.
		super.onResponse(response, reqCode);

		BeanWrapper<Object> wrapper = null;

		if (reqCode == LOAD_REQ_INFO) {
			wrapper = (BeanWrapper<Object>) response;

			// A failed flag clears the address so buildAddress blanks the receiver fields.
			if (wrapper.isFlag()) {
				ReqOrderInfo info = (ReqOrderInfo) wrapper.getData();
				address = info.getAddress();
			} else {
				address = null;
			}

			buildAddress();

		} else if (reqCode == GET_ORDER_OID) {
			wrapper = (BeanWrapper<Object>) response;
			if (wrapper.isFlag()) {
				oid = (String) wrapper.getData();
			} else {
				showToast("oh！no。出错了,出错了。");
			}
		} else if (reqCode == ADD_NEW_ORDER) {
			wrapper = (BeanWrapper<Object>) response;
			if (wrapper.isFlag()) {
				// On success the returned OrderBean goes to the payment choice screen, and
				// finish() means back navigation does not return to this order form.
				Intent intent = new Intent(this, PayChoiceActivity_.class);
				intent.putExtra("order", (OrderBean) wrapper.getData());
				startActivity(intent);
				finish();
			} else {
				showToast("oh！no。出错了,出错了。");
			}
		}
	}

	/**
	 * 显示收货地址
	 */
	private void buildAddress() {
		// The contact line joins the contact and the zip code with one space.
		if (!LangUtils.isEmpty(address)) {
			recevier.setText(address.getReceiver());
			recevierAddr.setText(address.getAddress());
			recevierContact.setText(address.getContact() + " "
					+ address.getZipcode());
		} else {
			recevier.setText("");
			recevierAddr.setText("");
			recevierContact.setText("");
		}
	}

	/**
	 * 选择更多收货地址
	 */
	@Click(R.id.more_addr)
	public void moreAddr(View v) {

		// The picked address comes back in onActivityResult under REQ_ADDR.
		Intent intent = new Intent();
		intent.setClass(this, CustomerAdressActivity_.class);

		startActivityForResult(intent, REQ_ADDR);
	}

	/**
	 * 确认下单
	 */
	@Click(R.id.confirm_addr)
	public void confirm() {
		// The address is checked first, so its message wins when both the address and the degrees
		// are missing; at least one eye must have a degree.
		if (LangUtils.isEmpty(address)
				|| (LangUtils.isEmpty(leftSelected) && LangUtils
						.isEmpty(rightSelected))) {
			if (LangUtils.isEmpty(address)) {
				showToast("收货地址不能为空，请先选择一个收货地址。");
			} else {
				showToast("验光单不能为空，请先选择一个验光单。");
			}
		} else {
			Map<String, String> params = new HashMap<String, String>();

			params.put("add.orderoid", oid);
			String customerOid = (String) SharedPreferenceHelper.getInstance(
					getApplicationContext()).getValue("customeroid");
			params.put("add.custoid", customerOid);// 客户的 oid
			params.put("add.custname", address.getReceiver()); // 收货客户的姓名
			params.put("add.custcontact", address.getContact()); // 联系方式
			params.put("add.custaddr", address.getAddress()); // 收货实际地址
			params.put("add.custzipcode", address.getZipcode()); // 邮政编码
			params.put("add.tickoid", ticketoid);// 优惠券，如果没有 则为 “”
			params.put("add.clensoid", clensoid);// 隐形眼镜的 oid
			// When an eye has no chip selected, getTag on null throws and the catch leaves that
			// key out, so only the chosen eyes' degrees are sent.
			try {
				params.put("add.ds1", (String) leftSelected.getTag());
			} catch (Exception e) {

			}
			try {
				params.put("add.ds2", (String) rightSelected.getTag());
			} catch (Exception e) {

			}
			params.put("add.ordertype", type);// 下单类型 C 隐形眼镜

			super.doRequest("https://api.shop.example:8088/bmyweb/order_addOrder.action", params,
					new TypeToken<BeanWrapper<OrderBean>>() {
					}.getType(), ADD_NEW_ORDER);
		}
	}

	/**
	 * Toggles the left degree panel and flips child 0 and child 1 between white on active and
	 * black on inactive. The right panel is always closed, so at most one panel is open; child 1
	 * also shows the selected degree.
	 */
	@Click(R.id.left_eye)
	public void leftEyeClick(View v) {
		if (v.isActivated()) {
			v.setActivated(false);
			leftOptDegrees.setVisibility(View.GONE);

			((TextView) ((ViewGroup) v).getChildAt(1)).setTextColor(Color.BLACK);
			((TextView) ((ViewGroup) v).getChildAt(0)).setTextColor(Color.BLACK);

		} else {
			v.setActivated(true);
			leftOptDegrees.setVisibility(View.VISIBLE);

			((TextView) ((ViewGroup) v).getChildAt(1)).setTextColor(Color.WHITE);
			((TextView) ((ViewGroup) v).getChildAt(0)).setTextColor(Color.WHITE);

		}

		rightEye.setActivated(false);
		((TextView) rightEye.getChildAt(1)).setTextColor(Color.BLACK);
		((TextView) rightEye.getChildAt(0)).setTextColor(Color.BLACK);
		rightOptDegrees.setVisibility(View.GONE);

	}

	/**
	 * Mirror of leftEyeClick: it toggles the right panel and always closes the left one.
	 */
	@Click(R.id.right_eye)
	public void rightEyeClick(View v) {
		if (v.isActivated()) {
			v.setActivated(false);
			rightOptDegrees.setVisibility(View.GONE);

			((TextView) ((ViewGroup) v).getChildAt(1)).setTextColor(Color.BLACK);
			((TextView) ((ViewGroup) v).getChildAt(0)).setTextColor(Color.BLACK);

		} else {
			v.setActivated(true);
			rightOptDegrees.setVisibility(View.VISIBLE);

			((TextView) ((ViewGroup) v).getChildAt(1)).setTextColor(Color.WHITE);
			((TextView) ((ViewGroup) v).getChildAt(0)).setTextColor(Color.WHITE);

		}

		leftEye.setActivated(false);
		((TextView) leftEye.getChildAt(1)).setTextColor(Color.BLACK);
		((TextView) leftEye.getChildAt(0)).setTextColor(Color.BLACK);
		leftOptDegrees.setVisibility(View.GONE);
	}

	@Click(R.id.frames_coupon)
	public void showCouponClick(View v) {
		// The coupon picker receives the lens oid and the order type to filter coupons for this
		// product.
		Intent intent = new Intent(this, GoodsCouponActivity_.class);
		intent.putExtra("goodsoid", clensoid);
		intent.putExtra("goodsType", type);

		startActivityForResult(intent, RET_CHOOSE_COUPON);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A picked address replaces the current one. Any other result calls init() again, which
		// reloads the default address and also requests a new order oid.
		if (requestCode == REQ_ADDR) { // 选择地址的时候，改变显示的地址
			if (resultCode == RESULT_OK) {
				address = (AddressBean) data.getSerializableExtra("addr");

				buildAddress();
			} else {
				init();
			}
		}

		if (requestCode == RET_CHOOSE_COUPON) { // 选择优惠券后重新计算价格

			if (resultCode == RESULT_OK) {
				// The discount defaults to 0 when the extra is absent. The total is recomputed
				// from beforeCouponPrice and clamped at zero: 240 before the coupon with a coupon
				// of 50 gives 190.
				couponPrice = data.getFloatExtra("couponPrice", 0f);
				ticketoid = data.getStringExtra("ticketoid");
				showCouponTxt.setText(couponPrice + "");

				float lastPrice = (beforeCouponPrice - couponPrice);

				costMoney.setText(String.valueOf(lastPrice < 0 ? 0 : lastPrice));
			}
		}
	}
}
