/*
 * Holds one appointment-calendar row for a corporation as String ids and names, a qty count and a
 * vehicleno. Each field has a getter and setter that do no checks. The row also carries the
 * partoid, timepart and qty trio declared in AppointmentCalendarParts, so it already includes one
 * slot's data.
 */
package com.lannoza.bmy.app.bean.experience.appoint;

import com.lannoza.bmy.base.library.bean.BaseDataBean;

/**
 * 预约 - 获取预约日历列表
 */

public class AppointmentCalendar extends BaseDataBean {

    private static final long serialVersionUID = -5482785371602857892L;

    private String calendaroid; /** 预约日历表OID */
    /**
     * It is kept beside corpname; the two are set separately and nothing here keeps them matched.
     */
    private String corpid; /** 分店ID */
    private String corpname; /** 分店名 */
    private String partoid; /** 时间段ID */
    private String timepart; /** 时间 */
    /**
     * As an int it reads 0 until set, so an empty slot and an unset one look alike.
     */
    private int qty;
    private String vehicleno; /** 车牌号 */
    private String ts; /** 时间戳 */


    public int getQty() {
        return qty;
    }

    public void setQty(int qty) {
        this.qty = qty;
    }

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

    public String getCalendaroid() {
        return calendaroid;
    }

    public void setCalendaroid(String calendaroid) {
        this.calendaroid = calendaroid;
    }

    public String getCorpid() {
        return corpid;
    }

    public void setCorpid(String corpid) {
        this.corpid = corpid;
    }

    public String getCorpname() {
        return corpname;
    }

    public void setCorpname(String corpname) {
        this.corpname = corpname;
    }

    public String getTs() {
        return ts;
    }

    public void setTs(String ts) {
        this.ts = ts;
    }

    public String getVehicleno() {
        return vehicleno;
    }

    public void setVehicleno(String vehicleno) {
        this.vehicleno = vehicleno;
    }
}
