/*
 * Settings screen for a customer: it shows the installed version and offers logout, cache clearing
 * and an update dialog. Each resume starts a CheckUpdate task with the handler below. The handler
 * stores the returned VersionBean in version and sets flag, and update() later reads both to pick
 * which dialog to build into the dialog field and show. Network replies from doRequest come back
 * through onResponse, keyed by the request type constants.
 */
package com.lannoza.bmy.app.activity.customer.center;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lannoza.bmy.app.activity.R;
import com.lannoza.bmy.base.library.bean.BeanWrapper;
import com.lannoza.bmy.base.library.update.CheckUpdate;
import com.lannoza.bmy.base.library.update.VersionBean;
import com.lannoza.bmy.base.library.utils.LangUtils;
import com.lannoza.bmy.base.library.view.BmyNavigation;
import com.lannoza.bmy.library.activity.BaseBmyFragmentActivity;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

 /**
 * 个人设置Activity
 */
@EActivity(R.layout.customer_setting)
public class CustomerSettingActivity extends BaseBmyFragmentActivity {

	private final String TAG="CustomerInfoActivity";
	
	/**
	 * True only after the handler has seen message what 1; update() uses it to choose between the
	 * "new version" and "already latest" dialogs.
	 */
	private boolean flag=false;
	@ViewById(R.id.version_tips)
	protected TextView versionTips;
	@ViewById(R.id.logout)
	protected TextView logout;
	
	/**
	 * Set by the handler from the message bundle key "version" and null until a check reply
	 * arrives; update() does nothing while it is null.
	 */
	private VersionBean version;
	@ViewById(R.id.navigation)
	protected  BmyNavigation  navigation;
	
	private PopupWindow popupWindow;

	private AlertDialog.Builder builder;
	private AlertDialog dialog;
	
