/*
 * Item data for lists and grids, holding a name, value, type and either a local image resource or
 * an image url. The int and String image constructors set local to true and false respectively,
 * while the two-argument constructor leaves image at 0, imageurl null and local false.
 */
package com.lannoza.bmy.base.library.bean;

/**
 * 列表、表格等适配器使用的通用数据：local 为 true 时显示本地图片 image，否则显示网络图片 imageurl
 */
public class BaseAdapterVo extends BaseDataBean {
    private String name;
    private String value;
    private String type;
    private int image;
    private String imageurl;
    /**
     * Only the constructors keep this in step with the image fields; setImage and setImageurl
     * leave it unchanged, so callers must set it themselves.
     */
    private boolean local;

    public BaseAdapterVo() {
    }

    public BaseAdapterVo(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public BaseAdapterVo(String name, String value, int image) {
        // Delegates so name and value are assigned in one place.
        this(name, value);
        this.image = image;
        this.local = true;
    }

    public BaseAdapterVo(String name, String value, String imageurl) {
        this(name, value);
        this.imageurl = imageurl;
        this.local = false;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getImage() {
        return image;
    }

    public void setImage(int image) {
        this.image = image;
    }

    public String getImageurl() {
        return imageurl;
    }

    public void setImageurl(String imageurl) {
        this.imageurl = imageurl;
    }

    public boolean isLocal() {
        return local;
    }

    public void setLocal(boolean local) {
        this.local = local;
    }
}
