/*
 * Gives app activities the same helpers as the fragment bases: preference access, the shared
 * ImageLoader, Volley requests with a progress dialog, and image cache clearing. updateCache
 * replaces an already cached image with one decoded from a local file, and exit gives a
 * press-twice-to-leave prompt. doRequest queues a GsonRequest that calls back onResponse or
 * onErrorResponse on this activity, and those callbacks close the single ProgressDialog when the
 * shared queue reports one request left. Non-dialog helpers use the application context. exit
 * keeps a press count and a window start time in two fields between calls.
 */
package com.lannoza.bmy.base.library.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.FragmentActivity;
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
import java.io.IOException;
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

public class BaseFragmentActivity extends FragmentActivity implements Response.CustListener,Response.ErrorListener{
  /**
   * Result code 2 differs from Activity.RESULT_OK (-1) and RESULT_CANCELED (0), so it can mark a
   * failed outcome on its own.
   */
  public static final int RESULT_FAIL = 0x2;
	
  private final String TAG = "BaseFragmentActivity";
	
  /**
   * Created lazily by the first doRequest and reused after that; it is null before then, so the
   * callbacks check it.
   */
  private ProgressDialog dialog;
	
  /**
	 * 删除key
	 * */
  protected void removeKey(String key) {  
	// Each preference helper looks up SharedPreferenceHelper with the application context, so it
	// does not depend on which activity calls it, and forwards the key.
	SharedPreferenceHelper helper = SharedPreferenceHelper.getInstance(getApplicationContext());
	helper.removeKey(key);
  }
	
  /**
   * 判断是否存在此key
   * */
  protected boolean isExistKey(String key) {
    SharedPreferenceHelper helper = SharedPreferenceHelper.getInstance(getApplicationContext());
    return helper.isExist(key);
  }
	
  /**
   * 获取缓存数据
   * */
  protected Object getValue(String key) {
	SharedPreferenceHelper helper = SharedPreferenceHelper.getInstance(getApplicationContext());
	return helper.getValue(key);
  }
	
  /**
   * 添加缓存
   * */
  protected void addValue(String key , Object val) {
	SharedPreferenceHelper helper = SharedPreferenceHelper.getInstance(getApplicationContext());
	helper.addValue(key, val);
  }
	
	
  /**
   * 显示提醒消息
   * */
  protected void showToast(String msg) {
    // A message that LangUtils.isEmpty treats as empty falls back to a fixed generic error text.
    if(LangUtils.isEmpty(msg)) {
      msg = "oh！no。出错了,出错了。";
    }
	Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
  }
	
  /**
   * 获取ImageLoader
   * */
  protected ImageLoader getImageLoader() {
	// The singleton is initialised only by its first caller, whether that is this activity or one
	// of the fragment bases, and later calls return the same configured loader.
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
	// Image downloads use 10000 ms connect and read timeouts, an 8192-byte buffer, no redirects
	// and no stale-connection checks.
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
	// Thread-safe because the loader's three download threads share this single HttpClient.
	final ClientConnectionManager conMgr = new ThreadSafeClientConnManager(httpParams, schemeRegistry);
	File cacheDir = StorageUtils.getOwnCacheDirectory(getApplicationContext(), "bimuyu/Cache");
	// Memory caps: 20971520 bytes is 20 MiB and 16777216 is 16 MiB. The disk cap is 52428800
	// bytes, which is 50 MiB. Images are decoded to at most 480x800, with one size per URL kept in
	// memory.
	ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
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
	.imageDownloader(new HttpClientImageDownloader(getApplicationContext(),
	new DefaultHttpClient(conMgr,httpParams)))
	.writeDebugLogs()
	.build();
	return config;
  }
	
