/*
 * Support-library fragment base that also receives Volley responses and errors; login is the
 * presence of customeroid in shared preferences.
 */
package com.lannoza.bmy.library.activity;

import com.android.volley.Response;
import com.lannoza.bmy.base.library.activity.BaseSupportFragment;
import com.lannoza.bmy.base.library.utils.SharedPreferenceHelper;

public abstract class BaseBmySupportFragment extends BaseSupportFragment implements Response.CustListener, Response.ErrorListener {
    private boolean loaded;


    protected boolean isLogin() {
        // Needs an attached activity, since getActivity() is dereferenced.
        return SharedPreferenceHelper.getInstance(getActivity().getApplicationContext()).isExist("customeroid");
    }

    protected void logout() {
        removeKey("customeroid");
    }
}
