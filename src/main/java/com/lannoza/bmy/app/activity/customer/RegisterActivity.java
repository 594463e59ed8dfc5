/*
 * Registers a customer by phone number through two chained requests. The entered code is first
 * checked against the SMS validation endpoint, and only when that check succeeds does onResponse
 * post the account and password to the registration endpoint. A separate button asks the server to
 * text a code to the entered number. The three int constants tag these requests so onResponse can
 * tell the replies apart, and a successful registration closes the screen. Back reports
 * RESULT_CANCELED, while the settings button just closes.
 */
package com.lannoza.bmy.app.activity.customer;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.lannoza.bmy.app.activity.R;
import com.lannoza.bmy.base.library.bean.BeanWrapper;
import com.lannoza.bmy.base.library.utils.LangUtils;
import com.lannoza.bmy.base.library.view.BmyNavigation;
import com.lannoza.bmy.library.activity.BaseBmyFragmentActivity;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.customer_register)
public class RegisterActivity extends BaseBmyFragmentActivity {

    /**
     * Tags for the code check, code send and registration requests; onResponse switches on them.
     */
    private final int valid_security_code = 1001;
    private final int send_security_code = 1002;
    private final int register = 10000;

    @ViewById(R.id.navigation)
    protected BmyNavigation navigation;
    @ViewById(R.id.regist_action)
    protected Button regist_action;

    @ViewById(R.id.register_username)
    protected EditText account;
    @ViewById(R.id.register_password)
    protected EditText pwd;
    @ViewById(R.id.register_security_code)
    protected EditText security_code;
    @ViewById(R.id.send_valid_code)
    protected Button send_valid_code;

    @ViewById(R.id.register_protocol_btn)
    protected TextView register_protocol_btn;
    @ViewById(R.id.register_protocol_ck)
    protected CheckBox register_protocol_ck;

    @AfterViews
    public void afterViews() {

        navigation.setOnNavigationClickListener(new BmyNavigation.onNavigationClickListener() {
            @Override
            public void onSettingCick(View v) {

                // Closes without setting a result, unlike back, which sets RESULT_CANCELED first.
                finish();
            }

            @Override
            public void onTitleClick(View v) {

            }

            @Override
            public void onBackClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    @Override
    public void onResponse(Object response, int type) {
        super.onResponse(response, type);
        // All three requests ask for BeanWrapper<String>, so one cast serves every reply.
        BeanWrapper<String> wrapper = (BeanWrapper<String>) response;
        if (wrapper.isFlag()) {

            switch (type) {

                // The code check passed, so registration is sent from here. Registration is
                // therefore only ever requested after a successful check.
                case valid_security_code:

                    final String url_register = "https://api.service.example:8088/bmyweb/customer_register.action";

                    Map<String, String> params = new HashMap<>();

                    // The account field holds the mobile number, the same value sent to the code
                    // endpoints.
                    params.put("reg.account", account.getText().toString());
                    params.put("reg.pwd", pwd.getText().toString());
                    params.put("reg.referrer", "1");
                    params.put("reg.type", "0");

                    super.doRequest(url_register, params, new TypeToken<BeanWrapper<String>>() {
                    }.getType(), register);


                    break;
                case send_security_code:
                    Toast.makeText(getApplicationContext(), "验证码发送成功", Toast.LENGTH_SHORT).show();

                    break;
                // Registration succeeded; the screen closes without setting a result.
                case register:
                    finish();
                    break;
            }
        } else {
            // A failed reply from any of the three requests shows the server's message and keeps
            // the form open.
            Toast.makeText(getApplicationContext(), wrapper.getMsg(), Toast.LENGTH_SHORT).show();
        }
    }

    @Click(R.id.regist_action)
    public void register() {
        // Checks run in order on account, password and the agreement box, and the first failure is
        // toasted. The security code field is not checked here and is sent as typed.
        String doValid = simpleValid();
        if (LangUtils.isEmpty(doValid)) {
            final String url_valid = "https://api.service.example:8088/bmyweb/sms_valid.action";

            Map<String, String> params = new HashMap<>();
            params.put("mobile", account.getText().toString());
            params.put("code", security_code.getText().toString());

            super.doRequest(url_valid, params, new TypeToken<BeanWrapper<String>>() {
            }.getType(), valid_security_code);
        } else {
            Toast.makeText(getApplicationContext(), doValid, Toast.LENGTH_SHORT).show();
        }

    }


    private String simpleValid(){
        if(LangUtils.isEmpty(account.getText().toString())){
            return "请先填写手机号";
        }
        if(LangUtils.isEmpty(pwd.getText().toString())){
            return "请先填写密码";
        }
        if(!register_protocol_ck.isChecked()){
            return "请先阅读并确认协议";
        }

        return null;
    }

    @Click(R.id.send_valid_code)
    public void sendSecurityCode(View v) {

        // Only the phone number is needed to ask for a code; the password and agreement box are
        // not checked.
        if (LangUtils.isEmpty(account.getText().toString())) {

            Toast.makeText(getApplicationContext(), "请先填写手机号", Toast.LENGTH_SHORT).show();
        } else {

            final String url_send_security_code = "http://api.service.example:8088/bmyweb/sms_send.action";

            Map<String, String> params = new HashMap<>();

            // The number is trimmed, so spaces around it are dropped before sending.
            params.put("mobile", account.getText().toString().trim());

            // A successful reply only shows a toast; the code typed later is checked by
            // register().
            super.doRequest(url_send_security_code, params, new TypeToken<BeanWrapper<String>>() {
            }.getType(), send_security_code);
        }
    }

}
