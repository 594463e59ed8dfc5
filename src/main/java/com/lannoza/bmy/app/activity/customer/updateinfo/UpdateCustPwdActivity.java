/*
 * Changes the customer's password in three server round trips. A button click requests an SMS code
 * for the stored mobile number. The navigation bar's setting action then validates the form and
 * asks the server to verify the code, and only a successful verification triggers the
 * password-change request. Every request goes through the base class's doRequest with a
 * request-type constant, and onResponse receives the parsed BeanWrapper with that same constant,
 * which is how the steps are chained. A stored "mobile" value is needed for both sending the code
 * and changing the password.
 */
package com.lannoza.bmy.app.activity.customer.updateinfo;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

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

@EActivity(R.layout.update_cust_pwd_activity)
public class UpdateCustPwdActivity extends BaseBmyFragmentActivity{


    @ViewById(R.id.upcustpwd_navigation)
    protected BmyNavigation upcustpwdNavigation;

    @ViewById(R.id.upcustpwd_newpwd_edit)
    protected EditText newPwdEdittxt;
    @ViewById(R.id.upcustpwd_security_code_edit)
    protected EditText securityCodeEdittxt;
    @ViewById(R.id.upcustpwd_send_valid_code)
    protected Button sendSecurityCodeBtn;

    private static final String UPDATE_CUST_PWD_URL = "https://203.0.113.10:8088/bmyweb/customer_changePwd.action";

    /**
     * Request-type codes passed to doRequest and echoed back as the type argument of onResponse;
     * they only need to be distinct within this activity.
     */
    private static final int SEND_SECURITY_CODE = 1001;
    private static final int CHECK_SECURITY_CODE = 1002;
    private static final int UPDATE_CUST_PWD = 1003;


    @AfterViews
    public void afterViews(){
        // The navigation bar's setting action acts as this screen's submit button and starts the
        // verify-then-change chain.
        upcustpwdNavigation.setOnNavigationClickListener(new BmyNavigation.onNavigationClickListener() {
            @Override
            public void onBackClick(View view) {
                finish();
            }

            @Override
            public void onTitleClick(View view) {

            }

            @Override
            public void onSettingCick(View view) {
                checkSecurityCode();
            }
        });
    }

    @Click(R.id.upcustpwd_send_valid_code)
    public void sendSecurityCodeClick(View view){
        // Without a stored mobile number no code can be sent, so a toast is shown and no request
        // is made.
        if(!LangUtils.isEmpty(super.getValue("mobile"))) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("mobile", (String) super.getValue("mobile"));
            super.doRequest("http://app.example:8088/bmyweb/sms_send.action", params, new TypeToken<BeanWrapper<String>>(){}.getType(), SEND_SECURITY_CODE);
        }else {
            super.showToast("未绑定手机号，无法发送验证码！");
        }
    }

    public void checkSecurityCode(){
        // simpleValid returns null when every check passes, and isEmpty treats that as success.
        String msg = simpleValid();
        if(LangUtils.isEmpty(msg)) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("mobile", (String) super.getValue("mobile"));
            params.put("code", securityCodeEdittxt.getText().toString());
            super.doRequest("https://app.example:8088/bmyweb/sms_valid.action", params, new TypeToken<BeanWrapper<String>>(){}.getType(), CHECK_SECURITY_CODE);
        }else {
            super.showToast(msg);
        }
    }



    @Override
    public void onResponse(Object response, int type) {
        super.onResponse(response, type);
        // The cast holds because every request in this activity is parsed with the
        // BeanWrapper<String> token.
        BeanWrapper<String> wrapper = (BeanWrapper<String>) response;
        switch (type){
            case CHECK_SECURITY_CODE:
                if(wrapper.isFlag()) {
                    // The new password and code are read from the fields when the verification
                    // response arrives, so any text edited after pressing submit is what gets
                    // sent.
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("mobile", (String) super.getValue("mobile"));
                    params.put("newpwd", newPwdEdittxt.getText().toString());
                    params.put("code", securityCodeEdittxt.getText().toString());
                    super.doRequest(UPDATE_CUST_PWD_URL, params, new TypeToken<BeanWrapper<String>>() {
                    }.getType(), UPDATE_CUST_PWD);
                }else {
                    super.showToast(wrapper.getMsg());
                }
                break;
            case SEND_SECURITY_CODE:
                // The caption changes whatever the server's flag says, and the server's message is
                // shown unchanged.
                sendSecurityCodeBtn.setText("重新发送");
                super.showToast(wrapper.getMsg());
                break;
            case UPDATE_CUST_PWD:
                super.showToast(wrapper.getMsg());
                // The activity closes only after a successful change; on failure the toast
                // explains why and the form stays open for another try.
                if(wrapper.isFlag()){
                    finish();
                }
                break;
        }
    }

    private String simpleValid(){
        // The checks run in order and the first failure wins: missing mobile, empty password,
        // empty code, then length. For example, the five-character password "abc12" with a code
        // filled in passes the first three checks and fails only at the length check.
        String newPwd =  newPwdEdittxt.getText().toString();
        if(LangUtils.isEmpty(super.getValue("mobile"))){
            return "未绑定手机号不能修改账户密码！";
        }else if(LangUtils.isEmpty(newPwd)){
            return "请输入新密码！";
        }else if(LangUtils.isEmpty(securityCodeEdittxt.getText().toString()))
            return "请输入收到的验证码！";
        else if(newPwd.length() < 6){
            return "密码长度不能低于6位！";
        }
        return null;
    }
}
