/*
 * Plain holder for the server address and port, the client account JID and password, and the staff
 * JID that Xmpplooeye reads when it connects. Every field must be set before initxmpp, because the
 * port defaults to 0 and the strings to null. client_user must be a full JID, since it is split
 * into name and server.
 */
package com.renrorel.consult.xmpp;

public class XmpplooeyeConfig {
	
	/****************openfire 服务器相关信息*****************/
	private String xmpp_ip;
	private int xmpp_port;
	private String client_user;
	private String client_userpassword;
	private String staff;
	
	public String getXmpp_ip() {
		return xmpp_ip;
	}

	public void setXmpp_ip(String xmpp_ip) {
		this.xmpp_ip = xmpp_ip;
	}

	public int getXmpp_port() {
		return xmpp_port;
	}

	public void setXmpp_port(int xmpp_port) {
		this.xmpp_port = xmpp_port;
	}

	public String getClient_user() {
		return client_user;
	}

	public void setClient_user(String client_user) {
		this.client_user = client_user;
	}

	public String getClient_userpassword() {
		return client_userpassword;
	}

	public void setClient_userpassword(String client_userpassword) {
		this.client_userpassword = client_userpassword;
	}

	public String getStaff() {
		return staff;
	}

	public void setStaff(String staff) {
		this.staff = staff;
	}

}
