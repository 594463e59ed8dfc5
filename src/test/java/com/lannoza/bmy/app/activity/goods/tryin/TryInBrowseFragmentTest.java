/*
 * Tests try-in's browse and grid views over the compared goods, which come either from frame
 * details' try-on buttons or from the stored TRY_GOODS_LIST. Before each test a 480×360 head photo
 * is written where the photo dialog would leave it. The strip, cell and overlay helpers wait until
 * thumbnails and the overlay title have loaded before the tests read them. The tests cover tapping
 * a cell, dragging the overlay, the grid layout, heart and cart with and without login, long-press
 * delete, and the look-more entry at the strip's end.
 */
package com.lannoza.bmy.app.activity.goods.tryin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import backend.Store;

import com.lannoza.bmy.app.AppTest;
import com.lannoza.bmy.app.activity.R;
import com.lannoza.bmy.app.activity.customer.LoginActivity_;
import com.lannoza.bmy.app.activity.goods.DialogActivity_;
import com.lannoza.bmy.app.activity.goods.frames.FramesDetailActivity_;
import com.lannoza.bmy.app.activity.main.ExpMainActivity_;
import com.lannoza.bmy.base.library.utils.SharedPreferenceHelper;
import com.lannoza.bmy.library.bean.goods.GoodsBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

/** 试戴, browse and grid: the compared goods on the head photo, drag, delete, look more, cart and heart. */
public class TryInBrowseFragmentTest extends AppTest {

	/**
	 * Two stored frames; the tests check their titles and oids.
	 */
	private static final String F11 = "fd000000000000000000000000000011", F21 = "fd000000000000000000000000000021";
	private static final File HEAD = new File(TryInActivity.headerFileName);

