/*
 * Hosts the vision-profile home screen as a support fragment. afterViews either shows a login
 * cover, when no customeroid is stored, or requests the customer's profiles. A broadcast receiver
 * registered on the host activity toggles the cover and reloads the profiles on log-out and
 * log-in, and onDestroy removes it. Replies come back through onResponse, keyed by request code.
 * The profile list fills a ViewPager whose selected index is mirrored in current, and the
 * appointment lookup decides which appointment screen to open. The optometry, comfort and beauty
 * tiles launch detail screens with the spaceoid of the profile at current.
 */
package com.lannoza.bmy.app.activity.experience.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.extras.viewpager.PullToRefreshViewPager;
import com.lannoza.bmy.app.activity.R;
import com.lannoza.bmy.app.activity.customer.LoginActivity_;
import com.lannoza.bmy.app.activity.experience.appointment.AppointmentMainActivity_;
import com.lannoza.bmy.app.activity.experience.appointment.MyAppointmentActivity_;
import com.lannoza.bmy.app.activity.experience.beauty.BeautyMainActivity_;
import com.lannoza.bmy.app.activity.experience.comfort.ComfortableMainActivity_;
import com.lannoza.bmy.app.activity.experience.optometry.OptometryMainActivity_;
import com.lannoza.bmy.app.adapter.experience.XfilePagerAdapter;
import com.lannoza.bmy.app.bean.experience.appoint.AppointmentBean;
import com.lannoza.bmy.app.bean.experience.main.ExperienceVisionBean;
import com.lannoza.bmy.base.library.activity.BaseSupportFragment;
import com.lannoza.bmy.base.library.bean.BeanWrapper;
import com.lannoza.bmy.base.library.utils.LangUtils;
import com.lannoza.bmy.base.library.utils.SharedPreferenceHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.experience_main)
public class ExperienceMainActivity extends BaseSupportFragment {
	@ViewById(R.id.xfile_container)
	protected PullToRefreshViewPager xfile_container;
	
	@ViewById(R.id.last_one)
	protected View last_one;
	
	@ViewById(R.id.next_one)
	protected View next_one;
	
	@ViewById(R.id.exp_container)
	protected ViewGroup exp_container;
	
	@ViewById(R.id.login_action_cover)
	protected ViewGroup login_action_cover;
	
	@ViewById(R.id.click_to_login)
	protected TextView click_to_login;
	
	@ViewById(R.id.optometry)
	public ViewGroup optometry;
	
	@ViewById(R.id.beauty)
	public ViewGroup beauty;
	
	@ViewById(R.id.comfort)
	public ViewGroup comfort;
	
	@ViewById(R.id.appoint)
	public ViewGroup appoint;
	
	@ViewById(R.id.optometry_detail)
	public TextView optometry_detail;
	
	@ViewById(R.id.comfortable_detail)
	public TextView comfortable_detail;
	
	@ViewById(R.id.beauty_detail)
	public TextView beauty_detail;
	
	/**
	 * Index of the profile on screen. buildVisions resets it to 0, and the page listener, last and
	 * next keep it in step with the pager.
	 */
	private int current;
	
	/**
	 * Stays null until a my_visions reply arrives with a true flag and a non-empty list. Until
	 * then, the tile handlers rely on their catch blocks.
	 */
	private List<ExperienceVisionBean> visions;
	
	private BroadcastReceiver receiver;
	
	/**
	 * Request codes that onResponse switches on to tell the two server calls apart.
	 */
	private final int my_appoint = 1001;
	private final int my_visions = 1002;
	
