/*
 * Fills a LinearLayout with a row of numbered TextView segments as soon as it is built, because
 * every constructor ends in the same init call.
 */
package com.lannoza.bmy.app.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannoza.bmy.library.R;

public class SegementView extends LinearLayout {
	private final String TAG = "SegementView";
	private int segementSize = 2;

	public SegementView(Context context) {
		super(context);
		init();
	}

	public SegementView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SegementView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	@SuppressLint("NewApi")
	public SegementView(Context context, AttributeSet attrs, int defStyle,
			int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
	
		init();
	}

	private void init() {
		// segementSize is assigned before init runs, since field initializers follow the super
		// call. With 2 this adds labels "0" and "1", and every label uses the same left-segment
		// background.
		for (int i = 0; i < segementSize; i++) {
			TextView tv = new TextView(getContext());
			tv.setBackgroundDrawable(getContext().getResources().getDrawable(
					R.drawable.bmy_segement_bg_left));
			tv.setText(i + "");
			addView(tv);
		}
	}
}
