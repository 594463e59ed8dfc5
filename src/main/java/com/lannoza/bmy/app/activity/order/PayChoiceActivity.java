package com.lannoza.bmy.app.activity.order;

import com.lannoza.bmy.app.bean.order.OrderBean;
import com.lannoza.bmy.library.activity.BaseBmyFragmentActivity;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

/**
 * 选择支付方式
 */
@EActivity
public class PayChoiceActivity extends BaseBmyFragmentActivity {
	@Extra("order")
	protected OrderBean order;
}
