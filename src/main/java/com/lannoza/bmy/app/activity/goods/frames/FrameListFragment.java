/*
 * Shows a paged list of frame goods fetched from the goods endpoint with a search key, sort code
 * and page number. afterViews seeds the key from the "assigned" argument and loads page 1.
 * onResponse then replaces the adapter's list for LOAD_GOODS or hands it the next page for
 * LOAD_MORE_GOODS, storing the total page count that pull-up paging compares with curr. The price
 * and sales popups set sort, reset curr and reload, and setUIArguments can swap the key from
 * outside. Item actions from the adapter come back through handler, and choosing try-on images
 * first needs a head photo, which is picked or shot, cropped in place and then shown.
 */
package com.lannoza.bmy.app.activity.goods.frames;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pridalia.tryin.library.util.FileUtil;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lannoza.bmy.app.activity.R;
import com.lannoza.bmy.app.activity.goods.DialogActivity_;
import com.lannoza.bmy.app.activity.goods.SelectorFragemnt;
import com.lannoza.bmy.app.activity.goods.SelectorFragemnt_;
import com.lannoza.bmy.app.activity.goods.tryin.AddPhotoWayAllDialog;
import com.lannoza.bmy.app.adapter.goods.MultiColAdapter;
import com.lannoza.bmy.base.library.activity.cropper.CropImageActivity;
import com.lannoza.bmy.base.library.bean.BeanWrapper;
import com.lannoza.bmy.base.library.utils.DensityUtils;
import com.lannoza.bmy.base.library.utils.LangUtils;
import com.lannoza.bmy.base.library.utils.LogHelper;
import com.lannoza.bmy.library.activity.BaseBmyFragment;
import com.lannoza.bmy.library.bean.goods.GoodsBean;
import com.lannoza.bmy.library.bean.goods.GoodsWrapper;

import java.io.File;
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

/**
 * 镜架换肤列表
 *
 */
@EFragment(R.layout.frames_list_fragment)
public class FrameListFragment extends BaseBmyFragment
{
	private final String TAG = "FrameListFragment";

	/**
	 * Each entry pairs a display label with a code, separated by a comma; the whole array goes to
	 * the selector fragment as "filters".
	 */
	private final String[] filters = new String[]{"品牌,F005", "材质,F004",
			"脸型,F007", "款式,F001", "形状,F002", "边框,F003", "重量,F008","大小,F009","粗细,F010"};

	private Activity mActivity;

	@ViewById(R.id.sales)
	protected View sales;

	@ViewById(R.id.price)
	protected View price;

	@ViewById(R.id.price_imgs)
	protected ViewGroup priceImgs;

	@ViewById(R.id.sales_imgs)
	protected ViewGroup salesImgs;

	@ColorRes(R.color.second_level_select_text_color)
	protected int textColor;

	@DimensionPixelSizeRes(R.dimen.font_medium)
	protected int textSize;

	@ColorRes(R.color.light_gray)
	protected int popupBg;

	@ViewById(R.id.one_row_container)
	protected PullToRefreshListView oneRowContainer;

	/**
	 * The 1-based page last requested; sort changes and setUIArguments reset it to 1 because
	 * loadGoods always fetches page 1.
	 */
	private int curr = 1;// 页数
	/**
	 * Total pages reported by the last successful response; pull-up loads another page only while
	 * curr is below it.
	 */
	private int total;// 总页数
	private MultiColAdapter goodsItemAdapter;
	private final int LOAD_GOODS = 1001;
	private final int LOAD_BRAND = 1002;
	private List<GoodsBean> goods = new ArrayList<GoodsBean>();
	private PopupWindow popup;// 镜架分类筛选|价格|销量


	@ViewById(R.id.noData)
	protected TextView noData;

	private Map<String, String> keys = new HashMap<>();
	private String assigned;

	/**
	 * Starts empty so that afterViews' concatenation yields just the assigned value as the first
	 * search key.
	 */
	private String key="";
	private String ctype;
	private final int LOAD_MORE_GOODS = 1011;
	/**
	 * Passed unchanged to the selector fragment under "tag".
	 */
	private String tag="T007";
	private final int LOAD_TRY_HEADER = 999;
	
	@AfterViews
	public void afterViews(){
		// getArguments() must be non-null here, so the fragment has to be created with an
		// arguments bundle.
		assigned = getArguments().getString("assigned");
		key += assigned;
		loadGoods();
		oneRowContainer.setOnRefreshListener(refreshListener);
	}

