/*
 * Login chooser for mobile, WeChat and QQ that turns a third-party sign-in into a shop customer
 * session. Mobile login is handed to another activity. For WeChat, sendReq starts authorization,
 * and WxManager posts the response to wxhandler, which sends the code to the server (MICRO_LOGIN).
 * onResponse then saves the WeChat profile and posts a customer login (plogin). For QQ,
 * BaseUiListener fetches the user profile and posts it to qqhandler, which sends the customer
 * login. A successful plogin stores the customer, broadcasts LOG_IN_COMPLETE and finishes.
 */
package com.lannoza.bmy.app.activity.customer;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQToken;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.lannoza.bmy.app.activity.R;
import com.lannoza.bmy.base.library.bean.BeanWrapper;
import com.lannoza.bmy.base.library.bean.qq.BaseQqResultBean;
import com.lannoza.bmy.base.library.bean.qq.BaseQqUserInfo;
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
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity(R.layout.choose_login_type_activity)
public class ChooseLoginTypeActivity extends BaseBmyFragmentActivity {

    private static final String TAG = "ChooseLoginTypeActivity";
    @ViewById(R.id.navigation)
    public BmyNavigation navigation;

    /**
     * One progress dialog shared by both flows: it is shown when a WeChat or QQ login starts and
     * dismissed by whichever handler receives the result.
     */
    private ProgressDialog p;

    /**
     * Holds the "type" extra from the launching Intent, 0 by default; it is checked when the
     * customer login completes.
     */
    private int rstype;

    /**
     * Request type codes are passed to doRequest and come back in onResponse, which tells the two
     * server calls apart by them.
     */
    private final int plogin = 9999;
    private final int MICRO_LOGIN = 2222;

    //MicroMsg
    private IWXAPI api;
    //qq
    private Tencent mTencent;
    /**
     * A single listener instance is used both for mTencent.login and in onActivityResult, so the
     * QQ result reaches the same callbacks.
     */
    private BaseUiListener listener = new BaseUiListener();

    /**
     * Created while the activity is constructed, so it handles messages on the main thread;
     * WxManager is given it in afterViews.
     */
    private Handler wxhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Map<String, String> params;

