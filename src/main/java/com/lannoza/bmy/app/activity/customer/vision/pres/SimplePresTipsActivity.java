/*
 * Shows a fixed tips screen opened from the prescription editor; because @EActivity names no
 * layout, onCreate sets simple_pres_tips itself.
 */
package com.lannoza.bmy.app.activity.customer.vision.pres;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.lannoza.bmy.app.activity.R;

import org.androidannotations.annotations.EActivity;

@EActivity
public class SimplePresTipsActivity extends AppCompatActivity {
    private final String TAG = "SimplePresTipsActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_pres_tips);
    }
}
