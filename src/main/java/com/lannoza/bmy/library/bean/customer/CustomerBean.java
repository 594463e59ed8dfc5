/*
 * Holds a customer's profile as plain string fields with getters and setters, on top of
 * BaseDataBean. Each field except customerlevelname has the same name as a preference key that
 * BaseBmyFragmentActivity.logout removes, so the stored copy of a profile is cleared field by
 * field.
 */
package com.lannoza.bmy.library.bean.customer;

import com.lannoza.bmy.base.library.bean.BaseDataBean;

public class CustomerBean extends BaseDataBean {
    /**
     * Fixed serialization id, so compatible changes to the class do not break reading instances
     * serialized earlier.
     */
    private static final long serialVersionUID = -9055120691845682249L;
    /**
     * Customer object id; its stored copy under the same key is what every isLogin check looks
     * for.
     */
    private String customeroid;
    private String customername;
    private String customercode;
    private String customerlevel;
    private String mobile;
    /**
     * The QQ and WeChat accounts are also among the keys removed at logout.
     */
    private String qqaccount;
    private String wxaccount;
    private String bmyaccount;
    /**
     * lastts and regts stay as yyyyMMdd strings; nothing here parses or checks them.
     */
    private String lastts;
    /**
     * Filled only when remember-password was chosen, and removed from preferences with the other
     * keys at logout.
     */
    private String looeyemark;
    private String avatar;
    private String regts;
    private String customerlevelname;


    public String getCustomerlevelname() {
        return customerlevelname;
    }

    public void setCustomerlevelname(String customerlevelname) {
        this.customerlevelname = customerlevelname;
    }

    public String getQqaccount() {
        return qqaccount;
    }

    public void setQqaccount(String qqaccount) {
        this.qqaccount = qqaccount;
    }

    public String getWxaccount() {
        return wxaccount;
    }

    public void setWxaccount(String wxaccount) {
        this.wxaccount = wxaccount;
    }

    /**
     * 客户编码
     */
    public String getCustomercode() {
        return customercode;
    }

    public void setCustomercode(String customercode) {
        this.customercode = customercode;
    }

    /**
     * 注册时间 yyyyMMdd
     */
    public String getRegts() {
        return regts;
    }

    public void setRegts(String regts) {
        this.regts = regts;
    }

    /**
     * 等级
     */
    public String getCustomerlevel() {
        return customerlevel;
    }

    public void setCustomerlevel(String customerlevel) {
        this.customerlevel = customerlevel;
    }

    /**
     * 上次登录时间 yyyyMMdd
     */
    public String getLastts() {
        return lastts;
    }

    public void setLastts(String lastts) {
        this.lastts = lastts;
    }

    /**
     * 勾选了记住密码则返回，下次自动登录填写的密码
     */
    public String getLooeyemark() {
        return looeyemark;
    }

    public void setLooeyemark(String looeyemark) {
        this.looeyemark = looeyemark;
    }

    /**
     * 手机号
     */
    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    /**
     * 客户账号
     */
    public String getBmyaccount() {
        return bmyaccount;
    }

    public void setBmyaccount(String bmyaccount) {
        this.bmyaccount = bmyaccount;
    }

    /**
     * 头像地址
     */
    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getCustomeroid() {
        return customeroid;
    }

    public void setCustomeroid(String customeroid) {
        this.customeroid = customeroid;
    }

    public String getCustomername() {
        return customername;
    }

    public void setCustomername(String customername) {
        this.customername = customername;
    }
}
