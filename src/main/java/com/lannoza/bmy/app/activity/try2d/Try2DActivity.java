/*
 * Runs a 2D try-on where a camera photo of the customer is shown with a glasses image from the url
 * extra laid over it. The photo is kept as one PNG under the app's image directory: on start an
 * existing file is reused, otherwise the camera opens at once. The camera result overwrites that
 * file and fills the view. loadTryImg places the glasses bitmap as a TouchImageView in tryArea,
 * falling back to a bundled drawable when the download fails or returns no bitmap.
 */
package com.lannoza.bmy.app.activity.try2d;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.lannoza.bmy.app.activity.R;
import com.lannoza.bmy.app.view.TouchImageView;
import com.lannoza.bmy.base.library.utils.LangUtils;
import com.lannoza.bmy.base.library.utils.LogHelper;
import com.lannoza.bmy.base.library.view.BmyNavigation;
import com.lannoza.bmy.library.activity.BaseBmyFragmentActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 2D试戴
 */
@EActivity(R.layout.try2d_activity)
public class Try2DActivity extends BaseBmyFragmentActivity {

    @ViewById(R.id.navigation)
    protected BmyNavigation navigation;

    @ViewById(R.id.cust_try_img)
    protected ImageView tryImg;

    @ViewById(R.id.try_area)
    protected ViewGroup tryArea;

    @ViewById(R.id.try_cover)
    protected ViewGroup tryCover;

    private String url;

    /**
     * Request code for the camera intent, checked in onActivityResult.
     */
    private final int capture_image = 1001;

    @AfterViews
    public void afterViews() {

        // The settings button retakes the photo by reopening the camera.
        navigation.setOnNavigationClickListener(new BmyNavigation.onNavigationClickListener() {

            @Override
            public void onSettingCick(View v) {
                setting();
            }

            @Override
            public void onTitleClick(View v) {

            }

            @Override
            public void onBackClick(View v) {
                finish();
            }
        });

        Intent intent = getIntent();

        try {
            url = intent.getStringExtra("url");
        } catch (Exception e) {

        }
        try {

            // If getPath returns null, new File throws a NullPointerException, which the catch
            // below shows as a toast and logs.
            File file = new File(getPath());
            if (file.exists()) {
                // Enabling the area and hiding the cover marks the try-on as ready before the
                // glasses and photo are loaded.
                tryArea.setEnabled(true);
                tryCover.setVisibility(View.GONE);
                loadTryImg(url);
                tryImg.setImageURI(Uri.fromFile(file));
            } else {
                setting();
            }
        } catch (Exception ex) {
            showToast(ex.getMessage());
            LogHelper.log(LogHelper.ERROR, ex);
        }
    }

    /**
     * Builds the fixed path bmy/try/tryImg.png under the directory from LangUtils.getImagePath,
     * creating missing folders first, so every capture overwrites the same file. On any failure it
     * shows a toast and returns null.
     */
    private String getPath() {
        String path = null;

        try {
            path = LangUtils.getImagePath(getApplicationContext(), "bmy/try/");

            File dir = new File(path);

            if (!dir.exists()) {
                if (!dir.mkdirs()) {
                    throw new Exception("文件夹建立出错");
                }
            }

            path = path + "tryImg.png";
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
            path = null;
        }
        return path;
    }

    @Override
    public void onResponse(Object response, int what) {
        super.onResponse(response, what);
    }

    @Override
    protected void onActivityResult(int reqCode, int resCode, Intent data) {
        super.onActivityResult(reqCode, resCode, data);

        switch (reqCode) {
            case capture_image:
                if (resCode == RESULT_OK) {
                    // Without an output Uri, the camera app returns only a small thumbnail Bitmap
                    // in the data extra, so that thumbnail is what gets saved and shown.
                    Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                    try {

                        FileOutputStream fos = new FileOutputStream(new File(getPath()));
                        // PNG is lossless, so the quality value 50 is ignored by compress.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 50, fos);
                        fos.flush();
                        fos.close();
                    } catch (FileNotFoundException e) {
                        LogHelper.log(LogHelper.ERROR, e.getMessage());
                    } catch (IOException e) {
                        LogHelper.log(LogHelper.ERROR, e.getMessage());
                    }

                    tryArea.setEnabled(true);
                    tryCover.setVisibility(View.GONE);
                    loadTryImg(url);
                    tryImg.setImageBitmap(bitmap);
                }
                break;

            default:
                break;
        }
    }

    /**
     * 加载镜框Img
     */
    private void loadTryImg(String url) {
        // The first child of tryArea stays, and any view at index 1 is removed before the new one
        // is added. Loading again after a retake therefore swaps the overlay instead of stacking
        // another.
        getImageLoader().loadImage(url   , LangUtils.getDisplayImageOptions(true), new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bm) {
                if (bm != null) {

                    if (tryArea.getChildCount() >= 2) {
                        tryArea.removeViewAt(1);
                    }
                } else {
                    // A null bitmap from a completed load falls back to the bundled try_glass
                    // drawable.
                    bm = BitmapFactory.decodeResource(Try2DActivity.this.getResources(), R.drawable.try_glass);
                    if (bm != null) {

                        if (tryArea.getChildCount() >= 2) {
                            tryArea.removeViewAt(1);
                        }
                    }
                }
                TouchImageView touchImg = new TouchImageView(Try2DActivity.this, bm, 0);

                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                tryArea.addView(touchImg, lp);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // Failure takes the same fallback, adding the overlay only when the drawable
                // decodes.
                Bitmap bitmap = BitmapFactory.decodeResource(Try2DActivity.this.getResources(), R.drawable.try_glass);
                if (bitmap != null) {

                    if (tryArea.getChildCount() >= 2) {
                        tryArea.removeViewAt(1);
                    }
                    TouchImageView touchImg = new TouchImageView(Try2DActivity.this, bitmap, 0);

                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    tryArea.addView(touchImg, lp);
                }
                super.onLoadingFailed(imageUri, view, failReason);
            }
        });
    }

    /**
     * Opens a camera app for a photo; if none can handle the intent, startActivityForResult throws
     * and the message is shown as a toast.
     */
    public void setting() {
        try {
            Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
            startActivityForResult(intent, capture_image);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

}
