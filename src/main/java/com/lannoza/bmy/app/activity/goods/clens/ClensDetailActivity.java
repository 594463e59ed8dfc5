/*
 * Shows one contact lens product and lets the user buy it. After the views are bound, it asks for
 * goods details with the goodsoid extra and type "C". The LOAD_DETAIL response then fills the
 * name, summary, price and image, or on failure shows the server message and closes. The buy
 * button sends the loaded bean's fields, the image url and the displayed price text to the order
 * screen. Without a stored "customeroid" it opens login first and reruns buy when login returns
 * RESULT_OK, so buy relies on a detail response having already set clens.
 */
package com.lannoza.bmy.app.activity.goods.clens;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lannoza.bmy.app.activity.R;
import com.lannoza.bmy.app.activity.customer.LoginActivity_;
import com.lannoza.bmy.app.activity.order.clens.ClensOrderActivity_;
import com.lannoza.bmy.app.bean.goods.clens.ClensBean;
import com.lannoza.bmy.app.util.ImageUtils;
import com.lannoza.bmy.base.library.bean.BeanWrapper;
import com.lannoza.bmy.base.library.utils.LangUtils;
import com.lannoza.bmy.base.library.utils.SharedPreferenceHelper;
import com.lannoza.bmy.base.library.view.BmyNavigation;
import com.lannoza.bmy.library.activity.BaseBmyFragmentActivity;
import com.lannoza.bmy.library.bean.goods.GoodsImageBean;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * 隐形眼镜详情
 */
@EActivity(R.layout.clens_detail)
public class ClensDetailActivity extends BaseBmyFragmentActivity {
    /**
     * Injected before afterViews runs and sent unchanged as the query.oid request parameter.
     */
    @Extra("goodsoid")
    protected String goodsoid;

    @ViewById
    protected BmyNavigation navigation;

    @ViewById(R.id.goods_img)
    protected ImageView img;

    @ViewById(R.id.detail_goods_info_name)
    protected TextView name;

    @ViewById(R.id.detail_goods_info_desc)
    protected TextView desc;

    @ViewById(R.id.goods_price_total)
    protected TextView price;

    /**
     * Request code given to doRequest and matched again in onResponse to tell the detail reply
     * from any other reply the base class forwards.
     */
    private final int LOAD_DETAIL = 1001;

    /**
     * Request code for the login screen, checked in onActivityResult so only a finished login
     * retries the purchase.
     */
    private final int REQ_LOGIN = 1006;

    /**
     * Set only by a successful detail response; buy reads it without a check.
     */
    private ClensBean clens;

    /**
     * Stays null when the detail has no image to show, and is passed to the order screen as is.
     */
    private String url;

    @AfterViews
    public void afterViews() {
        navigation.setOnNavigationClickListener(new BmyNavigation.onNavigationClickListener() {
            @Override
            public void onSettingCick(View view) {
            }

            @Override
            public void onTitleClick(View view) {
            }

            @Override
            public void onBackClick(View view) {
                ClensDetailActivity.this.finish();
            }
        });
        Map<String, String> params = new HashMap<>();
        params.put("query.oid", goodsoid);
        params.put("query.type", "C");
        // The anonymous TypeToken captures the full generic type BeanWrapper<ClensBean>, which a
        // plain class literal cannot express.
        super.doRequest("http://api.shop.example:8088/bmyweb/goods_goodsDetail.action", params, new TypeToken<BeanWrapper<ClensBean>>() {
        }.getType(), LOAD_DETAIL);
    }

    @Override
    public void onResponse(Object response, int type) {
        super.onResponse(response, type);
        // Every response reaching here is cast to BeanWrapper before its type is checked.
        BeanWrapper wrapper = (BeanWrapper) response;
        if (type == LOAD_DETAIL) {
            if (wrapper.isFlag()) {
                clens = (ClensBean) wrapper.getData();
                name.setText(clens.getClenstitle());
                desc.setText(clens.getClenssummary());
                // Concatenating with "" turns the numeric price into text, and buy later forwards
                // this same text as goodsCost.
                price.setText("" + clens.getLprice());
                // The image url is stored and loaded only when LangUtils reports the chosen image
                // as non-empty; otherwise url and the image view keep their previous state.
                GoodsImageBean image = ImageUtils.getShowImage(clens.getImages(), 100);
                if (!LangUtils.isEmpty(image)) {
                    url = image.getImagefile();
                    getImageLoader().displayImage(url, img, LangUtils.getDisplayImageOptions(true));
                }
            } else {
                showToast(wrapper.getMsg());
                finish();
            }
        }
    }

    @Click(R.id.buy)
    public void buy(View v) {
        Intent intent = new Intent();
        // Login state is judged only by whether the "customeroid" preference key exists.
        if (SharedPreferenceHelper.getInstance(getApplicationContext()).isExist("customeroid")) {
            intent.setClass(getApplicationContext(), ClensOrderActivity_.class);
            intent.putExtra("oid", clens.getClensoid());
            intent.putExtra("url", url);
            // The cost is read back from the price view, so it is exactly the text set in
            // onResponse.
            intent.putExtra("goodsCost", price.getText().toString());
            intent.putExtra("degrees", clens.getDegrees());
            intent.putExtra("goodsTitle", clens.getClenstitle());
            intent.putExtra("goodsDesc", clens.getClenssummary());
            intent.putExtra("goodsLens", clens.getClensmodel());
            startActivity(intent);
        } else {
            intent.setClass(getApplicationContext(), LoginActivity_.class);
            intent.putExtra("type", 0);
            // Started for a result so onActivityResult can resume the purchase once the user has
            // logged in.
            startActivityForResult(intent, REQ_LOGIN);
        }
    }

    @Override
    protected void onActivityResult(int reqCode, int resCode, Intent data) {
        super.onActivityResult(reqCode, resCode, data);
        if (reqCode == REQ_LOGIN && resCode == Activity.RESULT_OK) {
            // The view argument is never used by buy, so null is passed.
            buy(null);
        }
    }
}
