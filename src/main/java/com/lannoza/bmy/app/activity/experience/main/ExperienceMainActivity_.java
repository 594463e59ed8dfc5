/*
 * Subclass that carries out the view binding and click wiring declared by annotations on
 * ExperienceMainActivity. onCreate registers it as a listener on its own notifier, onCreateView
 * keeps the inflated root, and onViewCreated fires the notifier. That calls onViewChanged, which
 * looks up each annotated view, attaches click listeners forwarding to the matching handler
 * methods, and finally runs afterViews. Instances come from builder(), which attaches any
 * arguments set on the builder.
 */
package com.lannoza.bmy.app.activity.experience.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.extras.viewpager.PullToRefreshViewPager;
import com.lannoza.bmy.app.activity.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

@SuppressWarnings("all")
public final class ExperienceMainActivity_
    extends ExperienceMainActivity
    implements HasViews, OnViewChangedListener {

    private View contentView_;
    /**
     * Notifier owned by this fragment; onViewCreated uses it to trigger onViewChanged once the
     * content view exists.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static current notifier is swapped for this fragment's own during init_, so the
        // registration lands there; the previous one is then restored so other objects being set
        // up keep theirs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null when no content view is held, as after onDestroyView; onViewChanged then
        // assigns null and skips the listener for that view.
        return (contentView_ == null)?null:contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // The layout is inflated here only when the superclass returns no view, with attachToRoot
        // false because the fragment manager adds the root to the container itself.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.experience_main, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Clearing the reference makes later lookups return null instead of reaching into a
        // destroyed view hierarchy.
        contentView_ = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The notification comes after super.onViewCreated, so bindings run once the view returned
        // by onCreateView is in place.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ExperienceMainActivity_.FragmentBuilder_ builder() {
        return new ExperienceMainActivity_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each field is reassigned on every view creation, so a recreated view gets fresh
        // references.
        beauty_detail = ((TextView) hasViews.internalFindViewById(R.id.beauty_detail));
        exp_container = ((ViewGroup) hasViews.internalFindViewById(R.id.exp_container));
        comfort = ((ViewGroup) hasViews.internalFindViewById(R.id.comfort));
        click_to_login = ((TextView) hasViews.internalFindViewById(R.id.click_to_login));
        comfortable_detail = ((TextView) hasViews.internalFindViewById(R.id.comfortable_detail));
        optometry_detail = ((TextView) hasViews.internalFindViewById(R.id.optometry_detail));
        appoint = ((ViewGroup) hasViews.internalFindViewById(R.id.appoint));
        login_action_cover = ((ViewGroup) hasViews.internalFindViewById(R.id.login_action_cover));
        beauty = ((ViewGroup) hasViews.internalFindViewById(R.id.beauty));
        last_one = hasViews.internalFindViewById(R.id.last_one);
        xfile_container = ((PullToRefreshViewPager) hasViews.internalFindViewById(R.id.xfile_container));
        optometry = ((ViewGroup) hasViews.internalFindViewById(R.id.optometry));
        next_one = hasViews.internalFindViewById(R.id.next_one);
        // Listeners are attached only to views that were found; a missing id leaves that click
        // handler unreachable instead of throwing.
        if (last_one!= null) {
            last_one.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ExperienceMainActivity_.this.last(view);
                }

            }
            );
        }
        if (optometry!= null) {
            optometry.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ExperienceMainActivity_.this.optometry(view);
                }

            }
            );
        }
        if (comfort!= null) {
            comfort.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ExperienceMainActivity_.this.facial(view);
                }

            }
            );
        }
        if (next_one!= null) {
            next_one.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ExperienceMainActivity_.this.next(view);
                }

            }
            );
        }
        if (appoint!= null) {
            appoint.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ExperienceMainActivity_.this.appoint(view);
                }

            }
            );
        }
        if (click_to_login!= null) {
            click_to_login.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ExperienceMainActivity_.this.clickToLogin(view);
                }

            }
            );
        }
        if (beauty!= null) {
            beauty.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ExperienceMainActivity_.this.beauty(view);
                }

            }
            );
        }
        // afterViews runs last so that every field it and the methods it calls touch is already
        // assigned.
        afterViews();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<ExperienceMainActivity_.FragmentBuilder_, ExperienceMainActivity> {


        @Override
        public ExperienceMainActivity build() {
            // The builder produces the generated subclass rather than ExperienceMainActivity
            // itself, so the bindings above are in place; args holds whatever the builder
            // collected.
            ExperienceMainActivity_ fragment_ = new ExperienceMainActivity_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
