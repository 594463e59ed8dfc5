/*
 * Describes one favorites folder: owner ids, folder id, name, description, tags, a goods count,
 * creation time and an image, through getters and setters. FavorDetailBean and FavorShareBean
 * extend it and inherit its protected fields.
 */
package com.lannoza.bmy.library.bean.favor;

import com.lannoza.bmy.base.library.bean.BaseDataBean;

import java.util.List;

/**
 * 收藏夹
 * <p/>
 * customeroid     客户oid
 * customername    用户名
 * favoriteoid     收藏夹Oid
 * favoritename     收藏夹名称
 * tags             标签（多个，逗号分隔）
 * qty              商品数量
 * ts              收藏夹创建时间
 */
public class FavorBean extends BaseDataBean {
    protected String customeroid;
    protected String customername;
    protected String favoriteoid;
    protected String favoritename;
    protected String favoritedesc;
    /**
     * Tags are held as a list of strings; no comma splitting happens in this class.
     */
    protected List<String> tags;
    /**
     * Number of goods in the folder; as a primitive it reads 0 when never set.
     */
    protected int qty;
    private int itemcount;
    /**
     * Folder creation time, kept as a raw string.
     */
    protected String ts;
    protected String image;
    private final String TAG = "FavorBean";

    public int getQty() {
        return qty;
    }

    public void setQty(int qty) {
        this.qty = qty;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getTs() {
        return ts;
    }

    public void setTs(String ts) {
        this.ts = ts;
    }

    public String getFavoritedesc() {
        return favoritedesc;
    }

    public void setFavoritedesc(String favoritedesc) {
        this.favoritedesc = favoritedesc;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public String getFavoritename() {
        return favoritename;
    }

    public void setFavoritename(String favoritename) {
        this.favoritename = favoritename;
    }

    public String getCustomername() {
        return customername;
    }

    public void setCustomername(String customername) {
        this.customername = customername;
    }

    public String getCustomeroid() {
        return customeroid;
    }

    public void setCustomeroid(String customeroid) {
        this.customeroid = customeroid;
    }

    /**
     * Folder id; FavorItemBean carries the same field on each goods entry to link it to its
     * folder.
     */
    public String getFavoriteoid() {
        return favoriteoid;
    }

    public void setFavoriteoid(String favoriteoid) {
        this.favoriteoid = favoriteoid;
    }
}
