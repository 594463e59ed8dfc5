// Small replacement of SwipeListView: a plain ListView whose row taps reach the listener's
// onClickFrontView; rows are never swiped open.
package com.fortysevendeg.swipelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

public class SwipeListView extends ListView {

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSwipeListViewListener(final BaseSwipeListViewListener listener) {
		setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				listener.onClickFrontView(position);
			}
		});
	}

	/**
	 * No row is ever open, so there is nothing to close.
	 */
	public void closeOpenedItems() {
	}
}
