/*
 * Shows a grid of remote images and saves the one tapped as headCamera.jpg before closing. The
 * chooseType extra decides whether the images are the user's own try-on pictures or model
 * pictures. onCreate binds the views and calls initData, which picks the endpoint and title and
 * sends the request through the base activity's doRequest. The reply arrives in onResponse, which
 * builds the grid adapter from the returned URL list. Tapping a cell reloads the image whose URL
 * is kept in that cell's tag, writes the bitmap through FileUtil and finishes, returning to the
 * previous screen.
 */
package com.lannoza.bmy.app.activity.goods.tryin;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.pridalia.tryin.library.util.FileUtil;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.lannoza.bmy.app.activity.R;
import com.lannoza.bmy.base.library.bean.BeanWrapper;
import com.lannoza.bmy.base.library.utils.LangUtils;
import com.lannoza.bmy.base.library.view.BmyNavigation;
import com.lannoza.bmy.library.activity.BaseBmyFragmentActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择模特或者我的图片
 */
public class ChoosePhotoActivity extends BaseBmyFragmentActivity {

    private static final String MINE_URL = "http://203.0.113.10:8088/bmyweb/custimg_getTryimg.action";// 自己试戴
    private static final String MODEL_URL = "http://203.0.113.10:8088/bmyweb/custimg_trymodelimg.action";// 模特试戴
    /**
     * Values for the chooseType intent extra; when the extra is missing, initData falls back to
     * CHOOSE_TYPE_MINE.
     */
    public static final int CHOOSE_TYPE_MINE = 0;// 选择我的
    public static final int CHOOSE_TYPE_MODEL = 1;// 选择模特
    /**
     * Replaced as a whole by onResponse, and the same list reference is handed to the grid
     * adapter.
     */
    private List<String> dataList = new ArrayList<>();
    private int chooseType;
    private BmyNavigation navigation;
    private GridView choosePhotoGridV;
    private ChoosePhotoGridViewAdapter gridViewAdapter;
    BmyNavigation.onNavigationClickListener navigationClick = new BmyNavigation.onNavigationClickListener() {
        @Override
        public void onTitleClick(View v) {
        }

        @Override
        public void onSettingCick(View v) {
        }

        @Override
        public void onBackClick(View v) {
            finish();
        }
    };
    AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Relies on each grid cell carrying a ChoosePhotoGridViewAdapter.ViewHolder as its
            // tag, and on that holder's image view carrying its URL as a String tag.
            ChoosePhotoGridViewAdapter.ViewHolder holder = (ChoosePhotoGridViewAdapter.ViewHolder) view.getTag();
            String imgUrl = (String) holder.image.getTag();
            // 重新加载图片
            getImageLoader().loadImage(imgUrl, LangUtils.getDisplayImageOptions(true), new SimpleImageLoadingListener() {
                // 加载图片开始时调用该方法
                public void onLoadingStarted(String imageUri, View view) {
                    super.onLoadingStarted(imageUri, view);
                }

                // 加载图片结束
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // The activity finishes only after the bitmap has been saved, so the previous
                    // page can read headCamera.jpg once it resumes.
                    super.onLoadingComplete(imageUri, view, loadedImage);
                    // 保存图片，并且结束当前的程序
                    FileUtil.saveBitmap(loadedImage, "headCamera.jpg");

                    // 返回到试戴页面
                    finish();
                }

                // 加载图片失败
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    // On a failed load nothing is saved and the page stays open, so the user can
                    // tap another image.
                    super.onLoadingFailed(imageUri, view, failReason);
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_photo);
        // 初始化控件
        navigation = (BmyNavigation) findViewById(R.id.choose_photo_navigation);
        choosePhotoGridV = (GridView) findViewById(R.id.choose_photo_gridV);
        // 初始化数据
        initData();
    }

    private void initData() {
        // 获取筛选条件
        chooseType = getIntent().getIntExtra("chooseType", CHOOSE_TYPE_MINE);
        //如果是选择自己的
        if (CHOOSE_TYPE_MINE == chooseType) {
            // The mine request sends folder try2d and the customer id read through
            // getValue("customeroid"); the last doRequest argument is 0 here and 1 for models, and
            // onResponse below does not branch on it.
            navigation.setNavigationTitle("选择我的图片");
            Map<String, String> params = new HashMap<>();
            params.put("folder", "try2d");
            params.put("custoid", (String) getValue("customeroid"));// 客户的唯一编号
            doRequest(MINE_URL, params, new TypeToken<BeanWrapper<List<String>>>() {
            }.getType(), 0);
        }
        //如果是选择模特
        if (CHOOSE_TYPE_MODEL == chooseType) {
            navigation.setNavigationTitle("选择模特图片");
            // The model list takes no request parameters, so null is passed instead of a map.
            doRequest(MODEL_URL, null, new TypeToken<BeanWrapper<List<String>>>() {
            }.getType(), 1);
        }
        // 设置监听器
        navigation.setOnNavigationClickListener(navigationClick);
        // 小图的点击事件
        choosePhotoGridV.setOnItemClickListener(itemClick);
    }

    @Override
    public void onResponse(Object response, int type) {
        super.onResponse(response, type);
        //解析获取图片的数据
        BeanWrapper<List<String>> beanWrapper = (BeanWrapper<List<String>>) response;
        // When the flag is false the grid keeps no adapter and stays empty, with no message to the
        // user.
        if (beanWrapper.isFlag()) {
            // Each entry is an image URL string, shown in the order the server returned it.
            dataList = beanWrapper.getData();
            // 显示图片
            gridViewAdapter = new ChoosePhotoGridViewAdapter(this, dataList, getImageLoader());
            choosePhotoGridV.setAdapter(gridViewAdapter);
        }
    }
}
