/*
 * Carries one clens item: identifier, code, title, summary and model strings, a degrees string,
 * eight dictionary-valued attributes, three int degree fields, sales and stock counts, two prices,
 * a ts string and images. Every accessor reads or writes one field directly. Nothing parses
 * degrees or checks it against the int degree fields, so keeping them in step is up to the code
 * that fills the bean.
 */
package com.lannoza.bmy.app.bean.goods.clens;

import com.lannoza.bmy.base.library.bean.BaseDataBean;
import com.lannoza.bmy.library.bean.dict.DictValueBean;
import com.lannoza.bmy.library.bean.goods.GoodsImageBean;

import java.util.List;

public class ClensBean extends BaseDataBean {
    //region======================================字段
    private String clensoid;
    /**
     * Identity and text fields default to null until their setters run.
     */
    private String clenscode;
    private String clenstitle;
    private String clenssummary;
    private String clensmodel;
    /**
     * Kept as raw text; getDegrees returns it exactly as set, null included.
     */
    private String degrees;
    /**
     * Each dictionary attribute is a separate DictValueBean reference that can be null on its own,
     * so a reader has to null-check each one before using it.
     */
    private DictValueBean xbrand;
    private DictValueBean xtextures;
    private DictValueBean xcycle;
    private DictValueBean xwater;
    private DictValueBean xdiameter;
    private DictValueBean xbasecurve;
    private DictValueBean xcolor;
    private DictValueBean xfunction;
    /**
     * Primitive ints, so an unset min, mid or max reads as 0, and no setter keeps min at most mid
     * at most max; for example, setMindegree(600) with maxdegree left at 0 is accepted.
     */
    private int mindegree;
    private int middegree;
    private int maxdegree;
    /**
     * Counts default to 0, and their setters do no bounds check.
     */
    private int salesquantity;
    private int stockquantity;
    /**
     * Double prices carry binary rounding; for example, 0.1 * 3 evaluates to 0.30000000000000004.
     */
    private double mprice;
    private double lprice;
    /**
     * Stored as text and never parsed here.
     */
    private String ts;

    /**
     * Null until setImages runs; the setter keeps the caller's list, so both sides share one list
     * object.
     */
    private List<GoodsImageBean> images;
    //endregion

    //region======================================get/set

    public String getDegrees() {
        return degrees;
    }

    public void setDegrees(String degrees) {
        this.degrees = degrees;
    }

    public List<GoodsImageBean> getImages() {
        return images;
    }

    public void setImages(List<GoodsImageBean> images) {
        this.images = images;
    }

    public String getClensoid() {
        return clensoid;
    }

    public void setClensoid(String clensoid) {
        this.clensoid = clensoid;
    }

    public String getClenscode() {
        return clenscode;
    }

    public void setClenscode(String clenscode) {
        this.clenscode = clenscode;
    }

    public String getClenstitle() {
        return clenstitle;
    }

    public void setClenstitle(String clenstitle) {
        this.clenstitle = clenstitle;
    }

    public String getClenssummary() {
        return clenssummary;
    }

    public void setClenssummary(String clenssummary) {
        this.clenssummary = clenssummary;
    }

    public String getClensmodel() {
        return clensmodel;
    }

    public void setClensmodel(String clensmodel) {
        this.clensmodel = clensmodel;
    }

    public DictValueBean getXbrand() {
        return xbrand;
    }

    public void setXbrand(DictValueBean xbrand) {
        this.xbrand = xbrand;
    }

    public DictValueBean getXtextures() {
        return xtextures;
    }

    public void setXtextures(DictValueBean xtextures) {
        this.xtextures = xtextures;
    }

    public DictValueBean getXcycle() {
        return xcycle;
    }

    public void setXcycle(DictValueBean xcycle) {
        this.xcycle = xcycle;
    }

    public DictValueBean getXwater() {
        return xwater;
    }

    public void setXwater(DictValueBean xwater) {
        this.xwater = xwater;
    }

    public DictValueBean getXdiameter() {
        return xdiameter;
    }

    public void setXdiameter(DictValueBean xdiameter) {
        this.xdiameter = xdiameter;
    }

    public DictValueBean getXbasecurve() {
        return xbasecurve;
    }

    public void setXbasecurve(DictValueBean xbasecurve) {
        this.xbasecurve = xbasecurve;
    }

    public DictValueBean getXcolor() {
        return xcolor;
    }

    public void setXcolor(DictValueBean xcolor) {
        this.xcolor = xcolor;
    }

    public DictValueBean getXfunction() {
        return xfunction;
    }

    public void setXfunction(DictValueBean xfunction) {
        this.xfunction = xfunction;
    }

    public int getMindegree() {
        return mindegree;
    }

    public void setMindegree(int mindegree) {
        this.mindegree = mindegree;
    }

    public int getMiddegree() {
        return middegree;
    }

    public void setMiddegree(int middegree) {
        this.middegree = middegree;
    }

    public int getMaxdegree() {
        return maxdegree;
    }

    public void setMaxdegree(int maxdegree) {
        this.maxdegree = maxdegree;
    }

    public int getSalesquantity() {
        return salesquantity;
    }

    public void setSalesquantity(int salesquantity) {
        this.salesquantity = salesquantity;
    }

    public int getStockquantity() {
        return stockquantity;
    }

    public void setStockquantity(int stockquantity) {
        this.stockquantity = stockquantity;
    }

    public double getMprice() {
        return mprice;
    }

    public void setMprice(double mprice) {
        this.mprice = mprice;
    }

    public double getLprice() {
        return lprice;
    }

    public void setLprice(double lprice) {
        this.lprice = lprice;
    }

    public String getTs() {
        return ts;
    }

    public void setTs(String ts) {
        this.ts = ts;
    }

    //endregion
}
