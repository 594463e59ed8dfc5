/*
 * Shows delivery addresses as list rows when the adapter is built with the address_item layout.
 * Each AddressBean fills the receiver, contact, address and zip code text views and is stored as
 * the row's tag. Other layouts are inflated and returned unfilled. The list holds plain Objects,
 * so for the address layout every entry has to be an AddressBean for the cast to succeed.
 */
package com.lannoza.bmy.app.adapter.customer;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lannoza.bmy.app.activity.R;
import com.lannoza.bmy.app.bean.customer.AddressBean;
import com.lannoza.bmy.base.library.utils.HttpRequestHelper;
import com.lannoza.bmy.base.library.utils.LangUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomerAdapter extends BaseAdapter {

    private List<Object> list;

    private int res;

    public CustomerAdapter(List<Object> list, int res) {
        this.list = list;

        this.res = res;
    }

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
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled row comes from the same res, so its text views are found again and
        // overwritten with the new item's values.
        if (LangUtils.isEmpty(view)) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            view = inflater.inflate(res, null);
        }

        switch (res) {
            case R.layout.address_item:
                // The bean is fetched inside the case, so only the address layout needs its
                // entries to be AddressBean.
                final AddressBean ab = (AddressBean) getItem(position);

                ((TextView) view.findViewById(R.id.center_address_item_name)).setText(ab.getReceiver());
                ((TextView) view.findViewById(R.id.center_address_item_phone)).setText(ab.getContact());
                ((TextView) view.findViewById(R.id.center_address_item_address)).setText(ab.getAddress());
                ((TextView) view.findViewById(R.id.center_address_item_code)).setText(ab.getZipcode());
                // The remove listener reads this tag through the button's parent at click time,
                // instead of capturing the position.
                view.setTag(ab);

                // A new listener is attached on every bind and replaces the one left from the
                // row's previous item.
                view.findViewById(R.id.center_address_item_remove).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        HttpRequestHelper.getInstance(view.getContext());
                        Map<String, String> params = new HashMap<>();
                        params.put("addr.suboid", ((AddressBean) ((View) view.getParent()).getTag()).getSuboid());
                    }
                });
                break;
            default:
                break;
        }

        return view;
    }
}
