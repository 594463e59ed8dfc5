/*
 * Binds a list of GoodsBean to an Android list in one of two modes: one card per row, or rows
 * holding up to two cards inside a FlowLayout, so getCount, getView and createNewView all map a
 * row position to goods indices by the current col. initItem fills each card either with a product
 * image or with a try-on overlay, where a glasses PNG is placed over the user's stored head photo
 * by a matrix read from shared preferences. onClick runs an expandable buttons panel, tracking the
 * open card in the shared selected field so opening another closes it. It also stores compare
 * picks as a JSON list under TRY_GOODS_LIST, and forwards favourite and card taps to the handler
 * as messages carrying the goods.
 */
package com.lannoza.bmy.app.adapter.goods;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.lannoza.bmy.app.activity.R;
import com.lannoza.bmy.app.util.ImageUtils;
import com.lannoza.bmy.base.library.utils.LangUtils;
import com.lannoza.bmy.base.library.utils.SharedPreferenceHelper;
import com.lannoza.bmy.library.bean.goods.GoodsBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apmem.tools.layouts.FlowLayout;

/**
 * One instance is the click listener for every card's buttons, telling them apart by view id and
 * reading the goods from each view's tag.
 */
public class MultiColAdapter extends BaseAdapter implements View.OnClickListener {
    private final String TAG = "MultiColAdapter";
    /**
     * IMAGE_TRY and IMAGE_GOOD are imageType values; initItem checks only for IMAGE_GOOD, so any
     * other value, IMAGE_TRY included, takes the try-on path.
     */
    public final static int IMAGE_TRY = 200;
    public final static int IMAGE_GOOD = 201;
    /**
     * ONE_COL and TWO_COL are col values; getCount, getView and createNewView treat any value but
     * TWO_COL as one column.
     */
    public final static int ONE_COL = 100;
    public final static int TWO_COL = 101;

    // 图片是试戴图,还是普通商品图片
    private int imageType = IMAGE_GOOD;
    private int col = ONE_COL;
    /**
     * Root view of the card whose buttons panel is open, or null when none is open.
     */
    public View selected;

    private ImageLoader imageLoader;
    private Handler handler;

    /**
     * Held by reference as passed in, so update and clear change the caller's list as well.
     */
    private List<GoodsBean> goods;

    public MultiColAdapter(ImageLoader imageLoader, Handler handler, List<GoodsBean> goods) {
        this.imageLoader = imageLoader;
        this.handler = handler;
        this.goods = goods;
    }

    /**
     * Appends to the held list; neither this nor clear notifies the list view, so the caller must
     * call notifyDataSetChanged afterwards.
     */
    public void update(List<GoodsBean> goods) {
        this.goods.addAll(goods);
    }

    public void clear() {
        if (!LangUtils.isEmpty(this.goods)) {
            this.goods.clear();
        }
    }

    public List<GoodsBean> getGoods() {
        return goods;
    }

    public void setGoods(List<GoodsBean> goods) {
        this.goods = goods;
    }

    public int getImageType() {
        return imageType;
    }

    public void setImageType(int imageType) {
        this.imageType = imageType;
    }

    public int getCol() {
        return col;
    }

    public void setCol(int col) {
        this.col = col;
    }

