/*
 * Holds one comment record on top of BaseDataBean as seven String fields. Each field has a plain
 * getter and setter with no checks, so it stays null until set.
 */
package com.lannoza.bmy.app.bean.comment;

import com.lannoza.bmy.base.library.bean.BaseDataBean;

public class CommentBean extends BaseDataBean {

	private String cmtoid; // 评论oid
	private String mobilemodel; /* 手机型号 */
	private String commentator; /* 评论人id */
	private String account; /* 评论人母账号 */
	private String customername; /* 评论人 */
	private String cmtcontent; /* 评论内容 */
	/**
	 * It is kept as whatever text the setter received, and nothing here parses or formats it, so
	 * display code must handle the format itself.
	 */
	private String ts; /* 评论时间 */


	public String getCmtoid() {
		return cmtoid;
	}

	public void setCmtoid(String cmtoid) {
		this.cmtoid = cmtoid;
	}

	public String getMobilemodel() {
		return mobilemodel;
	}

	public void setMobilemodel(String mobilemodel) {
		this.mobilemodel = mobilemodel;
	}

	public String getCommentator() {
		return commentator;
	}

	public void setCommentator(String commentator) {
		this.commentator = commentator;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getCustomername() {
		return customername;
	}

	public void setCustomername(String customername) {
		this.customername = customername;
	}

	public String getCmtcontent() {
		return cmtcontent;
	}

	public void setCmtcontent(String cmtcontent) {
		this.cmtcontent = cmtcontent;
	}

	public String getTs() {
		return ts;
	}

	public void setTs(String ts) {
		this.ts = ts;
	}

}
