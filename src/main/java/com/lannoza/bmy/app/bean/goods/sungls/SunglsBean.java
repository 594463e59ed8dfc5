/*
 * Holds one sunglasses product: ids and descriptive strings, seven DictValueBean attributes, two
 * prices, ExtBean extras, tags and a list of SunglsDocBean variants. It extends BaseDataBean and
 * adds only accessors that store and return references unchanged, so a list read from it is the
 * live list it holds. Unlike FrameBean, it has no sprice field.
 */
package com.lannoza.bmy.app.bean.goods.sungls;

import com.lannoza.bmy.base.library.bean.BaseDataBean;
import com.lannoza.bmy.library.bean.dict.DictValueBean;
import com.lannoza.bmy.library.bean.goods.ExtBean;

import java.util.List;

public class SunglsBean extends BaseDataBean {
	private String sunoid;
	private String suncode;
	private String suntitle;
	private String sunsummary;
	private String sunmodel;
	private DictValueBean xbrand;
	private DictValueBean xtextures; 
	private DictValueBean xsex; 
	private DictValueBean xface;
	private DictValueBean xframecolor;
	private DictValueBean xlegcolor;
	private DictValueBean xfunction;
	/**
	 * Both prices default to 0 until set.
	 */
	private double mprice;
	private double lprice;
	private List<ExtBean> sunext; 
	/**
	 * Tags here are DictValueBean, while LensBean's tags are DictBean.
	 */
	private List<DictValueBean> tag;
	/**
	 * Each SunglsDocBean holds its own sunoid; nothing here ties it to this bean's sunoid.
	 */
	private List<SunglsDocBean> sundoc;
	
	public List<SunglsDocBean> getSundoc() {
		return sundoc;
	}
	public void setSundoc(List<SunglsDocBean> sundoc) {
		this.sundoc = sundoc;
	}
	/**
	 * A non-static final field fixed to the class's simple name. It has no accessor, so only code
	 * inside this class can read it, and every instance carries its own copy of the reference.
	 */
	private final String SunglsBean = "SunglsBean";
	
	
	public String getSunoid() {
		return sunoid;
	}
	public void setSunoid(String sunoid) {
		this.sunoid = sunoid;
	}
	public String getSuncode() {
		return suncode;
	}
	public void setSuncode(String suncode) {
		this.suncode = suncode;
	}
	public String getSuntitle() {
		return suntitle;
	}
	public void setSuntitle(String suntitle) {
		this.suntitle = suntitle;
	}
	public String getSunsummary() {
		return sunsummary;
	}
	public void setSunsummary(String sunsummary) {
		this.sunsummary = sunsummary;
	}
	public String getSunmodel() {
		return sunmodel;
	}
	public void setSunmodel(String sunmodel) {
		this.sunmodel = sunmodel;
	}
	public DictValueBean getXbrand() {
		return xbrand;
	}
	public void setXbrand(DictValueBean xbrand) {
		this.xbrand = xbrand;
	}
	public DictValueBean getXtextures() {
		return xtextures;
	}
	public void setXtextures(DictValueBean xtextures) {
		this.xtextures = xtextures;
	}
	public DictValueBean getXsex() {
		return xsex;
	}
	public void setXsex(DictValueBean xsex) {
		this.xsex = xsex;
	}
	public DictValueBean getXface() {
		return xface;
	}
	public void setXface(DictValueBean xface) {
		this.xface = xface;
	}
	public DictValueBean getXframecolor() {
		return xframecolor;
	}
	public void setXframecolor(DictValueBean xframecolor) {
		this.xframecolor = xframecolor;
	}
	public DictValueBean getXlegcolor() {
		return xlegcolor;
	}
	public void setXlegcolor(DictValueBean xlegcolor) {
		this.xlegcolor = xlegcolor;
	}
	public DictValueBean getXfunction() {
		return xfunction;
	}
	public void setXfunction(DictValueBean xfunction) {
		this.xfunction = xfunction;
	}
	public double getMprice() {
		return mprice;
	}
	public void setMprice(double mprice) {
		this.mprice = mprice;
	}
	public double getLprice() {
		return lprice;
	}
	public void setLprice(double lprice) {
		this.lprice = lprice;
	}
	public List<ExtBean> getSunext() {
		return sunext;
	}
	public void setSunext(List<ExtBean> sunext) {
		this.sunext = sunext;
	}
	public List<DictValueBean> getTag() {
		return tag;
	}
	public void setTag(List<DictValueBean> tag) {
		this.tag = tag;
	} 
}
