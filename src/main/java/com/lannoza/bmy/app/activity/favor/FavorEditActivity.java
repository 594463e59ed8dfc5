/*
 * Loads one favor (展架) by the id passed in the intent extra "favoriteoid", fills the cover, name,
 * tag and description fields, and sends the edits back when the navigation bar's setting button is
 * tapped. Server replies from the base class's doRequest come back through onResponse, keyed by
 * LOAD_FAVOR_DATA or EDIT_FAVOR. The cover is changed on its own path: a picked or shot image goes
 * through CropImageActivity, which reads and writes the shared fileName path. After a successful
 * crop, UploadTryImgTask posts that file together with the favor id as a multipart request, then
 * shows the file as the new cover. Tags are kept in oldTags as one comma-joined string that
 * loading, the tag picker and saving all share.
 */
package com.lannoza.bmy.app.activity.favor;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.pridalia.tryin.library.util.FileUtil;
import com.google.gson.reflect.TypeToken;
import com.lannoza.bmy.app.activity.R;
import com.lannoza.bmy.app.activity.goods.tryin.AddPhotoWayLocalDialog;
import com.lannoza.bmy.app.activity.goods.tryin.TryInActivity;
import com.lannoza.bmy.base.library.activity.cropper.CropImageActivity;
import com.lannoza.bmy.base.library.bean.BeanWrapper;
import com.lannoza.bmy.base.library.utils.DensityUtils;
import com.lannoza.bmy.base.library.utils.LangUtils;
import com.lannoza.bmy.base.library.utils.LogHelper;
import com.lannoza.bmy.base.library.view.BmyNavigation;
import com.lannoza.bmy.library.activity.BaseBmyFragmentActivity;
import com.lannoza.bmy.library.bean.favor.FavorDetailBean;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.FileNameMap;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;

@EActivity(R.layout.favor_edit_activity)
public class FavorEditActivity extends BaseBmyFragmentActivity {
    private static final String TAG = "FavorEditActivity";
    /**
     * Response types for doRequest and request codes for startActivityForResult share this run of
     * numbers; onResponse and onActivityResult each switch on their own pair.
     */
    private static final int LOAD_FAVOR_DATA = 1001;// 请求单个详细展架信息数据
    private static final int EDIT_FAVOR = 1002;// 保存展架信息修改编辑
    private static final int REQ_CROP = 1003;// 请求剪切预览效果
    private static final int REQ_CHOOSE_TAG = 1004;// 请求选择展架标签
    private static final String QUERY_FAVOR_URL = "http://203.0.113.10:8088/bmyweb/favorite_getFavortDetail.action";// 展架详情：请求地址
    private static final String UPLOAD_FAVOR_COVER_URL = "http://203.0.113.10:8088/bmyweb/favorite_uploadFavorImg.action";
    private static final String EDIT_FAVOR_URL = "http://203.0.113.10:8088/bmyweb/favorite_updateFavor.action";// 展架修改编辑

    /**
     * Read once in afterViews and sent as favoroid in every request, including the multipart
     * upload; it is null if the starting intent lacks the extra.
     */
    private String favoriteoid;// 展架编号
    @ViewById(R.id.favor_edit_navigation)
    protected BmyNavigation favorEditNavigation;// 头部导航栏目
    @ViewById(R.id.favor_edit_cover_imgV)
    protected ImageView editCoverImgV;// 编辑展架封面图
    @ViewById(R.id.favor_edit_title_txt)
    protected EditText editTitleTxt;// 编辑展架名称
    @ViewById(R.id.favor_edit_desc_txt)
    protected EditText editDescTxt;// 编辑展架描述

    @ViewById(R.id.favor_edit_tags_txt)
    protected EditText editTagsTxt;// 展架标签

    private FavorDetailBean favorDetailBean;// 展架详细数据，初始化编辑
    /**
     * One fixed path on external storage, used as crop input, crop output and upload source, so
     * each new pick overwrites the previous image.
     */
    public static final String fileName = Environment
            .getExternalStorageDirectory().getAbsolutePath()
            + "/PlayCamera/favorEditCover.jpg";
    /**
     * Comma-joined tag list such as "a,b"; filled from the loaded detail, replaced by the tag
     * picker's result, and sent as it stands as the tags parameter on save.
     */
    private String oldTags = "";// 已选标签

