/*
 * Base-activity subclass that adds nothing: its response callback only calls the base
 * implementation.
 */
package com.lannoza.bmy.app.activity.order;

import com.lannoza.bmy.library.activity.BaseBmyFragmentActivity;

public class OrderCoverActivity extends BaseBmyFragmentActivity {
	
	@Override
	public void onResponse(Object response, int type) {
		super.onResponse(response, type);
	}
}
