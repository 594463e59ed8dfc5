/*
 * Shows the chosen frame over a stored head photo, with a horizontal strip of goods thumbnails
 * below it in which tapping a thumbnail swaps the frame. onCreate reads the goods list from the
 * fragment arguments and may append a placeholder entry that the strip draws as a "look more"
 * cell. onCreateView builds the views and loads the first item's frame. loadImgData is the one
 * path for switching frames: it saves the current glasses matrix under "glassesPosition", records
 * the item as clickGoodsBean, and loads a PNG variant of the thumbnail URL into the
 * CameraRelativeLayout. The two action icons act on clickGoodsBean, while the adapter keeps the
 * selection and long-press delete state of the strip.
 */
package com.lannoza.bmy.app.activity.goods.tryin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pridalia.tryin.library.plug.CameraRelativeLayout;
import com.pridalia.tryin.library.util.DisplayUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.lannoza.bmy.app.activity.R;
import com.lannoza.bmy.app.activity.customer.LoginActivity_;
import com.lannoza.bmy.app.activity.goods.DialogActivity_;
import com.lannoza.bmy.app.activity.goods.frames.FramesDetailActivity;
import com.lannoza.bmy.app.activity.goods.frames.FramesDetailActivity_;
import com.lannoza.bmy.base.library.utils.LangUtils;
import com.lannoza.bmy.library.activity.BaseBmyFragment;
import com.lannoza.bmy.library.bean.goods.GoodsBean;
import com.lannoza.bmy.library.bean.goods.GoodsImageBean;

import java.util.ArrayList;
import java.util.List;

public class TryInBrowseFragment extends BaseBmyFragment {

    private RecyclerView goodsRecyclerView; //图片横向显示
    private ImageView shoppingImgV;
    private ImageView heartImgV;

    private GalleryAdapter mAdapter;
    /**
     * Replaced in onCreate by the list from the arguments, before onCreateView hands it to the
     * adapter, so the fragment and the adapter share one list object.
     */
    private List<GoodsBean> goodsBeanList = new ArrayList<>();
    private CameraRelativeLayout screenShowImgLayout;
    private RelativeLayout showContentRLayout;
    private int dataSize;  //显示数据；
    /**
     * Item whose frame is on screen; set only by loadImgData and read by the shopping and heart
     * icons, which do nothing while it is empty.
     */
    private GoodsBean clickGoodsBean;

    public static final String DATABASE = "databese";
    private TryInActivity tryInActivity = null;
    private TextView showTitleTxt;

