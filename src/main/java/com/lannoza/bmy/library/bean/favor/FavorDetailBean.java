package com.lannoza.bmy.library.bean.favor;

import java.util.List;

/**
 * customeroid     客户oid
 * customername    用户名
 * favoriteoid     收藏夹Oid
 * favoritename     收藏夹名称
 * items           commodity []  商品信息
 * tags             标签(多个，逗号分隔)
 * ts              收藏夹创建时间
 */
public class FavorDetailBean extends FavorBean {
    /**
     * Adds the goods of this favorite to the summary fields. It stays null until set.
     */
    protected List<FavorItemBean> items;
    private final String TAG = "FavorDetailBean";

    public List<FavorItemBean> getItems() {
        return items;
    }

    public void setItems(List<FavorItemBean> items) {
        this.items = items;
    }
}
