/*
 * Read-only bean for one goods picture: its imageorder slot, which picks the role listed above,
 * and the two file strings imagefile and imagefilec.
 */
package com.lannoza.bmy.library.bean.goods;

import com.lannoza.bmy.base.library.bean.BaseDataBean;

/**
 * 商品图片：imageorder 2 缩略图，3-9 轮播图，11-99 详情图，100/101 列表单列/双列图
 */
public class GoodsImageBean extends BaseDataBean {
    private int imageorder;
    private String imagefile;
    private String imagefilec;

    public int getImageorder() {
        return imageorder;
    }

    public String getImagefile() {
        return imagefile;
    }

    public String getImagefilec() {
        return imagefilec;
    }
}
