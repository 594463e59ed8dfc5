/*
 * Shows the detail screen for one accessory item, the goods type sent as "A" in every request
 * here. It reads the goods oid from the "goodsoid" extra and requests the detail. Each network
 * call goes through doRequest with an int request code, and the result comes back in onResponse,
 * which switches on that code to the matching build method. A successful detail load fills the
 * views and then starts separate requests for comments, the evaluation count and recommendations.
 * Buy, collect and consult actions open the login screen for a result when the user is not logged
 * in.
 */
package com.lannoza.bmy.app.activity.goods.accessory;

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
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.lannoza.bmy.app.activity.R;
import com.lannoza.bmy.app.activity.common.PhotoGallery_;
import com.lannoza.bmy.app.activity.customer.LoginActivity_;
import com.lannoza.bmy.app.activity.goods.DialogActivity_;
import com.lannoza.bmy.app.activity.goods.frames.FramesDetailActivity_;
import com.lannoza.bmy.app.activity.order.Sungls.SunglsOrderActivity_;
import com.lannoza.bmy.app.adapter.favor.FavorAdapter;
import com.lannoza.bmy.app.adapter.mall.BrandAdapter;
import com.lannoza.bmy.app.adapter.mall.ViewPagerAdapter;
import com.lannoza.bmy.app.bean.comment.CommentBean;
import com.lannoza.bmy.app.bean.comment.CommentEvaBean;
import com.lannoza.bmy.app.bean.goods.accessory.AccessoryBean;
import com.lannoza.bmy.app.bean.goods.frames.FrameDocBean;
import com.lannoza.bmy.app.util.ImageUtils;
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

@EActivity(R.layout.accessory_detail)
public class AccessoryDetailActivity extends BaseBmyFragmentActivity {
    @ViewById(R.id.navigation)
    protected BmyNavigation navigation;
    @ViewById(R.id.goods_detail_img_view_pager)
    protected ViewPager banners;
    @ViewById(R.id.goods_detail_img_view_pager_points)
    protected ViewGroup banner_pointer;
    @ViewById(R.id.detail_goods_info_name)
    protected TextView name;
    @ViewById(R.id.detail_goods_info_desc)
    protected TextView desc;
    @ViewById(R.id.goods_price_total)
    protected TextView price;
    @ViewById(R.id.detail_goods_info_detail_desc)
    protected TextView detail;
    @ViewById(R.id.goods_detail_selector)
    protected ViewGroup tabSelector;
    @ViewById(R.id.detail_tab_container)
    protected ViewGroup tabContainer;
    @ViewById(R.id.goods_detail_container)
    protected ViewGroup detailContainer;
    @ViewById(R.id.detail_service_container)
    protected ViewGroup serviceContainer;
    @ViewById(R.id.goods_eva)
    protected TextView goodsEva;
    @ViewById(R.id.comments_container)
    protected ViewGroup commentsContainer;
    @ViewById(R.id.no_comments)
    protected TextView noComments;
    @ViewById(R.id.detail_recommend)
    protected GridView detailRecommend;
    @ViewById(R.id.clens_param_container)
    public ViewGroup paramContainer;
    /**
     * Anchor view for the favorites popup, which buildFavors shows centered over it.
     */
    @ViewById(R.id.clens_detail)
    protected View clensDetail;
    /**
     * Set only by a successful LOAD_DETAIL response; buildDesc, initRecommend, the recommend tile
     * values, service, buy and the favorite-row click all read it, so they assume the detail has
     * loaded.
     */
    private AccessoryBean accessory;
    /**
     * Oid from the launching intent's "goodsoid" extra; used as the detail query oid and as the
     * goods oid sent by collect.
     */
    private String docoid;
    private final String TAG = "AccessoryDetailActivityBmy";


    /**
     * Request codes are passed to doRequest and come back as the type argument of onResponse, so
     * every code in this class must be distinct, including the favorite codes declared further
     * down.
     */
    private final int LOAD_DETAIL = 1001;

    /**
     * Copied from the accessory's lprice in buildDesc and rendered by totalPrice.
     */
    private double basePrice;
    private final int LOAD_COMMENT = 1004;
    private final int LOAD_RECOMMEND = 1005;
    private final int LOAD_EVA = 1003;


