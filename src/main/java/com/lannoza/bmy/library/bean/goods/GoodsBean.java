/*
 * Data bean for one goods record. It holds identifiers, category, code, title and summary, the two
 * prices lprice and mprice, evaluation and sales counts, minsuggest and maxsuggest, a colour and a
 * list of images. Only the identifiers, category, code, title, summary, lprice and images have
 * setters; the other fields can only be read once filled. The fields are protected so that
 * subclasses share them.
 */
package com.lannoza.bmy.library.bean.goods;

import com.lannoza.bmy.base.library.bean.BaseDataBean;

import java.util.List;

/**
 * 商品：xcategory 商品类别（F 镜架，S 太阳镜，C 隐形眼镜，L 镜片，A 配件）
 */
public class GoodsBean extends BaseDataBean {
    protected String goodsoid;
    protected String goodsosid;
    /**
     * A plain string, so any letter is accepted, including ones outside those listed above.
     */
    protected String xcategory;
    protected String goodscode;
    protected String goodstitle;
    protected String goodssummary;
    /**
     * Prices are doubles, so arithmetic on them can round: 0.1 + 0.2 gives 0.30000000000000004.
     */
    protected double lprice;
    protected double mprice;
    protected int evacount;
    protected int totalsales;
    protected String uimark;
    /**
     * Kept as strings, so they must be parsed before any numeric comparison.
     */
    protected String minsuggest;
    protected String maxsuggest;
    protected String fcolor;
    /**
     * Null until it is set; entries are told apart by GoodsImageBean.imageorder.
     */
    protected List<GoodsImageBean> images;

    public String getGoodsoid() {
        return goodsoid;
    }

    public void setGoodsoid(String goodsoid) {
        this.goodsoid = goodsoid;
    }

    public String getGoodsosid() {
        return goodsosid;
    }

    public void setGoodsosid(String goodsosid) {
        this.goodsosid = goodsosid;
    }

    public String getXcategory() {
        return xcategory;
    }

    public void setXcategory(String xcategory) {
        this.xcategory = xcategory;
    }

    public String getGoodscode() {
        return goodscode;
    }

    public void setGoodscode(String goodscode) {
        this.goodscode = goodscode;
    }

    public String getGoodstitle() {
        return goodstitle;
    }

    public void setGoodstitle(String goodstitle) {
        this.goodstitle = goodstitle;
    }

    public String getGoodssummary() {
        return goodssummary;
    }

    public void setGoodssummary(String goodssummary) {
        this.goodssummary = goodssummary;
    }

    public double getLprice() {
        return lprice;
    }

    public void setLprice(double lprice) {
        this.lprice = lprice;
    }

    public double getMprice() {
        return mprice;
    }

    public int getEvacount() {
        return evacount;
    }

    public int getTotalsales() {
        return totalsales;
    }

    public String getUimark() {
        return uimark;
    }

    public String getMinsuggest() {
        return minsuggest;
    }

    public String getMaxsuggest() {
        return maxsuggest;
    }

    public String getFcolor() {
        return fcolor;
    }

    /**
     * Returns the stored list itself, so changes the caller makes show in this bean.
     */
    public List<GoodsImageBean> getImages() {
        return images;
    }

    public void setImages(List<GoodsImageBean> images) {
        this.images = images;
    }
}
