/*
 * Fetches the list of support staff from the server and opens a chat with a chosen staff member
 * who is online. onCreate records the optional goods bundle, sends the list request and binds the
 * views. onResponse shows the list through StaffListAdapter, or the empty-state text when the flag
 * is false. A click on an item forwards that staff member's openfire id and nick, plus goods data
 * when present, to ConsultActivity under the "staffInfo" and "goodsInfo" keys that activity reads.
 */
package com.renrorel.consult.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.renrorel.consult.adapter.StaffListAdapter;
import com.renrorel.consult.bean.StaffBean;
import com.google.gson.reflect.TypeToken;
import com.lannoza.bmy.base.library.bean.BeanWrapper;
import com.lannoza.bmy.base.library.view.BmyNavigation;
import com.lannoza.bmy.library.activity.BaseBmyFragmentActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConsultUserList extends BaseBmyFragmentActivity {

	private final static String OPEN_FIRE_URL = "http://203.0.113.10:8088/bmyweb/appoint_getOpenfire.action";
	private final static int LOAD_OPEN_FIRE = 1001;
	/**
	 * Replaced wholesale by the server list in onResponse. listItemClick indexes it by row
	 * position, so it must be the same list the adapter was built from.
	 */
	private List<StaffBean> staffList = new ArrayList<StaffBean>();

	private StaffListAdapter staffListAdapter;
	private ListView staffListV;

	private BmyNavigation consultListNavigation;
	private TextView noneUserText;

	/**
	 * Set only when the "goods" extra exists; it controls whether goodsInfo is forwarded to the
	 * chat screen.
	 */
	private boolean havePro = false;
	private String goodsoid; // 商品信息
	private String category;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.consult_user_list_activity);
		Bundle bb = this.getIntent().getBundleExtra("goods");
		if (bb != null) {
			havePro = true;
			category = bb.getString("category");
			goodsoid = bb.getString("goodsoid");
		}
		// Called before the views are bound, yet onResponse uses noneUserText and staffListV, so
		// the reply must arrive after the findViewById calls below.
		initData();

		noneUserText = (TextView) findViewById(R.id.none_consult_user);

		staffListV = (ListView) findViewById(R.id.consult_user_list);
		consultListNavigation = (BmyNavigation) findViewById(R.id.consult_list_navigation);

		consultListNavigation.setOnNavigationClickListener(new BmyNavigation.onNavigationClickListener() {
			@Override
			public void onTitleClick(View targetView) {
			}

			@Override
			public void onBackClick(View targetView) {
				back();
			}

			@Override
			public void onSettingCick(View targetView) {

			}
		});

	}

	/**
	 * 获取在线客服列表
	 */
	private void initData() {
		// The request sends no parameters.
		Map<String, String> map = new HashMap<String, String>();
		super.doRequest(OPEN_FIRE_URL, map, new TypeToken<BeanWrapper<List<StaffBean>>>() {
		}.getType(), LOAD_OPEN_FIRE);

	}

	private void noneData() {
		noneUserText.setVisibility(View.VISIBLE);
		staffListV.setVisibility(View.GONE);
	}
	
	public void back(){
		this.finish();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onResponse(Object respObj, int what) {
		super.onResponse(respObj, what);

		BeanWrapper<List<StaffBean>> beanWrapper = (BeanWrapper<List<StaffBean>>) respObj;
		if (LOAD_OPEN_FIRE == what) {
			if (beanWrapper.isFlag()) {
				noneUserText.setVisibility(View.GONE);
				staffListV.setVisibility(View.VISIBLE);
				// The adapter and click listener are attached only after data arrives, so a click
				// cannot index an empty list.
				staffList = beanWrapper.getData();
				if (staffListV.getVisibility() == View.VISIBLE) {
					staffListAdapter = new StaffListAdapter(this, staffList);
					staffListV.setAdapter(staffListAdapter);
					staffListV.setOnItemClickListener(listItemClick);
				}
			} else {
				noneData();
			}

		}

	}

	AdapterView.OnItemClickListener listItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			// Only a dr value of 1 opens the chat; any other value shows a toast instead.
			if (staffList.get(position).getDr() == 1) {
				Intent intent = new Intent(ConsultUserList.this, ConsultActivity.class);
				StaffBean sf = staffList.get(position);

				Bundle staffInfo = new Bundle();
				staffInfo.putString("openfire", sf.getOpenfire());
				staffInfo.putString("staffnick", sf.getStaffnick());
				// Product data is forwarded only when this screen was itself opened with goods.
				if (havePro) {
					Bundle goodsInfo = new Bundle();
					goodsInfo.putString("goodsoid", goodsoid);
					goodsInfo.putString("category", category);
					intent.putExtra("goodsInfo", goodsInfo);
				}

				intent.putExtra("staffInfo", staffInfo);
				startActivity(intent);
			} else {
				showToast("当前客服离线");
			}

		};
	};
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Behaves like ConsultActivity.onKeyDown: the first back press finishes the screen, and
		// every key event returns false.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			back();
			return false;
		}
		return false;
	}

}
