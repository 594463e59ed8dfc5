/*
 * Vision-profiles screen whose only behaviour is its navigation bar: the settings button opens
 * VisionDetailActivity_ with "type" 1 and waits for a result under request code ADD_OR_MOD, and
 * the back button closes the screen.
 */
package com.lannoza.bmy.app.activity.experience.main;

import android.content.Intent;
import android.view.View;

import com.lannoza.bmy.app.activity.R;
import com.lannoza.bmy.app.activity.customer.vision.VisionDetailActivity_;
import com.lannoza.bmy.base.library.view.BmyNavigation;
import com.lannoza.bmy.library.activity.BaseBmyFragmentActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.vision_profiles)
public class VisionProfilesActivity extends BaseBmyFragmentActivity{
	private final String TAG = "VisionProfilesActivity";
	
	@ViewById(R.id.navigation)
	protected BmyNavigation navigation;
	
	
	/**
	 * Request code for startActivityForResult below; any result from the detail screen is
	 * delivered tagged with it.
	 */
	private final int ADD_OR_MOD = 1001;
	
	@AfterViews
	public void afterViews(){
		
		navigation.setOnNavigationClickListener(new BmyNavigation.onNavigationClickListener() {
			@Override
			public void onSettingCick(View v) {
				Intent intent = new Intent(getApplicationContext(),VisionDetailActivity_.class);
				intent.putExtra("type", 1);
				VisionProfilesActivity.this.startActivityForResult(intent,ADD_OR_MOD);
			}
			
			@Override
			public void onTitleClick(View v) {
				
			}
			
			@Override
			public void onBackClick(View v) {
				VisionProfilesActivity.this.finish();
			}
		});
	}

	
}