	/** The head photo in place, as the photo dialog leaves it. */
	@Before
	public void headPhoto() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowEnvironment.setExternalStorageDirectory(HEAD.getParentFile().getParentFile().toPath());
		HEAD.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(HEAD)) {
			// Any image at the head path works here; the tests check only that the grid's head
			// view gets a drawable.
			Bitmap.createBitmap(480, 360, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 50, out);
		}
	}

	/** A frame detail's try-on button: the frame joins the compared goods, try-in opens for result 2001. */
	private static Activity detailTryOn(String oid) throws Exception {
		Activity detail = start(FramesDetailActivity_.class, new Intent(RuntimeEnvironment.getApplication(), FramesDetailActivity_.class)
				.putExtra("goodsoid", oid).putExtra("goodsosid", "1e500000000000000000000000000001").putExtra("inDetailType", 2005));
		click(detail, R.id.compare);
		ShadowActivity.IntentForResult asked = shadowOf(detail).getNextStartedActivityForResult();
		assertEquals(2001, asked.requestCode);
		// The for-result intent is started directly as TryInActivity, so each call adds its frame
		// to the compared goods first.
		return start(TryInActivity.class, asked.intent);
	}

	private static RecyclerView strip(Activity a) {
		return a.findViewById(R.id.my_hsview);
	}

	/** The strip's cell at that position, once its thumbnail has loaded, labelled num. */
	private static View cell(Activity a, int i, String num) throws Exception {
		// The click listener is set once the thumbnail loads, so a cell without it is not ready;
		// the label reads position/total, e.g. "2/2".
		settle(() -> strip(a).getChildCount() > i && strip(a).getChildAt(i).findViewById(R.id.item_gallery_imgV).hasOnClickListeners());
		assertEquals(num, ((TextView) strip(a).getChildAt(i).findViewById(R.id.item_show_num_txt)).getText().toString());
		return strip(a).getChildAt(i).findViewById(R.id.item_gallery_imgV);
	}

	/** The overlay on the head, once loaded with that title. */
	private static ImageView overlay(Activity a, String title) throws Exception {
		TextView shown = a.findViewById(R.id.show_title_txt);
		settle(() -> shown.getText().toString().equals(title));
		assertEquals(title, shown.getText().toString());
		ViewGroup head = a.findViewById(R.id.screen_show_img_layout);
		// The overlay is the head layout's last child, added above the head view.
		return (ImageView) head.getChildAt(head.getChildCount() - 1);
	}

	private static float[] matrix(ImageView v) {
		float[] values = new float[9];
		// The nine values are Matrix's row-major layout, so index 2 is the x translation and index
		// 5 the y translation.
		v.getImageMatrix().getValues(values);
		return values;
	}

	@Test
	public void fromDetailTapDragGridAndCartReturnsTheGoods() throws Exception {
		// The first try-in is finished so that only its effect on the compared list remains,
		// leaving both frames to browse.
		detailTryOn(F21).finish();
		Activity a = detailTryOn(F11);
		overlay(a, "经典方框眼镜");
		click(cell(a, 1, "2/2"));
		ImageView glasses = overlay(a, "轻盈圆框眼镜");
		Bitmap png = ((BitmapDrawable) glasses.getDrawable()).getBitmap();
		// The overlay bitmap keeps the glasses' 64:24 shape, about 2.67, within 0.01.
		assertEquals(64 / 24f, png.getWidth() / (float) png.getHeight(), 0.01);
		click(a, R.id.heart_imgV);
		// Logged out, the heart shows a toast and asks for login with request 2002 instead of
		// favouring.
		assertEquals("请先登录！", toast());
		ShadowActivity.IntentForResult login = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(LoginActivity_.class.getName(), login.intent.getComponent().getClassName());
		assertEquals(2002, login.requestCode);

		float[] before = matrix(glasses);
		long t = SystemClock.uptimeMillis();
		for (int[] move : new int[][] {{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 10}, {MotionEvent.ACTION_UP, 10}}) {
			// The events go from (100, 100) to (130, 140), since x = 100 + 3×10 and y = 100 +
			// 4×10, so the drag is 30 right and 40 down.
			glasses.dispatchTouchEvent(MotionEvent.obtain(t, t, move[0], 100 + 3 * move[1], 100 + 4 * move[1], 0));
		}
		float[] moved = matrix(glasses);
		assertEquals(before[2] + 30, moved[2], 0.01);
		assertEquals(before[5] + 40, moved[5], 0.01);

		click(a, R.id.grid_show_btn);
		GridView grid = a.findViewById(R.id.try_in_gridV);
		settle(() -> grid.getChildCount() == 2 && ((ImageView) grid.getChildAt(1).findViewById(R.id.item_grid_glasses_imgV)).getDrawable() != null);
		assertNotNull(((ImageView) grid.getChildAt(1).findViewById(R.id.item_grid_head_imgV)).getDrawable());
		float[] shown = matrix(grid.getChildAt(1).findViewById(R.id.item_grid_glasses_imgV));
		// The grid cell shows the translation scaled by (320 / 2 − 10) / 320 = 150 / 320; for
		// example, an x of 100 becomes 46.875.
		assertEquals(moved[2] * (320 / 2 - 10) / 320f, shown[2], 0.01);

		click(a, R.id.browse_show_btn);
		// Back in browse, the cart closes the screen with an OK result for the detail that asked
		// with 2001.
		click(a, R.id.shopping_ImgV);
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals(F11, shadowOf(a).getResultIntent().getStringExtra("goodsoid"));
	}

	/** 我的试戴 from the customer centre: heart and cart on the shown goods, a long-pressed goods deleted. */
	@Test
	public void fromCustomerCentreHeartCartAndDelete() throws Exception {
		login();
		SharedPreferenceHelper prefs = SharedPreferenceHelper.getInstance(RuntimeEnvironment.getApplication());
		// The list is stored as a JSON array of the two goods rows, so the centre path starts with
		// both frames compared.
		prefs.addValue("TRY_GOODS_LIST", "[" + Store.find("goods", "goodsoid", F11) + "," + Store.find("goods", "goodsoid", F21) + "]");
		Activity main = start(ExpMainActivity_.class, new Intent(RuntimeEnvironment.getApplication(), ExpMainActivity_.class));
		tasks();
		click(main, R.id.footer_cust);
		click(main, R.id.mine_tryin);
		Activity a = next(main);
		overlay(a, "经典方框眼镜");
		click(a, R.id.heart_imgV);
		// Logged in, the heart starts the favour dialog with the shown goods instead of asking for
		// login.
		Intent favor = shadowOf(a).getNextStartedActivity();
		assertEquals(F11, ((GoodsBean) favor.getSerializableExtra("goods")).getGoodsoid());
		assertEquals(DialogActivity_.class.getName(), favor.getComponent().getClassName());
		click(a, R.id.shopping_ImgV);
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(FramesDetailActivity_.class.getName(), detail.getComponent().getClassName());
		assertEquals(F11, detail.getStringExtra("goodsoid"));
		// From the centre, the cart opens the frame detail with inDetailType 2006 instead of
		// returning a result.
		assertEquals(2006, detail.getIntExtra("inDetailType", 0));

		// A long press shows the cell's delete button; deleting the second goods removes only F21
		// from the stored list.
		cell(a, 1, "2/2").performLongClick();
		View delete = strip(a).getChildAt(1).findViewById(R.id.item_try_delete_imgV);
		assertEquals(View.VISIBLE, delete.getVisibility());
		click(delete);
		assertEquals("删除成功！", toast());
		String tried = (String) prefs.getValue("TRY_GOODS_LIST");
		assertTrue(tried.contains(F11) && !tried.contains(F21));
		cell(a, 0, "1/1").performLongClick();
		View first = strip(a).getChildAt(0);
		// The memory cache is cleared so that rebinding position 0 starts a new thumbnail load.
		ImageLoader.getInstance().clearMemoryCache();
		strip(a).getAdapter().bindViewHolder(strip(a).getChildViewHolder(first), 0); // its thumbnail loading again
		// The same holder is then bound to the look-more entry while that load is still running.
		strip(a).getAdapter().bindViewHolder(strip(a).getChildViewHolder(first), 1); // that cell reused for the look-more entry
		assertEquals(View.GONE, first.findViewById(R.id.item_try_delete_imgV).getVisibility());
		// The two settle calls let the pending load finish; the image must still be the look-more
		// drawable, so a late thumbnail may not land on a reused cell.
		settle();
		settle();
		ImageView more = first.findViewById(R.id.item_gallery_imgV);
		assertEquals(R.drawable.ic_look_more, shadowOf(more.getDrawable()).getCreatedFromResId());
	}

	/** Nothing compared yet (opened as the customer centre opens it): heart, cart and grid show nothing; look more loads the frames. */
	@Test
	public void emptyListShowsNothingUntilLookMore() throws Exception {
		Activity a = start(TryInActivity.class, new Intent(RuntimeEnvironment.getApplication(), TryInActivity.class).putExtra("tryInPosition", 3));
		// With nothing compared, the strip holds only the look-more entry.
		assertEquals(1, strip(a).getAdapter().getItemCount());
		click(a, R.id.heart_imgV);
		click(a, R.id.shopping_ImgV);
		// Heart and cart do nothing, so no start is queued.
		assertNull(shadowOf(a).getNextStartedActivity());
		click(a, R.id.grid_show_btn);
		assertEquals(0, ((GridView) a.findViewById(R.id.try_in_gridV)).getCount());
		click(a, R.id.browse_show_btn);

		// Look more loads every goods row with xcategory F, and the strip then holds that many
		// plus the look-more entry.
		int looking = Store.all("goods", "xcategory", "F").size();
		click(strip(a).getChildAt(0).findViewById(R.id.item_gallery_imgV));
		cell(a, 0, "1/" + looking);
		assertEquals(looking + 1, strip(a).getAdapter().getItemCount());
	}
}
