/*
 * Crops the image file named by the intent's fileName extra to a square and writes the result over
 * that same file. afterViews fixes a 1:1 aspect ratio, decodes the file into the crop view, and
 * binds the navigation's setting button to cropComplete and its back button to finish.
 * cropComplete copies the crop into a mutable ARGB_8888 bitmap, saves it as JPEG at quality 50,
 * sets RESULT_OK and then finishes in every case.
 */
package com.lannoza.bmy.app.activity.favor;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;

import com.edmodo.cropper.CropImageView;
import com.lannoza.bmy.app.activity.R;
import com.lannoza.bmy.base.library.view.BmyNavigation;
import com.lannoza.bmy.library.activity.BaseBmyFragmentActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 裁剪图片界面
 */
@EActivity(R.layout.crop_image_activity)
public class CropImageActivity extends BaseBmyFragmentActivity {
    private static final String TAG = "CropImageActivity";

    @ViewById(R.id.crop_image_navigation)
    protected BmyNavigation cropImageNavigation;

    @ViewById(R.id.crop_image_view)
    protected CropImageView cropImageView;

    /**
     * Path that is read on start and overwritten when cropping completes.
     */
    private String fileName;

    @AfterViews
    public void afterViews() {
        fileName = getIntent().getStringExtra("fileName");

        // A fixed 1:1 ratio keeps the crop frame square while the user resizes it.
        cropImageView.setAspectRatio(1, 1);
        cropImageView.setFixedAspectRatio(true);

        initData();

        cropImageNavigation.setOnNavigationClickListener(new BmyNavigation.onNavigationClickListener() {
            @Override
            public void onSettingCick(View v) {
                cropComplete();
            }

            @Override
            public void onTitleClick(View v) {
            }

            @Override
            public void onBackClick(View v) {
                finish();
            }
        });

    }

    /**
     * 加载图片信息
     */
    private void initData() {
        Bitmap bitmap = BitmapFactory.decodeFile(fileName);
        cropImageView.setImageBitmap(bitmap);
    }

    /**
     * 截取完成
     */
    private void cropComplete() {
        try {

            Bitmap cropBitmap = cropImageView.getCroppedImage();

            // Copying to a mutable ARGB_8888 bitmap gives compress a known pixel format.
            Bitmap bitmap = cropBitmap.copy(Bitmap.Config.ARGB_8888, true);

            // 覆盖保存裁剪后的图片
            try (FileOutputStream out = new FileOutputStream(new File(fileName))) {
                // Quality 50 trades image detail for a smaller file, and the try-with-resources
                // closes the stream even if compress throws.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Set even when the write failed, because the inner block catches the IOException
            // itself.
            setResult(RESULT_OK);
        } catch (IllegalArgumentException e) {
            // An IllegalArgumentException from cropping skips setResult, so the caller gets the
            // default canceled result.
            Log.e(TAG, e.getMessage());
            showToast("剪切失败！");
        } finally {
            // Runs on success and on failure, so the screen always closes after one confirm tap.
            finish();
        }
    }
}
