/*
 * Tests the customer info screen: its detail rows, the avatar change through a chooser, a cropper
 * and an upload, and the nickname dialog. open starts each child screen from a parcelled copy of
 * the intent that was recorded. back hands that screen's result back to the info screen, so every
 * step of the chain runs as separate activities. An upload is checked by comparing the JPEG the
 * cropper wrote with the bytes that Store.FILES keeps under the path of the customer's avatar URI.
 */
package com.lannoza.bmy.app.activity.customer.center;

import static com.lannoza.bmy.app.activity.customer.center.CustomerCenterFragmentTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcel;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;
import backend.Store;

import com.google.gson.JsonObject;
import com.lannoza.bmy.app.AppTest;
import com.lannoza.bmy.app.activity.R;
import com.lannoza.bmy.app.activity.customer.updateinfo.UpdateCustPwdActivity_;
import com.lannoza.bmy.app.activity.customer.updateinfo.UpdatePhoneActivity_;
import com.lannoza.bmy.base.library.activity.choice.ChoiceActivity;
import com.lannoza.bmy.base.library.activity.cropper.CropImageActivity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** 个人资料 from the customer centre: details, a new avatar (album or camera, cropped, uploaded), a new nickname. */
public class CustomerInfoActivityTest extends AppTest {

	/**
	 * This is set before every test because Robolectric resets shadow state between tests.
	 */
	@Before
	public void sdCard() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	private static Activity info() throws Exception {
		return start(CustomerInfoActivity_.class, new Intent(RuntimeEnvironment.getApplication(), CustomerInfoActivity_.class));
	}

	/** A customer of this test's own, with a name, logged in. */
	private static JsonObject own() throws Exception {
		// A fresh mobile gives a customer that no other test uses, so changes to its avatar and
		// name cannot disturb the seeded customer. Its name is built from its customercode, so the
		// name is distinct too.
		JsonObject customer = customer(newMobile());
		customer.addProperty("customername", "资料" + customer.get("customercode").getAsString());
		login(customer);
		return customer;
	}

