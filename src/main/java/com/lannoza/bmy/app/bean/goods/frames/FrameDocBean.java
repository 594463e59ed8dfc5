/*
 * Describes one variant of a frame: its own ids and code, frame and leg colour both as raw strings
 * and as DictBean objects, a price offset, sales and stock counts, a ts string and a list of
 * images. It inherits whatever BaseDataBean provides and adds only plain accessors. A FrameBean
 * reaches it through its framesdoc list, while this object points back only through the framesoid
 * string.
 */
package com.lannoza.bmy.app.bean.goods.frames;

import com.lannoza.bmy.base.library.bean.BaseDataBean;
import com.lannoza.bmy.library.bean.dict.DictBean;
import com.lannoza.bmy.library.bean.goods.GoodsImageBean;

import java.util.ArrayList;

public class FrameDocBean extends BaseDataBean {
	private String framesdocoid;
	private String framesoid;
	private String framesdoccode;
	/**
	 * The string colour values and the framescolor and frameslegcolor DictBean fields are set
	 * independently; no code here keeps them consistent.
	 */
	private String framescolorvalue;
	private String frameslegcolorvalue;
	/**
	 * Stored as given; nothing in this class combines it with a FrameBean price.
	 */
	private double priceoffset;
	private int salesquantity;
	/**
	 * Both counts default to 0, and the setters accept any int, negatives included.
	 */
	private int stockquantity;
	private DictBean framescolor;
	private DictBean frameslegcolor;
	/**
	 * Kept as an opaque string; nothing here parses or compares it.
	 */
	private String ts;
	private ArrayList<GoodsImageBean> images;
	public String getFramesdocoid() {
		return framesdocoid;
	}
	public void setFramesdocoid(String framesdocoid) {
		this.framesdocoid = framesdocoid;
	}
	public String getFramesoid() {
		return framesoid;
	}
	public void setFramesoid(String framesoid) {
		this.framesoid = framesoid;
	}
	public String getFramesdoccode() {
		return framesdoccode;
	}
	public void setFramesdoccode(String framesdoccode) {
		this.framesdoccode = framesdoccode;
	}
	public String getFramescolorvalue() {
		return framescolorvalue;
	}
	public void setFramescolorvalue(String framescolorvalue) {
		this.framescolorvalue = framescolorvalue;
	}
	public String getFrameslegcolorvalue() {
		return frameslegcolorvalue;
	}
	public void setFrameslegcolorvalue(String frameslegcolorvalue) {
		this.frameslegcolorvalue = frameslegcolorvalue;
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
	public DictBean getFramescolor() {
		return framescolor;
	}
	public void setFramescolor(DictBean framescolor) {
		this.framescolor = framescolor;
	}
	public DictBean getFrameslegcolor() {
		return frameslegcolor;
	}
	public void setFrameslegcolor(DictBean frameslegcolor) {
		this.frameslegcolor = frameslegcolor;
	}
	public String getTs() {
		return ts;
	}
	public void setTs(String ts) {
		this.ts = ts;
	}
	public ArrayList<GoodsImageBean> getImages() {
		return images;
	}
	public void setImages(ArrayList<GoodsImageBean> images) {
		this.images = images;
	}  
	
	
}