	/**
	 * true selects two columns, false one column. The adapter only exists after the first
	 * successful LOAD_GOODS response, so calling this earlier would fail.
	 */
	public void changeRow(Boolean flag){
		if(flag){
			goodsItemAdapter.setCol(MultiColAdapter.TWO_COL);
			goodsItemAdapter.notifyDataSetChanged();
		}else{
			goodsItemAdapter.setCol(MultiColAdapter.ONE_COL);
			goodsItemAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Always requests page 1 with the current key and sort; the LOAD_GOODS tag makes onResponse
	 * replace the list rather than extend it.
	 */
	private void loadGoods(){
		super.doRequest("http://api.shop.example:8088/bmyweb/goods_groupitems.action", wrapperParams(key, 1, 0),
				new TypeToken<BeanWrapper<GoodsWrapper>>(){}.getType(), LOAD_GOODS);
	}

	/**
	 * Same request as loadGoods but for the given page, tagged LOAD_MORE_GOODS so onResponse
	 * passes the result to the adapter's update.
	 */
	private void loadMoreGoods(int curr){
		super.doRequest("http://api.shop.example:8088/bmyweb/goods_groupitems.action", wrapperParams(key, curr, 0),
				new TypeToken<BeanWrapper<GoodsWrapper>>(){}.getType(), LOAD_MORE_GOODS);
	}

	private int sort;
	/**
	 * A zero page falls back to 1 and a zero persize to 10, so loadGoods sends page=1, persize=10.
	 * The sort code is read from the field at call time: 0 or 1 from the price popup, 3 or 4 from
	 * the sales popup.
	 */
	private Map<String, String> wrapperParams(String key, int page, int persize){
		Map<String, String> params = new HashMap<>();
		params.put("query.key", LangUtils.isEmpty(key) ? "" : key);
		params.put("query.type", "F");
		params.put("page", (page == 0 ? 1 : page) + "");
		params.put("persize", (persize == 0 ? 10 : persize) + "");
		params.put("query.sort", sort+"");
		return params;
	}

	@Override
	public void setUIArguments(Bundle bundle){
		// A bundle with "assigned" only stores it and triggers no reload; any other bundle's "key"
		// replaces the whole key, paging restarts at 1 and page 1 is requested on the UI thread.
		if(bundle.containsKey("assigned"))
			assigned = bundle.getString("assigned");
		else{
			curr = 1;
			key = bundle.getString("key");
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					loadGoods();
				}
			});
		}
	}


	@Click(R.id.as)
	public void filter()
	{
		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// An existing selector tagged "filter" is reused: shown if attached, added otherwise, and
		// given the bundle through setUIArguments. A new selector instead receives the same bundle
		// as its arguments.
		SelectorFragemnt fragment = (SelectorFragemnt)fm.findFragmentByTag("filter");

		if(!LangUtils.isEmpty(fragment))
		{
			Bundle bundle = new Bundle();
			bundle.putStringArray("filters", filters);
			bundle.putString("tag", tag);
			bundle.putString("fragment", "frame");
			bundle.putInt("count", 3);
			bundle.putString("assigned", assigned);
			if(fragment.isAdded())ft.show(fragment);
			else ft.add(R.id.list_container, fragment, "filter");
			fragment.setUIArguments(bundle);
		}else{
			fragment =  SelectorFragemnt_.builder().build();
			Bundle bundle = new Bundle();
			bundle.putStringArray("filters", filters);
			bundle.putString("tag", tag);
			bundle.putString("fragment", "frame");
			bundle.putInt("count", 3);
			bundle.putString("assigned", assigned);
			fragment.setArguments(bundle);
			ft.add(R.id.list_container, fragment, "filter");
		}

		ft.setCustomAnimations(R.anim.abc_fade_in, R.anim.abc_fade_out);
		// Putting the transaction on the back stack lets the back key undo the show or add of the
		// selector.
		ft.addToBackStack(null);
		ft.commit();
	}

	@Override
	public void onResponse(Object response, int type){
		super.onResponse(response, type);
		// The pull indicator is stopped first so it ends whatever the response holds.
		if(oneRowContainer.isRefreshing()){
			oneRowContainer.onRefreshComplete();
		}
		BeanWrapper br = (BeanWrapper) response;
		if(br.isFlag())
		{
			switch(type){
				case LOAD_GOODS:
					noData.setVisibility(View.GONE);
					oneRowContainer.setVisibility(View.VISIBLE);
					GoodsWrapper goodsWrapper = (GoodsWrapper) br.getData();
					// total drives onPullUpToRefresh; with total 3, pulls continue until curr
					// reaches 3.
					total = goodsWrapper.getTotalpage();
					goods = goodsWrapper.getList();
					// The adapter is built and attached once, on the first success; later full
					// loads swap its data so the list keeps the same adapter.
					if(LangUtils.isEmpty(goodsItemAdapter)){
						goodsItemAdapter = new MultiColAdapter(getImageLoader(), handler, goods);
						ListView goodsList = oneRowContainer.getRefreshableView();
						goodsList.setAdapter(goodsItemAdapter);
					}else{
						goodsItemAdapter.setGoods(goods);
						goodsItemAdapter.notifyDataSetChanged();
					}
					break;
				case LOAD_MORE_GOODS:
					noData.setVisibility(View.GONE);
					goodsWrapper = (GoodsWrapper) br.getData();
					total = goodsWrapper.getTotalpage();
					goods = goodsWrapper.getList();
					// update receives only the list of the newly fetched page.
					goodsItemAdapter.update(goods);
					goodsItemAdapter.notifyDataSetChanged();
					break;
				// Any other request type with a successful flag ends here and shows the error
				// toast.
				default:
					if(type == LOAD_GOODS){
						if(oneRowContainer.getVisibility()== View.VISIBLE){
							oneRowContainer.setVisibility(View.GONE);
						}
						noData.setVisibility(View.VISIBLE);
					}
					showToast("oh！no。出错了,出错了。");
					break;
			}
		}else{
			// Before the first successful load goodsItemAdapter is still null, so clear() throws;
			// the catch logs it instead of letting the fragment crash.
			try{
				noData.setVisibility(View.VISIBLE);
				oneRowContainer.setVisibility(View.GONE);
				goodsItemAdapter.clear();
				goodsItemAdapter.notifyDataSetChanged();
				showToast(br.getMsg());
			}catch(Exception e){
				LogHelper.log(LogHelper.ERROR, e);
			}
		}
	}

	@Click(R.id.imgs)
	public void cateClick(View v){
		AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position,
									long id) {
				// Row 0 of display_img shows goods images; any other row needs the head photo
				// file, so a missing file opens the photo dialog and the mode only switches after
				// the crop result in onActivityResult.
				if (position==0) {
					goodsItemAdapter.setImageType(MultiColAdapter.IMAGE_GOOD);
					goodsItemAdapter.notifyDataSetChanged();
				}
				else{
					String headerUrl = null;
					try {
						headerUrl = LangUtils.getImagePath(getActivity(), File.separator+"PlayCamera"+File.separator+"headCamera.jpg");
					} catch (Exception e) {
						Log.e(TAG, "onItemClick: ", e);
					}
					// 判断头像文件是否存在
					File headerImg = new File(headerUrl);
					if (!headerImg.exists()) {
						// 拍摄头像
						AddPhotoWayAllDialog addPhotoDialog = new AddPhotoWayAllDialog(getActivity(), "选择试戴头像", 0);
						addPhotoDialog.show();
					}
					else{
						goodsItemAdapter.setImageType(MultiColAdapter.IMAGE_TRY);
						goodsItemAdapter.notifyDataSetChanged();
					}
				}
				// popup holds the window created by showPopup for this click, so this closes the
				// list that delivered it.
				popup.dismiss();
			}
		};
		showPopup(v, R.array.display_img,listener);
	}


	/**
	 * 单击Item横排筛选图标弹出弹窗
	 * @param v
	 * @param resId
	 * @param listener 回调监听
	 */
	public void showPopup(View v,int resId,AdapterView.OnItemClickListener listener){
		// A new window replaces popup on every call; the item listeners rely on this field to
		// dismiss the current one.
		popup = new PopupWindow();
		ColorDrawable bg = new ColorDrawable();
		bg.setColor(popupBg);

		popup.setBackgroundDrawable(bg);

		ListView list = new ListView(getActivity());
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
		list.setLayoutParams(params);
		list.setOnItemClickListener(listener);
		// Rows are the strings of the array resource resId, so a click's position is the index in
		// that array.
		ListAdapter adapter = ArrayAdapter.createFromResource(getActivity(), resId, R.layout.common_textview);
		list.setAdapter(adapter);

		popup.setWidth(AbsListView.LayoutParams.MATCH_PARENT);
		popup.setHeight(AbsListView.LayoutParams.WRAP_CONTENT);
		popup.setContentView(list);
		// A focusable window receives key events, and with outside touch off, taps outside it are
		// not delivered to it.
		popup.setFocusable(true);
		popup.setOutsideTouchable(false);
		if (popup.isShowing()) {
			popup.dismiss();
		} else {
			popup.showAsDropDown(v, 0, 0);
		}
	}

	@Click(R.id.price)
	public void priceSort(final View v){
		AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Only the price indicator whose index matches the chosen row is activated and
				// every sales indicator is cleared, so at most one sort indicator is lit; this
				// assumes child order matches the popup rows.
				for (int i = 0; i < priceImgs.getChildCount(); i++) {
					View img = priceImgs.getChildAt(i);
					img.setActivated(i == position);
				}
				for (int i = 0; i < salesImgs.getChildCount(); i++) {
					View img = salesImgs.getChildAt(i);
					img.setActivated(false);
				}
				// Row 0 maps to sort 0 and any other row to sort 1; curr is reset because the
				// reload starts again at page 1.
				sort =  position != 0 ? 1 : 0;
				curr = 1;
				loadGoods();
				popup.dismiss();
			}
		};

		showPopup(v, R.array.price_sort, listener);
	}

	/**
	 * Messages come from MultiColAdapter with the goods stored under "goods" in the message data;
	 * what 0 opens the detail, 1 adds it for comparison, 9 starts a purchase.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg){
			Bundle b = msg.getData();
			GoodsBean goodsBean = (GoodsBean) b.get("goods");

			// 查看详细按钮
			if (msg.what == 0) {
				Intent intent = new Intent();
				intent.setClass(getActivity(),FramesDetailActivity_.class);
				intent.putExtra("goodsoid", goodsBean.getGoodsoid());
				intent.putExtra("goodsosid", goodsBean.getGoodsosid());
				intent.putExtra("inDetailType", FramesDetailActivity.GRID_IN_DETAIL);
				startActivity(intent);
			}
			// 加入比镜
			if (msg.what == 1) {
				Boolean inGoodsList = false;
				try {
					// Duplicates are detected by goodsoid. If the scan throws, inGoodsList stays
					// false and the goods is added anyway.
					for (GoodsBean bean : comparisonList) {
						if (goodsBean.getGoodsoid().equals(bean.getGoodsoid())) {
							inGoodsList = true;
							break;
						}
					}
				} catch (Exception e) {
				}
				if (!inGoodsList) {
					comparisonList.add(goodsBean);
				}
			}
			// 点击购买
			if (msg.what == 9) {
				// A logged-out user is sent to the login action with type 1 instead of the
				// purchase dialog.
				if (isLogin()) {
					Intent intent = new Intent();
					intent.setClass(getActivity(), DialogActivity_.class);
					intent.putExtra("goods", goodsBean);
					startActivity(intent);
				} else {
					Intent intent = new Intent(
							"com.renrorel.vane.customer.LOG_IN");
					intent.putExtra("type",1);
					startActivity(intent);
				}
			}
		}
	};

	/**
	 * Static, so one comparison list is shared by all instances for the life of the process.
	 */
	public static List<GoodsBean> comparisonList = new ArrayList<GoodsBean>();
	private static final int REQ_CROP = 2005;
	public static final int REQ_PHOTO_ALBUM = 2003;
	public static final int REQ_PHOTO_CAMERA = 2004;


	@Click(R.id.sales)
	public void saleSort(View v){
		AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				for (int i = 0; i < salesImgs.getChildCount(); i++) {
					View img = salesImgs.getChildAt(i);
					img.setActivated(i == position);
				}
				for (int i = 0; i < priceImgs.getChildCount(); i++) {
					View img = priceImgs.getChildAt(i);
					img.setActivated(false);
				}
				// Row 0 maps to sort 3 and any other row to sort 4, with paging restarting at page
				// 1.
				sort =  position == 0 ? 3 : 4;
				curr = 1;
				loadGoods();
				popup.dismiss();
			}
		};
		showPopup(v, R.array.sale_sort, listener);
	}


	/**底部刷新控件*/
	private PullToRefreshBase.OnRefreshListener2 refreshListener = new PullToRefreshBase.OnRefreshListener2() {
		// Pulling down does nothing; only pull-up loads pages.
		@Override
		public void onPullDownToRefresh(PullToRefreshBase refreshView) {

		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase refreshView) {
			// curr is advanced before the response arrives. With curr 2 and total 3 this requests
			// page 3 and shows "3/3"; the next pull finds curr equal to total and only ends the
			// refresh.
			if(curr < total){//加载下一页
				curr++;
				loadMoreGoods(curr);
				showToast(curr+"/"+total);
			}else{
				// The refresh is ended through handler.post, so it runs after this callback has
				// returned.
				handler.post(new Runnable(){
					@Override
					public void run() {
						if(oneRowContainer.getVisibility()==View.VISIBLE){
							oneRowContainer.onRefreshComplete();
						}
					}
				});
				showToast("已经是最后一页了");
			}
		}
	};

	/**条目点击事件监听*/
	// 展示点击条目信息监听
	private AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
			Intent intent = new Intent();
			intent.setClass(getActivity(),FramesDetailActivity_.class);
			intent.putExtra("goodsoid", goodsItemAdapter.getGoods().get(position-1).getGoodsoid());
			intent.putExtra("goodsosid", goodsItemAdapter.getGoods().get(position-1).getGoodsosid());
			startActivity(intent);
		}
	};


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The head photo path is resolved once for every branch; the album and camera branches
		// crop that same file in place.
		String headerUrl = null;
		try {
			headerUrl = LangUtils.getImagePath(getActivity(),
					File.separator+"PlayCamera"+File.separator+"headCamera.jpg");
		} catch (Exception e) {
			Log.e(TAG, "onActivityResult: ", e);
		}
		switch (requestCode) {
			//相册回调
			case REQ_PHOTO_ALBUM:
				if (resultCode == Activity.RESULT_OK) {
					// Nothing is cropped when the picked image can't be copied to the head file.
					if (!saveImgToFile(data.getData())) {
						break;
					}
					Intent intent = new Intent();
					// 裁剪图片
					intent.putExtra("OUTPUT", headerUrl);
					// 原图
					intent.putExtra("INPUT", headerUrl);
					// 高度
					intent.putExtra("OUTPUTY", DensityUtils.dp2px(getActivity(), 360));
					// 宽度
					intent.putExtra("OUTPUTX", DensityUtils.dp2px(getActivity(), 480));
					intent.setClass(getActivity(), CropImageActivity.class);
					// A 480 by 360 dp target at density 2 asks the cropper for 960 by 360... 720
					// px output, at JPEG quality 50.
					intent.putExtra("QUALITY", 50);
					startActivityForResult(intent, REQ_CROP);
				}
				break;
			//拍照后回调
			case REQ_PHOTO_CAMERA:
				// The camera branch copies nothing, so the head file must already hold the new
				// shot before cropping.
				if (resultCode == Activity.RESULT_OK) {
					Intent intent = new Intent();
					// 裁剪图片
					intent.putExtra("OUTPUT", headerUrl);
					// 原图
					intent.putExtra("INPUT", headerUrl);
					// 高度
					intent.putExtra("OUTPUTY",	DensityUtils.dp2px(this.getActivity(), 360));
					// 宽度
					intent.putExtra("OUTPUTX", DensityUtils.dp2px(this.getActivity(), 480));
					intent.setClass(getActivity(), CropImageActivity.class);
					intent.putExtra("QUALITY", 50);
					startActivityForResult(intent, REQ_CROP);
				}
				break;
			// 裁剪头像回调
			case REQ_CROP:
				// Only a successful crop switches the adapter to try-on images, after clearCache
				// is given the head file path.
				if (resultCode == Activity.RESULT_OK) {
					//清除缓存
					clearCache(headerUrl);
					goodsItemAdapter.setImageType(MultiColAdapter.IMAGE_TRY);
					goodsItemAdapter.notifyDataSetChanged();
				}
				break;
			// A successful LOAD_TRY_HEADER result switches to try-on images without cropping.
			case LOAD_TRY_HEADER:
				if (resultCode == Activity.RESULT_OK) {
					goodsItemAdapter.setImageType(MultiColAdapter.IMAGE_TRY);
					goodsItemAdapter.notifyDataSetChanged();
					break;
				}
				break;
			default:
				break;
		}
	}

	/**
	 * 将选中的原图在本地生成为文件保存
	 *
	 * @param originalUri
	 */
	public boolean saveImgToFile(Uri originalUri) {
		// The picked URI is resolved to a file path through the MediaStore DATA column, decoded
		// and saved as headCamera.jpg. The method returns true only when saveBitmap reports
		// success. Any exception or failed save shows the retry toast and returns false.
		try {
			// 最终选中图片
			String[] proj = {MediaStore.Images.Media.DATA};
			Cursor actualimagecursor = getActivity().managedQuery(originalUri, proj, null, null, null);
			int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			actualimagecursor.moveToFirst();
			String img_path = actualimagecursor.getString(actual_image_column_index);
			Bitmap bitmap = BitmapFactory.decodeFile(img_path);
			// 将要保存图片的路径
			if (FileUtil.saveBitmap(bitmap, "headCamera.jpg")) {
				return true;
			}
		} catch (Exception e) {
			Log.e("MainActivity_result", "saveImgToFile", e);
		}
		showToast("图片读取失败，请重新选择");
		return false;
	}
}