    @Override
    public void setUIArguments(Bundle args) {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast requires the host to be a TryInActivity; its imageLoader, tryInPosition,
        // isShowRecommend, initData and init members are used throughout the fragment and its
        // adapter.
        this.tryInActivity = (TryInActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onCreateView, so the list and its placeholder are already in place when the
        // adapter is built.
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_try_in_browse, container, false);
        screenShowImgLayout = (CameraRelativeLayout) view.findViewById(R.id.screen_show_img_layout);
        goodsRecyclerView = (RecyclerView) view.findViewById(R.id.my_hsview);
        showContentRLayout = (RelativeLayout) view.findViewById(R.id.show_content_rlayout);
        mAdapter = new GalleryAdapter(tryInActivity, goodsBeanList, tryInActivity.imageLoader);
        showTitleTxt = (TextView) view.findViewById(R.id.show_title_txt);

        shoppingImgV = (ImageView) view.findViewById(R.id.shopping_ImgV);
        heartImgV = (ImageView) view.findViewById(R.id.heart_imgV);

        //------------显示内容布局-------------------------
        showContentRLayout.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtil.getScreenMetrics(getActivity()).x, DisplayUtil.getScreenMetrics(tryInActivity).x));
        // Draws the head photo with the saved matrix and no frame bitmap yet; the frame arrives
        // later through loadImgData.
        screenShowImgLayout.setGlassesPosition(getGlassesPosition(), null, "headCamera.jpg");

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(tryInActivity);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        goodsRecyclerView.setLayoutManager(linearLayoutManager);

        goodsRecyclerView.setAdapter(mAdapter);
        goodsRecyclerView.setItemAnimator(new DefaultItemAnimator());

        shoppingImgV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!LangUtils.isEmpty(clickGoodsBean)) {
                    // Opened from a detail screen: hands the item's two ids back as the activity
                    // result and closes the try-in screen.
                    if (tryInActivity.tryInPosition == TryInActivity.DETAIL_TRY_IN) {
                        Intent intent = new Intent();
                        intent.putExtra("goodsoid", clickGoodsBean.getGoodsoid());
                        intent.putExtra("goodsosid", clickGoodsBean.getGoodsosid());
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        tryInActivity.finish();
                    }
                    // Opened from the user's own list: starts the frame detail screen instead and
                    // leaves this screen on the stack; any other tryInPosition makes the tap do
                    // nothing.
                    if (tryInActivity.tryInPosition == TryInActivity.MINE_TRY_IN) {
                        Intent intent = new Intent(getActivity(), FramesDetailActivity_.class);
                        intent.putExtra("goodsoid", clickGoodsBean.getGoodsoid());
                        intent.putExtra("goodsosid", clickGoodsBean.getGoodsosid());
                        intent.putExtra("inDetailType", FramesDetailActivity.TRY_IN_DETAIL);
                        startActivity(intent);
                    }
                }
            }
        });
        heartImgV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!LangUtils.isEmpty(clickGoodsBean)) {
                    // Without a login the tap only opens the login screen for a result under
                    // REQ_LOGIN; the dialog is not shown, so the user has to tap again after
                    // logging in.
                    if (isLogin()) {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), DialogActivity_.class);
                        intent.putExtra("goods", clickGoodsBean);
                        startActivity(intent);
                    } else {
                        showToast("请先登录！");
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), LoginActivity_.class);
                        intent.putExtra("type", 0);
                        startActivityForResult(intent, TryInActivity.REQ_LOGIN);
                    }
                }
            }
        });

        // Preselects item 0, matching the adapter's initial imgClickPosition of 0, by loading its
        // first image with imageorder 2; if it has none, no frame is loaded and clickGoodsBean
        // stays empty.
        List<GoodsImageBean> goodsImageBeanList = goodsBeanList.get(0).getImages();
        for (GoodsImageBean goodsImageBean : goodsImageBeanList) {
            if (2 == goodsImageBean.getImageorder()) {
                loadImgData(0, goodsImageBean.getImagefile());
                break;
            }
        }
        return view;
    }

    private void initData() {
        Bundle bundle = getArguments();
        goodsBeanList = (List<GoodsBean>) bundle.getSerializable("goodsBeanList");
        dataSize = bundle.getInt("dataSize");

        // When the list holds exactly dataSize items, a bean with one blank image is appended. The
        // adapter draws the last entry as the "look more" cell, so for dataSize 5 the list grows
        // to 6 and the cells read 1/5 to 5/5.
        if (dataSize == goodsBeanList.size()) {
            GoodsBean goodsBean = new GoodsBean();
            List<GoodsImageBean> goodsImageBeanList = new ArrayList<>();
            GoodsImageBean goodsImageBean = new GoodsImageBean();
            goodsImageBeanList.add(goodsImageBean);
            goodsBean.setImages(goodsImageBeanList);
            goodsBeanList.add(goodsBean);
        }

    }

    /**
     * Reads the layout's matrix as comma-separated numbers and stores it only when the third value
     * is non-zero; an empty string stores nothing.
     */
    public void saveGlassesPosition() {
        String glassesPosition = screenShowImgLayout.getGlassesMatrix();
        if (!glassesPosition.equals("")) {
            // Defaults fill the slots the string does not reach, so with fewer than three entries
            // slot 2 keeps the value 2 and the string is stored. Each entry must parse as a float,
            // or Float.valueOf throws NumberFormatException.
            float glassesArr[] = {0, 1, 2, 3, 4, 5, 6, 7, 8};
            String nums[] = glassesPosition.split(",");
            for (int i = 0; i < nums.length; i++) {
                glassesArr[i] = Float.valueOf(nums[i]);
            }
            if (glassesArr[2] != 0) {
                addValue("glassesPosition", glassesPosition);
            }
        }
    }

    public String getGlassesPosition() {
        return (String) getValue("glassesPosition");
    }


    /**
     * position indexes goodsBeanList and imgUrl is that item's thumbnail URL; called for the first
     * item from onCreateView and for each newly selected cell by the adapter.
     */
    public void loadImgData(final int position, final String imgUrl) {
        // Saving first keeps the placement the user set on the previous frame before that frame is
        // replaced.
        saveGlassesPosition();
        clickGoodsBean = goodsBeanList.get(position);

//        newImageUrl：去掉原 imgUrl 扩展名前的两个字符，改为 .png 结尾；
        String imgPng_suffix = ".png";
        String keyword = ".";
        int lastDotIndex = imgUrl.lastIndexOf(keyword);
        // For "x/g01ab.jpg" the last dot is at index 7, so the cut keeps "x/g01" and the URL
        // becomes "x/g01.png". The URL needs a dot at index 2 or later, otherwise substring
        // throws.
        String startImgeUrl = imgUrl.substring(0, lastDotIndex - 2 );
        String newImageUrl = startImgeUrl  + imgPng_suffix;
        getImageLoader().loadImage(newImageUrl, LangUtils.getDisplayImageOptions(true), new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                super.onLoadingStarted(imageUri, view);

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // Re-reads the saved matrix, so the new frame keeps the placement saved at the
                // start of loadImgData. The title changes only after the image has loaded; a
                // failed load leaves the previous frame and title on screen while clickGoodsBean
                // already points to the new item.
                screenShowImgLayout.setGlassesPosition(getGlassesPosition(), loadedImage, "headCamera.jpg");
                showTitleTxt.setText(goodsBeanList.get(position).getGoodstitle());
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                super.onLoadingFailed(imageUri, view, failReason);
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Persists the current placement when the fragment leaves the foreground; otherwise it is
        // saved only when another frame is chosen.
        saveGlassesPosition();
    }

    /**
     * Strip adapter over the fragment's goods list: each cell shows a square thumbnail and an
     * "n/total" counter, the last cell is the "look more" entry, and the adapter tracks which cell
     * is selected and which one shows its delete icon.
     */
    class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ViewHolder> {

        private LayoutInflater mInflater;
        private List<GoodsBean> mDatas;
        private ImageLoader imageLoader;
        private Context context;
        private int screenWidth = 0;
        /**
         * Index of the selected cell; 0 at start to match the frame loaded in onCreateView, and
         * reset to 0 by the "look more" cell.
         */
        private int imgClickPosition = 0;
        /**
         * View of the selected cell, kept so its highlight frame can be cleared when another cell
         * is chosen.
         */
        private ImageView clickImgV;
        /**
         * Delete icon currently shown after a long press, hidden again when another cell is
         * long-pressed or selected.
         */
        private ImageView clickDelImgV;
        /**
         * Index of the long-pressed cell, or -1 before any long press; selecting that same cell
         * keeps its delete icon visible.
         */
        private int imgLongClickPosition = -1;

        public GalleryAdapter(Context context, List<GoodsBean> datats, ImageLoader imageLoader) {
            mInflater = LayoutInflater.from(context);
            mDatas = datats;
            this.imageLoader = imageLoader;
            this.context = context;
            screenWidth = DisplayUtil.getScreenMetrics(context).x;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            ImageView mImg;
            TextView showNumTxt;
            ImageView deleteImg;

            public ViewHolder(View view) {
                super(view);
            }
        }

        @Override
        public int getItemCount() {
            return mDatas.size();
        }


        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = mInflater.inflate(R.layout.item_horizontal_scrollview, viewGroup, false);
            ViewHolder viewHolder = new ViewHolder(view);
            viewHolder.mImg = (ImageView) view
                    .findViewById(R.id.item_gallery_imgV);
            viewHolder.showNumTxt = (TextView) view.findViewById(R.id.item_show_num_txt);
            viewHolder.deleteImg = (ImageView) view.findViewById(R.id.item_try_delete_imgV);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final ViewHolder viewHolder, final int i) {

            List<GoodsImageBean> goodsImageBeanList = new ArrayList<>();
            goodsImageBeanList = mDatas.get(i).getImages();
            // Each thumbnail is a square two fifths of the screen width. On a 1080 px screen that
            // is 432 px, so the delete icon is pushed 382 px right and the counter 332 px right
            // and 372 px down, placing both near the thumbnail's corner.
            viewHolder.mImg.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth * 2 / 5, screenWidth * 2 / 5));
            viewHolder.mImg.setPadding(10, 0, 10, 0);
            viewHolder.deleteImg.setPadding(screenWidth * 2 / 5 - 50, 0, 0, 0);

            viewHolder.showNumTxt.setPadding(screenWidth * 2 / 5 - 100, screenWidth * 2 / 5 - 60, 0, 0);

            if (imgClickPosition == i) {
                clickImgV = viewHolder.mImg;
                viewHolder.mImg.setBackgroundResource(R.drawable.img_click_frame);
            } else {
                viewHolder.mImg.setBackgroundResource(R.drawable.img_clear_frame);
            }

            // A recycled cell starts without the delete icon that a long press showed on another
            // item.
            viewHolder.deleteImg.setVisibility(View.GONE);
            // Delete icons get a handler only when the activity's isShowRecommend equals
            // IS_SHOW_RECOMMEND_NO.
            if (tryInActivity.isShowRecommend.equals(TryInActivity.IS_SHOW_RECOMMEND_NO)) {

                viewHolder.deleteImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Uses the position captured at bind time. It removes from the stored JSON
                        // list under "TRY_GOODS_LIST" the first entry whose goodsoid matches, then
                        // writes that list back.
                        GoodsBean deleteGoodsBean = goodsBeanList.get(i);
                        String comparisons = (String) getValue("TRY_GOODS_LIST");
                        List<GoodsBean> comparisonList = new Gson().fromJson(comparisons, new TypeToken<List<GoodsBean>>() {
                        }.getType());
                        for (GoodsBean g : comparisonList) {
                            if (g.getGoodsoid().equals(deleteGoodsBean.getGoodsoid())) {
                                // Breaking right after the removal stops the for-each loop before
                                // it steps on over the changed list.
                                comparisonList.remove(g);
                                break;
                            }
                        }
                        addValue("TRY_GOODS_LIST", new Gson().toJson(comparisonList));
                        showToast("删除成功！");
                        viewHolder.deleteImg.setVisibility(View.GONE);
                        // The strip itself is not edited here; the activity's initData is called
                        // to reload from the shortened stored list.
                        tryInActivity.initData();

                    }
                });
            }

            // Drops a load still running for the item the cell showed before, also when this
            // bind starts none (the "look more" cell, or goods without a strip image).
            imageLoader.cancelDisplayTask(viewHolder.mImg);
            // Compares with the list size, so the last entry, placeholder or not, is always drawn
            // as "look more".
            if (i != goodsBeanList.size() - 1) {
                // The counter leaves out the last entry: with 6 entries, cell 0 reads "1/5".
                viewHolder.showNumTxt.setText((i + 1) + "/" + (mDatas.size() - 1));
                for (GoodsImageBean goodsImageBean : goodsImageBeanList) {
                    if (2 == goodsImageBean.getImageorder()) {
                        // Only the first image with imageorder 2 is loaded.
                        // Loaded through the cell's view, so a load still running for the item the
                        // cell showed before is dropped.
                        imageLoader.displayImage(goodsImageBean.getImagefile(), viewHolder.mImg, LangUtils.getDisplayImageOptions(true), new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                super.onLoadingStarted(imageUri, view);
                                viewHolder.mImg.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                viewHolder.mImg.setImageResource(R.drawable.ic_glasses);
                            }

                            @Override
                            public void onLoadingComplete(final String imageUri, View view, Bitmap loadedImage) {
                                super.onLoadingComplete(imageUri, view, loadedImage);
                                viewHolder.mImg.setImageBitmap(loadedImage);

                                // Click and long-press handlers are attached only after the
                                // thumbnail has loaded.
                                viewHolder.mImg.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View view) {
                                        // Tapping the selected cell again does nothing; tapping
                                        // another cell moves the highlight and reloads the frame.
                                        if (imgClickPosition != i) {
                                            if (clickImgV != null)
                                                clickImgV.setBackgroundResource(R.drawable.img_clear_frame);
                                            if (tryInActivity.isShowRecommend.equals(TryInActivity.IS_SHOW_RECOMMEND_NO)) {
                                                // The visible delete icon is hidden unless it
                                                // belongs to the cell just tapped.
                                                if (imgLongClickPosition != i && clickDelImgV != null) {
                                                    clickDelImgV.setVisibility(View.GONE);
                                                }
                                            }
                                            imgClickPosition = i;
                                            clickImgV = viewHolder.mImg;
                                            viewHolder.mImg.setBackgroundResource(R.drawable.img_click_frame);
                                            // Passes the thumbnail URL; loadImgData derives the
                                            // PNG frame URL from it.
                                            loadImgData(i, imageUri);
                                        }

                                    }
                                });
                                if (tryInActivity.isShowRecommend.equals(TryInActivity.IS_SHOW_RECOMMEND_NO)) {
                                    viewHolder.mImg.setOnLongClickListener(new View.OnLongClickListener() {
                                        @Override
                                        public boolean onLongClick(View view) {
                                            if (clickDelImgV != null) {
                                                clickDelImgV.setVisibility(View.GONE);
                                            }
                                            imgLongClickPosition = i;
                                            viewHolder.deleteImg.setVisibility(View.VISIBLE);
                                            clickDelImgV = viewHolder.deleteImg;
                                            // Returning false leaves the long press unconsumed, so
                                            // the tap handler can still run when the finger lifts
                                            // and select the cell as well.
                                            return false;
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                super.onLoadingFailed(imageUri, view, failReason);
                            }
                        });
                        break;
                    }
                }
            } else {
                // FIT_XY stretches the "look more" icon over the whole square, and the counter
                // text is cleared below.
                viewHolder.mImg.setScaleType(ImageView.ScaleType.FIT_XY);
                viewHolder.mImg.setImageResource(R.drawable.ic_look_more);
                viewHolder.mImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Resets the selection to the first cell before asking the activity to
                        // reload through init.
                        imgClickPosition = 0;
                        tryInActivity.init();
                    }
                });
                viewHolder.showNumTxt.setText("");
            }
        }
    }
}
