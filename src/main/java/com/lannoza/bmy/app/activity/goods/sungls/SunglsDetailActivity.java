/*
 * Shows one sunglasses product with its colour variants ("docs"), price, images, comments and
 * recommendations, and lets the user try it on, consult, collect, favourite or buy it. afterViews
 * reads the ids from the launching intent and calls initDetail. Every request goes through the
 * base class doRequest and comes back to onResponse, which is keyed by a request-code constant.
 * The LOAD_DETAIL response runs buildDesc, which sets sungls and defaultDoc and then fires the
 * comment, rating and recommendation requests, so every later handler depends on those two fields
 * already being set. onActivityResult replays consult, collect or buy after a successful login,
 * and reloads the detail when the try-on screen returns new ids.
 */
package com.lannoza.bmy.app.activity.goods.sungls;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renrorel.consult.activity.ConsultUserList;
import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.lannoza.bmy.app.activity.R;
import com.lannoza.bmy.app.activity.common.PhotoGallery_;
import com.lannoza.bmy.app.activity.customer.LoginActivity_;
import com.lannoza.bmy.app.activity.goods.DialogActivity_;
import com.lannoza.bmy.app.activity.goods.tryin.TryInActivity;
import com.lannoza.bmy.app.activity.order.Sungls.SunglsOrderActivity_;
import com.lannoza.bmy.app.adapter.favor.FavorAdapter;
import com.lannoza.bmy.app.adapter.mall.BrandAdapter;
import com.lannoza.bmy.app.adapter.mall.ViewPagerAdapter;
import com.lannoza.bmy.app.bean.comment.CommentBean;
import com.lannoza.bmy.app.bean.comment.CommentEvaBean;
import com.lannoza.bmy.app.bean.goods.sungls.SunglsBean;
import com.lannoza.bmy.app.bean.goods.sungls.SunglsDocBean;
import com.lannoza.bmy.base.library.bean.BaseAdapterVo;
import com.lannoza.bmy.base.library.bean.BeanWrapper;
import com.lannoza.bmy.base.library.utils.LangUtils;
import com.lannoza.bmy.base.library.utils.LogHelper;
import com.lannoza.bmy.base.library.utils.SharedPreferenceHelper;
import com.lannoza.bmy.base.library.view.BmyNavigation;
import com.lannoza.bmy.library.activity.BaseBmyFragmentActivity;
import com.lannoza.bmy.library.bean.favor.FavorBean;
import com.lannoza.bmy.library.bean.goods.GoodsBean;
import com.lannoza.bmy.library.bean.goods.GoodsImageBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.sungls_detail)
public class SunglsDetailActivity extends BaseBmyFragmentActivity {

    private static final String TAG = "FramesDetailActivity";
    @ViewById
    protected BmyNavigation navigation;

    /**
     * Request codes are compared in the onResponse switch, so each one must differ from the
     * others; the login codes and the try-on code 2001 are likewise matched in onActivityResult.
     */
    private final int LOAD_DETAIL = 1001;

    @ViewById(R.id.goods_detail_img_view_pager)
    protected ViewPager banners;

    @ViewById(R.id.detail_goods_info_name)
    protected TextView name;

    @ViewById(R.id.detail_goods_info_framedesc)
    protected TextView frameDesc;

    @ViewById(R.id.detail_goods_info_lensdesc)
    protected TextView lensDesc;

    @ViewById(R.id.goods_price_total)
    protected TextView price;

    @ViewById(R.id.detail_docs)
    protected GridView docsGrid;

    @ViewById(R.id.goods_detail_container)
    protected ViewGroup detailContainer;

    @ViewById(R.id.detail_service_container)
    protected ViewGroup serviceContainer;

    //-------------- Comment -------------------
    @ViewById(R.id.comments_container)
    protected ViewGroup commentsContainer;

    @ViewById(R.id.goods_eva)
    protected TextView goodsEva;
    @ViewById(R.id.no_comments)
    protected TextView noComments;

    /**
     * Both codes are requested together by initComment; their responses can arrive in either order
     * because each handler only touches its own views.
     */
    private final int LOAD_EVA = 1003;
    private final int LOAD_COMMENT = 1004;

    //-------------Recommend---------
    private final int LOAD_RECOMMEND = 1005;

    @ViewById(R.id.detail_recommend)
    protected GridView detailRecommend;

    //-------------lens list----------------
    @ViewById(R.id.detail_lenses)
    protected ViewGroup lensList;

    private List<GoodsBean> lenses;

