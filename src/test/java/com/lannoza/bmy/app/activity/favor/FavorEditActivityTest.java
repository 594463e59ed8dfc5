/*
 * Robolectric tests for the showcase edit screen, opened on a showcase that the setup inserts into
 * the Store "favors" table for a freshly logged-in customer. Each screen it launches for a result
 * is checked by request code, started here with the recorded intent, and its result is handed back
 * so the edit screen continues. The cover tests mount a fake sd card and write a PNG where the
 * photo app would. They then run the cropper and the upload and compare the uploaded bytes with
 * the cover file. Saving is checked through the fields of the stored row object.
 */
package com.lannoza.bmy.app.activity.favor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import backend.Store;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lannoza.bmy.app.AppTest;
import com.lannoza.bmy.app.activity.R;
import com.lannoza.bmy.base.library.activity.cropper.CropImageActivity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** 编辑展架 from my showcases: shown, tags chosen (3 at most), a cover from album or camera cropped and uploaded, saved. */
public class FavorEditActivityTest extends AppTest {

	/**
	 * The fixed cover path the screen uses: the camera writes to it, the cropper reads it, and its
	 * bytes are compared with the upload.
	 */
	private static final String FILE = FavorEditActivity.fileName;
	/**
	 * The stored row itself, read back after saving and after upload, when its image field holds
	 * the uploaded file's URI.
	 */
	private JsonObject favor;
	private Activity edit;

