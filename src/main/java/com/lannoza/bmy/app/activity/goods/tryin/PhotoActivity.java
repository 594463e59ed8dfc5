/*
 * Previews a bitmap passed in the cameraBitmap intent extra inside a CameraRelativeLayout with a
 * glasses overlay. Pressing the navigation's setting button saves the composed result as
 * headCamera.jpg. onCreate binds the views, then init loads the bitmap and positions the glasses,
 * and only after that is the navigation listener attached. The back button closes the page without
 * saving.
 */
package com.lannoza.bmy.app.activity.goods.tryin;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;

import com.pridalia.tryin.library.plug.CameraRelativeLayout;
import com.pridalia.tryin.library.util.DisplayUtil;
import com.lannoza.bmy.app.activity.R;
import com.lannoza.bmy.base.library.activity.BaseFragmentActivity;
import com.lannoza.bmy.base.library.view.BmyNavigation;

/**
 * 裁剪预览的页面
 */
public class PhotoActivity extends BaseFragmentActivity {

    public static final String DATABASE = "databese";
    private CameraRelativeLayout cameraRlayout;
    /**
     * Stays null if the intent is null or has no cameraBitmap extra; it is passed to the layout
     * unchanged either way.
     */
    private Bitmap cameraBitmap = null;
    private BmyNavigation photoNavigation;
    BmyNavigation.onNavigationClickListener navigationClick = new BmyNavigation.onNavigationClickListener() {
        @Override
        public void onTitleClick(View v) {
        }

        @Override
        public void onSettingCick(View v) {
            // The setting button is the save action: it writes the composed image and then closes
            // the page.
            saveTryImgToFile();
        }

        @Override
        public void onBackClick(View v) {
            finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);
        // 初始化控件
        cameraRlayout = (CameraRelativeLayout) findViewById(R.id.camera_Rlayout);
        photoNavigation = (BmyNavigation) findViewById(R.id.photo_navigation);
        // 初始化数据
        init();
        photoNavigation.setOnNavigationClickListener(navigationClick);
    }

    public void init() {
        Intent intent = getIntent();
        if (null != intent) {
            cameraBitmap = intent.getParcelableExtra("cameraBitmap");
        }

        // 试戴框的大小，和相对位置的设置
        cameraRlayout.savePhoto(cameraBitmap, DisplayUtil.getScreenMetrics(PhotoActivity.this).x);
        // 设置眼镜的位置信息
        cameraRlayout.setGlassesPosition("", BitmapFactory.decodeResource(getResources(), R.drawable.ic_glasses), "headCamera.jpg");
    }

    // 返回試戴的圖片
    public void saveTryImgToFile() {
        // Uses the same screen width in pixels that init gave the layout, so the saved image
        // matches the size the preview was laid out for; the page finishes right after saving.
        cameraRlayout.savePhoto("headCamera.jpg", DisplayUtil.getScreenMetrics(PhotoActivity.this).x);
        finish();
    }

    @Override
    public void onResponse(Object response, int type) {
        super.onResponse(response, type);

    }
}
