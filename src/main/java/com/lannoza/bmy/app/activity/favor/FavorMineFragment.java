/*
 * Shows the signed-in customer's own shelves and collected shelves in two lists, and handles
 * creating, editing, deleting and opening them. Each server call goes through doRequest with a
 * request-type constant, and onResponse branches on that constant to fill a list, show the empty
 * view or reload after a change. Item actions from the two adapters arrive as Handler messages,
 * which either start a detail or edit activity or send a delete request. Creating a shelf goes
 * through FavorMineEditDialog, whose text is sent as an add request. Returning from the login or
 * edit activity triggers a reload.
 */
package com.lannoza.bmy.app.activity.favor;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pridalia.tryin.library.util.DisplayUtil;
import com.google.gson.reflect.TypeToken;
import com.lannoza.bmy.app.activity.R;
import com.lannoza.bmy.app.activity.customer.ChooseLoginTypeActivity_;
import com.lannoza.bmy.app.adapter.favor.FavorMineCollectItemAdapter;
import com.lannoza.bmy.app.adapter.favor.FavorMineCreateItemAdapter;
import com.lannoza.bmy.base.library.bean.BeanWrapper;
import com.lannoza.bmy.base.library.utils.LangUtils;
import com.lannoza.bmy.base.library.utils.LogHelper;
import com.lannoza.bmy.library.activity.BaseBmyFragment;
import com.lannoza.bmy.library.bean.favor.FavorBean;
import com.lannoza.bmy.library.bean.favor.FavorShareBean;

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

@EFragment(R.layout.fragment_favor_mine)
public class FavorMineFragment extends BaseBmyFragment {

	private static final String TAG = "FavorMineFragment";

	@ViewById(R.id.favor_mine_create_listV)
	protected ListView mineCreateListV;

	@ViewById(R.id.favor_mine_collect_listV)
	protected ListView mineCollectListV;

	@ViewById(R.id.favor_mine_create_noData_txt)
	protected TextView createNoData;

	@ViewById(R.id.favor_mine_collect_noData_txt)
	protected TextView collectNoData;

	@ViewById(R.id.favor_mine_create_name_txt)
	protected TextView createNameTxt;

	@ViewById(R.id.favor_mine_collect_name_txt)
	protected TextView collectNameTxt;

	@ViewById(R.id.favor_mine_create_imgV)
	protected ImageView createFavorImgV;

	@ColorRes(R.color.second_level_select_text_color)
	protected int textColor;

	@DimensionPixelSizeRes(R.dimen.font_medium)
	protected int textSize;

	private final String CUST_FAVOR_URL = "http://203.0.113.10:8088/bmyweb/favorite_getFavortBycust.action";

	private final String COLLECT_FAVOR_URL = "http://203.0.113.10:8088/bmyweb/favorite_getFavortCare.action";

	private final String ADD_FAVOR_URL = "http://203.0.113.10:8088/bmyweb/favorite_addFavor.action";

	private final String DELETE_CREATE_URL = "http://203.0.113.10:8088/bmyweb/favorite_rmFavor.action";

	private final String DELETE_COLLECT_URL = "http://203.0.113.10:8088/bmyweb/favorite_rmFavorCare.action";

	/**
	 * Request-type tags passed to doRequest and handed back as the type argument of onResponse,
	 * where they select the branch.
	 */
	private static final int LOAD_MINE_CREATE = 0;

	private static final int LOAD_MINE_COLLECT = 1;

	private static final int ADD_FAVOR = 2;

	private static final int DELETE_CREATE_FAVOR = 3;

	private static final int DELETE_COLLECT_FAVOR = 4;

	/**
	 * Request codes for startActivityForResult, checked in onActivityResult to decide which lists
	 * to reload.
	 */
	private static final int REQ_LOGIN = 1001;

	private static final int REQ_FAVOR_EDIT = 1002;

	private List<FavorBean> mineCreateFavorList = new ArrayList<>();

	private List<FavorShareBean> mineCollectFavorList = new ArrayList<>();

	private FavorMineCreateItemAdapter favorMineCreateItemAdapter;

	private FavorMineCollectItemAdapter favorMineCollectItemAdapter;

