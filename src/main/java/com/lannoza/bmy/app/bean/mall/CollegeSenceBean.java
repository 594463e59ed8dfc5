/*
 * Holds the six product lists of one screen. Gson's @SerializedName binds four of them to
 * differently named JSON keys: super to sales, looking to hot, limited to flashSale and rarity to
 * priceComparison. hot is the only list of GoodsBean; the rest hold CommonGoodBean. Each getter
 * returns the stored list itself, or null if its key never arrived.
 */
package com.lannoza.bmy.app.bean.mall;

import com.google.gson.annotations.SerializedName;
import com.lannoza.bmy.base.library.bean.BaseDataBean;
import com.lannoza.bmy.library.bean.goods.GoodsBean;

import java.util.List;

public class CollegeSenceBean extends BaseDataBean {
    private final String TAG = "CollegeSenceBean";

    /**
     * {
     * "super": [
     * "",
     * ""
     * ],
     * "looking": [
     * "",
     * ""
     * ],
     * "rarity": [
     * "",
     * ""
     * ],
     * "limited": [
     * "",
     * ""
     * ]
     * }
     */

    @SerializedName("super")
    private List<CommonGoodBean> sales;

    public List<CommonGoodBean> getSales() {
        return sales;
    }

    public void setSales(List<CommonGoodBean> sales) {
        this.sales = sales;
    }

    @SerializedName("looking")
    private List<GoodsBean> hot;

    public List<GoodsBean> getHot() {
        return hot;
    }

    public void setHot(List<GoodsBean> hot) {
        this.hot = hot;
    }

    @SerializedName("limited")
    private List<CommonGoodBean> flashSale;

    public List<CommonGoodBean> getFlashSale() {
        return flashSale;
    }

    public void setFlashSale(List<CommonGoodBean> flashSale) {
        this.flashSale = flashSale;
    }

    @SerializedName("rarity")
    private List<CommonGoodBean> priceComparison;

    public List<CommonGoodBean> getPriceComparison() {
        return priceComparison;
    }

    public void setPriceComparison(List<CommonGoodBean> priceComparison) {
        this.priceComparison = priceComparison;
    }

    private List<CommonGoodBean> recommend;

    public List<CommonGoodBean> getRecommend() {
        return recommend;
    }

    public void setRecommend(List<CommonGoodBean> recommend) {
        this.recommend = recommend;
    }

    private List<CommonGoodBean> top;

    public List<CommonGoodBean> getTop() {
        return top;
    }

    public void setTop(List<CommonGoodBean> top) {
        this.top = top;
    }
}