    private double lensPrice;

    /**
     * Id of the doc to select. It comes from the "goodsoid" extra, can be replaced by the try-on
     * result, and buildDesc matches it against each doc's sundocoid.
     */
    private String docoid;

    /**
     * Lens id from the "goodsosid" extra. It is passed on unchanged to the try-on list, to
     * recommendations and to the order; buy sends type "S" when it is empty and "U" otherwise.
     */
    private String lensoid;

    private SunglsBean sungls;
    /**
     * Currently selected doc. It stays null until the first detail response, and price, images,
     * comments, favourites, try-on, consult, collect and buy all read it.
     */
    private SunglsDocBean defaultDoc;

    /**
     * Decides what tryGlasses does after saving: 2006 closes this screen, 2005 opens the try-on
     * screen, and any other value only saves.
     */
    private int inDetailType;

    /**
     * Request codes for the login screen; each one tells onActivityResult which action to repeat
     * after a successful login.
     */
    private final int REQ_LOGIN = 1006;
    private final int REQ_LOGIN_CONSULT = 1007;
    private final int REQ_LOGIN_COLLECT = 1008;

    @ViewById(R.id.detail_tab_container)
    protected ViewGroup tabContainer;

    @ViewById(R.id.goods_detail_selector)
    protected ViewGroup tabSelector;

    @AfterViews
    public void afterViews() {
        Intent intent = getIntent();
        docoid = intent.getStringExtra("goodsoid");
        lensoid = intent.getStringExtra("goodsosid");
        // When the caller passes no "inDetailType" extra, 2005 is used, so tryGlasses opens the
        // try-on screen.
        inDetailType = intent.getIntExtra("inDetailType", 2005);
        navigation.setOnNavigationClickListener(new BmyNavigation.onNavigationClickListener() {
            @Override
            public void onSettingCick(View view) {
            }

            @Override
            public void onTitleClick(View view) {
            }

            @Override
            public void onBackClick(View view) {
                SunglsDetailActivity.this.finish();
            }
        });
        initDetail();
    }

    /**
     * Requests the product by docoid with type "S". Gson parses the response into
     * BeanWrapper<SunglsBean> through the TypeToken and hands it to onResponse as LOAD_DETAIL. It
     * runs from afterViews and again after a try-on result.
     */
    private void initDetail() {
        //request detail data
        Map<String, String> params = new HashMap<>();
        params.put("query.oid", docoid);
        params.put("query.type", "S");
        super.doRequest("http://api.shop.example:8088/bmyweb/goods_goodsDetail.action", params, new TypeToken<BeanWrapper<SunglsBean>>() {
        }.getType(), LOAD_DETAIL);
    }

    @ViewById(R.id.goods_detail_img_view_pager_points)
    protected ViewGroup banner_pointer;

    /**
     * Builds one pager page and one indicator dot for each image whose imageorder is 3 to 9,
     * keeping the list's order. For orders [2, 3, 5, 12] it gives two pages and two dots. Orders 2
     * and 11 to 99 are used by the thumbnails and the detail images instead.
     */
    private void buildBanners(List<GoodsImageBean> list) {
        // Cleared first because a doc change calls this again; the new adapter replaces the pages,
        // but the dots would otherwise pile up.
        banner_pointer.removeAllViews();
        //init banner
        banners.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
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
        LinearLayout.LayoutParams pointParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 8);
        pointParam.weight = 1;
        ArrayList<ImageView> baList = new ArrayList<>();

        // Holds the shown images in the same order as the pages, so banners.getCurrentItem() is
        // also a valid index into this list for the gallery.
        final ArrayList<GoodsImageBean> bas = new ArrayList<>();

