/*
 * Runs the main screen: it swaps one of four fragments into main_container when a bottom radio
 * button is tapped, and checks for a newer app version. afterViews shows the home fragment, then
 * starts CheckUpdate with the handler. The handler stores the posted VersionBean and, for message
 * code 1, builds and shows an update dialog whose positive button opens the version's address.
 * footerClick tracks the selected tab in curr and always removes any fragment tagged "filter"
 * after switching.
 */
package com.lannoza.bmy.app.activity.main;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lannoza.bmy.app.activity.R;
import com.lannoza.bmy.app.activity.customer.center.CustomerCenterFragment_;
import com.lannoza.bmy.app.activity.favor.FavorMainFragment_;
import com.lannoza.bmy.app.activity.goods.SelectorFragemnt;
import com.lannoza.bmy.app.activity.mall.MallMagazineFragment_;
import com.lannoza.bmy.base.library.update.CheckUpdate;
import com.lannoza.bmy.base.library.update.VersionBean;
import com.lannoza.bmy.base.library.utils.LangUtils;
import com.lannoza.bmy.library.activity.BaseBmyFragmentActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 首页
 * 
 */
@EActivity(R.layout.exp_main)
public class ExpMainActivity extends BaseBmyFragmentActivity
{
	private final String tag = "ExpMainActivity";

	/**
	 * Holds whichever fragment was last placed in main_container.
	 */
	private Fragment fragment;

	private AlertDialog dialog;

	private VersionBean version;

	// 底部导航
	@ViewById(R.id.main_footer_group)
	protected RadioGroup group;

	/**
	 * Id of the selected footer button; footerClick returns early when it matches the tapped view,
	 * so tapping the current tab does nothing.
	 */
	private int curr;

	/**
	 * Static, so every instance of this activity shares it; onCreate restores it from the "state"
	 * key (false if the key is absent) and onSaveInstanceState writes it back.
	 */
	private static boolean flag;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (null != savedInstanceState)
		{
			flag = savedInstanceState.getBoolean("state", false);
		}
	}

	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message message)
		{
			// Stored before the switch so that initHasUpdateDialog and the positive listener both
			// read this message's version.
			version = (VersionBean) message.getData().get("version");

			// Any dialog already showing is cancelled for every message, so a later result never
			// stacks a second dialog on top.
			if (!LangUtils.isEmpty(dialog) && dialog.isShowing())
			{
				dialog.cancel();
			}

			switch (message.what)
			{
				case 1:
				{
					// A new dialog is built for each code-1 message and replaces the field before
					// it is shown; other codes only cancel.
					initHasUpdateDialog();
					dialog.show();
					break;
				}

			}
		}
	};

	/**
	 * 不更新
	 */
	private DialogInterface.OnClickListener negativeClickListener = new DialogInterface.OnClickListener()
	{

		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			dialog.cancel();
		}
	};

	/**
	 * 立即更新
	 */
	private DialogInterface.OnClickListener positiveClickListener = new DialogInterface.OnClickListener()
	{

		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// Opens the address from the last handled message with ACTION_VIEW, so whichever app
			// handles that URI takes over.
			intent.setData(Uri.parse(version.getAddress()));
			startActivity(intent);
			dialog.cancel();
		}
	};

	private DialogInterface.OnClickListener neutralClickListener = new DialogInterface.OnClickListener()
	{

		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			dialog.cancel();
		}
	};

	private void initHasUpdateDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("发现新版本!");

		StringBuffer buffer = new StringBuffer();
		// The message has three parts: the old build line, the new build line, then the version's
		// content text.
		buffer.append("当前版本：" + version.getVersionName() + " build " + version.getOldVersionCode());
		buffer.append("\n");
		buffer.append("最新版本：" + version.getVersionName() + " build " + version.getNewVersionCode());
		buffer.append("\n");
		buffer.append(version.getContent());

		builder.setMessage(buffer.toString());
		builder.setNegativeButton("暂不更新", negativeClickListener);
		builder.setPositiveButton("立即更新", positiveClickListener);

		dialog = builder.create();
	}

	@AfterViews
	public void afterViews()
	{
		curr = R.id.footer_main;

		// Tagged "main" so footerClick can find and reuse this instance later.
		fragment = new CollegeSenceMain_();
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		transaction.replace(R.id.main_container, fragment, "main");
		transaction.addToBackStack(null);
		transaction.commit();

		CheckUpdate check = new CheckUpdate(this, handler);
		// CheckUpdate receives the handler, which is how its result reaches handleMessage.
		check.execute("https://app.example:8088/web/general_version.action");
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Click(
			{ R.id.footer_main, R.id.footer_discover ,R.id.footer_cust, R.id.footer_mall })
	public void footerClick(View v)
	{
		if (curr == v.getId())
		{
			return;
		}

		FragmentTransaction transaction = getFragmentManager().beginTransaction();

		switch (v.getId())
		{
			case R.id.footer_main:
				// 首页
			{
				// The home and mall tabs reuse a fragment still held under their tag and create
				// one only when none is found.
				fragment = getFragmentManager().findFragmentByTag("main");
				if (LangUtils.isEmpty(fragment))
				{
					fragment = new CollegeSenceMain_();
				}
				transaction.replace(R.id.main_container, fragment, "main");
				break;
			}
			case R.id.footer_cust:
				// 会员中心
			{
				// The customer center gets a new instance on every switch.
				fragment = new CustomerCenterFragment_();
				transaction.replace(R.id.main_container, fragment, CustomerCenterFragment_.class.getName());
				break;
			}
			case R.id.footer_mall:
			{
				fragment = getFragmentManager().findFragmentByTag("mall");
				if (LangUtils.isEmpty(fragment))
				{
					fragment = new MallMagazineFragment_();
				}
				transaction.replace(R.id.main_container, fragment, "mall");
				break;
			}
			case R.id.footer_discover:
				// 发现
			{
				fragment = getFragmentManager().findFragmentByTag("discover");
				// An existing discover fragment is removed in its own committed transaction. A
				// fresh transaction is then needed, because a committed one cannot be reused.
				if (!LangUtils.isEmpty(fragment))
				{
					transaction.remove(fragment);
					transaction.commit();
				}

				transaction = getFragmentManager().beginTransaction();
				fragment = new FavorMainFragment_();
				transaction.replace(R.id.main_container, fragment, "discover");
				break;
			}
		}

		((RadioButton) v).setChecked(true);

		// Each tab switch goes on the back stack.
		transaction.addToBackStack(null);
		transaction.commit();

		curr = v.getId();

		// A separate transaction removes the selector tagged "filter" if present, so a filter
		// panel never stays over the new tab; it is committed even when nothing was removed.
		transaction = getFragmentManager().beginTransaction();
		SelectorFragemnt selector = (SelectorFragemnt) getFragmentManager().findFragmentByTag("filter");
		if (!LangUtils.isEmpty(selector))
		{
			transaction.remove(selector);
		}
		transaction.commit();
	}

	@Override
	public void onResponse(Object response, int type)
	{
		super.onResponse(response, type);
	}

	/**
	 * 保存状态
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		outState.putBoolean("state", flag);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{

		// Only the initial back press (repeat count 0) calls exit and is consumed; repeats from a
		// held key fall through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
		{
			super.exit();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
}
