/*
 * Shows one profile's facial measurements. afterViews reads the spaceoid extra from the launching
 * intent and requests that profile's facial data through the inherited doRequest. The base class
 * then hands the parsed result to onResponse. On a true flag, buildFacial copies six measurements
 * into the text views; otherwise the server's message is shown as a toast. The navigation bar's
 * back button finishes the activity, and its other two callbacks do nothing.
 */
package com.lannoza.bmy.app.activity.experience.comfort;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.lannoza.bmy.app.activity.R;
import com.lannoza.bmy.app.bean.experience.comfort.FacialParamsBean;
import com.lannoza.bmy.base.library.bean.BeanWrapper;
import com.lannoza.bmy.base.library.view.BmyNavigation;
import com.lannoza.bmy.library.activity.BaseBmyFragmentActivity;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.comfortable_main)
public class ComfortableMainActivity extends BaseBmyFragmentActivity{
	@ViewById(R.id.navigation)
	protected BmyNavigation navigation;
	
	@ViewById(R.id.inter_canthic_diameter)
	protected TextView inter_canthic_diameter;
	
	@ViewById(R.id.temple_length)
	protected TextView temple_length;
	
	@ViewById(R.id.outer_canthic_diameter)
	protected TextView outer_canthic_diameter;
	
	@ViewById(R.id.eye_span)
	protected TextView eye_span;
	
	@ViewById(R.id.face_width_big)
	protected TextView face_width_big;
	
	@ViewById(R.id.face_width_small)
	protected TextView face_width_small;
	
	/**
	 * Request code passed to doRequest. This activity issues only this one request, so onResponse
	 * never checks the code it receives.
	 */
	private final int load_facial_params = 1001;
	
	@AfterViews
	public void afterViews(){
		String spaceoid = getIntent().getStringExtra("spaceoid");
		Map<String,String> params = new HashMap<String,String>();
		params.put("spaceoid", spaceoid);
		// The anonymous TypeToken subclass keeps the full generic type at runtime, so the reply
		// can be parsed as BeanWrapper<FacialParamsBean> and cast back to that type in onResponse.
		super.doRequest("http://t.service.example:8088/bmyweb/space_myFace.action", params, new TypeToken<BeanWrapper<FacialParamsBean>>() {}.getType(),load_facial_params);
		navigation.setOnNavigationClickListener(new BmyNavigation.onNavigationClickListener() {
			@Override
			public void onSettingCick(View v) {
			}
			
			@Override
			public void onTitleClick(View v) {
			}
			
			@Override
			public void onBackClick(View v) {
				ComfortableMainActivity.this.finish();
			}
		});
	}
	
	public void buildFacial(FacialParamsBean facial){
		// Concatenating each getter's value with an empty string turns it into its text form
		// before it is set on the view.
		inter_canthic_diameter.setText(facial.getEyewidthinside()+"");
		outer_canthic_diameter.setText(facial.getEyewidthoutside()+"");
		face_width_big.setText(facial.getFacewidthbig()+"");
		face_width_small.setText(facial.getFacewidthsmall()+"");
		eye_span.setText(facial.getNeareyes()+"");
		temple_length.setText(facial.getLeglength()+"");
	}
	
	
	@Override
	public void onResponse(Object response, int type) {
		super.onResponse(response, type);
		BeanWrapper<FacialParamsBean> wrapper = (BeanWrapper<FacialParamsBean>) response;
		if(wrapper.isFlag()){
			FacialParamsBean facial = wrapper.getData();
			buildFacial(facial);
		}else{
			Toast.makeText(getApplicationContext(), wrapper.getMsg(), Toast.LENGTH_SHORT).show();
		}
	}
}
