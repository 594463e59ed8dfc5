package com.lannoza.bmy.app.activity.goods.clens;

import com.lannoza.bmy.library.activity.BaseBmyFragmentActivity;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

/**
 * 隐形眼镜详情
 */
@EActivity
public class ClensDetailActivity extends BaseBmyFragmentActivity {
    @Extra("goodsoid")
    protected String goodsoid;
}
