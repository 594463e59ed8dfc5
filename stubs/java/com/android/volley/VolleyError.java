// Small working replacement of the Volley fork's VolleyError: why a request got no result.
package com.android.volley;

public class VolleyError extends Exception {

	VolleyError() {
	}

	public VolleyError(Throwable cause) {
		super(cause);
	}
}
