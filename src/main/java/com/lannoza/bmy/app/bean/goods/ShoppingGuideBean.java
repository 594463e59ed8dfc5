/*
 * Read-only shopping guide entry holding an image, a filter key and a display text, all as
 * Strings.
 */
package com.lannoza.bmy.app.bean.goods;

import com.lannoza.bmy.base.library.bean.BaseDataBean;

/**
 * 导购：image 图片，key 筛选条件，text 名称
 */
public class ShoppingGuideBean extends BaseDataBean {
    private String image;
    private String key;
    private String text;

    public String getImage() {
        return image;
    }

    public String getKey() {
        return key;
    }

    public String getText() {
        return text;
    }
}
