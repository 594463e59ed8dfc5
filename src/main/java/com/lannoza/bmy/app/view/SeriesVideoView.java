/*
 * Shows a cover image that plays a video when tapped and returns to the cover when the video is
 * tapped. Once the cover bitmap loads, configuration sizes both cover and video to full screen
 * width at the cover's aspect ratio. The cover's activated state records whether the video URI has
 * been set, so only the first tap loads it and later taps resume playback.
 */
package com.lannoza.bmy.app.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.lannoza.bmy.app.activity.R;
import com.lannoza.bmy.base.library.view.BmyVideoView;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.series_video_view)
public class SeriesVideoView extends RelativeLayout {
	@ViewById(R.id.series_video)
	protected BmyVideoView series_video;

	@ViewById(R.id.video_cover)
	protected ImageView video_cover;

	private String videoUrl;
	private ImageLoader imageLoader;
	private String coverUrl;

	@SuppressLint("NewApi")
	public SeriesVideoView(Context context, AttributeSet attrs, int defStyle,
			int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
	}

	public SeriesVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SeriesVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SeriesVideoView(Context context) {
		super(context);
	}

	public void configuration(String videoUrl, String coverUrl,
			ImageLoader imageLoader) {
		this.videoUrl = videoUrl;
		this.coverUrl = coverUrl;
		this.imageLoader = imageLoader;
		imageLoader.loadImage(coverUrl, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {

			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

			}

			@Override
			public void onLoadingComplete(String url, View view, Bitmap bitmap) {
				// A 1280×720 cover on a 1080-pixel-wide screen gives height 720*1080/1280 = 607
				// after integer division. The same height goes to both cover and video so they
				// fill the same area.
				DisplayMetrics dm = getResources().getDisplayMetrics();
				video_cover.getLayoutParams().width = dm.widthPixels;
				video_cover.getLayoutParams().height = bitmap.getHeight()
						* dm.widthPixels / bitmap.getWidth();
				video_cover.setImageBitmap(bitmap);
				series_video.getLayoutParams().height = bitmap.getHeight()
						* dm.widthPixels / bitmap.getWidth();
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {

			}

		});
	}

	@Click(R.id.video_cover)
	public void videoController(View view) {
		if (view.isActivated()) {
			startVideo();
		} else {
			initVideo();
			startVideo();
		}
	}

	@Click(R.id.series_video)
	public void click(View v) {
		pauseVideo();
	}

	/**
	 * 暂停视频
	 */
	public void pauseVideo() {
		// Pausing only while playing lets this run in any state. The cover is shown in every case,
		// so the next cover tap resumes from the paused position.
		if (series_video.isPlaying()) {
			series_video.pause();
		}
		video_cover.setVisibility(View.VISIBLE);
	}

	private void startVideo() {
		series_video.start();
		// INVISIBLE, unlike GONE, keeps the cover's space in the layout while the video plays.
		video_cover.setVisibility(View.INVISIBLE);
	}

	private void initVideo() {
		video_cover.setActivated(true);
		series_video.setVideoURI(Uri.parse(videoUrl));
	}
	
	public void setClick(){
		pauseVideo();
	}
}
