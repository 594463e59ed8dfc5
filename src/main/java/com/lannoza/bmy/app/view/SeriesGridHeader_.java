/*
 * Inflates group_item_header into a SeriesGridHeader, then binds the view fields and click
 * handlers once the layout exists. Each constructor registers the instance with its own notifier;
 * onFinishInflate inflates the layout and fires that notifier, which calls onViewChanged. Headers
 * should be obtained through build or XML inflation, so that onFinishInflate runs before
 * initHeader touches the fields.
 */
package com.lannoza.bmy.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannoza.bmy.app.activity.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SeriesGridHeader_ extends SeriesGridHeader implements HasViews, OnViewChangedListener {

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public SeriesGridHeader_(Context context) {
        super(context);
        init_();
    }

    public SeriesGridHeader_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public SeriesGridHeader_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    public SeriesGridHeader_(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init_();
    }

    /**
     * Calling onFinishInflate here gives code-built views what XML inflation gives, since a plain
     * constructor leaves the children uninflated and the fields null.
     */
    public static SeriesGridHeader build(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        SeriesGridHeader_ instance = new SeriesGridHeader_(context, attrs, defStyleAttr, defStyleRes);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // The flag makes inflation and binding happen only once, even if onFinishInflate is called
        // again.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.group_item_header, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The current notifier is a static slot. Swapping in this instance's notifier makes the
        // registration attach to it alone, and restoring the previous one leaves any other view
        // under construction registered with its own.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static SeriesGridHeader build(Context context, AttributeSet attrs, int defStyleAttr) {
        SeriesGridHeader_ instance = new SeriesGridHeader_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    public static SeriesGridHeader build(Context context, AttributeSet attrs) {
        SeriesGridHeader_ instance = new SeriesGridHeader_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static SeriesGridHeader build(Context context) {
        SeriesGridHeader_ instance = new SeriesGridHeader_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each child is looked up by id in the inflated layout, and a missing id leaves that field
        // null.
        group_media_video = ((SeriesVideoView) hasViews.internalFindViewById(R.id.group_media_video));
        group_title_count = ((TextView) hasViews.internalFindViewById(R.id.group_title_count));
        group_media_image = ((ImageView) hasViews.internalFindViewById(R.id.group_media_image));
        group_media_subimg = ((ImageView) hasViews.internalFindViewById(R.id.group_media_subimg));
        group_title_text = ((TextView) hasViews.internalFindViewById(R.id.group_title_text));
        group_title_price = ((TextView) hasViews.internalFindViewById(R.id.group_title_price));
        {
            // Taps on group_title and on the sub-image are forwarded to headerClick and subCLick.
            // If either id is absent from the layout, no listener is set for it.
            View view = hasViews.internalFindViewById(R.id.group_title);
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        SeriesGridHeader_.this.headerClick(view);
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.group_media_subimg);
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        SeriesGridHeader_.this.subCLick(view);
                    }

                }
                );
            }
        }
    }

}
