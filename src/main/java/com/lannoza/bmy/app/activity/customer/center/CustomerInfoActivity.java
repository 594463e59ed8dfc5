/*
 * Customer profile screen: shows avatar, nickname, mobile, level, registration time and last login
 * time from stored values, and offers nickname, password, mobile and account changes. Nickname
 * edits go through a reusable dialog whose request is answered in onResponse, which then reads the
 * new name back from the same dialog view and stores it. Avatar changes run as a chain of activity
 * results: a choice screen, then the gallery or camera, then the crop screen, then an
 * AvatarUploadAsyncTask that posts the file. The picPath field carries the image path from one
 * step to the next, and the background upload hands all UI work to handler on the main thread.
 */
package com.lannoza.bmy.app.activity.customer.center;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.makeramen.roundedimageview.RoundedImageView;
import com.lannoza.bmy.app.activity.R;
import com.lannoza.bmy.app.activity.customer.updateinfo.UpdateCustPwdActivity_;
import com.lannoza.bmy.app.activity.customer.updateinfo.UpdatePhoneActivity_;
import com.lannoza.bmy.base.library.activity.choice.ChoiceActivity;
import com.lannoza.bmy.base.library.activity.cropper.CropImageActivity;
import com.lannoza.bmy.base.library.bean.BeanWrapper;
import com.lannoza.bmy.base.library.utils.DensityUtils;
import com.lannoza.bmy.base.library.utils.LangUtils;
import com.lannoza.bmy.base.library.view.BmyNavigation;
import com.lannoza.bmy.library.activity.BaseBmyFragmentActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.methods.MultipartPostMethod;

@EActivity(R.layout.customer_info_fragment)
public class CustomerInfoActivity extends BaseBmyFragmentActivity {
    private final String TAG = "CustomerInfoActivity";
    /**
     * Request codes: TAKE_A_CHOICE marks the picture-source result, and MODIFY_NICKNAME is matched
     * in onResponse.
     */
    private final int TAKE_A_CHOICE = 9021;
    private final int MODIFY_NICKNAME = 1300;

    @ViewById(R.id.avatar)
    protected RoundedImageView avatar;
    @ViewById(R.id.nickname_val)
    protected TextView nickname;
    @ViewById(R.id.mobile_val)
    protected TextView mobile;
    @ViewById(R.id.navigation)
    protected BmyNavigation navigation;

    @ViewById(R.id.level_val)
    protected TextView level;

    @ViewById(R.id.reg_ts)
    protected TextView regTs;

    @ViewById(R.id.last_login_ts)
    protected TextView lastLoginTs;

    @ViewById(R.id.item_modify_password)
    protected View modifyPassword;

    @AfterViews
    public void afterViews() {
        // Avatar, level and the two timestamps are set once here, while onResume refreshes
        // nickname and mobile. The navigation bar reacts only to back, which closes the screen.
        getImageLoader().displayImage((String) getValue("avatar"), avatar, LangUtils.getDisplayImageOptions(false));
        level.setText((CharSequence) getValue("customerlevelname"));
        regTs.setText((CharSequence) getValue("regts"));
        lastLoginTs.setText((CharSequence) getValue("lastts"));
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
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-read on every resume so that values stored while another screen was on top show up on
        // return.
        mobile.setText((String) getValue("mobile"));
        nickname.setText((CharSequence) getValue("customername"));
    }

    @Click(R.id.item_modify_avatar)
    public void modifyAvatar(View v) {
        // Starts the avatar chain. The choice screen gets a title and the two options as a
        // serializable list, and the chosen index comes back under TAKE_A_CHOICE in
        // onActivityResult, where index 0 (the first entry) opens the gallery.
        String[] choices = new String[]{"相册", "拍照"};
        Intent intent = new Intent();
        intent.putExtra("title", "选择图片");
        intent.putExtra("choices", (Serializable) Arrays.asList(choices));
        intent.setClass(getApplicationContext(), ChoiceActivity.class);
        startActivityForResult(intent, TAKE_A_CHOICE);
    }

