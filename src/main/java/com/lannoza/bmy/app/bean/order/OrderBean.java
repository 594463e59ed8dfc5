/*
 * Carries one order document as plain data on BaseDataBean: customer details, two timestamps, a
 * delete flag, discount, amount, a custom field and one nested GoodsBean. Getters and setters
 * store and return values unchanged, and nothing is validated or computed from other fields. Unset
 * strings and the nested goods read as null, and unset numbers read as 0.
 */
package com.lannoza.bmy.app.bean.order;

import com.lannoza.bmy.base.library.bean.BaseDataBean;
import com.lannoza.bmy.library.bean.goods.GoodsBean;

public class OrderBean extends BaseDataBean {
    private final String OrderBean = "OrderBean";

    /**
     * Returns the literal text rather than reading the field of the same name; both hold the same
     * string, but changing one would not change the other.
     */
    public String getOrderBean() {
        return "OrderBean";
    }

    /**
     * {//订单单据
     * "orderdocoid": "FD5329BAD80249B6AB98CE0FC98380E0",
     * "customeroid": "AD010",
     * "xcategory": "xcategory2",
     * "ordercode": "",
     * "customername": "",
     * "customercontact": "",
     * "customeraddr": "",
     * "customerzipcode": "",
     * "orderts": "2017-11-23 00:00:00",
     * "orderts2": "2017-11-23 00:00:00",
     * "ordermemo1": "",
     * "dr": 0,
     * "discountrate": 0,
     * "orderamout": 13500,
     * "def1": "",
     * "ts": "2017-11-30 22:27:40"
     * }
     */

    private String orderdocoid;
    private String customeroid;//客户oid
    private String xcategory;//是否是当天快递
    private String ordercode;//订单编码
    private String customername;//顾客姓名
    private String customercontact;//顾客联系方式
    private String customeraddr;//顾客地址
    private String customerzipcode;//顾客邮编
    /**
     * Both timestamps are kept as strings in yyyy-MM-dd HH:mm:ss form, as in the sample. Nothing
     * here parses them, so ordering or date arithmetic must parse them first.
     */
    private String orderts;//订单时间
    private String orderts2;//支付时间。
    private String ordermemo1;//订单备注
    /**
     * An int flag: it is 0 in the sample and also 0 when the value is absent, so the two look the
     * same.
     */
    private int dr;//删除
    /**
     * A double that defaults to 0.0; nothing in this class applies it to orderamout, and the two
     * are only stored side by side.
     */
    private double discountrate;//折扣
    /**
     * Money is stored as a double: whole values like the sample's 13500 are exact, but decimals
     * such as 0.1 are not, so sums can drift by tiny fractions.
     */
    private double orderamout;//订单金额
    private String def1;//自定义项
    private String ts;//时间戳
    /**
     * A single nested GoodsBean, not a list, so one order document carries at most one goods
     * object here; it is null when unset.
     */
    private GoodsBean goods;

    public String getOrderdocoid() {
        return orderdocoid;
    }

    public void setOrderdocoid(String orderdocoid) {
        this.orderdocoid = orderdocoid;
    }

    public String getCustomeroid() {
        return customeroid;
    }

    public void setCustomeroid(String customeroid) {
        this.customeroid = customeroid;
    }

    public String getXcategory() {
        return xcategory;
    }

    public void setXcategory(String xcategory) {
        this.xcategory = xcategory;
    }

    public String getOrdercode() {
        return ordercode;
    }

    public void setOrdercode(String ordercode) {
        this.ordercode = ordercode;
    }

    public String getCustomername() {
        return customername;
    }

    public void setCustomername(String customername) {
        this.customername = customername;
    }

    public String getCustomercontact() {
        return customercontact;
    }

    public void setCustomercontact(String customercontact) {
        this.customercontact = customercontact;
    }

    public String getCustomeraddr() {
        return customeraddr;
    }

    public void setCustomeraddr(String customeraddr) {
        this.customeraddr = customeraddr;
    }

    public String getCustomerzipcode() {
        return customerzipcode;
    }

    public void setCustomerzipcode(String customerzipcode) {
        this.customerzipcode = customerzipcode;
    }

    public String getOrderts() {
        return orderts;
    }

    public void setOrderts(String orderts) {
        this.orderts = orderts;
    }

    public String getOrderts2() {
        return orderts2;
    }

    public void setOrderts2(String orderts2) {
        this.orderts2 = orderts2;
    }

    public String getOrdermemo1() {
        return ordermemo1;
    }

    public void setOrdermemo1(String ordermemo1) {
        this.ordermemo1 = ordermemo1;
    }

    public int getDr() {
        return dr;
    }

    public void setDr(int dr) {
        this.dr = dr;
    }

    public double getDiscountrate() {
        return discountrate;
    }

    public void setDiscountrate(double discountrate) {
        this.discountrate = discountrate;
    }

    public double getOrderamout() {
        return orderamout;
    }

    public void setOrderamout(double orderamout) {
        this.orderamout = orderamout;
    }

    public String getDef1() {
        return def1;
    }

    public void setDef1(String def1) {
        this.def1 = def1;
    }

    public String getTs() {
        return ts;
    }

    public void setTs(String ts) {
        this.ts = ts;
    }

    public GoodsBean getGoods() {
        return goods;
    }

    public void setGoods(GoodsBean goods) {
        this.goods = goods;
    }
}
