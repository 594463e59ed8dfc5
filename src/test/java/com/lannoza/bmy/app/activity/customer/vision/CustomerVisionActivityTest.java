/*
 * Tests the vision-profile list screen. With no profiles it shows the empty text, and its add
 * button opens the detail screen, which the VisionDetailActivityTest helpers fill and save. The
 * detail's result is handed back by hand so that the list reloads. A row then shows the name and
 * both spheres, and tapping the row starts OptometryMainActivity_ with the profile's space. A
 * second test checks that all of the seeded customer's profiles are listed.
 */
package com.lannoza.bmy.app.activity.customer.vision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import backend.Store;

import com.lannoza.bmy.app.AppTest;
import com.lannoza.bmy.app.activity.R;
import com.lannoza.bmy.app.activity.experience.optometry.OptometryMainActivity_;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** 视力档案: the customer's vision profiles, adding one, and opening its optometry screen. */
public class CustomerVisionActivityTest extends AppTest {

	/**
	 * Reads the text of a TextView found by id under the given view, which can be a list row or a
	 * window's decor view.
	 */
	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void anAddedProfileIsListedAndOpensItsOptometry() throws Exception {
		// This customer starts with no spaces, so the list begins empty and must end with exactly
		// one row.
		String custoid = VisionDetailActivityTest.loggedInCustomer();
		Activity vision = start(CustomerVisionActivity_.class, new Intent(RuntimeEnvironment.getApplication(), CustomerVisionActivity_.class));
		assertEquals(View.VISIBLE, vision.findViewById(R.id.none_data_text).getVisibility());

		click(vision, R.id.bmy_setting_container);
		// peek, unlike get, does not remove the started intent from the shadow's queue; the
		// request intent is kept to pair with the result later.
		ShadowActivity.IntentForResult add = shadowOf(vision).peekNextStartedActivityForResult();
		Activity detail = next(vision);
		VisionDetailActivityTest.fill(detail);
		click(detail, R.id.bmy_setting_container);
		// Robolectric does not deliver results between activities, so the detail's result code is
		// fed back against the original request intent.
		shadowOf(vision).receiveResult(add.intent, shadowOf(detail).getResultCode(), null);
		settle();

		assertEquals(View.GONE, vision.findViewById(R.id.none_data_text).getVisibility());
		ListView list = vision.findViewById(R.id.vision_list);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("未命名", text(row, R.id.center_vision_item_name));
		// Picked sphere values come back in dioptres: "-100" is shown as "-1.0" and "-125" as
		// "-1.25".
		assertEquals("-1.0", text(row, R.id.center_vision_item_OS_DS_val));
		assertEquals("-1.25", text(row, R.id.center_vision_item_OD_DS));

		click(row);
		ShadowActivity.IntentForResult open = shadowOf(vision).getNextStartedActivityForResult();
		assertEquals(OptometryMainActivity_.class.getName(), open.intent.getComponent().getClassName());
		assertEquals(Store.find("spaces", "customeroid", custoid).get("spaceoid").getAsString(), open.intent.getStringExtra("spaceoid"));
		// The default here is true, so the check fails both when flag is missing and when it is
		// true.
		assertFalse(open.intent.getBooleanExtra("flag", true));
		Activity optometry = start(OptometryMainActivity_.class, open.intent);
		// Starting the optometry screen from that same intent must show the saved right sphere and
		// pupil distance.
		assertEquals("-1.25", text(optometry.getWindow().getDecorView(), R.id.od_ds));
		assertEquals("62", text(optometry.getWindow().getDecorView(), R.id.pd));
	}

	@Test
	public void theSeededProfilesAreListed() throws Exception {
		login();
		Activity vision = start(CustomerVisionActivity_.class, new Intent(RuntimeEnvironment.getApplication(), CustomerVisionActivity_.class));
		ListView list = vision.findViewById(R.id.vision_list);
		// Every space of CUSTOMER must have a row, and the first row must be "日常眼镜".
		assertEquals(Store.all("spaces", "customeroid", CUSTOMER).size(), list.getAdapter().getCount());
		assertEquals("日常眼镜", text(list.getAdapter().getView(0, null, list), R.id.center_vision_item_name));
	}
}
