/*
 * Fills a grid through TryImageGridViewAdapter, handing it the goods list, a head photo and the
 * saved glasses matrix. initData, run from onCreate, decodes headCamera.jpg from the PlayCamera
 * folder on external storage and takes the goods list from the arguments. onCreateView then parses
 * the matrix and builds the adapter with the image loader.
 */
package com.lannoza.bmy.app.activity.goods.tryin;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.lannoza.bmy.app.activity.R;
import com.lannoza.bmy.base.library.utils.LangUtils;
import com.lannoza.bmy.library.activity.BaseBmyFragment;
import com.lannoza.bmy.library.bean.goods.GoodsBean;

import java.util.ArrayList;
import java.util.List;

public class TryInGridFragment extends BaseBmyFragment {

    private GridView tryImgGridV;
    private TryImageGridViewAdapter tryImgGridAdapter;
    private List<GoodsBean> goodsBeanList = new ArrayList<>();
    private TryInActivity tryInActivity = null;
    private Bitmap bitmap;

    @Override
    public void setUIArguments(Bundle args) {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast requires the host to be a TryInActivity, which serves as the adapter's context.
        this.tryInActivity = (TryInActivity) activity;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    private void initData() {
        Bundle bundle = getArguments();
        String headCameraPath = Environment.getExternalStorageDirectory()
                .getAbsolutePath()
                + "/PlayCamera/" + "headCamera.jpg";
        // decodeFile returns null when the file is missing or cannot be decoded, and that null is
        // passed on to the adapter.
        bitmap = BitmapFactory.decodeFile(headCameraPath);
        goodsBeanList = (List<GoodsBean>) bundle.getSerializable("goodsBeanList");
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_try_in_grid, container, false);
        tryImgGridV = (GridView) view.findViewById(R.id.try_in_gridV);
        // The matrix is parsed once here, so a placement saved later shows only when the view is
        // created again.
        tryImgGridAdapter = new TryImageGridViewAdapter(tryInActivity, goodsBeanList, bitmap, getGlassesPosition(), getImageLoader());

        tryImgGridV.setAdapter(tryImgGridAdapter);
        return view;
    }


    /**
     * With nothing saved yet every entry keeps its index. Empty entries become 0, and missing
     * entries keep their index: "1,,3" gives [1,0,3,3,4,5,6,7,8]. More than nine entries overflow the array.
     */
    public float[] getGlassesPosition() {
        // Same key under which TryInBrowseFragment.saveGlassesPosition stores its comma-separated
        // matrix.
        String str = (String) getValue("glassesPosition");
        float glassesArr[] = {0, 1, 2, 3, 4, 5, 6, 7, 8};
        String nums[] = LangUtils.isEmpty(str) ? new String[0] : str.split(",");
        for (int i = 0; i < nums.length; i++) {
            glassesArr[i] = Float.valueOf(LangUtils.isEmpty(nums[i]) ? "0" : nums[i]);
        }
        return glassesArr;
    }
}
