/*
 * Fills a grid with square ImageViews, one per image URL in the list, each a third of the screen
 * width wide, and loads the images through the ImageLoader passed to the constructor. getView
 * inflates or reuses a cell with a ViewHolder, then loadImgData starts the load, showing the
 * glasses drawable while it runs and the fetched bitmap once it finishes.
 */
package com.lannoza.bmy.app.activity.customer.header;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pridalia.tryin.library.util.DisplayUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.lannoza.bmy.app.activity.R;
import com.lannoza.bmy.base.library.utils.LangUtils;

import java.util.List;

public class TryHeaderListViewAdapter extends BaseAdapter{

	private Context context;
	
	private ImageLoader imageLoader;
	
	private List<String> strList;
	
	public TryHeaderListViewAdapter(Context c,List<String> ls,ImageLoader imageLoader ){
		this.context = c;
		this.strList = ls;
		this.imageLoader = imageLoader;
	}
	
	@Override
	public int getCount() {
		// A null list gives zero items, so the grid asks for no views.
		return strList != null?strList.size():0;
	}

	@Override
	public Object getItem(int position) {
		return strList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Cell side is a third of the screen width minus 10 pixels, e.g. 1080 / 3 - 10 = 350; it
		// is applied only when a new view is inflated, so recycled views keep the size set then.
		int widthX = DisplayUtil.getScreenMetrics(context).x/3 - 10;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context,
					R.layout.item_try_header_gridview, null);
			holder.image1 = (ImageView) convertView.findViewById(R.id.item_image1);
			holder.image1.setLayoutParams(new LinearLayout.LayoutParams(widthX, widthX));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		//设置数据
		loadImgData(position, holder);
		return convertView;
	}
	
	public void loadImgData(final int position, final ViewHolder holder) {
		// Cancelling first stops a load still bound to this recycled ImageView from finishing
		// later and overwriting the image for the new position.
		imageLoader.cancelDisplayTask(holder.image1);
		imageLoader.displayImage(strList.get(position), holder.image1, LangUtils.getDisplayImageOptions(true),
				new SimpleImageLoadingListener(){
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						super.onLoadingStarted(imageUri, view);
						// The placeholder is shown centred until the bitmap arrives, after which
						// the scale type switches to stretch the picture to the square.
						holder.image1.setScaleType(ImageView.ScaleType.FIT_CENTER);
						holder.image1
								.setImageResource(R.drawable.ic_glasses);
					}
					
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						String imgName = imageUri.substring(imageUri.lastIndexOf("/") + 1);
						String imgType = imgName.substring(0, 7);
						holder.image1.setScaleType(ImageView.ScaleType.FIT_XY);
						holder.image1.setImageBitmap(loadedImage);
						// The tag is the text after the last slash of the URI, e.g. a URI ending
						// in /b.jpg tags b.jpg; with no slash, lastIndexOf gives -1 and the whole
						// URI is used.
						holder.image1.setTag(imgName);
					}
					
					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						super.onLoadingFailed(imageUri, view, failReason);
					}
					
		});
	}
	
	public static class ViewHolder {
		public ImageView image1;
	}
	
}
