// Small working replacement of the Volley fork's HttpHeaderParser: nothing is cached, so there is no entry.
package com.android.volley.toolbox;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;

public class HttpHeaderParser {

	public static Cache.Entry parseCacheHeaders(NetworkResponse response) {
		return null;
	}
}