	@AfterViews
	public void afterViews(){
		// A stored customeroid counts as logged in. The same value is sent as custoid in
		// initVisions.
		if(!SharedPreferenceHelper.getInstance(getActivity()).isExist("customeroid") ){
			showCover();
		}else{
			initVisions();
		}
		
		receiver = new BroadcastReceiver(){
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if(action.equals("com.renrorel.vane.customer.LOG_OUT_COMPLETE")){
					showCover();
				}else if(action.equals("com.renrorel.vane.customer.LOG_IN_COMPLETE")){
					hideCover();
					initVisions();
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.renrorel.vane.customer.LOG_OUT_COMPLETE");
		filter.addAction("com.renrorel.vane.customer.LOG_IN_COMPLETE");
		// The receiver is registered on the host activity rather than the fragment, so onDestroy
		// must unregister it there.
		getActivity().registerReceiver(receiver, filter);
	}
	
	private void initVisions(){
		Map<String,String> params = new HashMap<String,String>();
		params.put("custoid", (String) SharedPreferenceHelper.getInstance(getActivity()).getValue("customeroid"));
		super.doRequest("http://t.service.example:8088/bmyweb/space_myVisual.action", 
				params, 
				new TypeToken<BeanWrapper<List<ExperienceVisionBean>>>() {}.getType(), 
				my_visions);
	}
	
	private void showCover(){
		login_action_cover.setVisibility(View.VISIBLE);
		exp_container.setEnabled(false);
	}
	
	private void hideCover(){
		login_action_cover.setVisibility(View.GONE);
		exp_container.setEnabled(true);
	}
	
	@Override
	public void onDestroy() {
		getActivity().unregisterReceiver(receiver);
		super.onDestroy();
	}
	
	@Click(R.id.optometry)
	public void optometry(View view){
		try{
			Intent intent = new Intent(getActivity(),OptometryMainActivity_.class);
			// If visions is still null or current is out of range, this line throws. The catch
			// then shows a fixed toast instead of opening the screen.
			intent.putExtra("spaceoid", visions.get(current).getSpaceoid());
			startActivity(intent);
		}catch(Exception e){
			showToast("视力档案为空");
		}
	}
	
	@Click(R.id.appoint)
	public void appoint(View view){
		// The screen to open is chosen only once the my_appoint reply reaches onResponse.
		initAppointment();
	}
	
	@Click(R.id.comfort)
	public void facial(View view){
		try{
			Intent intent = new Intent(getActivity(),ComfortableMainActivity_.class);
			intent.putExtra("spaceoid", visions.get(current).getSpaceoid());
			startActivity(intent);
		}catch(Exception e){
			showToast("视力档案为空");
		}
		
	}
	
	@Click(R.id.beauty)
	public void beauty(View view){
		try{
			Intent intent = new Intent(getActivity(),BeautyMainActivity_.class);
			intent.putExtra("spaceoid", visions.get(current).getSpaceoid());
			startActivity(intent);
		}catch(Exception e){
			showToast("视力档案为空");
		}	
	}

	@Click(R.id.click_to_login)
	public void clickToLogin(View v){
		Intent intent = new Intent(getActivity(),LoginActivity_.class);
		intent.putExtra("type", 0);
		startActivity(intent);
	}
	
	@Click(R.id.last_one)
	public void last(View v){
		// The button does nothing on the first profile. Otherwise the pager animates to the
		// previous page, and its listener also updates current.
		if(current > 0){
			current--;
			xfile_container.getRefreshableView().setCurrentItem(current,true);	
		}
	}
	
	@Click(R.id.next_one)
	public void next(View v){
		// The button stops at the last index; with 3 profiles, current never goes past 2.
		if(current < visions.size()-1){
			current++;
			xfile_container.getRefreshableView().setCurrentItem(current,true);	
		}
	}
	
	private void initAppointment(){
		Map<String,String> params = new HashMap<String,String>();
		params.put("mobile", (String) SharedPreferenceHelper.getInstance(getActivity()).getValue("mobile"));
		super.doRequest("http://t.service.example:8088/bmyweb/appoint_myAppoint.action", params, new TypeToken<BeanWrapper<AppointmentBean>>() {}.getType(), my_appoint);
	}
	
	@Override
	public void onResponse(Object response, int type) {
		super.onResponse(response, type);
		BeanWrapper wrapper = (BeanWrapper) response;
		switch(type){
			case my_appoint:
				// A true flag passes the returned AppointmentBean to the detail screen as the obj
				// extra. A false flag, whatever its cause, opens the appointment main screen with
				// no extras.
				if(wrapper.isFlag()){
					AppointmentBean ab = (AppointmentBean) wrapper.getData();
					Intent intent = new Intent(getActivity(),MyAppointmentActivity_.class);
					intent.putExtra("obj", ab);
					startActivity(intent);
				}else{
					Intent intent = new Intent(getActivity(),AppointmentMainActivity_.class);
					startActivity(intent);
					
				}
				break;
			case my_visions:
				// An empty list has no profile to page or show.
				if(wrapper.isFlag() && !LangUtils.isEmpty(wrapper.getData())){
					visions = (List<ExperienceVisionBean>) wrapper.getData();
					last_one.setVisibility(View.VISIBLE);
					next_one.setVisibility(View.VISIBLE);
					buildVisions(visions);
				}
				break;
		}
	}

	private void buildVisions(final List<ExperienceVisionBean> list) {
		ViewPager vp = xfile_container.getRefreshableView();
		current = 0;
		// Each call installs a fresh adapter and listener over the given list, so a reload after
		// log-in replaces the earlier pages.
		vp.setAdapter(new XfilePagerAdapter(list, getImageLoader()));
		vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Keeps current in step when the user swipes, so the tiles and arrow buttons act
				// on the visible profile.
				current = position;
				ExperienceMainActivity.this.buildData(list.get(position));
				// Hides next on the last page and previous on the first. With 4 profiles, position
				// 3 hides next and position 0 hides previous.
				if((list.size()-1) == position){
					next_one.setVisibility(View.GONE);
				}else{
					next_one.setVisibility(View.VISIBLE);
				}
				if(position == 0){
					last_one.setVisibility(View.GONE);
				}else{
					last_one.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		// With a single profile there is no next page, so the button is hidden up front. The first
		// profile's text is then filled directly.
		if(list.size() == 1){
			next_one.setVisibility(View.GONE);
		}
		buildData(list.get(0));
	}
	
	private void buildData(ExperienceVisionBean vision){
		// Each of the three detail texts falls back to a fixed placeholder when its value is
		// empty.
		if(LangUtils.isEmpty(vision.getDegreecomfort())){
			comfortable_detail.setText("暂无数据");
		}else{
			comfortable_detail.setText("size:"+vision.getDegreecomfort());
		}
		
		// The placeholder appears only when both eyes are empty; a single empty eye shows as 0.
		// For example, an empty left and a right of 1.5 give L:0 R:1.5.
		if(LangUtils.isEmpty(vision.getDegreeleft()) && LangUtils.isEmpty(vision.getDegreeright())){
			optometry_detail.setText("暂无数据");
		}else{
			StringBuffer buffer = new StringBuffer("L:");
			if(LangUtils.isEmpty(vision.getDegreeleft())){
				buffer.append("0");
			}else{
				buffer.append(vision.getDegreeleft());
			}
			buffer.append(" ");
			buffer.append("R:");
			if(LangUtils.isEmpty(vision.getDegreeright())){
				buffer.append("0");
			}else{
				buffer.append(vision.getDegreeright());
			}
			
			optometry_detail.setText(buffer.toString());
		}
		
		if(LangUtils.isEmpty(vision.getDegreebeauty())){
			beauty_detail.setText("暂无数据");
		}else{
			beauty_detail.setText("脸型:"+vision.getDegreebeauty());
		}
		last_one.setVisibility(View.GONE);
	}
}
