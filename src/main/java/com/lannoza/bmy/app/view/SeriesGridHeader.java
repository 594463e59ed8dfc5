/*
 * Fills a header row, above a series grid or on a story screen, from an entry's title and media,
 * and opens other screens when it is tapped. Media type "0" shows a still image, and type "1"
 * shows a video through SeriesVideoView from a "video|cover" URL pair. The sub-image is shown or
 * hidden by whether its URL is present. The SeriesGridHeader_ subclass binds the view fields after
 * inflating its layout, so initHeader must be called on an instance built that way. Only the
 * EntryBean overload keeps the entry and context that the two click handlers read.
 */
package com.lannoza.bmy.app.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.lannoza.bmy.app.activity.R;
import com.lannoza.bmy.app.activity.goods.frames.FrameListActivity_;
import com.lannoza.bmy.app.activity.goods.story.StoryActvity_;
import com.lannoza.bmy.app.bean.goods.frames.QueryBean;
import com.lannoza.bmy.app.bean.mall.EntryBean;
import com.lannoza.bmy.app.bean.mall.EntryMediaBean;
import com.lannoza.bmy.app.bean.mall.EntryStoryBean;
import com.lannoza.bmy.app.bean.mall.EntryTitleBean;
import com.lannoza.bmy.base.library.utils.LangUtils;
import com.lannoza.bmy.base.library.utils.LogHelper;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * 系列的跟新首item
 */
@EViewGroup(R.layout.group_item_header)
public class SeriesGridHeader extends LinearLayout {

	@ViewById
	protected TextView group_title_text;
	@ViewById
	protected TextView group_title_price;
	@ViewById
	protected TextView group_title_count;
	@ViewById
	protected ImageView group_media_image;
	/**
	 * This field is bound by the explicit id group_media_video; the other fields are bound by an
	 * id equal to their own name.
	 */
	@ViewById(R.id.group_media_video)
	protected SeriesVideoView group_media_video;
	@ViewById
	protected ImageView group_media_subimg;

	/**
	 * Set only by the EntryBean overload of initHeader. The click handlers below do nothing without
	 * them, as on the story screen's headers.
	 */
	private Context context;
	private EntryBean entry;

	@SuppressLint("NewApi")
	public SeriesGridHeader(Context context, AttributeSet attrs, int defStyle,
			int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
	}