	/**
	 * The item adapters post messages here, with a Bundle holding "favorBean" or "favorShareBean".
	 * Codes 0 to 2 read favorBean (open detail, delete, edit) and codes 3 and 4 read
	 * favorShareBean (remove from collection, open detail). A message whose bean is absent for its
	 * code throws a NullPointerException.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			FavorBean favorBean = (FavorBean) bundle.get("favorBean");
			FavorShareBean favorShareBean = (FavorShareBean) bundle.get("favorShareBean");
			Intent intent = null;
			switch (msg.what) {
			case 0:
				intent = new Intent();
				intent.putExtra("inDetailType", FavorDetailActivity.IN_DETAIL_TYPE_MINE);
				intent.putExtra("favoriteoid", favorBean.getFavoriteoid());
				intent.setClass(getActivity(), FavorDetailActivity_.class);
				startActivity(intent);
				break;
			case 1:
				doRequest(DELETE_CREATE_URL, wrapperParams("", favorBean.getFavoriteoid(), ""),
						new TypeToken<BeanWrapper<String>>() {
						}.getType(), DELETE_CREATE_FAVOR);
				break;
			case 2:
				intent = new Intent();
				intent.putExtra("favoriteoid", favorBean.getFavoriteoid());
				intent.setClass(getActivity(), FavorEditActivity_.class);
				startActivityForResult(intent, REQ_FAVOR_EDIT);
				break;
			case 3:
				doRequest(DELETE_COLLECT_URL, wrapperParams("", "", favorShareBean.getShareoid()),
						new TypeToken<BeanWrapper<String>>() {
						}.getType(), DELETE_COLLECT_FAVOR);
				break;
			case 4:
				intent = new Intent();
				// A collected shelf with caretype "Sys" opens as a system shelf and any other
				// caretype opens as a customer shelf. A null caretype throws here.
				if (favorShareBean.getCaretype().equals("Sys")) {
					intent.putExtra("inDetailType", FavorDetailActivity.IN_DETAIL_TYPE_SYS);
				} else {
					intent.putExtra("inDetailType", FavorDetailActivity.IN_DETAIL_TYPE_CUST);
				}
				intent.putExtra("favoriteoid", favorShareBean.getFavoriteoid());
				intent.setClass(getActivity(), FavorDetailActivity_.class);
				startActivity(intent);
				break;
			}
		}
	};
	/**
	 * Receives the name typed in the new-shelf dialog and sends it as favname; the ADD_FAVOR
	 * response then reloads the created list.
	 */
	FavorMineEditDialog.OnFavorMineEditDialogListener favorMineEditListener = new FavorMineEditDialog.OnFavorMineEditDialogListener() {

		@Override
		public void back(String editContent) {
			doRequest(ADD_FAVOR_URL, wrapperParams(editContent, "", ""), new TypeToken<BeanWrapper<String>>() {
			}.getType(), ADD_FAVOR);
		}
	};

	/**
	 * Runs after view injection and also when FavorMainFragment re-selects this page. A signed-in
	 * user gets both lists requested. Otherwise the login chooser is opened with REQ_LOGIN, and
	 * its result reloads the lists.
	 */
	@AfterViews
	public void afterViews() {
		if (super.isLogin()) {// 已登录
			loadMineCreateFavor();
			loadMineCollectFavor();
		} else {
			showToast("请先登录！");
			Intent intent = new Intent();
			intent.setClass(getActivity(), ChooseLoginTypeActivity_.class);
			intent.putExtra("type", 0);
			startActivityForResult(intent, REQ_LOGIN);
		}

	}

	@Click(R.id.favor_mine_create_imgV)
	public void createFavorClick(View v) {
		if (super.isLogin()) {
			FavorMineEditDialog favorMineEditDialog = new FavorMineEditDialog(getActivity(), "新建展架",
					FavorMineEditDialog.EDIT_TYPE_ADD_FAVOR, favorMineEditListener);
			favorMineEditDialog.show();
		} else {
			showToast("请先登录！");
		}
	}

	private void loadMineCreateFavor() {
		super.doRequest(CUST_FAVOR_URL, wrapperParams("", "", ""),

		new TypeToken<BeanWrapper<List<FavorBean>>>() {
		}.getType(), LOAD_MINE_CREATE);
	}

	private void loadMineCollectFavor() {
		super.doRequest(COLLECT_FAVOR_URL, wrapperParams("", "", ""),

		new TypeToken<BeanWrapper<List<FavorShareBean>>>() {
		}.getType(), LOAD_MINE_COLLECT);
	}

	/**
	 * Always sends custoid from the stored customeroid and adds each other key only when its
	 * argument is non-empty. For example, wrapperParams("", "7", "") yields {custoid, favoroid=7},
	 * so the same helper serves list, add and delete calls.
	 */
	private Map<String, String> wrapperParams(String favorName, String favoroid, String shareoid) {
		Map<String, String> params = new HashMap<>();
		params.put("custoid", (String) getValue("customeroid"));
		if (!LangUtils.isEmpty(favorName)) {
			params.put("favname", favorName);
		}
		if (!LangUtils.isEmpty(favoroid)) {
			params.put("favoroid", favoroid);
		}
		if (!LangUtils.isEmpty(shareoid)) {
			params.put("shareoid", shareoid);
		}
		return params;
	}

	@Override
	public void setUIArguments(Bundle arguments) {

	}

