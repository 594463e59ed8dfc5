/*
 * Runs a one-to-one text chat with one support staff member over XMPP, through Smack's Chat and
 * MessageListener types. onCreate reads the required staff bundle and the optional goods bundle,
 * then asks the server for the customer's password. onResponse stores that password and starts a
 * background thread for initXMPP, which configures the connection, registers the incoming-message
 * listener and then sends the goods line. Incoming messages arrive off the UI thread and are
 * posted through handler to processMsg, while dochat echoes outgoing text locally before sending
 * it. Back, from either the key or the navigation bar, shuts the connection down on another thread
 * and finishes.
 */
package com.renrorel.consult.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.renrorel.consult.adapter.TalkAdapter;
import com.renrorel.consult.xmpp.Xmpplooeye;
import com.renrorel.consult.xmpp.XmpplooeyeConfig;
import com.renrorel.consult.xmpp.XmpplooeyeException;
import com.google.gson.reflect.TypeToken;
import com.lannoza.bmy.base.library.bean.BeanWrapper;
import com.lannoza.bmy.base.library.utils.LangUtils;
import com.lannoza.bmy.base.library.utils.LogHelper;
import com.lannoza.bmy.base.library.view.BmyNavigation;
import com.lannoza.bmy.library.activity.BaseBmyFragmentActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.packet.Message;

public class ConsultActivity extends BaseBmyFragmentActivity {

	private static final String QUERY_CUST_PWD_URL = "https://203.0.113.10:8088/bmyweb/customer_getPwd.action";
	private EditText sendMsg;
	private Button sendBtn;
	private TextView clearBtn;
	private TextView phoneBtn;
	ListView talklist;
	private BmyNavigation consultNavigation;

	/**
	 * config and xmpplooeye are shared by three threads: the UI thread (dochat), the connect
	 * thread (initXMPP) and the teardown thread (doend).
	 */
	private XmpplooeyeConfig config = new XmpplooeyeConfig();
	private Xmpplooeye xmpplooeye = new Xmpplooeye();

	/**
	 * Created in onCreate on the main thread, so every Runnable posted to it from the XMPP
	 * listener runs on the UI thread, where the adapter may be touched.
	 */
	private Handler handler = null;
	private String resMsg = "";

	private String userid; // 客服信息

	private String pId; // 商品信息
	private String pType;
	private boolean havePro = false;
	private String customercode;
	/**
	 * Request code that onResponse matches to recognise the password reply.
	 */
	private final static int QUERY_CUST_PWD = 101;
	private String customerpwd; // 用于XMPP密码

