/*
 * Shows the coupons the current customer can still claim and lets them claim one by tapping it.
 * After the views are bound, init posts the customer id to the list endpoint. onResponse uses the
 * request code to tell the two calls apart: a list result fills the shared coupons field, which
 * the inner adapter reads directly, and a tap on a row sends a claim request for that coupon. A
 * successful claim shows the server message and calls init again. A failed list load empties the
 * list already on screen.
 */
package com.lannoza.bmy.app.activity.order;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.lannoza.bmy.app.activity.R;
import com.lannoza.bmy.app.bean.order.CouponBean;
import com.lannoza.bmy.base.library.bean.BeanWrapper;
import com.lannoza.bmy.base.library.utils.LangUtils;
import com.lannoza.bmy.base.library.view.BmyNavigation;
import com.lannoza.bmy.library.activity.BaseBmyFragmentActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_get_tickect)
public class GetTickectActivity extends BaseBmyFragmentActivity {
	/**
	 * Request codes passed to doRequest; they come back as type in onResponse so the list load and
	 * the claim can be told apart.
	 */
	private final int LOAD_AVAIL_TICKET_LIST = 1111;
	private final int GET_AVAIL_TICKET = 2222;
	@ViewById(R.id.navigation)
	protected BmyNavigation navigation;
	private CouponAdapter adapter;
	/**
	 * Filled only by a successful list response and read directly by CouponAdapter, so the adapter
	 * holds no copy of its own.
	 */
	private List<CouponBean> coupons;
	@ViewById(R.id.tickets)
	protected ListView tickets;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@AfterViews
	public void afterViews() {
		navigation
				.setOnNavigationClickListener(new BmyNavigation.onNavigationClickListener() {

					@Override
					public void onSettingCick(View view) {
					}

					@Override
					public void onTitleClick(View view) {
					}

					@Override
					public void onBackClick(View view) {
						finish();
					}
				});
		// Runs once the views are injected, so tickets is available when the response arrives.
		init();
	}

	/**
	 * 初始化可领券列表
	 */
	public void init() {
		Map<String, String> params = new HashMap<String, String>();
		// The customer id comes from the base activity's stored values and is cast to String; the
		// same key is read again for each claim.
		params.put("custoid", (String) getValue("customeroid"));
		super.doRequest("http://api.server.example:8088/bmyweb/customer_getCanGetTickets.action", params,
				new TypeToken<BeanWrapper<List<CouponBean>>>() {
				}.getType(), LOAD_AVAIL_TICKET_LIST);
	}

	@Override
	public void onResponse(Object response, int type) {
		super.onResponse(response, type);
		// The cast is unchecked: the claim request is parsed with a raw BeanWrapper type, so that
		// branch only uses isFlag and getMsg, never getData.
		@SuppressWarnings("unchecked")
		BeanWrapper<List<CouponBean>> wrapper = (BeanWrapper<List<CouponBean>>) response;
		if (wrapper.isFlag()) {
			switch (type) {
			case LOAD_AVAIL_TICKET_LIST:
				coupons = wrapper.getData();
				// The adapter is built once and then reused; calling setAdapter again on each
				// reload makes the ListView re-read the new coupons list.
				if (LangUtils.isEmpty(adapter)) {
					adapter = new CouponAdapter();
				}
				tickets.setAdapter(adapter);
				tickets.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						CouponBean couponBean = (CouponBean) adapter
								.getItem(position);
						Map<String, String> params = new HashMap<String, String>();
						params.put("custoid",
								(String) getValue("customeroid"));
						params.put("marketoid", couponBean.getMarketoid());
						// Concatenating with "" turns the denomination into its string form for
						// the form map, e.g. 50 becomes "50".
						params.put("deno", couponBean.getDeno() + "");
						doRequest("http://api.server.example:8088/bmyweb/customer_custGetTicket.action", params,
								new TypeToken<BeanWrapper>() {
								}.getType(), GET_AVAIL_TICKET);
					}
				});
				break;
			case GET_AVAIL_TICKET:
				showToast(wrapper.getMsg());
				// Requests the list again, so the screen shows the server's state after the claim.
				init();
				break;
			}
		} else {
			if (type == LOAD_AVAIL_TICKET_LIST) {
				// The list is cleared in place only when it holds items. The adapter exists
				// whenever coupons does, because both are set in the success branch.
				if (!LangUtils.isEmpty(coupons)) {
					coupons.clear();
					adapter.notifyDataSetChanged();
				}
			}
			showToast(wrapper.getMsg());
		}
	}

	/**
	 * Holds only the inflated row; the image view is looked up again on each getView call.
	 */
	private static class ViewHolder {
		private View item;
	}

	class CouponAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Returns 0 while coupons is still null or empty, so the adapter can be attached
			// before any data has loaded.
			return LangUtils.isEmpty(coupons) ? 0 : coupons.size();
		}

		@Override
		public Object getItem(int position) {
			return coupons.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A new row is inflated only when there is no view to recycle; a recycled row gets its
			// holder back from its tag.
			if (LangUtils.isEmpty(convertView)) {
				View view = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.ticket_item, null);
				holder = new ViewHolder();
				holder.item = view;
				view.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			CouponBean coupon = (CouponBean) getItem(position);
			ImageView ticketImg = (ImageView) holder.item
					.findViewById(R.id.ticket_img);
			getImageLoader().displayImage(coupon.getImage(), ticketImg,
					LangUtils.getDisplayImageOptions(true));
			return holder.item;
		}

	}
}
