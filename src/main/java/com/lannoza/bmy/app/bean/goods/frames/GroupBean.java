/*
 * Read-only goods group holding a dictionary value, its goods list and a count; num is stored
 * apart from the list, so it need not equal the list size.
 */
package com.lannoza.bmy.app.bean.goods.frames;

import com.lannoza.bmy.base.library.bean.BaseDataBean;
import com.lannoza.bmy.library.bean.dict.DictValueBean;
import com.lannoza.bmy.library.bean.goods.GoodsBean;

import java.util.List;

/**
 * 商品分组：dict 分组，list 组内商品，num 组内商品数
 */
public class GroupBean extends BaseDataBean {
	private DictValueBean dict;
	private List<GoodsBean> list;
	private int num;

	public DictValueBean getDict() {
		return dict;
	}

	public List<GoodsBean> getList() {
		return list;
	}

	public int getNum() {
		return num;
	}
}
