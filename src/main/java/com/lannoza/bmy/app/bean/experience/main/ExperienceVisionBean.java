/*
 * Holds one vision-experience record as plain fields with no logic: each getter returns the stored
 * value, each setter overwrites it, and nothing links the fields to each other.
 */
package com.lannoza.bmy.app.bean.experience.main;

import com.lannoza.bmy.base.library.bean.BaseDataBean;

public class ExperienceVisionBean extends BaseDataBean {
    /**
     * Boxed Double rather than double, so an unset left or right value stays null instead of
     * reading as 0.0, and unboxing it into a double without a null check throws a
     * NullPointerException.
     */
    private Double degreeleft;
    private Double degreeright;
    private String degreecomfort;
    private String degreebeauty;
    /**
     * Integer rather than int, so it can also be null when never set.
     */
    private Integer degreeperfect;
    private String spacename;
    private String spaceoid;

    public Double getDegreeleft() {
        return degreeleft;
    }

    public void setDegreeleft(Double degreeleft) {
        this.degreeleft = degreeleft;
    }

    public Double getDegreeright() {
        return degreeright;
    }

    public void setDegreeright(Double degreeright) {
        this.degreeright = degreeright;
    }

    public String getDegreecomfort() {
        return degreecomfort;
    }

    public void setDegreecomfort(String degreecomfort) {
        this.degreecomfort = degreecomfort;
    }

    public String getDegreebeauty() {
        return degreebeauty;
    }

    public void setDegreebeauty(String degreebeauty) {
        this.degreebeauty = degreebeauty;
    }

    public Integer getDegreeperfect() {
        return degreeperfect;
    }

    public void setDegreeperfect(Integer degreeperfect) {
        this.degreeperfect = degreeperfect;
    }

    public String getSpacename() {
        return spacename;
    }

    public void setSpacename(String spacename) {
        this.spacename = spacename;
    }

    public String getSpaceoid() {
        return spaceoid;
    }

    public void setSpaceoid(String spaceoid) {
        this.spaceoid = spaceoid;
    }
}
