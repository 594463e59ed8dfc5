/*
 * Shows the code and amount of the order passed in the "order" extra, and offers Alipay as the
 * payment choice. Choosing it opens PayActivity_ with the order's doc oid and finishes this
 * screen, so going back from payment skips the choice.
 */
package com.lannoza.bmy.app.activity.order;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lannoza.bmy.app.activity.R;
import com.lannoza.bmy.app.bean.order.OrderBean;
import com.lannoza.bmy.base.library.view.BmyNavigation;
import com.lannoza.bmy.library.activity.BaseBmyFragmentActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * 选择支付方式
 */
@EActivity(R.layout.pay_choice)
public class PayChoiceActivity extends BaseBmyFragmentActivity {
	/**
	 * afterViews reads it without a null check, so the caller must always supply it.
	 */
	@Extra("order")
	protected OrderBean order;
	@ViewById(R.id.navigation)
	protected BmyNavigation navigation;
	@ViewById(R.id.order_code)
	protected TextView orderCode;
	@ViewById(R.id.order_amount)
	protected TextView orderAmount;

	@AfterViews
	public void afterViews() {
		navigation
				.setOnNavigationClickListener(new BmyNavigation.onNavigationClickListener() {

					@Override
					public void onSettingCick(View view) {
					}

					@Override
					public void onTitleClick(View view) {
					}

					@Override
					public void onBackClick(View view) {
						finish();
					}
				});
		orderCode.setText(order.getOrdercode());
		// The "" concatenation converts the numeric amount to display text.
		orderAmount.setText("" + order.getOrderamout());
	}

	@Click(R.id.alipay)
	public void alipay(View v) {
		Intent intent = new Intent(getApplicationContext(), PayActivity_.class);
		intent.putExtra("oid", order.getOrderdocoid());
		startActivity(intent);
		// Finishing removes this screen from the back stack once payment has started.
		finish();
	}
}
