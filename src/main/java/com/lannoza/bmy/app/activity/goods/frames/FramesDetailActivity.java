/*
 * Shows one glasses frame with a package lens, and lets the user pick a colour, change lens, try
 * it on, collect, consult or buy. afterViews reads the doc and lens oids from the intent and asks
 * for the goods detail. onResponse routes each reply by its request-type code: the detail reply
 * builds the page and then asks for the package lenses, comments, evaluation and recommendations.
 * State shared by the handlers is the selected doc (defaultDoc), the selected lens (lensoid,
 * lensPrice) and the frame's basePrice, and totalPrice adds these three. Actions that need a login
 * start the login screen for a result, and a successful login runs the action again.
 */
package com.lannoza.bmy.app.activity.goods.frames;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrorel.consult.activity.ConsultUserList;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.lannoza.bmy.app.activity.R;
import com.lannoza.bmy.app.activity.common.PhotoGallery_;
import com.lannoza.bmy.app.activity.customer.ChooseLoginTypeActivity_;
import com.lannoza.bmy.app.activity.goods.DialogActivity_;
import com.lannoza.bmy.app.activity.goods.lens.LensActivity_;
import com.lannoza.bmy.app.activity.goods.tryin.TryInActivity;
import com.lannoza.bmy.app.activity.order.frame.FrameOrderActvity_;
import com.lannoza.bmy.app.adapter.mall.BrandAdapter;
import com.lannoza.bmy.app.adapter.mall.ViewPagerAdapter;
import com.lannoza.bmy.app.bean.comment.CommentBean;
import com.lannoza.bmy.app.bean.comment.CommentEvaBean;
import com.lannoza.bmy.app.bean.goods.accessory.AccessoryBean;
import com.lannoza.bmy.app.bean.goods.frames.FrameBean;
import com.lannoza.bmy.app.bean.goods.frames.FrameDocBean;
import com.lannoza.bmy.app.bean.goods.lens.LensBean;
import com.lannoza.bmy.base.library.bean.BaseAdapterVo;
import com.lannoza.bmy.base.library.bean.BeanWrapper;
import com.lannoza.bmy.base.library.utils.LangUtils;
import com.lannoza.bmy.base.library.utils.LogHelper;
import com.lannoza.bmy.base.library.utils.SharedPreferenceHelper;
import com.lannoza.bmy.base.library.view.BmyNavigation;
import com.lannoza.bmy.library.activity.BaseBmyFragmentActivity;
import com.lannoza.bmy.library.bean.goods.GoodsBean;
import com.lannoza.bmy.library.bean.goods.GoodsImageBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;
import org.apmem.tools.layouts.FlowLayout;

/**
 * AndroidAnnotations builds the generated FramesDetailActivity_ from this class and binds the
 * layout and views, so other screens start the underscore class, as recommendClick does.
 */
@EActivity(R.layout.frames_detail)
public class FramesDetailActivity extends BaseBmyFragmentActivity {

	private static final String TAG = "FramesDetailActivity";

	@ViewById(R.id.navigation)
	protected BmyNavigation navigation;


	@ViewById(R.id.goods_detail_img_view_pager_points)
	protected ViewGroup banner_pointer;

	@ViewById(R.id.goods_detail_img_view_pager)
	protected ViewPager banners;

	@ViewById(R.id.detail_goods_info_name)
	protected TextView name;

	@ViewById(R.id.goods_price_total)
	protected TextView price;

	@ViewById(R.id.detail_goods_info_framedesc)
	protected TextView frameDesc;

	@ViewById(R.id.detail_goods_info_lensdesc)
	protected TextView lensDesc;


	@ViewById(R.id.detail_tab_container)
	protected ViewGroup tabContainer;

	@ViewById(R.id.goods_detail_selector)
	protected ViewGroup tabSelector;

	/**
	 * service
	 */
	@ViewById(R.id.detail_service_container)
	protected ViewGroup serviceContainer;

	/**
	 * goods detail container
	 */
	@ViewById(R.id.goods_detail_container)
	protected ViewGroup detailContainer;

	/**
	 * 评论
	 */
	@ViewById(R.id.comments_container)
	protected ViewGroup commentsContainer;

	@ViewById(R.id.no_comments)
	protected TextView noComments;

	@ViewById(R.id.goods_eva)
	protected TextView goodsEva;

	@ViewById(R.id.detail_lenses)
	protected ViewGroup lensList;


