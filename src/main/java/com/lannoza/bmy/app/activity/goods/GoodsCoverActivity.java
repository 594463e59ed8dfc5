/*
 * Hosts one goods list fragment picked from the intent extras and wires the navigation bar to it.
 * When type is not 1, cate "C" shows the clens list, "S" the sungls list, and any other value the
 * frame list. A fragment already registered under the matching tag is reused and gets the bundle
 * through setUIArguments if added, otherwise through setArguments. The setting button flips its
 * container's activated state and passes the new state to the shown fragment's changeRow, back
 * finishes the activity, and activity results are forwarded to the fragment.
 */
package com.lannoza.bmy.app.activity.goods;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.lannoza.bmy.app.activity.R;
import com.lannoza.bmy.app.activity.goods.clens.ClensListFragment;
import com.lannoza.bmy.app.activity.goods.clens.ClensListFragment_;
import com.lannoza.bmy.app.activity.goods.frames.FrameListFragment;
import com.lannoza.bmy.app.activity.goods.frames.FrameListFragment_;
import com.lannoza.bmy.app.activity.goods.sungls.SunglsListFragment;
import com.lannoza.bmy.app.activity.goods.sungls.SunglsListFragment_;
import com.lannoza.bmy.base.library.utils.LangUtils;
import com.lannoza.bmy.base.library.view.BmyNavigation;
import com.lannoza.bmy.library.activity.BaseBmyFragment;
import com.lannoza.bmy.library.activity.BaseBmyFragmentActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.goods_cover)
public class GoodsCoverActivity extends BaseBmyFragmentActivity {
    private final String TAG = GoodsCoverActivity.class.getSimpleName();

    @ViewById(R.id.navigation)
    protected BmyNavigation navigation;

    private BaseBmyFragment fragment;
    private Fragment shownFragment;

    /**
     * Its handleMessage is empty; it is used only to post the setting toggle as a Runnable on the
     * main thread's queue.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };

    @AfterViews
    public void afterViews() {

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();

        navigation.setOnNavigationClickListener(new BmyNavigation.onNavigationClickListener() {
            @Override
            public void onSettingCick(View v) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The state is flipped first and then read back, so the first click passes
                        // true to changeRow.
                        navigation.getSettingContainer().setActivated(!navigation.getSettingContainer().isActivated());

                        if (shownFragment instanceof FrameListFragment) {
                            ((FrameListFragment) shownFragment).changeRow(navigation.getSettingContainer().isActivated());
                        }
                        if (shownFragment instanceof ClensListFragment) {
                            ((ClensListFragment) shownFragment).changeRow(navigation.getSettingContainer().isActivated());
                        }
                        if (shownFragment instanceof SunglsListFragment) {
                            ((SunglsListFragment) shownFragment).changeRow(navigation.getSettingContainer().isActivated());
                        }
                    }
                });
            }

            @Override
            public void onTitleClick(View v) {
                showToast("title click");
            }

            @Override
            public void onBackClick(View v) {
                finish();
            }
        });

        // A missing type defaults to 1, in which case no fragment is added and the container stays
        // empty.
        int type = bundle.getInt("type", 1);

        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        if (type != 1) {
            String cate = bundle.getString("cate");

            // cate must be present whenever type is not 1; FilterFragment sends "F", which reaches
            // the frame branch.
            if (cate.equals("C")) {
                fragment = (BaseBmyFragment) fm.findFragmentByTag("clens");

                if (LangUtils.isEmpty(fm.findFragmentByTag("clens"))) {
                    ClensListFragment_ clensFragment = new ClensListFragment_();
                    fragment = ClensListFragment_.builder().build();
                }

                // Android does not allow setArguments on a fragment that is already added, so an
                // added fragment gets the new bundle through setUIArguments.
                if (fragment.isAdded()) {
                    fragment.setUIArguments(bundle);
                } else {
                    fragment.setArguments(bundle);
                }

                // Replacing under a fixed tag lets the next launch find and reuse this fragment
                // through findFragmentByTag.
                ft.replace(R.id.list_container, fragment, "clens");
            } else if (cate.equals("S")) {
                fragment = (BaseBmyFragment) fm.findFragmentByTag("sungls");

                if (LangUtils.isEmpty(fragment)) {
                    SunglsListFragment_ sunglsListFragment = new SunglsListFragment_();
                    fragment = SunglsListFragment_.builder().build();
                }

                if (fragment.isAdded()) {
                    fragment.setUIArguments(bundle);
                } else {
                    fragment.setArguments(bundle);
                }

                ft.replace(R.id.list_container, fragment, "sungls");
            } else {
                fragment = (BaseBmyFragment) fm.findFragmentByTag("frame");

                if (LangUtils.isEmpty(fragment)) {
                    FrameListFragment_ frameListFragment = new FrameListFragment_();
                    fragment = FrameListFragment_.builder().build();
                }

                if (fragment.isAdded()) {
                    fragment.setUIArguments(bundle);
                } else {
                    fragment.setArguments(bundle);
                }

                ft.replace(R.id.list_container, fragment, "frame");
            }

            // shownFragment keeps the shown fragment for the row toggle in onSettingCick.
            shownFragment = fragment;

            // Back leaves the activity (onBackPressed) rather than undoing this replace, which
            // would leave the container empty.
            ft.addToBackStack(null);
            // The transaction is applied asynchronously after commit, not within this method.
            ft.commit();
        }

    }

    @Override
    public void onBackPressed() {
        // Finishing here skips popping the back stack entry added in afterViews.
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Forwards results to the list fragment; fragment is assigned only on the type-not-1 path.
        fragment.onActivityResult(requestCode, resultCode, data);
    }
}
