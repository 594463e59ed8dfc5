/*
 * Pairs a delivery address with an optometry prescription for one order, as nested AddressBean and
 * OptometryBean objects. Both start null, and the setters keep the given reference without copying
 * it.
 */
package com.lannoza.bmy.app.bean.order;

import com.lannoza.bmy.app.bean.customer.AddressBean;
import com.lannoza.bmy.app.bean.experience.optometry.OptometryBean;
import com.lannoza.bmy.base.library.bean.BaseDataBean;

public class ReqOrderInfo extends BaseDataBean {
    private static final long serialVersionUID = 431624753646422165L;
    private AddressBean address;//收货地址
    private OptometryBean prescription;//验光单

    public AddressBean getAddress() {
        return address;
    }

    public void setAddress(AddressBean address) {
        this.address = address;
    }

    public OptometryBean getPrescription() {
        return prescription;
    }

    public void setPrescription(OptometryBean prescription) {
        this.prescription = prescription;
    }
}
