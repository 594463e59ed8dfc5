/*
 * Makes FrameListItemView usable. Each constructor registers the view with its own notifier, and
 * the first onFinishInflate inflates frame_list_goods into the view and fires that notifier.
 * onViewChanged then binds the header, title, footer and three image fields and sends taps on the
 * image slots to goodsClick. The build methods do this for views created in code, while XML
 * inflation reaches onFinishInflate through the framework. Until then every bound field is null
 * and initItem cannot run.
 */
package com.lannoza.bmy.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannoza.bmy.app.activity.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FrameListItemView_
    extends FrameListItemView
    implements HasViews, OnViewChangedListener
{

    /**
     * Keeps a repeated onFinishInflate call from adding a second copy of the layout.
     */
    private boolean alreadyInflated_ = false;
    /**
     * Holds only this view's listener: init_ fills it and onFinishInflate fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public FrameListItemView_(Context context) {
        super(context);
        init_();
    }

    public FrameListItemView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public FrameListItemView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    public FrameListItemView_(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init_();
    }

    /**
     * Needed for views made in code, since without this call the layout is never inflated and the
     * fields stay null.
     */
    public static FrameListItemView build(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        FrameListItemView_ instance = new FrameListItemView_(context, attrs, defStyleAttr, defStyleRes);
        instance.onFinishInflate();
        return instance;
    }

    /**
     * Inflates the layout only on the first call.
     */
    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Passing this as the root attaches the layout's children to this LinearLayout itself.
            inflate(getContext(), R.layout.frame_list_goods, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    /**
     * The static register call targets the current notifier, so this view's own notifier is made
     * current just for that call and the previous one is put back.
     */
    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static FrameListItemView build(Context context, AttributeSet attrs, int defStyleAttr) {
        FrameListItemView_ instance = new FrameListItemView_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    public static FrameListItemView build(Context context, AttributeSet attrs) {
        FrameListItemView_ instance = new FrameListItemView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static FrameListItemView build(Context context) {
        FrameListItemView_ instance = new FrameListItemView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each field gets the view that carries its id, or null if the layout has none.
        header = ((ViewGroup) hasViews.internalFindViewById(R.id.header));
        headerSubTitle = ((TextView) hasViews.internalFindViewById(R.id.header_sub_title));
        second = ((ImageView) hasViews.internalFindViewById(R.id.second));
        first = ((ImageView) hasViews.internalFindViewById(R.id.first));
        headerTitle = ((TextView) hasViews.internalFindViewById(R.id.header_title));
        footer = ((ImageView) hasViews.internalFindViewById(R.id.footer));
        third = ((ImageView) hasViews.internalFindViewById(R.id.third));
        {
            // Each slot passes the tapped view on, so goodsClick can tell the slots apart by id; a
            // slot missing from the layout gets no listener.
            View view = hasViews.internalFindViewById(R.id.first);
            if (view != null) {
                view.setOnClickListener(new OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        FrameListItemView_.this.goodsClick(view);
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.second);
            if (view != null) {
                view.setOnClickListener(new OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        FrameListItemView_.this.goodsClick(view);
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.third);
            if (view != null) {
                view.setOnClickListener(new OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        FrameListItemView_.this.goodsClick(view);
                    }

                }
                );
            }
        }
    }

}
