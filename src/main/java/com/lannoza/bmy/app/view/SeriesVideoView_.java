/*
 * Inflates series_video_view into a SeriesVideoView and then binds the cover and video fields and
 * their tap handlers. Construction registers the instance with its own notifier. onFinishInflate,
 * called by build or by XML inflation, inflates the layout once and fires that notifier. Until
 * then both fields are null, so configuration and the click handlers need an inflated instance.
 */
package com.lannoza.bmy.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.lannoza.bmy.app.activity.R;
import com.lannoza.bmy.base.library.view.BmyVideoView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SeriesVideoView_ extends SeriesVideoView implements HasViews, OnViewChangedListener {

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public SeriesVideoView_(Context context) {
        super(context);
        init_();
    }

    public SeriesVideoView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public SeriesVideoView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    public SeriesVideoView_(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init_();
    }

    /**
     * build runs onFinishInflate itself, because views made in code do not get that call from the
     * framework.
     */
    public static SeriesVideoView build(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        SeriesVideoView_ instance = new SeriesVideoView_(context, attrs, defStyleAttr, defStyleRes);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // The flag stops a second call from inflating the layout again and adding duplicate
        // children.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.series_video_view, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The static current notifier is swapped for this instance's so that registration lands on
        // it. The earlier one is then restored, leaving any other view under construction with its
        // own notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static SeriesVideoView build(Context context, AttributeSet attrs, int defStyleAttr) {
        SeriesVideoView_ instance = new SeriesVideoView_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    public static SeriesVideoView build(Context context, AttributeSet attrs) {
        SeriesVideoView_ instance = new SeriesVideoView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static SeriesVideoView build(Context context) {
        SeriesVideoView_ instance = new SeriesVideoView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Both fields come from the inflated layout by id. The casts require the layout's
        // series_video to be a BmyVideoView and video_cover to be an ImageView.
        video_cover = ((ImageView) hasViews.internalFindViewById(R.id.video_cover));
        series_video = ((BmyVideoView) hasViews.internalFindViewById(R.id.series_video));
        {
            // A tap on the video pauses it through click, and a tap on the cover plays it through
            // videoController. Each listener is set only if its id exists in the layout.
            View view = hasViews.internalFindViewById(R.id.series_video);
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        SeriesVideoView_.this.click(view);
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.video_cover);
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        SeriesVideoView_.this.videoController(view);
                    }

                }
                );
            }
        }
    }

}
