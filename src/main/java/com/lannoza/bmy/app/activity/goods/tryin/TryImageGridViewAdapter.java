/*
 * Fills a grid in which each cell places a product's try-on glasses image over the same head
 * bitmap, positioned by a shared glasses matrix scaled down to the cell. getView reuses cells
 * through a ViewHolder and calls loadImgData. That method takes the product's first image with
 * imageorder 2, derives a .png URL from it and loads it asynchronously with the image loader. When
 * the load completes, both views are sized to a square cell, and the matrix's translation and
 * scale entries are multiplied by the cell-to-screen width ratio before the matrix is applied.
 */
package com.lannoza.bmy.app.activity.goods.tryin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pridalia.tryin.library.util.DisplayUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.lannoza.bmy.app.activity.R;
import com.lannoza.bmy.base.library.utils.LangUtils;
import com.lannoza.bmy.library.bean.goods.GoodsBean;
import com.lannoza.bmy.library.bean.goods.GoodsImageBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 试戴图片的适配器
 */
public class TryImageGridViewAdapter extends BaseAdapter {

    private Context context;
    private List<GoodsBean> goodsList;
    /**
     * Read by Matrix.setValues, so it needs at least nine entries; each load copies it first, so
     * the shared array itself is never scaled.
     */
    private float[] glassesMatrix;// 眼镜的位置矩阵
    private Bitmap headBitmap;// 人物头像引入
    private ImageLoader imageLoader;

    public TryImageGridViewAdapter(Context context, List<GoodsBean> goodsList, Bitmap headBitmap, float[] glassesMatrix, ImageLoader imageLoader) {
        this.context = context;
        this.goodsList = goodsList;
        this.headBitmap = headBitmap;
        this.glassesMatrix = glassesMatrix;
        this.imageLoader = imageLoader;
    }

    @Override
    public int getCount() {
        // Reports one less than the list size, so for 5 products 4 cells are shown and the last
        // product gets no cell.
        return goodsList != null ? goodsList.size()-1 : 0;
    }

    @Override
    public Object getItem(int position) {
        return goodsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TryImageGridViewAdapter.ViewHolder viewHolder;
        // convertView is null only when no recycled cell is available; the new holder is stored as
        // the tag so later reuse skips findViewById.
        if (null == convertView) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_grid_gridview, null);

            // 初始化控件
            viewHolder.imageHead = (ImageView) convertView.findViewById(R.id.item_grid_head_imgV);
            viewHolder.imageGlasses = (ImageView) convertView.findViewById(R.id.item_grid_glasses_imgV);

            // 设置标签
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (TryImageGridViewAdapter.ViewHolder) convertView.getTag();
        }
        // 加载图片
        loadImgData(position, viewHolder);

        return convertView;
    }

    public void loadImgData(int position, final ViewHolder viewHolder) {
        // 加载图片
        List<String> imgUrlList = new ArrayList<>();
        //获取当前项目需要显示的试戴图片
        List<GoodsImageBean> goodsImageBeanList = goodsList.get(position).getImages();
        // Only the first image with imageorder 2 is loaded, because the break ends the loop; a
        // product with none leaves a recycled cell showing its previous content.
        for (GoodsImageBean goodsImageBean : goodsImageBeanList) {
            //只显示2类图片，也就是试戴类型的图片
            if (2 == goodsImageBean.getImageorder()) {
                //分割出文件名称
                int lastIndex = goodsImageBean.getImagefile().lastIndexOf(".");
                // Drops the two characters before the last dot along with the extension, then adds
                // .png; for example a/b/cover_1.jpg becomes a/b/cover.png.
                String newImageUrl= goodsImageBean.getImagefile().substring(0,lastIndex-2)+".png";
                imageLoader.loadImage(newImageUrl, LangUtils.getDisplayImageOptions(true), new SimpleImageLoadingListener() {
                    // 加载图片开始时调用该方法
                    public void onLoadingStarted(String imageUri, View view) {
                        super.onLoadingStarted(imageUri, view);
                        // 设置自适应模式
                        viewHolder.imageHead.setScaleType(ImageView.ScaleType.FIT_XY);
                        // MATRIX scale type is needed for the setImageMatrix call below to take
                        // effect on the glasses view.
                        viewHolder.imageGlasses.setScaleType(ImageView.ScaleType.MATRIX);
                    }

                    // 加载图片结束
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        int width = DisplayUtil.getScreenMetrics(context).x;
                        // Two cells per row with 10 px taken from each: on a 1080 px wide screen
                        // cellSize is 530 and displayRate is about 0.4907.
                        int cellSize = width / 2 - 10;
                        // 实时坐标转换成实际传递的坐标
                        float displayRate = (float) cellSize / width;
                        //对矩阵进行一次赋值
                        float[] newMatrix = new float[glassesMatrix.length];
                        // The copy keeps the shared glassesMatrix unscaled, so each cell scales
                        // from the original values instead of compounding earlier scaling.
                        for (int i = 0; i < glassesMatrix.length; i++) {
                            newMatrix[i] = glassesMatrix[i];
                        }
                        // 设置尺寸大小
                        viewHolder.imageHead.setLayoutParams(new RelativeLayout.LayoutParams(cellSize, cellSize));
                        viewHolder.imageGlasses.setLayoutParams(new RelativeLayout.LayoutParams(cellSize, cellSize));

                        // 填充图片
                        viewHolder.imageHead.setImageBitmap(headBitmap);
                        // The loaded glasses image goes on top of the shared head bitmap; the head
                        // view keeps FIT_XY, so it stretches to the square cell.
                        viewHolder.imageGlasses.setImageBitmap(loadedImage);

                        // 图像矩阵
                        Matrix matrix = new Matrix();
                        // 修改矩阵，坐标转换
                        newMatrix[2] *= displayRate;
                        // Indices 2 and 5 are the x and y translation and 0 and 4 the x and y
                        // scale in Android's Matrix value order, so the glasses keep the place
                        // they had over a screen-wide head; a 200 px x offset becomes about 98 px
                        // in a 530 px cell.
                        newMatrix[5] *= displayRate;
                        newMatrix[0] *= displayRate;
                        newMatrix[4] *= displayRate;
                        // 设置矩阵
                        matrix.setValues(newMatrix);
                        viewHolder.imageGlasses.setImageMatrix(matrix);
                    }

                    // 加载图片失败
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        // On failure no image, size or matrix is set, so the cell keeps whatever
                        // it showed before.
                        super.onLoadingFailed(imageUri, view, failReason);
                    }
                });
                break;
            }
        }
    }

    /**
     * Holds one cell's head view and glasses view, looked up once when the cell is inflated and
     * reused through the cell's tag.
     */
    public static class ViewHolder {
        ImageView imageHead;
        ImageView imageGlasses;
    }
}
