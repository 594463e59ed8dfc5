/*
 * A title bar with a back slot on the left, a setting slot on the right and a title in between,
 * filled from XML attributes or setters. initAttrs reads the attributes into fields. init then
 * inflates the bmy_navigation layout once, looks up its child views and, from backType and
 * settingType, decides which image or text each slot shows. Most setters store a value and run
 * init again, so every change goes through the same switch logic. The click listener can only be
 * wired after init has looked up the views.
 */
package com.lannoza.bmy.base.library.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannoza.bmy.base.library.R;
import com.lannoza.bmy.base.library.utils.LangUtils;

public class BmyNavigation extends LinearLayout {
    private final String TAG = "BmyNavigation";
    private int backType;
    private int settingType;
    private Drawable backImageSrc;
    private Drawable settingImageSrc;
    private CharSequence navigationTitle;
    private CharSequence settingText;
    private ImageView backImg;
    private TextView backTextView;
    private TextView settingTextView;
    private TextView title;
    private View view;
    private ImageView settingImageView;
    private RelativeLayout settingContainer;
    private CharSequence backText;
    private Drawable background;

    public CharSequence getBackText() {
        return backText;
    }

    public void setBackText(CharSequence backText) {
        this.backText = backText;
        init();
    }

    /**
     * Slot modes read by init: 0 hides a slot, 1 shows its image and 2 shows its text. BACK and
     * SETTING share the value 1, so either constant selects image mode for either slot.
     */
    public static final int NONE = 0;
    public static final int BACK = 1;
    public static final int SETTING = 1;
    public static final int TEXT = 2;
    private int navTextColor;

    public BmyNavigation(Context context) {
        super(context);
        init();
    }

    public BmyNavigation(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(attrs);
        init();
    }

    public BmyNavigation(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(attrs);
        init();
    }

    @SuppressLint("NewApi")
    public BmyNavigation(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttrs(attrs);
        init();
    }

    /**
     * Runs before init in each constructor that has attributes. The one-argument constructor skips
     * it, so both types stay NONE and the drawables and texts stay null.
     */
    private void initAttrs(AttributeSet attrs) {
        TypedArray arr=getContext().getResources().obtainAttributes(attrs,R.styleable.BmyNavigation);
        try {
            backType = arr.getInt(R.styleable.BmyNavigation_backType, NONE);
            settingType = arr.getInt(R.styleable.BmyNavigation_settingType, NONE);
            backImageSrc = arr.getDrawable(R.styleable.BmyNavigation_backImgSrc);
            settingImageSrc = arr.getDrawable(R.styleable.BmyNavigation_settingImgSrc);
            navigationTitle = arr.getText(R.styleable.BmyNavigation_navigationTitle);
            settingText = arr.getText(R.styleable.BmyNavigation_settingText);
            navTextColor = arr.getColor(R.styleable.BmyNavigation_navTextColor, Color.WHITE);
            backText = arr.getText(R.styleable.BmyNavigation_backText);
        } catch (Exception e) {
            Log.e(TAG, "initAttrs: ", e);
        } finally {
            // In finally so the TypedArray is returned to its pool even after an exception.
            arr.recycle();
        }
    }

    /**
     * Safe to call repeatedly, because setters use it to re-render. Each call sets the visibility
     * of both views in each slot, so a mode change leaves no stale view showing.
     */
    private void init() {
        LayoutInflater inflater = LayoutInflater.from(this.getContext());
        // Inflation is skipped when view already holds the earlier result, so repeated calls do
        // not add the layout again. With attachToRoot true, inflate returns this view, so the
        // lookups below search its children.
        if (LangUtils.isEmpty(view)) {
            view = inflater.inflate(R.layout.bmy_navigation, this, true);
        }
        // The lookups are redone on every call, which overwrites any views passed to setBackImg,
        // setTitle and similar setters.
        backImg = (ImageView) view.findViewById(R.id.bmy_back_img);
        backTextView = (TextView) view.findViewById(R.id.bmy_back_text);
        settingImageView = (ImageView) view.findViewById(R.id.bmy_setting_img);
        settingContainer = (RelativeLayout) view.findViewById(R.id.bmy_setting_container);
        settingTextView = (TextView) view.findViewById(R.id.bmy_setting_text);
        title = (TextView) view.findViewById(R.id.bmy_title);
        // Hidden views use INVISIBLE rather than GONE, so they keep their space. For example,
        // backType 2 shows backText in navTextColor, and backType 1 with no backImgSrc falls back
        // to the built-in back drawable.
        switch (backType) {
            case NONE:
                backImg.setVisibility(View.INVISIBLE);
                backTextView.setVisibility(View.INVISIBLE);
                break;
            case BACK:
                backImg.setVisibility(View.VISIBLE);
                backTextView.setVisibility(View.INVISIBLE);
                if (backImageSrc == null) {
                    backImg.setImageResource(R.drawable.bmy_navigation_back);
                } else {
                    backImg.setImageDrawable(backImageSrc);
                }
                break;
            case TEXT:
                backTextView.setVisibility(View.VISIBLE);
                backImg.setVisibility(View.INVISIBLE);
                backTextView.setText(backText);
                backTextView.setTextColor(navTextColor);
                break;
            // Any other value, such as 5, still shows an image but always the built-in one,
            // ignoring backImageSrc.
            default:
                backImg.setVisibility(View.VISIBLE);
                backTextView.setVisibility(View.INVISIBLE);
                backImg.setImageResource(R.drawable.bmy_navigation_back);
                break;
        }
        switch (settingType) {
            case NONE:
                settingImageView.setVisibility(View.INVISIBLE);
                settingTextView.setVisibility(View.INVISIBLE);
                break;
            // Reached for settingType 1. A supplied settingImgSrc wins over the bmy_menu default.
            case SETTING:
                settingImageView.setVisibility(View.VISIBLE);
                settingTextView.setVisibility(View.INVISIBLE);
                if (settingImageSrc == null) {
                    settingImageView.setImageResource(R.drawable.bmy_menu);
                } else {
                    settingImageView.setImageDrawable(settingImageSrc);
                }
                break;
            case TEXT:
                settingImageView.setVisibility(View.INVISIBLE);
                settingTextView.setVisibility(View.VISIBLE);
                settingTextView.setText(settingText);
                settingTextView.setTextColor(navTextColor);
                break;
            // As with the back slot, an unknown type shows the default menu image and ignores
            // settingImageSrc.
            default:
                settingImageView.setVisibility(View.VISIBLE);
                settingTextView.setVisibility(View.INVISIBLE);
                settingImageView.setImageResource(R.drawable.bmy_menu);
                break;
        }
        // The title's visibility follows whether navigationTitle has content. Its colour is set
        // only when it is shown.
        if (!LangUtils.isEmpty(navigationTitle)) {
            title.setVisibility(View.VISIBLE);
            title.setText(navigationTitle);
            title.setTextColor(navTextColor);
        } else {
            title.setVisibility(View.INVISIBLE);
        }
    }

