/*
 * Shows the customer sign-in form, checks that both fields are filled, and posts the credentials
 * to the login endpoint. On a successful reply it stores the customer profile in shared
 * preferences, broadcasts a login-complete action and closes. The login constant links the request
 * sent from clickToLogin to the branch in onResponse that handles it. rstype is read from the
 * launching intent's "type" extra and decides what the back button does: 0 only finishes, 1
 * reports RESULT_CANCELED first. The register and password-retrieval taps open other screens
 * without waiting for a result.
 */
package com.lannoza.bmy.app.activity.customer;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.lannoza.bmy.app.activity.R;
import com.lannoza.bmy.app.activity.customer.updateinfo.UpdateCustPwdActivity_;
import com.lannoza.bmy.base.library.bean.BeanWrapper;
import com.lannoza.bmy.base.library.utils.LangUtils;
import com.lannoza.bmy.base.library.utils.SharedPreferenceHelper;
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

/**
 * 登录
 */
@EActivity(R.layout.customer_login)
public class LoginActivity extends BaseBmyFragmentActivity {

    /**
     * Tag for the login request; onResponse switches on this value to know that the login reply
     * has arrived.
     */
    private final int login = 1001;
    /**
     * Set in afterViews from the "type" extra, which defaults to 0 when the caller passes none.
     */
    private int rstype; // 返回方式：0 直接关闭（登录成功也设置结果），1 设置结果后关闭

    @ViewById(R.id.navigation)
    protected BmyNavigation navigation;

    @ViewById(R.id.account)
    public EditText account;

    @ViewById(R.id.pwd)
    public EditText pwd;

    @ViewById(R.id.login)
    public View click_to_login;

    @ViewById(R.id.register)
    public ViewGroup register;


    @AfterViews
    public void afterViews() {
        // Only the back button does anything here; the settings and title taps are left empty.
        navigation.setOnNavigationClickListener(new BmyNavigation.onNavigationClickListener() {
            @Override
            public void onSettingCick(View v) {

            }

            @Override
            public void onTitleClick(View v) {

            }

            @Override
            public void onBackClick(View v) {

                // An rstype other than 0 or 1 matches no case, so back does nothing on this
                // screen.
                switch (rstype) {
                    case 0:
                        finish();
                        break;

                    case 1:
                        setResult(RESULT_CANCELED);
                        finish();
                        break;
                }
            }
        });

        // 获取上个页面传过来的值
        Intent intent = getIntent();
        // This is read after the listener is attached, which works because the listener reads
        // rstype only when back is pressed.
        rstype = intent.getIntExtra("type", 0);
    }

    @Click(R.id.login)
    public void clickToLogin(View view) {

        // simpleValid returns null when both fields have text; otherwise it returns the message to
        // show, and that message is toasted instead of sending anything.
        String doValid = simpleValid();
        if (LangUtils.isEmpty(doValid)) {
            Map<String, String> params = new HashMap<>();

            final String url_login = "https://api.service.example:8088/bmyweb/customer_login.action";

            params.put("loginForm.account", account.getText().toString());
            params.put("loginForm.pwd", pwd.getText().toString());
            params.put("loginForm.token", "testtoken");
            // The same tokentype code is later saved as login_type by saveCustomer.
            params.put("loginForm.tokentype", "C00203");

            // The anonymous TypeToken subclass keeps the generic type BeanWrapper<CustomerBean> at
            // runtime, so the reply can be parsed into that shape; login tags the call for
            // onResponse.
            super.doRequest(url_login, params, new TypeToken<BeanWrapper<CustomerBean>>() {
            }.getType(), login);
        } else {
            Toast.makeText(getApplicationContext(), doValid, Toast.LENGTH_SHORT).show();
        }
    }

    private String simpleValid() {

        // The account is checked first, so when both fields are empty the account message is the
        // one shown.
        if (LangUtils.isEmpty(account.getText().toString())) {

            return "账号不能为空";
        }

        if (LangUtils.isEmpty(pwd.getText().toString())) {
            return "密码不能为空";
        }
        return null;
    }


    @Override
    public void onResponse(Object response, int type) {
        // The base class sees the reply first. The cast below assumes a BeanWrapper<CustomerBean>,
        // which holds because login is the only request this screen makes.
        super.onResponse(response, type);

        BeanWrapper<CustomerBean> wrapper = (BeanWrapper<CustomerBean>) response;

        // On a failed flag, the server's message is toasted and the screen stays open for another
        // try.
        if (wrapper.isFlag()) {

            Intent intent = new Intent();

            switch (type) {
                case login:

                    CustomerBean customer = wrapper.getData();

                    // 存储信息
                    saveCustomer(customer, "C00203");

                    // The profile is handed to the preference helper before the broadcast is sent.
                    intent.setAction("com.renrorel.vane.customer.LOG_IN_COMPLETE");
                    sendBroadcast(intent);

                    // For rstype 0 or 1, the caller gets RESULT_OK with no data and the screen
                    // closes; any other value leaves it open.
                    switch (rstype) {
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

            Toast.makeText(getApplicationContext(), wrapper.getMsg(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 保存客户信息到偏好设置
     *
     * @param cb
     */
    private void saveCustomer(CustomerBean cb, String type) {

        // Each field is written under a fixed key. AddressDetailActivity and
        // CustomerAdressActivity read "customeroid", "customername" and "mobile" back by these
        // keys, so renaming a key breaks them.
        SharedPreferenceHelper helper = SharedPreferenceHelper.getInstance(getApplicationContext());

        helper.addValue("mobile", cb.getMobile());
        helper.addValue("avatar", cb.getAvatar());
        helper.addValue("bmyaccount", cb.getBmyaccount());
        helper.addValue("customercode", cb.getCustomercode());
        helper.addValue("customerlevel", cb.getCustomerlevel());
        helper.addValue("customerlevelname", cb.getCustomerlevelname());
        helper.addValue("customername", cb.getCustomername());
        helper.addValue("customeroid", cb.getCustomeroid());
        helper.addValue("lastts", cb.getLastts());
        helper.addValue("looeyemark", cb.getLooeyemark());
        helper.addValue("regts", cb.getRegts());
        helper.addValue("wxaccount", cb.getWxaccount());
        helper.addValue("qqaccount", cb.getQqaccount());
        // Records how the customer signed in; this screen passes the tokentype code used in the
        // request.
        helper.addValue("login_type", type);

    }

    /**
     * 保存wx客户信息到偏好设置
     *
     * @param cwb
     */
    private void saveWxCustomer(WxCustomerInfoBean cwb) {

        SharedPreferenceHelper helper = SharedPreferenceHelper.getInstance(getApplicationContext());


        helper.addValue("wxavatar", cwb.getHeadimgurl());
        helper.addValue("wxnickname", cwb.getNickname());
        helper.addValue("openid", cwb.getOpenid());

    }


    @Click(R.id.register)
    public void register(View v) {

        // Started with plain startActivity, so this screen gets no result back from registration.
        Intent intent = new Intent(getApplicationContext(), RegisterActivity_.class);
        startActivity(intent);

    }


    @Click(R.id.customer_password_retrieve)
    public void retrievePassword(View v){

        Intent intent = new Intent(getApplicationContext(), UpdateCustPwdActivity_.class);
        startActivity(intent);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

    }


}
