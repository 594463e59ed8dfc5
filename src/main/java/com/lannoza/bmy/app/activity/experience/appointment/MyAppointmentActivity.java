/*
 * Shows one appointment handed over by the launching screen and lets the user cancel it.
 * afterViews reads the AppointmentBean from the "obj" extra and fills the labels from it.
 * Cancelling sends its aptoid to the server, and onResponse closes the screen on success or shows
 * the server message otherwise.
 */
package com.lannoza.bmy.app.activity.experience.appointment;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.lannoza.bmy.app.activity.R;
import com.lannoza.bmy.app.bean.experience.appoint.AppointmentBean;
import com.lannoza.bmy.base.library.bean.BeanWrapper;
import com.lannoza.bmy.library.activity.BaseBmyFragmentActivity;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 我的预约
 */
@EActivity(R.layout.my_appointment)
public class MyAppointmentActivity extends BaseBmyFragmentActivity {

	@ViewById(R.id.appointment_detail)
	protected TextView appointment_detail;
	@ViewById(R.id.appointment_act)
	protected TextView appointment_act;
	@ViewById(R.id.appointment_max)
	protected TextView appointment_max;
	@ViewById(R.id.cancel_appointment)
	protected TextView cancel_appointment;

	private final int cancel_appoint = 1001;
	/**
	 * Set in afterViews and read again by cancel_appointment for its aptoid, so the "obj" extra
	 * must be present when this screen starts.
	 */
	private AppointmentBean ab;
	@AfterViews
	public void afterViews() {
		ab = (AppointmentBean) getIntent().getSerializableExtra("obj");
		buildAppointment(ab);
	}
	/**
	 * The detail line joins corp name, ts and time part with single spaces; the second label
	 * embeds the qty count inside a fixed phrase.
	 */
	private void buildAppointment(AppointmentBean ab) {
		appointment_detail.setText(ab.getCorpname()+" "+ab.getTs()+" "+ab.getTimepart());
		appointment_act.setText("已有"+ab.getQty()+"人参加");
	}
	
	/**
	 * A raw BeanWrapper type is enough because onResponse reads only the flag and message.
	 */
	@Click(R.id.cancel_appointment)
	public void cancel_appointment(View view) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("aptoid",ab.getAptoid());
		super.doRequest("http://api.example:8088/bmyweb/appoint_rmAppoint.action", params,
				new TypeToken<BeanWrapper>() {
		}.getType(),
		cancel_appoint);
	}
	/**
	 * Only the cancel request is made here, so type is not checked. Success closes the screen.
	 */
	@Override
	public void onResponse(Object response, int type) {
		super.onResponse(response, type);
		BeanWrapper wrapper = (BeanWrapper) response;
		if (wrapper.isFlag()) {
			finish();
		}else {
			Toast.makeText(getApplicationContext(), wrapper.getMsg(), Toast.LENGTH_SHORT).show();
		}
	}
}
