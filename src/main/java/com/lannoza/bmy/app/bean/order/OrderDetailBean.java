/*
 * Declares only a fixed tag string and holds no order data.
 */
package com.lannoza.bmy.app.bean.order;

import com.lannoza.bmy.base.library.bean.BaseDataBean;

public class OrderDetailBean extends BaseDataBean {
    private final String TAG = "OrderDetailBean";
}
