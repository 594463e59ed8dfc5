/*
 * Builds the mall home screen as a fragment: a paged banner and a series list fetched from the
 * server, and a brand grid built from local resource arrays. afterViews fills the grid and fires
 * both requests; the base fragment's doRequest answers through onResponse, whose request code
 * chooses buildBanner or buildSeries. Pointer views under the banner share indices with its pages,
 * and setCurrentPointer keeps the current one active. Taps on a banner or brand cell start another
 * activity with data read from the view tag or the grid item.
 */
package com.lannoza.bmy.app.activity.mall;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.lannoza.bmy.app.activity.R;
import com.lannoza.bmy.app.activity.goods.clens.ClensListActiity_;
import com.lannoza.bmy.app.activity.goods.frames.FrameListActivity_;
import com.lannoza.bmy.app.activity.goods.story.StoryActvity_;
import com.lannoza.bmy.app.adapter.mall.BrandAdapter;
import com.lannoza.bmy.app.adapter.mall.ViewPagerAdapter;
import com.lannoza.bmy.app.bean.goods.frames.QueryBean;
import com.lannoza.bmy.app.bean.mall.BannerBean;
import com.lannoza.bmy.app.bean.mall.EntryBean;
import com.lannoza.bmy.app.view.GroupView;
import com.lannoza.bmy.app.view.GroupView_;
import com.lannoza.bmy.base.library.bean.BaseAdapterVo;
import com.lannoza.bmy.base.library.bean.BeanWrapper;
import com.lannoza.bmy.base.library.utils.LangUtils;
import com.lannoza.bmy.library.activity.BaseBmyFragment;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.mall_center)
public class MallCenterFragment extends BaseBmyFragment {

	private Activity mActivity;

	@ViewById(R.id.cate_brand)
	public GridView cate_brand;

	@ViewById(R.id.mall_center_container)
	public ViewGroup mall_center_container;

	@ViewById(R.id.mall_scroller)
	public PullToRefreshScrollView mall_scroller;

	/**
	 * Brand image resources loaded in afterViews; initBrand uses its length as the cell count, so
	 * brands_value and brands_name need at least as many entries.
	 */
	private TypedArray brands;

	@ViewById(R.id.mall_banner)
	public ViewPager banner;

	@ViewById(R.id.mall_banner_pointer)
	public ViewGroup banner_pointer;

	/**
	 * Codes echoed back as the type argument of onResponse; they must be distinct for the switch
	 * to route each reply.
	 */
	private final int LOAD_BANNER = 1001;

	private final int LOAD_STORY = 1010;

	private final int LOAD_SERIES = 1002;


	@AfterViews
	public void afterViews() {
		// Has to be loaded first, because initBrand reads its length and resource ids.
		brands = getResources().obtainTypedArray(R.array.brands);
		initBanner();
		initBrand();
		initSeries();
	}

	/**
	 * Does nothing with the bundle, so arguments passed this way have no effect on the screen.
	 */
	@Override
	public void setUIArguments(Bundle bundle) {
	}

	private void initBanner() {
		// Decoding as a wrapper around a banner list is what lets onResponse cast getData to
		// List<BannerBean>.
		super.doRequest("http://api.mall.example:8088/bmyweb/goods_banners.action", null, new TypeToken<BeanWrapper<List<BannerBean>>>() {
		}.getType(), LOAD_BANNER);
	}

	private void initBrand() {
		List<BaseAdapterVo> list = new ArrayList<BaseAdapterVo>();
		String[] brands_value = getResources().getStringArray(R.array.brands_value);
		String[] brands_name = getResources().getStringArray(R.array.brands_name);
		String[] values;
		BaseAdapterVo vo;
		// Cell i pairs image i, name i and value entry i; an entry such as "C,7" yields type "C"
		// and value "7".
		for(int i = 0; i < brands.length(); i++) {
			vo = new BaseAdapterVo();
			// -1 comes back when entry i is not a resource.
			vo.setImage(brands.getResourceId(i, -1));
			values = brands_value[i].split(",");
			vo.setName(brands_name[i]);
			vo.setType(values[0]);
			// Cells at indices 0, 4, 8 and so on get no value; all other entries must contain a
			// comma, or reading values[1] throws ArrayIndexOutOfBoundsException.
			if(i % 4 != 0)
				vo.setValue(values[1]);
			vo.setLocal(true);
			list.add(vo);
		}

		BrandAdapter adapter = new BrandAdapter(list, R.layout.grid_image_item, cate_brand, 4, brands.length(), getImageLoader());
		cate_brand.setAdapter(adapter);
	}

	private void initSeries() {
		super.doRequest("http://api.mall.example:8088/bmyweb/series_series.action", null, new TypeToken<BeanWrapper<List<EntryBean>>>() {
		}.getType(), LOAD_SERIES);
	}

