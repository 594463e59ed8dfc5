/*
 * Holds one frame product as plain data: identifying and descriptive strings, seven
 * dictionary-valued attributes, three prices, and two lists of child records (FrameDocBean
 * variants and ExtBean extras). Every getter returns the stored reference and every setter
 * replaces it, so a list read from here is the same object the bean holds, and changes made
 * through it show up in the bean. The class does no validation or computation; callers fill it
 * field by field and read it back.
 */
package com.lannoza.bmy.app.bean.goods.frames;

import com.lannoza.bmy.library.bean.dict.DictValueBean;
import com.lannoza.bmy.library.bean.goods.ExtBean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape; adding, removing or
 * retyping a field changes it, and instances serialized before the change will no longer
 * deserialize.
 */
@SuppressWarnings("serial")
public class FrameBean implements Serializable{
	private String framesoid;
	private String framescode;
	private String framessummary;
	private String framestitle;
	private String framesmodel;
	/**
	 * Each attribute is a DictValueBean reference that stays null until its setter is called.
	 */
	private DictValueBean xbrand;
	private DictValueBean xsex; 
	private DictValueBean xborder;
	private DictValueBean xtextures; 
	private DictValueBean xface;
	private DictValueBean xshape; 
	private DictValueBean xweight;
	private double mprice;
	/**
	 * The explicit 0 matches the default for double, so lprice, sprice and mprice all start at 0
	 * when unset.
	 */
	private double lprice=0; 
	private double sprice=0; 
	/**
	 * Each FrameDocBean also carries its own framesoid; nothing here keeps it equal to this bean's
	 * framesoid.
	 */
	private ArrayList<FrameDocBean> framesdoc;
	private ArrayList<ExtBean> framesext;
	public String getFramesoid() {
		return framesoid;
	}
	public void setFramesoid(String framesoid) {
		this.framesoid = framesoid;
	}
	public String getFramescode() {
		return framescode;
	}
	public void setFramescode(String framescode) {
		this.framescode = framescode;
	}
	public String getFramessummary() {
		return framessummary;
	}
	public void setFramessummary(String framessummary) {
		this.framessummary = framessummary;
	}
	public String getFramestitle() {
		return framestitle;
	}
	public void setFramestitle(String framestitle) {
		this.framestitle = framestitle;
	}
	public String getFramesmodel() {
		return framesmodel;
	}
	public void setFramesmodel(String framesmodel) {
		this.framesmodel = framesmodel;
	}
	public double getMprice() {
		return mprice;
	}
	public DictValueBean getXbrand() {
		return xbrand;
	}
	public void setXbrand(DictValueBean xbrand) {
		this.xbrand = xbrand;
	}
	public DictValueBean getXsex() {
		return xsex;
	}
	public void setXsex(DictValueBean xsex) {
		this.xsex = xsex;
	}
	public DictValueBean getXborder() {
		return xborder;
	}
	public void setXborder(DictValueBean xborder) {
		this.xborder = xborder;
	}
	public DictValueBean getXtextures() {
		return xtextures;
	}
	public void setXtextures(DictValueBean xtextures) {
		this.xtextures = xtextures;
	}
	public DictValueBean getXface() {
		return xface;
	}
	public void setXface(DictValueBean xface) {
		this.xface = xface;
	}
	public DictValueBean getXshape() {
		return xshape;
	}
	public void setXshape(DictValueBean xshape) {
		this.xshape = xshape;
	}
	public DictValueBean getXweight() {
		return xweight;
	}
	public void setXweight(DictValueBean xweight) {
		this.xweight = xweight;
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
	public double getSprice() {
		return sprice;
	}
	public void setSprice(double sprice) {
		this.sprice = sprice;
	}
	public ArrayList<FrameDocBean> getFramesdoc() {
		return framesdoc;
	}
	public void setFramesdoc(ArrayList<FrameDocBean> framesdoc) {
		this.framesdoc = framesdoc;
	}
	public ArrayList<ExtBean> getFramesext() {
		return framesext;
	}
	public void setFramesext(ArrayList<ExtBean> framesext) {
		this.framesext = framesext;
	} 
}
