/*
 * Holds one appointment record as plain fields with matching getters and setters. partoid,
 * timepart and qty have the same names and types as in AppointmentCalendarParts, so values copied
 * between the two keep their type.
 */
package com.lannoza.bmy.app.bean.experience.appoint;

import com.lannoza.bmy.base.library.bean.BaseDataBean;

public class AppointmentBean extends BaseDataBean {

    private static final long serialVersionUID = 3820437808028766723L;

    private String aptoid; /** 预约OID */
    private String aptname; /** 预约人姓名 */
    private String aptmobile; /** 预约人手机 */
    private String partoid;
    /**
     * It is stored as text, and no date parsing happens here.
     */
    private String ts; /** 预约时间 */
    /**
     * Only the corporation name is kept here; there is no corpid field like the one in
     * AppointmentCalendar.
     */
    private String corpname;
    private String timepart;
    /**
     * It defaults to 0 when never set, so a zero cannot be told apart from a missing count.
     */
    private int qty;

    public String getPartoid() {
        return partoid;
    }

    public void setPartoid(String partoid) {
        this.partoid = partoid;
    }

    public String getAptoid() {
        return aptoid;
    }

    public void setAptoid(String aptoid) {
        this.aptoid = aptoid;
    }

    public String getAptname() {
        return aptname;
    }

    public void setAptname(String aptname) {
        this.aptname = aptname;
    }

    public String getAptmobile() {
        return aptmobile;
    }

    public void setAptmobile(String aptmobile) {
        this.aptmobile = aptmobile;
    }

    public String getTs() {
        return ts;
    }

    public void setTs(String ts) {
        this.ts = ts;
    }

    public String getCorpname() {
        return corpname;
    }

    public void setCorpname(String corpname) {
        this.corpname = corpname;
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
