/*
 * Fetches one home-page payload from the server once the views are injected, then fills six
 * sections from it: top tiles, flash sales, hot goods, price comparison, sales banners and weekly
 * recommendations. Every section except recommendations hides its container when its list is
 * empty. Each tile or row stores its data bean as its view tag, and the click handlers read that
 * tag back to choose a list or detail activity. A settings popup in the navigation bar offers QR
 * scanning, and onActivityResult turns the scanned text into a goods type and id. The field choice
 * tracks the single hot-goods row whose action buttons are open, and flash-sale countdown timers
 * are collected in timers.
 */
package com.lannoza.bmy.app.activity.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.lannoza.bmy.app.activity.R;
import com.lannoza.bmy.app.activity.goods.DialogActivity_;
import com.lannoza.bmy.app.activity.goods.GoodsCoverActivity_;
import com.lannoza.bmy.app.activity.goods.accessory.AccessoryDetailActivity_;
import com.lannoza.bmy.app.activity.goods.clens.ClensDetailActivity_;
import com.lannoza.bmy.app.activity.goods.frames.FramesDetailActivity_;
import com.lannoza.bmy.app.activity.goods.sungls.SunglsDetailActivity_;
import com.lannoza.bmy.app.bean.mall.CollegeSenceBean;
import com.lannoza.bmy.app.bean.mall.CommonGoodBean;
import com.lannoza.bmy.app.util.ImageUtils;
import com.lannoza.bmy.base.library.activity.qrcode.CaptureActivity;
import com.lannoza.bmy.base.library.bean.BeanWrapper;
import com.lannoza.bmy.base.library.utils.DensityUtils;
import com.lannoza.bmy.base.library.utils.LangUtils;
import com.lannoza.bmy.base.library.utils.SharedPreferenceHelper;
import com.lannoza.bmy.base.library.view.BmyNavigation;
import com.lannoza.bmy.base.library.view.popup.PopupSettingView;
import com.lannoza.bmy.library.activity.BaseBmyFragment;
import com.lannoza.bmy.library.bean.goods.GoodsBean;
import com.lannoza.bmy.library.bean.goods.GoodsImageBean;
import com.lannoza.bmy.library.view.BmyRelativeLayout;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(value=R.layout.sence_main_college)
public class CollegeSenceMain
extends BaseBmyFragment {
    /**
     * Log tag, used only when a scanned code cannot be opened.
     */
    private final String TAG = "CollegeSenceMain";
    @ViewById(value=R.id.mall_banner)
    public ViewPager banner;
    @ViewById(value=R.id.mall_banner_pointer)
    public ViewGroup banner_pointer;
    @ViewById(value=R.id.week_recommend_title)
    protected BmyNavigation weekRecommendTitle;
    @ViewById(value=R.id.week_recommends)
    protected ViewGroup weekRecommends;
    @ViewById(value=R.id.price_comprison_container)
    protected View priceComprisonContainer;
    @ViewById
    protected ImageView price_comparison_first;
    @ViewById
    protected ImageView price_comparison_second;
    @ViewById
    protected ImageView price_comparison_third;
    @ViewById(value=R.id.top_container)
    protected ViewGroup topContainer;
    @ViewById
    protected ImageView topFirst;
    @ViewById
    protected ImageView topSecond;
    @ViewById
    protected ImageView topThird;
    @ViewById
    protected ImageView topFourth;
    @ViewById
    protected ImageView topFifth;
    @ViewById(value=R.id.hot_container)
    protected View hotContainer;
    @ViewById(value=R.id.hot_goods)
    protected BmyRelativeLayout hotGoods;
    @ViewById(value=R.id.flash_sale_container)
    protected ViewGroup flashSaleContainer;
    @ViewById(value=R.id.flash_sales)
    protected BmyRelativeLayout flashSales;
    @ViewById(value=R.id.sale_container)
    protected ViewGroup saleContainer;
    @ViewById(value=R.id.sales)
    protected ViewGroup sales;
    @ViewById(value=R.id.navigation)
    protected BmyNavigation navigation;
    /**
     * Built on the first settings tap and kept for reuse afterwards.
     */
    private PopupWindow popup;
    /**
     * Request tags passed to doRequest; the base class hands the same value back as type in
     * onResponse, which switches on it.
     */
    private final int LOAD_MAIN = 1001;
    private final int LOAD_BANNER = 1002;
    /**
     * Set only in onResponse, just before buildMain reads each of its lists.
     */
    private CollegeSenceBean sence;

    @AfterViews
    public void afterViews() {
        // Runs after injection, so init can use navigation and the section views.
        this.init();
    }

    /**
     * Wires the navigation bar, then sends the home request; the sections stay unbuilt until the
     * response arrives.
     */
    private void init() {
        // Title and back taps do nothing here; only the settings tap has behaviour.
        this.navigation.setOnNavigationClickListener(new BmyNavigation.onNavigationClickListener(){

            @Override
            public void onTitleClick(View v) {
            }

            @Override
            public void onSettingCick(View v) {
                // The popup is created only while the field is empty, so later taps just show the
                // same instance again.
                if (LangUtils.isEmpty(CollegeSenceMain.this.popup)) {
                    CollegeSenceMain.this.popup = new PopupWindow(CollegeSenceMain.this.getActivity());
                    // The 160 dp width is converted to pixels for the current screen density.
                    CollegeSenceMain.this.popup.setWidth(DensityUtils.dp2px(CollegeSenceMain.this.getActivity(), 160));
                    CollegeSenceMain.this.popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                    ColorDrawable drawable = new ColorDrawable();
                    drawable.setColor(Color.BLACK);
                    CollegeSenceMain.this.popup.setBackgroundDrawable(drawable);
                    PopupSettingView popupSettingView = new PopupSettingView(CollegeSenceMain.this.getActivity());
                    // The item labels come from a string array resource.
                    popupSettingView.showPopup(PopupSettingView.NONE, PopupSettingView.NONE, CollegeSenceMain.this.getResources().getStringArray(R.array.main_setting_item));
                    popupSettingView.setOnSettingItemClick(new PopupSettingView.onSettingItemClickListener(){

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Only position 0 does anything: it launches the scanner for a result
                            // under SCAN_QRCODE and closes the popup. Other positions leave the
                            // popup open.
                            switch (position) {
                                case 0: {
                                    Intent intent = new Intent(CollegeSenceMain.this.getActivity(), CaptureActivity.class);
                                    CollegeSenceMain.this.startActivityForResult(intent, SCAN_QRCODE);
                                    CollegeSenceMain.this.popup.dismiss();
                                }
                            }
                        }
                    });
                    CollegeSenceMain.this.popup.setContentView(popupSettingView);
                    // Focusable plus outside-touchable, together with the background drawable set
                    // above, lets a tap outside the popup dismiss it.
                    CollegeSenceMain.this.popup.setFocusable(true);
                    CollegeSenceMain.this.popup.setOutsideTouchable(true);
                }
                // Anchored directly below the navigation's setting container, with no offset.
                CollegeSenceMain.this.popup.showAsDropDown(CollegeSenceMain.this.navigation.getSettingContainer(), 0, 0);
            }

            @Override
            public void onBackClick(View v) {
            }
        });
        // The type token tells the base class to parse the body as BeanWrapper<CollegeSenceBean>.
        // LOAD_MAIN routes the result to the main branch of onResponse.
        super.doRequest("http://shop.example:8088/bmyweb/home_home.action", null, new TypeToken<BeanWrapper<CollegeSenceBean>>(){}.getType(), LOAD_MAIN);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result from this fragment's own scan request is handled.
        if (requestCode == SCAN_QRCODE && resultCode == Activity.RESULT_OK) {
            String qrcode = data.getStringExtra("qrcode");
            try {
                // reduce "bmy://bom/<type>/<oid>" to "<type>/<oid>"
                String[] res = qrcode.replaceAll("(bmy://)(bom/)([c,l,s,f,a,C,L,S,F,A]/)(\\w{32})", "$3$4").split("/");
                Class clazz = null;
                // Letters are compared case-insensitively, so F, C, S and A each select their
                // detail activity. L and any unlisted letter leave clazz null.
                if (res[0].equalsIgnoreCase("F")) {
                    clazz = FramesDetailActivity_.class;
                } else if (!res[0].equalsIgnoreCase("L")) {
                    if (res[0].equalsIgnoreCase("C")) {
                        clazz = ClensDetailActivity_.class;
                    } else if (res[0].equalsIgnoreCase("S")) {
                        clazz = SunglsDetailActivity_.class;
                    } else if (res[0].equalsIgnoreCase("A")) {
                        clazz = AccessoryDetailActivity_.class;
                    }
                }
                // The second segment of the split is sent as the goodsoid extra.
                Intent intent = new Intent(this.getActivity().getApplicationContext(), clazz);
                intent.putExtra("goodsoid", res[1]);
                this.startActivity(intent);
            }
            catch (Exception e) {
                // A failure, such as text with no slash (leaving res with one element), is logged
                // together with the scanned text, and nothing opens.
                Log.e(TAG, "onActivityResult scan code error,code is " + qrcode);
            }
        }
    }

    /**
     * Each builder reads one list from sence; recommendations are built last.
     */
    private void buildMain() {
        this.buildTop(this.sence.getTop());
        this.buildFlashSale(this.sence.getFlashSale());
        this.buildHot(this.sence.getHot());
        this.buildPriceComparison(this.sence.getPriceComparison());
        this.buildSales(this.sence.getSales());
        this.buildRecommend(this.sence.getRecommend());
    }

    /**
     * Fills up to five fixed slots from the first five entries and ignores the rest. With three
     * entries, only the first three slots get an image and a tag, and the fourth and fifth slots
     * get neither here.
     */
    private void buildTop(List<CommonGoodBean> tops) {
        if (LangUtils.isEmpty(tops)) {
            this.topContainer.setVisibility(View.GONE);
        } else {
            this.topContainer.setVisibility(View.VISIBLE);
            // The bean becomes the slot's tag so that topClick and enterList can recover it.
            this.getImageLoader().displayImage(tops.get(0).getUrl(), this.topFirst, LangUtils.getDisplayImageOptions(true));
            this.topFirst.setTag(tops.get(0));
            if (tops.size() > 1) {
                this.getImageLoader().displayImage(tops.get(1).getUrl(), this.topSecond, LangUtils.getDisplayImageOptions(true));
                this.topSecond.setTag(tops.get(1));
            }
            if (tops.size() > 2) {
                this.getImageLoader().displayImage(tops.get(2).getUrl(), this.topThird, LangUtils.getDisplayImageOptions(true));
                this.topThird.setTag(tops.get(2));
            }
            if (tops.size() > 3) {
                this.getImageLoader().displayImage(tops.get(3).getUrl(), this.topFourth, LangUtils.getDisplayImageOptions(true));
                this.topFourth.setTag(tops.get(3));
            }
            if (tops.size() > 4) {
                this.getImageLoader().displayImage(tops.get(4).getUrl(), this.topFifth, LangUtils.getDisplayImageOptions(true));
                this.topFifth.setTag(tops.get(4));
            }
        }
    }

    /**
     * One handler serves all five top slots.
     */
    @Click(value={R.id.top_first, R.id.top_third, R.id.top_fourth, R.id.top_second, R.id.top_fifth})
    public void topClick(View v) {
        this.enterList(v);
    }

    /**
     * Reads the bean from the tapped view's tag. When the bean has no suburl, it opens
     * GoodsCoverActivity_ with the bean key as "assigned". Otherwise it opens suburl as a VIEW
     * intent in whatever app handles that URI. Any exception, including a view without a tag or no
     * app for the URI, is swallowed and nothing happens.
     */
    private void enterList(View v) {
        CommonGoodBean c = (CommonGoodBean)v.getTag();
        try {
            if (LangUtils.isEmpty(c.getSuburl())) {
                Bundle bundle = new Bundle();
                bundle.putString("assigned", c.getKey());
                // Types F, C and S add type 0 and the upper-case letter as cate; for example "c"
                // gives cate "C". Any other type sends only assigned.
                if (c.getType().equalsIgnoreCase("F")) {
                    bundle.putInt("type", 0);
                    bundle.putString("cate", "F");
                } else if (c.getType().equalsIgnoreCase("C")) {
                    bundle.putInt("type", 0);
                    bundle.putString("cate", "C");
                } else if (c.getType().equalsIgnoreCase("S")) {
                    bundle.putInt("type", 0);
                    bundle.putString("cate", "S");
                }
                Intent intent = new Intent();
                intent.putExtras(bundle);
                intent.setClass(this.getActivity(), GoodsCoverActivity_.class);
                this.startActivity(intent);
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(c.getSuburl()));
                this.startActivity(intent);
            }
        }
        catch (Exception e) {
        }
    }

    /**
     * Every navigation from this fragment first collapses the open hot-goods row by hiding its
     * buttons and showing its footer again. The choice field itself is not cleared.
     */
    @Override
    public void startActivity(Intent intent) {
        if (!LangUtils.isEmpty(this.choice)) {
            this.choice.findViewById(R.id.buttons).setVisibility(View.GONE);
            this.choice.findViewById(R.id.item_footer).setVisibility(View.VISIBLE);
        }
        super.startActivity(intent);
    }

    /**
     * Each entry becomes a full-width image, added to sales in list order. Its final height is set
     * once its bitmap has loaded.
     */
    private void buildSales(List<CommonGoodBean> sales) {
        if (LangUtils.isEmpty(sales)) {
            this.saleContainer.setVisibility(View.GONE);
        } else {
            this.saleContainer.setVisibility(View.VISIBLE);
            for (CommonGoodBean common : sales) {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                ImageView imageView = new ImageView(this.getActivity());
                imageView.setLayoutParams(lp);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                this.getImageLoader().displayImage(common.getUrl(), imageView, LangUtils.getDisplayImageOptions(true), new SimpleImageLoadingListener(){

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        super.onLoadingComplete(imageUri, view, loadedImage);
                        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                        DisplayMetrics dm = CollegeSenceMain.this.getResources().getDisplayMetrics();
                        // The view's existing layout params are changed in place, or new ones are
                        // created when it has none.
                        if (LangUtils.isEmpty(layoutParams)) {
                            // Height keeps the bitmap's aspect ratio at screen width. On a 1080 px
                            // screen, a 750x300 image gives 1080*300/750 = 432 px; the
                            // multiplication comes first so integer division does not lose
                            // precision.
                            layoutParams = new ViewGroup.LayoutParams(dm.widthPixels, dm.widthPixels * loadedImage.getHeight() / loadedImage.getWidth());
                        } else {
                            layoutParams.width = dm.widthPixels;
                            layoutParams.height = dm.widthPixels * loadedImage.getHeight() / loadedImage.getWidth();
                        }
                        view.setLayoutParams(layoutParams);
                    }
                });
                imageView.setOnClickListener(new View.OnClickListener(){

                    public void onClick(View v) {
                        CollegeSenceMain.this.enterDetail(v);
                    }
                });
                // enterDetail reads this tag back when the image is tapped.
                imageView.setTag(common);
                this.sales.addView(imageView);
            }
        }
    }

    /**
     * Inflates one row per GoodsBean into hotGoods and fills its image, title, prices, sales and
     * review counts and optional badge. It then wires the row tap, the show-buttons toggle,
     * add-to-compare and add-to-favourite.
     */
    private void buildHot(List<GoodsBean> hot) {
        if (LangUtils.isEmpty(hot)) {
            this.hotContainer.setVisibility(View.GONE);
        } else {
            this.hotContainer.setVisibility(View.VISIBLE);
            LayoutInflater inflater = LayoutInflater.from(this.getActivity());
            for (final GoodsBean good : hot) {
                final ViewGroup vg = (ViewGroup)inflater.inflate(R.layout.hot_goods_item, this.hotGoods, false);
                ImageView iv = (ImageView)vg.findViewById(R.id.hot_goods_img);
                String image = null;
                try {
                    // If picking an image fails, image stays null and the row is still built.
                    GoodsImageBean img = ImageUtils.getShowImage(good.getImages(), 101);
                    image = img.getImagefile();
                }
                catch (Exception e) {
                }
                // The row's widgets are found inside vg, the inflated row, not in the fragment's
                // layout.
                TextView title = (TextView)vg.findViewById(R.id.hot_goods_title);
                title.setText(good.getGoodstitle());
                this.getImageLoader().displayImage(image, iv, LangUtils.getDisplayImageOptions(true));
                TextView lprice = (TextView)vg.findViewById(R.id.hot_goods_lprice);
                // Concatenating with an empty string turns the numeric price into text.
                lprice.setText(good.getLprice() + "");
                TextView mprice = (TextView)vg.findViewById(R.id.hot_goods_mprice);
                mprice.setText(good.getMprice() + "");
                // This sets the paint flags to strike-through alone, replacing the previous flags.
                mprice.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                TextView sales = (TextView)vg.findViewById(R.id.sale_count);
                sales.setText("(" + good.getTotalsales() + ")");
                TextView eva = (TextView)vg.findViewById(R.id.eva_count);
                eva.setText("(" + good.getEvacount() + ")");
                ImageView imageView = (ImageView)vg.findViewById(R.id.hot_goods_status);
                // The badge is shown only when uimark is non-empty, and its value is used as the
                // image URI.
                if (!LangUtils.isEmpty(good.getUimark())) {
                    imageView.setVisibility(View.VISIBLE);
                    this.getImageLoader().displayImage(good.getUimark(), imageView, LangUtils.getDisplayImageOptions(true));
                } else {
                    imageView.setVisibility(View.GONE);
                }
                // The row tag holds the same bean that the click handler below casts back.
                vg.setTag(good);
                vg.setOnClickListener(new View.OnClickListener(){

                    // Categories C, F and S choose their detail activity; every other category,
                    // including A, opens the accessory detail. Both ids are passed, and exceptions
                    // such as a null category are swallowed.
                    public void onClick(View v) {
                        try {
                            Class clazz;
                            GoodsBean g = (GoodsBean)v.getTag();
                            Intent intent = new Intent();
                            if (g.getXcategory().equalsIgnoreCase("C")) {
                                clazz = ClensDetailActivity_.class;
                            } else if (g.getXcategory().equalsIgnoreCase("F")) {
                                clazz = FramesDetailActivity_.class;
                            } else if (g.getXcategory().equalsIgnoreCase("S")) {
                                clazz = SunglsDetailActivity_.class;
                            } else {
                                clazz = AccessoryDetailActivity_.class;
                            }
                            intent.setClass(CollegeSenceMain.this.getActivity(), clazz);
                            intent.putExtra("goodsoid", g.getGoodsoid());
                            intent.putExtra("goodsosid", g.getGoodsosid());
                            CollegeSenceMain.this.startActivity(intent);
                        }
                        catch (Exception e) {
                        }
                    }
                });
                final View buttons = vg.findViewById(R.id.buttons);
                // Compare is hidden only for an exact upper-case "C"; the comparison here is
                // case-sensitive, unlike the row tap.
                if (good.getXcategory().equals("C")) {
                    buttons.findViewById(R.id.add_to_compare).setVisibility(View.GONE);
                } else {
                    buttons.findViewById(R.id.add_to_compare).setVisibility(View.VISIBLE);
                }
                // Toggles this row's button panel so that at most one row is open at a time.
                vg.findViewById(R.id.show_button).setOnClickListener(new View.OnClickListener(){

                    public void onClick(View v) {
                        // Opening a row first collapses the previously chosen row, then records
                        // this row in choice.
                        if (buttons.getVisibility() == View.GONE) {
                            if (CollegeSenceMain.this.choice != null) {
                                CollegeSenceMain.this.choice.findViewById(R.id.buttons).setVisibility(View.GONE);
                                CollegeSenceMain.this.choice.findViewById(R.id.item_footer).setVisibility(View.VISIBLE);
                            }
                            vg.findViewById(R.id.item_footer).setVisibility(View.GONE);
                            buttons.setVisibility(View.VISIBLE);
                            CollegeSenceMain.this.choice = vg;
                            // The compare list is stored as JSON under TRY_GOODS_LIST, and
                            // membership is shown by the compare button's activated state.
                            String gd = (String)SharedPreferenceHelper.getInstance(vg.getContext()).getValue("TRY_GOODS_LIST");
                            List<GoodsBean> comparisons = new Gson().fromJson(gd, new TypeToken<List<GoodsBean>>(){}.getType());
                            if (!LangUtils.isEmpty(comparisons)) {
                                for (GoodsBean gb : comparisons) {
                                    // The loop returns on the first entry with the same goodsoid,
                                    // after marking the button activated. Each earlier
                                    // non-matching entry clears the activated state, and an empty
                                    // list leaves the state as it was.
                                    if (gb.getGoodsoid().equals(good.getGoodsoid())) {
                                        buttons.findViewById(R.id.add_to_compare).setActivated(true);
                                        return;
                                    }
                                    buttons.findViewById(R.id.add_to_compare).setActivated(false);
                                }
                            }
                        } else {
                            // A second tap closes the panel and restores the footer.
                            vg.findViewById(R.id.item_footer).setVisibility(View.VISIBLE);
                            buttons.setVisibility(View.GONE);
                        }
                    }
                });
                vg.findViewById(R.id.add_to_compare).setOnClickListener(new View.OnClickListener(){

                    // Reads the stored list, or starts an empty one, and appends this good only
                    // when no entry has the same goodsoid. It then writes the whole list back as
                    // JSON. With [A,B] stored, tapping B keeps [A,B] and tapping C gives [A,B,C].
                    // Malformed JSON is caught, and nothing is written in that case.
                    public void onClick(View v) {
                        try {
                            SharedPreferenceHelper helper = SharedPreferenceHelper.getInstance(vg.getContext());
                            String gd = (String)helper.getValue("TRY_GOODS_LIST");
                            List<GoodsBean> comparisons = new Gson().fromJson(gd, new TypeToken<List<GoodsBean>>(){}.getType());
                            if (LangUtils.isEmpty(comparisons)) {
                                comparisons = new ArrayList<GoodsBean>();
                            }
                            boolean flag = true;
                            for (GoodsBean gb : comparisons) {
                                if (!gb.getGoodsoid().equals(good.getGoodsoid())) continue;
                                flag = false;
                            }
                            if (flag) {
                                comparisons.add(good);
                            }
                            helper.addValue("TRY_GOODS_LIST", new Gson().toJson(comparisons));
                        }
                        catch (JsonSyntaxException e) {
                        }
                        ((View)v.getParent()).setVisibility(View.GONE);
                        // The panel holding the tapped button is hidden and the footer restored
                        // whether or not the save succeeded.
                        vg.findViewById(R.id.item_footer).setVisibility(View.VISIBLE);
                    }
                });
                // Closes the panel at once and then posts the launch through handler, so the
                // activity starts after the current click has been handled.
                vg.findViewById(R.id.add_to_favor).setOnClickListener(new View.OnClickListener(){

                    public void onClick(View v) {
                        buttons.setVisibility(View.GONE);
                        ((ViewGroup)buttons.getParent()).findViewById(R.id.item_footer).setVisibility(View.VISIBLE);
                        CollegeSenceMain.this.handler.post(new Runnable(){

                            @Override
                            public void run() {
                                Intent intent;
                                // A logged-in user gets DialogActivity_ with the whole bean as the
                                // goods extra. Otherwise an implicit login action is started with
                                // type 1.
                                if (CollegeSenceMain.this.isLogin()) {
                                    intent = new Intent();
                                    intent.setClass(CollegeSenceMain.this.getActivity(), DialogActivity_.class);
                                    intent.putExtra("goods", good);
                                    CollegeSenceMain.this.startActivity(intent);
                                } else {
                                    intent = new Intent("com.renrorel.vane.customer.LOG_IN");
                                    intent.putExtra("type", 1);
                                    CollegeSenceMain.this.startActivity(intent);
                                }
                            }
                        });
                    }
                });
                this.hotGoods.setmDist(16);
                // Row ids come from list position, so the third good gets 890. indexOf compares
                // with equals and returns the first match.
                vg.setId(888 + hot.indexOf(good));
                this.hotGoods.addView(vg);
            }
        }
    }

    /**
     * Inflates one card per entry into flashSales. A card with a positive end value gets a live
     * countdown, and any other card is shown as ended straight away.
     */
    private void buildFlashSale(List<CommonGoodBean> flash) {
        if (LangUtils.isEmpty(flash)) {
            this.flashSaleContainer.setVisibility(View.GONE);
        } else {
            this.flashSaleContainer.setVisibility(View.VISIBLE);
            LayoutInflater inflater = LayoutInflater.from(this.getActivity());
            DisplayMetrics dm = this.getResources().getDisplayMetrics();
            for (final CommonGoodBean f : flash) {
                String endts;
                final ViewGroup vg = (ViewGroup)inflater.inflate(R.layout.flash_sale_item, this.flashSales, false);
                ImageView flashSaleImg = (ImageView)vg.findViewById(R.id.flash_sale_img);
                TextView flashSaleTitle = (TextView)vg.findViewById(R.id.flash_sale_title);
                flashSaleTitle.setText(f.getTitle());
                TextView flashSaleDesc = (TextView)vg.findViewById(R.id.flash_sale_desc);
                flashSaleDesc.setText(f.getSummary());
                // The image height is half the screen width, 540 px on a 1080 px screen, and is
                // set before loading begins.
                flashSaleImg.getLayoutParams().height = dm.widthPixels / 2;
                this.getImageLoader().displayImage(f.getUrl(), flashSaleImg, LangUtils.getDisplayImageOptions(true));
                // endts is used directly as the countdown length in milliseconds. An empty or
                // non-positive value takes the ended branch, and a value that is not a decimal
                // long throws here.
                if (!LangUtils.isEmpty(endts = f.getEndts()) && Long.parseLong(endts) > 0L) {
                    // Ticks once per second on the thread that created the timer.
                    CountDownTimer timer = new CountDownTimer(Long.parseLong(endts), 1000L){

                        public void onTick(long millisUntilFinished) {
                            // A remaining time of 3,723,000 ms splits into 1 hour, 2 minutes and 3
                            // seconds, shown as 01, 02 and 03. Hours are not wrapped at 24.
                            int hour = (int)(millisUntilFinished / 3600000L);
                            int minute = (int)(millisUntilFinished % 3600000L / 60000L);
                            int second = (int)(millisUntilFinished % 3600000L % 60000L) / 1000;
                            TextView t = (TextView)vg.findViewById(R.id.flash_sale_hour);
                            t.setText(hour < 10 ? "0" + hour : "" + hour);
                            t = (TextView)vg.findViewById(R.id.flash_sale_minute);
                            t.setText(minute < 10 ? "0" + minute : "" + minute);
                            t = (TextView)vg.findViewById(R.id.flash_sale_second);
                            t.setText(second < 10 ? "0" + second : "" + second);
                        }

                        // At zero, the finish overlay and status text appear and the timer display
                        // is hidden. The ended-at-build branch below sets a different status
                        // string.
                        public void onFinish() {
                            vg.findViewById(R.id.flash_sale_finish).setVisibility(View.VISIBLE);
                            ((TextView)vg.findViewById(R.id.flash_sale_status)).setText("\u79d2\u6740\u7ed3\u675f");
                            vg.findViewById(R.id.flash_sale_timer).setVisibility(View.GONE);
                        }
                    };
                    timer.start();
                    // Each started timer is appended to the public timers list.
                    this.timers.add(timer);
                } else {
                    vg.findViewById(R.id.flash_sale_finish).setVisibility(View.VISIBLE);
                    ((TextView)vg.findViewById(R.id.flash_sale_status)).setText("\u79d2\u6740\u5df2\u7ed3\u675f");
                    vg.findViewById(R.id.flash_sale_timer).setVisibility(View.GONE);
                }
                vg.setTag(f);
                vg.setOnClickListener(new View.OnClickListener(){

                    public void onClick(View v) {
                        // The finish overlay's visibility serves as the ended flag: an ended sale
                        // shows a toast, and any other sale opens its detail.
                        if (v.findViewById(R.id.flash_sale_finish).getVisibility() == View.VISIBLE) {
                            CollegeSenceMain.this.showToast("\u79d2\u6740\u5df2\u7ed3\u675f\uff0c\u8bf7\u7b49\u5f85\u4e0b\u4e00\u8f6e\u79d2\u6740");
                        } else {
                            CollegeSenceMain.this.enterDetail(v);
                        }
                    }
                });
                // Ids come from list position here too; the first card gets 666.
                vg.setId(666 + flash.indexOf(f));
                this.flashSales.setmDist(2);
                this.flashSales.addView(vg);
            }
        }
    }

    /**
     * An empty list adds nothing, and this section's container is never hidden. Each row's tag
     * holds its bean for enterDetail.
     */
    private void buildRecommend(List<CommonGoodBean> recommend) {
        if (LangUtils.isEmpty(recommend)) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(this.getActivity());
        for (CommonGoodBean common : recommend) {
            final ViewGroup vg = (ViewGroup)inflater.inflate(R.layout.week_recommend_item, this.weekRecommends, false);
            ImageView recommendImg = (ImageView)vg.findViewById(R.id.recommend_img);
            TextView tv = (TextView)vg.findViewById(R.id.recommend_desc);
            tv.setText(common.getSummary());
            this.getImageLoader().displayImage(common.getUrl(), recommendImg, LangUtils.getDisplayImageOptions(true));
            vg.setTag(common);
            vg.setOnClickListener(new View.OnClickListener(){

                public void onClick(View v) {
                    CollegeSenceMain.this.enterDetail(v);
                }
            });
            this.weekRecommends.addView(vg);
        }
    }

    /**
     * Works like buildTop with three slots, using the first three entries.
     */
    private void buildPriceComparison(List<CommonGoodBean> comparison) {
        if (LangUtils.isEmpty(comparison)) {
            this.priceComprisonContainer.setVisibility(View.GONE);
        } else {
            this.priceComprisonContainer.setVisibility(View.VISIBLE);
            this.getImageLoader().displayImage(comparison.get(0).getUrl(), this.price_comparison_first, LangUtils.getDisplayImageOptions(true));
            this.price_comparison_first.setTag(comparison.get(0));
            if (comparison.size() > 1) {
                this.getImageLoader().displayImage(comparison.get(1).getUrl(), this.price_comparison_second, LangUtils.getDisplayImageOptions(true));
                this.price_comparison_second.setTag(comparison.get(1));
            }
            if (comparison.size() > 2) {
                this.getImageLoader().displayImage(comparison.get(2).getUrl(), this.price_comparison_third, LangUtils.getDisplayImageOptions(true));
                this.price_comparison_third.setTag(comparison.get(2));
            }
        }
    }

    /**
     * All three comparison slots open through enterList, like the top slots.
     */
    @Click(value={R.id.price_comparison_first, R.id.price_comparison_third, R.id.price_comparison_second})
    public void priceComparisonClick(View v) {
        this.enterList(v);
    }

    /**
     * Types C, F and S choose their detail activity, and any other type leaves clazz null. oid1
     * and oid2 go out as goodsoid and goodsosid, and exceptions are swallowed.
     */
    private void enterDetail(View v) {
        CommonGoodBean common = (CommonGoodBean)v.getTag();
        try {
            Intent intent = new Intent();
            Class clazz = null;
            if (common.getType().equalsIgnoreCase("C")) {
                clazz = ClensDetailActivity_.class;
            } else if (common.getType().equalsIgnoreCase("F")) {
                clazz = FramesDetailActivity_.class;
            } else if (common.getType().equalsIgnoreCase("S")) {
                clazz = SunglsDetailActivity_.class;
            }
            intent.setClass(this.getActivity(), clazz);
            intent.putExtra("goodsoid", common.getOid1());
            intent.putExtra("goodsosid", common.getOid2());
            this.startActivity(intent);
        }
        catch (Exception e) {
        }
    }

    /**
     * Marks only the child at inx as activated. An index out of range deactivates every child.
     */
    private void setCurrentPointer(int inx) {
        for (int i = 0; i < this.banner_pointer.getChildCount(); ++i) {
            this.banner_pointer.getChildAt(i).setActivated(inx == i);
        }
    }

    /**
     * The base handler runs first. A false flag shows the server message as a toast, and a true
     * flag dispatches on the request tag.
     */
    @Override
    public void onResponse(Object response, int type) {
        super.onResponse(response, type);
        BeanWrapper bw = (BeanWrapper)response;
        if (bw.isFlag()) {
            switch (type) {
                case LOAD_MAIN: {
                    // Stores the payload before buildMain, which reads its lists through sence.
                    this.sence = (CollegeSenceBean)bw.getData();
                    this.buildMain();
                    break;
                }
                case LOAD_BANNER: {
                    // The banner data is only read into a local variable.
                    List data = (List)bw.getData();
                    break;
                }
            }
        } else {
            this.showToast(bw.getMsg());
        }
    }

    @Override
    public void setUIArguments(Bundle bundle) {
    }

    /**
     * Public list holding every countdown started by buildFlashSale.
     */
    public List<CountDownTimer> timers = new ArrayList<CountDownTimer>();
    /**
     * The hot-goods row whose buttons are open, or null before any row has been opened.
     */
    private View choice;
    /**
     * Request code shared by startActivityForResult and onActivityResult.
     */
    private final int SCAN_QRCODE = 9001;
    /**
     * Bound to the looper of the thread that constructs the fragment; used only to post the
     * favourite action.
     */
    private Handler handler = new Handler(){};

}