	/** A showcase of this test's own customer, opened as FavorMineFragment's edit button does; the sd card of the fixed cover file. */
	@Before
	public void editOwnShowcase() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The storage root is set two directories above the cover file, so the screen's fixed path
		// lies inside the mounted card.
		ShadowEnvironment.setExternalStorageDirectory(Paths.get(FILE).getParent().getParent());
		JsonObject customer = customer(newMobile());
		login(customer);
		// image starts null; the upload check later reads it as a URI.
		favor = JsonParser.parseString("{favoritename:'我的展架',favoritedesc:'旧描述',tags:['文艺'],ts:'2016-05-01 10:00:00',image:null,sys:false}").getAsJsonObject();
		favor.addProperty("favoriteoid", Store.newOid());
		favor.add("customeroid", customer.get("customeroid"));
		synchronized (Store.class) {
			Store.table("favors").add(favor);
		}
		edit = edit(favor.get("favoriteoid").getAsString());
	}

	private static Activity edit(String favoriteoid) throws Exception {
		return start(FavorEditActivity_.class, new Intent().putExtra("favoriteoid", favoriteoid)
				.setClass(RuntimeEnvironment.getApplication(), FavorEditActivity_.class));
	}

	private String text(int id) {
		return ((TextView) edit.findViewById(id)).getText().toString();
	}

	private Intent asked(int code) {
		// Request codes used in these tests: 1003 cropper, 1004 tag chooser, 2003 album, 2004
		// camera.
		ShadowActivity.IntentForResult asked = shadowOf(edit).getNextStartedActivityForResult();
		assertEquals(code, asked.requestCode);
		return asked.intent;
	}

	/** Hands the finished screen's result back to the edit screen. */
	private void back(Activity done) throws Exception {
		assertTrue(done.isFinishing());
		// done was started with the very intent asked() returned, so receiveResult matches it to
		// the edit screen's pending request; settle then lets the screen react.
		shadowOf(edit).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
		settle();
	}

	/** The chooser's tag with that text. */
	private static TextView tag(Activity chooser, String text) {
		ArrayList<View> found = new ArrayList<>();
		// get(0) throws if no tag in the container has that text.
		chooser.findViewById(R.id.tag_container).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		return (TextView) found.get(0);
	}

	/** Taps the cover, then the dialog's button; the photo app's file. */
	private Intent cover(int button, int code, File photo) throws Exception {
		click(edit, R.id.favor_edit_cover_imgV);
		click(ShadowDialog.getLatestDialog().findViewById(button));
		// The parent directories may not exist yet under the fake card or the cache, so they are
		// created before an 800×600 PNG is written where the photo app would leave it.
		photo.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return asked(code);
	}

	/** Confirms the cropper the screen opened (it reads the bare path INPUT as a file), lets the upload run. */
	private void cropAndUpload() throws Exception {
		Intent crop = asked(1003);
		// The screen must hand the cropper FILE's plain path.
		assertEquals(FILE, crop.getStringExtra("INPUT"));
		byte[] input = Files.readAllBytes(Paths.get(FILE));
		// Uri.parse of a bare path gives a URI with no scheme; the stream registered for it serves
		// the bytes read just before cropping.
		shadowOf(edit.getContentResolver()).registerInputStreamSupplier(Uri.parse(FILE), () -> new ByteArrayInputStream(input));
		Activity cropper = start(CropImageActivity.class, crop);
		click(cropper, R.id.bmy_cropper_confirm);
		back(cropper);
		// tasks() runs the upload started by the crop result before the toast is checked.
		tasks();
		assertEquals("上传成功！", toast());
		synchronized (Store.class) {
			// FILE is read again here, after the crop, and must equal the bytes Store.FILES holds
			// under the path of the showcase's new image URI.
			assertArrayEquals(Files.readAllBytes(Paths.get(FILE)), Store.FILES.get(URI.create(favor.get("image").getAsString()).getPath()));
		}
	}

	@Test
	public void showsTheShowcaseChoosesTagsAndSaves() throws Exception {
		assertEquals("我的展架", text(R.id.favor_edit_title_txt));
		assertEquals("旧描述", text(R.id.favor_edit_desc_txt));
		assertEquals("文艺", text(R.id.favor_edit_tags_txt));
		click(edit, R.id.favor_edit_tags_add_btn);
		// The chooser is started with the intent the edit screen sent, which carries the current
		// tags, so 文艺 shows as chosen.
		Activity chooser = start(FavorChooseTagActivity_.class, asked(1004));
		assertTrue(tag(chooser, "文艺").isActivated());
		click(tag(chooser, "秋冬"));
		click(chooser, R.id.bmy_setting_container);
		back(chooser);
		// Chosen tags come back joined by commas.
		assertEquals("文艺,秋冬", text(R.id.favor_edit_tags_txt));

		((TextView) edit.findViewById(R.id.favor_edit_title_txt)).setText("新展架");
		((TextView) edit.findViewById(R.id.favor_edit_desc_txt)).setText("新描述");
		// Saving toasts, finishes with RESULT_OK and writes name, description and tags into the
		// row, the tags as a JSON array.
		click(edit, R.id.bmy_setting_container);
		assertEquals("操作成功", toast());
		assertTrue(edit.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
		assertEquals("新展架", favor.get("favoritename").getAsString());
		assertEquals("新描述", favor.get("favoritedesc").getAsString());
		assertEquals("[\"文艺\",\"秋冬\"]", favor.get("tags").toString());
	}

	@Test
	public void fourthTagIsRefused() throws Exception {
		// Started with two tags, so choosing 运动 makes three and 春夏 would be the fourth.
		Activity chooser = start(FavorChooseTagActivity_.class, new Intent(edit, FavorChooseTagActivity_.class).putExtra("hadTags", "文艺,商务"));
		click(tag(chooser, "运动"));
		click(tag(chooser, "春夏"));
		assertEquals("最多选择3个标签", toast());
		assertFalse(tag(chooser, "春夏").isActivated());
		// Dropping 文艺 frees a place, and the result lists the remaining tags in order of choice:
		// 商务, 运动, then 春夏.
		click(tag(chooser, "文艺"));
		click(tag(chooser, "春夏"));
		click(chooser, R.id.bmy_setting_container);
		assertEquals("商务,运动,春夏", shadowOf(chooser).getResultIntent().getStringExtra("choosedTas"));
	}

	@Test
	public void cameraOrAlbumCoverIsCroppedAndUploaded() throws Exception {
		Intent capture = cover(R.id.photograph_btn, 2004, new File(FILE));
		// The camera is told to write to FILE, so its result carries no data intent.
		assertEquals(Uri.fromFile(new File(FILE)), capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		shadowOf(edit).receiveResult(capture, Activity.RESULT_OK, null);
		cropAndUpload();

		File photo = new File(edit.getCacheDir(), "album.png");
		Intent pick = cover(R.id.album_btn, 2003, photo);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// The picked content URI resolves through this cursor, whose DATA column gives the album
		// photo's path.
		RoboCursor cursor = new RoboCursor();
		cursor.setColumnNames(Arrays.asList(MediaStore.Images.Media.DATA));
		cursor.setResults(new Object[][] {{photo.getPath()}});
		Uri picked = Uri.parse("content://gallery/images/7");
		shadowOf(edit.getContentResolver()).setCursor(picked, cursor);
		// FILE is deleted first, so the crop step passes only if FILE is written again from the
		// picked photo.
		new File(FILE).delete();
		shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		cropAndUpload();
	}

	@Test
	public void emptyTitleIsRefusedAndUnknownShowcaseCloses() throws Exception {
		((TextView) edit.findViewById(R.id.favor_edit_title_txt)).setText("");
		click(edit, R.id.bmy_setting_container);
		assertEquals("展架名称不能为空！", toast());
		assertFalse(edit.isFinishing());
		assertEquals("我的展架", favor.get("favoritename").getAsString());

		// An oid missing from the table makes the screen finish at once with a toast.
		assertTrue(edit("fa000000000000000000000000000099").isFinishing());
		assertEquals("展架不存在", toast());
	}

	/** favor's own CropImageActivity_: nothing starts it; it opens from its manifest entry. */
	@Test
	public void favorCropperStartsFromItsManifestEntry() throws Exception {
		// The package's own CropImageActivity_ starts from a plain intent and stays open.
		assertFalse(start(CropImageActivity_.class, new Intent(edit, CropImageActivity_.class)).isFinishing());
	}
}