    @AfterViews
    public void afterViews() {
        // The id must be set before initEdit, because wrapperParams reads it to build the detail
        // request.
        favoriteoid = getIntent().getStringExtra("favoriteoid");
        initEdit();
        favorEditNavigation
                .setOnNavigationClickListener(new BmyNavigation.onNavigationClickListener() {

                    @Override
                    public void onSettingCick(View v) {
                        // Saving is started only from the navigation bar's setting button.
                        saveEditFavor();
                    }

                    @Override
                    public void onTitleClick(View v) {

                    }

                    @Override
                    public void onBackClick(View v) {
                        FavorEditActivity.this.finish();
                    }
                });

    }

    /**
     * 初始化展架信息编辑界面
     */
    private void initEdit() {
        // The TypeToken tells doRequest to parse the reply as BeanWrapper<FavorDetailBean>; the
        // result arrives later in onResponse with type LOAD_FAVOR_DATA.
        super.doRequest(QUERY_FAVOR_URL, wrapperParams(""),
                new TypeToken<BeanWrapper<FavorDetailBean>>() {
                }.getType(), LOAD_FAVOR_DATA);
    }

    /**
     * 包装展架详情请求参数
     */
    private Map<String, String> wrapperParams(String string) {
        // The map holds just the favor id, under the key favoroid.
        Map<String, String> params = new HashMap<String, String>();
        params.put("favoroid", favoriteoid);
        return params;
    }

    /**
     * 修改展架模板
     */
    @Click(R.id.favor_edit_cover_imgV)
    public void chooseCoverClick(View view) {
        // Album and camera results are handled in onActivityResult under TryInActivity's request
        // codes.
        AddPhotoWayLocalDialog addPhotoDialog = new AddPhotoWayLocalDialog(
                this, "选择本地图片", 1000);
        addPhotoDialog.show();
    }

    /**
     * 添加标签
     */
    @Click(R.id.favor_edit_tags_add_btn)
    public void addTagsClick(View view) {
        Intent intent = new Intent(this, FavorChooseTagActivity_.class);
        // The current comma-joined tags are passed as hadTags; the picker's result returns under
        // REQ_CHOOSE_TAG and is read from the extra choosedTas.
        intent.putExtra("hadTags", oldTags);
        startActivityForResult(intent, REQ_CHOOSE_TAG);
    }

    /**
     * 保存展架编辑
     */
    public void saveEditFavor() {
        // A blank name stops the save with a toast and sends no request; the description may be
        // empty, and tags come from oldTags rather than from the tags text field.
        if (!LangUtils.isEmpty(editTitleTxt.getText().toString())) {// 展示名称不能为空
            Map<String, String> params = new HashMap<String, String>();
            params.put("favoroid", favoriteoid);
            params.put("favname", editTitleTxt.getText().toString());
            params.put("desc", editDescTxt.getText().toString());
            params.put("tags", oldTags);
            super.doRequest(EDIT_FAVOR_URL, params,
                    new TypeToken<BeanWrapper<FavorDetailBean>>() {
                    }.getType(), EDIT_FAVOR);
        } else {
            super.showToast("展架名称不能为空！");
        }
    }

    @Override
    public void onResponse(Object response, int type) {
        // Base handling runs first; the cast relies on both doRequest calls here asking for a
        // BeanWrapper.
        super.onResponse(response, type);
        BeanWrapper wrapper = (BeanWrapper) response;
        switch (type) {
            case LOAD_FAVOR_DATA:
                // A failed flag, or data that cannot be cast or shown, closes the screen, so the
                // editor never stays open without loaded data.
                if (wrapper.isFlag()) {
                    try {
                        favorDetailBean = (FavorDetailBean) wrapper.getData();
                        showFavorEditContent();
                    } catch (Exception e) {
                        LogHelper.log(LogHelper.ERROR, e);
                        super.showToast("哦哦，出错了。。");
                        FavorEditActivity.this.finish();
                        return;
                    }
                } else {
                    super.showToast(wrapper.getMsg());
                    FavorEditActivity.this.finish();
                    return;
                }
                break;
            case EDIT_FAVOR:
                // On success the screen returns RESULT_OK and closes; on failure it stays open
                // with the server's message, so the user can try again.
                if (wrapper.isFlag()) {
                    super.showToast(wrapper.getMsg());
                    setResult(RESULT_OK);
                    finish();
                } else {
                    super.showToast(wrapper.getMsg());
                }
            default:
                break;
        }
    }

