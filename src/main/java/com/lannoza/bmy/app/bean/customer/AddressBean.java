/*
 * Read-only delivery address record holding a suboid, receiver, contact, address text and zipcode,
 * all as Strings. There are no setters or constructor, so values arrive only through field-level
 * mapping.
 */
package com.lannoza.bmy.app.bean.customer;

import com.lannoza.bmy.base.library.bean.BaseDataBean;

/**
 * 收货地址
 */
public class AddressBean extends BaseDataBean {
    private String suboid;
    private String receiver;
    private String contact;
    private String address;
    private String zipcode;

    public String getSuboid() {
        return suboid;
    }

    public String getReceiver() {
        return receiver;
    }

    public String getContact() {
        return contact;
    }

    public String getAddress() {
        return address;
    }

    public String getZipcode() {
        return zipcode;
    }
}
