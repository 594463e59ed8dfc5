/*
 * Shows a list of story headers for a goods entry. The stories come either from an EntryBean
 * passed in the launching intent or, when the intent's type extra is non-zero, from the server by
 * the key extra. afterViews picks the source once the views are bound. Both routes end in
 * buildStories; the server route gets there through onResponse with the LOAD_STORY request code.
 */
package com.lannoza.bmy.app.activity.goods.story;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lannoza.bmy.app.activity.R;
import com.lannoza.bmy.app.bean.mall.EntryBean;
import com.lannoza.bmy.app.bean.mall.EntryStoryBean;
import com.lannoza.bmy.app.view.SeriesGridHeader;
import com.lannoza.bmy.app.view.SeriesGridHeader_;
import com.lannoza.bmy.base.library.bean.BeanWrapper;
import com.lannoza.bmy.base.library.utils.LangUtils;
import com.lannoza.bmy.base.library.utils.LogHelper;
import com.lannoza.bmy.library.activity.BaseBmyFragmentActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.story_main)
public class StoryActvity extends BaseBmyFragmentActivity {

	private EntryBean entry;

	@ViewById(R.id.story_scroller)
	protected PullToRefreshScrollView storyScroller;

	@ViewById(R.id.story_list)
	protected ViewGroup storyList;

	@ViewById(R.id.story_enter)
	protected TextView storyEntry;

	/**
	 * Request code passed to doRequest and matched in onResponse to tell the story reply apart
	 * from any other reply.
	 */
	private final int LOAD_STORY = 1001;

	private String key;

	@AfterViews
	public void afterViews() {
		Intent intent = getIntent();
		// A missing type extra reads as 0, so the intent must then carry the entry under obj; any
		// other value sends key as the tag request parameter.
		int type = intent.getIntExtra("type", 0);
		if (type == 0) {
			entry = (EntryBean) intent.getSerializableExtra("obj");
			buildStories(entry.getStory());
		} else {
			key = intent.getStringExtra("key");
			Map<String, String> params = new HashMap<>();
			params.put("tag", key);
			super.doRequest("http://t.shop.example:8088/bmyweb/bmyweb/series_seriesStory.action", params, new TypeToken<BeanWrapper<EntryBean>>() {
			}.getType(), LOAD_STORY);
		}
	}

	/**
	 * Inserts one SeriesGridHeader per story at index i, so the stories appear in list order ahead
	 * of any children storyList already holds; null or empty input only logs.
	 */
	private void buildStories(List<EntryStoryBean> stories) {
		if (LangUtils.isEmpty(stories)) {
			LogHelper.log(LogHelper.INFO, "story is null");
		} else {
			for (int i = 0; i < stories.size(); i++) {
				EntryStoryBean s = stories.get(i);
				SeriesGridHeader header = SeriesGridHeader_.build(this.getApplicationContext());
				header.initHeader(s, this.getImageLoader());
				this.storyList.addView(header, i);
			}
		}
	}

	@Click(R.id.story_enter)
	public void entry(View entry) {

	}

	@Override
	public void onResponse(Object response, int type) {
		super.onResponse(response, type);
		BeanWrapper wrapper = (BeanWrapper) response;
		// A false flag shows the server's message instead of building any story views.
		if (wrapper.isFlag()) {
			switch (type) {
			case LOAD_STORY:
				EntryBean entry = (EntryBean) wrapper.getData();
				List<EntryStoryBean> stories = entry.getStory();
				if (!LangUtils.isEmpty(stories)) {
					buildStories(stories);
				}
				break;
			default:
				break;
			}
		} else {
			this.showToast(wrapper.getMsg());
		}
	}
}
