/*
 * Loads an image given as a content Uri or a file path, downsamples it toward a target size, lets
 * the user crop it, and writes the crop as a JPEG to a given path. Decoding takes two passes over
 * freshly opened streams: the first reads only the dimensions, and the second decodes with a
 * sample size derived from them. Confirm sets RESULT_OK after a successful write and
 * RESULT_CANCELED if the output file cannot be opened, then finishes either way.
 */
package com.lannoza.bmy.base.library.activity.cropper;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.edmodo.cropper.CropImageView;
import com.lannoza.bmy.base.library.R;
import com.lannoza.bmy.base.library.activity.BaseFragmentActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 剪裁图片
 */
public class CropImageActivity extends BaseFragmentActivity {

    public static final String OUTPUTX = "OUTPUTX";
    public static final String OUTPUTY = "OUTPUTY";
    public static final String CROP_INPUT = "INPUT";
    public static final String CROP_OUTPUT = "OUTPUT";
    public static final String QUALITY = "QUALITY";
    private final String TAG = "CropImageActivity";
    private CropImageView cropper;
    private TextView cancel;
    private TextView confirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.bmy_cropper);
        Intent intent = getIntent();

        final String output = intent.getStringExtra(CROP_OUTPUT);
        final String input = intent.getStringExtra(CROP_INPUT);
        // JPEG quality from 0 to 100 for the saved crop, 40 when not supplied.
        final int quality = intent.getIntExtra(QUALITY, 40);
        cropper = (CropImageView) findViewById(R.id.bmy_cropper);
        cancel = (TextView) findViewById(R.id.bmy_cropper_cancel);
        confirm = (TextView) findViewById(R.id.bmy_cropper_confirm);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // The target size defaults to the screen size in pixels.
        int destX = intent.getIntExtra(OUTPUTX, dm.widthPixels);
        int destY = intent.getIntExtra(OUTPUTY, dm.heightPixels);

        // 先只读取图片尺寸，计算采样比例
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(getInputStream(input), null, opts);

        // These are integer ratios of source to target size on each axis, and the larger one sets
        // the sample size. For example, a 4000x3000 image with a 1080x1920 target gives ws=3, hs=1
        // and scale=3.
        int ws = opts.outWidth / destX;
        int hs = opts.outHeight / destY;

        int scale = ws > hs ? ws : hs;

        BitmapFactory.Options o2 = new BitmapFactory.Options();
        // BitmapFactory treats values below 1 as 1, so an image smaller than the target (ratio 0)
        // decodes at full size. It rounds other values down to a power of two, so a scale of 3
        // decodes at half size.
        o2.inSampleSize = scale;
        o2.inScaled = true;

        Bitmap newImage = BitmapFactory.decodeStream(getInputStream(input), null, o2);

        cropper.setImageBitmap(newImage);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No result is set, so the caller receives the default RESULT_CANCELED.
                finish();
            }
        });

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Bitmap result = cropper.getCroppedImage();
                    File f = new File(output);

                    // A new file gets its missing parent directories created; an existing file is
                    // removed before writing.
                    if (!f.exists()) {
                        f.getParentFile().mkdirs();
                    } else {
                        f.delete();
                    }

                    result.compress(Bitmap.CompressFormat.JPEG, quality, new FileOutputStream(f));
                    setResult(RESULT_OK);
                } catch (FileNotFoundException e) {
                    Log.e(TAG, "onClick crop image confirm error" + e.getMessage());
                    setResult(RESULT_CANCELED);
                } finally {
                    finish();
                }
            }
        });

    }

    // 先按Uri打开，失败时按文件路径打开
    private InputStream getInputStream(String input) {
        InputStream is = null;
        try {
            Uri selectedImage = Uri.parse(input);
            is = getContentResolver().openInputStream(selectedImage);
        } catch (Exception e) {
            try {
                is = new FileInputStream(new File(input));
            } catch (FileNotFoundException e1) {
            }
        } finally {
            // This is null when neither the Uri nor the file path could be opened.
            return is;
        }
    }

}
