/*
 * Describes one time slot of an appointment calendar as partoid, timepart and qty, each reached
 * through a plain getter and setter. qty is an int and reads 0 until set.
 */
package com.lannoza.bmy.app.bean.experience.appoint;

import com.lannoza.bmy.base.library.bean.BaseDataBean;

/**
 * 预约 - 获取预约日历对应的所有预约时间段
 */

public class AppointmentCalendarParts extends BaseDataBean {

    private static final long serialVersionUID = -5195912560691326621L;

    private String partoid;
    private String timepart;
    private int qty;


    public String getPartoid() {
        return partoid;
    }

    public void setPartoid(String partoid) {
        this.partoid = partoid;
    }

    public String getTimepart() {
        return timepart;
    }

    public void setTimepart(String timepart) {
        this.timepart = timepart;
    }

    public int getQty() {
        return qty;
    }

    public void setQty(int qty) {
        this.qty = qty;
    }
}
