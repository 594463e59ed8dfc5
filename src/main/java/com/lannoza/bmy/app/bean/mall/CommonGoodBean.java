/*
 * Read-only home page goods slot with image and link urls, filter key, goods type, title, summary,
 * two goods oids and an end value, all kept as Strings.
 */
package com.lannoza.bmy.app.bean.mall;

import com.lannoza.bmy.base.library.bean.BaseDataBean;

/**
 * 首页商品位：url 图片，suburl 外部链接，key 筛选条件，type 商品类别，oid1/oid2 商品oid，endts 剩余毫秒数
 */
public class CommonGoodBean extends BaseDataBean {
    private String url;
    private String suburl;
    private String key;
    private String type;
    private String title;
    private String summary;
    /**
     * Kept as a String, so a caller must parse it before using it as a number of milliseconds.
     */
    private String endts;
    private String oid1;
    private String oid2;

    public String getUrl() {
        return url;
    }

    public String getSuburl() {
        return suburl;
    }

    public String getKey() {
        return key;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public String getEndts() {
        return endts;
    }

    public String getOid1() {
        return oid1;
    }

    public String getOid2() {
        return oid2;
    }
}
