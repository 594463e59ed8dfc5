/*
 * One row of a grouped goods list. The header, the row's goods and the section index are fixed at
 * construction. The first and last flags and the sub-header start as false, false and null and can
 * only be changed later through their setters.
 */
package com.lannoza.bmy.app.bean.goods.frames;

import com.lannoza.bmy.library.bean.dict.DictValueBean;
import com.lannoza.bmy.library.bean.goods.GoodsBean;

import java.util.List;

/**
 * 分组列表的一行：header 分组，goods 本行商品，section 分组序号，first/last 是否为分组的首行/末行
 */
public class GroupGoodsItem {
	private DictValueBean header;
	private List<GoodsBean> goods;
	private int section;
	private boolean first;
	private boolean last;
	/**
	 * The constructor never sets this, so it stays null until setSubHeader is called.
	 */
	private String subHeader;

	public GroupGoodsItem(DictValueBean header, List<GoodsBean> goods, int section) {
		this.header = header;
		this.goods = goods;
		this.section = section;
	}

	public DictValueBean getHeader() {
		return header;
	}

	public List<GoodsBean> getGoods() {
		return goods;
	}

	public int getSection() {
		return section;
	}

	public boolean isFirst() {
		return first;
	}

	public void setFirst(boolean first) {
		this.first = first;
	}

	public boolean isLast() {
		return last;
	}

	public void setLast(boolean last) {
		this.last = last;
	}

	public String getSubHeader() {
		return subHeader;
	}

	public void setSubHeader(String subHeader) {
		this.subHeader = subHeader;
	}
}
