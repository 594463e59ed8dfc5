/*
 * Carries one coupon tied to a marketing campaign as plain data on BaseDataBean. Each field has a
 * getter and setter that store and return it unchanged, with no checks or conversions between
 * fields. Unset text fields read as null and unset numbers as 0.
 */
package com.lannoza.bmy.app.bean.order;

import com.lannoza.bmy.base.library.bean.BaseDataBean;

public class CouponBean extends BaseDataBean {
    private final String CouponBean = "CouponBean";
    /**
     * {//优惠券
     * "marketoid": "mkt001",
     * "ticketoid": "fc13acf503e440ce9ace6de1341f533b",
     * "ticketcode": "jacs",
     * "ticketdr": 0,
     * "createts": "2018-03-25 00:43:53",
     * "deno": 10,
     * "realdeno": 10,
     * "marketname": "商个",
     * "usescope": "1",
     * "marketendts": "2018-03-31 00:00:00",
     * "image": ""
     * }
     */

    private String marketoid;// “存放大营销活动的OID”
    private String ticketoid;// “优惠券主表的主键”
    private String ticketcode;//“优惠券号码”
    /**
     * An int flag, not a boolean: the sample carries 0, and an absent value also reads as 0, so
     * the two cannot be told apart.
     */
    private int ticketdr;//“删除标记”
    private String createts;//“创建时间”
    /**
     * The face value is a whole-number int while the actual amount below is a float. In the sample
     * both are 10, but only realdeno can hold a fraction, and as a float it cannot represent
     * amounts like 0.1 exactly.
     */
    private int deno;//"优惠券面额"
    private float realdeno;//“实际金额”
    private String marketname;//“大营销活动名称”
    private String usescope;//"使用范围"
    /**
     * Kept as a string in the sample's yyyy-MM-dd HH:mm:ss shape, like createts, so it must be
     * parsed before it can be compared against the current time.
     */
    private String marketendts;//“营销活动结束时间”
    private String image;//“营销活动的图片”

    public String getMarketoid() {
        return marketoid;
    }

    public void setMarketoid(String marketoid) {
        this.marketoid = marketoid;
    }

    public String getTicketoid() {
        return ticketoid;
    }

    public void setTicketoid(String ticketoid) {
        this.ticketoid = ticketoid;
    }

    public String getTicketcode() {
        return ticketcode;
    }

    public void setTicketcode(String ticketcode) {
        this.ticketcode = ticketcode;
    }

    public int getTicketdr() {
        return ticketdr;
    }

    public void setTicketdr(int ticketdr) {
        this.ticketdr = ticketdr;
    }

    public String getCreatets() {
        return createts;
    }

    public void setCreatets(String createts) {
        this.createts = createts;
    }

    public int getDeno() {
        return deno;
    }

    public void setDeno(int deno) {
        this.deno = deno;
    }

    public float getRealdeno() {
        return realdeno;
    }

    public void setRealdeno(float realdeno) {
        this.realdeno = realdeno;
    }

    public String getMarketname() {
        return marketname;
    }

    public void setMarketname(String marketname) {
        this.marketname = marketname;
    }

    public String getUsescope() {
        return usescope;
    }

    public void setUsescope(String usescope) {
        this.usescope = usescope;
    }

    public String getMarketendts() {
        return marketendts;
    }

    public void setMarketendts(String marketendts) {
        this.marketendts = marketendts;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
