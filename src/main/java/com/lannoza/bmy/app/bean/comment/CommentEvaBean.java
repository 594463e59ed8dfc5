/*
 * Read-only holder of the good, medium and bad review counts; with no setters or constructor, each
 * stays 0 unless filled by field-level mapping.
 */
package com.lannoza.bmy.app.bean.comment;

import com.lannoza.bmy.base.library.bean.BaseDataBean;

/**
 * 评价统计：好评、中评、差评数
 */
public class CommentEvaBean extends BaseDataBean {

	private int good;
	private int medium;
	private int bad;

	public int getGood() {
		return good;
	}

	public int getMedium() {
		return medium;
	}

	public int getBad() {
		return bad;
	}
}
