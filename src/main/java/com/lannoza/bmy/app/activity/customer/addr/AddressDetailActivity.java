/*
 * Edits one delivery address, either a new one or an existing one, chosen by the launching
 * intent's "type" extra (0 add, 1 edit). In add mode the receiver and phone are prefilled from the
 * customer profile saved at login. In edit mode all four fields come from the AddressBean passed
 * as "obj", whose suboid is later sent to identify the record. confirm validates the fields, then
 * posts to the add or update endpoint; a successful reply sets RESULT_OK and closes, which the
 * address list uses to reload.
 */
package com.lannoza.bmy.app.activity.customer.addr;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.google.gson.reflect.TypeToken;
import com.lannoza.bmy.app.activity.R;
import com.lannoza.bmy.app.bean.customer.AddressBean;
import com.lannoza.bmy.base.library.bean.BeanWrapper;
import com.lannoza.bmy.base.library.utils.LangUtils;
import com.lannoza.bmy.base.library.utils.SharedPreferenceHelper;
import com.lannoza.bmy.base.library.view.BmyNavigation;
import com.lannoza.bmy.library.activity.BaseBmyFragmentActivity;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.customer_address_detail)
public class AddressDetailActivity extends BaseBmyFragmentActivity {

    @ViewById(R.id.navigation)
    protected BmyNavigation navigation;

    @ViewById(R.id.address_editor_address)
    protected EditText address;
    @ViewById(R.id.address_editor_guys)
    protected EditText receiver;
    @ViewById(R.id.address_editor_phone)
    protected EditText phone;
    @ViewById(R.id.address_editor_code)
    protected EditText zipcode;

    /**
     * Mode from the intent, read in afterViews and reused by confirm to pick the endpoint.
     */
    private int type;

    /**
     * Set only in edit mode; confirm reads it in its non-add branch.
     */
    private AddressBean ab;

    /**
     * Tags for the two requests; onResponse treats both alike.
     */
    private final int ADD_ADDRESS = 1001;
    private final int UPDATE_ADDRESS = 1002;

    @AfterViews
    public void afterViews() {

        Intent intent = getIntent();
        type = intent.getIntExtra("type", 0);

        switch (type) {

            case 0:

                //添加
                navigation.setNavigationTitle("添加收货地址");

                // These values come from the preferences LoginActivity writes, and the casts
                // assume they were stored as strings.
                receiver.setText((String) SharedPreferenceHelper.getInstance(getApplicationContext()).getValue("customername"));
                phone.setText((String) SharedPreferenceHelper.getInstance(getApplicationContext()).getValue("mobile"));

                break;
            case 1:

                //修改
                navigation.setNavigationTitle("修改收货地址");

                // Edit mode relies on the caller putting the bean under "obj", as
                // CustomerAdressActivity.update does.
                ab = (AddressBean) intent.getSerializableExtra("obj");

                receiver.setText(ab.getReceiver());
                phone.setText(ab.getContact());
                address.setText(ab.getAddress());
                zipcode.setText(ab.getZipcode());

                break;
        }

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
    }

    @Click(R.id.address_editor_confirm)
    public void confirm(View v) {

        if (validAction()) {

            Map<String, String> params = new HashMap<>();


            params.put("addr.receiver", receiver.getText().toString().trim());
            params.put("addr.contact", phone.getText().toString().trim());
            params.put("addr.address", address.getText().toString().trim());
            // A blank postcode is sent as "000000" so the field always has a value.
            params.put("addr.zipcode", LangUtils.isEmpty(zipcode.getText().toString()) ? "000000" : zipcode.getText().toString().trim());

            if (type == 0) {

                final String url_add_address = "https://api.service.example:8088/bmyweb/address_addAddress.action";

                // New addresses are tied to the logged-in customer through the customeroid saved
                // at login.
                params.put("addr.customeroid", (String) SharedPreferenceHelper.getInstance(getApplicationContext()).getValue("customeroid"));

                // A raw BeanWrapper is enough because onResponse reads only the flag and message.
                doRequest(url_add_address, params, new TypeToken<BeanWrapper>() {
                }.getType(), ADD_ADDRESS);

            } else {

                final String url_update_address = "https://api.service.example:8088/bmyweb/address_updateAddress.action";
                // Updates name the record by the suboid of the bean passed in.
                params.put("addr.suboid", ab.getSuboid());

                doRequest(url_update_address, params, new TypeToken<BeanWrapper>() {
                }.getType(), UPDATE_ADDRESS);
            }
        }

    }


    /**
     * Checks run in order: address, receiver, phone present, then phone exactly 11 characters. The
     * first failure sets msg, which is toasted. For example, a 10-digit number passes the empty
     * check but fails the length check. The postcode is optional.
     */
    private boolean validAction() {

        boolean flag = false;
        String msg = "";

        String addr = address.getText().toString().trim();
        String zc = zipcode.getText().toString().trim();
        String re = receiver.getText().toString().trim();
        String mobile = phone.getText().toString().trim();

        if ("".equals(addr)) {
            msg = "请输入收货地址";
        } else if ("".equals(re)) {
            msg = "请输入收货人姓名";
        } else if ("".equals(mobile)) {
            msg = "请输入联系手机";
        } else if (mobile.length() != 11) {
            msg = "请输入有效手机号码";
        } else {
            flag = true;
        }

        if (!flag) {
            showToast(msg);
        }

        return flag;
    }

    @Override
    public void onResponse(Object response, int type) {
        super.onResponse(response, type);

        BeanWrapper wrapper = (BeanWrapper) response;

        // On success both request codes end the same way, with RESULT_OK and finish; on failure
        // the server message is shown and the form stays open.
        if (wrapper.isFlag()) {

            switch (type) {
                case ADD_ADDRESS:
                case UPDATE_ADDRESS:
                    setResult(RESULT_OK);
                    finish();
                    break;
            }

            showToast("操作成功");
        } else {
            showToast(wrapper.getMsg());
        }
    }
}
