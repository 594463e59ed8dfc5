// Small replacement of SwipeListView's BaseSwipeListViewListener: the callbacks of a SwipeListView,
// doing nothing unless overridden.
package com.fortysevendeg.swipelistview;

public class BaseSwipeListViewListener {

	public void onStartOpen(int position, int action, boolean right) {
	}

	public void onClickFrontView(int position) {
	}
}
