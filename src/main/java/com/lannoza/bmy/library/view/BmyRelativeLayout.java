/*
 * Lays out children added through addView(View) in two equal-width columns. The first child goes
 * top-left and the second to its right; each later child alternates between columns and sits below
 * the latest view of its column. The fields first and second track those latest views, and new
 * children are positioned against their ids. Column width and gap are computed when each child is
 * added, so mDist should be set before adding children.
 */
package com.lannoza.bmy.library.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;

import com.lannoza.bmy.base.library.utils.LangUtils;

/**
 * 两列布局：第一个子View位于左上角，第二个子View位于其右侧，之后的子View依次交替排在左列和右列的下方
 * 使用方法，直接在这个布局里添加子View即可
 */
public class BmyRelativeLayout extends RelativeLayout {

    private final String TAG = "BmyRelativeLayout";

    /**
     * 水平的控件之间的距离，px
     */
    private int mDist;

    /**
     * Latest view in the left column; replaced by each new left-column child.
     */
    private View first;
    private View second;

    public BmyRelativeLayout(Context context) {
        super(context);
    }

    public BmyRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BmyRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @SuppressLint("NewApi")
    public BmyRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public int getmDist() {
        return mDist;
    }

    public void setmDist(int mDist) {
        this.mDist = mDist;
    }

    @Override
    public void addView(View child) {
        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) child.getLayoutParams();
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();

        if (!LangUtils.isEmpty(rlp)) {
            // Half of the screen width minus the gap and horizontal padding, e.g. (1080 - (20 + 30
            // + 30)) / 2 = 500 px.
            rlp.width = (dm.widthPixels - (mDist + getPaddingLeft()+ getPaddingRight())) / 2;
            rlp.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        } else {
            rlp = new RelativeLayout.LayoutParams((dm.widthPixels - (mDist + getPaddingLeft() + getPaddingRight())) / 2, RelativeLayout.LayoutParams.WRAP_CONTENT);
        }

        if (LangUtils.isEmpty(first)) {
            first = child;
            rlp.addRule(ALIGN_PARENT_LEFT);
            rlp.addRule(ALIGN_PARENT_TOP);
            rlp.topMargin = 0;
        } else if (LangUtils.isEmpty(second)) {
            second = child;
            rlp.addRule(RIGHT_OF, first.getId());
            rlp.addRule(ALIGN_PARENT_TOP);
            rlp.topMargin = 0;
            rlp.leftMargin = mDist;
        } else {
            // The child count before adding decides the column: a count of 2 puts the third child
            // on the left, and a count of 3 puts the fourth on the right.
            if (getChildCount() % 2 == 0) {
                rlp.addRule(BELOW, first.getId());
                rlp.addRule(ALIGN_PARENT_LEFT);
                first = child;
            } else {
                rlp.addRule(RIGHT_OF, first.getId());
                rlp.addRule(BELOW, second.getId());
                //与右列上一个控件左对齐
                rlp.addRule(ALIGN_LEFT, second.getId());
                second = child;
            }
        }
        child.setLayoutParams(rlp);
        super.addView(child);
    }

}
