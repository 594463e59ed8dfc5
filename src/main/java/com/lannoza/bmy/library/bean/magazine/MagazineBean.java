/*
 * Read-only data bean for one magazine entry. It holds an id, text and subtitle, a ts string, an
 * image string, the num count, and the type and key strings. Every field has only a getter, so the
 * values come from whatever fills the bean.
 */
package com.lannoza.bmy.library.bean.magazine;

import com.lannoza.bmy.base.library.bean.BaseDataBean;

/**
 * 杂志：type 商品类别，key 商品列表的筛选条件，num 浏览人数
 */
public class MagazineBean extends BaseDataBean {
    private String magazineoid;
    private String text;
    private String subtitle;
    private String ts;
    private int num;
    private String image;
    private String type;
    private String key;

    public String getMagazineoid() {
        return magazineoid;
    }

    public String getText() {
        return text;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTs() {
        return ts;
    }

    public int getNum() {
        return num;
    }

    public String getImage() {
        return image;
    }

    public String getType() {
        return type;
    }

    public String getKey() {
        return key;
    }
}
