/*
 * Feeds a grid with image cells built from a list of URL strings, loading each through the
 * ImageLoader passed in. Recycled cells keep their ViewHolder in the view tag, so the layout is
 * inflated and sized only when a new cell is created.
 */
package com.lannoza.bmy.app.activity.goods.tryin;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pridalia.tryin.library.util.DisplayUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lannoza.bmy.app.activity.R;
import com.lannoza.bmy.base.library.utils.LangUtils;

import java.util.List;

/**
 * 选择图片的适配器
 */
public class ChoosePhotoGridViewAdapter extends BaseAdapter {

    private Context context;
    private List<String> strList;
    private ImageLoader imageLoader;

    public ChoosePhotoGridViewAdapter(Context context, List<String> strList, ImageLoader imageLoader) {
        this.context = context;
        this.strList = strList;
        this.imageLoader = imageLoader;
    }

    @Override
    public int getCount() {
        // A null list gives zero cells instead of failing.
        return strList != null ? strList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return strList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is only the position, so ids do not follow an item if the list changes.
        return position;
    }

    /**
     * Three square cells per row. The image view's tag is the picture URL, which the item click
     * reads back.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (null == convertView) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_try_header_gridview, null);
            // Cell side is a third of the screen width minus 10 px; on a 1080 px wide screen that
            // is 360 - 10 = 350 px square.
            int widthX = DisplayUtil.getScreenMetrics(context).x / 3 - 10;
            holder.image = (ImageView) convertView.findViewById(R.id.item_image1);
            holder.image.setLayoutParams(new LinearLayout.LayoutParams(widthX, widthX));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String url = strList.get(position);
        // The tag is set on every bind because a recycled cell still carries the URL of the item
        // it showed before.
        holder.image.setTag(url);
        imageLoader.displayImage(url, holder.image, LangUtils.getDisplayImageOptions(true));
        return convertView;
    }

    public static class ViewHolder {
        ImageView image;
    }
}
