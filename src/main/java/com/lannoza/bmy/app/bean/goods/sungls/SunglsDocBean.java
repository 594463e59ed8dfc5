/*
 * Describes one sunglasses variant: its ids and code, lens texture and lens colour as
 * DictValueBean values, a price offset, sales and stock counts, a ts string and its images. It
 * extends BaseDataBean and links to its parent SunglsBean only through the sunoid string, which
 * the class stores without checking.
 */
package com.lannoza.bmy.app.bean.goods.sungls;

import com.lannoza.bmy.base.library.bean.BaseDataBean;
import com.lannoza.bmy.library.bean.dict.DictValueBean;
import com.lannoza.bmy.library.bean.goods.GoodsImageBean;

import java.util.List;

public class SunglsDocBean extends BaseDataBean {
	private String sunoid;
	private String sundocoid;
	private String sundoccode;
	private DictValueBean xlenstextures;
	private DictValueBean xlenscolor;
	/**
	 * Stored as given; nothing in this class applies it to SunglsBean prices.
	 */
	private double priceoffset;
	/**
	 * Both counts default to 0 and accept any int, including negatives.
	 */
	private int salesquantity;
	private int stockquantity;
	private String ts;
	private List<GoodsImageBean> images;
	/**
	 * The same pattern as SunglsBean: a per-instance final string holding the class name, readable
	 * only inside the class.
	 */
	private final String SunglsDocBean = "SunglsDocBean";
	public String getSunoid() {
		return sunoid;
	}
	public void setSunoid(String sunoid) {
		this.sunoid = sunoid;
	}
	public String getSundocoid() {
		return sundocoid;
	}
	public void setSundocoid(String sundocoid) {
		this.sundocoid = sundocoid;
	}
	public String getSundoccode() {
		return sundoccode;
	}
	public void setSundoccode(String sundoccode) {
		this.sundoccode = sundoccode;
	}
	public DictValueBean getXlenstextures() {
		return xlenstextures;
	}
	public void setXlenstextures(DictValueBean xlenstextures) {
		this.xlenstextures = xlenstextures;
	}
	public DictValueBean getXlenscolor() {
		return xlenscolor;
	}
	public void setXlenscolor(DictValueBean xlenscolor) {
		this.xlenscolor = xlenscolor;
	}
	public String getTs() {
		return ts;
	}
	public void setTs(String ts) {
		this.ts = ts;
	}
	public double getPriceoffset() {
		return priceoffset;
	}
	public void setPriceoffset(double priceoffset) {
		this.priceoffset = priceoffset;
	}
	public int getSalesquantity() {
		return salesquantity;
	}
	public void setSalesquantity(int salesquantity) {
		this.salesquantity = salesquantity;
	}
	public int getStockquantity() {
		return stockquantity;
	}
	public void setStockquantity(int stockquantity) {
		this.stockquantity = stockquantity;
	}
	public List<GoodsImageBean> getImages() {
		return images;
	}
	public void setImages(List<GoodsImageBean> images) {
		this.images = images;
	}
}