    @Override
    public int getCount() {
        // Counts rows, not goods: in two-column mode 5 goods give ceil(5 / 2.0) = 3 rows, the last
        // holding one card; when LangUtils.isEmpty reports the list empty the count stays 0.
        int count = 0;
        switch (this.col) {
            case TWO_COL:
                // 2列,一排两个,所以整体减半
                if (!LangUtils.isEmpty(goods)) {
                    count = (int) Math.ceil(goods.size() * 1.0 / 2);
                }
                break;
            case ONE_COL:
            default:
                // 默认一列,一排一个,所以count目前总数
                if (!LangUtils.isEmpty(goods)) {
                    count = goods.size();
                }
                break;
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        // No row object is exposed; the goods behind a card reach onClick through the view tags
        // set in initItem.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The holder remembers which column mode built the view, so a recycled view from the other
        // mode, or a two-column row with another number of cards, is rebuilt rather than filled
        // with the wrong layout.
        if (LangUtils.isEmpty(convertView)) {
            holder = new ViewHolder();
            convertView = createNewView(parent, position);
            holder.view = convertView;
            holder.layout = this.col;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            // A two-column row must hold min(2, size - position * 2) cards: with 5 goods, row 2
            // needs min(2, 1) = 1, so a recycled two-card row is rebuilt there.
            if (holder.layout != this.col || this.col == TWO_COL && ((ViewGroup) convertView).getChildCount() != Math.min(2, goods.size() - position * 2)) {
                holder = new ViewHolder();
                convertView = createNewView(parent, position);
                holder.view = convertView;
                holder.layout = this.col;
                convertView.setTag(holder);
            }

            // A recycled view may still show the panel and active show button from its earlier
            // row, so both are reset before refilling.
            View buttons = holder.view.findViewById(R.id.buttons);
            buttons.setVisibility(View.GONE);
            View showBtn = holder.view.findViewById(R.id.show_button);
            showBtn.setActivated(false);
        }

        switch (this.col) {
            case TWO_COL:
                ViewGroup vg = (ViewGroup) holder.view;
                int childrenNum = vg.getChildCount();
                // Card i of row position shows goods index position * 2 + i, so row 1 shows goods
                // 2 and 3.
                for (int i = 0; i < childrenNum; i++) {
                    initItem(vg.getChildAt(i), goods.get(position * 2 + i));
                }
                break;
            case ONE_COL:
            default:
                initItem(holder.view, goods.get(position));
                break;
        }

        return convertView;
    }

    /**
     * Builds a fresh row for the current col; in two-column mode one two_col_item card is inflated
     * per goods in the row's slice, and getView later relies on that child count.
     */
    private View createNewView(ViewGroup parent, int position) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v;
        switch (this.col) {
            case TWO_COL: {
                FlowLayout f = new FlowLayout(parent.getContext());
                v = f;
                v.setBackgroundColor(Color.TRANSPARENT);
                // 创建上面填充2个的元素
                // 如果位置大于最大位置,则证明最后一个填不满,需要特殊处理
                List<GoodsBean> g = goods.subList(position * 2, (position + 1) * 2 > goods.size() ? goods.size() : (position + 1) * 2);
                for (GoodsBean gb : g) {
                    // 填充一个卡片元素
                    f.addView(inflater.inflate(R.layout.two_col_item, f, false));
                }
            }
            break;
            case ONE_COL:
            default:
                // Inflated with no parent, so the item root's layout_ attributes from the XML are
                // not applied.
                v = inflater.inflate(R.layout.one_col_item, null);
                break;
        }
        return v;
    }

