/*
 * Makes AddressItemView usable. Each constructor registers the view with its own change notifier,
 * and onFinishInflate then inflates address_item into it and fires that notifier, whose callback
 * onViewChanged fills the text view fields by id. The static build methods construct a view and
 * call onFinishInflate directly for views created in code, while views inflated from XML reach the
 * same method through the framework. The fields stay null until that first onFinishInflate.
 */
package com.lannoza.bmy.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.lannoza.bmy.app.activity.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AddressItemView_
    extends AddressItemView
    implements HasViews, OnViewChangedListener
{

    /**
     * Keeps a second onFinishInflate call from adding another copy of the layout.
     */
    private boolean alreadyInflated_ = false;
    /**
     * Private to this instance, so notifying it reaches only the listener that init_ registered.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public AddressItemView_(Context context) {
        super(context);
        init_();
    }

    public AddressItemView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public AddressItemView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    public AddressItemView_(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init_();
    }

    /**
     * Runs onFinishInflate at once because a view built in code is never inflated by the
     * framework, which would leave every field null.
     */
    public static AddressItemView build(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        AddressItemView_ instance = new AddressItemView_(context, attrs, defStyleAttr, defStyleRes);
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
            inflate(getContext(), R.layout.address_item, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    /**
     * registerOnViewChangedListener adds to whichever notifier is current, so this view's own
     * notifier is swapped in for the call and the previous one is restored, leaving any outer
     * view's pending registration intact.
     */
    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static AddressItemView build(Context context, AttributeSet attrs, int defStyleAttr) {
        AddressItemView_ instance = new AddressItemView_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    public static AddressItemView build(Context context, AttributeSet attrs) {
        AddressItemView_ instance = new AddressItemView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static AddressItemView build(Context context) {
        AddressItemView_ instance = new AddressItemView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup returns null if the layout lacks that id, and the field then stays null.
        zipcode = ((TextView) hasViews.internalFindViewById(R.id.center_address_item_code));
        remove = ((TextView) hasViews.internalFindViewById(R.id.center_address_item_remove));
        contacter = ((TextView) hasViews.internalFindViewById(R.id.center_address_item_name));
        phone = ((TextView) hasViews.internalFindViewById(R.id.center_address_item_phone));
        address = ((TextView) hasViews.internalFindViewById(R.id.center_address_item_address));
        update = ((TextView) hasViews.internalFindViewById(R.id.center_address_item_update));
    }

}
