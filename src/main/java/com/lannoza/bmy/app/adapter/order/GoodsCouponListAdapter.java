/*
 * Shows a list of CouponBean items in an AdapterView, one image per row. getView inflates a row or
 * reuses a recycled one through its ViewHolder tag, and then loadImgData loads the coupon image
 * with the shared ImageLoader. Unless type is "ALL", the image also gets a click listener that
 * posts the tapped coupon to the caller's Handler, so a selection comes back as a Message rather
 * than a return value.
 */
package com.lannoza.bmy.app.adapter.order;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lannoza.bmy.app.activity.R;
import com.lannoza.bmy.app.bean.order.CouponBean;
import com.lannoza.bmy.base.library.utils.LangUtils;

import java.util.List;

public class GoodsCouponListAdapter extends BaseAdapter {

	/**
	 * This is the caller's own list object, not a copy, so clear() empties it for the caller too.
	 */
	private List<CouponBean> couponList;
	private Context context;
	private ImageLoader imageLoader;
	private Handler handler;
	/**
	 * It is compared with "ALL" on every bind, so it must be non-null, and any other value makes
	 * coupons clickable.
	 */
	private String type;

	public GoodsCouponListAdapter(Context context,
								  List<CouponBean> couponList, ImageLoader imageLoader,
								  Handler handler, String type) {
		this.context = context;
		this.couponList = couponList;
		this.imageLoader = imageLoader;
		this.handler = handler;
		this.type = type;
	}

	@Override
	public int getCount() {
		// A null list counts as empty and reports zero rows.
		return couponList != null ? couponList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return couponList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		if (convertView == null) {

			holder = new ViewHolder();

			convertView = View.inflate(context,
					R.layout.goods_coupon_list_item, null);

			holder.imageV = (ImageView) convertView
					.findViewById(R.id.goods_coupon_item_imgV);

			convertView.setTag(holder);

		} else {

			holder = (ViewHolder) convertView.getTag();

		}

		// This also runs on reused rows, so a recycled view gets the new row's image and a
		// listener bound to this position.
		loadImgData(position,holder);

		return convertView;
	}

	public static class ViewHolder {

		public ImageView imageV;

	}


	public void loadImgData(final int position,ViewHolder viewHolder) {

		imageLoader.displayImage(couponList.get(position).getImage(), viewHolder.imageV,
				LangUtils.getDisplayImageOptions(true));

		// Coupons are selectable unless the adapter shows all of them
		if (!type.equals("ALL")) {

			viewHolder.imageV.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					Bundle bundle = new Bundle();

					bundle.putSerializable("couponBean", couponList.get(position));

					Message m = new Message();

					m.setData(bundle);

					// The value 0 and the "couponBean" key are all the Handler receives, so both
					// must match what the Handler reads.
					m.what = 0;

					handler.sendMessage(m);

				}
			});

		}

	}


	public void clear() {

		if (!LangUtils.isEmpty(couponList)) {

			couponList.clear();

		}

	}

}
