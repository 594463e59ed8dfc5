/*
 * A list that can take the full height of all its items rather than scrolling, for places where
 * one height must hold every item. The expended flag switches onMeasure to an effectively
 * unbounded height and then pins the result in the layout params. When the flag is false, the list
 * measures as a normal ListView.
 */
package com.lannoza.bmy.base.library.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ListView;

public class BmyListView extends ListView {
    /**
     * Checked on every measure pass. setExpended requests no layout, so the new value takes effect
     * on the next pass.
     */
    private boolean expended;
    private int height;

    public void setHeight(int height) {
        this.height = height;
    }

    public boolean isExpended() {
        return expended;
    }

    public void setExpended(boolean expended) {
        this.expended = expended;
    }

    @SuppressLint("NewApi")
    public BmyListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public BmyListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BmyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BmyListView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if(expended){
            // MEASURED_SIZE_MASK is 0xFFFFFF, so AT_MOST with this size sets no practical cap and
            // every item is measured.
            int expandSpec = MeasureSpec.makeMeasureSpec(MEASURED_SIZE_MASK,
                    MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, expandSpec);
            // The view must already be in a parent, or there are no params to write to. For
            // example, five items of 80 px give a measured and stored height of 400 px.
            ViewGroup.LayoutParams params=getLayoutParams();
            params.height=getMeasuredHeight();
        }else{
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

    }
}