	@Override
	public void onResponse(Object response, int type) {
		// The superclass handles the response first. This method then assumes every response is a
		// BeanWrapper, and its flag decides between the success and failure branches.
		super.onResponse(response, type);

		BeanWrapper<?> beanWrapper = (BeanWrapper<?>) response;
		if (beanWrapper.isFlag()) {
			switch (type) {
			case LOAD_MINE_CREATE:
				createNoData.setVisibility(View.GONE);
				mineCreateListV.setVisibility(View.VISIBLE);
				// The data is cast without a check. The TypeToken given to doRequest for
				// LOAD_MINE_CREATE is what makes it a List of FavorBean.
				mineCreateFavorList = (List<FavorBean>) beanWrapper.getData();
				createNameTxt.setText("创建的展架(" + (LangUtils.isEmpty(mineCreateFavorList) ? 0 : mineCreateFavorList.size())
						+ ")");
				if (mineCreateListV.getVisibility() == View.VISIBLE) {
					int rowNum;
					if (LangUtils.isEmpty(mineCreateFavorList)) {
						rowNum = 0;
					} else {
						// Items are laid out two per row, so rows are the item count halved and
						// rounded up. For example, 5 shelves give ceil(2.5) = 3 rows.
						rowNum = (int) (Math.ceil(mineCreateFavorList.size() * 1.0 / 2.0));
					}

					favorMineCreateItemAdapter = new FavorMineCreateItemAdapter(getActivity(), mineCreateFavorList,
							super.getImageLoader(), handler);
					mineCreateListV.setAdapter(favorMineCreateItemAdapter);
					// The list gets an explicit height of 220dp per row, so 3 rows become 660dp
					// converted to pixels. An empty list gets height 0.
					ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, DisplayUtil
							.dip2px(getActivity(), 220) * rowNum);
					mineCreateListV.setLayoutParams(layoutParams);
				}

				break;
			case LOAD_MINE_COLLECT:
				collectNoData.setVisibility(View.GONE);
				mineCollectListV.setVisibility(View.VISIBLE);
				mineCollectFavorList = (List<FavorShareBean>) beanWrapper.getData();
				collectNameTxt.setText("收藏的展架(" + (LangUtils.isEmpty(mineCollectFavorList) ? 0 : mineCollectFavorList.size())
						+ ")");
				if (mineCollectListV.getVisibility() == View.VISIBLE) {
					int collectRowNum;

					if (LangUtils.isEmpty(mineCollectFavorList)) {
						collectRowNum = 0;
					} else {
						// Same two-per-row rule as the created list. For example, 4 collected
						// shelves give 2 rows, or 440dp.
						collectRowNum = (int) (Math.ceil(mineCollectFavorList.size() * 1.0 / 2.0));
					}

					favorMineCollectItemAdapter = new FavorMineCollectItemAdapter(getActivity(), mineCollectFavorList,
							super.getImageLoader(), handler);
					mineCollectListV.setAdapter(favorMineCollectItemAdapter);
					ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, DisplayUtil
							.dip2px(getActivity(), 220) * collectRowNum);
					mineCollectListV.setLayoutParams(layoutParams);
				}
				break;
			// Every successful change shows the server message and reloads only the list it
			// affected.
			case ADD_FAVOR:
				showToast(beanWrapper.getMsg());
				loadMineCreateFavor();
				break;
			case DELETE_CREATE_FAVOR:
				showToast(beanWrapper.getMsg());
				loadMineCreateFavor();
				break;
			case DELETE_COLLECT_FAVOR:
				showToast(beanWrapper.getMsg());
				loadMineCollectFavor();
				break;
			}
		} else {
			// A failure flag means the load is shown as empty: the no-data text appears, the count
			// reads 0 and any existing adapter is cleared. Exceptions raised in this branch are
			// logged rather than thrown.
			try {
				switch (type) {
				case LOAD_MINE_CREATE:
					createNoData.setVisibility(View.VISIBLE);
					mineCreateListV.setVisibility(View.GONE);
					createNameTxt.setText("创建的展架(0)");
					if (!LangUtils.isEmpty(favorMineCreateItemAdapter)) {
						favorMineCreateItemAdapter.clear();
						favorMineCreateItemAdapter.notifyDataSetChanged();
					}
					showToast(beanWrapper.getMsg());
					break;
				case LOAD_MINE_COLLECT:
					collectNoData.setVisibility(View.VISIBLE);
					mineCollectListV.setVisibility(View.GONE);
					collectNameTxt.setText("收藏的展架(0)");
					if (!LangUtils.isEmpty(favorMineCollectItemAdapter)) {
						favorMineCollectItemAdapter.clear();
						favorMineCollectItemAdapter.notifyDataSetChanged();
					}
					showToast(beanWrapper.getMsg());
					break;
				case ADD_FAVOR:
					showToast(beanWrapper.getMsg());
					break;
				// A failed delete still reloads its list, so the screen shows the server's current
				// state rather than an assumed one.
				case DELETE_CREATE_FAVOR:
					showToast(beanWrapper.getMsg());
					loadMineCreateFavor();
					break;
				case DELETE_COLLECT_FAVOR:
					showToast(beanWrapper.getMsg());
					loadMineCollectFavor();
					break;
				}
			} catch (Exception e) {
				LogHelper.log(LogHelper.ERROR, e);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQ_LOGIN:
			loadMineCreateFavor();
			loadMineCollectFavor();
			break;

		case REQ_FAVOR_EDIT:
			loadMineCreateFavor();
			break;

		default:
			break;
		}
	};

}
