/*
 * Lists four intent sources, with NONE meaning no known source.
 */
package com.lannoza.bmy.base.library.qrcode.core;

public enum IntentSource {
	NATIVE_APP_INTENT, PRODUCT_SEARCH_LINK, ZXING_LINK, NONE
}