    private final int RM_FAVOR = 3001;
    // Message 0 asks to remove the favor whose oid is passed in the "tagoid" extra
    public Handler handler = new Handler() {
        // FavorAdapter receives this handler in buildFavors; a message with what 0 sends the
        // remove request, and its RM_FAVOR response reloads the favorite list.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    String tagoid = msg.getData().getString("tagoid");
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("tag.favoriteoid", tagoid);
                    doRequest("http://api.shop.example:8088/shopweb/favorite_rmFavorItme.action", params, new TypeToken<BeanWrapper>() {
                    }.getType(), RM_FAVOR);
                    break;
            }
        }
    };


    /**
     * Wires only the back button, which closes the screen; the settings and title callbacks do
     * nothing.
     */
    @AfterViews
    public void afterViews() {

        navigation.setOnNavigationClickListener(new BmyNavigation.onNavigationClickListener() {
            @Override
            public void onSettingCick(View v) {

            }

            @Override
            public void onTitleClick(View v) {

            }

            @Override
            public void onBackClick(View v) {
                finish();
            }
        });
        docoid = getIntent().getStringExtra("goodsoid");
        initDetail();
    }

    /**
     * Loads the accessory detail; its LOAD_DETAIL response stores accessory and calls buildDesc.
     */
    private void initDetail() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("query.oid", docoid);
        params.put("query.type", "A");
        super.doRequest("http://api.shop.example:8088/shopweb/goods_goodsDetail.action", params, new TypeToken<BeanWrapper<AccessoryBean>>() {
        }.getType(), LOAD_DETAIL);
    }

    /**
     * Requires accessory to be set. Comments, evaluation and recommendations are keyed by the
     * bean's own accessory oid rather than the intent extra, and their requests go out only after
     * the visible fields are filled.
     */
    public void buildDesc() {
        buildBanners(accessory.getImages());
        name.setText(accessory.getAccessorytitle());
        desc.setText(accessory.getAccessorycode());
        detail.setText(accessory.getAccessorysummary());
        basePrice = accessory.getLprice();
        totalPrice();
        buildDetailImgs();
        initComment(accessory.getAccessoryoid());
        initRecommend();
        buildParams();
    }

    /**
     * Adds two label/value rows, the brand and the material, each taken from the dict2value of the
     * matching bean field; rows are appended to paramContainer without clearing it first.
     */
    private void buildParams() {
        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
        View brand = inflater.inflate(R.layout.clens_param_item, null);
        wrapView(brand, "品牌", accessory.getXbrand().getDict2value());
        paramContainer.addView(brand);
        View cate = inflater.inflate(R.layout.clens_param_item, null);
        wrapView(cate, "材质", accessory.getAccessorytype().getDict2value());
        paramContainer.addView(cate);
    }

    /**
     * The inflated row must contain views with the ids label and val.
     */
    private void wrapView(View v, String key, String value) {
        TextView label = (TextView) v.findViewById(R.id.label);
        TextView val = (TextView) v.findViewById(R.id.val);
        label.setText(key);
        val.setText(value);
    }

    /**
     * String concatenation of a double uses Java's default formatting, so a price of 59 shows as
     * "59.0"; buy forwards this same text as goodsCost.
     */
    private void totalPrice() {
        price.setText("" + basePrice);
    }

    /**
     * The parameter shadows the docoid field. This method sends two independent requests, page 1
     * with 2 comments per page and the evaluation totals, and their responses can arrive in either
     * order.
     */
    public void initComment(String docoid) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("cmt.goodsoid", docoid);
        params.put("cmt.goodstype", "A");
        params.put("cmt.page", "1");
        params.put("cmt.persize", "2");
        super.doRequest("http://api.shop.example:8088/shopweb/comment_queryComments.action", params, new TypeToken<BeanWrapper<List<CommentBean>>>() {
        }.getType(), LOAD_COMMENT);
        params = new HashMap<String, String>();
        params.put("eva.goodstype", "A");
        params.put("eva.goodsoid", docoid);
        super.doRequest("http://api.shop.example:8088/shopweb/comment_queryEva.action", params, new TypeToken<BeanWrapper<CommentEvaBean>>() {
        }.getType(), LOAD_EVA);
    }

    /**
     * Asks for 3 recommendations for this accessory; the response is read as frame documents, and
     * tapping one opens the frames detail screen.
     */
    public void initRecommend() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("oid", accessory.getAccessoryoid());
        params.put("persize", "3");
        super.doRequest("http://api.shop.example:8088/shopweb/goods_recommends.action", params, new TypeToken<BeanWrapper<List<FrameDocBean>>>() {
        }.getType(), LOAD_RECOMMEND);
    }

    /**
     * Only images whose imageorder is from 11 to 99 inclusive appear here. Banners use 3 to 9 and
     * recommendation tiles use 2, so an image with order 12 lands here, order 5 becomes a banner
     * and order 10 is shown nowhere.
     */
    public void buildDetailImgs() {
        List<GoodsImageBean> list = accessory.getImages();
        // Cleared first so a repeated call does not stack duplicate images.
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


    private void buildBanners(List<GoodsImageBean> list) {
        // Cleared so the number of dots matches the banners built below.
        banner_pointer.removeAllViews();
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
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                8);
        llp.weight = 1;
        ArrayList<ImageView> baList = new ArrayList<ImageView>();
        final ArrayList<GoodsImageBean> bas = new ArrayList<GoodsImageBean>();
        final LayoutInflater flater = LayoutInflater.from(getApplicationContext());
        try {

            // If list is null, list.size() throws and the empty catch swallows the exception, so
            // baList stays empty and the placeholder branch below runs. An exception part way
            // through keeps the banners added so far.
            for (int i = 0; i < list.size(); i++) {
                final GoodsImageBean bb = list.get(i);
                if (bb.getImageorder() >= 3 && bb.getImageorder() <= 9) {
                    final ImageView bannerImg = (ImageView) flater.inflate(
                            R.layout.common_image, null);
                    bannerImg.setTag(bb);
                    super.getImageLoader().displayImage(bb.getImagefile(), bannerImg, LangUtils.getDisplayImageOptions(true), new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                        }

                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                            // Resizes the pager to the screen width and the bitmap height scaled
                            // by the same ratio. For example, a 1080 px wide screen and a 540x400
                            // bitmap give a scale of 2.0 and a pager height of 800. Every banner
                            // that finishes loading resizes the pager again, so the last one to
                            // load decides the height.
                            DisplayMetrics dm = getResources().getDisplayMetrics();
                            double scale = (dm.widthPixels * 1.0) / bitmap.getWidth();
                            LangUtils.setViewSize(banners, dm.widthPixels, (int) (bitmap.getHeight() * scale));
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {

                        }
                    });

                    baList.add(bannerImg);
                    // bas and baList grow together in the same order, so a pager index is also an
                    // index into bas; the gallery gets every banner bean and opens at the current
                    // page.
                    bas.add(bb);
                    bannerImg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getApplicationContext(), PhotoGallery_.class);
                            intent.putExtra("photos", bas);
                            intent.putExtra("actived", banners.getCurrentItem());
                            startActivity(intent);
                        }
                    });
                    // One dot is added per banner, so dot index equals page index, which
                    // setCurrentPointer depends on.
                    ImageView piv = (ImageView) getLayoutInflater().inflate(R.layout.point_view, null);
                    banner_pointer.addView(piv);
                }
            }
        } catch (Exception e) {
        }
        ViewPagerAdapter bp;
        // With at least one banner, the first dot is activated to match page 0. Otherwise a single
        // placeholder image is shown and no dots are added.
        if (!LangUtils.isEmpty(baList)) {
            bp = new ViewPagerAdapter(baList);
            banners.setAdapter(bp);
            banner_pointer.getChildAt(0).setActivated(true);
        } else {
            final ImageView bannerImg = (ImageView) flater.inflate(
                    R.layout.common_image, null);
            bannerImg.setImageResource(R.drawable.bmy_ic_empty);
            baList.add(bannerImg);
            bp = new ViewPagerAdapter(baList);
            banners.setAdapter(bp);
        }
    }

    /**
     * Calls super first, then treats every response as a BeanWrapper whose isFlag marks success;
     * codes not listed here fall through to default and are ignored.
     */
    @Override
    public void onResponse(Object response, int type) {
        super.onResponse(response, type);
        BeanWrapper wrapper = (BeanWrapper) response;
        switch (type) {
            case LOAD_DETAIL:
                if (wrapper.isFlag()) {
                    // If reading the data or building the views throws JsonSyntaxException, the
                    // error is logged, a toast is shown and the screen closes.
                    try {
                        accessory = (AccessoryBean) wrapper.getData();
                        buildDesc();
                    } catch (JsonSyntaxException e) {
                        LogHelper.log(LogHelper.ERROR, e);
                        showToast("哦哦，出错了。。");
                        finish();
                    }
                } else {
                    // On failure the server message is shown and the screen stays open with its
                    // views unfilled.
                    showToast(wrapper.getMsg());
                }
                break;
            case LOAD_EVA:
                if (wrapper.isFlag()) {
                    CommentEvaBean eva = (CommentEvaBean) wrapper.getData();
                    buildEva(eva);
                }
                break;
            case LOAD_COMMENT:
                if (wrapper.isFlag()) {
                    List<CommentBean> comments = (List<CommentBean>) wrapper.getData();
                    buildComment(comments);
                } else {
                    // A failed comment load clears any comment rows and shows the no-comments
                    // label instead.
                    commentsContainer.removeAllViews();
                    noComments.setVisibility(View.VISIBLE);
                }
                break;
            case LOAD_RECOMMEND:
                if (wrapper.isFlag()) {
                    List<FrameDocBean> lt = (List<FrameDocBean>) wrapper.getData();
                    buildRecommends(lt);
                }
                break;
            // Stores the list, or null on failure, and then opens the favorites popup through
            // buildFavors.
            case LOAD_FAVOR_LIST:
                if (wrapper.isFlag()) {
                    favors = (List<FavorBean>) wrapper.getData();
                } else {
                    favors = null;
                }
                buildFavors();
                break;
            // After a new favorite folder is created, the customer's favorite list is requested
            // again under UPDATE_FAVOR_LIST, which only refreshes the adapter and does not reopen
            // the popup.
            case ADD_FAVOR:
                showToast(wrapper.getMsg());
                if (wrapper.isFlag()) {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("custoid", (String) SharedPreferenceHelper.getInstance(getApplicationContext()).getValue("customeroid"));
                    super.doRequest("http://api.shop.example:8088/shopweb/favorite_getFavortBycust.action", params, new TypeToken<BeanWrapper<List<FavorBean>>>() {
                    }.getType(), UPDATE_FAVOR_LIST);
                }
                break;
            case ADD_FAVOR_GOOD:
                showToast(wrapper.getMsg());
                break;
            // Requires favorAdapter to exist, which means buildFavors must already have run.
            case UPDATE_FAVOR_LIST:
                if (wrapper.isFlag()) {
                    favors = (List<FavorBean>) wrapper.getData();
                } else {
                    favors = null;
                }
                favorAdapter.setFavors(favors);
                favorAdapter.notifyDataSetInvalidated();
                break;
            // A successful removal reloads the favorite list; the server message is shown on
            // success and on failure.
            case RM_FAVOR:
                if (wrapper.isFlag()) {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("custoid", (String) SharedPreferenceHelper.getInstance(getApplicationContext()).getValue("customeroid"));
                    super.doRequest("http://api.shop.example:8088/shopweb/favorite_getFavortBycust.action", params, new TypeToken<BeanWrapper<List<FavorBean>>>() {
                    }.getType(), UPDATE_FAVOR_LIST);
                }
                showToast(wrapper.getMsg());
                break;
            default:
                break;
        }
    }

    /**
     * Adds one tile for each image with imageorder 2, so a recommendation with no such image gets
     * no tile and one with two gets two. Each tile's value holds the frame document oid that
     * recommendClick reads.
     */
    private void buildRecommends(final List<FrameDocBean> reclist) {
        detailRecommend.setVisibility(View.VISIBLE);
        ArrayList<BaseAdapterVo> imgUrls = new ArrayList<BaseAdapterVo>();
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


    @ItemClick(R.id.detail_recommend)
    public void recommendClick(int position) {
        Intent intent = new Intent(getApplicationContext(), FramesDetailActivity_.class);
        // Passes the tile's frame document oid under the "goodsoid" key.
        intent.putExtra("goodsoid", ((BaseAdapterVo) detailRecommend.getItemAtPosition(position)).getValue());
        startActivity(intent);
    }


    /**
     * Shows the sum of the good, medium and bad counts; for example 5, 2 and 1 display as 8 inside
     * the reviewer-count text.
     */
    public void buildEva(CommentEvaBean eva) {
        int total = eva.getGood() + eva.getMedium() + eva.getBad();
        goodsEva.setText("(评论人数" + total + "人)");
    }


    /**
     * Hides the no-comments label and appends rows without clearing the container. An empty
     * account shows the anonymous label, and any other account is shown with a fixed prefix.
     */
    public void buildComment(List<CommentBean> list) {
        noComments.setVisibility(View.GONE);
        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
        for (CommentBean comment : list) {
            View convertView = inflater.inflate(R.layout.detail_comment_list_item, commentsContainer, false);
            TextView comment_cust = (TextView) convertView.findViewById(R.id.detail_comment_cust);
            comment_cust.setText(LangUtils.isEmpty(comment.getAccount()) ? "匿名用户" : "用户" + comment.getAccount());
            TextView comment_content = (TextView) convertView.findViewById(R.id.detail_comment_cotent);
            String content = comment.getCmtcontent();
            // Content of 15 characters or more is cut to its first 15 characters plus "...". A
            // 20-character comment shows 15 characters and the dots, and one of exactly 15
            // characters also gets the dots.
            if (content.length() >= 15) {
                content = content.substring(0, 15) + "...";
            }
            comment_content.setText(content);
            TextView comment_ts = (TextView) convertView.findViewById(R.id.detail_commnet_ts);
            comment_ts.setText(comment.getTs());
            commentsContainer.addView(convertView);
        }

    }


    /**
     * Activates only the dot whose index equals the selected page.
     */
    private void setCurrentPointer(int inx) {
        for (int i = 0; i < banner_pointer.getChildCount(); i++) {
            banner_pointer.getChildAt(i).setActivated(inx == i);
        }
    }

    /**
     * Each tab's tag must parse as an int that indexes a child of tabContainer. For example, tag
     * "1" shows the second child and hides the rest. Clicking the tab that is already active does
     * nothing.
     */
    @Click({R.id.goods_info, R.id.goods_comment, R.id.goods_service})
    public void choose(View v) {
        if (!v.isActivated()) {
            for (int i = 0; i < tabContainer.getChildCount(); i++) {
                View child = tabContainer.getChildAt(i);
                if (i == Integer.valueOf(v.getTag().toString()).intValue()) {
                    child.setVisibility(View.VISIBLE);
                } else {
                    child.setVisibility(View.GONE);
                }
            }

            // Every child of tabSelector is deactivated before the clicked view is activated, so
            // exactly one tab ends up active.
            for (int i = 0; i < tabSelector.getChildCount(); i++) {
                tabSelector.getChildAt(i).setActivated(false);
            }
            v.setActivated(true);
        }
    }


    /**
     * Logged-in users get the dialog screen with a GoodsBean carrying docoid and category "A".
     * Otherwise the login screen opens for a result with request code REQ_LOGIN.
     */
    @Click(R.id.collect)
    public void collect(View v) {
        if (super.isLogin()) {
            Intent intent = new Intent();
            intent.setClass(getApplicationContext(), DialogActivity_.class);
            GoodsBean gb = new GoodsBean();
            gb.setGoodsoid(docoid);
            gb.setXcategory("A");
            intent.putExtra("goods", gb);
            startActivity(intent);
        } else {
            Intent intent = new Intent();
            intent.setClass(getApplicationContext(), LoginActivity_.class);
            intent.putExtra("type", 0);
            startActivityForResult(intent, REQ_LOGIN);
        }
    }

    /**
     * The goods oid and category travel in a Bundle nested under the "goods" extra, not as
     * top-level extras.
     */
    @Click(R.id.detail_consult)
    public void service(View v) {
        if (super.isLogin()) {
            Bundle bundle = new Bundle();
            Intent intent = new Intent(getApplicationContext(), ConsultUserList.class);
            bundle.putString("goodsoid", accessory.getAccessoryoid());
            bundle.putString("category", "A");
            intent.putExtra("goods", bundle);
            startActivity(intent);
        } else {
            Intent intent = new Intent();
            intent.setClass(getApplicationContext(), LoginActivity_.class);
            intent.putExtra("type", 0);
            startActivityForResult(intent, REQ_LOGIN);
        }

    }


    /**
     * Shared between the adapter, which receives it at construction and again through setFavors,
     * and the swipe click, which looks rows up by position. onResponse replaces it, or sets it to
     * null on failure.
     */
    private List<FavorBean> favors = new ArrayList<FavorBean>();
    private FavorAdapter favorAdapter;
    private final int LOAD_FAVOR_LIST = 1031;
    private final int ADD_FAVOR = 1032;
    private final int ADD_FAVOR_GOOD = 1033;

    private final int UPDATE_FAVOR_LIST = 2003;
    private final int REQ_LOGIN = 1006;
    /**
     * The popup content, inflated once and reused; buildFavors attaches its listeners again on
     * every call.
     */
    private ViewGroup displays;


    /**
     * One popup instance is reused for every showing.
     */
    private PopupWindow popupWindow = new PopupWindow();


    private void buildFavors() {
        if (LangUtils.isEmpty(displays)) {
            displays = (ViewGroup) LayoutInflater.from(getApplicationContext()).inflate(R.layout.popup_display, null);
        }
        // Closing only dismisses the popup; the content view and adapter are kept for the next
        // showing.
        displays.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        final TextView newFavor = (TextView) displays.findViewById(R.id.new_favor);
        final LinearLayout favorAddArea = (LinearLayout) displays.findViewById(R.id.favor_add_area);
        final EditText favorName = (EditText) favorAddArea.findViewById(R.id.favor_name);
        // Hides the new-favor link, empties the name field and reveals the input area.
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
                final String name = favorName.getText().toString();
                // An empty name shows a toast and leaves the input area open.
                if (LangUtils.isEmpty(name)) {
                    showToast("请先填写展架名称");
                } else {
                    // Creates a favorite folder for the stored customer oid with the typed name
                    // and fixed tag and description text. The input area is hidden at once without
                    // waiting for the ADD_FAVOR response, which later reloads the list.
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("tag.customeroid", (String) SharedPreferenceHelper.getInstance(getApplicationContext()).getValue("customeroid"));
                    params.put("tag.favoritename", favorName.getText().toString());
                    params.put("tag.favoritetag", "暂无");
                    params.put("tag.favoritedesc", "暂无");
                    doRequest("http://api.shop.example:8088/shopweb/favorite_addFavor.action", params, new TypeToken<BeanWrapper>() {
                    }.getType(), ADD_FAVOR);
                    favorAddArea.setVisibility(View.GONE);
                    newFavor.setVisibility(View.VISIBLE);
                }
            }
        });
        SwipeListView lv = (SwipeListView) displays.findViewById(R.id.displays_list);
        // The first call creates the adapter and attaches it; later calls only notify the existing
        // adapter of changed data.
        if (LangUtils.isEmpty(favorAdapter)) {
            favorAdapter = new FavorAdapter(favors, getImageLoader(), R.layout.displays_list_item, handler);
            lv.setAdapter(favorAdapter);
        } else {
            favorAdapter.notifyDataSetChanged();
        }
        // Tapping a row's front view adds this accessory, category "A", to the favorite folder at
        // that position; the ADD_FAVOR_GOOD response only shows the server message.
        lv.setSwipeListViewListener(new BaseSwipeListViewListener() {
            @Override
            public void onClickFrontView(int position) {
                super.onClickFrontView(position);
                Map<String, String> params = new HashMap<String, String>();
                params.put("good.favoriteoid", favors.get(position).getFavoriteoid());
                params.put("good.objoid", accessory.getAccessoryoid());
                params.put("good.category", "A");
                doRequest("http://api.shop.example:8088/shopweb/favorite_addFavorItem.action", params, new TypeToken<BeanWrapper>() {
                }.getType(), ADD_FAVOR_GOOD);
            }
        });
        // Focusable with wrap-content size, and shown centered on the window that holds
        // clensDetail.
        popupWindow.setFocusable(true);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(displays);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.border_black_1dp));
        popupWindow.showAtLocation(clensDetail, Gravity.CENTER, 0, 0);
    }


    /**
     * Checks login by whether "customeroid" exists in shared preferences, unlike collect and
     * service, which call isLogin.
     */
    @Click(R.id.buy)
    public void buy(View v) {
        Intent intent = new Intent();
        if (SharedPreferenceHelper.getInstance(getApplicationContext()).isExist("customeroid")) {
            intent.setClass(getApplicationContext(), SunglsOrderActivity_.class);
            intent.putExtra("goodsTitle", accessory.getAccessorytitle());
            intent.putExtra("goodsDesc", accessory.getAccessorysummary());
            // Forwards the displayed price text rather than basePrice.
            intent.putExtra("goodsCost", price.getText());
            intent.putExtra("oid", accessory.getAccessoryoid());
            intent.putExtra("type", "A");
            // Any exception while picking the display image is logged at INFO level, and the order
            // screen still opens without a "url" extra.
            try {
                GoodsImageBean img = ImageUtils.getShowImage(accessory.getImages(), 100);
                if (!LangUtils.isEmpty(img)) {
                    intent.putExtra("url", img.getImagefile());
                }
            } catch (Exception e) {
                LogHelper.log(LogHelper.INFO, "accessory image is null");
            }
            startActivity(intent);
        } else {
            intent.setClass(getApplicationContext(), LoginActivity_.class);
            intent.putExtra("type", 0);
            startActivityForResult(intent, REQ_LOGIN);
        }
    }
}
