/*
 * A RelativeLayout row for one address: text views for zip code, contact name, phone, address and
 * the remove and update actions are bound by id from the address_item layout once a subclass
 * inflates it, and the constructors only pass their arguments on.
 */
package com.lannoza.bmy.app.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannoza.bmy.app.activity.R;
import com.lannoza.bmy.app.bean.customer.AddressBean;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * 地址列表项
 */
@EViewGroup(R.layout.address_item)
public class AddressItemView extends RelativeLayout {

	@ViewById(R.id.center_address_item_code)protected TextView zipcode;
	@ViewById(R.id.center_address_item_remove)protected TextView remove;
	@ViewById(R.id.center_address_item_name)protected TextView contacter;
	/** <联系电话> */
	@ViewById(R.id.center_address_item_phone)protected TextView phone;
	/** <地址> */
	@ViewById(R.id.center_address_item_address)protected TextView address;
	@ViewById(R.id.center_address_item_update)protected TextView update;
	
	/**
	 * The four-argument RelativeLayout constructor exists only from API level 21, so the lint
	 * check is silenced and callers must stay on that level or later to use it.
	 */
	@SuppressLint("NewApi")
	public AddressItemView(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public AddressItemView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public AddressItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AddressItemView(Context context) {
		super(context);
	}

	public void init(AddressBean addr) {		
	}
	
}
