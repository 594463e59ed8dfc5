/*
 * Customer center tab: shows the logged-in customer's header (name or masked mobile, plus avatar)
 * and a wealth summary of deposits, coupon count and points, and routes taps to the order,
 * address, coupon, try-on, settings and profile screens, most of them only after a login check.
 * The header is filled by init and the wealth by loadWealth, whose server reply comes back in
 * onResponse keyed by the request code. A broadcast receiver registered in afterViews and
 * unregistered in onDestroyView resets the view on log-out and refills it on log-in. onResume
 * refreshes the wealth and onActivityResult refreshes the header whenever the screen comes back.
 */
package com.lannoza.bmy.app.activity.customer.center;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.makeramen.roundedimageview.RoundedImageView;
import com.lannoza.bmy.app.activity.R;
import com.lannoza.bmy.app.activity.customer.ChooseLoginTypeActivity_;
import com.lannoza.bmy.app.activity.customer.addr.CustomerAdressActivity_;
import com.lannoza.bmy.app.activity.customer.order.MineOrderActivity_;
import com.lannoza.bmy.app.activity.goods.tryin.TryInActivity;
import com.lannoza.bmy.app.activity.order.GoodsCouponActivity_;
import com.lannoza.bmy.base.library.bean.BeanWrapper;
import com.lannoza.bmy.base.library.utils.LangUtils;
import com.lannoza.bmy.base.library.utils.SharedPreferenceHelper;
import com.lannoza.bmy.library.activity.BaseBmyFragment;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.customer_center)
public class CustomerCenterFragment extends BaseBmyFragment {

    /**
     * Value of the goodsType extra handed to the coupon screen when the ticket entry is tapped.
     */
    public static final String ALL_TICKET = "ALL";
    private final static String TAG = "CustomerCenterActivity";
    @ViewById(R.id.login)
    protected TextView login;
    private Activity mActivity;
    @ViewById(R.id.avatar)
    protected RoundedImageView avatar;
    @ViewById(R.id.cust_name)
    protected TextView custName;

    @ViewById(R.id.ticket_val)
    protected TextView ticketVal;

    @ViewById(R.id.deposits_val)
    protected TextView depositsVal;

    @ViewById(R.id.points_val)
    protected TextView pointsVal;

    private final int LOGIN_ACTION = 1001;

    /**
     * Handles the two actions added to filter in afterViews. On log-out it restores the logged-out
     * look: login button visible, name and avatar hidden, counters reset to 0, 0.00 and 0. On
     * log-in it refills the header and requests fresh wealth figures, which is the same work
     * onResume does for a user who is already logged in.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.renrorel.vane.customer.LOG_OUT_COMPLETE")) {
                login.setVisibility(View.VISIBLE);
                custName.setVisibility(View.GONE);
                avatar.setVisibility(View.GONE);
                ticketVal.setText("0");
                depositsVal.setText("0.00");
                pointsVal.setText("0");
            } else if (intent.getAction().equals("com.renrorel.vane.customer.LOG_IN_COMPLETE")) {
                init();
                loadWealth();
            }
        }
    };

    /**
     * Receives its two actions in afterViews, just before the receiver is registered with it.
     */
    private IntentFilter filter = new IntentFilter();

