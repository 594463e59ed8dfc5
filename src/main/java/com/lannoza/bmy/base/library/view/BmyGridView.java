/*
 * Lets a grid grow to the full height of its content instead of scrolling inside its own bounds.
 * When expend is set, onMeasure measures against an effectively unbounded height and then copies
 * the measured height into the layout params, so later passes size the view the same way. When it
 * is false, the grid measures as a normal GridView.
 */
package com.lannoza.bmy.base.library.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.GridView;

public class BmyGridView extends GridView {
    /**
     * Read on every measure pass. setExpend requests no layout, so a change applies at the next
     * pass.
     */
    private boolean expend = false;
    private int count;


    public BmyGridView(Context context) {
        super(context);
    }

    public BmyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BmyGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @SuppressLint("NewApi")
    public BmyGridView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public boolean isExpend() {
        return expend;
    }

    public void setExpend(boolean expend) {
        this.expend = expend;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (isExpend()) {
            // MEASURED_SIZE_MASK is 0xFFFFFF, so AT_MOST with this size sets no practical cap and
            // every row is measured.
            int expandSpec = MeasureSpec.makeMeasureSpec(MEASURED_SIZE_MASK,
                    MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, expandSpec);
            // Layout params exist only once the view is in a parent. For example, three rows of
            // 100 px measure 300 px, and lp.height becomes 300.
            ViewGroup.LayoutParams lp = getLayoutParams();
            lp.height = getMeasuredHeight();
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }



    }
}
