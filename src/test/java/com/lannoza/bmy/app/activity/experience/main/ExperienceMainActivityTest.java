/*
 * Robolectric tests of the experience page, which is subnav page 0 of MainActivity. Profiles for
 * the logged-in customer are paged in a ViewPager inside a pull-to-refresh wrapper. Prev and next
 * change the shown profile, and each tile starts its screen with the shown profile's spaceoid. The
 * tests add space, prescription and appointment rows to the Store and check the page's summaries
 * and the intents it starts.
 */
package com.lannoza.bmy.app.activity.experience.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import backend.Store;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.extras.viewpager.PullToRefreshViewPager;
import com.lannoza.bmy.app.AppTest;
import com.lannoza.bmy.app.activity.R;
import com.lannoza.bmy.app.activity.customer.LoginActivity_;
import com.lannoza.bmy.app.activity.experience.appointment.AppointmentMainActivity_;
import com.lannoza.bmy.app.activity.experience.appointment.MyAppointmentActivity_;
import com.lannoza.bmy.app.activity.experience.beauty.BeautyMainActivity_;
import com.lannoza.bmy.app.activity.experience.comfort.ComfortableMainActivity_;
import com.lannoza.bmy.app.activity.experience.optometry.OptometryMainActivity_;
import com.lannoza.bmy.app.activity.main.MainActivity_;
import com.lannoza.bmy.app.bean.experience.appoint.AppointmentBean;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The experience page: page 0 of MainActivity (started through its manifest entry). */
public class ExperienceMainActivityTest extends AppTest {

	/**
	 * Set by open() and read by the text, shown, pager and tile helpers, so open() must run first.
	 */
	private MainActivity_ main;

