/*
 * Binds a list of MagazineBean entries to rows inflated from magazine_item. Each row gets a title,
 * a subtitle, a timestamp, a view count and a cover image. getCount reports zero for an empty
 * list, so getView and getItem are only asked for positions inside the list. Rows are recycled
 * through a ViewHolder that keeps only the row root, so the child views are looked up again on
 * every bind. Cover images load asynchronously through the ImageLoader the caller passes in.
 */
package com.lannoza.bmy.app.adapter.magazine;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lannoza.bmy.app.activity.R;
import com.lannoza.bmy.base.library.utils.LangUtils;
import com.lannoza.bmy.library.bean.magazine.MagazineBean;

import java.util.Formatter;
import java.util.List;

public class MagazineAdapter extends BaseAdapter {

    private List<MagazineBean> magazines;
    private ImageLoader imageLoader;
    private final String TAG = "MagazineAdapter";

    public MagazineAdapter(List<MagazineBean> magazines,
                           ImageLoader imageLoader) {
        this.magazines = magazines;
        this.imageLoader = imageLoader;
    }

    @Override
    public int getCount() {

        // LangUtils.isEmpty guards the list so that an empty list yields a count of zero and no
        // rows are requested.
        return LangUtils.isEmpty(magazines)?0:magazines.size();
    }

    @Override
    public Object getItem(int position) {

        return magazines.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder=null;
        // A missing recycled view means a new row is inflated and its holder stored as the tag.
        // Otherwise the holder already in the tag is reused.
        if (LangUtils.isEmpty(convertView)){
            holder=new ViewHolder();
            convertView= LayoutInflater.from(parent.getContext()).inflate(R.layout.magazine_item,null);
            holder.item=convertView;
            convertView.setTag(holder);
        }else{
            holder= (ViewHolder) convertView.getTag();
        }
        // The holder only stores the root, so the five lookups below run on every bind, recycled
        // or not.
        View v=holder.item;
        MagazineBean magazine=magazines.get(position);
        TextView title = (TextView)v.findViewById(R.id.magazine_title);
        TextView ts = (TextView) v.findViewById(R.id.magazine_ts);
        TextView num = (TextView) v.findViewById(R.id.magazine_collect_num);
        TextView cate = (TextView) v.findViewById(R.id.magazine_cate);
        ImageView cover = (ImageView) v.findViewById(R.id.magazine_cover);
        title.setText(magazine.getText());
        cate.setText(magazine.getSubtitle());
        ts.setText(magazine.getTs());
        Formatter formatter=new Formatter();
        // Counts above 10000 show the fixed text "9999+". For example, 12000 becomes "9999+",
        // while 500 is inserted as 500 through the %1$s slot of viewCountFormat.
        if (magazine.getNum()>10000){
            formatter.format(viewCountFormat, "9999+");
        }else{
            formatter.format(viewCountFormat, magazine.getNum());
        }
        num.setText(formatter.toString());
        // Called on every bind, so a recycled cover view is pointed at this magazine's image URL
        // rather than the previous one's.
        imageLoader.displayImage(magazine.getImage(),
                cover, LangUtils.getDisplayImageOptions(true));
        return convertView;
    }

    /**
     * Single-argument format whose %1$s slot accepts either the "9999+" string or the integer
     * count.
     */
    private final String  viewCountFormat="已有%1$s人浏览";
    private static class ViewHolder{
        private View item;
    }
}
