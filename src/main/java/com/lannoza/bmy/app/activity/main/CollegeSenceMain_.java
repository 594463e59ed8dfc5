/*
 * Extends the CollegeSenceMain fragment with view lookup and click wiring. onCreate registers this
 * object on its own notifier, and onCreateView keeps the root view. onViewCreated then fires that
 * notifier, so onViewChanged fills every view field from the saved root, attaches click handlers
 * and calls afterViews. The root in contentView_ is the state that all lookups read, and
 * onDestroyView clears it. FragmentBuilder_ creates instances and passes them the builder's
 * argument bundle.
 */
package com.lannoza.bmy.app.activity.main;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lannoza.bmy.app.activity.R;
import com.lannoza.bmy.base.library.view.BmyNavigation;
import com.lannoza.bmy.library.view.BmyRelativeLayout;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CollegeSenceMain_
    extends CollegeSenceMain
    implements HasViews, OnViewChangedListener
{

    /**
     * Notifier owned by this fragment; the listener registered during onCreate is stored here and
     * fired once the view exists.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Root view returned from onCreateView; null before the view is created and after it is
     * destroyed.
     */
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this fragment's notifier so that the registration in init_ lands on it. The
        // previous notifier is restored afterwards, so the swap does not outlive this call. init_
        // must run before super.onCreate for this to work.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Returns null while there is no root view; otherwise searches only the root's subtree. The
     * generic result is cast at the caller, so an id bound to a different view type fails there
     * with ClassCastException.
     */
    public <T extends View> T internalFindViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view from the parent class takes priority. Only when it returns null is
        // sence_main_college inflated, with attachToRoot false because the fragment manager adds
        // the view to the container itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.sence_main_college, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // The root is dropped before super runs, so any later lookup returns null instead of a
        // detached view.
        contentView_ = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        // Registers on whichever notifier is installed at this moment; onCreate has swapped in
        // onViewChangedNotifier_ for exactly this call.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super so the root is in place; the notification calls onViewChanged(this),
        // which reads from contentView_.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static CollegeSenceMain_ .FragmentBuilder_ builder() {
        return new CollegeSenceMain_ .FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each field is looked up from the saved root. An id missing from the layout leaves its
        // field null, and a view of another type fails the cast.
        this.priceComprisonContainer = ((View) hasViews.internalFindViewById(R.id.price_comprison_container));
        this.topSecond = ((ImageView) hasViews.internalFindViewById(R.id.topSecond));
        this.hotContainer = ((View) hasViews.internalFindViewById(R.id.hot_container));
        this.price_comparison_third = ((ImageView) hasViews.internalFindViewById(R.id.price_comparison_third));
        this.topFirst = ((ImageView) hasViews.internalFindViewById(R.id.topFirst));
        this.topFifth = ((ImageView) hasViews.internalFindViewById(R.id.topFifth));
        this.topFourth = ((ImageView) hasViews.internalFindViewById(R.id.topFourth));
        this.weekRecommends = ((ViewGroup) hasViews.internalFindViewById(R.id.week_recommends));
        this.hotGoods = ((BmyRelativeLayout) hasViews.internalFindViewById(R.id.hot_goods));
        this.sales = ((ViewGroup) hasViews.internalFindViewById(R.id.sales));
        this.saleContainer = ((ViewGroup) hasViews.internalFindViewById(R.id.sale_container));
        this.flashSaleContainer = ((ViewGroup) hasViews.internalFindViewById(R.id.flash_sale_container));
        this.weekRecommendTitle = ((BmyNavigation) hasViews.internalFindViewById(R.id.week_recommend_title));
        this.navigation = ((BmyNavigation) hasViews.internalFindViewById(R.id.navigation));
        this.banner = ((ViewPager) hasViews.internalFindViewById(R.id.mall_banner));
        this.banner_pointer = ((ViewGroup) hasViews.internalFindViewById(R.id.mall_banner_pointer));
        this.topThird = ((ImageView) hasViews.internalFindViewById(R.id.topThird));
        this.flashSales = ((BmyRelativeLayout) hasViews.internalFindViewById(R.id.flash_sales));
        this.price_comparison_second = ((ImageView) hasViews.internalFindViewById(R.id.price_comparison_second));
        this.topContainer = ((ViewGroup) hasViews.internalFindViewById(R.id.top_container));
        this.price_comparison_first = ((ImageView) hasViews.internalFindViewById(R.id.price_comparison_first));
        // Each listener is attached only when its view was found, so a missing view is skipped
        // instead of causing a NullPointerException.
        View view_price_comparison_first = (View) this.price_comparison_first;
        if (view_price_comparison_first!= null) {
            // The three price-comparison images share priceComparisonClick; it receives the
            // clicked view, which is how it tells them apart.
            view_price_comparison_first.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    CollegeSenceMain_.this.priceComparisonClick(view);
                }

            }
            );
        }
        View view_price_comparison_second = (View) this.price_comparison_second;
        if (view_price_comparison_second!= null) {
            view_price_comparison_second.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    CollegeSenceMain_.this.priceComparisonClick(view);
                }

            }
            );
        }
        View view_price_comparison_third = (View) this.price_comparison_third;
        if (view_price_comparison_third!= null) {
            view_price_comparison_third.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    CollegeSenceMain_.this.priceComparisonClick(view);
                }

            }
            );
        }
        // The five top images all go to topClick, which again distinguishes them by the view it
        // receives.
        View view_topFirst = (View) this.topFirst;
        if (view_topFirst!= null) {
            view_topFirst.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    CollegeSenceMain_.this.topClick(view);
                }

            }
            );
        }
        View view_topSecond = (View) this.topSecond;
        if (view_topSecond!= null) {
            view_topSecond.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    CollegeSenceMain_.this.topClick(view);
                }

            }
            );
        }
        View view_topThird = (View) this.topThird;
        if (view_topThird!= null) {
            view_topThird.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    CollegeSenceMain_.this.topClick(view);
                }

            }
            );
        }
        View view_topFourth = (View) this.topFourth;
        if (view_topFourth!= null) {
            view_topFourth.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    CollegeSenceMain_.this.topClick(view);
                }

            }
            );
        }
        View view_topFifth = (View) this.topFifth;
        if (view_topFifth!= null) {
            view_topFifth.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    CollegeSenceMain_.this.topClick(view);
                }

            }
            );
        }
        // Called last, after every field and listener is set, so afterViews can rely on them.
        afterViews();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<CollegeSenceMain_ .FragmentBuilder_, CollegeSenceMain>
    {


        @Override
        public CollegeSenceMain build() {
            // Returns this subclass so the view wiring applies, although the declared type is
            // CollegeSenceMain. The builder's argument bundle is set before the fragment is handed
            // out.
            CollegeSenceMain_ fragment_ = new CollegeSenceMain_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
