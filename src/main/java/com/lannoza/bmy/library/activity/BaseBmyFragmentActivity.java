/*
 * Activity base that keeps login state in shared preferences: a user counts as logged in while the
 * customeroid key exists there.
 */
package com.lannoza.bmy.library.activity;

import android.content.Intent;

import com.lannoza.bmy.base.library.activity.BaseFragmentActivity;
import com.lannoza.bmy.base.library.utils.SharedPreferenceHelper;

public abstract class BaseBmyFragmentActivity extends BaseFragmentActivity {
    protected boolean isLogin(){
        return SharedPreferenceHelper.getInstance(getApplicationContext()).isExist("customeroid");
    }
    protected void logout(){
        // Clears each stored customer field, including the login type and WeChat fields, and only
        // then sends the log-out-complete broadcast.
        removeKey("customeroid");
        removeKey("wxaccount");
        removeKey("qqaccount");
        removeKey("customername");
        removeKey("customercode");
        removeKey("customerlevel");
        removeKey("avatar");
        removeKey("bmyaccount");
        removeKey("lastts");
        removeKey("looeyemark");
        removeKey("mobile");
        removeKey("openid");
        removeKey("regts");
        removeKey("login_type");
        removeKey("wxnickname");
        removeKey("wxavatar");
        sendBroadcast(new Intent("com.renrorel.vane.customer.LOG_OUT_COMPLETE"));
    }
    /**
     * Opens the login screen through an implicit action intent, passing the extra type with value
     * 1.
     */
    protected void login(){
        Intent i = new Intent("com.renrorel.vane.customer.LOG_IN");
        i.putExtra("type",1);
        startActivity(i);
    }
}
