// Small working replacement of the Volley fork's Response: a parsed result or an error, and the
// listeners that receive them.
package com.android.volley;

public class Response<T> {

	public interface ErrorListener {
		void onErrorResponse(VolleyError error);
	}

	/**
	 * Receives the result together with the key the request was made with.
	 */
	public interface CustListener<T> {
		void onResponse(T response, int key);
	}

	final T result;

	final VolleyError error;

	private Response(T result, VolleyError error) {
		this.result = result;
		this.error = error;
	}

	public static <T> Response<T> success(T result, Cache.Entry cacheEntry) {
		return new Response<T>(result, null);
	}

	public static <T> Response<T> error(VolleyError error) {
		return new Response<T>(null, error);
	}
}