  /**
   * 网络请求
   * */
  protected void doRequest(String url,Map<String, String> params,Type type,int _task) {
	// No connection returns before anything is queued or shown, so no callback follows.
	if(NetworkUtils.getNetworkConnectedStatus(getApplicationContext()) == NetworkUtils.NETWORK_NOT_CONNECTED) {
	  return;
	}
	HttpRequestHelper helper = HttpRequestHelper.getInstance(getApplicationContext());
	// The _task number comes back unchanged in onResponse, letting a subclass route each answer to
	// the request that made it.
	GsonRequest<BeanWrapper> req = new GsonRequest<>(url, type,params,this,this,_task);
	if(LangUtils.isEmpty(dialog)) {
	  // A ProgressDialog needs an activity window, so it is built on this activity rather than on
	  // the application context used elsewhere.
	  dialog = new ProgressDialog(this);
	}
	if(!dialog.isShowing()) {
	  dialog.show();
	}
	helper.addToRequestQueue(req);
  }

  @Override
  public void onErrorResponse(VolleyError error) {
	LogHelper.log(LogHelper.DEBUG, error);
	// Only the debug log gets the VolleyError; the user sees a fixed message.
	showToast("糟糕，出错了。。请稍后再试。");
	// A failed last request closes the dialog as an answer does in onResponse.
	if(!LangUtils.isEmpty(dialog) && HttpRequestHelper.getInstance(this).getRequestQueue().size() == 1 && dialog.isShowing()) {
	  dialog.dismiss();
	}
  }

  @Override 
  public void onResponse(Object response , int _task) {
    // Overriding subclasses must call super to keep this dismissal. The dialog closes only at a
    // queue size of exactly 1, so with 2 reported it stays up for the remaining answer.
    HttpRequestHelper helper = HttpRequestHelper.getInstance(getApplicationContext());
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
	// Deletes the disk file for the URL if one exists, then drops the memory copy so the loader
	// cannot keep serving the old image.
	File file = getImageLoader().getDiskCache().get(url);
	if(file.exists()) {
	  file.delete();
	}
	MemoryCacheUtils.removeFromCache(url, getImageLoader().getMemoryCache());
  }
  
  /**
   * 更新缓存
   * */
  public void updateCache(String url , File f) {
	// The disk entry is looked up first, so the new image is written only over an existing one; a
	// URL never cached on disk gets no new file.
	File file = getImageLoader().getDiskCache().get(url);		
	// f is decoded once, and the same Bitmap goes to both caches.
	Bitmap bp = BitmapFactory.decodeFile(f.getPath());
	if(file.exists()) {
      // An IOException from the save is dropped, so the memory step below still runs.
      try {
		getImageLoader().getDiskCache().save(url, bp);
	  } catch (IOException e) {
	  }
	}
	// The memory entry is replaced only when one is already present for this URL, so images that
	// were never loaded into memory stay out of it.
	Bitmap b = getImageLoader().getMemoryCache().get(url);
    if(!LangUtils.isEmpty(b)) {
	  getImageLoader().getMemoryCache().put(url, bp);
	}	
  }
  
  /**
   * cli counts back presses in the current 5-second window; clits holds when that window began and
   * is 0 before the first press.
   */
  private int cli = 0;
  private long clits = 0;
  
  /**
   * 两次返回退出 
   * */
  public void exit() { 
	cli ++ ;
	// A press more than 5000 ms after the window start restarts it. Presses at 0 ms and 3000 ms
	// give cli 1 then 2, but a second press at 7000 ms resets cli to 1 and the window start to
	// 7000.
	if(clits == 0) {
	  clits = System.currentTimeMillis();
	} else {
	  long curr = System.currentTimeMillis();
	  if((curr - clits) > 5000L) {
		cli = 1;
		clits = curr;
	  }
	}
	// A third press inside the same window makes cli 3, which matches neither branch, so nothing
	// happens until the window lapses.
	if(cli == 1) {
	  showToast("再按一次返回键退出");	
	} else if(cli == 2) {
	  // Starting the home screen in a new task sends the app to the background; this activity is
	  // not finished.
	  Intent intent= new Intent(Intent.ACTION_MAIN);
	  intent.addCategory(Intent.CATEGORY_HOME);
	  intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	  startActivity(intent);
	}
  }
	
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	super.onActivityResult(requestCode, resultCode, data);
  }
}
