/*
 * Hosts the app's main screen: a two-page ViewPager of fragments driven by a row of sub-navigation
 * tabs, plus a side drawer whose entries open other screens, toggle login, share a webpage to
 * WeChat or start an update check. It also provides a double-press back exit. afterViews wires
 * everything once views are injected. It registers a broadcast receiver that keeps the
 * login/logout label in step with login state, and it registers the WeChat API that share() later
 * uses. Update results come back through handler, which stores the received VersionBean in version
 * and builds the dialog whose download button reads it.
 */
package com.lannoza.bmy.app.activity.main;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.lannoza.bmy.app.activity.R;
import com.lannoza.bmy.app.activity.experience.main.ExperienceMainActivity;
import com.lannoza.bmy.app.activity.experience.main.ExperienceMainActivity_;
import com.lannoza.bmy.app.activity.goods.frames.FrameListActivity_;
import com.lannoza.bmy.app.activity.mall.MallCenterActivity_;
import com.lannoza.bmy.app.adapter.main.FragmentViewPagerAdapter;
import com.lannoza.bmy.base.library.update.CheckUpdate;
import com.lannoza.bmy.base.library.update.UpdateDownload;
import com.lannoza.bmy.base.library.update.VersionBean;
import com.lannoza.bmy.base.library.utils.LangUtils;
import com.lannoza.bmy.base.library.utils.LogHelper;
import com.lannoza.bmy.base.library.view.BmyNavigation;
import com.lannoza.bmy.library.activity.BaseBmyFragmentActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.ColorRes;

@EActivity(R.layout.main_activity)
public class MainActivity extends BaseBmyFragmentActivity {
	@ViewById(R.id.main)
	public ViewGroup main;
	@ViewById(R.id.main_drawer)
	public DrawerLayout navigationDrawer;

	@ViewById(R.id.navigation)
	protected BmyNavigation navigation;
	@ViewById(R.id.main_viewpager)
	public ViewPager mainViewPager;
	@ViewById(R.id.main_setting)
	public ViewGroup mainSetting;
	@ViewById(R.id.frame_list)
	public TextView frameList;
	@ViewById(R.id.login_or_logout)
	public TextView loginOrLogout;
	@ViewById(R.id.version_update)
	public TextView versionUpdate;
	@ViewById(R.id.main_subnav)
	public ViewGroup subnav;
	@ColorRes(R.color.nav_text_color)
	public int navTextColor;

	private FragmentViewPagerAdapter adapter;
	private Fragment center;
	private Fragment experience;
	@SuppressWarnings("unused")
	private Fragment share;

