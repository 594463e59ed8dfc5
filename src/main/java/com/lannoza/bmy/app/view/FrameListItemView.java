/*
 * Shows one row of a grouped goods list: up to three goods images in fixed slots, a header shown
 * only on a section's first row and a footer shown only on its last. initItem fills the view from
 * a GroupGoodsItem and resets visibility and tags on every call, so the view can be reused for
 * another row. A footer tap posts the row's section number to the caller's Handler. The subclass
 * binds the view fields after inflation, so initItem must come after that.
 */
package com.lannoza.bmy.app.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.lannoza.bmy.app.activity.R;
import com.lannoza.bmy.app.bean.goods.frames.GroupGoodsItem;
import com.lannoza.bmy.base.library.utils.LangUtils;
import com.lannoza.bmy.base.library.utils.LogHelper;
import com.lannoza.bmy.library.bean.goods.GoodsBean;
import com.lannoza.bmy.library.bean.goods.GoodsImageBean;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.frame_list_goods)
public class FrameListItemView extends LinearLayout {
	@ViewById
	protected ImageView first;

	public ImageView getFirst() {
		return first;
	}

	public void setFirst(ImageView first) {
		this.first = first;
	}

	public ImageView getSecond() {
		return second;
	}

	public void setSecond(ImageView second) {
		this.second = second;
	}

	public ImageView getThird() {
		return third;
	}

	public void setThird(ImageView third) {
		this.third = third;
	}

	@ViewById
	protected ImageView second;
	@ViewById
	protected ImageView third;

	public TextView getHeaderTitle() {
		return headerTitle;
	}

	public void setHeaderTitle(TextView headerTitle) {
		this.headerTitle = headerTitle;
	}

	public TextView getHeaderSubTitle() {
		return headerSubTitle;
	}

	public void setHeaderSubTitle(TextView headerSubTitle) {
		this.headerSubTitle = headerSubTitle;
	}

	@ViewById(R.id.header_title)
	protected TextView headerTitle;
	@ViewById(R.id.header_sub_title)
	protected TextView headerSubTitle;
	@ViewById(R.id.header)
	protected ViewGroup header;

	public ViewGroup getHeader() {
		return header;
	}

	public void setHeader(ViewGroup header) {
		this.header = header;
	}

	@ViewById(R.id.footer)
	public ImageView footer;

	public ImageView getFooter() {
		return footer;
	}

	public void setFooter(ImageView footer) {
		this.footer = footer;
	}

	@SuppressLint("NewApi")
	public FrameListItemView(Context context, AttributeSet attrs,
			int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public FrameListItemView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public FrameListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FrameListItemView(Context context) {
		super(context);
	}

	/**
	 * With no goods it only logs, so a reused view then keeps its previous content.
	 */
	public void initItem(final GroupGoodsItem item, ImageLoader imageLoader, final Handler handler) {
		if (LangUtils.isEmpty(item.getGoods())) {
			LogHelper.log(LogHelper.ERROR, getClass().getName()
					+ ":goods is null");
		} else {
			try {
				// Only a section's first row gets header text; other rows hide the header with
				// GONE, which also frees its space.
				if (item.isFirst()) {
					headerTitle.setText(item.getHeader().getDict2value());
					headerSubTitle.setText(item.getSubHeader());
					header.setVisibility(View.VISIBLE);
				} else {
					header.setVisibility(View.GONE);
				}
				if (item.isLast()) {
					footer.setVisibility(View.VISIBLE);
				} else {
					footer.setVisibility(View.GONE);
				}
				// A recycled row may still show goods of a longer row in the slots this row leaves
				// empty.
				ImageView[] slots = {first, second, third};
				// Example: with one good, i runs from 1 to 2 and hides second and third; INVISIBLE
				// keeps their space in the row, and with three or more goods this loop is skipped.
				for (int i = item.getGoods().size(); i < slots.length; i++) {
					slots[i].setVisibility(View.INVISIBLE);
					slots[i].setTag(null);
				}
				for (int i = 0; i < item.getGoods().size(); i++) {
					GoodsBean g = item.getGoods().get(i);
					// Takes the file of the last image whose imageorder is 2, since the loop does
					// not stop at a match; with no such image, or with null images, uri stays
					// null.
					String uri = null;
					try {
						for (GoodsImageBean gimg: g.getImages()) {
							if (gimg.getImageorder() == 2) {
								uri = gimg.getImagefile();
							}
						}
					} catch (Exception e) {
					}
					// Goods past the third fall to default and are not shown.
					switch (i) {
					case 0:
						if (uri == null || !uri.equals(first.getTag())) {
							// The first slot loads the bitmap itself and sets it only on
							// completion, so on failure or cancel it keeps its current image; the
							// other slots hand the view to displayImage instead.
							imageLoader.loadImage(uri, new ImageLoadingListener() {

								@Override
								public void onLoadingStarted(String imageUri,
										View view) {}

								@Override
								public void onLoadingFailed(String imageUri,
										View view, FailReason failReason) {}

								@Override
								public void onLoadingComplete(String imageUri,
										View view, Bitmap loadedImage) {
									first.setImageBitmap(loadedImage);
								}

								@Override
								public void onLoadingCancelled(String imageUri,
										View view) {}
							});
						}
						// The tag holds this good; slots left empty above have a null tag.
						first.setTag(g);
						first.setVisibility(View.VISIBLE);
						break;
					case 1:
						if (uri == null || !uri.equals(second.getTag())) {
							imageLoader.displayImage(uri, second,
									LangUtils.getDisplayImageOptions(true));
						}
						second.setTag(g);
						second.setVisibility(View.VISIBLE);
						break;
					case 2:
						if (uri == null || !uri.equals(third.getTag())) {
							imageLoader.displayImage(uri, third,
									LangUtils.getDisplayImageOptions(true));							
						}
						third.setTag(g);
						third.setVisibility(View.VISIBLE);
						break;

					default:
						break;
					}
				}
				// A new listener on each call captures this item, so a reused row reports the
				// section of the item it shows now.
				footer.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The handler receives the section in the data bundle under the key
						// section, with what left at 0.
						Message msg = new Message();
						Bundle data = new Bundle();
						data.putInt("section", item.getSection());
						msg.setData(data);
						handler.sendMessage(msg);
					}
				});
			} catch (Exception e) {
				// A failure stops the rest of the fill, and views set before it keep their new
				// state.
				LogHelper.log(LogHelper.ERROR, e);
			}
		}
	}

	public static interface OnPageChangeListener {
		void onChange();
	}
	
	@Click({R.id.first, R.id.second, R.id.third})
	public void goodsClick(View v) {
	}
}
