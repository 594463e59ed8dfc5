/*
 * Starts the grid picker with four image items and a cell layout, then checks that the grid shows
 * them in three columns with the right drawables. It taps the third cell and expects the activity
 * to finish with RESULT_OK and that cell's key.
 */
package com.lannoza.bmy.app.activity.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ImageView;

import com.lannoza.bmy.app.AppTest;
import com.lannoza.bmy.app.activity.R;
import com.lannoza.bmy.base.library.bean.BaseAdapterVo;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The grid picker (nothing starts it: started through its manifest entry with a list and an item layout). */
public class CommonGridActivityTest extends AppTest {

	@Test
	public void tappedCellReturnsItsKey() throws Exception {
		ArrayList<BaseAdapterVo> list = new ArrayList<>();
		// Each item carries a label, a key string and a drawable resource; only the key comes back
		// in the result intent.
		list.add(new BaseAdapterVo("透明片", "C,D00101", R.drawable.brand_clens_1));
		list.add(new BaseAdapterVo("彩色片", "C,D00102", R.drawable.brand_clens_2));
		list.add(new BaseAdapterVo("护理液", "C,D00103", R.drawable.brand_clens_3));
		list.add(new BaseAdapterVo("框架", "F,D00104", R.drawable.brand_clens));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonGridActivity_.class);
		intent.putExtra("list", list);
		intent.putExtra("res", R.layout.grid_image_item);
		CommonGridActivity_ grid = start(CommonGridActivity_.class, intent);
		GridView gv = grid.findViewById(R.id.gridview);
		assertEquals(3, gv.getNumColumns());
		// Four children means every item has been laid out as a view, one full row of three and
		// one more.
		assertEquals(4, gv.getChildCount());
		assertEquals(R.drawable.brand_clens_3, shadowOf(((ImageView) gv.getChildAt(2)).getDrawable()).getCreatedFromResId());
		// Position 2 is the third item, so the key expected below is C,D00103.
		gv.performItemClick(gv.getChildAt(2), 2, 2);
		// Settling runs the queued click handling, so the finish and the result are set before
		// they are read.
		settle();
		assertTrue(grid.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(grid).getResultCode());
		assertEquals("C,D00103", shadowOf(grid).getResultIntent().getStringExtra("key"));
	}
}
