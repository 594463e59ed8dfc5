/*
 * Holds one staff member's record as plain fields with getters and setters. StaffListAdapter reads
 * the nickname and dr to build each row.
 */
package com.renrorel.consult.bean;

import com.lannoza.bmy.base.library.bean.BaseDataBean;

public class StaffBean extends BaseDataBean  {

	private final String TAG = "StaffBean" ;
	/**
	 * 员工表主键
	 */
	protected String staffoid;
	protected String staffnick;		//员工昵称
	protected String openfire;		//openfire账号
	/**
	 * StaffListAdapter shows 1 as online and any other value, including the unset 0, as offline.
	 */
	protected int dr ;			//状态
	
	
	public StaffBean() {
	}
	
	public String getStaffoid() {
		return staffoid;
	}
	public void setStaffoid(String staffoid) {
		this.staffoid = staffoid;
	}
	public String getStaffnick() {
		return staffnick;
	}
	public void setStaffnick(String staffnick) {
		this.staffnick = staffnick;
	}
	public String getOpenfire() {
		return openfire;
	}
	public void setOpenfire(String openfire) {
		this.openfire = openfire;
	}
	public int getDr() {
		return dr;
	}
	public void setDr(int dr) {
		this.dr = dr;
	}
	
}
