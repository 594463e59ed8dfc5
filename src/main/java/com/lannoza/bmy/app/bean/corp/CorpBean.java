/*
 * Pairs a corpOid with its corpName on top of BaseDataBean; the accessors only read or write those
 * two fields, and both are null until set.
 */
package com.lannoza.bmy.app.bean.corp;

import com.lannoza.bmy.base.library.bean.BaseDataBean;

public class CorpBean extends BaseDataBean {
	private static final long serialVersionUID = 8058270935983087749L;
	private String corpOid;
	private String corpName;

	public String getCorpOid() {
		return corpOid;
	}

	public void setCorpOid(String corpOid) {
		this.corpOid = corpOid;
	}

	public String getCorpName() {
		return corpName;
	}

	public void setCorpName(String corpName) {
		this.corpName = corpName;
	}
}
