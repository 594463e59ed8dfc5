/*
 * Robolectric tests of the vision profiles screen, started directly with an explicit intent. Add
 * starts VisionDetailActivity for a result with type 1 and request code 1001. A RESULT_OK answer
 * with no data leaves the screen open, and back finishes it.
 */
package com.lannoza.bmy.app.activity.experience.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.lannoza.bmy.app.AppTest;
import com.lannoza.bmy.app.activity.R;
import com.lannoza.bmy.app.activity.customer.vision.VisionDetailActivity_;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/**
 * 视力档案 (nothing starts it: started through its manifest entry). It lists no profiles: "添加" opens
 * 验光数据 for a new one (its save is VisionDetailActivityTest's), whose answer it leaves as it is.
 */
public class VisionProfilesActivityTest extends AppTest {

	private static VisionProfilesActivity_ open() throws Exception {
		return start(VisionProfilesActivity_.class, new Intent(RuntimeEnvironment.getApplication(), VisionProfilesActivity_.class));
	}

	@Test
	public void addOpensANewProfileForResult() throws Exception {
		login();
		VisionProfilesActivity_ profiles = open();
		click(profiles, R.id.bmy_setting_container);
		// Takes the recorded for-result start, giving both the intent and its request code.
		IntentForResult add = shadowOf(profiles).getNextStartedActivityForResult();
		assertEquals(VisionDetailActivity_.class.getName(), add.intent.getComponent().getClassName());
		assertEquals(1, add.intent.getIntExtra("type", 0));
		assertEquals(1001, add.requestCode);
		// No data intent is passed, and the screen does not finish on this answer.
		shadowOf(profiles).receiveResult(add.intent, Activity.RESULT_OK, null);
		settle();
		assertFalse(profiles.isFinishing());
	}

	@Test
	public void backCloses() throws Exception {
		VisionProfilesActivity_ profiles = open();
		click(profiles, R.id.bmy_back_img);
		assertTrue(profiles.isFinishing());
	}
}
