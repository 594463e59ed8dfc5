/*
 * Shows whether the signed-in customer has a mobile number, a WeChat account and a QQ account
 * bound, and lets them bind or unbind each one. Tapping a row opens ChoiceActivity for a yes/no
 * choice, and onActivityResult turns an accepted choice into an SDK login or a doRequest call.
 * Server replies come back through onResponse, matched by integer request type. Those replies
 * update the labels and the stored customer values that every click re-reads through getValue.
 * WeChat and QQ actions are refused until a mobile number is stored, and a WeChat bind takes two
 * requests: the auth code is exchanged for an openid, which is then bound.
 */
package com.lannoza.bmy.app.activity.customer.center;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.lannoza.bmy.app.activity.R;
import com.lannoza.bmy.base.library.activity.choice.ChoiceActivity;
import com.lannoza.bmy.base.library.bean.BeanWrapper;
import com.lannoza.bmy.base.library.bean.qq.BaseQqResultBean;
import com.lannoza.bmy.base.library.bean.wx.BaseWxResultBean;
import com.lannoza.bmy.base.library.utils.GsonHelper;
import com.lannoza.bmy.base.library.utils.LangUtils;
import com.lannoza.bmy.base.library.utils.SharedPreferenceHelper;
import com.lannoza.bmy.base.library.utils.WxManager;
import com.lannoza.bmy.base.library.view.BmyNavigation;
import com.lannoza.bmy.library.activity.BaseBmyFragmentActivity;
import com.lannoza.bmy.library.bean.customer.CustomerBean;
import com.lannoza.bmy.library.bean.wx.WxCustomerInfoBean;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity(R.layout.customer_account)
public class CustomerAccountActivity extends BaseBmyFragmentActivity {

    private final String TAG = "CustomerAccountActivity";

    @ViewById(R.id.navigation)
    public BmyNavigation navigation;

    @ViewById(R.id.item_wx)
    public View itemWx;
    @ViewById(R.id.wx_val)
    public TextView wxVal;

    @ViewById(R.id.item_qq)
    public View itemQq;
    @ViewById(R.id.qq_val)
    public TextView qqVal;

    @ViewById(R.id.item_mobile)
    public View itemMobile;
    @ViewById(R.id.mobile_val)
    public TextView mobileVal;

    private IWXAPI api;
    /**
     * Progress dialog shown while waiting for the WeChat auth reply; it is created lazily and
     * reused.
     */
    private ProgressDialog p;
    private AlertDialog.Builder builder;
    /**
     * Mobile-binding dialog, kept so repeated taps reuse it; it is set to null after a successful
     * bind so the next open inflates fresh, empty inputs.
     */
    private AlertDialog dialog;
    private String bindingmobile;

    private Tencent mTencent;

    /**
     * Request codes for the ChoiceActivity screens; onActivityResult tells the flows apart by
     * these values.
     */
    private final int BIND_WX_CHOICE = 9011;
    private final int UNBIND_WX_CHOICE = 9012;
    private final int BIND_QQ_CHOICE = 9013;
    private final int UNBIND_QQ_CHOICE = 9014;
    private final String[] choices = {"绑定微信", "更换微信", "解绑微信"};

    private final int BIND_MOBILE_CHOICE = 9021;

    /**
     * Response type for exchanging a WeChat auth code for user info; onResponse chains that reply
     * into the BIND_WX request.
     */
    private final int MICRO_LOGIN = 9001;

