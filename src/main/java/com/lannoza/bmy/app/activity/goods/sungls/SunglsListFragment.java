/*
 * Lists sunglasses goods in a pull-to-refresh list, paging through a server goods query built from
 * the shared fields key, ctype, sort and curr. afterViews loads the first page. The category,
 * price and sales popups and setUIArguments change those fields, reset curr and reload, while a
 * pull-up asks for the next page. onResponse tells first-page replies (LOAD_GOODS) from next-page
 * replies (LOAD_MORE_GOODS) by request code and updates total, curr and the MultiColAdapter. The
 * adapter is created on the first successful reply and routes taps back through handler.
 */
package com.lannoza.bmy.app.activity.goods.sungls;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lannoza.bmy.app.activity.R;
import com.lannoza.bmy.app.activity.goods.DialogActivity_;
import com.lannoza.bmy.app.activity.goods.SelectorFragemnt;
import com.lannoza.bmy.app.activity.goods.SelectorFragemnt_;
import com.lannoza.bmy.app.adapter.goods.MultiColAdapter;
import com.lannoza.bmy.base.library.bean.BeanWrapper;
import com.lannoza.bmy.base.library.utils.LangUtils;
import com.lannoza.bmy.base.library.utils.LogHelper;
import com.lannoza.bmy.library.activity.BaseBmyFragment;
import com.lannoza.bmy.library.bean.goods.GoodsBean;
import com.lannoza.bmy.library.bean.goods.GoodsWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.ColorRes;
import org.androidannotations.annotations.res.DimensionPixelSizeRes;

@EFragment(R.layout.sungls_list_fragment)
public class SunglsListFragment extends BaseBmyFragment {

	private String assigned;

	private String ctype;

	private Fragment filter;

	/**
	 * Shared int constants: Y (0) makes wrapperParams fall back to page 1 and page size 10, and
	 * doubles as sort 0 in priceSort; N (1) is the other price sort value and the page reset
	 * value.
	 */
	private interface LOADING_MODE {
		int ONE_ROW = 100;
		int MULTI_ROW = 101;
		int N = 1;
		int Y = 0;
	}

	@ViewById(R.id.price)
	protected View price;

	@ViewById(R.id.sales)
	protected View sales;

	@ViewById(R.id.price_imgs)
	protected ViewGroup priceImgs;

	@ViewById(R.id.sales_imgs)
	protected ViewGroup salesImgs;

	private PopupWindow popup;

	@ColorRes(R.color.light_gray)
	protected int popupBg;

	@ViewById(R.id.gridview)
	protected PullToRefreshGridView gridView;

	private MultiColAdapter goodsItemAdapter;

	private final int LOAD_GOODS = 1001;

	private final int LOAD_BRAND = 1002;

	private List<GoodsBean> goods = new ArrayList<>();

	/**
	 * Total page count, taken from the last successful reply; the pull-up handler compares curr
	 * against it to decide whether another page exists.
	 */
	private int total;

	/**
	 * Current 1-based page, overwritten by the page number each successful reply reports.
	 */
	private int curr = 1;

	private Activity mActivity;

	private Map<String, String> keys = new HashMap<>();

	private String key = "";

	@ViewById(R.id.one_row_container)
	protected PullToRefreshListView oneRowContainer;

	private String[] ctypes = new String[] { "F00102", "F00103" };

	/**
	 * Filter entries handed to the selector fragment, each a display label and a code joined by a
	 * comma.
	 */
	private final String[] filters = new String[] { "品牌,U001", "镜架材质,U013", "颜色,U012", "脸型,U002", "功能类型,U003", "边框,U006",
			"重量,U007", "大小,U008", "粗细,U009", "镜片材质," + "U004" };
	private String tag = "T008";

	private final int LOAD_MORE_GOODS = 1011;
	@ViewById(R.id.noData)
	protected TextView noData;
	@ColorRes(R.color.second_level_select_text_color)
	protected int textColor;

	@DimensionPixelSizeRes(R.dimen.font_medium)
	protected int textSize;