    /**
     * Fills one card from g and tags its clickable views with g, so every click handler works from
     * the tag rather than the list position.
     */
    private void initItem(View v, final GoodsBean g) {
        ImageView image = (ImageView) v.findViewById(R.id.goods_img);

        // 一般的商品展示图,不需要试戴
        if (imageType == IMAGE_GOOD) {
            // 设置试戴图标为不展示
            v.findViewById(R.id.try_glass).setVisibility(View.GONE);

            String goodImage = null;
            try {
                // Any failure finding the image leaves goodImage null, which is then passed to the
                // loader unchanged.
                goodImage = ImageUtils.getShowImage(g.getImages(), col).getImagefile();
            } catch (Exception e) {
            }
            imageLoader.displayImage(goodImage, image, LangUtils.getDisplayImageOptions(false));
        } else {
            // 显示试戴图
            final ImageView tryGlass = (ImageView) v.findViewById(R.id.try_glass);
            tryGlass.setVisibility(View.VISIBLE);

            String headerUrl = null;
            try {
                // The head photo is a fixed file under PlayCamera; if resolving its path throws,
                // the error is logged and the null path goes on to wrapFileString.
                headerUrl = LangUtils.getImagePath(v.getContext(), File.separator + "PlayCamera" + File.separator + "headCamera.jpg");
            } catch (Exception e) {
                Log.e(TAG, "initItem: ", e);
            }
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inSampleSize = 15;
            opt.outWidth = v.getWidth();
            opt.outWidth = v.getHeight();

            // The head photo fills the card's main image view, while the glasses below load into
            // the separate try_glass view.
            imageLoader.displayImage(LangUtils.wrapFileString(headerUrl), image, LangUtils.getDisplayImageOptions(true));
            // 在显示原用户照片之后,再显示背景为透明的眼镜照片
            String glassUrl = ImageUtils.getShowImage(g.getImages(), col).getImagefile();
            // Cuts the image name at its last hyphen and swaps in .png, so g12-400.jpg becomes
            // g12.png.
            glassUrl = glassUrl.substring(0, glassUrl.lastIndexOf("-")) + ".png";
            imageLoader.displayImage(glassUrl, tryGlass, LangUtils.getDisplayImageOptions(true), new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    try {
                        tryGlass.setScaleType(ImageView.ScaleType.MATRIX);
                        // 从持久化保存的数据中取出眼镜位置匹配数据
                        float[] glassesPositionArr = new float[]{0, 1, 2, 3, 4, 5, 6, 7, 8};
                        String glassesPosition = (String) SharedPreferenceHelper.getInstance(v.getContext()).getValue("glassesPosition");
                        if (!LangUtils.isEmpty(glassesPosition)) {
                            String[] glassesPositionStr = glassesPosition.split(",");
                            for (int i = 0; i < glassesPositionStr.length; i++) {
                                glassesPositionArr[i] = Float.valueOf(LangUtils.isEmpty(glassesPositionStr[i]) ? "0" : glassesPositionStr[i]);
                            }
                            // Maps the stored values from the screen's width to this view's width:
                            // a 540 px view on a 1080 px screen gives 0.5, so a stored scale of
                            // 1.2 becomes 0.6 and a shift of 100 becomes 50.
                            float scale = view.getWidth() * 1.0f / view.getContext().getResources().getDisplayMetrics().widthPixels;

                            // 水平缩放亦需要缩放对应的左右位移距离
                            glassesPositionArr[2] *= scale;
                            glassesPositionArr[5] *= scale;
                            // 垂直缩放亦需要缩放对应的上下位移距离
                            glassesPositionArr[0] *= scale;
                            glassesPositionArr[4] *= scale;

                            Matrix matrix = new Matrix();
                            // setValues reads the nine floats row by row as scale X, skew X,
                            // translate X, skew Y, scale Y, translate Y and three perspective
                            // values, so slots 0 and 4 are the scales and 2 and 5 the shifts
                            // scaled above.
                            matrix.setValues(glassesPositionArr);

                            tryGlass.setImageMatrix(matrix);
                        } else {
                            // With no stored position the glasses are simply fitted into the view.
                            tryGlass.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "onLoadingComplete: ", e);
                    }
                }
            });
        }
        TextView title = (TextView) v.findViewById(R.id.goods_title);

        StringBuffer titleBuffer = new StringBuffer(g.getGoodstitle());
        if (g.getXcategory().equalsIgnoreCase("L")) {
            if (g.getXcategory().equalsIgnoreCase("C")) {
                titleBuffer.append(g.getFcolor());
            }
        }
        title.setText(titleBuffer.toString());

        TextView lprice = (TextView) v.findViewById(R.id.lprice);
        // Concatenating with an empty string turns the price value into its text.
        lprice.setText(g.getLprice() + "");

        TextView mprice = (TextView) v.findViewById(R.id.mprice);
        mprice.setText(g.getMprice() + "");
        // Shows this second price crossed out.
        mprice.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        if ("L".equalsIgnoreCase(g.getXcategory())) {
            if (this.col == ONE_COL) {
            }
        }

        TextView sales = (TextView) v.findViewById(R.id.sale_count);
        // Replaces whatever digits sit inside each pair of brackets with the count, so a recycled
        // card's "Sales (12)" becomes "Sales (30)" and an empty "()" is filled too.
        sales.setText(sales.getText().toString().replaceAll("(\\()(\\d*)(\\))", "$1" + g.getTotalsales() + "$3"));
        TextView eva = (TextView) v.findViewById(R.id.eva_count);
        eva.setText(eva.getText().toString().replaceAll("(\\()(\\d*)(\\))", "$1" + g.getEvacount() + "$3"));

        View showButton = v.findViewById(R.id.show_button);
        // All four views share this adapter as listener; onClick picks the branch by view id.
        showButton.setOnClickListener(this);
        showButton.setTag(g);

        View compare = v.findViewById(R.id.add_to_compare);
        compare.setOnClickListener(this);
        compare.setTag(g);

        View favor = v.findViewById(R.id.add_to_favor);
        favor.setOnClickListener(this);
        favor.setTag(g);

        View container = v.findViewById(R.id.goods_container);
        container.setOnClickListener(this);
        container.setTag(g);
    }

    @Override
    public void onClick(View v) {
        View buttons = null;
        switch (v.getId()) {
            case R.id.show_button: {
                View parent = null;
                // The card root sits two levels above the button in one-column layout and three in
                // two-column layout.
                if (this.col == ONE_COL) {
                    parent = (View) v.getParent().getParent();
                } else if (this.col == TWO_COL) {
                    parent = (View) v.getParent().getParent().getParent();
                }
                buttons = parent.findViewById(R.id.buttons);
                // A second tap on the active button closes the panel and clears selected.
                if (v.isActivated()) {
                    v.setActivated(false);
                    buttons.setVisibility(View.GONE);
                    selected = null;
                } else {
                    // Closes the previously opened card's panel so only the tapped one stays open.
                    if (!LangUtils.isEmpty(selected)) {
                        selected.findViewById(R.id.buttons).setVisibility(View.GONE);
                        selected.findViewById(R.id.show_button).setActivated(false);
                    }

                    GoodsBean gb = (GoodsBean) v.getTag();
                    // Goods with category C get no compare button.
                    buttons.findViewById(R.id.add_to_compare).setVisibility("C".equalsIgnoreCase(gb.getXcategory()) ? View.GONE : View.VISIBLE);

                    buttons.setVisibility(View.VISIBLE);

                    // isGoodsAbsent returns true when the goods is not yet stored, so the compare
                    // button is activated only for goods not yet in the list.
                    if (!isGoodsAbsent(gb, v.getContext())) {
                        buttons.findViewById(R.id.add_to_compare).setActivated(true);
                    } else {
                        buttons.findViewById(R.id.add_to_compare).setActivated(false);
                    }

                    v.setActivated(true);

                    selected = parent;
                }
            }
            break;
            case R.id.add_to_compare:
                // 和显示按钮类似,同样需要回传父布局
                try {
                    View pt = null;
                    if (this.col == ONE_COL) {
                        pt = (View) v.getParent().getParent();
                    } else if (this.col == TWO_COL) {
                        pt = (View) v.getParent().getParent().getParent();
                    }
                    pt.findViewById(R.id.show_button).setActivated(false);

                    GoodsBean g = (GoodsBean) v.getTag();

                    SharedPreferenceHelper helper = SharedPreferenceHelper.getInstance(v.getContext());
                    // A missing value makes Gson return null, handled below by starting a new
                    // list; malformed JSON throws JsonSyntaxException, which skips the save but
                    // still closes the panel.
                    String gd = (String) helper.getValue("TRY_GOODS_LIST");

                    Gson gson = new Gson();
                    List<GoodsBean> comparisons = gson.fromJson(gd, new TypeToken<List<GoodsBean>>() {
                    }.getType());

                    // Goods already stored with the same goodsoid are not added again; the list is
                    // written back either way.
                    if (isGoodsAbsent(g, v.getContext())) {
                        if (LangUtils.isEmpty(comparisons)) {
                            comparisons = new ArrayList<>();
                        }
                        comparisons.add(g);
                    }

                    helper.addValue("TRY_GOODS_LIST", gson.toJson(comparisons));
                } catch (JsonSyntaxException e) {
                }
                // v's parent is the buttons panel, hidden once the compare choice is made.
                View parentButtons = (View) v.getParent();
                if (parentButtons.getVisibility() == View.VISIBLE) {
                    parentButtons.setVisibility(View.GONE);
                }
                break;

            case R.id.add_to_favor: {
                // 分单双列处理查找父元素

                View p = null;
                if (this.col == ONE_COL) {
                    p = (View) v.getParent().getParent();
                } else if (this.col == TWO_COL) {
                    p = (View) v.getParent().getParent().getParent();
                }
                p.findViewById(R.id.show_button).setActivated(false);

                final GoodsBean g = (GoodsBean) v.getTag();
                ((View) v.getParent()).setVisibility(View.GONE);

                Bundle bundle = new Bundle();
                bundle.putSerializable("goods", g);
                Message message = new Message();
                // Message what 9 carries the goods under the key goods; the handler given to the
                // constructor acts on it.
                message.what = 9;
                message.setData(bundle);
                handler.sendMessage(message);
            }
            break;
            case R.id.goods_container: {
                if (selected != null) {
                    selected.findViewById(R.id.buttons).setVisibility(View.GONE);
                }
                final GoodsBean g = (GoodsBean) v.getTag();

                // In one-column mode the panel is a sibling of the container; in two-column mode
                // it lies inside it.
                if (this.col == ONE_COL) {
                    buttons = ((View) v.getParent()).findViewById(R.id.buttons);
                } else if (this.col == TWO_COL) {
                    buttons = v.findViewById(R.id.buttons);
                }
                buttons.setVisibility(View.GONE);

                Bundle bundle = new Bundle();
                bundle.putSerializable("goods", g);
                Message message = new Message();
                // Message what 0 hands the tapped goods to the handler under the same goods key as
                // what 9.
                message.what = 0;
                message.setData(bundle);
                handler.sendMessage(message);
            }
            break;
        }
    }

    /**
     * Returns true unless some stored goods has a goodsoid equal to g's; it re-reads and parses
     * TRY_GOODS_LIST on each call, and a missing value counts as an empty list.
     */
    private boolean isGoodsAbsent(GoodsBean g, Context context) {
        String gd = (String) SharedPreferenceHelper.getInstance(context).getValue("TRY_GOODS_LIST");
        Gson gson = new Gson();
        List<GoodsBean> comparisons = gson.fromJson(gd, new TypeToken<List<GoodsBean>>() {
        }.getType());

        if (LangUtils.isEmpty(comparisons)) {
            comparisons = new ArrayList<>();
        }

        boolean absent = true;
        for (GoodsBean gb : comparisons) {
            if (gb.getGoodsoid().equals(g.getGoodsoid())) {
                absent = false;
            }
        }

        return absent;
    }

    /**
     * layout records the col a view was built for, so getView can spot views built for the other
     * mode.
     */
    private static class ViewHolder {
        private View view;
        private int layout;
    }
}