    @Override
    public void setUIArguments(Bundle bundle) {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    /**
     * Unregisters the receiver that afterViews registered, so registration and removal pair up
     * over each view lifetime. It runs before super while the activity is still reachable through
     * getActivity.
     */
    @Override
    public void onDestroyView() {
        getActivity().unregisterReceiver(receiver);
        super.onDestroyView();
    }


    /**
     * Only the header is filled here. The wealth figures are left to onResume, which follows once
     * the fragment becomes visible.
     */
    @AfterViews
    public void afterViews() {
        if (super.isLogin()) {
            init();
        }
        filter.addAction("com.renrorel.vane.customer.LOG_OUT_COMPLETE");
        filter.addAction("com.renrorel.vane.customer.LOG_IN_COMPLETE");
        getActivity().registerReceiver(receiver, filter);
    }

    /**
     * Reloads the wealth numbers on every resume so they are current each time the tab is shown
     * again. Logged-out users keep the zeros set by the view or the log-out broadcast.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (super.isLogin()) {
            loadWealth();
        }
    }

    /**
     * Switches the header to the logged-in look, then fills the avatar and name from stored
     * values.
     */
    private void init() {

        login.setVisibility(View.GONE);
        custName.setVisibility(View.VISIBLE);
        avatar.setVisibility(View.VISIBLE);
        try {
            String mobile = (String) SharedPreferenceHelper.getInstance(getActivity().getApplicationContext()).getValue("mobile");
            String name = (String) getValue("customername");
            // Kept in its own try so that a failing cache clear does not stop the avatar from
            // being displayed. Clearing first makes the loader fetch the image again instead of
            // reusing a cached copy under the same key.
            try {
                //remove the last cached head image
                clearCache((String) getValue("avatar"));
            } catch (Exception ignored) {
            }
            getImageLoader().displayImage((String) getValue("avatar"), avatar, LangUtils.getDisplayImageOptions(true));
            // Falls back to the stored mobile when no name is set and masks its middle. For
            // example, 13812345678 splits into 138, 12345 and 678, which gives 138*****678. A
            // value with fewer than seven digits does not match and is shown unchanged.
            custName.setText(LangUtils.isEmpty(name) ? mobile.replaceAll("(\\d{3})(\\d+)(\\d{3})", "$1*****$3") : name);
        } catch (Exception e) {
        }
    }

    /**
     * The request code 1 is not checked on return, because onActivityResult refreshes the header
     * for any result.
     */
    @Click({R.id.moreinfo, R.id.avatar})
    public void enterCustomerInfo(View v) {
        Intent intent = new Intent(getActivity(), CustomerInfoActivity_.class);
        startActivityForResult(intent, 1);
    }

    @Click(R.id.ticket)
    public void enterAllTicketInfo(View v) {
        // The coupon, try-on, address and order entries share this pattern: they open the screen
        // when logged in and otherwise show a toast asking the user to log in first.
        if (super.isLogin()) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), GoodsCouponActivity_.class);
            intent.putExtra("goodsType", ALL_TICKET);
            startActivity(intent);
        } else {
            showToast("请先登录");
        }
    }

    @Click(R.id.mine_tryin)
    public void mineTryImg(View v) {
        if (super.isLogin()) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), TryInActivity.class);
            intent.putExtra("tryInPosition", 3);
            startActivity(intent);
        } else {
            showToast("请先登录");
        }
    }

    @Click(R.id.my_addr)
    public void myAddres(View v) {
        if (super.isLogin()) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), CustomerAdressActivity_.class);
            startActivity(intent);
        } else {
            showToast("请先登录");
        }
    }

    @Click(R.id.setting)
    public void setting(View v) {
        // Settings opens without a login check, unlike the neighbouring entries.
        Intent intent = new Intent();
        intent.setClass(getActivity(), CustomerSettingActivity_.class);
        startActivity(intent);
    }

    @Click(R.id.my_order)
    public void myOrders(View v) {
        if (super.isLogin()) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), MineOrderActivity_.class);
            startActivity(intent);
        } else {
            showToast("请先登录");
        }
    }

    /**
     * Request code for the share call, matched in onResponse to show the success toast.
     */
    private final int SHARE_CARD = 1009;

    @Click(R.id.share)
    public void shareCard(View v) {
        if (super.isLogin()) {
            // Any fragment still tagged dialog is removed in the same transaction that adds the
            // new one, so repeated taps do not stack share dialogs. Adding to the back stack lets
            // Back undo the show.
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            Fragment prev = getFragmentManager().findFragmentByTag("dialog");
            if (prev != null) {
                ft.remove(prev);
            }
            ft.addToBackStack(null);
            // Anonymous dialog whose send button posts the entered mobile together with the stored
            // customeroid. isLogin, showToast and doRequest resolve to the enclosing fragment, so
            // the reply arrives in this fragment's onResponse.
            DialogFragment newFragment = new DialogFragment() {
                @Override
                @Nullable
                public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
                    getDialog().setTitle("分享");
                    View v = inflater.inflate(R.layout.card_share, null);
                    final EditText mobile = (EditText) v.findViewById(R.id.shared_mobile);
                    v.findViewById(R.id.shared).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Login is checked again at send time because the login state can
                            // change while the dialog is open.
                            if (isLogin()) {
                                if (LangUtils.isEmpty(mobile.getEditableText().toString())) {
                                    showToast("请先填写手机号");
                                } else {
                                    Map<String, String> params = new HashMap<String, String>();
                                    params.put("custoid", (String) SharedPreferenceHelper.getInstance(getActivity()).getValue("customeroid"));
                                    params.put("mobile", mobile.getEditableText().toString());
                                    doRequest("http://app.example:8088/web/cardshare_share.action", params, new TypeToken<BeanWrapper>() {
                                    }.getType(), SHARE_CARD);
                                    // Closes the dialog right after the request is sent, without
                                    // waiting for the reply. Success or error is then reported as
                                    // a toast by the fragment's onResponse.
                                    dismiss();
                                }
                            } else {
                                showToast("请先登录");
                            }
                        }
                    });
                    return v;
                }
            };
            newFragment.show(ft, "dialog");

        } else {
            showToast("请先登录");
        }
    }

    /**
     * Request code for the wealth statistics call made by loadWealth.
     */
    private final int WEALTH = 1003;

    @Override
    public void onResponse(Object response, int type) {
        super.onResponse(response, type);
        // Every reply is treated as a BeanWrapper. A false flag toasts the server message whatever
        // the request was, while a true flag dispatches on the request code.
        BeanWrapper rep = (BeanWrapper) response;
        if (rep.isFlag()) {
            switch (type) {
                case WEALTH:
                    // The data is a map of strings, as declared by the TypeToken in loadWealth.
                    // Its keys are read exactly as the server spells them, and the values are
                    // shown as returned.
                    Map<String, String> w = (Map<String, String>) rep.getData();
                    depositsVal.setText(w.get("depsbalacne"));
                    ticketVal.setText(w.get("ticketcount"));
                    pointsVal.setText(w.get("pointsbalacne"));
                    break;
                case SHARE_CARD:
                    showToast("分享成功");
                    break;
            }
        } else {
            showToast(rep.getMsg());
        }
    }

    @Click(R.id.login)
    public void login(View v) {
        // Passes the type extra 1 to the login-type screen. It is started without a result, so a
        // finished login reaches this fragment through the log-in broadcast.
        Intent intent = new Intent(getActivity(), ChooseLoginTypeActivity_.class);
        intent.putExtra("type", 1);
        startActivity(intent);
    }

    /**
     * Requests the customer's deposits, coupon count and points by customeroid. The reply lands in
     * onResponse under WEALTH.
     */
    private void loadWealth() {
        Map<String, String> param = new HashMap<String, String>();
        param.put("custoid", (String) getValue("customeroid"));
        doRequest("http://app.example:8088/web/deposits_statistics.action", param, new TypeToken<BeanWrapper<Map<String, String>>>() {
        }.getType(), WEALTH);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any returning request, including the profile screen opened with code 1, re-runs init so
        // that a changed name or avatar appears at once.
        super.onActivityResult(requestCode, resultCode, data);
        //refresh the customer header when coming back from another screen
        if (super.isLogin()) {
            init();
        }
    }
}
