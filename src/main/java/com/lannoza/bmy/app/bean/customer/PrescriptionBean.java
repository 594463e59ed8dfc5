/*
 * Carries one prescription record tied to a customer and a bill. It holds identifier strings,
 * whole-number pd and axis values, and decimal DS, DC and ADD values for each of od and os. Every
 * accessor only reads or writes its own field, with no range or sign checks.
 */
package com.lannoza.bmy.app.bean.customer;

import com.lannoza.bmy.base.library.bean.BaseDataBean;

public class PrescriptionBean extends BaseDataBean {

    private final String TAG = "PrescriptionBean";

    private String customeroid;
    private String ts;
    private String billoid;//处方oid
    /**
     * Numeric fields start at 0 and cannot be null, so an unset value looks the same as a real 0
     * to callers.
     */
    private int pd;//瞳距
    /**
     * DS, DC and ADD are doubles and keep fractions such as -1.25, while the AX fields are int and
     * keep whole numbers only.
     */
    private double od_ds;// OD DS
    private double od_dc;//OD DC
    /**
     * This is paired with os_ax; the two sides are stored separately and nothing checks one
     * against the other.
     */
    private int od_ax;//OD AX
    private double od_add;//OD ADD
    private int os_ax;//OS AX
    private double os_ds;// OS DS
    private double os_dc; // OS DC
    private double os_add;//OS ADD
    private String memo;//备注

    public String getCustomeroid() {
        return customeroid;
    }

    public void setCustomeroid(String customeroid) {
        this.customeroid = customeroid;
    }

    public String getTs() {
        return ts;
    }

    public void setTs(String ts) {
        this.ts = ts;
    }

    public String getBilloid() {
        return billoid;
    }

    public void setBilloid(String billoid) {
        this.billoid = billoid;
    }

    public int getPd() {
        return pd;
    }

    public void setPd(int pd) {
        this.pd = pd;
    }

    public double getOd_ds() {
        return od_ds;
    }

    public void setOd_ds(double od_ds) {
        this.od_ds = od_ds;
    }

    public double getOd_dc() {
        return od_dc;
    }

    public void setOd_dc(double od_dc) {
        this.od_dc = od_dc;
    }

    public int getOd_ax() {
        return od_ax;
    }

    public void setOd_ax(int od_ax) {
        this.od_ax = od_ax;
    }

    public int getOs_ax() {
        return os_ax;
    }

    public void setOs_ax(int os_ax) {
        this.os_ax = os_ax;
    }

    public double getOs_ds() {
        return os_ds;
    }

    public void setOs_ds(double os_ds) {
        this.os_ds = os_ds;
    }

    public double getOs_dc() {
        return os_dc;
    }

    public void setOs_dc(double os_dc) {
        this.os_dc = os_dc;
    }

    public double getOs_add() {
        return os_add;
    }

    public void setOs_add(double os_add) {
        this.os_add = os_add;
    }

    public double getOd_add() {
        return od_add;
    }

    public void setOd_add(double od_add) {
        this.od_add = od_add;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }
}
