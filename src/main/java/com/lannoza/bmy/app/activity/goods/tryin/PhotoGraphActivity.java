/*
 * Runs a live camera screen with a glasses overlay, where the user takes a picture and then keeps
 * or discards it. onCreate binds the views, calls init to place the glasses, and then checks the
 * layout's show type. In photograph mode all three buttons get this activity as their click
 * listener; in photo mode the shutter is hidden and no button is wired. Keep and cancel are made
 * visible after a capture and hidden again on cancel, and keeping writes headCamera.jpg and closes
 * the page.
 */
package com.lannoza.bmy.app.activity.goods.tryin;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.pridalia.tryin.library.plug.CameraRelativeLayout;
import com.pridalia.tryin.library.util.DisplayUtil;
import com.lannoza.bmy.app.activity.R;
import com.lannoza.bmy.base.library.activity.BaseFragmentActivity;
import com.lannoza.bmy.base.library.view.BmyNavigation;

/**
 * 实时拍照的页面
 */
public class PhotoGraphActivity extends BaseFragmentActivity implements View.OnClickListener {

    private CameraRelativeLayout cameraRlayout;
    private ImageView photographBtn;
    private ImageView okBtn;
    private ImageView cancelBtn;
    private BmyNavigation photographNavigation;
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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_graph);
        // 初始化控件
        cameraRlayout = (CameraRelativeLayout) findViewById(R.id.camera_Rlayout);
        photographBtn = (ImageView) findViewById(R.id.photograph_btn);// 拍照
        okBtn = (ImageView) findViewById(R.id.save_btn);// 保留
        cancelBtn = (ImageView) findViewById(R.id.cancel_btn);// 取消
        photographNavigation = (BmyNavigation) findViewById(R.id.photograph_navigation);
        // 初始化数据
        init();
        // 设置监听
        if (cameraRlayout.getCameraShowType() == CameraRelativeLayout.SHOW_TYPE_PHOTOGRAPH) {
            // The mode check runs after init, so the glasses are already placed whichever mode the
            // layout reports.
            photographBtn.setOnClickListener(this);
            okBtn.setOnClickListener(this);
            cancelBtn.setOnClickListener(this);
        } else if (cameraRlayout.getCameraShowType() == CameraRelativeLayout.SHOW_TYPE_PHOTO) {
            // No listeners are set in this mode, so the keep and cancel buttons do nothing on this
            // screen.
            photographBtn.setVisibility(View.GONE);
        }
        photographNavigation.setOnNavigationClickListener(navigationClick);
    }

    public void onClick(View v) {
        int vId = v.getId();
        if (R.id.photograph_btn == vId) {
            // Capture first, then reveal keep and cancel so they act on the frame just taken.
            cameraRlayout.doTakePicture();
            okBtn.setVisibility(View.VISIBLE);
            cancelBtn.setVisibility(View.VISIBLE);
        } else if (R.id.save_btn == vId) {
            // If saving throws, the error is logged and the page stays open, so the user can try
            // again or cancel.
            try {
                // 保存到文件
                cameraRlayout.savePhoto("headCamera.jpg", DisplayUtil.getScreenMetrics(this).x);
                finish();
            } catch (Exception e) {
                Log.e("unloadTryImg", e.getMessage());
            }
        } else if (R.id.cancel_btn == vId) {
            // Discards the capture and hides both buttons, going back to the shutter-only state.
            cameraRlayout.cancelPhoto();
            okBtn.setVisibility(View.GONE);
            cancelBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Called from onCreate before the show type is read; the empty first argument and the file
     * name are handed to the layout as they are.
     */
    public void init() {
        // 设置眼镜的位置
        cameraRlayout.setGlassesPosition("", BitmapFactory.decodeResource(getResources(), R.drawable.ic_glasses), "headCamera.jpg");
    }
}
