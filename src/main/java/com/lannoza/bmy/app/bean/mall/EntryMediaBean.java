/*
 * Read-only header media record; the type String tells how url is to be read, and suburl holds an
 * extra image.
 */
package com.lannoza.bmy.app.bean.mall;

import com.lannoza.bmy.base.library.bean.BaseDataBean;

/**
 * 系列头图：type "0" 图片，"1" 视频（url 为 "视频地址|封面地址"），suburl 副图
 */
public class EntryMediaBean extends BaseDataBean {
    private String type;
    private String url;
    private String suburl;

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getSuburl() {
        return suburl;
    }
}