	/**
	 * Codes passed to doRequest, and handed back to onResponse so it can tell which request a
	 * reply answers.
	 */
	private static final int LOAD_DETAIL = 1001;
	private static final int LOAD_LENS = 1002;
	private static final int LOAD_EVA = 1003;
	private static final int LOAD_COMMENT = 1004;
	private static final int LOAD_RECOMMEND = 1005;

	/**
	 * Oid of the selected lens, sent with the detail and lens requests and passed to order,
	 * collect, try-in and recommended pages.
	 */
	private String lensoid;
	/**
	 * Oid of the frame doc asked for, taken from the "goodsoid" extra or from a try-in result;
	 * buildDesc uses it to pick the starting doc.
	 */
	private String docoid;

	/**
	 * Frame parsed from element 0 of the detail reply; defLens is parsed from element 1.
	 */
	private FrameBean frame;
	private LensBean defLens;
	/**
	 * Latest package lens list from a LOAD_LENS reply, kept so a lens chosen on the lens screen
	 * can be appended to it.
	 */
	private List<GoodsBean> lenses;
	/**
	 * Selected doc; most builders and click handlers read it, so they depend on buildDesc having
	 * set it first.
	 */
	private FrameDocBean defaultDoc;
	/**
	 * Price of the selected lens; it is part of the total and the base for the price-difference
	 * labels in buildLenses.
	 */
	private double lensPrice;

	/**
	 * Frame price from the detail reply; totalPrice adds it to the doc offset and the lens price.
	 */
	private double basePrice = 0;

	@ViewById(R.id.frame_detail)
	protected View frameDetail;

	/**
	 * With this entry type, tryGlasses finishes back to the screen that opened the page instead of
	 * starting a new try-in.
	 */
	public static final int TRY_IN_DETAIL = 2006;

	/**
	 * Default entry type, used when the intent has no "inDetailType" extra; tryGlasses then starts
	 * the try-in screen.
	 */
	public static final int GRID_IN_DETAIL = 2005;

	@ViewById(R.id.detail_docs)
	protected GridView docsGrid;

	@ViewById(R.id.detail_recommend)
	protected GridView detailRecommend;

	/**
	 * Request code for the try-in screen; an OK result carries new doc and lens oids, and the page
	 * reloads with them.
	 */
	public static final int TRY_REQUEST_CODE = 2001;

    /*
	* 调往商品详情时所携带的数据
    * 2005：界面入口为商品详情
    * 2006：界面入口为虚拟试戴
    * 主要用于标记一次虚拟试戴的入口来源
    * */
	private int inDetailType;
	
	/**
	 * One login request code per action, so onActivityResult knows which action to run again after
	 * a login.
	 */
	private static final int REQ_LOGIN = 1006;
	private static final int REQ_LOGIN_CONSULT = 1007;
	private static final int REQ_LOGIN_COLLECT = 1008;


