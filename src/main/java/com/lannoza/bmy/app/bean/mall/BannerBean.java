/*
 * Carries one banner record as plain data on top of BaseDataBean: every value is a private String
 * with a matching getter and setter, and nothing is checked or derived. Each getter returns
 * whatever was last set, or null if nothing was. The first eight fields mirror the keys of the
 * structure shown below one for one.
 */
package com.lannoza.bmy.app.bean.mall;

import com.lannoza.bmy.base.library.bean.BaseDataBean;

/**
 * 首页顶部banner
 */

public class BannerBean extends BaseDataBean {

    /**
     * banner结构
     * {
     * "banneroid": "797d8075f3a9449bb3f6cce3256f35fc",
     * "bannertitle": "简单生活",
     * "bannertypeoid": "HJ001",
     * "bannertypename": "幻境系列",
     * "bannerimpl": "1",
     * "bannerorder": "1",
     * "bannerzoneoid": "BZ001",
     * "bannerzonename": "商城首页"
     * }
     */

    private static final long serialVersionUID = 4386882283446282720L;
    /**
     * banneroid : 797d8075f3a9449bb3f6cce3256f35fc
     * bannertitle : 简单生活
     * bannertypeoid : HJ001
     * bannertypename : 幻境系列
     * bannerimpl : 1
     * bannerorder : 1
     * bannerzoneoid : BZ001
     * bannerzonename : 商城首页
     */

    private String banneroid;
    private String bannertitle;
    private String bannertypeoid;
    private String bannertypename;
    private String bannerimpl;
    /**
     * Held as text although the sample value is a number, so ordering banners by it needs parsing
     * first: compared as strings, "10" sorts before "2".
     */
    private String bannerorder;
    private String bannerzoneoid;
    private String bannerzonename;
    /**
     * This is the only camel-cased field and the only one missing from the sample structure, so
     * any name-based mapping needs a key spelled exactly bannerImage.
     */
    private String bannerImage;


    public String getBanneroid() {
        return banneroid;
    }

    public void setBanneroid(String banneroid) {
        this.banneroid = banneroid;
    }

    public String getBannertitle() {
        return bannertitle;
    }

    public void setBannertitle(String bannertitle) {
        this.bannertitle = bannertitle;
    }

    public String getBannertypeoid() {
        return bannertypeoid;
    }

    public void setBannertypeoid(String bannertypeoid) {
        this.bannertypeoid = bannertypeoid;
    }

    public String getBannertypename() {
        return bannertypename;
    }

    public void setBannertypename(String bannertypename) {
        this.bannertypename = bannertypename;
    }

    public String getBannerimpl() {
        return bannerimpl;
    }

    public void setBannerimpl(String bannerimpl) {
        this.bannerimpl = bannerimpl;
    }

    public String getBannerorder() {
        return bannerorder;
    }

    public void setBannerorder(String bannerorder) {
        this.bannerorder = bannerorder;
    }

    public String getBannerzoneoid() {
        return bannerzoneoid;
    }

    public void setBannerzoneoid(String bannerzoneoid) {
        this.bannerzoneoid = bannerzoneoid;
    }

    public String getBannerzonename() {
        return bannerzonename;
    }

    public void setBannerzonename(String bannerzonename) {
        this.bannerzonename = bannerzonename;
    }

    public String getBannerImage() {
        return bannerImage;
    }

    public void setBannerImage(String bannerImage) {
        this.bannerImage = bannerImage;
    }
}
