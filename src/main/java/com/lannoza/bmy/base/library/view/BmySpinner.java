/*
 * A clickable row that drops a white, full-width list beneath itself. init inflates the row
 * layout, builds a ListView as the content of a single PopupWindow and makes clicks on this view
 * toggle that window. Callers then give the list its items with setAdapter and its selection
 * callback with setOnItemSelectListener. The popup and the click listener are field initialisers,
 * so both exist before any constructor reaches init.
 */
package com.lannoza.bmy.base.library.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lannoza.bmy.base.library.R;

public class BmySpinner extends LinearLayout {
    protected TextView spinner_text;
    private View choosed;
    protected ImageView spinner_img;
    protected ListView spinner;
    private PopupWindow.OnDismissListener onDismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {

        }
    };
    /**
     * One window per spinner, reused on every open. init sets its content, size and background.
     */
    private PopupWindow popup = new PopupWindow();
    /**
     * Registered on the spinner itself, so v is the spinner and the list opens directly beneath it
     * at offset 0,0. A click while the list is showing closes it instead.
     */
    private OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (popup.isShowing()) {
                popup.dismiss();
            } else {
                popup.showAsDropDown(v, 0, 0);
            }
        }
    };

    @TargetApi(21)
    public BmySpinner(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttr(attrs);
        init();
    }

    public BmySpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttr(attrs);
        init();
    }

    public BmySpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttr(attrs);
        init();
    }

    public BmySpinner(Context context) {
        super(context);
        init();
    }

    /**
     * Called with the XML attributes by three of the constructors, before init. The one-argument
     * constructor skips it.
     */
    public void initAttr(AttributeSet attr) {
    }

    public void init() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // inflated unattached so that addView below adds the layout, not this view itself
        View v = inflater.inflate(R.layout.bmy_spinner, this, false);
        addView(v);
        spinner_text = (TextView) v.findViewById(R.id.bmy_spinner_text);
        spinner_img = (ImageView) v.findViewById(R.id.bmy_spinner_img);
        ColorDrawable drawable = new ColorDrawable();
        drawable.setColor(Color.WHITE);
        popup.setBackgroundDrawable(drawable);
        popup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable so the open list receives touches and key events.
        popup.setFocusable(true);
        // A new list is created inside init. setAdapter and setOnItemSelectListener act on this
        // list, so they work only after init, which every constructor runs.
        spinner = new ListView(getContext());
        popup.setContentView(spinner);
        popup.setOutsideTouchable(false);
        popup.setOnDismissListener(onDismissListener);
        setOnClickListener(onClickListener);
    }
    public void setAdapter(ListAdapter adapter){
        spinner.setAdapter(adapter);
    }

    public void setOnItemSelectListener(AdapterView.OnItemSelectedListener onItemSelectListener) {
        spinner.setOnItemSelectedListener(onItemSelectListener);
    }
}
