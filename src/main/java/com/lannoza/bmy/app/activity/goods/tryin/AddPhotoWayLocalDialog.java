/*
 * Offers a camera or album choice and launches the matching system intent for result on the
 * hosting Activity. The captured or picked image then comes back to that Activity's
 * onActivityResult under TryInActivity.REQ_PHOTO_CAMERA or REQ_PHOTO_ALBUM. The context passed in
 * must be an Activity, because both branches cast it to start the intent. Camera captures are
 * written to a fixed file under the external storage PlayCamera folder, with a name chosen by
 * tryType. The dialog dismisses itself whether the launch succeeds or throws.
 */
package com.lannoza.bmy.app.activity.goods.tryin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.lannoza.bmy.app.activity.R;

import java.io.File;

/**
 * 上传自己的图片（头像）图片弹出窗口
 */
public class AddPhotoWayLocalDialog extends Dialog {

    private Context context;
    private int tryType;// 尝试的类型
    private String titleName;
    private Button photographBtn;
    private Button albumBtn;

    // 设置选择方式的监听器
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int vId = v.getId();
            // The path is rebuilt on every click, so the file name appended below never
            // accumulates across repeated clicks.
            String saveStrPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/PlayCamera/";
            if (R.id.photograph_btn == vId) {
                // 执行拍照
                try {
                    // 保存的名称
                    if (tryType == 1000) {
                        // tryType 1000 saves the capture as favorEditCover.jpg; every other value,
                        // including the 0 sent from AddPhotoWayAllDialog, uses headCamera.jpg, the
                        // name also used by PhotoActivity, PhotoGraphActivity and
                        // ChoosePhotoActivity.
                        saveStrPath += "favorEditCover.jpg";
                        Uri imageUri = Uri.fromFile(new File(saveStrPath));
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // EXTRA_OUTPUT asks the camera app to write the full-size image to this
                        // file instead of returning only a thumbnail in the result.
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                        ((Activity) context).startActivityForResult(intent, TryInActivity.REQ_PHOTO_CAMERA);
                    } else {
                        saveStrPath += "headCamera.jpg";
                        Uri imageUri = Uri.fromFile(new File(saveStrPath));
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                        ((Activity) context).startActivityForResult(intent, TryInActivity.REQ_PHOTO_CAMERA);
                    }
                    AddPhotoWayLocalDialog.this.dismiss();
                } catch (Exception e) {
                    // Any failure here, such as the Activity cast or no app able to handle the
                    // capture intent, is logged and reported with a toast before the dialog
                    // closes.
                    Log.e("Exception", e.getMessage());
                    Toast.makeText(context, "获取相机失败！", Toast.LENGTH_SHORT).show();
                    AddPhotoWayLocalDialog.this.dismiss();
                }
            } else if (R.id.album_btn == vId) {
                // 执行相册功能
                //启动相册的activity
                Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
                galleryIntent.setType("image/*");
                try {
                    ((Activity) context).startActivityForResult(galleryIntent, TryInActivity.REQ_PHOTO_ALBUM);
                    AddPhotoWayLocalDialog.this.dismiss();
                } catch (Exception e) {
                    // Unlike the camera branch, an album failure is only logged and shows the user
                    // no toast.
                    Log.e("AddPhotoWayLocalDialog", "获取相册失败！");
                    AddPhotoWayLocalDialog.this.dismiss();
                }
            }
        }
    };

    // 构造方法
    public AddPhotoWayLocalDialog(Context context, String titleName, int tryType) {
        super(context);

        this.context = context;
        this.titleName = titleName;
        this.tryType = tryType;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_photo_way_local_dialog);
        setTitle(titleName);
        // 初始化按钮
        photographBtn = (Button) findViewById(R.id.photograph_btn);// 相机拍摄
        albumBtn = (Button) findViewById(R.id.album_btn);// 相册获取

        // 设置监听器
        photographBtn.setOnClickListener(clickListener);
        albumBtn.setOnClickListener(clickListener);
    }
}
