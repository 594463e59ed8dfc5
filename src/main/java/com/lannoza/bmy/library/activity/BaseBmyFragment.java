/*
 * Fragment base where login state is the presence of the stored key customeroid, logout removes
 * that key, and subclasses implement setUIArguments.
 */
package com.lannoza.bmy.library.activity;

import android.os.Bundle;

import com.lannoza.bmy.base.library.activity.BaseFragment;

public abstract class BaseBmyFragment extends BaseFragment {
    private boolean loaded;
    private String TAG;
    public String getFragmentTag(){
        return TAG;
    }
    protected boolean isLogin(){
        return super.isExistKey("customeroid");
    }
    protected void logout(){
        removeKey("customeroid");
    }


    public abstract void setUIArguments(Bundle args);
}
