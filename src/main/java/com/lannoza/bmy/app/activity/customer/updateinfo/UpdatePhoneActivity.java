/*
 * Changes the customer's bound mobile number in three steps: it sends an SMS code to the new
 * number, verifies that code with the server, and then submits the old number, the new number and
 * the code. The send button records the new number in newPhone. The navigation bar's setting
 * action validates the form and starts verification, and a successful verification response issues
 * the change request. A successful change writes the new number back through the base class's
 * addValue. Requests and responses are matched by the type constant given to doRequest and
 * returned to onResponse.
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

@EActivity(R.layout.update_phone_activity)
public class UpdatePhoneActivity extends BaseBmyFragmentActivity{

    @ViewById(R.id.upphone_navigation)
    protected BmyNavigation upPhoneNavigation;

    @ViewById(R.id.upphone_newphone_edit)
    protected EditText newPhoneEdittxt;
    @ViewById(R.id.upphone_security_code_edit)
    protected EditText securityCodeEdittxt;
    @ViewById(R.id.upphone_send_valid_code)
    protected Button sendSecurityCodeBtn;

    private static final String UPDATE_PHONE_URL = "https://203.0.113.10:8088/bmyweb/customer_changePwd.action";

    private static final int SEND_SECURITY_CODE = 1001;
    private static final int CHECK_SECURITY_CODE = 1002;
    private static final int UPDATE_PHONE = 1003;

    /**
     * Trimmed number captured at the last send click. Verification and the change request use this
     * value rather than the field's current text, so both target the number the code was sent to.
     */
    private String newPhone;

    @AfterViews
    public void afterViews(){
        upPhoneNavigation.setOnNavigationClickListener(new BmyNavigation.onNavigationClickListener() {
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

    @Click(R.id.upphone_send_valid_code)
    public void sendSecurityCodeClick(View view){
        // Trimming happens before the empty and same-number checks, so surrounding spaces cannot
        // make an identical number look different from the stored one.
        newPhone = newPhoneEdittxt.getText().toString().trim();
        if(!LangUtils.isEmpty(newPhone)) {
            // A toast refuses sending a code to the number that is already stored.
            if(!newPhone.equals(super.getValue("mobile"))) {
                Map<String, String> params = new HashMap<String, String>();
                params.put("mobile", newPhone);
                super.doRequest("http://app.example:8088/bmyweb/sms_send.action", params, new TypeToken<BeanWrapper<String>>() {
                }.getType(), SEND_SECURITY_CODE);
            }else{
                super.showToast("新手机号与原手机号相同！");
            }
        }else {
            super.showToast("请输入新手机号！");
        }
    }

    public void checkSecurityCode(){
        String msg = simpleValid();
        if(LangUtils.isEmpty(msg)) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("mobile", newPhone);
            params.put("code", securityCodeEdittxt.getText().toString());
            super.doRequest("https://app.example:8088/bmyweb/sms_valid.action", params, new TypeToken<BeanWrapper<String>>(){}.getType(), CHECK_SECURITY_CODE);
        }else {
            super.showToast(msg);
        }
    }



    @Override
    public void onResponse(Object response, int type) {
        super.onResponse(response, type);
        // The cast holds because all three requests here are parsed with the BeanWrapper<String>
        // token.
        BeanWrapper<String> wrapper = (BeanWrapper<String>) response;
        switch (type){
            case CHECK_SECURITY_CODE:
                if(wrapper.isFlag()) {
                    Map<String, String> params = new HashMap<String, String>();
                    // The old number comes from the stored "mobile" value and the new one from
                    // newPhone, not from the edit field.
                    params.put("oldmobile", (String) super.getValue("mobile"));
                    params.put("newmobile", newPhone);
                    params.put("code", securityCodeEdittxt.getText().toString());
                    super.doRequest(UPDATE_PHONE_URL, params, new TypeToken<BeanWrapper<String>>() {
                    }.getType(), UPDATE_PHONE);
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
            case UPDATE_PHONE:
                super.showToast(wrapper.getMsg());
                if(wrapper.isFlag()){
                    // Storing newPhone under "mobile" before closing means later
                    // getValue("mobile") calls return the new number.
                    super.addValue("mobile", newPhone);
                    finish();
                }
                break;
        }
    }

    private String simpleValid(){
        // Only emptiness of the two fields is checked here; the same-number check happens at send
        // time.
        if(LangUtils.isEmpty(newPhoneEdittxt.getText().toString())){
            return "请输入新手机号！";
        }else if(LangUtils.isEmpty(securityCodeEdittxt.getText().toString())){
            return "请输入收到的验证码！";
        }
        return null;
    }
}
