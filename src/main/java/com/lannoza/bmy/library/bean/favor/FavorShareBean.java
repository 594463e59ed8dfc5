/*
 * Favorites folder as shared, adding to FavorBean a share id plus carets and caretype strings.
 */
package com.lannoza.bmy.library.bean.favor;

public class FavorShareBean extends FavorBean {
    protected String shareoid;//心情oid
    /**
     * carets and caretype are plain strings, and no format is checked here.
     */
    protected String carets;
    protected String caretype;
    private final String TAG = "FavorShareBean";

    public String getShareoid() {
        return shareoid;
    }

    public void setShareoid(String shareoid) {
        this.shareoid = shareoid;
    }

    public String getCarets() {
        return carets;
    }

    public void setCarets(String carets) {
        this.carets = carets;
    }

    public String getCaretype() {
        return caretype;
    }

    public void setCaretype(String caretype) {
        this.caretype = caretype;
    }
}
