/*
 * Read-only page of results with the total page count and that page's items of type T.
 */
package com.lannoza.bmy.base.library.bean;

import java.util.List;

/**
 * 分页数据
 */
public class BasePagerBean<T> extends BaseDataBean {
    private int totalpage;
    private List<T> list;

    public int getTotalpage() {
        return totalpage;
    }

    public List<T> getList() {
        return list;
    }
}
