/*
 * Empty activity shell whose layout comes from the annotation; onCreate only defers to the base
 * class and adds no behaviour of its own.
 */
package com.lannoza.bmy.app.activity.goods;

import android.os.Bundle;

import com.lannoza.bmy.app.activity.R;
import com.lannoza.bmy.library.activity.BaseBmyFragmentActivity;

import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.frames_conver_activity)
public class GoodsMainActivity extends BaseBmyFragmentActivity {
    private final String TAG = GoodsMainActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
