/*
 * Holds a shared error message text shown to users.
 */
package com.lannoza.bmy.base.library.utils;

public class ParamConstant{
	private final String TAG = ParamConstant.class.getSimpleName();
	public static final String ERROR_MSG="oh！no。出错了,出错了。";
	public ParamConstant(){}
}
