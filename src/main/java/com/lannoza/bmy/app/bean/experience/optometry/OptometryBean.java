/*
 * Carries one optometry record: bill identifiers and notes, two per-eye measurement groups with
 * od_ and os_ prefixes, shared values, a default flag and two dictionary entries. Every member is
 * a plain field accessor with no checks or cross-field logic, so any range or consistency rule
 * must be kept by the code that fills the bean.
 */
package com.lannoza.bmy.app.bean.experience.optometry;

import com.lannoza.bmy.base.library.bean.BaseDataBean;
import com.lannoza.bmy.library.bean.dict.DictBean;

public class OptometryBean extends BaseDataBean {


    /**
     * Version id used by Java serialization; if instances are serialized, changing it makes older
     * serialized data fail to deserialize with an InvalidClassException.
     */
    private static final long serialVersionUID = 2849722222445545710L;

    private String billoid;
    private String billts;
    private String memo;
    private String notes;

    //验光数据
    private double od_add;
    /**
     * Stored as int, unlike the double measurements beside it, so only whole values fit here and
     * in os_ax.
     */
    private int od_ax;//右眼度数 轴位
    private double od_ds;//右眼度数
    private double od_dc;//散光
    private double od_cva;

    private double os_add;
    private int os_ax;//左眼度数 轴位
    private double os_ds;//左眼度数
    private double os_dc;//散光
    private double os_cva;

    private double cva;
    /**
     * Also an int, defaulting to 0 when never set.
     */
    private int pd;
    /**
     * Defaults to false; because the field name already starts with "is", the boolean getter
     * convention gives the accessor name isIsdefault.
     */
    private boolean isdefault;

    /**
     * Both dictionary fields stay null until set, and their getters return the same reference that
     * was stored.
     */
    private DictBean ehabit;//视觉习惯
    private DictBean erequire;//视觉需求


    public String getBilloid() {
        return billoid;
    }

    public void setBilloid(String billoid) {
        this.billoid = billoid;
    }

    public String getBillts() {
        return billts;
    }

    public void setBillts(String billts) {
        this.billts = billts;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public double getOd_add() {
        return od_add;
    }

    public void setOd_add(double od_add) {
        this.od_add = od_add;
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

    public double getOs_add() {
        return os_add;
    }

    public void setOs_add(double os_add) {
        this.os_add = os_add;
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

    public int getOs_ax() {
        return os_ax;
    }

    public void setOs_ax(int os_ax) {
        this.os_ax = os_ax;
    }

    public double getOd_cva() {
        return od_cva;
    }

    public void setOd_cva(double od_cva) {
        this.od_cva = od_cva;
    }

    public double getOs_cva() {
        return os_cva;
    }

    public void setOs_cva(double os_cva) {
        this.os_cva = os_cva;
    }

    public double getCva() {
        return cva;
    }

    public void setCva(double cva) {
        this.cva = cva;
    }

    public boolean isIsdefault() {
        return isdefault;
    }

    public void setIsdefault(boolean isdefault) {
        this.isdefault = isdefault;
    }

    public DictBean getEhabit() {
        return ehabit;
    }

    public void setEhabit(DictBean ehabit) {
        this.ehabit = ehabit;
    }

    public DictBean getErequire() {
        return erequire;
    }

    public void setErequire(DictBean erequire) {
        this.erequire = erequire;
    }


}
