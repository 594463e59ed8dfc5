/*
 * Read-only series title with name, tag, subhead and a goods count that defaults to 0.
 */
package com.lannoza.bmy.app.bean.mall;

import com.lannoza.bmy.base.library.bean.BaseDataBean;

/**
 * 系列标题：value 名称，tag 编码，subhead 副标题，num 商品数
 */
public class EntryTitleBean extends BaseDataBean {
    private String value;
    private String tag;
    private String subhead;
    private int num;

    public String getValue() {
        return value;
    }

    public String getTag() {
        return tag;
    }

    public String getSubhead() {
        return subhead;
    }

    public int getNum() {
        return num;
    }
}