	private MainActivity_ open() throws Exception {
		main = start(MainActivity_.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity_.class));
		// Tapping subnav child 0 selects the experience page.
		click(main.subnav.getChildAt(0));
		return main;
	}

	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	private int shown(int id) {
		return main.findViewById(id).getVisibility();
	}

	private ViewPager pager() {
		// The ViewPager is the refreshable view inside the PullToRefreshViewPager.
		return ((PullToRefreshViewPager) main.findViewById(R.id.xfile_container)).getRefreshableView();
	}

	/** Taps the tile: the intent of the screen it started. */
	private Intent tile(int id, Class<?> expected) throws Exception {
		click(main, id);
		// getNextStartedActivity takes the intent off the queue, so each tile call checks only the
		// start its own click caused.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static JsonObject space(String customeroid, String name) {
		JsonObject space = new JsonObject();
		space.addProperty("spaceoid", Store.newOid());
		space.addProperty("customeroid", customeroid);
		space.addProperty("spacename", name);
		Store.table("spaces").add(space);
		return space;
	}

	@Test
	public void loggedOutCoverOpensLoginThenShowsTheProfiles() throws Exception {
		open();
		assertEquals(View.VISIBLE, shown(R.id.login_action_cover));
		click(main, R.id.click_to_login);
		Intent login = shadowOf(main).peekNextStartedActivity();
		assertEquals(LoginActivity_.class.getName(), login.getComponent().getClassName());
		// The cover opens login with type 0.
		assertEquals(0, login.getIntExtra("type", -1));

		LoginActivity_ screen = (LoginActivity_) next(main);
		((EditText) screen.findViewById(R.id.account)).setText("13800000000");
		((EditText) screen.findViewById(R.id.pwd)).setText("123456");
		click(screen, R.id.login);
		assertEquals(View.GONE, shown(R.id.login_action_cover));
		// CUSTOMER is AppTest's seeded account. After login, the page count equals that account's
		// space rows.
		assertEquals(Store.all("spaces", "customeroid", CUSTOMER).size(), pager().getAdapter().getCount());
	}

	@Test
	public void prevNextShowTheProfileThatTheTilesOpen() throws Exception {
		JsonObject customer = customer(newMobile());
		String oid = customer.get("customeroid").getAsString();
		JsonObject far = space(oid, "远用");
		// facewidthbig is shown as "size:136", and dictface is shown as its face-shape label.
		far.addProperty("facewidthbig", 136);
		far.addProperty("dictface", "F00702");
		JsonObject pres = new JsonObject();
		pres.addProperty("billoid", Store.newOid());
		pres.add("spaceoid", far.get("spaceoid"));
		// os_ds is shown as L and od_ds as R in the optometry summary.
		pres.addProperty("os_ds", -1.5);
		pres.addProperty("od_ds", -2.0);
		// Marked default, so this prescription is the one summarized for the profile.
		pres.addProperty("isdefault", true);
		Store.table("prescriptions").add(pres);
		String near = space(oid, "近用").get("spaceoid").getAsString();
		login(customer);
		open();

		assertEquals(2, pager().getAdapter().getCount());
		assertEquals("L:-1.5 R:-2.0", text(R.id.optometry_detail));
		assertEquals("size:136", text(R.id.comfortable_detail));
		assertEquals("脸型:方脸", text(R.id.beauty_detail));
		// On the first profile prev is hidden, and on the last profile next is hidden.
		assertEquals(View.GONE, shown(R.id.last_one));
		click(main, R.id.next_one);
		// The second profile has no prescription, so its summary shows the no-data text.
		assertEquals("暂无数据", text(R.id.optometry_detail));
		assertEquals(View.GONE, shown(R.id.next_one));
		assertEquals(near, tile(R.id.optometry, OptometryMainActivity_.class).getStringExtra("spaceoid"));
		assertEquals(near, tile(R.id.comfort, ComfortableMainActivity_.class).getStringExtra("spaceoid"));
		assertEquals(near, tile(R.id.beauty, BeautyMainActivity_.class).getStringExtra("spaceoid"));
		click(main, R.id.last_one);
		assertEquals(far.get("spaceoid").getAsString(), tile(R.id.optometry, OptometryMainActivity_.class).getStringExtra("spaceoid"));

		// back on the page after the mall page: the profiles are loaded anew and the first one is shown
		click(main, R.id.next_one);
		// Leaving for subnav page 1 and coming back reloads the profiles and resets the pager to
		// item 0, though next had moved it to item 1.
		click(main.subnav.getChildAt(1));
		click(main.subnav.getChildAt(0));
		assertEquals(0, pager().getCurrentItem());
		assertEquals("L:-1.5 R:-2.0", text(R.id.optometry_detail));
		assertEquals(far.get("spaceoid").getAsString(), tile(R.id.optometry, OptometryMainActivity_.class).getStringExtra("spaceoid"));
	}

	/** The stand-in answers flag false for a customer without profiles: nothing to page, the tiles say so. */
	@Test
	public void customerWithoutProfilesIsToldSo() throws Exception {
		login(customer(newMobile()));
		open();
		// With no profiles the pager gets no adapter at all.
		assertNull(pager().getAdapter());
		assertEquals(View.GONE, shown(R.id.next_one));
		click(main, R.id.optometry);
		// The optometry tile only shows a toast and starts nothing.
		assertEquals("视力档案为空", toast());
		assertNull(shadowOf(main).getNextStartedActivity());

		// The appoint tile still works without profiles and opens the booking screen.
		tile(R.id.appoint, AppointmentMainActivity_.class);
	}

	@Test
	public void bookedAppointmentOpensIt() throws Exception {
		JsonObject customer = customer(newMobile());
		JsonObject apt = new JsonObject();
		apt.addProperty("aptoid", Store.newOid());
		apt.add("aptmobile", customer.get("mobile"));
		apt.addProperty("partoid", "a1700000000000000000000000000001");
		Store.table("appointments").add(apt);
		try {
			login(customer);
			open();
			// With a booking, the appoint tile opens the booked screen and passes the booking as a
			// Serializable "obj" extra.
			AppointmentBean bean = (AppointmentBean) tile(R.id.appoint, MyAppointmentActivity_.class).getSerializableExtra("obj");
			assertEquals(apt.get("aptoid").getAsString(), bean.getAptoid());
		} finally {
			// The row is removed even if the checks fail, so the booking does not carry over to
			// later tests.
			Store.table("appointments").remove(apt);
		}
	}
}
