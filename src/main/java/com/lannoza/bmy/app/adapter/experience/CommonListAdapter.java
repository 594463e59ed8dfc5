/*
 * Binds BaseAdapterVo items to rows of a single layout resource and fills each row according to
 * its runtime type. A TextView root shows the item's name. An ImageView root shows either a local
 * drawable resource or a remote image loaded through Universal Image Loader. A root that is
 * neither is returned as inflated.
 */
package com.lannoza.bmy.app.adapter.experience;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lannoza.bmy.base.library.bean.BaseAdapterVo;
import com.lannoza.bmy.base.library.utils.LangUtils;

import java.util.List;

public class CommonListAdapter extends BaseAdapter {

    private List<BaseAdapterVo> list;

    private int res;

    private ImageLoader imageLoader;

    public CommonListAdapter(List<BaseAdapterVo> list, int res, ImageLoader imageLoader) {
        this.list = list;

        this.res = res;

        this.imageLoader = imageLoader;
    }

    @Override
    public int getCount() {
        return list.size();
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
        if (LangUtils.isEmpty(convertView)) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // Passing the parent with false keeps the XML layout params of the root without
            // attaching it.
            convertView = inflater.inflate(res, parent, false);
        }

        BaseAdapterVo vo = (BaseAdapterVo) getItem(position);
        String text = vo.getName();
        // The two type checks are independent, but ImageView is not a TextView subclass, so at
        // most one of them applies to any row.
        if (convertView instanceof TextView) {
            ((TextView) convertView).setText(text);
        }

        if (convertView instanceof ImageView) {
            ImageView iv = (ImageView) convertView;

            // isLocal picks the source: true reads the resource id from getImage, while false
            // hands imageurl to the shared loader, which fills the view asynchronously.
            if (vo.isLocal()) {
                iv.setImageResource(vo.getImage());
            } else {
                imageLoader.displayImage(vo.getImageurl(), iv);
            }
        }
        return convertView;
    }
}
