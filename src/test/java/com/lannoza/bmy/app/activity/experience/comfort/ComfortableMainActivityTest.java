/*
 * Robolectric tests of the comfort screen, opened with a spaceoid extra like the experience tile
 * does. For a seeded measured profile the six TextViews show its measurements. For a new profile
 * with no measurements the screen shows a toast and the fields stay empty.
 */
package com.lannoza.bmy.app.activity.experience.comfort;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import backend.Store;

import com.google.gson.JsonObject;
import com.lannoza.bmy.app.AppTest;
import com.lannoza.bmy.app.activity.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** 舒适度: the six face measurements of a vision profile. */
public class ComfortableMainActivityTest extends AppTest {

	/** Opened as the experience page's comfort tile opens it. */
	private static Activity open(String spaceoid) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ComfortableMainActivity_.class);
		intent.putExtra("spaceoid", spaceoid);
		return start(ComfortableMainActivity_.class, intent);
	}

	/**
	 * Each text is followed by a space, and the trailing one is trimmed. Three empty fields give
	 * three spaces, which trim to "".
	 */
	private static String texts(Activity activity, int... ids) {
		StringBuilder texts = new StringBuilder();
		for (int id : ids) {
			texts.append(((TextView) activity.findViewById(id)).getText()).append(' ');
		}
		return texts.toString().trim();
	}

	@Test
	public void showsTheProfilesMeasurements() throws Exception {
		// A profile seeded in the Store with all six measurements.
		Activity comfort = open("5e0a0000000000000000000000000001");
		assertEquals("32 92 140 128 18 142", texts(comfort, R.id.inter_canthic_diameter, R.id.outer_canthic_diameter,
				R.id.face_width_big, R.id.face_width_small, R.id.eye_span, R.id.temple_length));
	}

	@Test
	public void profileNotMeasuredYetSaysSo() throws Exception {
		// The new space row has only oids, so it has no measurement fields at all.
		JsonObject space = new JsonObject();
		space.addProperty("spaceoid", Store.newOid());
		space.addProperty("customeroid", Store.newOid());
		synchronized (Store.class) {
			Store.table("spaces").add(space);
		}
		Activity comfort = open(space.get("spaceoid").getAsString());
		assertEquals("暂无测量数据", toast());
		assertEquals("", texts(comfort, R.id.inter_canthic_diameter, R.id.face_width_big, R.id.temple_length));
	}
}