    public int getBackType() {
        return backType;
    }

    /**
     * Re-running init applies the new mode straight away. For example, moving from 1 to 0 hides
     * the back image.
     */
    public void setBackType(int backType) {
        this.backType = backType;
        init();
    }

    public int getSettingType() {
        return settingType;
    }

    public void setSettingType(int settingType) {
        this.settingType = settingType;
        init();
    }

    public Drawable getBackImageSrc() {
        return backImageSrc;
    }

    public void setBackImageSrc(Drawable backImageSrc) {
        this.backImageSrc = backImageSrc;
        init();
    }

    public Drawable getSettingImageSrc() {
        return settingImageSrc;
    }

    /**
     * Unlike the other setters, this one only swaps the drawable and leaves visibility alone, so
     * the image shows only if settingType already puts the slot in image mode.
     */
    public void setSettingImageSrc(Drawable settingImageSrc) {
        this.settingImageSrc = settingImageSrc;
        settingImageView.setImageDrawable(settingImageSrc);
    }

    public String getNavigationTitle() {
        return (String) navigationTitle;
    }

    /**
     * Runs init again, so a title hidden as empty shows with the navigation's text colour.
     */
    public void setNavigationTitle(String navigationTitle) {
        this.navigationTitle = navigationTitle;
        init();
    }

    public String getSettingText() {
        return (String) settingText;
    }

    /**
     * Updates the text view without re-running init, so the text is visible only when settingType
     * is TEXT.
     */
    public void setSettingText(String settingText) {
        this.settingText = settingText;
        settingTextView.setText(settingText);
    }

    public ImageView getBackImg() {
        return backImg;
    }

    /**
     * Changes only the field. The listener attaches to whichever view the field holds when
     * setOnNavigationClickListener runs, and the next init call resets it.
     */
    public void setBackImg(ImageView backImg) {
        this.backImg = backImg;
    }

    public TextView getTitle() {
        return title;
    }

    public void setTitle(TextView title) {
        this.title = title;
    }

    public TextView getSettingTextView() {
        return settingTextView;
    }

    public void setSettingTextView(TextView settingTextView) {
        this.settingTextView = settingTextView;
    }

    public ImageView getSettingImageView() {
        return settingImageView;
    }

    public void setSettingImageView(ImageView settingImageView) {
        this.settingImageView = settingImageView;
    }

    public RelativeLayout getSettingContainer() {
        return settingContainer;
    }

    public void setSettingContainer(RelativeLayout settingContainer) {
        this.settingContainer = settingContainer;
    }

    /**
     * Call after construction so the views are found. The back callback fires only from the back
     * image, not the back text, and the setting callback fires from the whole setting container.
     * The listener must be non-null, because each click calls it directly.
     */
    public void setOnNavigationClickListener(final onNavigationClickListener listener) {
        backImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onBackClick(view);
            }
        });
        title.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onTitleClick(view);
            }
        });
        settingContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onSettingCick(view);
            }
        });
    }

    /**
     * One callback per slot. Each receives the clicked view: the back image, the title or the
     * setting container.
     */
    public interface onNavigationClickListener {
        void onTitleClick(View view);

        void onSettingCick(View view);

        void onBackClick(View view);
    }
}
