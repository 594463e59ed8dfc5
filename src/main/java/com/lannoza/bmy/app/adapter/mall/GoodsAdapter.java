/*
 * Grid adapter that shows one image per GoodsBean in grid_image_item cells. It prefers the image
 * whose order is 2 and falls back to the first image. The constructor sets the host GridView's
 * height so all rows fit, using square cells sized from the screen width and column count. Images
 * load through the ImageLoader supplied by the caller.
 */
package com.lannoza.bmy.app.adapter.mall;

import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lannoza.bmy.app.activity.R;
import com.lannoza.bmy.base.library.utils.LangUtils;
import com.lannoza.bmy.library.bean.goods.GoodsBean;
import com.lannoza.bmy.library.bean.goods.GoodsImageBean;

import java.util.List;

public class GoodsAdapter extends BaseAdapter {

	private List<GoodsBean> list;
	private ImageLoader imageLoader;
	private GridView gv;
	private int num;
	private int colSize;

	public GoodsAdapter(List<GoodsBean> list, ImageLoader imageLoader,
			GridView gv, int num, int colsize) {
		this.list = list;
		this.imageLoader = imageLoader;
		this.gv = gv;
		this.num = num;
		this.colSize = colsize;
		computeParentLayout();
	}

	/**
	 * Example: a 720 px screen with colsize 3 gives 240 px cells, and num 7 gives ceil(7/3.0) = 3
	 * rows, so the height is 720 px. A null or empty list returns early and leaves the grid's
	 * height unchanged.
	 */
	public void computeParentLayout() {
		if (list == null || list.size() == 0) {
			return;
		}
		DisplayMetrics dmx = gv.getResources().getDisplayMetrics();
		// 宽度
		int currWidth = dmx.widthPixels / colSize;
		int currHeight = currWidth;
		int rowCount = (int) Math.ceil(num * 1.0 / colSize);
		ViewGroup.LayoutParams lp = gv.getLayoutParams();
		lp.height = currHeight * rowCount;

	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (LangUtils.isEmpty(convertView)) {
			// Inflating against parent with attachToRoot false keeps the XML layout params while
			// leaving the GridView to attach the cell itself.
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.grid_image_item, parent, false);
		}
		// 获得实体数据
		GoodsBean good = list.get(position);
		// 获得实体图片
		List<GoodsImageBean> images = good.getImages();
		String url = null;
		// The loop has no break, so when several images have order 2 the last one wins. url stays
		// null when the goods have no images, and that null is handed to the loader.
		if (!LangUtils.isEmpty(images)) {
			int size = images.size();
			for (int i = 0; i < size; i++) {
				GoodsImageBean image = images.get(i);
				if (image.getImageorder() == 2) {
					url = image.getImagefile();
				}
			}
			// 没有第二张图时使用第一张
			if (LangUtils.isEmpty(url) && images.get(0) != null) {
				url = images.get(0).getImagefile();
			}
		}

		imageLoader.displayImage(url, (ImageView) convertView,
				LangUtils.getDisplayImageOptions(true));
		return convertView;
	}

}