    /**
     * Receives the WeChat auth result that WxManager posts for the api registered in afterViews;
     * only WX_RESP messages are acted on, but the progress dialog is dismissed for any message.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            p.dismiss();
            Bundle data = msg.getData();
            switch (msg.what) {
                case WxManager.WX_RESP: {
                    // The bundle entry "data" carries a BaseWxResultBean wrapping the SDK
                    // response, cast here to the SendAuth reply.
                    BaseWxResultBean res = (BaseWxResultBean) data.get("data");
                    SendAuth.Resp resp = (SendAuth.Resp) res.getResp();
                    // An empty code means no auth code was granted, so no request is sent and the
                    // screen just returns to idle.
                    if (!LangUtils.isEmpty(resp.code)) {
                        Map<String, String> params = new HashMap<>();
                        params.put("wechatcode", resp.code);
                        CustomerAccountActivity.this.doRequest("https://api.example:8088/bmyweb/tripartite_wechatuser.action", params, new TypeToken<BeanWrapper<WxCustomerInfoBean>>() {
                        }.getType(), MICRO_LOGIN);
                    }
                    break;
                }
            }
        }
    };

    /**
     * Fills the three status labels from stored values and wires the row clicks, the WeChat api,
     * navigation and the QQ instance.
     */
    @AfterViews
    public void afterViews() {
        String wx = (String) getValue("wxaccount");
        String qq = (String) getValue("qqaccount");
        // Each row shows 未绑定 when its stored value is empty and otherwise 已绑定, except the mobile
        // row, which shows the number itself.
        if (LangUtils.isEmpty(getValue("mobile"))) {
            mobileVal.setText("未绑定");
        } else {
            mobileVal.setText((String) getValue("mobile"));
        }
        itemMobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mobile row only reacts when no number is stored; once bound there is no
                // unbind path here.
                if (LangUtils.isEmpty(getValue("mobile"))) {
                    Intent intent = new Intent();
                    intent.setClass(CustomerAccountActivity.this.getApplicationContext(), ChoiceActivity.class);
                    intent.putExtra("choices", new String[]{"绑定"});
                    intent.putExtra("title", "未绑定手机，是否绑定");
                    startActivityForResult(intent, BIND_MOBILE_CHOICE);
                }
            }
        });
        if (LangUtils.isEmpty(wx)) {
            wxVal.setText("未绑定");
        } else {
            wxVal.setText("已绑定");
        }
        itemWx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored value is read again at click time rather than reusing wx from above,
                // so a bind or unbind done on this screen is reflected without reloading.
                if (LangUtils.isEmpty(getValue("mobile"))) {
                    CustomerAccountActivity.this.showToast("请先绑定手机后在进行微信绑定");
                } else {
                    Intent intent = new Intent();
                    intent.setClass(CustomerAccountActivity.this.getApplicationContext(), ChoiceActivity.class);

                    if (LangUtils.isEmpty(getValue("wxaccount"))) {
                        intent.putExtra("choices", new String[]{"绑定"});
                        intent.putExtra("title", "未绑定微信，是否绑定");
                        startActivityForResult(intent, BIND_WX_CHOICE);
                    } else {
                        intent.putExtra("choices", new String[]{"解绑"});
                        intent.putExtra("title", "已绑定微信，是否解绑");
                        startActivityForResult(intent, UNBIND_WX_CHOICE);
                    }
                }
            }
        });
        if (LangUtils.isEmpty(qq)) {
            qqVal.setText("未绑定");
        } else {
            qqVal.setText("已绑定");
        }
        itemQq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LangUtils.isEmpty(getValue("mobile"))) {
                    CustomerAccountActivity.this.showToast("请先绑定手机后在进行QQ绑定");
                } else {
                    Intent intent = new Intent();
                    intent.setClass(CustomerAccountActivity.this.getApplicationContext(), ChoiceActivity.class);

                    if (LangUtils.isEmpty(getValue("qqaccount"))) {
                        intent.putExtra("choices", new String[]{"绑定"});
                        intent.putExtra("title", "未绑定QQ，是否绑定");
                        startActivityForResult(intent, BIND_QQ_CHOICE);
                    } else {
                        intent.putExtra("choices", new String[]{"解绑"});
                        intent.putExtra("title", "已绑定QQ，是否解绑");
                        startActivityForResult(intent, UNBIND_QQ_CHOICE);
                    }
                }
            }
        });
        // Registers handler as the target for WeChat auth replies; the returned api is used later
        // for the install check and for sending the auth request.
        api = WxManager.getInstance().getWxApi(getApplicationContext(), "YOUR_WX_APP_ID", handler);
        navigation.setOnNavigationClickListener(new BmyNavigation.onNavigationClickListener() {
            @Override
            public void onBackClick(View v) {
                CustomerAccountActivity.this.finish();
            }

            @Override
            public void onTitleClick(View v) {

            }

            @Override
            public void onSettingCick(View v) {

            }
        });
        // Creates the QQ instance only once per activity; onDestroy logs out through this same
        // instance.
        if (LangUtils.isEmpty(mTencent)) {
            mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
        }
    }

    /**
     * UNBIND_WX has the same value as BIND_QQ_CHOICE, but the two never meet: one is a response
     * type and the other an activity request code.
     */
    private final int BIND_WX = 1009;
    private final int CUST_INFO = 10001;
    private final int UNBIND_WX = 9013;

    /**
     * Dispatches a finished request by the type passed to doRequest. On success each case updates
     * storage and labels; on failure the server message in the wrapper is shown for every type.
     */
    @Override
    public void onResponse(Object response, int type) {
        BeanWrapper wrapper = (BeanWrapper) response;
        if (wrapper.isFlag()) {
            switch (type) {
                // A successful mobile bind saves the returned customer, closes the bind dialog and
                // shows the new number from storage.
                case BIND_MOBILE: {
                    super.onResponse(response, type);
                    showToast("绑定成功");
                    CustomerBean c = (CustomerBean) wrapper.getData();
                    saveCustomer(c);
                    // Dismissed only if still visible, because the user may already have closed it
                    // by touching outside.
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    dialog = null;
                    mobileVal.setText((String) getValue("mobile"));
                    break;
                }
                case SEND_SECURITY_CODE:
                    super.onResponse(response, type);
                    showToast("验证码发送成功");
                    break;
                case BIND_WX: {
                    super.onResponse(response, type);
                    showToast("绑定成功");
                    wxVal.setText("已绑定");
                    CustomerBean c = (CustomerBean) wrapper.getData();
                    saveCustomer(c);
                    break;
                }
                // Second step of the WeChat bind: the openid from the code exchange is sent
                // together with the stored customer id, and the reply arrives as BIND_WX.
                case MICRO_LOGIN: {
                    WxCustomerInfoBean wx = (WxCustomerInfoBean) wrapper.getData();
                    String openid = wx.getOpenid();
                    Map<String, String> params = new HashMap<>();
                    params.put("custoid", (String) getValue("customeroid"));
                    params.put("wxopenid", openid);
                    doRequest("https://api.example:8088/bmyweb/customer_bindaccount.action", params, new TypeToken<BeanWrapper<CustomerBean>>() {
                    }.getType(), BIND_WX);
                    break;
                }
                case BIND_QQ: {
                    super.onResponse(response, type);
                    showToast("绑定成功");
                    CustomerBean c = (CustomerBean) wrapper.getData();
                    saveCustomer(c);
                    qqVal.setText("已绑定");
                    break;
                }
                // Unbinding keeps the other stored fields and only removes the account key, so the
                // next click on the row offers bind again.
                case UNBIND_WX:
                    super.onResponse(response, type);
                    showToast("解绑成功");
                    removeKey("wxaccount");
                    wxVal.setText("未绑定");
                    break;
                case UNBIND_QQ:
                    super.onResponse(response, type);
                    showToast("解绑成功");
                    removeKey("qqaccount");
                    qqVal.setText("未绑定");

                    break;
            }
        } else {
            // Failure path for every type, including MICRO_LOGIN, so a failed code exchange also
            // stops the chain here.
            super.onResponse(response, type);
            showToast(wrapper.getMsg());
        }
    }

    /**
     * Copies every field of the returned customer into shared preferences under the same keys that
     * getValue reads; this is how a bind result becomes visible to later clicks and labels.
     */
    private void saveCustomer(CustomerBean cust) {
        SharedPreferenceHelper helper = SharedPreferenceHelper.getInstance(
                getApplicationContext());
        helper.addValue("mobile", cust.getMobile());
        helper.addValue("avatar", cust.getAvatar());
        helper.addValue("bmyaccount", cust.getBmyaccount());
        helper.addValue("customercode", cust.getCustomercode());
        helper.addValue("customerlevel", cust.getCustomerlevel());
        helper.addValue("customerlevelname", cust.getCustomerlevelname());
        helper.addValue("customername", cust.getCustomername());
        helper.addValue("customeroid", cust.getCustomeroid());
        helper.addValue("lastts", cust.getLastts());
        helper.addValue("looeyemark", cust.getLooeyemark());
        helper.addValue("regts", cust.getRegts());
        helper.addValue("wxaccount", cust.getWxaccount());
        helper.addValue("qqaccount", cust.getQqaccount());

    }

    /**
     * Response types for the QQ bind and unbind requests.
     */
    private final int BIND_QQ = 1234;
    private final int UNBIND_QQ = 4321;

    private BaseUiListener listener = new BaseUiListener();

    /**
     * Receives the QQ login result from Tencent.onActivityResultData and starts the bind request
     * when the login succeeds.
     */
    private class BaseUiListener implements IUiListener {

        /**
         * The result is parsed through Gson into BaseQqResultBean; a ret of 0 means success, and
         * then the openid is bound to the stored customer id.
         */
        @Override
        public void onComplete(Object o) {
            try {
                JSONObject json = (JSONObject) o;
                BaseQqResultBean res = GsonHelper.fromJson(json.toString(), BaseQqResultBean.class);
                Log.i(TAG, "onComplete: login with qq");
                if (res.getRet() == 0) {
                    Map<String, String> params = new HashMap<>();
                    params.put("custoid", (String) getValue("customeroid"));
                    params.put("qqopenid", res.getOpenid());
                    doRequest("https://api.example:8088/bmyweb/customer_bindCccountByQq.action", params, new TypeToken<BeanWrapper<CustomerBean>>() {
                    }.getType(), BIND_QQ);
                }
            } catch (Exception e) {
                // Any cast or parse failure is logged and ends the flow with no message to the
                // user.
                Log.e(TAG, "onComplete: qq login error", e);
            }
        }

        @Override
        public void onError(UiError uiError) {
            Log.e(TAG, "onError: qq login error code=" + uiError.errorCode + ";msg=" + uiError.errorMessage + ";detail=" + uiError.errorDetail);
        }

        @Override
        public void onCancel() {
        }
    }

    /**
     * Handler for the send-code button in the bind dialog; it finds the phone input through the
     * button's parent layout, so both views must share a parent.
     */
    private View.OnClickListener sendCode = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Map<String, String> params = new HashMap<>();
            ViewGroup vg = (ViewGroup) v.getParent();
            EditText edit = (EditText) vg.findViewById(R.id.account_edit);
            if (LangUtils.isEmpty(edit.getText().toString())) {
                showToast("请先填写手机号");
            } else if (edit.getText().toString().length() < 11) {
                showToast("请填写正确的11位手机");
            } else {
                params.put("mobile", edit.getText().toString());
                doRequest("http://api.example:8088/bmyweb/sms_send.action", params, new TypeToken<BeanWrapper<String>>() {
                }.getType(), SEND_SECURITY_CODE);
            }
        }
    };

    private final int SEND_SECURITY_CODE = 1002;
    private final int BIND_MOBILE = 1001;

    /**
     * Shows the mobile-binding dialog, building the builder and the dialog view only on first use
     * or after a successful bind has reset dialog.
     */
    private void initBindDialog(String type) {

        if (LangUtils.isEmpty(builder)) {
            builder = new AlertDialog.Builder(this);
        }

        if (LangUtils.isEmpty(dialog)) {
            View view = LayoutInflater.from(
                    getApplicationContext()).inflate(
                    R.layout.tripartite_account_bind_mobile, null);

            view.findViewById(R.id.send_code).setOnClickListener(sendCode);

            // Checks both inputs separately, so both toasts can appear, and sends the bind request
            // only when code and number are both present.
            view.findViewById(R.id.binded).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ViewGroup vg = (ViewGroup) v.getParent();
                    String code = ((EditText) vg.findViewById(R.id.valid_code_edit)).getText().toString();
                    String bindingmobile = ((EditText) vg.findViewById(R.id.account_edit)).getText().toString();
                    if (LangUtils.isEmpty(code)) {
                        showToast("请填写验证码");
                    }
                    if (LangUtils.isEmpty(bindingmobile)) {
                        showToast("请填写账号");
                    }
                    if (!LangUtils.isEmpty(code) && !LangUtils.isEmpty(bindingmobile)) {
                        Map<String, String> params = new HashMap<>();
                        params.put("mobile", bindingmobile);
                        params.put("code", code);
                        params.put("custoid", (String) getValue("customeroid"));
                        // The bind endpoint is chosen by whether a stored value under this key is
                        // empty; both branches report back as BIND_MOBILE.
                        if (LangUtils.isEmpty(getValue("YOUR_WX_APP_ID"))) {
                            doRequest("https://api.example:8088/bmyweb/customer_bindCccountByQq.action", params, new TypeToken<BeanWrapper<CustomerBean>>() {
                            }.getType(), BIND_MOBILE);
                        } else {
                            doRequest("https://api.example:8088/bmyweb/customer_bindaccount.action", params, new TypeToken<BeanWrapper<CustomerBean>>() {
                            }.getType(), BIND_MOBILE);
                        }
                    }
                }
            });

            // The dialog owns the inflated view, so the entered number and code survive closing
            // and reopening until dialog is set to null.
            dialog = builder.setView(view).setTitle("绑定").setCancelable(true).create();
        }
        // These settings are applied on every call, including to a reused dialog.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });

        // Guards against calling show again on a dialog that is already visible.
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Routes every returned activity result: the QQ login result goes to the SDK listener, and
     * each choice request code starts its own bind or unbind step.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // result of the QQ login activity
        if (requestCode == com.tencent.connect.common.Constants.REQUEST_LOGIN) {
            // The QQ SDK needs the login activity's result passed back to it before it will call
            // listener.
            Tencent.onActivityResultData(requestCode, resultCode, data, listener);
        }
        if (requestCode == BIND_WX_CHOICE) {
            if (resultCode == RESULT_OK) {
                // ChoiceActivity returns the chosen option's index; each screen offers one option,
                // so 0 means accepted and -1 means no index came back.
                int idx = data.getIntExtra("idx", -1);
                if (idx == 0) {
                    // Without WeChat installed the auth request cannot be handled, so the user
                    // gets a message instead.
                    if (!api.isWXAppInstalled()) {
                        showToast("您的手机上并未安装微信，请选择其他登陆方式");
                    } else {
                        SendAuth.Req req = new SendAuth.Req();
                        req.scope = "snsapi_userinfo";
                        // The state is the current time in milliseconds, sent along with the auth
                        // request.
                        req.state = "" + System.currentTimeMillis();
                        api.sendReq(req);
                        // The progress dialog stays up until handler receives the WeChat reply.
                        if (LangUtils.isEmpty(p)) {
                            p = new ProgressDialog(CustomerAccountActivity.this);
                            p.setMessage("正在加载，请稍等");
                        }
                        p.show();
                    }

                }
            }
        } else if (requestCode == UNBIND_WX_CHOICE) {
            // Unbinding sends the stored WeChat openid, and the reply is handled as UNBIND_WX.
            if (resultCode == RESULT_OK) {
                int idx = data.getIntExtra("idx", -1);
                if (idx == 0) {
                    Map<String, String> params = new HashMap<>();
                    params.put("wxopenid", (String) getValue("wxaccount"));
                    doRequest("https://api.example:8088/bmyweb/customer_unbundling.action", params,
                            new TypeToken<BeanWrapper>() {
                            }.getType(), UNBIND_WX);
                }
            }
        } else if (requestCode == BIND_MOBILE_CHOICE) {
            if (resultCode == RESULT_OK) {
                int idx = data.getIntExtra("idx", -1);
                // The argument passed to initBindDialog is not read by that method.
                if (idx == 0) {
                    initBindDialog("C00204");
                }
            }
        } else if (requestCode == BIND_QQ_CHOICE) {
            if (resultCode == RESULT_OK) {
                int idx = data.getIntExtra("idx", -1);
                if (idx == 0) {
                    // getPackageInfo throws NameNotFoundException when the QQ app is not
                    // installed, which the catch below turns into a message.
                    try {
                        //检测手机是否安装QQ
                        getPackageManager().getPackageInfo("com.tencent.mobileqq", 0);
                        // With a valid session the stored openid is bound at once; otherwise the
                        // SDK login runs first and BaseUiListener sends the same request when it
                        // completes.
                        if (!mTencent.isSessionValid()) {
                            mTencent.login(this, "get_user_info,get_simple_userinfo", listener);
                        } else {
                            Map<String, String> params = new HashMap<>();
                            params.put("custoid", (String) getValue("customeroid"));
                            params.put("qqopenid", mTencent.getOpenId());
                            doRequest("https://api.example:8088/bmyweb/customer_bindCccountByQq.action", params, new TypeToken<BeanWrapper<CustomerBean>>() {
                            }.getType(), BIND_QQ);
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        Log.e(TAG, "chooseLoginClick: qq login", e);
                        showToast("您的手机上并未安装QQ，请选择其他登陆方式");
                    }
                }
            }
        } else if (requestCode == UNBIND_QQ_CHOICE) {
            // Same as the WeChat unbind but with the stored QQ openid, handled as UNBIND_QQ.
            if (resultCode == RESULT_OK) {
                int idx = data.getIntExtra("idx", -1);
                if (idx == 0) {
                    Map<String, String> params = new HashMap<>();
                    params.put("qqopenid", (String) getValue("qqaccount"));
                    doRequest("https://api.example:8088/bmyweb/customer_unbundling.action", params,
                            new TypeToken<BeanWrapper>() {
                            }.getType(), UNBIND_QQ);
                }
            }
        }
    }

    /**
     * Ends the QQ session created through mTencent in afterViews before the activity is torn down.
     */
    @Override
    protected void onDestroy() {
        mTencent.logout(this);
        super.onDestroy();
    }

}
