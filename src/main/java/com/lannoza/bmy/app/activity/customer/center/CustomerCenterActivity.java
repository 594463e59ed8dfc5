/*
 * Customer center screen that shows the stored mobile number with its middle digits masked. It
 * offers two actions: return an isPres flag to the caller, or open the address screen.
 */
package com.lannoza.bmy.app.activity.customer.center;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.lannoza.bmy.app.activity.R;
import com.lannoza.bmy.app.activity.customer.addr.CustomerAdressActivity_;
import com.lannoza.bmy.base.library.utils.SharedPreferenceHelper;
import com.lannoza.bmy.library.activity.BaseBmyFragmentActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.customer_center)
public class CustomerCenterActivity extends BaseBmyFragmentActivity {

    private static final String TAG = "CustomerCenterActivity";

    @ViewById(R.id.avatar)
    protected RoundedImageView avatar;

    @ViewById(R.id.cust_name)
    protected TextView custName;


    @AfterViews
    public void afterViews() {

        SharedPreferenceHelper helper = SharedPreferenceHelper.getInstance(getApplicationContext());
        String name = (String) helper.getValue("mobile");
        // Keeps the first three and last three digits and puts five stars in between. For
        // 12345678901 the greedy middle group leaves exactly three digits for the last group,
        // giving 123*****901. Numbers shorter than seven digits do not match and stay unchanged.
        name = name.replaceAll("(\\d{3})(\\d+)(\\d{3})", "$1*****$3");
        custName.setText(name);
    }

    @Click(R.id.mine_pres)
    public void minePres(View v) {
        Intent intent = new Intent();
        intent.putExtra("isPres", true);
        // The caller reads isPres from the result, and this screen closes right after.
        setResult(RESULT_OK, intent);
        finish();
    }

    @Click(R.id.my_addres)
    public void myAddres(View v) {
        Intent intent = new Intent();
        // Targets the AndroidAnnotations-generated subclass with the trailing underscore, which is
        // the class that injects the views of an @EActivity screen.
        intent.setClass(this, CustomerAdressActivity_.class);
        startActivity(intent);
    }

    @Override
    public void onResponse(Object response, int type) {
        super.onResponse(response, type);
    }
}