	// 定义监听器IntentFilter对象
	private IntentFilter filter = new IntentFilter();
	/**
	 * Pages in pager order: index 0 is the experience fragment and index 1 the mall center, and
	 * child i of subnav is the tab for page i.
	 */
	private List<Fragment> fragments = new ArrayList<Fragment>();
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageSelected(final int position) {
			for (int i = 0; i < subnav.getChildCount(); i++) {
				final View sub = subnav.getChildAt(i);
				sub.setActivated(position == i ? true : false);
				if (position == i) {
					((TextView) sub).setTextColor(Color.WHITE);
				} else {
					((TextView) sub).setTextColor(navTextColor);
				}
			}
			// Re-runs the experience fragment's view setup each time page 0 is selected. The cast
			// holds because afterViews adds the experience fragment first.
			if (position == 0) {
				ExperienceMainActivity exp = (ExperienceMainActivity) fragments
						.get(position);
				exp.afterViews();
			}
		}

	};

	@AfterViews
	public void afterViews() {
		navigation.setOnNavigationClickListener(new BmyNavigation.onNavigationClickListener() {

			@Override
			public void onSettingCick(View v) {
				showToast("setting click");
			}

			@Override
			public void onTitleClick(View v) {
				showToast("title click");
			}

			@Override
			public void onBackClick(View v) {
				showToast("back click");
			}
		});
		for (int i = 0; i < subnav.getChildCount(); i++) {
			// Copies the loop index into a final local so each tab's listener jumps to its own
			// page rather than the last index.
			final int position = i;
			final View sub = subnav.getChildAt(i);
			sub.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					mainViewPager.setCurrentItem(position);
				}
			});
		}
		// Only the logged-in label is set here; the logged-out text comes from the layout, and
		// later changes arrive through the receiver.
		if (super.isLogin()) {
			loginOrLogout.setText(R.string.logout);
		}
		mainViewPager.setOnPageChangeListener(pageChangeListener);
		center = new MallCenterActivity_();
		experience = new ExperienceMainActivity_();
		// Order matters: experience must be at index 0 to match the cast in onPageSelected. The
		// pager then opens on index 1, the mall center.
		fragments.add(experience);
		fragments.add(center);
		adapter = new FragmentViewPagerAdapter(getSupportFragmentManager(),
				fragments);
		mainViewPager.setAdapter(adapter);
		mainViewPager.setCurrentItem(1);
		navigationDrawer.setDrawerListener(new DrawerLayout.SimpleDrawerListener() {
		});

		// Replaces the receiver created by the field initializer; this instance is the one
		// registered below and unregistered in onDestroy.
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (action.equals("com.renrorel.vane.customer.LOG_OUT_COMPLETE")) {
					loginOrLogout.setText(R.string.login);
				} else if (action
						.equals("com.renrorel.vane.customer.LOG_IN_COMPLETE")) {
					loginOrLogout.setText(R.string.logout);
				}
			}
		};
		// 指定BroadcastReceiver监听的Action
		filter.addAction("com.renrorel.vane.customer.LOG_IN_COMPLETE");
		filter.addAction("com.renrorel.vane.customer.LOG_OUT_COMPLETE");
		// 注册BroadcastReceiver
		registerReceiver(receiver, filter);
		regWx();
	}

	private IWXAPI wxapi;

	/**
	 * Creates the WeChat API handle and registers the app id with it; share() sends through wxapi,
	 * so this must have run first.
	 */
	private void regWx() {
		wxapi = WXAPIFactory.createWXAPI(this,
				"YOUR_WECHAT_APP_ID", true);

		wxapi.registerApp(
				"YOUR_WECHAT_APP_ID");

	}

	@Override
	public void onResponse(Object response, int id) {
		super.onResponse(response, id);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK result carrying isPres=true switches to page 0; any other result leaves
		// the current page.
		if (RESULT_OK == resultCode) {
			boolean isPres = data.getBooleanExtra("isPres", false);
			if (isPres) {
				mainViewPager.setCurrentItem(0);
			}
		}
	}

	@Override
	@Click(R.id.login_or_logout)
	public void login() {
		if (super.isLogin()) {
			super.logout();
		} else {
			super.login();
		}
		navigationDrawer.closeDrawer(mainSetting);
	}

	@Override
	protected void onDestroy() {
		// Pairs with registerReceiver in afterViews.
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Click(R.id.share)
	public void share() {
		navigationDrawer.closeDrawer(mainSetting);
		// Builds a webpage message with a JPEG thumbnail and sends it through wxapi, which regWx
		// set up.
		final WXWebpageObject webpage = new WXWebpageObject();
		{
			webpage.webpageUrl = "http://fir.im/sou3";
		}
		final WXMediaMessage msg = new WXMediaMessage();
		{
			msg.title = "比目鱼分享";
			msg.description = "比目鱼分享";
			msg.mediaObject = webpage;

			final Bitmap bmp = BitmapFactory.decodeResource(getResources(),
					R.mipmap.bmy_ic_empty);
			final ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			// The bitmap can be recycled right after compress because the JPEG bytes already sit
			// in baos.
			bmp.recycle();
			msg.thumbData = baos.toByteArray();

			try {
				baos.close();
			} catch (final IOException e) {
				LogHelper.log(LogHelper.ERROR, e);
			}
		}
		final SendMessageToWX.Req req = new SendMessageToWX.Req();
		{
			// Passing null makes the transaction id a bare millisecond timestamp.
			req.transaction = buildTransaction(null);
			req.message = msg;
		}
		wxapi.sendReq(req);
	}

	private String buildTransaction(final String type) {
		// Example: with the clock at 1234 ms, type null gives "1234" and type "img" gives
		// "img1234".
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	@Click(R.id.version_update)
	public void update() {
		// The result is read in handler, where what 0 means up to date and 1 means an update is
		// available.
		CheckUpdate check = new CheckUpdate(this, handler);
		check.execute("https://updates.example:8088/web/general_version.action");
		navigationDrawer.closeDrawer(mainSetting);
	}

	@Click(R.id.experience_main)
	public void tryImgManager(View v) {
		Intent intent = new Intent("com.renrorel.vane.customer.TRY_GLASSES");
		String url = null;
		intent.putExtra("url", url);
		startActivity(intent);
	}

	@Click(R.id.favors)
	public void entryFrameList(View v) {
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), FrameListActivity_.class);
		startActivity(intent);
		navigationDrawer.closeDrawer(mainSetting);
	}

	@Click(R.id.customer_center_click)
	public void entryCustomerCenter(View v) {
		mainViewPager.setCurrentItem(0);
		navigationDrawer.closeDrawer(mainSetting);
	}

	@Click(R.id.favors_click)
	public void entryFavors(View v) {
		mainViewPager.setCurrentItem(2);
		navigationDrawer.closeDrawer(mainSetting);
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 获取Intent中的Action
			String action = intent.getAction();
			if (action.equals("com.renrorel.vane.customer.LOG_OUT_COMPLETE")) {
				loginOrLogout.setText(R.string.login);
			} else if (action.equals("com.renrorel.vane.customer.LOG_IN_COMPLETE")) {
				loginOrLogout.setText(R.string.logout);
			}

		}
	};
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// version is stored before the switch because both dialog builders and
			// positiveClickListener read it; any other what value stores it but shows nothing.
			version = (VersionBean) msg.getData().get("version");
			switch (msg.what) {
			case 0:
				initNoneUpdateDialog();
				dialog.show();
				break;
			case 1:
				initHasUpdateDialog();
				dialog.show();
				break;
			default:
				break;
			}
		};
	};

	private final int CUSTOMER_CENTER = 1022;

	/**
	 * Rebuilt on each handled message, so it always holds the most recently created dialog.
	 */
	private AlertDialog dialog;
	private VersionBean version;
	private DialogInterface.OnClickListener negativeClickListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.cancel();
		}
	};
	private DialogInterface.OnClickListener positiveClickListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			UpdateDownload download = new UpdateDownload(getApplicationContext(),
					MainActivity.class);
			// Adds a separator only when one is missing, so "/sdcard" and "/sdcard/" both yield
			// "/sdcard/bmy.apk".
			String filePath = LangUtils.getSDCardPath();
			if (!filePath.endsWith(File.separator)) {
				filePath += File.separator;
			}
			// Fetches from the address in the VersionBean that handler received last and saves it
			// to that file.
			download.execute(filePath + "bmy.apk", version.getAddress());
			dialog.cancel();
		}
	};
	private DialogInterface.OnClickListener neutralClickListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.cancel();
		}
	};

	private void initHasUpdateDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.mipmap.bmy_ic_empty);
		builder.setTitle("发现新版本!");
		StringBuffer buffer = new StringBuffer();
		// Both lines show the same version name; they differ only in build number, old code then
		// new code, followed by the release notes.
		buffer.append("当前版本：" + version.getVersionName() + " build "
				+ version.getOldVersionCode());
		buffer.append("\n");
		buffer.append("最新版本：" + version.getVersionName() + " build "
				+ version.getNewVersionCode());
		buffer.append("\n");
		buffer.append(version.getContent());
		builder.setMessage(buffer.toString());
		builder.setNegativeButton("暂不更新", negativeClickListener);
		builder.setPositiveButton("立即更新", positiveClickListener);
		dialog = builder.create();
	}

	private void initNoneUpdateDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.mipmap.bmy_ic_empty);
		builder.setTitle("当前版本已是最新版本!");
		StringBuffer buffer = new StringBuffer();
		buffer.append("当前版本：" + version.getVersionName() + " build "
				+ version.getOldVersionCode());
		buffer.append("\n");
		buffer.append("当前版本已是最新版本。");
		builder.setMessage(buffer.toString());
		builder.setNeutralButton("确定", neutralClickListener);
		dialog = builder.create();
	}

	/**
	 * cli counts back presses in the current window and clits marks when that window began; zero
	 * means no press yet.
	 */
	private int cli = 0;

	private long clits = 0;

	@Override
	public void exit() {
		// Trace: the first press makes cli 1, sets clits and shows the prompt toast. A second
		// press within 5000 ms makes cli 2 and goes home. A press more than 5000 ms after clits
		// restarts the window at cli 1, so the prompt shows again.
		cli++;
		if (clits == 0) {
			clits = System.currentTimeMillis();
		} else {
			long curr = System.currentTimeMillis();
			if (curr - clits > 5000) {
				cli = 1;
				clits = curr;
			}
		}
		if (cli == 1) {
			showToast("再按一次返回键退出");
		} else if (cli == 2) {
			// Going to the home screen moves the app to the background; this activity is not
			// finished.
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Only the first event of a back press is handled and consumed, so held-key repeats and
		// all other keys fall through to the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			exit();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
}