    /**
     * 展示编辑内容
     */
    public void showFavorEditContent() {
        // Nothing is filled in if the detail is empty.
        if (!LangUtils.isEmpty(favorDetailBean)) {
            super.getImageLoader().displayImage(
                    favorDetailBean.getImage(),
                    editCoverImgV,
                    LangUtils.getDisplayImageOptions(false));
            editTitleTxt.setText(favorDetailBean.getFavoritename());
            if (!LangUtils.isEmpty(favorDetailBean.getTags())) {
                // Appends each tag with a comma between: tags ["a","b"] make oldTags "a" and then
                // "a,b".
                for (String tag : favorDetailBean.getTags()) {
                    if (LangUtils.isEmpty(oldTags)) {
                        oldTags = tag;
                    } else {
                        oldTags += "," + tag;
                    }
                }
            }
            editTagsTxt.setText(oldTags);
            // An empty description is shown as an empty string.
            editDescTxt.setText(LangUtils.isEmpty(favorDetailBean
                    .getFavoritedesc()) ? "" : favorDetailBean.getFavoritedesc());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Uri destinationUri = Uri.fromFile(new File(fileName));
        switch (requestCode) {
            case TryInActivity.REQ_PHOTO_ALBUM:// 获取系统相册图片 剪切
                if (resultCode == RESULT_OK) {
                    // The gallery image is copied to storage first, because the crop screen below
                    // takes its input as a file path rather than as the returned Uri.
                    saveImgToFile(data.getData());

                    Intent intent = new Intent();
                    intent.putExtra("OUTPUT", fileName);
                    intent.putExtra("INPUT", fileName);
                    // Output is asked for as 480dp wide by 360dp high converted to pixels, a 4:3
                    // cover, with quality 50 to keep the file small.
                    intent.putExtra("OUTPUTY", DensityUtils
                            .dp2px(getApplicationContext(), 360));
                    intent.putExtra("OUTPUTX", DensityUtils
                            .dp2px(getApplicationContext(), 480));
                    intent.setClass(getApplicationContext(), CropImageActivity.class);
                    intent.putExtra("QUALITY", 50);// 限制图片的最大大小
                    startActivityForResult(intent, REQ_CROP);
                }
                break;
            case TryInActivity.REQ_PHOTO_CAMERA:// 获取系统相机图片 剪切，图片已在文件中，无需再保存
                // There is no copy step here: this branch expects the camera image to be at
                // fileName already and crops it in place.
                if (resultCode == RESULT_OK) {
                    Intent intent = new Intent();
                    intent.putExtra("OUTPUT", fileName);
                    intent.putExtra("INPUT", fileName);
                    intent.putExtra("OUTPUTY", DensityUtils
                            .dp2px(getApplicationContext(), 360));
                    intent.putExtra("OUTPUTX", DensityUtils
                            .dp2px(getApplicationContext(), 480));
                    intent.setClass(getApplicationContext(), CropImageActivity.class);
                    intent.putExtra("QUALITY", 50);// 限制图片的最大大小
                    startActivityForResult(intent, REQ_CROP);
                }
                break;
            case REQ_CROP:// 剪切完毕
                if (resultCode == RESULT_OK) {
                    // The upload starts only if a file exists at fileName after the crop;
                    // otherwise nothing happens.
                    if (new File(fileName).exists())
                        new UploadTryImgTask().execute();
                }
                break;
            case REQ_CHOOSE_TAG:// 选择标签返回
                if (resultCode == RESULT_OK) {
                    // The picker's comma-joined string replaces oldTags entirely, and the tags
                    // field shows it, so the next save sends the same text.
                    oldTags = data.getStringExtra("choosedTas");
                    editTagsTxt.setText(oldTags);
                }
                break;
        }
    }

    /**
     * Uploads the cropped file at fileName in the background while a non-cancelable progress
     * dialog blocks the screen; the Boolean result decides which toast shows and whether the cover
     * is redrawn.
     */
    class UploadTryImgTask extends AsyncTask<String, Integer, Boolean> {

        private ProgressDialog mProgressDialog;

        public UploadTryImgTask() {
            this.mProgressDialog = new ProgressDialog(FavorEditActivity.this);
        }

        @Override
        protected void onPreExecute() {
            mProgressDialog.setProgress(0);
            mProgressDialog.setProgress(1);
            mProgressDialog.setMessage("正在上传请稍候...");
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // On success the cover is redrawn from the local file, not from anything the server
            // returns.
            if (result) {
                mProgressDialog.dismiss();
                showToast("上传成功！");
                showFavorCoverToFile(Uri.fromFile(new File(fileName)));
            } else {
                mProgressDialog.dismiss();
                showToast("上传失败！");
            }

        }

        @Override
        protected Boolean doInBackground(String... params) {
            // Stays false on any exception, on a non-200 status, or on a reply that does not parse
            // to true, so the UI then reports failure.
            Boolean flag = false;
            PostMethod filePost = new PostMethod(UPLOAD_FAVOR_COVER_URL);
            try {
                File file = new File(fileName);
                // The parts are the favor id as the string field favoroid and the image as the
                // file field favorimg; the MIME type comes from getMimeType, based on the path's
                // extension.
                FilePart fp = new FilePart("favorimg", file);
                fp.setContentType(getMimeType(fileName));// 设置文件的MIME类型
                StringPart favoroidSp = new StringPart("favoroid", favoriteoid);

                Part[] parts = { favoroidSp, fp };
                // 用MultipartRequestEntity包装多部分请求
                MultipartRequestEntity mre = new MultipartRequestEntity(parts,
                        filePost.getParams());

                filePost.setRequestEntity(mre);
                HttpClient client = new HttpClient();
                client.getHttpConnectionManager().getParams()
                        .setConnectionTimeout(50000);// 设置连接时间
                int status = client.executeMethod(filePost);
                if (status != HttpStatus.SC_OK) {
                    Log.e("Tag", "fail：" + status);
                } else if (status == HttpStatus.SC_OK) {
                    // The success flag is read from characters 12 to 17 of the reply: they are
                    // trimmed and cut at the first comma, and Boolean.valueOf gives true only for
                    // the text "true" in any letter case. For example, a slice "true, " gives
                    // "true"; a body shorter than 18 characters throws, the exception is caught
                    // below, and flag stays false.
                    String subStr = filePost.getResponseBodyAsString()
                            .substring(12, 18);
                    flag = Boolean.valueOf(subStr.trim().split(",")[0]);
                }
                LogHelper.log(LogHelper.ERROR, filePost.getResponseBodyAsString());

            } catch (Exception e) {
                Log.e("Exception", e.getMessage());
            }
            return flag;
        }

    }

    /**
     * 选取图片之后，更新编辑页封面
     * 
     * @param imageUri
     */
    public void showFavorCoverToFile(Uri imageUri) {
        try {
            // Decodes the image at full size through the content resolver; if the file cannot be
            // opened, the error is logged and the current cover stays.
            Bitmap bitmap = BitmapFactory.decodeStream(getContentResolver()
                    .openInputStream(imageUri));
            editCoverImgV.setImageBitmap(bitmap);
            editCoverImgV.setScaleType(ImageView.ScaleType.FIT_CENTER);

        } catch (FileNotFoundException e) {
            Log.e(TAG, e.getMessage());
        }

    }

    /**
     * 把图片保存到指定文件
     * 
     * @param originalUri
     */
    public void saveImgToFile(Uri originalUri) {
        try {
            // Looks up the picked image's file path in the media store's DATA column, decodes it
            // and hands the bitmap to FileUtil.saveBitmap under the name favorEditCover.jpg. Any
            // failure, such as a null cursor or a Uri without that column, is only logged, and
            // onActivityResult still launches the crop afterwards.
            String[] proj = { MediaStore.Images.Media.DATA };

            // 查询图片在媒体库中的路径
            Cursor cursor = managedQuery(originalUri, proj, null, null, null);
            // 获取路径列的索引
            int column_index = cursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            // 将光标移至第一行
            cursor.moveToFirst();
            // 最后根据索引值获取图片路径
            String path = cursor.getString(column_index);
            FileUtil.saveBitmap(BitmapFactory.decodeFile(path),
                    "favorEditCover.jpg");
        } catch (Exception e) {
            Log.e("MainActivity_result", e.getMessage());
        }

    }

    /**
     * Maps the name's extension through the platform file name map, for example ".jpg" to
     * "image/jpeg"; an unknown extension gives null.
     */
    public static String getMimeType(String fileUrl) throws IOException {
        FileNameMap fileNameMap = URLConnection.getFileNameMap();
        return fileNameMap.getContentTypeFor(fileUrl);
    }
}
