/*
 * Shows the goods picked for a try-on in one of two interchangeable fragment layouts, browse or
 * grid, and drives the head-photo flow: pick from album or camera, then crop. The goods list is
 * parsed from the JSON string stored under "TRY_GOODS_LIST", or replaced by the server list that
 * init requests. Either way it reaches the screen only through setDefaultFragment, which builds a
 * new fragment from goodsBeanList, dataSize and tryType. Photo results arrive in onActivityResult,
 * go through the crop screen, and a successful crop rebuilds the current fragment. initData must
 * run before onResponse, which clears the list it created.
 */
package com.lannoza.bmy.app.activity.goods.tryin;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.pridalia.tryin.library.util.DisplayUtil;
import com.pridalia.tryin.library.util.FileUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lannoza.bmy.app.activity.R;
import com.lannoza.bmy.base.library.activity.cropper.CropImageActivity;
import com.lannoza.bmy.base.library.bean.BeanWrapper;
import com.lannoza.bmy.base.library.utils.DensityUtils;
import com.lannoza.bmy.base.library.utils.LangUtils;
import com.lannoza.bmy.library.activity.BaseBmyFragmentActivity;
import com.lannoza.bmy.library.bean.goods.GoodsBean;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TryInActivity extends BaseBmyFragmentActivity {

    /**
     * Endpoint for the try-on history list, requested by init with request type 0.
     */
    private static final String LOOK_URL = "http://203.0.113.10:8088/bmyweb/home_looking.action";
    /**
     * Shared photo path used as both crop input and output. The camera case crops this path
     * directly, so the capture must already be stored here.
     */
    public static final String headerFileName= Environment.getExternalStorageDirectory().getAbsolutePath()+"/PlayCamera/headCamera.jpg";

    /**
     * Request codes that onActivityResult routes on. REQ_LOGIN has no case there and falls to
     * default.
     */
    public static final int REQ_LOGIN = 2002;   //登录
    public static final int REQ_PHOTO_ALBUM= 2003;//相册
    public static final int REQ_PHOTO_CAMERA= 2004;//相机
    private static final int REQ_CROP= 2005;//裁剪
    private ImageView tryInBackImgV, tryInAddImgV;
    private Button browseShowBtn, gridShowBtn;
    private  TryInBrowseFragment browseFragment = null;
    private TryInGridFragment gridFragment = null;
    /**
     * Chooses which fragment setDefaultFragment builds. The click handlers switch it between the
     * only two values, browse and grid.
     */
    private int tryType = TRY_TYPE_BROWSE; // 0.浏览试戴；1.网格试戴
    /**
     * Kept equal to goodsBeanList.size() and passed to the fragment alongside the list.
     */
    private int dataSize = 0;
    /**
     * Set to yes only by init, when the list comes from the history request instead of the stored
     * JSON.
     */
    public String isShowRecommend = IS_SHOW_RECOMMEND_NO;
    public static final String IS_SHOW_RECOMMEND_YES ="yes";
    public static final String IS_SHOW_RECOMMEND_NO ="no";

    /**
     * 浏览试戴Fragment
     */
    public static final int TRY_TYPE_BROWSE = 0;
    /**
     * 网格试戴Fragment
     */
    public static final int TRY_TYPE_GRID = 1;

    /**
     * 用于判断是从 试戴详情 过来，还是从 我的试戴 过来
     */
    public static final int DETAIL_TRY_IN =2;
    public  static  final  int MINE_TRY_IN =3;

    /**
     * Read from the launching intent, defaulting to DETAIL_TRY_IN when the extra is absent.
     */
    public int tryInPosition ; //用于判断是从哪个位置进来的

    public ImageLoader imageLoader;
    private List<GoodsBean> goodsBeanList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_try_in);
        tryInBackImgV = (ImageView)findViewById(R.id.try_in_back_imgV);
        tryInAddImgV = (ImageView) findViewById(R.id.try_in_add_imgV);

        browseShowBtn = (Button)findViewById(R.id.browse_show_btn);
        gridShowBtn = (Button)findViewById(R.id.grid_show_btn);
        imageLoader = getImageLoader();

        tryInPosition = getIntent().getIntExtra("tryInPosition",DETAIL_TRY_IN);

        // Commits the first fragment before the photo dialog opens, so the content area is filled
        // behind it.
        initData();

        openSelectHeadDialog();

        browseShowBtn.setOnClickListener(viewClickListener);
        gridShowBtn.setOnClickListener(viewClickListener);
        tryInBackImgV.setOnClickListener(viewClickListener);
        tryInAddImgV.setOnClickListener(viewClickListener);
    }

    /**
     * Gson returns null for a null JSON string, so a missing stored value ends as a new empty
     * list. Later size() and clear() calls then always have a list to work on.
     */
    public void initData(){
        String comparisons =(String) getValue("TRY_GOODS_LIST");
        Gson gson = new Gson();
        goodsBeanList = gson.fromJson(comparisons,new TypeToken<List<GoodsBean>>() {}.getType());
        goodsBeanList = LangUtils.isEmpty(goodsBeanList) ? new ArrayList<GoodsBean>() : goodsBeanList;
        dataSize = goodsBeanList.size();
        setDefaultFragment();
    }

    //    试戴历史列表
    public void init() {

            isShowRecommend = IS_SHOW_RECOMMEND_YES;

            Map<String, String> params = new HashMap<String, String>();
            params.put("type", "F");
            doRequest(LOOK_URL, params, new TypeToken<BeanWrapper<List<GoodsBean>>>() {
            }.getType(), 0);

    }

    /**
     * 请求成功后的处理
     *
     * @param wrapper 响应结果
     * @param reqType 请求类型
     */
    @Override
    public void onResponse(Object wrapper, int reqType) {
        super.onResponse(wrapper, reqType);
        // Every response is cast to a goods-list wrapper whatever reqType is, since init is the
        // only request made here. When the flag is false the earlier list and fragment stay as
        // they were.
        BeanWrapper<List<GoodsBean>> beanWrapper = (BeanWrapper<List<GoodsBean>>) wrapper;
        if (beanWrapper.isFlag()) {
            goodsBeanList.clear();
            dataSize = beanWrapper.getData().size();
            // The list reference is replaced, not filled, so the new fragment receives the
            // server's list object.
            goodsBeanList = beanWrapper.getData();
            setDefaultFragment();
        }

    }

    /**
     * Each call creates a new fragment and replaces the container's content, so the old fragment
     * and its state are dropped. For example, with tryType 1 a new grid fragment receives the list
     * and dataSize and replaces the browse one.
     */
    private void setDefaultFragment(){
        FragmentManager fm = getFragmentManager();
        // 获取事务
        FragmentTransaction transaction = fm.beginTransaction();
        Bundle bundle = new Bundle();
        bundle.putSerializable("goodsBeanList",(Serializable)goodsBeanList);
        bundle.putInt("dataSize",dataSize);
        // The two checks are exclusive because tryType is only ever 0 or 1, so exactly one
        // fragment is committed.
        if(TRY_TYPE_BROWSE == tryType){
            browseFragment= new TryInBrowseFragment();
            browseFragment.setArguments(bundle);
            transaction.replace(R.id.try_content_flayout, browseFragment);
        }
        if(TRY_TYPE_GRID == tryType){
            gridFragment = new TryInGridFragment();
            gridFragment.setArguments(bundle);
            transaction.replace(R.id.try_content_flayout, gridFragment);
        }
        transaction.commit();
    }

    View.OnClickListener viewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.try_in_back_imgV:
                    finish();
                    break;
                case R.id.browse_show_btn:
                    // Rebuilds only when the mode actually changes. The backgrounds swap so the
                    // checked half of the switch marks the active mode.
                    if(TRY_TYPE_BROWSE != tryType) {
                        browseShowBtn.setBackgroundResource(R.drawable.switch_button_left_checked);
                        gridShowBtn.setBackgroundResource(R.drawable.switch_button_right);
                        tryType = TRY_TYPE_BROWSE;
                        setDefaultFragment();
                    }
                    break;
                case R.id.grid_show_btn:
                    if(TRY_TYPE_GRID != tryType){
                        browseShowBtn.setBackgroundResource(R.drawable.switch_button_left);
                        gridShowBtn.setBackgroundResource(R.drawable.switch_button_right_checked);
                        tryType = TRY_TYPE_GRID;
                        setDefaultFragment();
                    }
                    break;
                // Lets the user choose a new head photo at any time, not only on entry.
                case R.id.try_in_add_imgV:
                    openSelectHeadDialog();
                    break;
            }
        }
    };

    public void openSelectHeadDialog(){
        AddPhotoWayAllDialog addPhotoDialog = new AddPhotoWayAllDialog(TryInActivity.this,"选择试戴头像",0);
        addPhotoDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        int screenX = DisplayUtil.getScreenMetrics(this).x;
        Uri uri = Uri.fromFile(new File(headerFileName));
        switch(requestCode){
            case REQ_PHOTO_ALBUM:
                // A cancelled pick leaves the earlier photo and fragment untouched.
                if(resultCode==RESULT_OK) {
                    // The crop screen reads its INPUT from headerFileName, so the picked album
                    // image is first copied to that path. If the copy fails, saveImgToFile says so
                    // and nothing is cropped.
                    if (!saveImgToFile(data.getData())) {
                        break;
                    }

                    // Input and output are the same file, so the crop overwrites the copied image.
                    // The output is 480 dp wide by 360 dp high, converted to pixels, at quality
                    // 50.
                    Intent intent = new Intent();
                    intent.putExtra("OUTPUT", headerFileName);
                    intent.putExtra("INPUT", headerFileName);
                    intent.putExtra("OUTPUTY", DensityUtils.dp2px(getApplicationContext(), 360));
                    intent.putExtra("OUTPUTX", DensityUtils.dp2px(getApplicationContext(), 480));
                    intent.setClass(getApplicationContext(), CropImageActivity.class);
                    intent.putExtra("QUALITY",50);
                    startActivityForResult(intent,REQ_CROP);
                }
                break;
            // Same crop request as the album case, without the copy step, because the capture is
            // cropped from headerFileName as it stands.
            case REQ_PHOTO_CAMERA:
                if(resultCode==RESULT_OK) {
                    Intent intent = new Intent();
                    intent.putExtra("OUTPUT", headerFileName);
                    intent.putExtra("INPUT", headerFileName);
                    intent.putExtra("OUTPUTY", DensityUtils.dp2px(getApplicationContext(), 360));
                    intent.putExtra("OUTPUTX", DensityUtils.dp2px(getApplicationContext(), 480));
                    intent.setClass(getApplicationContext(), CropImageActivity.class);
                    intent.putExtra("QUALITY",50);
                    startActivityForResult(intent,REQ_CROP);
                }
                break;
            case REQ_CROP:
                // Only a successful crop refreshes the fragment; a cancelled crop keeps the
                // current view.
                if(resultCode==RESULT_OK) {
                    setDefaultFragment();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Resolves the picked content URI to a file path through the MediaStore DATA column, decodes
     * that file to a bitmap, and hands it to FileUtil.saveBitmap under the name headCamera.jpg.
     * Any exception, for example a null cursor or a failed decode, is logged. That case and a
     * false result from saveBitmap both end in the toast and a false return.
     */
    public boolean saveImgToFile(Uri uri) {
        try {
            String[] projection = { MediaStore.Images.Media.DATA };
            Cursor cursor = managedQuery(uri, projection, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            String imagePath = cursor.getString(column_index);//imagePath即为选中图片的绝对路径
            Bitmap bm = BitmapFactory.decodeFile(imagePath);
            if (FileUtil.saveBitmap(bm, "headCamera.jpg")) {
                return true;
            }
        } catch (Exception e) {
            Log.e("MainActivity_result", "saveImgToFile", e);
        }
        showToast("图片读取失败，请重新选择");
        return false;
    }

}
