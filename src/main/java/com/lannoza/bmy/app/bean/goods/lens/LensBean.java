/*
 * Holds one lens product as plain data: ids and descriptive strings, four DictBean attributes,
 * three prices, integer bounds for sphere and cylinder, a diy type, unionlight, sales and stock
 * counts, a tag list and a ts string. Unlike the frame and sunglasses beans, it uses DictBean
 * rather than DictValueBean for its attributes and has no child variant list. The accessors only
 * store and return values, with no checks or conversions.
 */
package com.lannoza.bmy.app.bean.goods.lens;

import com.lannoza.bmy.library.bean.dict.DictBean;

import java.io.Serializable;
import java.util.List;

/**
 * Without a declared serialVersionUID, Java computes one from the class structure, so any field
 * change makes older serialized forms fail to load.
 */
@SuppressWarnings("serial")
public class LensBean implements Serializable {
	private String lensesoid;
	private String lensescode;
	private String lensestitle;
	private String lensessummary;
	private String lensesmodel;
	private DictBean xbrand;
	private DictBean xrefractive;
	private DictBean xcurvature;
	private DictBean xfunction;
	/**
	 * All three prices default to 0 when never set, so a 0 here cannot be told apart from an unset
	 * price.
	 */
	private double mprice;
	private double lprice;
	private double sprice;
	/**
	 * A bare int whose allowed values are not defined in this class; the setter accepts any value.
	 */
	private int lensesdiytype;
	/**
	 * The bounds are separate ints with no check that min is at most max; for example, setting
	 * minsphere to 5 and maxsphere to 2 is accepted unchanged.
	 */
	private int minsphere;
	private int maxsphere;
	private int mincylinder;
	private int maxcylinder;
	private int unionlight;
	private int salesquantity;
	private int stockquantity;
	/**
	 * The list reference is kept as passed, so later changes to the caller's list appear here, and
	 * it is null until setTag is called.
	 */
	private List<DictBean> tag;
	private String ts;
	public String getLensesoid() {
		return lensesoid;
	}
	public void setLensesoid(String lensesoid) {
		this.lensesoid = lensesoid;
	}
	public String getLensescode() {
		return lensescode;
	}
	public void setLensescode(String lensescode) {
		this.lensescode = lensescode;
	}
	public String getLensestitle() {
		return lensestitle;
	}
	public void setLensestitle(String lensestitle) {
		this.lensestitle = lensestitle;
	}
	public String getLensessummary() {
		return lensessummary;
	}
	public void setLensessummary(String lensessummary) {
		this.lensessummary = lensessummary;
	}
	public String getLensesmodel() {
		return lensesmodel;
	}
	public void setLensesmodel(String lensesmodel) {
		this.lensesmodel = lensesmodel;
	}
	public DictBean getXbrand() {
		return xbrand;
	}
	public void setXbrand(DictBean xbrand) {
		this.xbrand = xbrand;
	}
	public DictBean getXrefractive() {
		return xrefractive;
	}
	public void setXrefractive(DictBean xrefractive) {
		this.xrefractive = xrefractive;
	}
	public DictBean getXcurvature() {
		return xcurvature;
	}
	public void setXcurvature(DictBean xcurvature) {
		this.xcurvature = xcurvature;
	}
	public DictBean getXfunction() {
		return xfunction;
	}
	public void setXfunction(DictBean xfunction) {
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
	public double getSprice() {
		return sprice;
	}
	public void setSprice(double sprice) {
		this.sprice = sprice;
	}
	public int getLensesdiytype() {
		return lensesdiytype;
	}
	public void setLensesdiytype(int lensesdiytype) {
		this.lensesdiytype = lensesdiytype;
	}
	public int getMinsphere() {
		return minsphere;
	}
	public void setMinsphere(int minsphere) {
		this.minsphere = minsphere;
	}
	public int getMaxsphere() {
		return maxsphere;
	}
	public void setMaxsphere(int maxsphere) {
		this.maxsphere = maxsphere;
	}
	public int getMincylinder() {
		return mincylinder;
	}
	public void setMincylinder(int mincylinder) {
		this.mincylinder = mincylinder;
	}
	public int getMaxcylinder() {
		return maxcylinder;
	}
	public void setMaxcylinder(int maxcylinder) {
		this.maxcylinder = maxcylinder;
	}
	public int getUnionlight() {
		return unionlight;
	}
	public void setUnionlight(int unionlight) {
		this.unionlight = unionlight;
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
	public List<DictBean> getTag() {
		return tag;
	}
	public void setTag(List<DictBean> tag) {
		this.tag = tag;
	}
	public String getTs() {
		return ts;
	}
	public void setTs(String ts) {
		this.ts = ts;
	}
	
	
}
