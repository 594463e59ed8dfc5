/*
 * Carries one accessory item: identifier and descriptive text, type and brand as dictionary
 * values, two prices, sales and stock counts, a ts string and a list of images. Each accessor only
 * reads or writes its own field, with no validation or derived values.
 */
package com.lannoza.bmy.app.bean.goods.accessory;

import com.lannoza.bmy.base.library.bean.BaseDataBean;
import com.lannoza.bmy.library.bean.dict.DictValueBean;
import com.lannoza.bmy.library.bean.goods.GoodsImageBean;

import java.util.List;

public class AccessoryBean extends BaseDataBean {
    //region======================================字段

    private final String TAG = "AccessoryBean";
    /**
     * String identity fields start as null, while the numeric fields below default to 0 or 0.0, so
     * a partly filled bean yields nulls and zeros rather than errors.
     */
    private String accessoryoid;
    private String accessorycode;
    private String accessorytitle;
    private String accessorysummary;
    private String accessorymodel;
    private DictValueBean accessorytype;
    private DictValueBean xbrand;
    /**
     * Prices are double, so arithmetic on them carries binary rounding, e.g. 0.1 + 0.2 evaluates
     * to 0.30000000000000004.
     */
    private double mprice;
    private double lprice;
    /**
     * Plain int counts; their setters accept any value, negative ones included.
     */
    private int salesquantity;
    private int stockquantity;
    /**
     * Kept as an unparsed String.
     */
    private String ts;

    /**
     * Null until set; setImages keeps the caller's list object, so later changes to that list show
     * through getImages.
     */
    private List<GoodsImageBean> images;

    //endregion

    //region======================================get/set

    public String getAccessoryoid() {
        return accessoryoid;
    }

    public void setAccessoryoid(String accessoryoid) {
        this.accessoryoid = accessoryoid;
    }

    public String getAccessorycode() {
        return accessorycode;
    }

    public void setAccessorycode(String accessorycode) {
        this.accessorycode = accessorycode;
    }

    public String getAccessorytitle() {
        return accessorytitle;
    }

    public void setAccessorytitle(String accessorytitle) {
        this.accessorytitle = accessorytitle;
    }

    public String getAccessorysummary() {
        return accessorysummary;
    }

    public void setAccessorysummary(String accessorysummary) {
        this.accessorysummary = accessorysummary;
    }

    public String getAccessorymodel() {
        return accessorymodel;
    }

    public void setAccessorymodel(String accessorymodel) {
        this.accessorymodel = accessorymodel;
    }

    public DictValueBean getAccessorytype() {
        return accessorytype;
    }

    public void setAccessorytype(DictValueBean accessorytype) {
        this.accessorytype = accessorytype;
    }

    public DictValueBean getXbrand() {
        return xbrand;
    }

    public void setXbrand(DictValueBean xbrand) {
        this.xbrand = xbrand;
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

    public String getTs() {
        return ts;
    }

    public void setTs(String ts) {
        this.ts = ts;
    }

    public List<GoodsImageBean> getImages() {
        return images;
    }

    public void setImages(List<GoodsImageBean> images) {
        this.images = images;
    }

    //endregion
}
