/*
 * Shows magazines fetched from the server in a list and opens a goods cover screen when one is
 * tapped. afterViews sends the request; onResponse passes a successful list to buildMagazines and
 * shows the server message as a toast on failure. A tap sends a second request carrying the
 * magazine's id before starting the next screen; its reply comes back through onResponse and
 * builds nothing.
 */
package com.lannoza.bmy.app.activity.mall;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.lannoza.bmy.app.activity.R;
import com.lannoza.bmy.app.activity.goods.GoodsCoverActivity_;
import com.lannoza.bmy.app.adapter.magazine.MagazineAdapter;
import com.lannoza.bmy.base.library.bean.BeanWrapper;
import com.lannoza.bmy.base.library.utils.LangUtils;
import com.lannoza.bmy.base.library.view.BmyNavigation;
import com.lannoza.bmy.library.activity.BaseBmyFragment;
import com.lannoza.bmy.library.bean.magazine.MagazineBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.magazine_main_fragment)
public class MallMagazineFragment extends BaseBmyFragment {

	private final String TAG = "MallMagazineFragment";

	/**
	 * Codes returned as the type argument of onResponse; only LOAD_MAGAZINES is acted on, and the
	 * UPDATE_FOCUS reply falls to the default branch.
	 */
	private final int LOAD_MAGAZINES = 1001;

	private final int UPDATE_FOCUS = 1002;

	@ViewById(R.id.navigation)
	protected BmyNavigation navigation;

	@ViewById(R.id.magazines)
	protected ListView magazines;

	private MagazineAdapter adapter;

	/**
	 * Bound to the thread that creates the fragment and used only to post the adapter assignment;
	 * handleMessage adds nothing to the default.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	@AfterViews
	public void afterViews() {
		doRequest("http://api.mall.example:8088/bmyweb/home_magazine.action", null, new TypeToken<BeanWrapper<List<MagazineBean>>>() {
		}.getType(), LOAD_MAGAZINES);
	}

	@Override
	public void onResponse(Object response, int type) {
		super.onResponse(response, type);
		BeanWrapper wrapper = (BeanWrapper) response;
		if (wrapper.isFlag()) {
			switch (type) {
				case LOAD_MAGAZINES:
					List<MagazineBean> magazineBeans = (List<MagazineBean>) wrapper.getData();
					buildMagazines(magazineBeans);
					break;
				default:
					break;
			}
		} else {
			// Any failed reply, including one to UPDATE_FOCUS, shows the server's message.
			showToast(wrapper.getMsg());
		}
	}

	public void buildMagazines(final List<MagazineBean> magazineBeans) {
		// When LangUtils.isEmpty reports the list empty, no adapter or click listener is set and
		// the list stays blank.
		if (!LangUtils.isEmpty(magazineBeans)) {
			adapter = new MagazineAdapter(magazineBeans, getImageLoader());
			// The listener indexes the same list the adapter was built from, so a row's position
			// maps directly to its bean; the parameter is final so it can be captured here.
			magazines.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
					Map<String, String> params = new HashMap<>();
					MagazineBean m = magazineBeans.get(position);
					params.put("magazineoid", m.getMagazineoid());
					// Sends the tapped magazine's id; the reply is typed as a bare BeanWrapper and
					// only matters if its flag is false.
					doRequest("http://api.mall.example:8088/bmyweb/home_incMagazine.action", params, new TypeToken<BeanWrapper>() {
					}.getType(), UPDATE_FOCUS);
					BeanWrapper w = new BeanWrapper();
					w.setFlag(true);
					onResponse(w, 0);
					// Extras for the cover screen: cate from the magazine's type, type fixed at 0,
					// assigned from its key.
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("cate", m.getType());
					bundle.putInt("type", 0);
					bundle.putString("assigned", m.getKey());
					intent.putExtras(bundle);
					intent.setClass(getActivity(), GoodsCoverActivity_.class);
					startActivity(intent);
				}
			});

			// Assigning the adapter in a posted runnable makes it happen on the handler's thread
			// after this method returns.
			handler.post(new Runnable() {
				@Override
				public void run() {
					magazines.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				}
			});
		}
	}

	@Override
	public void setUIArguments(Bundle bundle) {

	}
}
