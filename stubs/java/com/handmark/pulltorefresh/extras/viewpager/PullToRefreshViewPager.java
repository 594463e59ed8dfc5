// Small replacement of PullToRefresh's extra PullToRefreshViewPager: a ViewPager that can be pulled
// past its first or last page, built on the library's PullToRefreshBase.
package com.handmark.pulltorefresh.extras.viewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

public class PullToRefreshViewPager extends PullToRefreshBase<ViewPager> {

	public PullToRefreshViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public final Orientation getPullToRefreshScrollDirection() {
		return Orientation.HORIZONTAL;
	}

	@Override
	protected ViewPager createRefreshableView(Context context, AttributeSet attrs) {
		return new ViewPager(context);
	}

	@Override
	protected boolean isReadyForPullStart() {
		return getRefreshableView().getAdapter() != null && getRefreshableView().getCurrentItem() == 0;
	}

	@Override
	protected boolean isReadyForPullEnd() {
		ViewPager vp = getRefreshableView();
		PagerAdapter adapter = vp.getAdapter();
		return adapter != null && vp.getCurrentItem() == adapter.getCount() - 1;
	}
}