            p.dismiss();
            Bundle data = msg.getData();
            switch (msg.what) {
                // Only WX_RESP is acted on; any other message code still dismisses the dialog but
                // sends no request.
                case WxManager.WX_RESP:
                    BaseWxResultBean res = (BaseWxResultBean) data.get("data");
                    SendAuth.Resp resp = (SendAuth.Resp) res.getResp();
                    //micro login
                    params = new HashMap<String, String>();
                    // The server exchanges this authorization code for the WeChat user, and its
                    // reply returns to onResponse as MICRO_LOGIN.
                    params.put("wechatcode", resp.code);
                    doRequest("https://shop.example:8088/web/tripartite_wechatuser.action", params, new TypeToken<BeanWrapper<WxCustomerInfoBean>>() {
                    }.getType(), MICRO_LOGIN);
                    break;
            }
        }
    };

    /**
     * Receives the QQ login result and user profile from BaseUiListener. It ignores msg.what and
     * reads both objects from the bundle.
     */
    private Handler qqhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Map<String, String> params;

            p.dismiss();
            Log.i(TAG, "handleMessage: login bmy");

            Bundle data = msg.getData();
            BaseQqResultBean res = (BaseQqResultBean) data.get("data");
            BaseQqUserInfo info = (BaseQqUserInfo) data.get("info");
            //qq login
            params = new HashMap<String, String>();
            // The QQ openid serves as the account, while the nickname and head image URL come from
            // the profile fetched in BaseUiListener.
            params.put("loginForm.account", res.getOpenid());
            params.put("loginForm.accounttype", "C00205");
            params.put("loginForm.nickname", info.getNickname());
            params.put("loginForm.token", "testtoken");
            params.put("loginForm.tokentype", "C00203");
            params.put("loginForm.headimgurl", info.getFigureurl_qq_2());
            // QQ goes straight to customer login with no exchange step, so onResponse sees only
            // plogin on this path.
            doRequest("https://shop.example:8088/web/customer_login.action", params, new TypeToken<BeanWrapper<CustomerBean>>() {
            }.getType(), plogin);
        }
    };

    @AfterViews
    public void afterViews() {
        navigation.setOnNavigationClickListener(new BmyNavigation.onNavigationClickListener() {
            @Override
            public void onSettingCick(View v) {

            }

            @Override
            public void onTitleClick(View v) {

            }

            @Override
            public void onBackClick(View v) {
                finish();
            }
        });
        // Registering wxhandler here is what lets WeChat authorization responses reach this
        // activity.
        api = WxManager.getInstance().getWxApi(this, "WX_APP_ID", wxhandler);
        rstype = getIntent().getIntExtra("type", 0);
        if (LangUtils.isEmpty(mTencent)) {
            // The instance is created only if none exists yet, and the application context is
            // used.
            mTencent = Tencent.createInstance("QQ_APP_ID", getApplicationContext());
        }
    }

    @Click({R.id.login_mobile_txt,R.id.login_wechat_txt,R.id.login_qq_txt})
    public void chooseLoginClick(View v){
        Intent intent;
        switch (v.getId()) {
            case R.id.login_mobile_txt:
                intent = new Intent("com.renrorel.vane.customer.LOG_IN");
                intent.putExtra("type", 1);
                // FLAG_ACTIVITY_FORWARD_RESULT makes the started login screen answer whoever
                // started this activity, which is why this one can finish at once.
                intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                startActivity(intent);
                finish();
                break;
            case R.id.login_wechat_txt:
                if (api.isWXAppInstalled()) {
                    SendAuth.Req req = new SendAuth.Req();
                    req.scope = "snsapi_userinfo";
                    // The current time gives each authorization request a different state value.
                    req.state = "" + System.currentTimeMillis();
                    api.sendReq(req);
                    // The dialog is created once and reused on later WeChat attempts.
                    if (LangUtils.isEmpty(p)) {
                        p = new ProgressDialog(this);
                        p.setMessage("正在加载，请稍等");
                    }
                    p.show();
                } else {
                    showToast("您的手机上并未安装微信，请选择其他登陆方式");
                }
                break;
            case R.id.login_qq_txt:
                try {
                    // throws when QQ is not installed
                    getPackageManager().getPackageInfo("com.tencent.mobileqq", 0);
                    // With a session already valid, nothing is started: no login request and no
                    // dialog.
                    if (!mTencent.isSessionValid()) {
                        mTencent.login(this, "get_user_info,get_simple_userinfo", listener);
                        p = new ProgressDialog(this);
                        p.setMessage("正在加载，请稍等");
                        p.show();
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    Log.e(TAG, "chooseLoginClick: qq login", e);
                    showToast("您的手机上并未安装QQ，请选择其他登陆方式");
                }
                break;
        }
    }


    @Override
    public void onResponse(Object response, int type) {
        super.onResponse(response, type);
        // The cast holds because both doRequest calls in this class ask for BeanWrapper types.
        BeanWrapper bean = (BeanWrapper) response;
        Map<String,String> params;
        // When the flag is false, the server's message is shown as a toast and the activity stays
        // open.
        if (bean.isFlag()) {
            Intent intent = new Intent();
            switch (type) {
                case MICRO_LOGIN:
                    WxCustomerInfoBean wx = (WxCustomerInfoBean) bean.getData();
                    // The WeChat profile is stored before the customer login request, so it is
                    // kept even if that second call fails.
                    saveWxCustomer(wx);
                    //wechat login
                    params = new HashMap<String, String>();
                    params.put("loginForm.account", wx.getOpenid());
                    params.put("loginForm.accounttype", "C00204");
                    params.put("loginForm.nickname", wx.getNickname());
                    params.put("loginForm.token", "testtoken");
                    params.put("loginForm.tokentype", "C00203");
                    params.put("loginForm.headimgurl", wx.getHeadimgurl());

                    // The openid, nickname and head image returned by the first call become the
                    // login form, in the same shape as the QQ request in qqhandler.
                    super.doRequest("https://shop.example:8088/web/customer_login.action", params, new TypeToken<BeanWrapper<CustomerBean>>() {
                    }.getType(), plogin);
                    break;
                case plogin:
                    CustomerBean cust = (CustomerBean) bean.getData();
                    saveCustomer(cust, "C00204");
                    SharedPreferenceHelper.getInstance(getApplicationContext());

                    // The broadcast tells other components about the login. The activity then
                    // finishes with RESULT_OK only when rstype is 0 or 1; any other value leaves
                    // it open.
                    intent.setAction("com.renrorel.vane.customer.LOG_IN_COMPLETE");
                    sendBroadcast(intent);
                    switch (rstype){
                        case 0:
                            setResult(RESULT_OK,null);
                            finish();
                            break;
                        case 1:
                            setResult(RESULT_OK,null);
                            finish();
                            break;
                    }

                    break;
            }
        } else {
            Toast.makeText(getApplicationContext(), bean.getMsg(), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Writes each customer field into shared preferences under a fixed key, plus the login type
     * passed in, for the logged-in user.
     */
    private void saveCustomer(CustomerBean cust,String type) {
        SharedPreferenceHelper helper = SharedPreferenceHelper.getInstance(getApplicationContext());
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
        helper.addValue("login_type", type);
    }

    /**
     * Stores the WeChat avatar, nickname and openid under their own keys, separate from the
     * customer fields.
     */
    private void saveWxCustomer(WxCustomerInfoBean wx) {
        SharedPreferenceHelper helper = SharedPreferenceHelper.getInstance(getApplicationContext());
        helper.addValue("wxavatar", wx.getHeadimgurl());
        helper.addValue("wxnickname", wx.getNickname());
        helper.addValue("openid", wx.getOpenid());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The QQ SDK delivers its login result through onActivityResult, and forwarding it to
        // listener is what triggers BaseUiListener.onComplete.
        if (requestCode == com.tencent.connect.common.Constants.REQUEST_LOGIN) {
            Tencent.onActivityResultData(requestCode, resultCode, data, listener);
        }
    }

    private class BaseUiListener implements IUiListener {

        @Override
        public void onComplete(Object o) {
            try {
                JSONObject json = (JSONObject) o;
                final BaseQqResultBean res = GsonHelper.fromJson(json.toString(), BaseQqResultBean.class);
                Log.i(TAG, "onComplete: login with qq");
                // A ret of 0 marks a successful login; any other value stops here without posting
                // to qqhandler.
                if (res.getRet() == 0) {
                    // The SDK token gets the returned access token, expiry and openid so that the
                    // UserInfo request that follows is made with them.
                    QQToken token = mTencent.getQQToken();
                    token.setAccessToken(res.getAccess_token(), res.getExpires_in());
                    token.setOpenId(res.getOpenid());

                    UserInfo info = new UserInfo(getApplicationContext(), token);
                    info.getUserInfo(new IUiListener() {
                        @Override
                        public void onComplete(Object o) {
                            Log.i(TAG, "onComplete: getuserinfo");
                            try {
                                JSONObject json = (JSONObject) o;
                                BaseQqUserInfo userinfo = GsonHelper.fromJson(json.toString(), BaseQqUserInfo.class);
                                // A non-zero ret is turned into an exception, so the catch logs it
                                // and no message is sent.
                                if (userinfo.getRet() != 0) {
                                    throw new Exception(userinfo.getMsg());
                                }

                                Bundle bundle = new Bundle();
                                bundle.putSerializable("data", res);
                                bundle.putSerializable("info", userinfo);
                                // The bundle carries both results to qqhandler, which builds the
                                // server login from them.
                                Message m = new Message();
                                m.setData(bundle);
                                qqhandler.sendMessage(m);
                            } catch (Exception e) {
                                Log.e(TAG, "onComplete: getuserinfo error", e);
                            }
                        }

                        @Override
                        public void onError(UiError uiError) {

                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                }
            } catch (Exception e) {
                Log.e(TAG, "onComplete: qq login error", e);
            }
        }

        @Override
        public void onError(UiError uiError) {
            // QQ login errors are only logged, and qqhandler is not called.
            Log.e(TAG, "onError: qq login error code=" + uiError.errorCode + ";msg=" + uiError.errorMessage + ";detail=" + uiError.errorDetail);
        }

        @Override
        public void onCancel() {

        }
    }
}
