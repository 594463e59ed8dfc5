/*
 * Binds BaseAdapterVo items to rows inflated from one layout resource fixed at construction.
 * getView chooses its binding by that resource id. With common_image the row is treated as a bare
 * ImageView showing the item's image resource. With spinner_item the row is a bare TextView
 * showing the item's name. Any other layout is inflated but left unfilled, and every row is tagged
 * with its item.
 */
package com.lannoza.bmy.app.adapter.common;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannoza.bmy.app.activity.R;
import com.lannoza.bmy.base.library.bean.BaseAdapterVo;
import com.lannoza.bmy.base.library.utils.LangUtils;

import java.util.List;

public class CommonVoAdapter extends BaseAdapter {

    private final static String TAG = "CommonVoAdapter";

    private List<BaseAdapterVo> list;

    private int res;

    public CommonVoAdapter(List<BaseAdapterVo> list, int res) {
        this.list = list;
        this.res = res;
    }

    @Override
    public int getCount() {
        // When LangUtils.isEmpty reports the list empty, the count is zero, so getView is not
        // asked for any position.
        return LangUtils.isEmpty(list) ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row was inflated from the same res, so the casts in the switch below still
        // match it.
        if (LangUtils.isEmpty(convertView)) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(res, null);
        }

        BaseAdapterVo vo = (BaseAdapterVo) getItem(position);

        switch (res) {
            case R.layout.common_image:
                ImageView iv = (ImageView) convertView;
                // The padding is set in pixels, giving a 10-pixel gap on each side of the image.
                iv.setPadding(10, 10, 10, 10);
                iv.setScaleType(ImageView.ScaleType.FIT_XY);
                iv.setImageResource(vo.getImage());
                break;
            case R.layout.spinner_item:
                TextView spinnerItem = (TextView) convertView;
                spinnerItem.setText(vo.getName());
                break;
            default:
                break;
        }
        // The tag is set for every layout, including the default case, so a caller can read the
        // item back from a clicked row.
        convertView.setTag(vo);

        return convertView;
    }
}
