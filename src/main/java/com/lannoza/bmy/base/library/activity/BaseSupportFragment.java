/*
 * Gives support-library fragments the same helpers as BaseFragment: preference access through the
 * current activity, the shared ImageLoader singleton, Volley requests with a progress dialog, and
 * cache clearing for one image URL. doRequest sends a GsonRequest with this fragment as both
 * listeners plus a task number, and it shows one reused ProgressDialog. onResponse or
 * onErrorResponse closes that dialog when the shared request queue reports exactly one request.
 * Most helpers pass getActivity() as context, so they depend on the fragment being attached;
 * showToast alone returns early when it is null.
 */
package com.lannoza.bmy.base.library.activity;

import android.app.ProgressDialog;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.lannoza.bmy.base.library.bean.BeanWrapper;
import com.lannoza.bmy.base.library.utils.GsonRequest;
import com.lannoza.bmy.base.library.utils.HttpClientImageDownloader;
import com.lannoza.bmy.base.library.utils.HttpRequestHelper;
import com.lannoza.bmy.base.library.utils.LangUtils;
import com.lannoza.bmy.base.library.utils.LogHelper;
import com.lannoza.bmy.base.library.utils.NetworkUtils;
import com.lannoza.bmy.base.library.utils.SharedPreferenceHelper;

import java.io.File;
import java.lang.reflect.Type;
import java.util.Map;

import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * Fragment
 */
public class BaseSupportFragment extends Fragment implements Response.CustListener,Response.ErrorListener{
	
		private final String TAG = "BaseFragment";
		
		/**
		 * Null until the first doRequest creates it, then shared by every later request from this
		 * fragment; both callbacks check it before dismissing.
		 */
		private ProgressDialog dialog;
		
		/**
		 * 删除key
		 * */
		protected void removeKey(String key) {  
			// Each preference helper obtains SharedPreferenceHelper through the attached activity
			// and forwards the key.
			SharedPreferenceHelper helper = SharedPreferenceHelper.getInstance(getActivity());
			helper.removeKey(key);
		}
		
		/**
		 * 判断是否存在此key
		 * */
		protected boolean isExistKey(String key) {
			SharedPreferenceHelper helper = SharedPreferenceHelper.getInstance(getActivity());
			return helper.isExist(key);
		}
		
		/**
		 * 获取缓存数据
		 * */
		protected Object getValue(String key) {
			SharedPreferenceHelper helper = SharedPreferenceHelper.getInstance(getActivity());
			// Returned as a plain Object, so the caller casts it to the type addValue stored under
			// this key.
			return helper.getValue(key);
		}
		
		/**
		 * 添加缓存
		 * */
		protected void addValue(String key , Object val) {
			SharedPreferenceHelper helper = SharedPreferenceHelper.getInstance(getActivity());
			helper.addValue(key, val);
		}
		
		
		/**
		 * 显示提醒消息
		 * */
		protected void showToast(String msg) {
			// A message that LangUtils.isEmpty treats as empty is swapped for a fixed generic
			// error text.
			if(LangUtils.isEmpty(msg)) {
				msg = "oh！no。出错了,出错了。";
			}
			// An answer that arrives after the fragment left its activity has nothing to show on.
			if(getActivity() == null) {
				return;
			}
			Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
		}
		
		/**
		 * 获取ImageLoader
		 * */
		protected ImageLoader getImageLoader() {
			// The first call in the process initialises the singleton with this configuration; any
			// later call reuses it even if it came from another base class.
			ImageLoader imageLoader = ImageLoader.getInstance();
			if(!imageLoader.isInited()) {
				imageLoader.init(getImageLoaderConfiguration());
			}
			return imageLoader;
		}
		