	/**
	 * Sent as query.sort: 0 or 1 from the price popup, 3 or 4 from the sales popup.
	 */
	private int sort = 0;

	@AfterViews
	public void afterViews() {
		Bundle bundle = getArguments();
		assigned = bundle.getString("assigned");
		// key starts as the empty string, so the assigned argument becomes the initial search key.
		key = key + assigned;
		loadGoods();
		oneRowContainer.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// curr is pre-incremented before the request, and a failed reply decrements it
				// again in onResponse. Example: curr 2 with total 5 asks for page 3, while curr 5
				// with total 5 only stops the spinner.
				if (curr < total) {
					loadMoreGoods(++curr);
					showToast(curr + "/" + total);
				} else {
					// onRefreshComplete is posted to the handler, so it runs after this refresh
					// callback has returned.
					handler.post(new Runnable() {
						@Override
						public void run() {
							oneRowContainer.onRefreshComplete();
						}
					});
					showToast("已经是最后一页了");
				}
			}
		});
	}

	/**
	 * Switches the adapter between two columns (true) and one column (false); the adapter exists
	 * only after the first successful LOAD_GOODS reply.
	 */
	public void changeRow(Boolean flag) {
		if (flag) {
			goodsItemAdapter.setCol(MultiColAdapter.TWO_COL);
			goodsItemAdapter.notifyDataSetChanged();
		} else {
			goodsItemAdapter.setCol(MultiColAdapter.ONE_COL);
			goodsItemAdapter.notifyDataSetChanged();
		}
	}

	private void loadGoods() {
		super.doRequest("http://t.shop.example:8088/bmyweb/goods_goodsList.action", wrapperParams(key, curr, LOADING_MODE.Y),
				new TypeToken<BeanWrapper<GoodsWrapper>>() {
				}.getType(), LOAD_GOODS);
	}

	/**
	 * Takes the page to ask for as an argument, unlike loadGoods, which sends the field curr.
	 */
	private void loadMoreGoods(int curr) {
		super.doRequest("http://t.shop.example:8088/bmyweb/goods_goodsList.action", wrapperParams(key, curr, LOADING_MODE.Y),
				new TypeToken<BeanWrapper<GoodsWrapper>>() {
				}.getType(), LOAD_MORE_GOODS);
	}

	private Map<String, String> wrapperParams(String key, int page, int persize) {
		Map<String, String> params = new HashMap<>();
		// The picked category's dictionary code narrows the key, as the other conditions do.
		params.put("query.key", (key == null ? "" : key) + (ctype == null ? "" : "," + ctype));
		params.put("query.type", "S");
		// Worked values: page 0 (Y) is sent as "1" and page 3 as "3"; both callers pass Y as
		// persize, so it is always sent as "10".
		params.put("page", (page == LOADING_MODE.Y ? 1 : page) + "");
		params.put("persize", (persize == LOADING_MODE.Y ? 10 : persize) + "");
		params.put("query.sort", "" + sort);
		return params;
	}

	@Override
	public void setUIArguments(Bundle bundle) {
		// A bundle carrying assigned only stores it; any other bundle replaces the whole search
		// key, restarts at page 1 and reloads on the UI thread.
		if (bundle.containsKey("assigned")) {
			assigned = bundle.getString("assigned");
		} else {
			key = bundle.getString("key");
			curr = 1;
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					loadGoods();
				}
			});
		}
	}

	@Click(R.id.list_filter)
	public void filter() {
		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// Reuses a fragment already tagged filter, showing or adding it and pushing the arguments
		// through setUIArguments; otherwise it builds a new one and gives it the same arguments
		// through setArguments.
		SelectorFragemnt fragment = (SelectorFragemnt) fm.findFragmentByTag("filter");
		if (!LangUtils.isEmpty(fragment)) {
			Bundle bundle = new Bundle();
			bundle.putStringArray("filters", this.filters);
			bundle.putString("tag", tag);
			bundle.putString("fragment", "sungls");
			bundle.putInt("count", 3);
			bundle.putString("assigned", assigned);
			if (fragment.isAdded()) {
				ft.show(fragment);
			} else {
				ft.add(R.id.list_container, fragment, "filter");
			}
			fragment.setUIArguments(bundle);
		} else {
			fragment = SelectorFragemnt_.builder().build();
			Bundle bundle = new Bundle();
			bundle.putStringArray("filters", this.filters);
			bundle.putString("tag", tag);
			bundle.putString("fragment", "sungls");
			bundle.putInt("count", 3);
			bundle.putString("assigned", assigned);
			fragment.setArguments(bundle);
			ft.add(R.id.list_container, fragment, "filter");
		}
		ft.setCustomAnimations(R.anim.abc_fade_in, R.anim.abc_fade_out);
		// Placing the transaction on the back stack lets Back undo the show or add.
		ft.addToBackStack(null);
		ft.commit();
	}

	@Override
	public void onResponse(Object response, int type) {
		super.onResponse(response, type);
		// Stops the pull spinner before checking the outcome, so it ends on success and on failure
		// alike.
		if (oneRowContainer.isRefreshing()) {
			oneRowContainer.onRefreshComplete();
		}
		BeanWrapper wrapper = (BeanWrapper) response;
		if (wrapper.isFlag()) {
			switch (type) {
			case LOAD_GOODS:
				noData.setVisibility(View.GONE);
				oneRowContainer.setVisibility(View.VISIBLE);
				GoodsWrapper goodsWrapper = (GoodsWrapper) wrapper.getData();
				total = goodsWrapper.getTotalpage();
				// The server's page number replaces curr, which keeps the pull-up comparison in
				// step with what was actually returned.
				curr = goodsWrapper.getPage();
				goods = goodsWrapper.getList();
				// The first successful reply builds the adapter and attaches it to the inner
				// ListView; later replies swap the new list into the existing adapter.
				if (LangUtils.isEmpty(goodsItemAdapter)) {
					goodsItemAdapter = new MultiColAdapter(this.getImageLoader(), handler, goods);
					ListView goodsList = oneRowContainer.getRefreshableView();
					goodsList.setAdapter(goodsItemAdapter);
				} else {
					goodsItemAdapter.setGoods(goods);
					goodsItemAdapter.notifyDataSetChanged();
				}
				break;
			case LOAD_BRAND:
				break;
			case LOAD_MORE_GOODS:
				noData.setVisibility(View.GONE);
				oneRowContainer.setVisibility(View.VISIBLE);
				GoodsWrapper moreGoodsWrapper = (GoodsWrapper) wrapper.getData();
				total = moreGoodsWrapper.getTotalpage();
				curr = moreGoodsWrapper.getPage();
				// goods holds only the page just received, and that page is what gets handed to
				// the adapter's update.
				goods = moreGoodsWrapper.getList();
				goodsItemAdapter.update(goods);
				goodsItemAdapter.notifyDataSetChanged();
				break;
			default:
				if (type == LOAD_GOODS) {
					if (oneRowContainer.getVisibility() == View.VISIBLE)
						oneRowContainer.setVisibility(View.GONE);
					noData.setVisibility(View.VISIBLE);
				}
				showToast("oh！no。出错了,出错了。");
				break;
			}
		} else {
			try {
				// Only a failed first page empties the list; a failed later page keeps it and is
				// asked again on the next pull.
				if (type == LOAD_GOODS) {
					noData.setVisibility(View.VISIBLE);
					oneRowContainer.setVisibility(View.GONE);
					goodsItemAdapter.clear();
					goodsItemAdapter.notifyDataSetChanged();
				}
				if (type == LOAD_MORE_GOODS) {
					curr--;
				}
				this.showToast(wrapper.getMsg());
			} catch (Exception e) {
				LogHelper.log(LogHelper.ERROR, e);
			}
		}
	}

	@Click(R.id.category)
	public void cateClick(View v) {
		AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes ctypes, so the order of entries in R.array.gender must match
				// the order of the codes in ctypes.
				ctype = ctypes[position];
				curr = 1;
				loadGoods();
				popup.dismiss();
			}
		};
		showPopup(v, R.array.gender, listener);
	}

	/**
	 * Builds a fresh PopupWindow on each call and keeps it in popup, so the item listener can
	 * dismiss it after a pick; the rows come from the string-array resource resId.
	 */
	public void showPopup(View v, int resId, AdapterView.OnItemClickListener listener) {
		popup = new PopupWindow();
		ColorDrawable d = new ColorDrawable();
		d.setColor(popupBg);
		popup.setBackgroundDrawable(d);
		ListView listView = new ListView(getActivity());
		listView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		listView.setOnItemClickListener(listener);
		ArrayAdapter adapter = ArrayAdapter.createFromResource(getActivity(), resId, R.layout.common_textview);
		listView.setAdapter(adapter);
		popup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		popup.setContentView(listView);
		popup.setFocusable(true);
		popup.setOutsideTouchable(false);
		if (popup.isShowing()) {
			popup.dismiss();
		} else {
			popup.showAsDropDown(v, 0, 0);
		}
	}

	@Click(R.id.price)
	public void priceSort(View v) {
		AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Activates only the picked price icon and clears every sales icon, so a single
				// sort indicator is lit at a time.
				for (int k = 0; k < priceImgs.getChildCount(); k++) {
					View child = priceImgs.getChildAt(k);
					child.setActivated(k == position);
				}

				for (int j = 0; j < salesImgs.getChildCount(); j++) {
					View child = salesImgs.getChildAt(j);
					child.setActivated(false);
				}

				// Position 0 gives sort 0 and any other position gives sort 1; curr is reset to 1
				// through N.
				sort = position == LOADING_MODE.Y ? LOADING_MODE.Y : LOADING_MODE.N;
				curr = LOADING_MODE.N;
				loadGoods();
				popup.dismiss();
			}
		};
		showPopup(v, R.array.price_sort, listener);
	}

	@Click(R.id.sales)
	public void saleSort(View v) {
		AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				for (int i = 0; i < salesImgs.getChildCount(); i++) {
					View child = salesImgs.getChildAt(i);
					child.setActivated(i == position);
				}

				for (int j = 0; j < priceImgs.getChildCount(); j++) {
					View child = priceImgs.getChildAt(j);
					child.setActivated(false);
				}

				// Position 0 gives sort 3 and any other position gives sort 4, and paging restarts
				// at page 1.
				sort = position == 0 ? 3 : 4;
				curr = 1;
				loadGoods();
				popup.dismiss();
			}
		};
		showPopup(v, R.array.sale_sort, listener);
	}

	/**
	 * Passed to MultiColAdapter. Each message carries the tapped GoodsBean under goods: what 0
	 * opens the detail screen, and what 9 opens DialogActivity_ when logged in or the login screen
	 * otherwise.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			GoodsBean g = (GoodsBean) bundle.get("goods");
			if (msg.what == 0) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), SunglsDetailActivity_.class);
				intent.putExtra("goodsoid", g.getGoodsoid());
				intent.putExtra("goodsosid", g.getGoodsosid());
				intent.putExtra("inDetailType", 2005);
				startActivity(intent);
			} else if (msg.what == 1) {

			} else if (msg.what == 9) {
				if (isLogin()) {
					Intent intent = new Intent();
					intent.setClass(getActivity(), DialogActivity_.class);
					intent.putExtra("goods", g);
					startActivity(intent);
				} else {
					// The login screen is reached through an implicit intent action, with type 1
					// passed as an extra.
					Intent intent = new Intent("com.renrorel.vane.customer.LOG_IN");
					intent.putExtra("type", 1);
					startActivity(intent);
				}

			}
		}
	};

	private AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent();
			intent.setClass(getActivity(), SunglsDetailActivity_.class);
			// position is offset by one for the pull-to-refresh header row
			GoodsBean goodsBean = goodsItemAdapter.getGoods().get(position - 1);
			intent.putExtra("goodsoid", goodsBean.getGoodsoid());
			startActivity(intent);
		}
	};
}