        final LayoutInflater flater = LayoutInflater.from(this.getApplicationContext());
        // Any exception, such as one from a null image list, is dropped; the pages built up to
        // that point are kept.
        try {
            for (int i = 0; i < list.size(); i++) {
                final GoodsImageBean bb = list.get(i);

                if (bb.getImageorder() >= 3 && bb.getImageorder() <= 9) {
                    ImageView bannerImg = (ImageView) flater.inflate(R.layout.common_image, null);
                    bannerImg.setTag(bb);
                    super.getImageLoader().displayImage(bb.getImagefile(), bannerImg, LangUtils.getDisplayImageOptions(true), new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String s, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {

                        }

                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                            // Fits the pager to the screen width and scales its height. For
                            // example, on a 1080-pixel-wide screen a 540x300 bitmap gives scale
                            // 2.0 and height 600. Each completed load resizes it again, so the
                            // last image to finish decides the size.
                            DisplayMetrics dm = SunglsDetailActivity.this.getResources().getDisplayMetrics();
                            double scale = (dm.widthPixels * 1.0) / bitmap.getWidth();
                            LangUtils.setViewSize(banners, dm.widthPixels, (int) (bitmap.getHeight() * scale));
                        }

                        @Override
                        public void onLoadingCancelled(String s, View view) {

                        }
                    });
                    baList.add(bannerImg);
                    bas.add(bb);

                    bannerImg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(SunglsDetailActivity.this.getApplicationContext(), PhotoGallery_.class);
                            intent.putExtra("photos", bas);
                            intent.putExtra("actived", banners.getCurrentItem());
                            SunglsDetailActivity.this.startActivity(intent);
                        }
                    });

                    ImageView piv = (ImageView) getLayoutInflater().inflate(R.layout.point_view, null);
                    banner_pointer.addView(piv);
                }
            }
        } catch (Exception e) {

        }
        // Pages and dots are added in pairs, so when there is at least one page, dot 0 exists and
        // is lit to match the first page.
        if (!LangUtils.isEmpty(baList)) {
            ViewPagerAdapter bp = new ViewPagerAdapter(baList);
            banners.setAdapter(bp);
            banner_pointer.getChildAt(0).setActivated(true);
        } else {
            // With no qualifying image, a single placeholder page is shown and no dots are added.
            ImageView bannerImg = (ImageView) flater.inflate(R.layout.common_image, null);
            bannerImg.setImageResource(R.drawable.bmy_ic_empty);
            baList.add(bannerImg);
            ViewPagerAdapter bp = new ViewPagerAdapter(baList);
            banners.setAdapter(bp);
        }
    }

    /**
     * Picks the doc whose sundocoid equals docoid. If several match, the last one wins. If none
     * matches, defaultDoc keeps its previous value, or is the first doc on the first load (a first
     * load without docs never gets here). Everything after this reads defaultDoc.
     */
    public void buildDesc() {
        List<SunglsDocBean> list = sungls.getSundoc();
        if (LangUtils.isEmpty(list)) {
            LogHelper.log(LogHelper.ERROR, "frame's docs is null");
        } else {
            for (SunglsDocBean doc : list) {
                if (docoid.equals(doc.getSundocoid())) {
                    defaultDoc = doc;
                }
            }
            if (defaultDoc == null) {
                defaultDoc = list.get(0);
            }
        }
        buildBanners(defaultDoc.getImages());
        name.setText(sungls.getSuntitle());
        // Code and texture name are joined with no separator between them.
        frameDesc.setText(sungls.getSuncode() + sungls.getXtextures().getDict2value());
        // basePrice has to be set before totalPrice runs below; otherwise the first total would
        // use 0.
        basePrice = sungls.getLprice();
        buildDocs(sungls.getSundoc());
        totalPrice();
        buildDetailImgs();
        initComment(defaultDoc.getSundocoid());
        initRecommend();
    }

    /**
     * Builds one grid cell per doc, in order, so a grid position is also an index into
     * getSundoc(). The thumbnail is the imagefilec of the last image with order 2; it is an empty
     * string when there is none or the image list throws. idx is the position of defaultDoc: for
     * docs A, B, C with B selected it is 1, and it stays -1 if nothing matches.
     */
    public void buildDocs(List<SunglsDocBean> docs) {
        List<BaseAdapterVo> vos = new ArrayList<>();
        int idx = -1;
        if (!LangUtils.isEmpty(docs)) {
            for (int i = 0; i < docs.size(); i++) {
                SunglsDocBean doc = docs.get(i);
                String url = "";
                try {
                    for (GoodsImageBean image : doc.getImages()) {
                        if (image.getImageorder() == 2) {
                            url = image.getImagefilec();
                        }
                    }
                } catch (Exception e) {
                }
                if (defaultDoc.getSundocoid().equals(doc.getSundocoid())) {
                    idx = i;
                }
                BaseAdapterVo vo = new BaseAdapterVo(null, doc.getSundocoid(), url);
                vos.add(vo);
            }
            BrandAdapter adapter = new BrandAdapter(vos, R.layout.goods_common_image, docsGrid, 3, docs.size(), getImageLoader());
            adapter.setActive(idx);
            docsGrid.setAdapter(adapter);
        }
    }

    /**
     * Appends every image with order 11 to 99 to the detail area in list order, after clearing the
     * previous doc's images.
     */
    public void buildDetailImgs() {
        List<GoodsImageBean> list = defaultDoc.getImages();
        detailContainer.removeAllViews();
        if (!LangUtils.isEmpty(list)) {
            for (GoodsImageBean img : list) {
                if (11 <= img.getImageorder() && img.getImageorder() <= 99) {
                    View convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.common_image, null);
                    getImageLoader().displayImage(img.getImagefile(), (ImageView) convertView);
                    detailContainer.addView(convertView);
                }
            }
        }
    }

    /**
     * The position maps straight into getSundoc() because buildDocs added one cell per doc in the
     * same order. Only the selected doc's comments, banners, detail images and price are
     * refreshed; recommendations and the grid adapter are left as they are.
     */
    @ItemClick(R.id.detail_docs)
    public void docClick(int i) {
        for (int j = 0; j < docsGrid.getChildCount(); j++) {
            // Lights the tapped cell's active marker and turns off the marker on every other
            // child.
            docsGrid.getChildAt(j).findViewById(R.id.mr_common_image_active).setActivated(i == j);
        }
        defaultDoc = sungls.getSundoc().get(i);//change default doc
        initComment(defaultDoc.getSundocoid());
        buildBanners(defaultDoc.getImages());//update images
        buildDetailImgs();

        totalPrice();//refresh total price
    }

    /**
     * Adds the doc's price offset to the base and lens prices. For example, 299.0 + 20.0 + 0.0
     * shows "319.0", because a double concatenated to a string keeps its decimal part.
     */
    private void totalPrice() {
        double price = defaultDoc.getPriceoffset() + basePrice + lensPrice;
        this.price.setText("" + price);
    }

    //------------BEGIN COMMENTS---------------
    public void initComment(String docoid) {
        Map<String, String> params = new HashMap<>();
        // Fetches the first page of comments, 2 per page, for the current doc. The rating request
        // gets a map of its own: the comments request reads its map only when it is sent.
        params.put("cmt.goodsoid", defaultDoc.getSundocoid());
        params.put("cmt.goodstype", "S");
        params.put("cmt.page", "1");
        params.put("cmt.persize", "2");
        super.doRequest("http://api.shop.example:8088/bmyweb/comment_queryComments.action", params, new TypeToken<BeanWrapper<List<CommentBean>>>() {
        }.getType(), LOAD_COMMENT);
        params = new HashMap<>();
        params.put("eva.goodstype", "S");
        params.put("eva.goodsoid", defaultDoc.getSundocoid());
        super.doRequest("http://api.shop.example:8088/bmyweb/comment_queryEva.action", params, new TypeToken<BeanWrapper<CommentEvaBean>>() {
        }.getType(), LOAD_EVA);
    }

    /**
     * Hides the "no comments" text and replaces all rows with one per comment. An empty account
     * shows an anonymous label; otherwise the account gets a prefix. Content of 15 characters or
     * more is cut to its first 15 plus "...", so even an exactly 15-character comment gets the
     * ellipsis.
     */
    public void buildComment(List<CommentBean> list) {
        noComments.setVisibility(View.GONE);
        commentsContainer.removeAllViews();
        final LayoutInflater inflater = LayoutInflater.from(this.getApplicationContext());
        for (CommentBean comment : list) {
            // Inflating against the container without attaching gives the row the container's
            // layout params; addView then attaches it.
            View convertView = inflater.inflate(R.layout.detail_comment_list_item, commentsContainer, false);
            TextView comment_cust = (TextView) convertView.findViewById(R.id.detail_comment_cust);
            comment_cust.setText(LangUtils.isEmpty(comment.getAccount()) ? "匿名用户" : "用户" + comment.getAccount());
            TextView comment_content = (TextView) convertView.findViewById(R.id.detail_comment_cotent);
            String content = comment.getCmtcontent();
            if (content.length() >= 15) content = content.substring(0, 15) + "...";
            comment_content.setText(content);
            TextView comment_ts = (TextView) convertView.findViewById(R.id.detail_commnet_ts);
            comment_ts.setText(comment.getTs());
            commentsContainer.addView(convertView);
        }
    }

    /**
     * The count is the sum of good, medium and bad ratings; for 5, 2 and 1 it shows 8.
     */
    public void buildEva(CommentEvaBean eva) {
        int total = eva.getGood() + eva.getMedium() + eva.getBad();
        goodsEva.setText("(评论人数" + total + "人)");
    }


    //-------------BEGIN Recommend--------------

    public void initRecommend() {
        Map<String, String> params = new HashMap<>();
        // Asks for up to 3 recommendations for the current doc. They are parsed as SunglsDocBean.
        params.put("oid", defaultDoc.getSundocoid());
        params.put("persize", 3 + "");
        super.doRequest("http://api.shop.example:8088/bmyweb/goods_recommends.action", params, new TypeToken<BeanWrapper<List<SunglsDocBean>>>() {
        }.getType(), LOAD_RECOMMEND);
    }


    /**
     * Adds one tile per image of order 2 in each recommended doc, so a doc with two such images
     * gives two tiles and a doc with none gives no tile. Each tile keeps its doc id as its value
     * for recommendClick.
     */
    private void buildRecommends(List<SunglsDocBean> reclist) {
        detailRecommend.setVisibility(View.VISIBLE);
        final ArrayList<BaseAdapterVo> imgUrls = new ArrayList<>();
        for (SunglsDocBean gb : reclist) {
            for (GoodsImageBean gib : gb.getImages()) {
                if (gib.getImageorder() == 2) {
                    BaseAdapterVo vo = new BaseAdapterVo();
                    vo.setImageurl(gib.getImagefile());
                    vo.setLocal(false);
                    vo.setValue(gb.getSundocoid());
                    imgUrls.add(vo);
                }
            }
        }
        BrandAdapter brand = new BrandAdapter(imgUrls, R.layout.common_image, detailRecommend, 3, imgUrls.size(), getImageLoader());
        detailRecommend.setAdapter(brand);
    }

    /**
     * Opens another instance of this screen for the tapped doc with the same lens id. No
     * inDetailType is passed, so the new screen uses 2005.
     */
    @ItemClick(R.id.detail_recommend)
    public void recommendClick(int i) {
        Intent intent = new Intent(getApplicationContext(), SunglsDetailActivity_.class);
        intent.putExtra("goodsoid", ((BaseAdapterVo) detailRecommend.getItemAtPosition(i)).getValue());
        intent.putExtra("goodsosid", lensoid);
        startActivity(intent);
    }

    private void setCurrentPointer(int inx) {
        for (int i = 0; i < banner_pointer.getChildCount(); i++) {
            banner_pointer.getChildAt(i).setActivated(inx == i);
        }
    }

    /**
     * Runs the base handling first, then dispatches on the request code. A failed detail load
     * shows the server message and closes the screen. A JSON error only shows a toast and keeps
     * the screen open.
     */
    @Override
    public void onResponse(Object response, int type) {
        super.onResponse(response, type);
        BeanWrapper wrapper = (BeanWrapper) response;
        switch (type) {
            case LOAD_DETAIL: {
                if (wrapper.isFlag()) {
                    try {
                        sungls = (SunglsBean) wrapper.getData();
                        // Without docs the first load has no colour to show or order: the screen
                        // closes as on a failed load.
                        if (defaultDoc == null && LangUtils.isEmpty(sungls.getSundoc())) {
                            showToast("哦哦，出错了。。");
                            finish();
                            // This break leaves the whole switch, so buildDesc is skipped.
                            break;
                        }
                        buildDesc();
                    } catch (JsonSyntaxException js) {
                        LogHelper.log(LogHelper.ERROR, js);
                        showToast("哦哦，出错了。。");
                    }
                } else {
                    showToast(wrapper.getMsg());
                    finish();
                }
            }
            break;
            case LOAD_EVA: {
                if (wrapper.isFlag()) {
                    CommentEvaBean eva = (CommentEvaBean) wrapper.getData();
                    buildEva(eva);
                }
            }
            break;
            case LOAD_COMMENT: {
                if (wrapper.isFlag()) {
                    List<CommentBean> comments = (List<CommentBean>) wrapper.getData();
                    buildComment(comments);
                } else {
                    // A failed comment request clears any earlier rows and shows the "no comments"
                    // text.
                    commentsContainer.removeAllViews();
                    noComments.setVisibility(View.VISIBLE);
                }
            }
            break;
            case LOAD_RECOMMEND: {
                if (wrapper.isFlag()) {
                    List<SunglsDocBean> lt = (List<SunglsDocBean>) wrapper.getData();
                    buildRecommends(lt);
                }
            }
            break;
            case LOAD_FAVOR_LIST: {
                if (wrapper.isFlag()) {
                    favors = (List<FavorBean>) wrapper.getData();
                } else {
                    // Even on failure the popup is still built and shown, just with no list.
                    favors = null;
                }
                buildFavors();
            }
            break;
            case ADD_FAVOR: {
                showToast(wrapper.getMsg());
                if (wrapper.isFlag()) {
                    // After a new favourite is added, the customer's favourite list is fetched
                    // again using the id stored in preferences; the result comes back as
                    // UPDATE_FAVOR_LIST.
                    Map<String, String> params = new HashMap<>();
                    params.put("custoid", (String) SharedPreferenceHelper.getInstance(getApplicationContext()).getValue("customeroid"));
                    super.doRequest("http://api.shop.example:8088/bmyweb/favorite_getFavortBycust.action", params, new TypeToken<BeanWrapper<List<FavorBean>>>() {
                    }.getType(), UPDATE_FAVOR_LIST);
                }
            }
            break;
            case ADD_FAVOR_GOOD: {
                showToast(wrapper.getMsg());
            }
            break;
            case UPDATE_FAVOR_LIST: {
                if (wrapper.isFlag()) {
                    favors = (List<FavorBean>) wrapper.getData();
                } else {
                    favors = null;
                }
                // Relies on favorAdapter having been created by buildFavors, which is the screen
                // that sends the add and remove requests leading here.
                favorAdapter.setFavors(favors);
                favorAdapter.notifyDataSetInvalidated();
            }
            break;
            case RM_FAVOR: {
                if (wrapper.isFlag()) {
                    // On a successful removal the list is fetched again, the same way as after an
                    // add; the toast is shown either way.
                    Map<String, String> params = new HashMap<>();
                    params.put("custoid", (String) SharedPreferenceHelper.getInstance(getApplicationContext()).getValue("customeroid"));
                    super.doRequest("http://api.shop.example:8088/bmyweb/favorite_getFavortBycust.action", params, new TypeToken<BeanWrapper<List<FavorBean>>>() {
                    }.getType(), UPDATE_FAVOR_LIST);
                }
                showToast(wrapper.getMsg());
            }
            break;
        }
    }

    //------------------------功能----------------------
    private final int ADD_FAVOR = 1032;
    private final int ADD_FAVOR_GOOD = 1033;

    private final int UPDATE_FAVOR_LIST = 2003;

    /**
     * One popup instance is reused: buildFavors resets its size and content and shows it again on
     * each call.
     */
    private PopupWindow popupWindow = new PopupWindow();

    private final int LOAD_FAVOR_LIST = 1031;

    @ViewById(R.id.frame_detail)
    protected View frameDetail;

    private FavorAdapter favorAdapter;

    /**
     * Popup content, inflated once and kept, so listeners are set on the same views each time;
     * each setOnClickListener replaces the previous one.
     */
    private ViewGroup displays;
    private List<FavorBean> favors = new ArrayList<>();

    private final int RM_FAVOR = 3001;

    /**
     * The no-argument Handler binds to the creating thread's Looper, here the UI thread. It is
     * given to FavorAdapter, and a message with what 0 and a "tagoid" entry sends the request that
     * removes that favourite.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    String tagoid = msg.getData().getString("tagoid");
                    Map<String, String> params = new HashMap<>();
                    params.put("tag.favoriteoid", tagoid);
                    SunglsDetailActivity.this.doRequest("http://api.shop.example:8088/bmyweb/favorite_rmFavorItme.action", params, new TypeToken<BeanWrapper>() {
                    }.getType(), RM_FAVOR);
                }
            }
        }
    };

    /**
     * Fills and shows the favourites popup. The new button reveals the name field; add requires a
     * non-empty name and sends it with fixed tag and description texts; tapping a row's front view
     * adds the current product to that favourite.
     */
    private void buildFavors() {
        if (LangUtils.isEmpty(displays)) {
            displays = (ViewGroup) LayoutInflater.from(getApplicationContext()).inflate(R.layout.popup_display, null);
        }
        displays.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        final TextView newFavor = (TextView) displays.findViewById(R.id.new_favor);
        final LinearLayout favorAddArea = (LinearLayout) displays.findViewById(R.id.favor_add_area);
        final EditText favorName = (EditText) favorAddArea.findViewById(R.id.favor_name);
        newFavor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setVisibility(View.GONE);
                favorName.setText("");
                favorAddArea.setVisibility(View.VISIBLE);
            }
        });
        favorAddArea.findViewById(R.id.add_favor).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LangUtils.isEmpty(favorName.getText().toString())) {
                    showToast("请先填写展架名称");
                } else {
                    Map<String, String> params = new HashMap<>();
                    params.put("tag.customeroid", (String) SharedPreferenceHelper.getInstance(SunglsDetailActivity.this.getApplicationContext()).getValue("customeroid"));
                    params.put("tag.favoritename", favorName.getText().toString());
                    params.put("tag.favoritetag", "暂无");
                    params.put("tag.favoritedesc", "暂无");
                    SunglsDetailActivity.this.doRequest("http://api.shop.example:8088/bmyweb/favorite_addFavor.action", params, new TypeToken<BeanWrapper>() {
                    }.getType(), ADD_FAVOR);
                    favorAddArea.setVisibility(View.GONE);
                    newFavor.setVisibility(View.VISIBLE);
                }
            }
        });
        SwipeListView lv = (SwipeListView) displays.findViewById(R.id.displays_list);
        if (LangUtils.isEmpty(favorAdapter)) {
            favorAdapter = new FavorAdapter(favors, this.getImageLoader(), R.layout.displays_list_item, handler);
            lv.setAdapter(favorAdapter);
        } else {
            favorAdapter.notifyDataSetChanged();
        }
        lv.setSwipeListViewListener(new BaseSwipeListViewListener() {
            @Override
            public void onClickFrontView(int position) {
                super.onClickFrontView(position);
                Map<String, String> params = new HashMap<>();
                // The position indexes the current favors field, the same list handed to the
                // adapter on UPDATE_FAVOR_LIST.
                params.put("good.favoriteoid", favors.get(position).getFavoriteoid());
                // The favourite item stores the product's sunoid, not the doc id that the other
                // actions send.
                params.put("good.objoid", defaultDoc.getSunoid());
                params.put("good.category", "S");
                SunglsDetailActivity.this.doRequest("http://api.shop.example:8088/bmyweb/favorite_addFavorItem.action", params, new TypeToken<BeanWrapper>() {
                }.getType(), ADD_FAVOR_GOOD);
            }
        });


        // A focusable popup takes key events such as back; it is centred over the detail view.
        popupWindow.setFocusable(true);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(displays);
        popupWindow.showAtLocation(frameDetail, Gravity.CENTER, 0, 0);
    }

    /**
     * Each tab's tag holds, as text, the index of the panel it shows. Tag "1" shows child 1 and
     * hides children 0 and 2. Clicking the tab that is already active does nothing.
     */
    @Click({R.id.detail_tab_frame, R.id.detail_tab_detail, R.id.detail_tab_comment})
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


    /**
     * Set from the product's lprice in buildDesc; it is 0 until the detail has loaded.
     */
    private double basePrice = 0;

    /**
     * Keeps a most-recent-first try-on list as JSON under "TRY_GOODS_LIST". The current doc is
     * moved to the front: [X, B, Y] with B selected becomes [B, X, Y]. Any exception stops the
     * method silently, and in that case nothing is saved or opened.
     */
    @Click(R.id.try_glasses)
    public void tryGlasses(View v) {
        try {
            String comparisons = (String) getValue("TRY_GOODS_LIST");
            List<GoodsBean> comparisonList = new Gson().fromJson(comparisons, new TypeToken<List<GoodsBean>>() {
            }.getType());
            // A missing or unparsable entry gives no list, so the method starts from an empty one.
            if (LangUtils.isEmpty(comparisonList)) {
                comparisonList = new ArrayList<>();
            }
            GoodsBean gb = new GoodsBean();
            gb.setGoodscode(sungls.getSuncode());
            gb.setGoodsoid(defaultDoc.getSundocoid());
            gb.setGoodsosid(lensoid);
            gb.setGoodstitle(sungls.getSuntitle());
            gb.setXcategory("S");
            gb.setGoodssummary(sungls.getSunsummary());
            gb.setImages(defaultDoc.getImages());
            for (GoodsBean g : comparisonList) {
                if (g.getGoodsoid().equals(defaultDoc.getSundocoid())) {
                    comparisonList.remove(g);
                    // Stopping right after the removal is required, because going on with the
                    // for-each loop after changing the list would throw
                    // ConcurrentModificationException.
                    break;
                }
            }
            comparisonList.add(0, gb);
            addValue("TRY_GOODS_LIST", new Gson().toJson(comparisonList));
            if (inDetailType == 2006) {
                finish();
            }
            if (inDetailType == 2005) {
                Intent intent = new Intent(this, TryInActivity.class);
                intent.putExtra("tryInPosition", TryInActivity.DETAIL_TRY_IN);
                // Request code 2001 brings the chosen doc and lens ids back to onActivityResult.
                startActivityForResult(intent, 2001);
            }

        } catch (Exception e) {
        }
    }

    @Click(R.id.detail_communicate)
    public void communicate(View v) {
        // Not logged in sends the user to login. A successful login from there continues with
        // the consult.
        if (super.isLogin()) {
            Bundle b = new Bundle();
            Intent intent = new Intent(getApplicationContext(), ConsultUserList.class);
            b.putString("goodsoid", defaultDoc.getSundocoid());
            b.putString("category", "S");
            intent.putExtra("goods", b);
            startActivity(intent);
        } else {
            Intent intent = new Intent();
            intent.setClass(getApplicationContext(), LoginActivity_.class);
            intent.putExtra("type", 0);
            startActivityForResult(intent, REQ_LOGIN_CONSULT);
        }

    }

    /**
     * Same login pattern as communicate: logged in, it opens the collect dialog with a GoodsBean
     * for the current doc; otherwise it opens login and retries on success.
     */
    @Click(R.id.detail_collect)
    public void collect(View v) {
        if (super.isLogin()) {
            Intent intent = new Intent();
            intent.setClass(getApplicationContext(), DialogActivity_.class);
            GoodsBean gb = new GoodsBean();
            gb.setGoodsoid(defaultDoc.getSundocoid());
            gb.setXcategory("S");
            intent.putExtra("goods", gb);
            startActivity(intent);
        } else {
            Intent intent = new Intent();
            intent.setClass(getApplicationContext(), LoginActivity_.class);
            intent.putExtra("type", 0);
            startActivityForResult(intent, REQ_LOGIN_COLLECT);
        }
    }

    /**
     * Login is checked by whether a customer id is stored. The order screen receives the texts
     * currently shown, so the title, description, price and lens match what the user sees.
     */
    @Click(R.id.detail_buy)
    public void buy(View v) {
        Intent intent = new Intent();
        if (SharedPreferenceHelper.getInstance(getApplicationContext()).isExist("customeroid")) {
            intent.setClass(getApplicationContext(), SunglsOrderActivity_.class);
            intent.putExtra("goodsTitle", name.getText());
            intent.putExtra("goodsDesc", frameDesc.getText());
            intent.putExtra("goodsCost", price.getText());
            intent.putExtra("goodsLens", lensDesc.getText());
            intent.putExtra("oid", defaultDoc.getSundocoid());
            intent.putExtra("soid", lensoid);
            intent.putExtra("type", LangUtils.isEmpty(lensoid) ? "S" : "U");
            try {
                // The first image of order 2 becomes the order thumbnail. If there is none, no
                // "url" extra is sent; a null image list is logged and the order still opens.
                for (GoodsImageBean img : defaultDoc.getImages()) {
                    if (img.getImageorder() == 2) {
                        intent.putExtra("url", img.getImagefile());
                        break;
                    }
                }
            } catch (Exception e) {
                LogHelper.log(LogHelper.INFO, "frame image is null");
            }
            startActivity(intent);
        } else {
            intent.setClass(getApplicationContext(), LoginActivity_.class);
            intent.putExtra("type", 0);
            startActivityForResult(intent, REQ_LOGIN);
        }
    }

    /**
     * The replayed actions never read their View argument, so passing null is enough. Each one
     * repeats only when the login returns RESULT_OK.
     */
    @Override
    protected void onActivityResult(int reqCode, int resCode, Intent data) {
        super.onActivityResult(reqCode, resCode, data);
        switch (reqCode) {
            case REQ_LOGIN: {
                if (resCode == Activity.RESULT_OK) {
                    buy(null);
                }
            }
            break;
            case REQ_LOGIN_CONSULT: {
                if (resCode == Activity.RESULT_OK) {
                    communicate(null);
                }
            }
            break;
            case REQ_LOGIN_COLLECT: {
                if (resCode == Activity.RESULT_OK) {
                    collect(null);
                }
            }
            break;
            case 2001: {
                if (resCode == Activity.RESULT_OK) {
                    // The try-on screen returns new ids and the detail is requested again.
                    // defaultDoc keeps its old value until buildDesc picks the doc that matches
                    // the new id.
                    docoid = data.getStringExtra("goodsoid");
                    lensoid = data.getStringExtra("goodsosid");
                    initDetail();
                }
            }
            break;
        }
    }
}
