/*
 * Robolectric tests of the online consult flow: staffList() logs in, opens a frame detail and taps
 * its consult control to reach the staff list, and row() reads one list row's text.
 * chatsWithOnlineStaff also logs a second XMPP client in as staff1 with Smack, keeping each chat
 * the app opens to it and each message body that arrives. That lets the test check what the app
 * sends, answer it and see the answers shown, and then cover clearing the talk, the phone dialog
 * and closing the chat. offlineStaffIsNotOpened checks that picking an offline staff only toasts.
 */
package com.renrorel.consult.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;

import com.lannoza.bmy.app.AppTest;
import com.lannoza.bmy.app.activity.goods.frames.FramesDetailActivity_;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** 在线客服: from a frame detail to the staff list, then the chat with staff1 over the XMPP server. */
public class ConsultActivityTest extends AppTest {

	/** Logs in, opens a frame detail and taps its consult button: the staff list. */
	private static ConsultUserList staffList() throws Exception {
		login();
		Activity detail = start(FramesDetailActivity_.class, new Intent(RuntimeEnvironment.getApplication(), FramesDetailActivity_.class)
				.putExtra("goodsoid", "fd000000000000000000000000000011").putExtra("goodsosid", "1e500000000000000000000000000001"));
		click(detail, R.id.communicate_container);
		return (ConsultUserList) next(detail);
	}

	private static String row(Activity a, int id, int position) {
		ListView list = a.findViewById(id);
		// Builds the row afresh from the adapter with no view to reuse, so rows are read whether
		// or not the list has laid them out; talk_list rows are read from talk_text and any other
		// list's rows from consult_user_name.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(
				id == R.id.talk_list ? R.id.talk_text : R.id.consult_user_name)).getText().toString();
	}

	@Test
	public void chatsWithOnlineStaff() throws Exception {
		ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", 5222, "im.example");
		// With TLS required, the staff client will not log in over a plain connection.
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
		XMPPTCPConnection staff = new XMPPTCPConnection(config);
		// Smack's listeners add from its own threads while the test thread reads, hence the
		// copy-on-write lists.
		List<String> got = new CopyOnWriteArrayList<>();
		List<Chat> chats = new CopyOnWriteArrayList<>();
		staff.connect();
		staff.login("staff1", "staff1pwd");
		// Each chat the app starts with staff1 is kept so it can be answered, and every message in
		// it is recorded.
		ChatManager.getInstanceFor(staff).addChatListener((chat, local) -> {
			chats.add(chat);
			chat.addMessageListener((c, m) -> got.add(m.getBody()));
		});
		// The finally block disconnects staff1 even when an assertion fails.
		try {
			ConsultUserList list = staffList();
			assertEquals("客服小美", row(list, R.id.consult_user_list, 0));
			ListView staffs = list.findViewById(R.id.consult_user_list);
			staffs.performItemClick(null, 0, 0);
			// Peeked, not taken, so the goodsoid the staff list passes on can be read before
			// next() opens the chat screen.
			Intent intent = shadowOf(list).peekNextStartedActivity();
			String goods = intent.getBundleExtra("goodsInfo").getString("goodsoid");
			ConsultActivity a = (ConsultActivity) next(list);
			// The chat screen's customer_getPwd call went over TLS.
			assertTrue(Backend.secure("customer_getPwd"));

			// Without the user typing anything, the first message reaching staff1 carries the
			// goodsoid of the frame being asked about.
			settle(() -> got.size() == 1);
			assertEquals("100001=F:" + goods, got.get(0));
			((EditText) a.findViewById(R.id.send_msg)).setText("这副镜架有黑色吗");
			click(a, R.id.send_btn);
			settle(() -> got.size() == 2);
			assertEquals("这副镜架有黑色吗", got.get(1));
			// The sent text is shown at the end of the first talk row, after its time prefix.
			assertTrue(row(a, R.id.talk_list, 0).endsWith("这副镜架有黑色吗"));

			// two answers, both in before the main thread shows the first
			chats.get(0).sendMessage("有的，亲");
			chats.get(0).sendMessage("还有红色");
			// Gives both replies time to arrive before the main looper is run.
			Thread.sleep(500);
			ListView talk = a.findViewById(R.id.talk_list);
			settle(() -> talk.getAdapter().getCount() == 3);
			// Each received row is a bracketed time with two-digit fields, then two spaces, then
			// the text.
			assertTrue(row(a, R.id.talk_list, 1).matches("\\[\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d]  有的，亲"));
			assertTrue(row(a, R.id.talk_list, 2).endsWith("]  还有红色"));
			click(a, R.id.sub_nav_clear);
			assertEquals(0, talk.getAdapter().getCount());

			click(a, R.id.sub_nav_phone);
			AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
			assertEquals("是否拨打客服电话400-000-0000", shadowOf(ask).getMessage().toString());
			click(ask.getButton(DialogInterface.BUTTON_POSITIVE));
			Intent call = shadowOf(a).getNextStartedActivity();
			// The call uses the number from the dialog's message with its dashes dropped, as a
			// tel: URI under ACTION_CALL.
			assertEquals(Intent.ACTION_CALL, call.getAction());
			assertEquals("tel:4000000000", call.getDataString());

			a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			assertTrue(a.isFinishing());
			// xmpplooeye and its connectionClient are private, so they are read by reflection; the
			// wait treats any reflection error as not yet done.
			Field xmpp = ConsultActivity.class.getDeclaredField("xmpplooeye"), conn = xmpp.getType().getDeclaredField("connectionClient");
			xmpp.setAccessible(true);
			conn.setAccessible(true);
			// After back, the test waits until connectionClient is null rather than checking it at
			// once.
			settle(() -> { try { return conn.get(xmpp.get(a)) == null; } catch (Exception e) { return false; } });
			assertNull(conn.get(xmpp.get(a)));
		} finally {
			staff.disconnect();
		}
	}

	@Test
	public void offlineStaffIsNotOpened() throws Exception {
		ConsultUserList list = staffList();
		// Staff row 1 is offline; picking it toasts and starts no activity.
		assertEquals("客服小李", row(list, R.id.consult_user_list, 1));
		((ListView) list.findViewById(R.id.consult_user_list)).performItemClick(null, 1, 1);
		assertEquals("当前客服离线", toast());
		assertNull(shadowOf(list).getNextStartedActivity());
	}
}
