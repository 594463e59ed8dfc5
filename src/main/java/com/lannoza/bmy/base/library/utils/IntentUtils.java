/*
 * String constants naming login, logout, their completion events, a try-glasses event and a
 * third-party login event; any sender and any receiver must use the exact same text, so an edit
 * here must reach both sides.
 */
package com.lannoza.bmy.base.library.utils;

public class IntentUtils {
    public static final String LOG_IN_ACTION = "com.renrorel.vane.customer.LOG_IN";
    public static final String LOG_IN_COMPLETE = "com.renrorel.vane.customer.LOG_IN_COMPLETE";
    public static final String LOG_OUT_ACTION = "com.renrorel.vane.customer.LOG_OUT";
    public static final String LOG_OUT_COMPLETE = "com.renrorel.vane.customer.LOG_OUT_COMPLETE";
    public static final String TRY_ACTION = "com.renrorel.vane.customer.TRY_GLASSES";
    public static final String TRIPARTITE_LOGIN = "com.renrorel.vane.tripartite.LOGIN_COMPLETE";
}
