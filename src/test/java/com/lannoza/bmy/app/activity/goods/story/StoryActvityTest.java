/*
 * Opens the series story screen through the same intent extras its callers use and checks what it
 * lists, using the fixture series F01102. It also covers two failures: a stored copy of that
 * series with its title removed, and a key that no series has. Image loading is asynchronous, so
 * the first test waits with settle on a condition before it asserts.
 */
package com.lannoza.bmy.app.activity.goods.story;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import backend.Store;

import com.google.gson.JsonObject;
import com.lannoza.bmy.app.AppTest;
import com.lannoza.bmy.app.activity.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The series story, started as the mall's banner and series header start it (type 1, key). */
public class StoryActvityTest extends AppTest {

	/**
	 * Every test goes through this helper, so the intent always carries type 1 and only the key
	 * changes.
	 */
	private StoryActvity_ story(String key) throws Exception {
		return start(StoryActvity_.class, new Intent().putExtra("type", 1).putExtra("key", key));
	}

	@Test
	public void storyShowsImagesAndVideoCover() throws Exception {
		StoryActvity_ story = story("F01102");
		ViewGroup list = story.findViewById(R.id.story_list);
		assertEquals(3, list.getChildCount()); // image, video, "进入系列"
		ImageView image = list.getChildAt(0).findViewById(R.id.group_media_image);
		ImageView cover = list.getChildAt(1).findViewById(R.id.video_cover);
		// The image and the cover get their drawables only after loading, so asserting right away
		// could see null; settle waits until both are set.
		settle(() -> image.getDrawable() != null && cover.getDrawable() != null);
		assertNotNull(image.getDrawable());
		assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.group_media_video).getVisibility());
		assertNotNull(cover.getDrawable());

		click(list.getChildAt(0).findViewById(R.id.group_title)); // a story header opens nothing
		// getNextStartedActivity returns null here, meaning the header click queued no activity
		// start.
		assertNull(shadowOf(story).getNextStartedActivity());
	}

	/** series_seriesStory failing on the server (a series without its title): the error toast, and the progress dialog closes. */
	@Test
	public void failedStoryClosesTheProgressDialog() throws Exception {
		// deepCopy leaves the stored F01102 row untouched, and the copy keeps every field except
		// the removed title.
		JsonObject broken = Store.find("series", "key", "F01102").deepCopy();
		broken.addProperty("key", "F09998");
		broken.remove("title");
		// The broken copy is added to the shared store, so the finally block must remove it or
		// later tests would also find F09998.
		Store.table("series").add(broken);
		try {
			story("F09998");
			assertEquals("糟糕，出错了。。请稍后再试。", toast());
			// Every dialog shown so far has to be closed, and that covers the progress dialog too.
			for (Dialog dialog : ShadowDialog.getShownDialogs()) {
				assertFalse(dialog.isShowing());
			}
		} finally {
			Store.table("series").remove(broken);
		}
	}

	@Test
	public void unknownKeyShowsServerMessage() throws Exception {
		// No series table row has key F09999, so the server's own message is expected as the
		// toast.
		StoryActvity_ story = story("F09999");
		assertEquals("系列不存在", toast());
		// A single child is left, so no image or video rows were added for the missing series.
		assertEquals(1, ((ViewGroup) story.findViewById(R.id.story_list)).getChildCount());
	}
}
