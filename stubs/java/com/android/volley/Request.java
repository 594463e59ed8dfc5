// Small working replacement of the Volley fork's Request: a form POST to a url whose answer the
// subclass parses and delivers; RequestQueue sends it.
package com.android.volley;

import java.util.Map;

public abstract class Request<T> {

	public interface Method {
		int POST = 1;
	}

	private final String url;

	final Response.ErrorListener errorListener;

	/**
	 * Every request is sent as a POST.
	 */
	public Request(int method, String url, Response.ErrorListener listener) {
		this.url = url;
		this.errorListener = listener;
	}

	public String getUrl() {
		return url;
	}

	/**
	 * The form fields of the POST body; null sends an empty body.
	 */
	protected Map<String, String> getParams() throws AuthFailureError {
		return null;
	}

	protected abstract Response<T> parseNetworkResponse(NetworkResponse response);

	protected abstract void deliverResponse(T response);
}
