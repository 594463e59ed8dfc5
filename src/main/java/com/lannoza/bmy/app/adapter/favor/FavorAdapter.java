/*
 * Lists favorites from a list of FavorBean in one of two layouts chosen at construction. With
 * displays_list_item, each row shows the favorite's image and name and has a remove button. That
 * button posts a message to the supplied Handler carrying the favorite's id. With share_item, the
 * row shows the image and name only and keeps a holder in its tag. The Handler belongs to the
 * caller, which decides what a posted message does.
 */
package com.lannoza.bmy.app.adapter.favor;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lannoza.bmy.app.activity.R;
import com.lannoza.bmy.base.library.utils.LangUtils;
import com.lannoza.bmy.library.bean.favor.FavorBean;

import java.util.List;

public class FavorAdapter extends BaseAdapter {

    private final static String TAG = "FavorAdapter";

    private List<FavorBean> favors;

    private ImageLoader imageLoader;

    private int res;

    /**
     * Receives what 0 messages whose data bundle holds the favorite's oid under the key tagoid.
     */
    private Handler handler;

    public List<FavorBean> getFavors() {
        return favors;
    }

    /**
     * Replaces the list reference only; notifyDataSetChanged is not called here.
     */
    public void setFavors(List<FavorBean> favors) {
        this.favors = favors;
    }

    public FavorAdapter(List<FavorBean> favors, ImageLoader imageLoader, int res, Handler handler) {
        this.favors = favors;

        this.res = res;

        this.imageLoader = imageLoader;

        this.handler = handler;
    }

    @Override
    public int getCount() {
        return LangUtils.isEmpty(favors) ? 0 : favors.size();
    }

    @Override
    public Object getItem(int position) {
        return favors.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The bean is fetched before the switch, so it is read even when the layout binds nothing.
        final FavorBean favor = (FavorBean) getItem(position);

        ImageView iv;

        TextView tv;

        switch (res) {
            case R.layout.displays_list_item:
                // Recycled rows come from the same res, so only a missing convertView needs
                // inflating.
                if (LangUtils.isEmpty(convertView)) {
                    LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                    convertView = inflater.inflate(res, parent, false);
                }

                iv = (ImageView) convertView.findViewById(R.id.display_img);
                // The image loads through the shared loader, with options from
                // LangUtils.getDisplayImageOptions(true).
                imageLoader.displayImage(favor.getImage(), iv, LangUtils.getDisplayImageOptions(true));

                tv = (TextView) convertView.findViewById(R.id.display_title);
                tv.setText(favor.getFavoritename());

                // A new listener is set on every bind and captures this call's final favor, so a
                // recycled row removes the item it now shows, not the one it was built for.
                convertView.findViewById(R.id.id_remove).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putString("tagoid", favor.getFavoriteoid());
                        msg.setData(bundle);

                        // The what 0 code together with the tagoid entry is what the Handler's
                        // owner receives for a removal.
                        msg.what = 0;
                        handler.sendMessage(msg);
                    }
                });
                break;
            case R.layout.share_item:
                ViewHolder holder;
                if (LangUtils.isEmpty(convertView)) {
                    LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                    // The row is inflated with a null root here, so the layout params declared on
                    // its XML root are not applied.
                    convertView = inflater.inflate(res, null);

                    holder = new ViewHolder();
                    // The holder stores the row itself, so each bind still calls findViewById on
                    // it.
                    holder.item = (ViewGroup) convertView;

                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                iv = (ImageView) holder.item.findViewById(R.id.display_img);
                imageLoader.displayImage(favor.getImage(), iv, LangUtils.getDisplayImageOptions(true));

                tv = (TextView) holder.item.findViewById(R.id.display_title);
                tv.setText(favor.getFavoritename());
                break;
            default:
                break;
        }

        return convertView;
    }

    /**
     * Holds only the share_item row root and is used as that layout's tag.
     */
    private static class ViewHolder {
        private ViewGroup item;
    }
}
