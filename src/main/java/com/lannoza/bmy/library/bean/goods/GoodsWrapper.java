/*
 * Read-only bean for one page of goods: list holds that page's GoodsBean items, alongside page and
 * totalpage.
 */
package com.lannoza.bmy.library.bean.goods;

import com.lannoza.bmy.base.library.bean.BaseDataBean;

import java.util.List;

/**
 * 商品分页数据：totalpage 总页数，page 当前页，list 商品
 */
public class GoodsWrapper extends BaseDataBean {
    private int totalpage;
    private int page;
    private List<GoodsBean> list;

    public int getTotalpage() {
        return totalpage;
    }

    public int getPage() {
        return page;
    }

    public List<GoodsBean> getList() {
        return list;
    }
}
