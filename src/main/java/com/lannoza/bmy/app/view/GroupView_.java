/*
 * Makes GroupView usable. Each constructor registers the view with its own notifier after the
 * superclass has already built a detached header. The first onFinishInflate inflates
 * goods_group_item and fires that notifier, so onViewChanged binds the footer, header and grid
 * fields and sends grid item taps to goodClick. The build methods do this for views created in
 * code.
 */
package com.lannoza.bmy.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.lannoza.bmy.app.activity.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class GroupView_
    extends GroupView
    implements HasViews, OnViewChangedListener
{

    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public GroupView_(Context context) {
        super(context);
        init_();
    }

    public GroupView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public GroupView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    public GroupView_(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init_();
    }

    /**
     * Calls onFinishInflate itself because a view built in code is not inflated by the framework;
     * without it init would meet null fields.
     */
    public static GroupView build(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        GroupView_ instance = new GroupView_(context, attrs, defStyleAttr, defStyleRes);
        instance.onFinishInflate();
        return instance;
    }

    /**
     * Inflates the layout only on the first call.
     */
    @Override
    public void onFinishInflate() {
        // Binding happens inside this branch, so the fields are set before super.onFinishInflate
        // runs and before build returns.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.goods_group_item, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    /**
     * Makes this view's notifier current only while registering, then restores the previous one so
     * other views' registrations are not affected.
     */
    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static GroupView build(Context context, AttributeSet attrs, int defStyleAttr) {
        GroupView_ instance = new GroupView_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    public static GroupView build(Context context, AttributeSet attrs) {
        GroupView_ instance = new GroupView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static GroupView build(Context context) {
        GroupView_ instance = new GroupView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        grid_footer = ((ViewGroup) hasViews.internalFindViewById(R.id.grid_footer));
        // Replaces the header built in GroupView's constructor with the one in the layout, or with
        // null if the layout lacks that id.
        grid_header = ((SeriesGridHeader) hasViews.internalFindViewById(R.id.grid_header));
        grid_item = ((GridView) hasViews.internalFindViewById(R.id.grid_items));
        // Only the grid position is passed on; the parent, the item view and the id are dropped.
        if (grid_item != null) {
            grid_item.setOnItemClickListener(new AdapterView.OnItemClickListener() {


                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    GroupView_.this.goodClick(position);
                }

            }
            );
        }
    }

}
