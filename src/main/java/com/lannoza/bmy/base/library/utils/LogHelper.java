/*
 * Sends messages and exceptions to Android's log, always under the tag "LogHelper". An int code
 * picks the level: ERROR, INFO and WARNING map to their own levels, and every other value falls to
 * debug. If logging itself throws, the failure is written at error level.
 */
package com.lannoza.bmy.base.library.utils;

import android.util.Log;

public class LogHelper{

	/**
	 * The codes are only switch keys; an unknown int behaves like DEBUG.
	 */
	public static final int DEBUG=0x01;
	public static final int ERROR=0x02;
	public static final int INFO=0x03;
	public static final int WARNING=0x04;

	public static void log(int type,String msg){
		try{
			switch (type){
				case ERROR:
					Log.e(LogHelper.class.getSimpleName(), msg);
					break;
				case INFO:
					Log.i(LogHelper.class.getSimpleName(), msg);
					break;
				case WARNING:
					Log.w(LogHelper.class.getSimpleName(), msg);
					break;
				default:
					Log.d(LogHelper.class.getSimpleName(), msg);
					break;
			}
		}catch (Exception e){
			Log.e(LogHelper.class.getSimpleName(),e.getMessage());
		}

	}	
	
	/**
	 * Passing the exception as the throwable puts its stack trace in the log, and its message is
	 * used as the text.
	 */
	public static void log(int type,Exception e){
		try{
			switch (type){
				case ERROR:
					Log.e(LogHelper.class.getSimpleName(), e.getMessage(), e);
					break;
				case INFO:
					Log.i(LogHelper.class.getSimpleName(), e.getMessage(), e);
					break;
				case WARNING:
					Log.w(LogHelper.class.getSimpleName(), e.getMessage(), e);
					break;
				default:
					Log.d(LogHelper.class.getSimpleName(), e.getMessage(), e);
					break;
			}
		}catch (Exception ex){
			Log.e(LogHelper.class.getSimpleName(),ex.getMessage());
		}

	}
}