		/**
		 * 获取ImageLoaderConfiguration
		 * */
		private ImageLoaderConfiguration getImageLoaderConfiguration() {
			// Image HTTP settings: 10000 ms connect and read timeouts, an 8192-byte socket buffer,
			// redirects off and stale-connection checks off.
			final HttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setStaleCheckingEnabled(httpParams, false);
			HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
			HttpConnectionParams.setSoTimeout(httpParams, 10000);
			HttpConnectionParams.setSocketBufferSize(httpParams, 8192);
			HttpClientParams.setRedirecting(httpParams, false);
			HttpProtocolParams.setUserAgent(httpParams, "some_randome_user_agent");
			SchemeRegistry schemeRegistry = new SchemeRegistry();
			schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
			// The loader's three worker threads share this HttpClient, hence the thread-safe
			// connection manager.
			final ClientConnectionManager conMgr = new ThreadSafeClientConnManager(httpParams, schemeRegistry);
			File cacheDir = StorageUtils.getOwnCacheDirectory(getActivity(), "bimuyu/Cache");
			// Byte caps: 20971520 is 20 MiB for the frequency-limited memory cache, 16777216 is 16
			// MiB and 52428800 is 50 MiB. Tasks run first in, first out at low thread priority,
			// with one image size per URL in memory.
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getActivity())
			.memoryCacheExtraOptions(480, 800)
			.threadPoolSize(3)
			.threadPriority(Thread.MIN_PRIORITY + 2)
			.denyCacheImageMultipleSizesInMemory()
			.memoryCache(new UsingFreqLimitedMemoryCache(20971520))
			.memoryCacheSize(16777216)
			.discCacheSize(52428800)
			.discCacheFileNameGenerator(new Md5FileNameGenerator())
			.tasksProcessingOrder(QueueProcessingType.FIFO)
			.discCacheFileCount(100)
			.discCache(new UnlimitedDiskCache(cacheDir))
			.imageDownloader(new HttpClientImageDownloader(getActivity(),
					new DefaultHttpClient(conMgr,httpParams)))
			.writeDebugLogs()
			.build();
			return config;
		}
		
		/**
		 * 网络请求
		 * */
		protected void doRequest(String url,Map<String, String> params,Type type,int _task) {
			// No connection returns before queuing, so no dialog appears and no callback follows.
			if(NetworkUtils.getNetworkConnectedStatus(getActivity()) == NetworkUtils.NETWORK_NOT_CONNECTED) {
				return;
			}
			HttpRequestHelper helper = HttpRequestHelper.getInstance(getActivity());
			// _task is handed back in onResponse, so one subclass can tell several of its requests
			// apart.
			GsonRequest<BeanWrapper> req = new GsonRequest<>(url, type,params,this,this,_task);
			// The dialog is built once and shown only when hidden, so back-to-back requests reuse
			// one visible dialog instead of stacking new ones.
			if(LangUtils.isEmpty(dialog)) {
				dialog = new ProgressDialog(getActivity());
			}
			if(!dialog.isShowing()) {
				dialog.show();
			}
			helper.addToRequestQueue(req);
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			LogHelper.log(LogHelper.DEBUG, error);
			// The user sees a fixed message; the VolleyError itself only reaches the debug log.
			showToast("糟糕，出错了。。请稍后再试。");
			// A failed last request closes the dialog as an answer does in onResponse.
			if(!LangUtils.isEmpty(dialog) && HttpRequestHelper.getInstance(getActivity()).getRequestQueue().size() == 1 && dialog.isShowing()) {
				dialog.dismiss();
			}
		}
		
		
		@Override 
		public void onResponse(Object response , int _task) {
			// A subclass override keeps this dismissal only by calling super. The dialog closes
			// only when the queue size is exactly 1; a reported size of 2 keeps it open.
			HttpRequestHelper helper = HttpRequestHelper.getInstance(getActivity());
			if(!LangUtils.isEmpty(dialog)) {
				if(helper.getRequestQueue().size() == 1 && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		}
		
		/**
		 * 消除缓存
		 * */
		public void clearCache(String url) { 
			// The URL's disk file is deleted if present, and the memory entry is removed after it,
			// so no stale copy remains for the loader to serve.
			File file = getImageLoader().getDiskCache().get(url);
			if(file.exists()) {
				file.delete();
			}
			MemoryCacheUtils.removeFromCache(url, getImageLoader().getMemoryCache());
		}
	}
