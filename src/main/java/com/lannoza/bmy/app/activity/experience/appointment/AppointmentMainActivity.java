/*
 * Lets a user pick a university, see its appointment calendar, select one calendar row and book
 * it, then opens the user's appointment details. afterViews binds the calendar list to the adapter
 * and requests a calendar with no university filter. Each server call goes through doRequest with
 * a request id, and onResponse switches on that id to route the result. Choosing a university
 * fetches a corp list and opens CommonListActivity_ for a pick, after which onActivityResult
 * reloads the calendar for that corp. Tapping a row stores its view in appointed and shows the
 * notice panel; confirming books from that view's tag, and a successful booking fetches the user's
 * appointment and opens MyAppointmentActivity_.
 */
package com.lannoza.bmy.app.activity.experience.appointment;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.lannoza.bmy.app.activity.R;
import com.lannoza.bmy.app.activity.common.CommonListActivity_;
import com.lannoza.bmy.app.adapter.experience.CalendarAdapter;
import com.lannoza.bmy.app.bean.corp.CorpBean;
import com.lannoza.bmy.app.bean.experience.appoint.AppointmentBean;
import com.lannoza.bmy.app.bean.experience.appoint.AppointmentCalendar;
import com.lannoza.bmy.base.library.bean.BaseAdapterVo;
import com.lannoza.bmy.base.library.bean.BeanWrapper;
import com.lannoza.bmy.base.library.utils.LangUtils;
import com.lannoza.bmy.base.library.utils.LogHelper;
import com.lannoza.bmy.base.library.utils.SharedPreferenceHelper;
import com.lannoza.bmy.base.library.view.BmyNavigation;
import com.lannoza.bmy.library.activity.BaseBmyFragmentActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.appointment_main)
public class AppointmentMainActivity extends
		BaseBmyFragmentActivity {

	@ViewById(R.id.navigation)
	protected BmyNavigation navigation;

	@AfterViews
	public void afterViews() {
		// The adapter was built with its own empty list, so it is pointed at calenders here;
		// buildCalendar later refills calenders in place and notifies, so the adapter keeps
		// showing this same list object.
		adapter.setList(calenders);
		appointment_address_list.setAdapter(adapter);
		navigation.setOnNavigationClickListener(new BmyNavigation.onNavigationClickListener() {
			

			@Override
			public void onTitleClick(View view) {
				
			}

			@Override
			public void onSettingCick(View view) {
				
			}

			@Override
			public void onBackClick(View view) {
				finish();
			}
		});
		
		// Both corpid and days are null, so the first load is not tied to any university.
		initCalendar(null, null);
		
	}

	@ViewById(R.id.select_university)
	protected TextView select_university;
	@ViewById(R.id.appointment_map)
	protected ImageView appointment_map;
	@ViewById(R.id.appointment_address_list)
	protected ListView appointment_address_list;
	@ViewById(R.id.appoint_notice)
	protected ViewGroup appoint_notice;
	/**
	 * Row view of the last tapped calendar item; comfirm reads the AppointmentCalendar from its
	 * tag, so it is only usable after a row has been tapped.
	 */
	private View appointed;
	/**
	 * These request ids come back as type in onResponse and must stay distinct.
	 * university_request is a startActivityForResult code instead.
	 */
	private final int load_calendar = 1001;
	private final int load_appointment = 1002;
	private final int confirm_appoint = 1010;
	private final int cancel_appoint = 1011;
	private final int appoint = 1012;
	private final int load_university = 1003;
	private final int university_request = 1031;
	private final int my_appoint = 1004;
	/**
	 * Backing list shared with the adapter; only buildCalendar changes its contents.
	 */
	private List<AppointmentCalendar> calenders = new ArrayList<AppointmentCalendar>();
	private CalendarAdapter adapter = new CalendarAdapter(
			new ArrayList<AppointmentCalendar>());

	/**
	 * Empties the list at once through buildCalendar(null) so old rows vanish while the request is
	 * pending; the answer arrives in onResponse under load_calendar.
	 */
	private void initCalendar(String corpid,String days) {
		buildCalendar(null);
		Map<String, String> params = new HashMap<String, String>();
		params.put("corpid", corpid);
		params.put("days", days);
		super.doRequest("http://api.example:8088/bmyweb/appoint_appointCalendar.action", params,
				new TypeToken<BeanWrapper<List<AppointmentCalendar>>>() {
				}.getType(), load_calendar);
	}

	/**
	 * Replaces the contents rather than the list object, because the adapter holds this reference;
	 * a null or empty list leaves the view empty.
	 */
	private void buildCalendar(List<AppointmentCalendar> list) {
		calenders.clear();
		if (!LangUtils.isEmpty(list)) {
			calenders.addAll(list);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * The response is cast to BeanWrapper; a false flag shows its message as a toast instead of
	 * routing. Any exception during casting or handling is logged and dropped, so a malformed
	 * payload leaves the screen unchanged. Types with no case here, such as confirm_appoint, do
	 * nothing.
	 */
	@Override
	public void onResponse(Object response, int type) {
		super.onResponse(response, type);
		try {
		BeanWrapper wrapper = (BeanWrapper) response;
		if (wrapper.isFlag()) {
			switch (type) {
			case load_calendar:
				List<AppointmentCalendar> list = (List<AppointmentCalendar>)wrapper.getData();
				buildCalendar(list);
				// Hides the booking panel because the rows changed and no row is selected any
				// more.
				appoint_notice.setVisibility(View.INVISIBLE);
				break;
			case load_university:
				List<CorpBean> corps = (List<CorpBean>) wrapper.getData();
				// Each corp becomes a name/value pair, name the corp name and value the corp oid,
				// which CommonListActivity_ lists and hands back as its result.
				ArrayList<BaseAdapterVo> vos = new ArrayList<BaseAdapterVo>();
				for (CorpBean c : corps) {
					vos.add(new BaseAdapterVo(c.getCorpName(), c.getCorpOid()));
				}
				Intent intent = new Intent(getApplicationContext(),
						CommonListActivity_.class);
				intent.putExtra("list", vos);
				intent.putExtra("res", R.layout.common_textview);
				startActivityForResult(intent, university_request);
				break;
			case my_appoint:
				AppointmentBean ab = (AppointmentBean) wrapper.getData();
				Intent gotoMyAppoint = new Intent(getApplicationContext(),MyAppointmentActivity_.class);
				gotoMyAppoint.putExtra("obj", ab);
				startActivity(gotoMyAppoint);
				break;
			case appoint:
				// The booking reply's data is not used; the user's mobile from shared preferences
				// is sent to fetch the booked appointment, answered under my_appoint.
				Map<String, String> params = new HashMap<String, String>();
				params.put("mobile", (String) SharedPreferenceHelper.getInstance(
						getApplicationContext()).getValue("mobile"));
				super.doRequest("http://api.example:8088/bmyweb/appoint_myAppoint.action", params,
						new TypeToken<BeanWrapper<AppointmentBean>>() {
						}.getType(), my_appoint);
				break;
			}
		} else {
			Toast.makeText(getApplicationContext(), wrapper.getMsg(),
					Toast.LENGTH_SHORT).show();
		}
		} catch (Exception e) {
			LogHelper.log(LogHelper.ERROR, e);
		}
	}
	

	/**
	 * Handles the university pick. Only resultCode is checked, not requestCode, and the returned
	 * value is the corp oid, used both as the map image name and as the calendar filter.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			BaseAdapterVo vo = (BaseAdapterVo) data
					.getSerializableExtra("result");
			select_university.setText(vo.getName() + "▼");
			getImageLoader().displayImage(
					"http://203.0.113.5:8090/bmyImages/bmyimgs/corps/" + vo.getValue() + ".png", appointment_map);
			appoint_notice.setVisibility(View.INVISIBLE);
			initCalendar(vo.getValue(), null);
		}
	}

	@ItemClick(R.id.appointment_address_list)
	public void appointmentItemClick(int position) {
		// child views are indexed relative to the first visible row
		int first = appointment_address_list.getFirstVisiblePosition();
		appointed = appointment_address_list.getChildAt(position - first);
		for (int i = 0; i < appointment_address_list.getChildCount(); i++) {
			appointment_address_list.getChildAt(i).findViewById(R.id.appoint_selector).setActivated(position==first + i);
		}
		// Row data comes from the adapter by absolute position, giving the corp id whose map image
		// is loaded.
		AppointmentCalendar calender = (AppointmentCalendar) adapter.getItem(position);
		getImageLoader().displayImage("http://203.0.113.5:8090/bmyImages/bmyimgs/corps/"+calender.getCorpid()+".png", appointment_map);
		appoint_notice.setVisibility(View.VISIBLE);
	}

	/**
	 * Books the row saved in appointed, whose tag must hold an AppointmentCalendar; the reply is
	 * routed under the appoint id.
	 */
	@Click(R.id.comfirm)
	public void comfirm(View confirm) {
		AppointmentCalendar ac = (AppointmentCalendar) appointed.getTag();
		Map<String, String> params = new HashMap<String, String>();
		params.put("addapt.corpid", ac.getCorpid());
		params.put("addapt.partoid", ac.getPartoid());
		params.put("addapt.mobile", (String) SharedPreferenceHelper.getInstance(getApplicationContext()).getValue("mobile"));
		params.put("addapt.name", "未填写");
		super.doRequest("http://api.example:8088/bmyweb/appoint_appointment.action", params,
				new TypeToken<BeanWrapper<Object>>() {
		}.getType(),
		appoint);
	}

	@Click(R.id.cancel)
	public void cancel(View cancel) {
		// GONE also removes the panel's space from the layout, while the other paths use
		// INVISIBLE, which keeps it.
		appoint_notice.setVisibility(View.GONE);
	}

	/**
	 * Both the label and the map image open the picker; no params are sent and the list returns
	 * under load_university.
	 */
	@Click({ R.id.select_university, R.id.appointment_map })
	public void chooseUniversity(View choice) {

		super.doRequest("http://api.example:8088/bmyweb/partner_corpList.action", null,
				new TypeToken<BeanWrapper<List<CorpBean>>>() {
				}.getType(), load_university);
	
	}
}