	public SeriesGridHeader(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SeriesGridHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SeriesGridHeader(Context context) {
		super(context);
	}

	/**
	 * 	系列的跟新首item
	 */
	public void initHeader(Context context, EntryBean entry,
			ImageLoader imageLoader) {
		this.entry = entry;
		this.context = context;
		EntryTitleBean title = entry.getTitle();
		if (!LangUtils.isEmpty(title)) {
			group_title_text.setText(title.getValue());
			// The count is shown in parentheses, so a num of 12 becomes "(12)".
			group_title_count.setText("(" + title.getNum() + ")");
			group_title_price.setText(title.getSubhead());
		} else {
			LogHelper.log(LogHelper.ERROR, "group title is null");
		}
		EntryMediaBean media = entry.getMedia();
		if (!LangUtils.isEmpty(media)) {
			String type = media.getType();
			// For type "0" the loader fetches the URL straight into the image view. Any type other
			// than "0" or "1" shows neither image nor video, but the sub-image below is still
			// handled.
			if ("0".equals(type)) {
				imageLoader.displayImage(media.getUrl(), group_media_image,
						LangUtils.getDisplayImageOptions(true));
				group_media_image.setVisibility(View.VISIBLE);
			} else if ("1".equals(type)) {
				// The URL holds two parts split on a literal bar: "a|b" gives video URL a and
				// cover URL b. Any other count of parts leaves the video hidden.
				String[] urls = media.getUrl().split("\\|");
				if (urls.length == 2) {
					group_media_video.configuration(urls[0], urls[1], imageLoader);
					group_media_video.setVisibility(View.VISIBLE);
					// A tap on the video container itself, rather than on its cover or video
					// child, pauses playback and shows the cover again.
					group_media_video.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							group_media_video.setClick();
						}
					});
				} else {
					LogHelper.log(LogHelper.ERROR, "video media url is less then 2");
				}
			}
			String subUrl = media.getSuburl();
			// Visibility is set in both branches, so each call decides afresh whether the
			// sub-image shows.
			if (!LangUtils.isEmpty(subUrl)) {
				imageLoader.displayImage(subUrl, group_media_subimg,
						LangUtils.getDisplayImageOptions(true));
				group_media_subimg.setVisibility(View.VISIBLE);
			} else {
				group_media_subimg.setVisibility(View.GONE);
			}
		} else {
			LogHelper.log(LogHelper.ERROR, "group media is null");
		}
	}
	
	/**
	 * 故事
	 */
	public void initHeader(EntryStoryBean media, ImageLoader imageLoader) {
		// Unlike the entry overload, this one stores no entry or context and adds no video click
		// listener. Images are loaded as bitmaps so each view can be resized before the bitmap is
		// shown.
		if (!LangUtils.isEmpty(media)) {
			String type = media.getType();
			if ("0".equals(type)) {
				imageLoader.loadImage(media.getUrl(),
						new SimpleImageLoadingListener() {
							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								// The image is stretched to full screen width and keeps its aspect
								// ratio. An 800×600 bitmap on a 1080-pixel-wide screen gets height
								// 600*1080/800 = 810; multiplying before dividing keeps integer
								// precision.
								DisplayMetrics dm = getResources().getDisplayMetrics();
								group_media_image.getLayoutParams().width = dm.widthPixels;
								group_media_image.getLayoutParams().height = loadedImage.getHeight() * dm.widthPixels / loadedImage.getWidth();
								group_media_image.setImageBitmap(loadedImage);
							}
						});
				// The view is made visible at once, before the asynchronous load completes and
				// resizes it.
				group_media_image.setVisibility(View.VISIBLE);
			} else if ("1".equals(type)) {
				String[] urls = media.getUrl().split("\\|");
				if (urls.length == 2) {
					group_media_video.configuration(urls[0], urls[1], imageLoader);
					group_media_video.setVisibility(View.VISIBLE);
				} else {
					LogHelper.log(LogHelper.ERROR, "video media url is less then 2");
				}
			}
			String subUrl = media.getSuburl();
			if (!LangUtils.isEmpty(subUrl)) {
				imageLoader.loadImage(subUrl, new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						DisplayMetrics dm = getResources().getDisplayMetrics();
						group_media_subimg.getLayoutParams().width = dm.widthPixels;
						group_media_subimg.getLayoutParams().height = loadedImage.getHeight()
								* dm.widthPixels / loadedImage.getWidth();
						group_media_subimg.setImageBitmap(loadedImage);
					}
				});
				group_media_subimg.setVisibility(View.VISIBLE);
			} else {
				group_media_subimg.setVisibility(View.GONE);
			}
		} else {
			LogHelper.log(LogHelper.ERROR, "group media is null");
		}
	}
	
	@Click(R.id.group_title)
	public void headerClick(View v) {
		Class<FrameListActivity_> clz = null;
		// Only an entry of type "F", in any case, picks a target screen. A null entry and types
		// "S", "C" or others leave clz null, so nothing opens.
		if (LangUtils.isEmpty(entry)) {
		} else if ("F".equalsIgnoreCase(entry.getType())) {// 相框
			clz = FrameListActivity_.class;
		} else if ("S".equalsIgnoreCase(entry.getType())) {
		} else if ("C".equalsIgnoreCase(entry.getType())) {

		}
		if (!LangUtils.isEmpty(clz)) {
			Intent intent = new Intent(getContext(), clz);
			// The frame list receives the title's tag as the query code and its value as the name,
			// under the "query" extra. The intent is started with the context kept by initHeader.
			QueryBean qb = new QueryBean();
			qb.setCode(entry.getTitle().getTag());
			qb.setName(entry.getTitle().getValue());
			intent.putExtra("query", qb);
			context.startActivity(intent);
		}
	}

	@Click(R.id.group_media_subimg)
	public void subCLick(View v) {
		// The story screen opens only when the entry carries a story, and it receives type 1 and
		// the entry key.
		if (!LangUtils.isEmpty(entry) && !LangUtils.isEmpty(entry.getStory())) {
			Intent intent = new Intent(context, StoryActvity_.class);
			intent.putExtra("type", 1);
			intent.putExtra("key", entry.getKey());
			context.startActivity(intent);
		}
	}
}
