/*
 * A VideoView subclass that adds no behaviour. Its constructors pass their arguments straight to
 * the matching VideoView constructors, so it can be created from code or inflated from a layout.
 */
package com.lannoza.bmy.base.library.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class BmyVideoView extends VideoView {

    public BmyVideoView(Context context) {
        super(context);
    }

    public BmyVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BmyVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The four-argument super constructor exists only on newer API levels, hence the lint
     * suppression.
     */
    @SuppressLint("NewApi")
    public BmyVideoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
