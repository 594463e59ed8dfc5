/*
 * Bundles a name, a code and a DictValueBean with two Android View references, v and def, all
 * exposed through plain getters and setters.
 */
package com.lannoza.bmy.app.bean.goods.frames;

import android.view.View;

import com.lannoza.bmy.library.bean.dict.DictValueBean;

import java.io.Serializable;

@SuppressWarnings("serial")
public class QueryBean implements Serializable{  
 
	private static final long serialVersionUID = 8875344334380997163L;
	private String name;
	private String code;
	/**
	 * android.view.View is not Serializable, so serializing an instance only works while v and def
	 * are null; otherwise writeObject throws NotSerializableException.
	 */
	private View v;
	private View def;
	private DictValueBean dict;
	
	public View getDef() {
		return def;
	}
	public void setDef(View def) {
		this.def = def;
	}
	public String getName() {
		return name;
	}
	public DictValueBean getDict() {
		return dict;
	}
	public void setDict(DictValueBean dict) {
		this.dict = dict;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public View getV() {
		return v;
	}
	public void setV(View v) {
		this.v = v;
	}
	
	
	
}