	/** What the screen started last, started as the system does it (the extras parcelled). */
	private static Activity open(Activity from, Class<? extends Activity> type) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// The intent is written to a Parcel, rewound to position 0 and read back. The copy's
		// extras have gone through serialisation, so an extra that cannot be parcelled fails here.
		// Without the rewind, reading would start at the end of the data.
		Parcel parcel = Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		return start(type, Intent.CREATOR.createFromParcel(parcel));
	}

	/** Hands the finished screen's result back to the screen that started it. */
	private static void back(Activity to, Activity done) throws Exception {
		assertTrue(done.isFinishing());
		// The child's own intent is passed as the request, so it matches the start that the info
		// screen recorded. The child's result code and data go back unchanged.
		shadowOf(to).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
		settle();
	}

	/** Taps the avatar row, then the chooser's row (0 相册, 1 拍照, -1 取消). */
	private static void choose(Activity info, int row) throws Exception {
		click(info, R.id.item_modify_avatar);
		Activity choice = open(info, ChoiceActivity.class);
		ListView list = choice.findViewById(R.id.bmy_choice_list);
		// The list's first child is the chooser's title row. Option r therefore sits at list
		// position r + 1: 相册 (0) is at position 1 and 拍照 (1) is at position 2.
		String[] rows = {"选择图片", "相册", "拍照"};
		for (int i = 0; i < rows.length; i++) {
			assertEquals(rows[i], ((TextView) list.getChildAt(i)).getText().toString());
		}
		// A negative row taps the cancel button instead of a list row. The chooser still finishes,
		// and its result is handed back.
		if (row < 0) {
			click(choice, R.id.bmy_cancel_choice);
		} else {
			list.performItemClick(list.getChildAt(row + 1), row + 1, row + 1);
		}
		back(info, choice);
	}

	/** Picks 相册 and answers the gallery with a photo file. */
	private static void album(Activity info) throws Exception {
		choose(info, 0);
		// After 相册 is chosen, the info screen starts an ACTION_PICK intent. The test answers it
		// with a file Uri for a PNG it has just written.
		Intent pick = shadowOf(info).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File photo = photo(new File(RuntimeEnvironment.getApplication().getCacheDir(), "album.png"));
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
	}

	private static File photo(File file) throws Exception {
		file.getParentFile().mkdirs();
		// An 800x600 bitmap is filled with blue and written as a PNG at quality 100, so the
		// cropper has a real image to decode.
		Bitmap bitmap = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/** Confirms the cropper the screen opened, lets the upload run; the JPEG the cropper wrote. */
	private static byte[] cropAndUpload(Activity info) throws Exception {
		Activity cropper = open(info, CropImageActivity.class);
		// The info screen asks the cropper for quality 20 through the QUALITY extra.
		assertEquals(20, cropper.getIntent().getIntExtra("QUALITY", 0));
		click(cropper, R.id.bmy_cropper_confirm);
		assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
		back(info, cropper);
		// The upload runs in tasks() after the cropper's result is returned, and only then is the
		// toast read.
		tasks();
		assertEquals("上传成功", toast());
		// The file named in the cropper's OUTPUT extra is read back. Its first two bytes must be
		// 0xFF 0xD8, the JPEG start-of-image marker.
		byte[] jpeg = Files.readAllBytes(new File(cropper.getIntent().getStringExtra("OUTPUT")).toPath());
		assertEquals((byte) 0xFF, jpeg[0]);
		assertEquals((byte) 0xD8, jpeg[1]);
		return jpeg;
	}

	private static byte[] uploaded(JsonObject customer) {
		// The avatar property holds a URI, and its path part is the key into Store.FILES. That map
		// is read here under the Store class lock, as every FILES access in these tests is.
		synchronized (Store.class) {
			return Store.FILES.get(URI.create(customer.get("avatar").getAsString()).getPath());
		}
	}

	@Test
	public void showsTheCustomerAndOpensItsRows() throws Exception {
		login();
		Activity info = info();
		assertEquals("测试用户", text(info, R.id.nickname_val));
		assertEquals("13800000000", text(info, R.id.mobile_val));
		assertEquals("普通会员", text(info, R.id.level_val));
		JsonObject seeded = Store.find("customers", "customeroid", CUSTOMER);
		assertEquals(seeded.get("regts").getAsString(), text(info, R.id.reg_ts));
		assertEquals(seeded.get("lastts").getAsString(), text(info, R.id.last_login_ts));
		ImageView avatar = info.findViewById(R.id.avatar);
		// The avatar loads asynchronously. settle is given a condition so that it keeps going
		// until the image view has a drawable.
		settle(() -> avatar.getDrawable() != null);
		assertNotNull(avatar.getDrawable());
		// Each row is paired by index with the screen class it must start.
		int[] rows = {R.id.item_modify_password, R.id.item_modify_mobile, R.id.item_bind_account};
		Class<?>[] opens = {UpdateCustPwdActivity_.class, UpdatePhoneActivity_.class, CustomerAccountActivity_.class};
		for (int i = 0; i < rows.length; i++) {
			click(info, rows[i]);
			assertEquals(opens[i].getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void albumPhotoIsCroppedAndUploaded() throws Exception {
		JsonObject customer = own();
		Activity info = info();
		album(info);
		assertArrayEquals(cropAndUpload(info), uploaded(customer));
		assertTrue(Backend.secure("customer_uploadAvatar"));
	}

	@Test
	public void cameraPhotoIsCroppedAndUploaded() throws Exception {
		JsonObject customer = own();
		Activity info = info();
		choose(info, 1);
		Intent capture = shadowOf(info).getNextStartedActivity();
		// The capture intent carries its output Uri in EXTRA_OUTPUT. The test writes the photo at
		// that path, as a camera app would.
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		File photo = photo(new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		// INPUT is a bare path: a device's resolver fails on it and the cropper reads the file instead
		byte[] bytes = Files.readAllBytes(photo.toPath());
		shadowOf(info.getContentResolver()).registerInputStreamSupplier(Uri.parse(photo.getPath()), () -> new ByteArrayInputStream(bytes));
		// The result data is null, because the picture is already at the path the screen gave.
		shadowOf(info).receiveResult(capture, Activity.RESULT_OK, null);
		assertArrayEquals(cropAndUpload(info), uploaded(customer));
	}

	@Test
	public void cancelledChoiceOrCropUploadsNothing() throws Exception {
		JsonObject customer = own();
		// These are the avatar bytes stored before the test acts. After a cancelled chooser and a
		// cancelled crop, the stored bytes must still equal them.
		byte[] avatar = uploaded(customer);
		Activity info = info();
		choose(info, -1);
		// A cancelled chooser starts nothing.
		assertNull(shadowOf(info).getNextStartedActivity());
		album(info);
		Activity cropper = open(info, CropImageActivity.class);
		click(cropper, R.id.bmy_cropper_cancel);
		back(info, cropper);
		tasks();
		assertArrayEquals(avatar, uploaded(customer));
	}

	@Test
	public void newNicknameIsSavedAndShown() throws Exception {
		JsonObject customer = own();
		String old = customer.get("customername").getAsString();
		Activity info = info();
		click(info, R.id.item_modify_name);
		// The second tap below reuses this same dialog reference, so the test relies on the screen
		// showing the same dialog instance again.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(old, ((TextView) dialog.findViewById(R.id.old_nickname)).getText().toString());
		click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
		assertEquals("请先填写新昵称", toast());
		// The customer object is the stored row itself, so a refused change leaves its name as it
		// was and a successful change shows up in it.
		assertEquals(old, customer.get("customername").getAsString());

		click(info, R.id.item_modify_name);
		((TextView) dialog.findViewById(R.id.new_nickname)).setText("新昵称" + old);
		click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
		assertEquals("修改昵称成功", toast());
		assertEquals("新昵称" + old, customer.get("customername").getAsString());
		assertEquals("新昵称" + old, text(info, R.id.nickname_val));
	}
}
