/*
 * Extends a dictionary value with a list of child dictionary values; the list stays null until
 * set, and the setter keeps the caller's list object rather than a copy.
 */
package com.lannoza.bmy.app.bean.goods;

import com.lannoza.bmy.library.bean.dict.DictValueBean;

import java.util.List;

/** 标签数据
 */
public class TagBean extends DictValueBean {
    //region======================================字段

    private final String TagBean = "TagBean";
    private List<DictValueBean> sublist;

    //endregion

    //region======================================get/set

    public List<DictValueBean> getSublist() {
        return sublist;
    }

    public void setSublist(List<DictValueBean> sublist) {
        this.sublist = sublist;
    }

    //endregion
}
