/*
 * Carries the parameters of a face-slimming device as plain fields: six int measurements, the hbox
 * and vbox grid coordinates, and two DictBean entries for face and brow shape. Each accessor only
 * reads or writes its own field, with no range checks.
 */
package com.lannoza.bmy.app.bean.experience.comfort;

import com.lannoza.bmy.base.library.bean.BaseDataBean;
import com.lannoza.bmy.library.bean.dict.DictBean;

/**
 * 瘦脸 - 获取瘦脸设备参数
 */

public class FacialParamsBean extends BaseDataBean {
    private static final long serialVersionUID = -4375536121397960635L;

    /**
     * The int fields read 0 until set, so an unmeasured value and a real 0 look the same.
     */
    private int neareyes; //眉眼间距
    private int leglength; //腿长
    /**
     * Nothing here requires facewidthsmall to be at most facewidthbig, and the same holds for
     * eyewidthinside and eyewidthoutside.
     */
    private int facewidthsmall; //脸宽小
    private int facewidthbig; //脸宽大
    private int eyewidthinside; //眼宽内
    private int eyewidthoutside; //眼宽外
    private int hbox; // 小格横向坐标
    private int vbox; // 小格竖向坐标
    /**
     * It is null until set, and getDictface and getDictbrow return the stored DictBean itself, so
     * changes made through it show up in this bean.
     */
    private DictBean dictface; // 脸型
    private DictBean dictbrow; // 眉形


    public int getNeareyes() {
        return neareyes;
    }

    public void setNeareyes(int neareyes) {
        this.neareyes = neareyes;
    }

    public int getLeglength() {
        return leglength;
    }

    public void setLeglength(int leglength) {
        this.leglength = leglength;
    }

    public int getFacewidthsmall() {
        return facewidthsmall;
    }

    public void setFacewidthsmall(int facewidthsmall) {
        this.facewidthsmall = facewidthsmall;
    }

    public int getFacewidthbig() {
        return facewidthbig;
    }

    public void setFacewidthbig(int facewidthbig) {
        this.facewidthbig = facewidthbig;
    }

    public int getEyewidthinside() {
        return eyewidthinside;
    }

    public void setEyewidthinside(int eyewidthinside) {
        this.eyewidthinside = eyewidthinside;
    }

    public int getEyewidthoutside() {
        return eyewidthoutside;
    }

    public void setEyewidthoutside(int eyewidthoutside) {
        this.eyewidthoutside = eyewidthoutside;
    }

    public int getHbox() {
        return hbox;
    }

    public void setHbox(int hbox) {
        this.hbox = hbox;
    }

    public int getVbox() {
        return vbox;
    }

    public void setVbox(int vbox) {
        this.vbox = vbox;
    }

    public DictBean getDictface() {
        return dictface;
    }

    public void setDictface(DictBean dictface) {
        this.dictface = dictface;
    }

    public DictBean getDictbrow() {
        return dictbrow;
    }

    public void setDictbrow(DictBean dictbrow) {
        this.dictbrow = dictbrow;
    }
}