	/**
	 * Runs once the views are bound, so navigation and the containers are usable here.
	 */
	@AfterViews
	public void afterViews() {
		Intent intent = getIntent();
		docoid = intent.getStringExtra("goodsoid");
		lensoid = intent.getStringExtra("goodsosid");
		inDetailType = intent.getIntExtra("inDetailType", GRID_IN_DETAIL);
		initDetail();
		navigation.setOnNavigationClickListener(new BmyNavigation.onNavigationClickListener() {
			@Override public void onTitleClick(View v) {}
			@Override public void onSettingCick(View v) {}

			@Override public void onBackClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Request type that onResponse routes to buildAccessorys.
	 */
	private static final int LOAD_ACCESSORY = 9001;

	/**
	 * Asks for a type "F" goods detail for the doc and lens oids; the reply is a list of JSON
	 * objects that onResponse parses as frame then default lens.
	 */
	private void initDetail() {
		Map<String, String> params = new HashMap<>();
		params.put("query.oid", docoid);
		params.put("query.soid", lensoid);
		params.put("query.type", "F");

		super.doRequest("http://api.shop.example:8088/bmyweb/goods_goodsDetail.action", params,
				new TypeToken<BeanWrapper<List<JsonObject>>>() {
				}.getType(), LOAD_DETAIL);
	}


	/**
	 * Turns the doc images with order 3 to 9 into pager pages, each with one indicator point. A
	 * tap opens the gallery at the current page. Each loaded image resizes the pager to full
	 * screen width at the image's aspect ratio.
	 */
	private void buildBanners(List<GoodsImageBean> images) {
		banner_pointer.removeAllViews();
		// Keeps the indicator points in step with the page that is showing.
		banners.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override public void onPageSelected(int inx) {
				setCurrentPointer(inx);
			}

			@Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
			@Override public void onPageScrollStateChanged(int state) {}
		});

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 8);
		params.weight = 1;

		List<ImageView> baList = new ArrayList<>();
		// Receives the same images as baList in the same order, so the pager index sent to the
		// gallery points at the image on screen.
		final List<GoodsImageBean> bas = new ArrayList<>();
		LayoutInflater flater = LayoutInflater.from(getApplicationContext());


		try {
			for (int i = 0; i < images.size(); i++) {
				final GoodsImageBean bb = images.get(i);

				if (bb.getImageorder() >= 3 && bb.getImageorder() <= 9) {
					ImageView bannerImg = (ImageView) flater.inflate(R.layout.common_image, null);
					bannerImg.setTag(bb);
					/*
						在ViewPager加载的时候根据内容的大小来自适应其大小
					 */
					super.getImageLoader().displayImage(bb.getImagefile(), bannerImg, LangUtils.getDisplayImageOptions(true), new ImageLoadingListener() {
						@Override public void onLoadingStarted(String imageUri, View view) {}
						@Override public void onLoadingFailed(String imageUri, View view, FailReason failReason) {}


						@Override public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							DisplayMetrics dm = getResources().getDisplayMetrics();
							// Example: a 1080-pixel-wide screen and a 540x400 image give a scale
							// of 2.0 and a 1080x800 pager.
							double scale = ((dm.widthPixels * 1.0) / loadedImage.getWidth());
							LangUtils.setViewSize(banners, dm.widthPixels, ((int) (loadedImage.getHeight() * scale)));
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {

						}
					});

					baList.add(bannerImg);
					bas.add(bb);

					bannerImg.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							Intent intent = new Intent(getApplicationContext(), PhotoGallery_.class);
							intent.putExtra("photos", (Serializable) bas);
							intent.putExtra("actived", banners.getCurrentItem());
							startActivity(intent);
						}
					});

					ImageView piv = (ImageView) getLayoutInflater().inflate(R.layout.point_view, null);
					banner_pointer.addView(piv);
				}
			}
		} catch (Exception e) {
		}


		// With pages, point 0 is lit because the pager opens on page 0. Without pages, one
		// placeholder image is shown and there are no points.
		if (!LangUtils.isEmpty(baList)) {
			ViewPagerAdapter bp = new ViewPagerAdapter(baList);
			banners.setAdapter(bp);
			banner_pointer.getChildAt(0).setActivated(true);
		} else {
			ImageView bannerImg = (ImageView) flater.inflate(R.layout.common_image, null);
			bannerImg.setImageResource(R.drawable.bmy_ic_empty);
			baList.add(bannerImg);
			ViewPagerAdapter bp = new ViewPagerAdapter(baList);
			banners.setAdapter(bp);
		}
	}

	/**
	 * Picks the selected doc, fills in the name, descriptions and prices, then starts the doc
	 * grid, total, detail images, comments and recommendations. onResponse runs it before
	 * initLenses because that request reads defaultDoc and lensoid, which are set here.
	 */
	public void buildDesc(LensBean defaultLens) {
		List<FrameDocBean> docs = frame.getFramesdoc();
		// An empty doc list is only reached when defaultDoc already holds a doc from an earlier
		// load; onResponse closes the page if it is empty on the first load.
		if (LangUtils.isEmpty(docs)) {
			LogHelper.log(LogHelper.ERROR, "frame's docs is null");
		} else {
			// The loop does not break, so if oids repeat, the last matching doc wins. On a reload,
			// an oid with no match leaves the doc selected earlier in place.
			for (FrameDocBean doc : docs) {
				if (docoid.equals(doc.getFramesdocoid())) {
					defaultDoc = doc;
				}
			}
			// An oid that matches no doc on the first load shows the first doc.
			if (defaultDoc == null) {
				defaultDoc = docs.get(0);
			}
		}

		//build banners
		buildBanners(defaultDoc.getImages());
		//build name
		name.setText(frame.getFramestitle());
		//framedesc
		frameDesc.setText(frame.getFramescode() + frame.getXtextures().getDict2value());
		//lensdesc
		lensDesc.setText(defaultLens.getLensestitle());
		lensPrice = defaultLens.getLprice();
		basePrice = frame.getLprice();
		//build doc detail
		buildDocs(frame.getFramesdoc());
		//lens
		lensoid = defaultLens.getLensesoid();
		totalPrice();
		//build detail
		buildDetailImgs();
		//comment
		initComment(defaultDoc.getFramesdocoid());
		//recommend
		initRecommend();
	}

	/**
	 * Fills the colour grid with one cell per doc. Each cell has a thumbnail from the last image
	 * with order 2 and the doc oid as its value. The selected doc's cell is marked active, and idx
	 * stays -1 when no doc matches.
	 */
	public void buildDocs(List<FrameDocBean> docs) {
		List<BaseAdapterVo> vos = new ArrayList<>();
		int idx = -1;
		if (!LangUtils.isEmpty(docs)) {
			for (int i = 0; i < docs.size(); i++) {
				FrameDocBean doc = docs.get(i);
				String url = "";
				try {
					for (GoodsImageBean image : doc.getImages()) {
						if (image.getImageorder() == 2) url = image.getImagefilec();
					}
				} catch (Exception e) {}
				if (defaultDoc.getFramesdocoid().equals(doc.getFramesdocoid())) {
					idx = i;
				}
				BaseAdapterVo vo = new BaseAdapterVo(null, doc.getFramesdocoid(), url);
				vos.add(vo);
			}
			BrandAdapter adapter = new BrandAdapter(vos, R.layout.goods_common_image, docsGrid, 3, docs.size(), getImageLoader());
			adapter.setActive(idx);
			docsGrid.setAdapter(adapter);
		}
	}

	/**
	 * Redraws the lens rows from l. Each row shows title, summary and the price difference to the
	 * current lens. The current lens row is activated with its price hidden, and a tap goes to
	 * lensClick.
	 */
	public void buildLenses(List<GoodsBean> l) {
		lensList.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
		for (int i = 0; i < l.size(); i++) {
			GoodsBean gb = l.get(i);
			View convertView = inflater.inflate(R.layout.lens_choose_item, null);
			((TextView)convertView.findViewById(R.id.lens_choose_item_name)).setText(gb.getGoodstitle());
			((TextView)convertView.findViewById(R.id.lens_choose_item_desc)).setText(gb.getGoodssummary());
			TextView tv = (TextView)convertView.findViewById(R.id.lens_choose_item_price);
			StringBuffer buffer = new StringBuffer();
			// The label depends on the sign of the difference to the current lens price. A 300
			// lens against 200 shows "加 RMB 100.0", a 130 lens "省 RMB 70.0", and an equal price
			// shows "加 RMB 0.0".
			buffer.append((gb.getLprice() - lensPrice) >= 0 ? "加" : "省");
			buffer.append(" RMB ");
			buffer.append(Math.abs(gb.getLprice() - lensPrice));
			tv.setText(buffer.toString());
			convertView.setTag(gb);
			// Only the row whose oid equals lensoid is marked, so with duplicate oids every copy
			// is marked.
			if (gb.getGoodsoid().equals(lensoid)) {
				convertView.setActivated(true);
				tv.setVisibility(View.INVISIBLE);
			}


			convertView.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View view) {
					lensClick(view);
				}
			});

			lensList.addView(convertView);
		}
	}

	/**
	 * Stacks the selected doc's images with order 11 to 99 below each other, after clearing the
	 * container so a doc switch replaces the old images.
	 */
	public void buildDetailImgs() {
		List<GoodsImageBean> list = defaultDoc.getImages();
		detailContainer.removeAllViews();
		if (!LangUtils.isEmpty(list)) {
			for (GoodsImageBean img : list) {
				if (11 <= img.getImageorder() && img.getImageorder() <= 99) {
					View convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.common_image, null);
					getImageLoader().displayImage(img.getImagefile(), ((ImageView) convertView));

					detailContainer.addView(convertView);
				}
			}
		}
	}

	/**
	 * Lights the tapped colour cell and makes the doc at the same position in frame's doc list the
	 * selected one, matching the order buildDocs used. It then reloads comments, banners, detail
	 * images and package lenses for it, and reprices with its offset.
	 */
	@ItemClick(R.id.detail_docs)
	public void docClick(int pos) {
		for (int j = 0; j < docsGrid.getChildCount(); j++) {
			docsGrid.getChildAt(j).findViewById(R.id.mr_common_image_active).setActivated(pos == j);
		}
		defaultDoc = frame.getFramesdoc().get(pos);
		initComment(defaultDoc.getFramesdocoid());
		buildBanners(defaultDoc.getImages());
		buildDetailImgs();
		initLenses();
		totalPrice();
	}


	/**
	 * The row's tag holds its GoodsBean. Rebuilding from newLens recomputes every label against
	 * the new price: with lenses of 200 and 300, picking 300 turns the 200 row into "省 RMB 100.0".
	 */
	public void lensClick(View v) {
		GoodsBean gb = (GoodsBean) v.getTag();
		lensDesc.setText(gb.getGoodstitle());
		lensoid = gb.getGoodsoid();
		lensPrice = gb.getLprice();
		buildLenses(newLens);
		totalPrice();
	}

	public void initAccessory() {
	}

	/**
	 * Example: offset 20, frame 300 and lens 200 give 520.0, shown as the text "520.0" because a
	 * double is joined to a string.
	 */
	private void totalPrice() {
		double price = this.defaultDoc.getPriceoffset() + basePrice + lensPrice;
		this.price.setText(price + "");
	}


	/**
	 * Lens rows on screen. The first package reply fills it, a lens-screen result replaces it, and
	 * a try-in result clears it so the next reply fills it again.
	 */
	private List<GoodsBean> newLens = new ArrayList<>();

	/**
	 * Asks for the package lenses of the selected doc and lens; the reply comes back as LOAD_LENS.
	 */
	public void initLenses() {
		Map<String, String> params = new HashMap<>();
		params.put("query.oid", defaultDoc.getFramesdocoid());
		params.put("query.soid", lensoid);

		super.doRequest("http://api.shop.example:8088/bmyweb/goods_pkglenses.action", params,
				new TypeToken<BeanWrapper<List<GoodsBean>>>() {
				}.getType(), LOAD_LENS);
	}


	/**
	 * Sends two requests keyed by the selected doc's oid: page 1 of its comments with 2 per page,
	 * and its evaluation counts.
	 */
	public void initComment(String docoid) {
		Map<String, String> params = new HashMap<>();
		params.put("cmt.goodsoid", defaultDoc.getFramesdocoid());
		params.put("cmt.goodstype", "F");
		params.put("cmt.page", "1");
		params.put("cmt.persize", "2");

		super.doRequest("http://api.shop.example:8088/bmyweb/comment_queryComments.action", params,
				new TypeToken<BeanWrapper<List<CommentBean>>>() {
				}.getType(), LOAD_COMMENT);

		// The evaluation request gets a map of its own: the comments request reads its map only
		// when it is sent.
		params = new HashMap<>();
		params.put("eva.goodstype", "F");
		params.put("eva.goodsoid", defaultDoc.getFramesdocoid());


		super.doRequest("http://api.shop.example:8088/bmyweb/comment_queryEva.action", params,
				new TypeToken<BeanWrapper<CommentEvaBean>>() {
				}.getType(), LOAD_EVA);
	}


	/**
	 * Hides the no-comments label and redraws the rows. An empty account shows a fixed label, and
	 * any other account is shown after a prefix. Content of 15 or more characters is cut to 15
	 * plus "...", so exactly 15 characters also gains the dots.
	 */
	public void buildComment(List<CommentBean> list) {
		noComments.setVisibility(View.GONE);
		commentsContainer.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(getApplicationContext());

		for (CommentBean comment : list) {
			View convertView = inflater.inflate(R.layout.detail_comment_list_item, commentsContainer, false);
			TextView comment_cust = (TextView) convertView.findViewById(R.id.detail_comment_cust);
			comment_cust.setText((LangUtils.isEmpty(comment.getAccount()) ? "匿名用户" : "用户" + comment.getAccount()));

			TextView comment_content = (TextView) convertView.findViewById(R.id.detail_comment_cotent);
			String content = comment.getCmtcontent();

			if (content.length() >= 15) {
				content = content.substring(0, 15) + "...";
			}
			comment_content.setText(content);

			TextView comment_ts = (TextView) convertView.findViewById(R.id.detail_commnet_ts);
			comment_ts.setText(comment.getTs());

			commentsContainer.addView(convertView);
		}
	}

	public void buildEva(CommentEvaBean eva) {
		// Example: 5 good, 2 medium and 1 bad give a count of 8.
		int total = eva.getGood() + eva.getMedium() + eva.getBad();

		goodsEva.setText("(评论人数" + total + "人)");
	}

	/**
	 * Asks for recommendations for the selected doc with a page size of 3; the reply comes back as
	 * LOAD_RECOMMEND.
	 */
	public void initRecommend() {
		Map<String, String> params = new HashMap<>();
		params.put("oid", defaultDoc.getFramesdocoid());
		params.put("persize", "3");
		super.doRequest("http://api.shop.example:8088/bmyweb/goods_recommends.action", params,
				new TypeToken<BeanWrapper<List<FrameDocBean>>>() {
				}.getType(), LOAD_RECOMMEND);
	}

	/**
	 * Makes one grid cell for each image with order 2 across the docs, with the doc oid as its
	 * value. A doc with none adds no cell, and a doc with several adds several.
	 */
	private void buildRecommends(List<FrameDocBean> reclist) {
		detailRecommend.setVisibility(View.VISIBLE);
		List<BaseAdapterVo> imgUrls = new ArrayList<>();

		for (FrameDocBean gb : reclist) {

			for (GoodsImageBean gib : gb.getImages()) {
				if (gib.getImageorder() == 2) {
					BaseAdapterVo vo = new BaseAdapterVo();
					vo.setImageurl(gib.getImagefile());
					vo.setLocal(false);
					vo.setValue(gb.getFramesdocoid());
					imgUrls.add(vo);
				}
			}
		}
		BrandAdapter brand = new BrandAdapter(imgUrls, R.layout.common_image, detailRecommend, 3, imgUrls.size(), getImageLoader());
		detailRecommend.setAdapter(brand);
	}

	/**
	 * Opens a new detail page for the tapped doc with the current lens oid. No entry type is sent,
	 * so the new page uses the grid default.
	 */
	@ItemClick(R.id.detail_recommend)
	public void recommendClick(int pos) {
		Intent intent = new Intent(getApplicationContext(), FramesDetailActivity_.class);
		intent.putExtra("goodsoid", ((BaseAdapterVo) detailRecommend.getItemAtPosition(pos)).getValue());
		intent.putExtra("goodsosid", lensoid);
		startActivity(intent);
	}


	/**
	 * Lights only the point at the page index and clears the others.
	 */
	private void setCurrentPointer(int inx) {
		for (int i = 0; i < banner_pointer.getChildCount(); i++) {
			banner_pointer.getChildAt(i).setActivated(inx == i);
		}
	}

	/**
	 * Every case acts only when the wrapper flag is set, except where it shows a message or clears
	 * the view on failure.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void onResponse(Object response, int type) {
		super.onResponse(response, type);
		BeanWrapper wrapper = (BeanWrapper) response;
		switch (type) {
			case LOAD_DETAIL:
				if (wrapper.isFlag()) {
					try {
						// The detail reply is read by position, frame first and then lens, to
						// match the request in initDetail.
						List<Object> res = (List<Object>) wrapper.getData();
						frame = new Gson().fromJson((JsonObject) res.get(0), FrameBean.class);
						defLens = new Gson().fromJson((JsonObject) res.get(1), LensBean.class);
						// Without docs the first load has no colour to show or order: the page
						// closes as on a failed detail request.
						if (defaultDoc == null && LangUtils.isEmpty(frame.getFramesdoc())) {
							this.showToast("哦哦，出错了。。");
							this.finish();
							break;
						}
						// buildDesc runs first because initLenses reads the defaultDoc and lensoid
						// that it sets.
						this.buildDesc(defLens);
						this.initLenses();
						this.initAccessory();
					}catch (JsonSyntaxException e) {
						LogHelper.log(LogHelper.ERROR, e);
						this.showToast("哦哦，出错了。。");
					}
				} else {
					this.showToast(wrapper.getMsg());
					this.finish();
				}
				break;
			case LOAD_LENS:
				if(wrapper.isFlag()) {
					try {
						lenses = (List<GoodsBean>) wrapper.getData();
						// The reply only fills newLens when it is empty, so a list that already
						// holds a lens picked on the lens screen stays as it is; lenses is still
						// updated.
						if (LangUtils.isEmpty(newLens)) {
							newLens.addAll(lenses);
						}
						buildLenses(newLens);
					}catch (JsonSyntaxException e) {
						LogHelper.log(LogHelper.ERROR, e);
						this.showToast("哦哦，出错了。。");
						this.finish();
					}
				}else {
					// A failed lens reply leaves the current lens rows as they are.
					LogHelper.log(LogHelper.INFO, "pkg lens is null");
				}
				break;
			case LOAD_EVA:
				if(wrapper.isFlag()) {
					CommentEvaBean eva = (CommentEvaBean) wrapper.getData();
					buildEva(eva);
				}
				break;
			case LOAD_COMMENT:
				if (wrapper.isFlag()) {
					List<CommentBean> comments = (List<CommentBean>) wrapper.getData();
					buildComment(comments);
				} else {
					// A failed comment reply clears old rows and shows the no-comments label.
					this.commentsContainer.removeAllViews();
					this.noComments.setVisibility(View.VISIBLE);
				}
				break;
			case LOAD_RECOMMEND:
				if (wrapper.isFlag()) {
					List<FrameDocBean> lt = (List<FrameDocBean>) wrapper.getData();
					buildRecommends(lt);
				}
				break;
			case LOAD_ACCESSORY:
				if (wrapper.isFlag()) {
					List<AccessoryBean> accessorys = (List<AccessoryBean>) wrapper.getData();
					buildAccessorys(accessorys);
				}
				break;
		}
	}

	@ViewById(R.id.accessory)
	protected FlowLayout accessory;

	/**
	 * Adds one image cell per accessory to the flow layout; an empty list adds nothing.
	 */
	private void buildAccessorys(List<AccessoryBean> accessorys) {
		if (!LangUtils.isEmpty(accessorys)) {
			LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
			for (AccessoryBean bean : accessorys) {
				View v = inflater.inflate(R.layout.goods_common_image, null);
				ImageView view = (ImageView) v.findViewById(R.id.mr_common_image_main);
				accessory.addView(v);
			}
		}
	}

	@Click({
			R.id.detail_frame_info,
			R.id.detail_service_info,
			R.id.detail_eva_info
	})
	public void choose(View v) {
		if (!v.isActivated()) {
			for (int i = 0; i < tabContainer.getChildCount(); i++) {
				View child = tabContainer.getChildAt(i);
				if (i == Integer.valueOf(v.getTag().toString())) {
					child.setVisibility(View.VISIBLE);
				} else {
					child.setVisibility(View.GONE);
				}
			}
			for (int i = 0; i < tabSelector.getChildCount(); i++) {
				tabSelector.getChildAt(i).setActivated(false);
			}
			v.setActivated(true);
		}
	}

	@SuppressWarnings("unchecked")
	@Click(R.id.compare)
	public void tryGlasses(View v) {
		try {
			String comparisons = (String) super.getValue("TRY_GOODS_LIST");
			List<GoodsBean> comparisonList = new Gson().fromJson(comparisons, new TypeToken<List<GoodsBean>>(){}.getType());

			// A missing or empty stored value starts a new list.
			if (LangUtils.isEmpty(comparisonList)) {
				comparisonList = new ArrayList<>();
			}

			GoodsBean gb = new GoodsBean();
			gb.setGoodscode(frame.getFramescode());
			gb.setGoodsoid(defaultDoc.getFramesdocoid());
			gb.setGoodsosid(lensoid);
			gb.setGoodstitle(frame.getFramestitle());
			gb.setXcategory("F");
			gb.setGoodssummary(frame.getFramessummary());
			gb.setImages(defaultDoc.getImages());

			// The break right after remove is needed: going on with the for-each loop after
			// changing the list would throw ConcurrentModificationException.
			for (GoodsBean g : comparisonList) {
				if (g.getGoodsoid().equals(defaultDoc.getFramesdocoid())) {
					comparisonList.remove(g);
					break;
				}
			}
			comparisonList.add(0, gb);

			super.addValue("TRY_GOODS_LIST", new Gson().toJson(comparisonList));
			if (inDetailType == TRY_IN_DETAIL) {
				this.finish();
			}
			if (inDetailType == GRID_IN_DETAIL) {
				Intent intent = new Intent(this, TryInActivity.class);
				intent.putExtra("tryInPosition", TryInActivity.DETAIL_TRY_IN);
				startActivityForResult(intent, TRY_REQUEST_CODE);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Logged-in users open the consult list with the doc oid and category "F" in a bundle. Others
	 * go to login, and an OK result calls this again.
	 */
	@Click(R.id.communicate_container)
	public void communicate(View v) {
		if(super.isLogin()) {
			Bundle bundle = new Bundle();
			Intent intent = new Intent(getApplicationContext(), ConsultUserList.class);
			bundle.putString("goodsoid", defaultDoc.getFramesdocoid());
			bundle.putString("category", "F");
			intent.putExtra("goods", bundle);
			startActivity(intent);
		}else {
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), ChooseLoginTypeActivity_.class);
			intent.putExtra("type", 0);
			startActivityForResult(intent, REQ_LOGIN_CONSULT);
		}
	}

	/**
	 * Logged-in users get the collect dialog with a bean for the doc and lens. Others go to login
	 * first, and an OK result calls this again.
	 */
	@Click(R.id.collect_container)
	public void collect(View v) {
		if(super.isLogin()) {
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), DialogActivity_.class);
			GoodsBean gb = new GoodsBean();
			gb.setGoodsoid(defaultDoc.getFramesdocoid());
			gb.setGoodsosid(lensoid);
			gb.setXcategory("F");
			intent.putExtra("goods", gb);
			startActivity(intent);
		}else {
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), ChooseLoginTypeActivity_.class);
			intent.putExtra("type", 0);
			startActivityForResult(intent, REQ_LOGIN_COLLECT);
		}
	}

	/**
	 * Login here is judged by a stored "customeroid" preference. The order screen gets the texts
	 * as shown, so the cost is the string totalPrice wrote, plus the image url of the first
	 * order-2 image.
	 */
	@Click(R.id.buy)
	public void buy(View v) {
		Intent intent = new Intent();
		if(SharedPreferenceHelper.getInstance(getApplicationContext()).isExist("customeroid")) {
			intent.setClass(getApplicationContext(), FrameOrderActvity_.class);
			intent.putExtra("goodsTitle", name.getText());
			intent.putExtra("goodsDesc", frameDesc.getText());
			intent.putExtra("goodsCost", price.getText());
			intent.putExtra("goodsLens", lensDesc.getText());
			intent.putExtra("oid", defaultDoc.getFramesdocoid());
			intent.putExtra("soid", lensoid);
			try {
				for(GoodsImageBean img : defaultDoc.getImages()) {
					if(img.getImageorder() == 2) {
						intent.putExtra("url", img.getImagefile()); break;
					}
				}
			}catch (Exception e) {
				LogHelper.log(LogHelper.INFO, "frame image is null");
			}
			startActivity(intent);
		}else {
			intent.setClass(getApplicationContext(), ChooseLoginTypeActivity_.class);
			intent.putExtra("type", 0);
			startActivityForResult(intent, REQ_LOGIN);
		}
	}

	/**
	 * Lens bean sent to the lens screen. It is built from the default lens the first time moreLens
	 * needs it and reused after that.
	 */
	private GoodsBean lens;

	@Click(R.id.more_lenses)
	public void moreLens(View v) {
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), LensActivity_.class);
		if ( LangUtils.isEmpty(lens) ) {
			lens = new GoodsBean();
			lens.setGoodstitle(defLens.getLensestitle());
			lens.setGoodsoid(defLens.getLensesoid());
			lens.setLprice(defLens.getLprice());
		}
		intent.putExtra("goods", lens);
		startActivityForResult(intent, MORE_LENS);
	}

	private static final int MORE_LENS = 3001;

	/**
	 * Routes each returning screen by its request code. Login codes rerun their action, try-in
	 * reloads the page and the lens screen swaps the lens.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
			case REQ_LOGIN:
				if(resultCode == RESULT_OK) {
					// A successful login resumes with the action that asked for it.
					buy(null);
				}
				break;
			case REQ_LOGIN_CONSULT:
				if(resultCode == RESULT_OK) {
					communicate(null);
				}
				break;
			case REQ_LOGIN_COLLECT:
				if(resultCode == RESULT_OK) {
					collect(null);
				}
				break;
			case TRY_REQUEST_CODE:
				if (RESULT_OK == resultCode) {
					// Takes the tried doc and lens oids so the reload in initDetail asks for them.
					docoid = data.getStringExtra("goodsoid");
					lensoid = data.getStringExtra("goodsosid");
					// The lens list is filled again with the new frame's package lenses.
					newLens.clear();
					initDetail();
				}
				break;
			case MORE_LENS:
				if (resultCode == RESULT_OK) {
					// newLens becomes the package lenses with the picked lens appended, whichever
					// branch runs. For example, [L1, L2] plus L5 gives [L1, L2, L5]. L5 is then
					// made the selected lens, the rows are redrawn and the total is repriced.
					GoodsBean gb = (GoodsBean) data.getSerializableExtra("goods");
					/*
					* 更换已保存的镜片信息
					* */
					if ( LangUtils.isEmpty(newLens) ) {
						newLens.addAll(lenses);
						newLens.add(gb);
					}else {
						newLens.clear();
						newLens.addAll(lenses);
						newLens.add(gb);
					}
					lensDesc.setText(gb.getGoodstitle());
					lensoid = gb.getGoodsoid();
					lensPrice = gb.getLprice();
					buildLenses(newLens);
					totalPrice();
				}
				break;
		}
	}

}