	private void buildBanner(List<BannerBean> list) {
		// Only onPageSelected acts, moving the active pointer to the newly shown page.
		banner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				setCurrentPointer(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		// Shared by all pointer views: 8 pixels tall, weight 1, so they divide the row's width
		// evenly under a LinearLayout parent.
		LinearLayout.LayoutParams bpParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 8);
		bpParams.weight = 1;

		ArrayList<ImageView> baList = new ArrayList<ImageView>();
		for (int i = 0; i < list.size(); i++) {
			BannerBean bb = list.get(i);
			// The pager is passed for layout params only; attaching is left to ViewPagerAdapter.
			ImageView bannerImg = (ImageView) getActivity().getLayoutInflater().inflate(
					R.layout.common_image, banner, false);
			// Tagging the view with its bean lets the click handler find the banner without
			// keeping the list.
			bannerImg.setTag(bb);
			bannerImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					BannerBean bb = (BannerBean) v.getTag();
					String type = bb.getBannertypeoid();
					// Taps on banners with any other type code do nothing; this code opens the
					// story screen with type 1 and the banner's impl value as key.
					if ("D00204".equals(type)) {
						Intent intent = new Intent(getActivity().getApplicationContext(),
								StoryActvity_.class);
						intent.putExtra("type", 1);
						intent.putExtra("key", bb.getBannerimpl());
						startActivity(intent);
					}
				}
			});

			getImageLoader().displayImage(bb.getBannerImage(), bannerImg,
					LangUtils.getDisplayImageOptions(true), new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {

						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
							DisplayMetrics dm = view.getResources().getDisplayMetrics();
							// Matches the banner height to the image stretched to full screen
							// width: a 640x320 image on a 1280-pixel screen gives scale 2.0 and
							// height 640. Every completed load overwrites the height, so the last
							// one wins.
							double scale = dm.widthPixels * 1.0d / bitmap.getWidth();
							LangUtils.setViewSize(banner, 0, (int) (bitmap.getHeight() * scale));
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {

						}
					});
			baList.add(bannerImg);

			// 背景设置
			TextView btv = new TextView(getActivity());
			btv.setBackgroundResource(R.drawable.text_border_bottom_selector);
			// The first pointer starts active because the pager opens on page 0.
			btv.setActivated(i == 0);
			banner_pointer.addView(btv, bpParams);
		}
		// Set once all pages are built so the adapter holds the whole list.
		banner.setAdapter(new ViewPagerAdapter(baList));
	}

	private void buildSeries(List<EntryBean> list) {
		for (int i = 0; i < list.size(); i++) {
			EntryBean entry = list.get(i);
			// One GroupView per entry, appended in reply order after the content already in the
			// container.
			GroupView gv = GroupView_.build(getActivity().getApplicationContext());
			gv.init(getActivity(), entry, getImageLoader());
			mall_center_container.addView(gv);
		}
		// scroll back to the top
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				mall_scroller.getRefreshableView().fullScroll(View.FOCUS_UP);
			}
		});
	}

	private void setCurrentPointer(int inx) {
		// Clears every pointer except the one at the page index; pointer i and page i come from
		// the same loop iteration.
		for (int i = 0; i < banner_pointer.getChildCount(); i++) {
			banner_pointer.getChildAt(i).setActivated(inx == i);
		}
	}

	@Override
	public void onResponse(Object response, int type) {
		super.onResponse(response, type);
		// Replies are assumed to be BeanWrapper; a false flag quietly skips building.
		BeanWrapper wrapper = (BeanWrapper) response;
		if (wrapper.isFlag()) {
			switch (type) {
				case LOAD_BANNER:
					// Safe cast only because initBanner's TypeToken decodes the banner reply as
					// List<BannerBean>.
					List<BannerBean> banners = (List<BannerBean>) wrapper.getData();
					buildBanner(banners);
					break;
				case LOAD_SERIES:
					List<EntryBean> entries = (List<EntryBean>) wrapper.getData();
					buildSeries(entries);
					break;
				default:
					break;
			}
		}
	}

	@ItemClick(R.id.cate_brand)
	public void brandItemClick(BaseAdapterVo vo) {
		// The cell type picks the target list screen; "F" and "C" each have one.
		Class clazz = null;
		if ("F".equalsIgnoreCase(vo.getType())) {
			clazz = FrameListActivity_.class;
		} else if ("S".equalsIgnoreCase(vo.getType())) {
		} else if ("C".equalsIgnoreCase(vo.getType())) {
			clazz = ClensListActiity_.class;
		}
		// Nothing starts unless a target class was picked.
		if (!LangUtils.isEmpty(clazz)) {
			Intent intent = new Intent(getActivity().getApplicationContext(), clazz);
			QueryBean qb = new QueryBean();
			// Code comes from the cell's value, unset for cells at indices 0, 4, 8 and so on; the
			// name travels with it.
			qb.setCode(vo.getValue());
			qb.setName(vo.getName());
			intent.putExtra("query", qb);
			startActivity(intent);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Keeps the host activity from the moment of attachment.
		mActivity = activity;
	}
}
