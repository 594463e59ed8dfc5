/*
 * Background task that asks an update server about the latest version of this app and reports the
 * outcome to a Handler. doInBackground appends the package name as appid to the URL, parses the
 * JSON body as a BeanWrapper of VersionBean, and sends one Message. Its what is 1 when the
 * server's version code is higher than the installed one and 0 otherwise, and it carries a
 * VersionBean under the "version" key. A non-200 or empty response returns without a message, and
 * any exception is logged with no message sent.
 */
package com.lannoza.bmy.base.library.update;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lannoza.bmy.base.library.bean.BeanWrapper;
import com.lannoza.bmy.base.library.utils.LangUtils;
import com.lannoza.bmy.base.library.utils.LogHelper;

import java.lang.reflect.Type;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * 
 * 升级判断
 * CheckUpdate
 */
public class CheckUpdate extends AsyncTask<String, Void, Void> {
private Context context;
private Handler handler;
private int versionCode;
private String versionName;
private VersionBean version;

public CheckUpdate(Context context,Handler handler){
	this.context = context;
	this.handler = handler;
}


@Override
protected Void doInBackground(String... params) {
	HttpClient client = new DefaultHttpClient();
	// params[0] must be the check URL without a query string, since appid is appended after "?".
	HttpGet get = new HttpGet(params[0]+"?appid="+context.getPackageName());
	try {
		HttpResponse response = client.execute(get);
		String res = null;
		if(!LangUtils.isEmpty(response)&&response.getStatusLine().getStatusCode()==HttpStatus.SC_OK){
			res = EntityUtils.toString(response.getEntity());
		}
		if(LangUtils.isEmpty(res))return null;
		Gson gson = new Gson();
		Type type = new TypeToken<BeanWrapper<VersionBean>>(){}.getType();
		BeanWrapper<VersionBean> wrapper = gson.fromJson(res, type);
		Message message = new Message();
		//得到当前的版本号
		PackageManager packageManager = context.getPackageManager();
		PackageInfo info = packageManager.getPackageInfo(context.getPackageName(), 0);
		versionCode = info.versionCode;
		versionName = info.versionName;
		Bundle bundle = new Bundle();
		// When the wrapper's flag is false, a fresh bean carrying only the installed version is
		// sent with what 0.
		if(wrapper.isFlag()){
			VersionBean version = wrapper.getData();
			version.setOldVersionCode(versionCode);
			version.setVersionName(versionName);
			bundle.putSerializable("version", version);
			message.setData(bundle);
			// newVersionCode is parsed as an int: installed 12 against a server value of "13"
			// gives what 1, while "12" gives 0. A non-numeric value throws and is caught below, so
			// no message is sent.
			if(version.getOldVersionCode()<Integer.valueOf(version.getNewVersionCode())){
				message.what = 1;
			}else{
				message.what = 0;
			}
		}else{
			message.what = 0;
			VersionBean version = new VersionBean();
			version.setOldVersionCode(versionCode);
			version.setVersionName(versionName);
			bundle.putSerializable("version", version);
		}
		message.setData(bundle);
		handler.sendMessage(message);
		//多一个等待继续
		Thread.sleep(200);
	} catch (Exception e) {
		LogHelper.log(LogHelper.ERROR, e);
	}
	return null;
}
}
