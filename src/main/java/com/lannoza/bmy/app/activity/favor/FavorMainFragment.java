/*
 * Shows one of three child fragments (hot, recommend, mine) inside a container view and keeps a
 * row of tab views in step with it. After view injection, init places a new hot fragment in the
 * container and marks the hot tab activated. changeClick swaps the container's content on a tab
 * click, reusing a fragment already registered under the tab's tag or creating one. The
 * page-change listener instead keys on a page index: it activates the tab whose numeric tag equals
 * that index and re-runs afterViews on the fragment at the same index in fragmentList.
 */
package com.lannoza.bmy.app.activity.favor;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannoza.bmy.app.activity.R;
import com.lannoza.bmy.app.adapter.favor.FavorMainPagerAdapter;
import com.lannoza.bmy.base.library.utils.LangUtils;
import com.lannoza.bmy.library.activity.BaseBmyFragment;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_favor_main)
public class FavorMainFragment extends BaseBmyFragment {
	private static final String TAG = "FavorMainFragment";
	/**
	 * Despite its type, this FrameLayout is the container whose id every transaction in this class
	 * targets with replace.
	 */
	@ViewById(R.id.favor_main_viewpager)
	protected FrameLayout favorMainViewPager;

	/**
	 * Each child must carry a tag whose text parses as an integer page index (0 hot, 1 recommend,
	 * 2 mine), because the page listener maps indexes to tabs through these tags.
	 */
	@ViewById(R.id.favor_main_selector)
	protected ViewGroup tabSelector;

	@ViewById(R.id.favor_main_hot_txt)
	protected RelativeLayout favorMainHotTxt;

	@ViewById(R.id.favor_main_mine_txt)
	protected TextView favorMainMineTxt;

	@ViewById(R.id.favor_main_recommend_txt)
	protected TextView favorMainRecommendTxt;

	private FavorMainPagerAdapter favorMainPagerAdapter;

	private FavorHotFragment favorHotFragment;

	private FavorRecommendFragment favorRecommendFragment;

	private FavorMineFragment favorMineFragment;

	private Activity mActivity;

	/**
	 * Holds whichever child fragment was last put in the container, whether found by tag or newly
	 * created.
	 */
	private Fragment fragment;

	/**
	 * The page listener casts entries by position, so index 0 must hold a FavorHotFragment, 1 a
	 * FavorRecommendFragment and 2 a FavorMineFragment.
	 */
	private List<Fragment> fragmentList = new ArrayList<>();

	@AfterViews
	public void afterViews() {
		init();
	}

	@Override
	public void setUIArguments(Bundle arguments) {

	}

	/**
	 * Builds the first screen: the hot fragment goes in under tag "favorHot", so a later hot-tab
	 * click finds and reuses it instead of creating another.
	 */
	private void init() {
		fragment = new FavorHotFragment_();
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.replace(R.id.favor_main_viewpager, fragment, "favorHot");
		// Adding the replace to the back stack means the Back key reverses it rather than leaving
		// the fragment straight away.
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
		// The hot tab is activated by hand because no click has happened yet to do it.
		favorMainHotTxt.setActivated(true);
	}

	ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		// For page 1, the child tagged "1" is activated and the others are cleared, then the
		// recommend fragment is refreshed.
		public void onPageSelected(int viewIndex) {
			for (int i = 0; i < tabSelector.getChildCount(); i++) {
				// A child without a tag throws a NullPointerException here, and a tag that is not
				// an integer makes Integer.valueOf throw NumberFormatException.
				String tag = tabSelector.getChildAt(i).getTag().toString();
				int tabIndex = Integer.valueOf(tag);
				if (viewIndex == tabIndex) {
					tabSelector.getChildAt(i).setActivated(true);
				} else {
					tabSelector.getChildAt(i).setActivated(false);
				}
			}
			switch (viewIndex) {
			case 0:
				favorHotFragment = (FavorHotFragment) fragmentList.get(viewIndex);
				// afterViews is only re-run while the fragment is attached, since it starts
				// requests and updates that fragment's views.
				if (favorHotFragment.isAdded()) {
					favorHotFragment.afterViews();
				}
				break;
			case 1:
				favorRecommendFragment = (FavorRecommendFragment) fragmentList.get(viewIndex);
				if (favorRecommendFragment.isAdded()) {
					favorRecommendFragment.afterViews();
				}
				break;
			case 2:
				favorMineFragment = (FavorMineFragment) fragmentList.get(viewIndex);
				if (favorMineFragment.isAdded()) {
					favorMineFragment.afterViews();
				}
				break;
			}
		}

		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		public void onPageScrollStateChanged(int state) {
		}

	};

	@Click({ R.id.favor_main_hot_txt, R.id.favor_main_recommend_txt, R.id.favor_main_mine_txt })
	public void changeClick(View v) {
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		if (!v.isActivated()) {
			String tag = v.getTag().toString();
			int tabIndex = Integer.valueOf(tag);
			for (int i = 0; i < tabSelector.getChildCount(); i++) {
				tabSelector.getChildAt(i).setActivated(false);
			}
			v.setActivated(true);
		}

		switch (v.getId()) {
		case R.id.favor_main_hot_txt:
			// findFragmentByTag returns the instance from an earlier transaction if one still
			// exists, so switching back keeps that fragment rather than building a new one.
			fragment = fragmentManager.findFragmentByTag("favorHot");
			if (LangUtils.isEmpty(fragment)) {
				fragment = new FavorHotFragment_();
			}
			fragmentTransaction.replace(R.id.favor_main_viewpager, fragment, "favorHot");

			break;
		case R.id.favor_main_recommend_txt:
			fragment = fragmentManager.findFragmentByTag("favorRecommend");
			if (LangUtils.isEmpty(fragment)) {
				fragment = new FavorRecommendFragment_();
			} 
			fragmentTransaction.replace(R.id.favor_main_viewpager, fragment, "favorRecommend");
			break;
		case R.id.favor_main_mine_txt:
			fragment = fragmentManager.findFragmentByTag("favorMine");
			if (LangUtils.isEmpty(fragment)) {
				fragment = new FavorMineFragment_();
			} 
			fragmentTransaction.replace(R.id.favor_main_viewpager, fragment, "favorMine");
			break;
		}
		// Every tab switch becomes its own back-stack entry, so pressing Back steps through
		// earlier tab contents in reverse order.
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Keeps the host activity from onAttach.
		this.mActivity = activity;

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
