/*
 * Lists the logged-in customer's delivery addresses and lets the user add, edit, remove or pick
 * one. init asks the server for the list using the customeroid stored at login. onResponse keeps
 * the returned list in the list field, which the inner adapter reads for its count and rows. Add
 * (the settings button) and edit both open AddressDetailActivity for a result under ADD_OR_MOD,
 * and a RESULT_OK there makes onActivityResult call init again to refresh. Tapping a row's body
 * returns that AddressBean to the caller under "addr" with RESULT_OK.
 */
package com.lannoza.bmy.app.activity.customer.addr;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lannoza.bmy.app.activity.R;
import com.lannoza.bmy.app.bean.customer.AddressBean;
import com.lannoza.bmy.base.library.bean.BeanWrapper;
import com.lannoza.bmy.base.library.utils.LangUtils;
import com.lannoza.bmy.base.library.utils.SharedPreferenceHelper;
import com.lannoza.bmy.base.library.view.BmyNavigation;
import com.lannoza.bmy.library.activity.BaseBmyFragmentActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.customer_address)
public class CustomerAdressActivity extends BaseBmyFragmentActivity {

    @ViewById(R.id.navigation)
    protected BmyNavigation navigation;
    @ViewById(R.id.address_list)
    protected ListView addressList;
    @ViewById(R.id.none_data_text)
    protected TextView noData;

    /**
     * List of AddressBean shared by the adapter, the click listener and remove; it is replaced on
     * each list reply.
     */
    private List list;

    /**
     * Created on the first list reply and reused after that.
     */
    private CustomerAdapter adapter;

    private static final int ADDRESS_LIST = 1001;
    private static final int REMOVE_ADDRESS = 1002;
    private static final int ADD_OR_MOD = 1003;

    @AfterViews
    public void afterViews() {

        navigation.setOnNavigationClickListener(new BmyNavigation.onNavigationClickListener() {
            @Override
            public void onSettingCick(View v) {

                Intent intent = new Intent(getApplicationContext(), AddressDetailActivity_.class);
                intent.putExtra("type", 0);
                startActivityForResult(intent, ADD_OR_MOD);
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

        // Loads the list right after the navigation listener is set up.
        init();
    }

    private void init() {

        Map<String, String> params = new HashMap<>();
        params.put("custoid", (String) SharedPreferenceHelper.getInstance(getApplicationContext()).getValue("customeroid"));

        final String url_list = "http://api.service.example:8088/bmyweb/address_queryAddresses.action";

        super.doRequest(url_list, params, new TypeToken<BeanWrapper<List<AddressBean>>>() {
        }.getType(), ADDRESS_LIST);
    }

    /**
     * 构建地址列表
     *
     * @param list
     */
    private void buildAddress(List list) {

        // The first reply creates and attaches the adapter. Later ones, such as a reload after an
        // add or edit, only notify it, because it reads the list field directly.
        if (LangUtils.isEmpty(adapter)) {
            adapter = new CustomerAdapter();
            addressList.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }

        noData.setVisibility(View.GONE);
    }

    @Override
    public void onResponse(Object response, int type) {
        super.onResponse(response, type);

        BeanWrapper wrapper = (BeanWrapper) response;

        if (wrapper.isFlag()) {

            switch (type) {
                case ADDRESS_LIST:
                    // The data is cast to a raw List; init asked for
                    // BeanWrapper<List<AddressBean>>, so its elements are AddressBean.
                    list = (List) wrapper.getData();
                    buildAddress(list);
                    break;
                case REMOVE_ADDRESS:
                    showToast("删除成功");
                    break;
            }


        } else {
            // A failed reply of any kind shows the empty-data text rather than a message.
            noData.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 移除
     *
     * @param ab
     */
    public void remove(AddressBean ab) {

        // Nothing happens when the list is null or empty.
        if (!LangUtils.isEmpty(list)) {

            final String url_remove = "http://api.service.example:8088/bmyweb/address_rmAddress.action";

            Map<String, String> params = new HashMap<>();
            params.put("addr.suboid", ab.getSuboid());

            doRequest(url_remove, params, new TypeToken<BeanWrapper>() {
            }.getType(), REMOVE_ADDRESS);

            // The row is dropped locally right after the request is sent, without waiting for the
            // reply; the REMOVE_ADDRESS reply only adds a toast.
            list.remove(ab);
            adapter.notifyDataSetChanged();

            // Removing the last address brings the empty-data text back.
            if (LangUtils.isEmpty(list)) {
                noData.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 编辑
     *
     * @param ab
     */
    public void update(AddressBean ab) {

        // Type 1 and the bean under "obj" put AddressDetailActivity into edit mode.
        Intent intent = new Intent(this, AddressDetailActivity_.class);
        intent.putExtra("obj", ab);
        intent.putExtra("type", 1);

        startActivityForResult(intent, ADD_OR_MOD);
    }

    /**
     * Renders rows from the list field; getCount returns 0 while the list is still empty.
     */
    class CustomerAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return LangUtils.isEmpty(list) ? 0 : list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Reuses a recycled row view when one is passed in and inflates a new one only
            // otherwise.
            if (LangUtils.isEmpty(convertView)) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                convertView = inflater.inflate(R.layout.address_item, null);
            }

            AddressBean ab = (AddressBean) getItem(position);

            TextView title = (TextView) convertView.findViewById(R.id.center_address_item_name);
            TextView phone = (TextView) convertView.findViewById(R.id.center_address_item_phone);
            TextView address = (TextView) convertView.findViewById(R.id.center_address_item_address);
            TextView zc = (TextView) convertView.findViewById(R.id.center_address_item_code);

            title.setText(ab.getReceiver());
            phone.setText(ab.getContact());
            address.setText(ab.getAddress());
            zc.setText(ab.getZipcode());

            // All three listeners carry the row position; AddrOnClickListener tells them apart by
            // the id of the clicked view.
            convertView.findViewById(R.id.center_address_item_remove).setOnClickListener(new AddrOnClickListener(position));

            convertView.findViewById(R.id.center_address_item_update).setOnClickListener(new AddrOnClickListener(position));

            convertView.setOnClickListener(new AddrOnClickListener(position));

            // The tag holds the bean, so a click on the row body can return it without indexing
            // into list.
            convertView.setTag(ab);

            return convertView;
        }
    }

    /**
     * The position is fixed when the row is bound. getView makes a fresh listener each time, so
     * recycled rows get the new position.
     */
    class AddrOnClickListener implements View.OnClickListener {

        private int position;

        public AddrOnClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.center_address_item_remove:
                    AddressBean ab = (AddressBean) list.get(position);
                    remove(ab);
                    break;
                case R.id.center_address_item_update:
                    update((AddressBean) list.get(position));
                    break;
                // Any other id, here the row view itself, picks the address and returns it to the
                // caller.
                default:
                    Intent intent = new Intent();
                    intent.putExtra("addr", (AddressBean) v.getTag());
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
            }
        }
    }


    @Override
    protected void onActivityResult(int reqCode, int resCode, Intent data) {
        super.onActivityResult(reqCode, resCode, data);

        // Only ADD_OR_MOD results are handled, and only RESULT_OK reloads; a cancelled add or edit
        // leaves the list as it is.
        switch (reqCode) {
            case ADD_OR_MOD:
                if (resCode == RESULT_OK) {
                    init();
                }
                break;
        }
    }
}
