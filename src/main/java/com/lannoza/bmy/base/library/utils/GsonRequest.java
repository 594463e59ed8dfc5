package com.lannoza.bmy.base.library.utils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 * 使用Gson转换数据格式的Request
 *
 * @param <T> 所需要转换的类型
 */
public class GsonRequest<T> extends Request<T> {

	/**
	 * Excluding final fields replaces Gson's default exclusion of static and transient fields, so
	 * those are now serialized and filled while final fields are skipped.
	 */
	private final Gson gson = new GsonBuilder().excludeFieldsWithModifiers(Modifier.FINAL).create();
	private Map<String, String> params;
	private Response.CustListener<T> listener;
	private Type type;
	private int key;

	/**
	 * Make a POST request and return a parsed object from JSON.
	 *
	 * @param url           URL of the request to make
	 * @param type          Relevant type, for Gson's reflection
	 * @param params        Map of request parameters
	 * @param errorListener 响应错误回调
	 */
	@SuppressWarnings("deprecation")
	public GsonRequest(String url, Type type, Map<String, String> params,
					   Response.CustListener<T> listener, Response.ErrorListener errorListener,int key) {
		super(Method.POST, url, errorListener);
		this.type = type;
		// The params are sent as the POST form body through getParams(), not as HTTP headers.
		this.params = params;
		this.listener = listener;
		this.key=key;
	}

	/**
	 * Entries with a null or blank value are dropped with a warning. If nothing remains, the base
	 * Request params are returned instead.
	 */
	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		Map<String, String> mp = new HashMap();
		if (!LangUtils.isEmpty(params)) {
			for (String key : params.keySet()) {
				String v = params.get(key);
				if (LangUtils.isEmpty(v)) {
					LogHelper.log(LogHelper.WARNING, key + ":is null");
					continue;
				}
				mp.put(key, v);
			}
		}
		if(LangUtils.isEmpty(mp)){
			mp=super.getParams();
		};
		return mp;
	}

	@Override
	protected void deliverResponse(T response) {
		// The key given at construction is passed back so one listener can tell several requests
		// apart.
		listener.onResponse(response, this.key);
	}

	@Override
	@SuppressWarnings("deprecation")
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		try {
			// Decodes with the platform default charset, not the charset from the response
			// headers.
			String json = new String(response.data, Charset.defaultCharset());
			//------------------------下面代码是打印提交json的地方--------------------
			try {
				LogHelper.log(LogHelper.DEBUG, json);
				LogHelper.log(LogHelper.DEBUG, super.getUrl());
				// getParams() rebuilds the filtered map each time, so blank entries are warned
				// about again here.
				LogHelper.log(LogHelper.DEBUG, this.getParams() == null ? "" : this.getParams().toString());
			} catch (AuthFailureError e) {
			}
			//------------------------上面代码是打印提交json的地方--------------------
			return Response.success(gson.fromJson(json, type), HttpHeaderParser.parseCacheHeaders(response));
		} catch (JsonSyntaxException e) {
			// Only JSON syntax errors become a ParseError. Other runtime exceptions from Gson
			// propagate.
			return Response.error(new ParseError(e));
		}
	}

}
