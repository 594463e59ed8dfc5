// Small working replacement of the Volley fork's RequestQueue: sends each request as a UTF-8 form
// POST on a background thread and delivers the answer on the main thread. No cache, no retries.
package com.android.volley;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class RequestQueue {

	/**
	 * Daemon threads, so an idle queue never keeps the process alive.
	 */
	private final Executor executor = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "volley");
			t.setDaemon(true);
			return t;
		}
	});

	private final AtomicInteger count = new AtomicInteger();

	/**
	 * Sends the request at once with no cache lookup, where Volley's own queue checks its cache
	 * first for requests that allow caching.
	 */
	public <T> void add(final Request<T> request) {
		count.incrementAndGet();
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Response<T> response = perform(request);
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						try {
							if (response.error == null) {
								request.deliverResponse(response.result);
							} else {
								request.errorListener.onErrorResponse(response.error);
							}
						} finally {
							count.decrementAndGet();
						}
					}
				});
			}
		});
	}

	/**
	 * Requests not delivered yet, the one being delivered included.
	 */
	public int size() {
		return count.get();
	}

	private <T> Response<T> perform(Request<T> request) {
		try {
			StringBuilder body = new StringBuilder();
			Map<String, String> params = request.getParams();
			if (params != null) {
				for (Map.Entry<String, String> e : params.entrySet()) {
					if (body.length() > 0) {
						body.append('&');
					}
					body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
							.append(URLEncoder.encode(e.getValue(), "UTF-8"));
				}
			}
			byte[] out = body.toString().getBytes("UTF-8");
			HttpURLConnection conn = (HttpURLConnection) new URL(request.getUrl()).openConnection();
			try {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setUseCaches(false);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				conn.setFixedLengthStreamingMode(out.length);
				OutputStream os = conn.getOutputStream();
				os.write(out);
				os.close();
				int code = conn.getResponseCode();
				if (code < 200 || code > 299) {
					// Any status outside 200..299 becomes a plain VolleyError around an
					// IOException; Volley instead reports such answers as error subclasses that
					// carry the NetworkResponse.
					throw new IOException("HTTP " + code + " " + request.getUrl());
				}
				InputStream in = conn.getInputStream();
				ByteArrayOutputStream data = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				for (int n; (n = in.read(buf)) != -1; ) {
					data.write(buf, 0, n);
				}
				in.close();
				return request.parseNetworkResponse(new NetworkResponse(code, data.toByteArray()));
			} finally {
				conn.disconnect();
			}
		} catch (AuthFailureError e) {
			return Response.error(e);
		} catch (IOException e) {
			return Response.error(new VolleyError(e));
		}
	}
}