    @Click(R.id.item_modify_name)
    public void modifyNickname(View v) {
        // The dialog and its view are built on the first click only and reused afterwards, so the
        // old-nickname label is filled once. Later clicks just show the same dialog again.
        if (LangUtils.isEmpty(dialog)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            modifyNicknameView = LayoutInflater.from(getApplicationContext())
                    .inflate(R.layout.modify_nickname, null);
            ((TextView) modifyNicknameView.findViewById(R.id.old_nickname)).setText((CharSequence) getValue("customername"));
            final EditText edit = (EditText) modifyNicknameView.findViewById(R.id.new_nickname);
            dialog = builder.setTitle("修改昵称")
                    .setView(modifyNicknameView)
                    .setPositiveButton("修改", new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(android.content.DialogInterface dialog, int which) {

                            // An empty entry only shows a toast. Otherwise the new name is sent
                            // with customeroid, and the stored value stays as it is until
                            // onResponse confirms success.
                            if (LangUtils.isEmpty(edit.getText().toString())) {
                                showToast("请先填写新昵称");
                            } else {
                                Map<String, String> params = new HashMap<String, String>();
                                params.put("cust.customeroid", (String) getValue("customeroid"));
                                params.put("cust.customername", edit.getText().toString());
                                doRequest("http://app.example:8088/web/customer_modify.action", params, new TypeToken<BeanWrapper>() {
                                }.getType(), MODIFY_NICKNAME);
                            }
                        }
                    }).setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    }).create();
        }
        // Shows the dialog only if it is not already on screen.
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    @Click(R.id.item_modify_password)
    protected void modifyPassword(View v) {
        Intent intent = new Intent(getApplicationContext(), UpdateCustPwdActivity_.class);
        startActivity(intent);
    }

    @Click(R.id.item_modify_mobile)
    public void modifyMobile(View v) {
        Intent intent = new Intent(getApplicationContext(), UpdatePhoneActivity_.class);
        startActivity(intent);
    }

    @Click(R.id.item_bind_account)
    public void bindAccount(View v) {
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), CustomerAccountActivity_.class);
        startActivity(intent);
    }

    @Override
    public void onResponse(Object response, int type) {
        super.onResponse(response, type);
        // A false flag toasts the server message. When the nickname call succeeds, the text
        // currently in the dialog's edit field is saved as customername, the dialog is closed if
        // still open, and the label is refreshed from the saved value.
        BeanWrapper rep = (BeanWrapper) response;
        if (rep.isFlag()) {
            switch (type) {
                case MODIFY_NICKNAME:
                    addValue("customername", ((EditText) modifyNicknameView.findViewById(R.id.new_nickname)).getText().toString());
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    showToast("修改昵称成功");
                    nickname.setText((CharSequence) getValue("customername"));
                    break;
            }
        } else {
            showToast(rep.getMsg());
        }
    }

    /**
     * Built lazily by modifyNickname. onResponse reads modifyNicknameView, which exists once a
     * nickname request has been sent from that dialog.
     */
    private AlertDialog dialog;
    private View modifyNicknameView;

    /**
     * Request codes for the gallery, crop and camera steps of the avatar chain.
     */
    private final int PICK_UP_PHOTO = 3003;
    private final int CROP_PHOTO = 3004;
    private final int TAKE_PHOTO = 3005;

    /**
     * Path of the image being worked on. It is set when the camera or gallery step starts and read
     * by the later camera and crop results, so it has to stay the same between those steps.
     */
    private String picPath = null;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Index 0 opens the gallery. Any other value, including the -1 default when idx is absent,
        // opens the camera.
        if (requestCode == TAKE_A_CHOICE && resultCode == RESULT_OK) {
            int position = data.getIntExtra("idx", -1);
            if (position == 0) {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                startActivityForResult(intent, PICK_UP_PHOTO);
            } else {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                try {
                    // Each attempt gets a fresh file name from the current time. EXTRA_OUTPUT
                    // makes the camera write the picture to that file, which the TAKE_PHOTO branch
                    // then crops.
                    picPath = LangUtils.getImagePath(getApplicationContext(), "bmy/history/avatar" + File.separator + System.currentTimeMillis() + ".png");
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(picPath)));
                    startActivityForResult(intent, TAKE_PHOTO);
                } catch (Exception e) {
                    Log.e(TAG, "onActivityResult capture image error", e);
                }
            }
        } else if (requestCode == PICK_UP_PHOTO && resultCode == RESULT_OK) {
            // The picked image is cropped from its content URI into a new file at picPath. The
            // output size is 480 by 360 dp converted to pixels by DensityUtils, with QUALITY 20.
            Uri selectedImage = data.getData();
            try {
                picPath = LangUtils.getImagePath(getApplicationContext(), "bmy/history/avatar" + File.separator + System.currentTimeMillis() + ".png");

                Intent intent = new Intent();
                intent.putExtra("OUTPUT", picPath);
                intent.putExtra("INPUT", selectedImage.toString());
                intent.putExtra("OUTPUTY", DensityUtils.dp2px(getApplicationContext(), 360));
                intent.putExtra("OUTPUTX", DensityUtils.dp2px(getApplicationContext(), 480));
                intent.setClass(getApplicationContext(), CropImageActivity.class);
                intent.putExtra("QUALITY", 20);
                startActivityForResult(intent, CROP_PHOTO);
            } catch (FileNotFoundException e) {
                Log.e(TAG, "onActivityResult pick up photo error" + e.getMessage());
            } catch (Exception e) {
                Log.e(TAG, "onActivityResult get pic path error" + e.getMessage());
            }

        } else if (requestCode == CROP_PHOTO && resultCode == RESULT_OK) {
            // After cropping, the file at picPath, which was passed to the crop screen as OUTPUT,
            // is uploaded in the background.
            try {
                AvatarUploadAsyncTask task = new AvatarUploadAsyncTask();
                task.execute(new File(picPath));
            } catch (Exception e) {
                Log.e(TAG, "onActivityResult upload avatar error" + e.getMessage());
            }
        } else if (requestCode == TAKE_PHOTO && resultCode == RESULT_OK) {
            // The camera photo is cropped in place: INPUT and OUTPUT are the same path, so the
            // upload step reads that same file. Nothing happens when picPath is empty.
            if (!LangUtils.isEmpty(picPath)) {
                Intent intent = new Intent();
                intent.putExtra("OUTPUT", picPath);
                intent.putExtra("INPUT", picPath);
                intent.putExtra("OUTPUTY", DensityUtils.dp2px(getApplicationContext(), 360));
                intent.putExtra("OUTPUTX", DensityUtils.dp2px(getApplicationContext(), 480));
                intent.putExtra("QUALITY", 20);
                intent.setClass(getApplicationContext(), CropImageActivity.class);
                startActivityForResult(intent, CROP_PHOTO);
            }
        }
    }

    private ProgressDialog pdialog;
    private final String lineEnd = "\r\n";
    private final String twoHyphens = "--";
    private final String boundary = "*****";

    /**
     * Untyped AsyncTask whose single argument is the File to upload. It always returns null.
     */
    class AvatarUploadAsyncTask extends AsyncTask {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Creates the progress dialog once and reuses it for later uploads. Show and dismiss
            // are posted to handler rather than called directly.
            if (LangUtils.isEmpty(pdialog)) {
                pdialog = new ProgressDialog(CustomerInfoActivity.this);
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    pdialog.show();
                }
            });
        }

        @Override
        protected void onPostExecute(Object o) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    pdialog.dismiss();
                }
            });
            super.onPostExecute(o);
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // Runs on a worker thread. It posts a multipart form with the avatar file and custoid,
            // parses the body with Gson into a BeanWrapper, and posts every UI effect (log, toast,
            // avatar refresh) to handler, because views and toasts have to be touched on the main
            // thread.
            HttpClient client = new HttpClient();
            MultipartPostMethod postMethod = new MultipartPostMethod("https://app.example:8088/web/customer_uploadAvatar.action");
            try {
                postMethod.addParameter("avatar", (File) objects[0]);
                postMethod.addParameter("custoid", (String) getValue("customeroid"));
                client.executeMethod(postMethod);
                final String s = postMethod.getResponseBodyAsString();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.e(TAG, s);
                    }
                });
                final BeanWrapper wrapper = new Gson().fromJson(s, BeanWrapper.class);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showToast(wrapper.isFlag() ? "上传成功" : wrapper.getMsg());
                    }
                });
                // On success the cached image for the stored avatar address is dropped before
                // display, so the loader fetches the new picture even when the address itself
                // stays the same.
                if (wrapper.isFlag()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            //remove the last cached head image
                            clearCache((String) getValue("avatar"));
                            getImageLoader().displayImage((String) getValue("avatar"), avatar, LangUtils.getDisplayImageOptions(true));
                        }
                    });
                }
            } catch (FileNotFoundException e) {
            } catch (HttpException httpE) {
            } catch (IOException ioE) {
            } catch (final Exception e) {
            }
            // Any exception ends the upload without a toast. onPostExecute still runs and
            // dismisses the progress dialog.
            return null;
        }
    }

    /**
     * Created while the activity is constructed on the main thread, so it is bound to that
     * thread's looper and everything posted to it runs there.
     */
    private Handler handler = new Handler() {
    };
}