	@AfterViews
	public void afterViews(){
		// Built from PackageManager data, e.g. versionName 1.2 and versionCode 5 give "当前版本:1.2
		// build 5".
		StringBuffer version=null;
		PackageInfo packageInfo;
		try {
			packageInfo = this.getPackageManager().getPackageInfo(
					this.getPackageName(), 0);
			version=new StringBuffer();
			version.append("当前版本:");
			version.append(packageInfo.versionName);
			version.append(" ");
			version.append("build ");
			version.append(packageInfo.versionCode);
		} catch (PackageManager.NameNotFoundException e) {
		}
		versionTips.setText(version.toString());
		// Logout is shown only while the base class reports a logged-in user.
		logout.setVisibility(super.isLogin()?View.VISIBLE:View.GONE);
		navigation.setOnNavigationClickListener(new BmyNavigation.onNavigationClickListener() {
			
			@Override
			public void onTitleClick(View v) {
				
			}
			
			@Override
			public void onSettingCick(View v) {
				
			}
			
			@Override
			public void onBackClick(View v) {
				CustomerSettingActivity.this.finish();
			}
		});
	}
	
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Read on every message before the switch, so replies with what 0 and with what 1 both
			// replace the stored VersionBean.
			version=(VersionBean) msg.getData().get("version");
			switch (msg.what) {
			case 0:
				flag=false;
				break;
			case 1:
				// Overwrites the installed-version text set in afterViews.
				versionTips.setText("有最新版本！");
				flag=true;
				break;
			}
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on each resume, not only once, so returning to this screen refreshes version and
		// flag.
		CheckUpdate check=new CheckUpdate(this,handler);
		check.execute("https://app.example:8088/bmyweb/general_version.action");
	}
	
	@Click(R.id.logout)
	public void logoutClick(View v){
		// After the base class logs out, the button is hidden and the screen closes.
		super.logout();
		v.setVisibility(View.GONE);
		CustomerSettingActivity.this.finish();
	}
	
	/**
	 * Request type codes passed to doRequest and handed back as the type argument of onResponse.
	 */
	private final int BIND_MOBILE=1001;
	private final int SEND_SECURITY_CODE=1002;
	
	
	@Override
	public void onResponse(Object response, int type) {
		super.onResponse(response, type);
		BeanWrapper wrapper=(BeanWrapper) response;
		// Any reply whose wrapper flag is false shows the server message instead, whatever the
		// request type.
		if(wrapper.isFlag()){
			switch (type) {
			case BIND_MOBILE:
				showToast("绑定成功");
				if(dialog.isShowing()){
					dialog.dismiss();
				}
				// Cleared after a successful bind, so the next update click builds a new dialog.
				dialog=null;
				break;
			case SEND_SECURITY_CODE:
				showToast("验证码发送成功");
				break;
			}
		}else{
			showToast(wrapper.getMsg());
		}
	}

	/**
	 * 发现新版本时的更新对话框
	 */
	private void initHasUpdateDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("发现新版本!");
		final StringBuffer buffer=new StringBuffer();
		// Shows the shared version name with the old build code from the VersionBean; the next
		// line shows the new build code, followed by the release notes.
		buffer.append("当前版本：" + version.getVersionName()+" build "+version.getOldVersionCode());
		buffer.append("\n");
		buffer.append("最新版本：" + version.getVersionName()+" build "+version.getNewVersionCode());
		buffer.append("\n");
		buffer.append(version.getContent());
		builder.setMessage(buffer.toString());
		builder.setNegativeButton("暂不更新", negativeClickListener);
		builder.setPositiveButton("立即更新", positiveClickListener);
		// Stored in the field so that update() can show it right after building.
		dialog = builder.create();
	}
	
	private void initNoneUpdateDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("当前版本已是最新版本!");
		final StringBuffer buffer=new StringBuffer();
		buffer.append("当前版本：" + version.getVersionName()+" build "+version.getOldVersionCode());
		buffer.append("\n");
		buffer.append("当前版本已是最新版本。");
		builder.setMessage(buffer.toString());
		builder.setNeutralButton("确定", neutralClickListener);
		dialog = builder.create();
	}

	@Click(R.id.update)
	public void update() {
		// There is nothing to show until the first check reply has set version.
		if(version==null)return;
		if(flag){
			initHasUpdateDialog();
		}else{
			initNoneUpdateDialog();
		}
		dialog.show();
	}
	
	@Click(R.id.clear_cache)
	public void clearCache(){
		getImageLoader().clearMemoryCache();
		getImageLoader().clearDiskCache();
		showToast("缓存清除完成");
	}
	

	/**
	 * Checks the phone field found in the clicked view's parent before asking the server for an
	 * SMS code. Empty input or fewer than 11 characters stops with a toast, while 11 or more
	 * characters pass.
	 */
	private View.OnClickListener sendCode=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Map<String,String>params=new HashMap<String,String>();
			ViewGroup vGroup=(ViewGroup) v.getParent();
			EditText edit=(EditText)vGroup.findViewById(R.id.account_edit);
			if(LangUtils.isEmpty(edit.getText().toString())){
				CustomerSettingActivity.this.showToast("请先填写手机号");
				return;
			}else if(edit.getText().toString().length()<11){
				CustomerSettingActivity.this.showToast("请填写正确的11位手机");
				return;
			}else{
				params.put("mobile", edit.getText().toString());
			}
			// SEND_SECURITY_CODE routes the reply to the matching case of onResponse.
			CustomerSettingActivity.this.doRequest("http://app.example:8088/bmyweb/sms_send.action",params, new TypeToken<BeanWrapper<String>>() {}.getType(), SEND_SECURITY_CODE);
		}
	};
	
	private DialogInterface.OnClickListener negativeClickListener =new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.cancel();
			
		}
	};
	
	private DialogInterface.OnClickListener positiveClickListener =new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// Opens the download address from the VersionBean in whatever app handles ACTION_VIEW
			// for that URI, then closes the dialog.
			intent.setData(Uri.parse(version.getAddress()));
			startActivity(intent);
			dialog.cancel();
		}

	};
	
	private DialogInterface.OnClickListener neutralClickListener =new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.cancel();
			
		}
	};
	

}