	private AlertDialog comAlert;
	private TalkAdapter ta;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.consult_activity);
		
		consultNavigation = (BmyNavigation) findViewById(R.id.consult_navigation);

		clearBtn = (TextView) findViewById(R.id.sub_nav_clear);
		phoneBtn = (TextView) findViewById(R.id.sub_nav_phone);

		sendMsg = (EditText) findViewById(R.id.send_msg);
		sendBtn = (Button) findViewById(R.id.send_btn);

		talklist = (ListView) findViewById(R.id.talk_list);

		handler = new Handler();

		ta = new TalkAdapter(this, null);
		talklist.setAdapter(ta);

		// staffInfo is required: if the extra is absent, bundle is null and the getString call
		// below throws. ConsultUserList always supplies it.
		Bundle bundle = this.getIntent().getBundleExtra("staffInfo");

		userid = bundle.getString("openfire");
		customercode = (String) getValue("customercode");
		consultNavigation.setNavigationTitle("在线客服:" + bundle.getString("staffnick"));

		// goodsInfo is optional, and its presence alone sets havePro, which later decides whether
		// sendGoodsMsg sends a product line or only shows a toast.
		Bundle gb = this.getIntent().getBundleExtra("goodsInfo");
		if (gb != null) {
			havePro = true;
			pType = gb.getString("category");
			pId = gb.getString("goodsoid");
		}

		// The chat connection does not start here; it starts only after the password reply reaches
		// onResponse.
		initData();

		sendBtn.setOnClickListener(allViewClick);
		clearBtn.setOnClickListener(allViewClick);
		phoneBtn.setOnClickListener(allViewClick);
		
		consultNavigation.setOnNavigationClickListener(new BmyNavigation.onNavigationClickListener() {
			
			@Override
			public void onSettingCick(View targetView) {
			}
			
			@Override
			public void onTitleClick(View targetView) {
				
			}
			
			@Override
			public void onBackClick(View targetView) {
				back();
			}
		});
	}
	
	/**
	 * 获取查询密码
	 */
	private void initData() {

		Map<String, String> map = new HashMap<String, String>();
		map.put("custoid", (String) getValue("customeroid"));
		super.doRequest(QUERY_CUST_PWD_URL, map,
				new TypeToken<BeanWrapper<String>>() {
				}.getType(), QUERY_CUST_PWD);

	}

	@Override
	public void onResponse(Object respObj, int what) {
		super.onResponse(respObj, what);
		BeanWrapper<String> beanWrapper = (BeanWrapper<String>) respObj;
		if (QUERY_CUST_PWD == what) {
			// A false flag does not stop the login; a fixed password is used instead, and initXMPP
			// still runs.
			if (beanWrapper.isFlag()) {
				customerpwd = beanWrapper.getData();
			} else {
				customerpwd = "PLACEHOLDER_PASSWORD";
			}
			// Connecting is network work, so it runs on a new thread rather than the UI thread.
			new Thread() {
				@Override
				public void run() {
					initXMPP();
				}
			}.start();

		}
		
	}
	
	View.OnClickListener allViewClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.sub_nav_clear) {
				ta.clearMsg();
				ta.notifyDataSetChanged();
			} else if (id == R.id.sub_nav_phone) {
				comAlert = new AlertDialog.Builder(ConsultActivity.this)
						.setMessage("是否拨打客服电话400-000-0000")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										String strMobile = "4000000000";// 电话号码
										Intent intent = new Intent(
												Intent.ACTION_CALL, Uri
														.parse("tel:"
																+ strMobile));
										startActivity(intent);
										comAlert.dismiss();
									}
								})
						.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								comAlert.dismiss();
							}
						}).create();
				comAlert.show();

			} else if (id == R.id.send_btn) {

				// Trimming is used only for the emptiness test. dochat resends the untrimmed text,
				// so "  hi " passes the test and "  hi " is sent.
				String msg = sendMsg.getText().toString().trim();
				if (!LangUtils.isEmpty(msg)) {
					dochat();
				} else {
					showToast("请输入发送内容!");
				}
			}

		};
	};

	/**
	 * Order matters here: config must be complete before initxmpp. sendGoodsMsg runs only if
	 * initxmpp returns without throwing, because an XmpplooeyeException skips straight to the log
	 * call.
	 */
	private void initXMPP() {
		config.setXmpp_ip("203.0.113.10");
		config.setXmpp_port(5222);
		config.setClient_user(customercode + "@im.example");
		config.setClient_userpassword(customerpwd);
		config.setStaff(userid + "/Smack"); // 找到客服，定向到这个客服
		try {
			xmpplooeye.initxmpp(config, new MessageListener() {

				@Override
				public void processMessage(Chat chat, Message res) {
					// Skips bodies that are null, blank, or the literal text "null" after
					// trimming.
					if (res.getBody() != null && !"".equals(res.getBody().trim())
							&& !"null".equals(res.getBody().trim())) {

						final String msg = getNowDate() + res.getBody();
						resMsg = msg;

						// processMessage runs on the connection's thread, so the adapter update is
						// handed to the UI thread.
						handler.post(new Runnable() {
							public void run() {
								processMsg(msg, "response");
								
							}
						});
					}
					
				}
			});
			sendGoodsMsg(); // 如果有商品，发送商品信息
		} catch (XmpplooeyeException e1) {
			LogHelper.log(LogHelper.ERROR, e1);
		}
		
	}

	int count = 0;

	/**
	 * The message is shown locally before xmpplooeye.chat is called, so it stays in the list even
	 * if sending throws. The error then goes to the log and a toast.
	 */
	private void dochat() {

		String message = sendMsg.getText().toString();
		try {
			processMsg(getNowDate() + message, "request");
			sendMsg.setText("");
			xmpplooeye.chat(message);
		} catch (Exception e1) {
			Log.e("chatmsg", "dochat-" + e1.getMessage());
			showToast(e1.getMessage());
		}
		count++;

	}

	private void sendGoodsMsg() {
		if (havePro) {
			// The line has the form customercode=category:goodsoid, for example C01=shoes:42.
			String msg = getValue("customercode") + "=" + pType + ":"+ pId;
			try {
				Log.e("sendgoods", msg);
				xmpplooeye.chat(msg);
			} catch (XmpplooeyeException e) {
				e.printStackTrace();
			}
		} else {
			showToast("请从商品详情进入咨询");
		}
	}

	/**
	 * type is either "request" (sent) or "response" (received), stored beside the text in a map
	 * for TalkAdapter. setSelection scrolls to the last row: with 5 rows it selects index 4.
	 */
	private void processMsg(String msg, String type) {

		Map<String, String> smap = new HashMap<String, String>();
		smap.put("type", type);
		smap.put("msg", msg);
		ta.addMsg(smap);
		ta.notifyDataSetChanged();
		talklist.setSelection(ta.getCount() - 1);
	}

	private String getNowDate() {
		// Produces a bracketed month-day hour:minute:second stamp followed by two spaces, which is
		// prepended to every message.
		SimpleDateFormat sd = new SimpleDateFormat("MM-dd HH:mm:ss");
		Date nd = new Date();
		String date = "[" + sd.format(nd) + "]  ";
		return date;
	}

	private void back() {
		doend();
		this.finish();
	}

	/**
	 * destroy runs on its own thread, and finish does not wait for it to complete.
	 */
	private void doend() {
		new Thread() {
			@Override
			public void run() {
				xmpplooeye.destroy();
			}
		}.start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Only the first press event triggers back; key repeats from a held key do nothing.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			back();
			return false;
		}
		return false;
	}

}
