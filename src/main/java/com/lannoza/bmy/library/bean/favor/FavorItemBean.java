/*
 * Goods entry inside a favorites folder: extends GoodsBean with its own entry id, the id of the
 * folder it belongs to, and a category string.
 */
package com.lannoza.bmy.library.bean.favor;

import com.lannoza.bmy.library.bean.goods.GoodsBean;

/**
 * 收藏packAge详细
 *
 */
public class FavorItemBean extends GoodsBean{
    private final String TAG="FavorItemBean";
    /**
     * Id of the folder entry itself, separate from favoriteoid.
     */
    private String itemoid;
    private String favoriteoid;//收藏夹oid

    private String category;

    public String getItemoid() {
        return itemoid;
    }

    public void setItemoid(String itemoid) {
        this.itemoid = itemoid;
    }

    public String getFavoriteoid() {
        return favoriteoid;
    }

    public void setFavoriteoid(String favoriteoid) {
        this.favoriteoid = favoriteoid;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }
}
