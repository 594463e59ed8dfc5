/*
 * Shows a list of setting rows, each with an icon and a text label. showPopup stores the row
 * layout id, the icon array resource id and the labels in fields that the inner adapter reads on
 * every getView call, so the labels must be given through showPopup before the list is drawn. The
 * first call creates and attaches the adapter; later calls only notify it, so the new field values
 * take effect on the next redraw. Item clicks go to a caller listener passed to
 * setOnSettingItemClick.
 */
package com.lannoza.bmy.base.library.view.popup;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lannoza.bmy.base.library.R;
import com.lannoza.bmy.base.library.utils.LangUtils;

/**
 * 弹出的设置列表，每项显示图标和文字
 */
public class PopupSettingView extends ListView {
    private final String TAG = "PopupSettingView";
    private String[] labels;
    /**
     * Resource id of a typed array whose entry at each position is that row's icon; NONE leaves
     * the icons unset.
     */
    private int iconsId = NONE;
    private int itemId = NONE;//列表项布局id，-1时使用默认布局
    public static final int NONE = -1;//没有ID
    private PopupSettingAdapter adapter;

    public PopupSettingView(Context context) {
        super(context);
    }

    public PopupSettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PopupSettingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @TargetApi(21)
    public PopupSettingView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * A custom itemId layout needs a TextView with id item_text, and an ImageView with id
     * item_icon when icons are given, because getView looks both up by those ids.
     */
    public void showPopup(int itemId, int iconsId, String[] labels) {
        this.itemId = itemId;
        this.iconsId = iconsId;
        this.labels = labels;
        if (adapter == null) {
            adapter = new PopupSettingAdapter();
            this.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Each call replaces any earlier item click listener with one that forwards all four arguments
     * unchanged.
     */
    public void setOnSettingItemClick(final onSettingItemClickListener listener) {
        this.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listener.onItemClick(parent, view, position, id);
            }
        });
    }

    class PopupSettingAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The row count follows the labels array alone, so the icon array is indexed by the
            // same positions.
            return labels.length;
        }

        @Override
        public Object getItem(int position) {
            return labels[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated only when ListView passes no recycled view; a recycled row
            // keeps the layout it was first inflated with.
            if (LangUtils.isEmpty(convertView)) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                convertView = inflater.inflate(itemId == NONE ? R.layout.bmy_popup_setting_item : itemId, null);
            }
            ImageView iv = (ImageView) convertView.findViewById(R.id.item_icon);
            TextView tv = (TextView) convertView.findViewById(R.id.item_text);
            // Text is set to white on every bind, overriding any color in a custom item layout.
            tv.setTextColor(Color.WHITE);
            tv.setText(labels[position]);

            if (iconsId != NONE) {
                TypedArray ta = null;
                try {
                    // The typed array is obtained and recycled for each row, and the finally block
                    // recycles it even when the catch returns early.
                    ta = parent.getResources().obtainTypedArray(iconsId);
                    iv.setImageDrawable(ta.getDrawable(position));
                } catch (Exception e) {
                    // If loading the icon fails in any way, the row is still returned with its
                    // text set and its icon left as it was.
                    return convertView;
                } finally {
                    if (ta != null) {
                        ta.recycle();
                    }
                }
            }
            return convertView;
        }
    }

    public interface onSettingItemClickListener {
        void onItemClick(AdapterView<?> parent, View view, int position, long id);
    }
}
