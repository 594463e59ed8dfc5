/*
 * Creates or edits one prescription entry and saves it to the server. afterViews reads an optional
 * "pres" bean from the intent; if present it fills each field's text, stores the raw number in the
 * view's tag and records the billoid. Tapping a field runs choiceVal, which builds that field's
 * value range and opens showSelector, whose choice updates the text and the tag. The navigation's
 * setting button builds the save parameters from the tags, and a successful response returns
 * RESULT_OK to the caller and finishes.
 */
package com.lannoza.bmy.app.activity.customer.vision.pres;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lannoza.bmy.app.activity.R;
import com.lannoza.bmy.app.bean.customer.PrescriptionBean;
import com.lannoza.bmy.base.library.bean.BeanWrapper;
import com.lannoza.bmy.base.library.utils.LangUtils;
import com.lannoza.bmy.base.library.view.BmyNavigation;
import com.lannoza.bmy.library.activity.BaseBmyFragmentActivity;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 常用眼镜配置.
 * 
 */
@EActivity(R.layout.simple_pres_edit)
public class SimplePresEditActivity extends BaseBmyFragmentActivity {
	private final String TAG = "SimplePresEditActivity";

	@ViewById(R.id.memo)
	protected EditText memo;

	@ViewById
	protected TextView pd;

	@ViewById
	protected TextView os_add;

	@ViewById
	protected TextView od_add;

	@ViewById
	protected TextView os_dc;

	@ViewById
	protected TextView od_dc;

	@ViewById
	protected TextView os_ds;

	@ViewById
	protected TextView od_ds;

	@ViewById
	protected TextView os_ax;

	@ViewById
	protected TextView od_ax;

	@ViewById(R.id.navigation)
	protected BmyNavigation navigation;

	private Map<String, String> params;

	/**
	 * The bean being edited, or null when the screen was opened to add a new entry.
	 */
	private PrescriptionBean pres;

	@AfterViews
	public void afterViews() {
		pres = (PrescriptionBean) getIntent().getSerializableExtra("pres");
		params = new HashMap<String, String>();
		// With no bean, the fields keep their layout defaults and have no tags, so a save sends
		// "0" for every number not picked.
		if (!LangUtils.isEmpty(pres)) {
			// simple.billoid is put only for an existing entry; a new entry's request has no such
			// key.
			params.put("simple.billoid", pres.getBilloid());
			memo.setText(pres.getMemo());
			os_add.setText(pres.getOs_add() > 0 ? "+" + pres.getOs_add() : pres
					.getOs_add() + "");
			// The tag holds the number itself. The save reads tags, not text, so the "+" shown
			// here never reaches the request.
			os_add.setTag(pres.getOs_add());

			od_add.setText(pres.getOd_add() > 0 ? "+" + pres.getOd_add() : pres
					.getOd_add() + "");
			od_add.setTag(pres.getOd_add());

			os_ax.setText(pres.getOs_ax() > 0 ? "+" + pres.getOs_ax() : pres
					.getOs_ax() + "");
			os_ax.setTag(pres.getOs_ax());

			od_ax.setText(pres.getOd_ax() > 0 ? "+" + pres.getOd_ax() : pres
					.getOd_ax() + "");
			od_ax.setTag(pres.getOd_ax());

			os_dc.setText(pres.getOs_dc() > 0 ? "+" + pres.getOs_dc() : pres
					.getOs_dc() + "");
			os_dc.setTag(pres.getOs_dc());

			od_dc.setText(pres.getOd_dc() > 0 ? "+" + pres.getOd_dc() : pres
					.getOd_dc() + "");
			od_dc.setTag(pres.getOd_dc());

			od_ds.setText(pres.getOd_ds() > 0 ? "+" + pres.getOd_ds() : pres
					.getOd_ds() + "");
			od_ds.setTag(pres.getOd_ds());

			os_ds.setText(pres.getOs_ds() > 0 ? "+" + pres.getOs_ds() : pres
					.getOs_ds() + "");
			os_ds.setTag(pres.getOs_ds());

			pd.setText(pres.getPd() + "");
			pd.setTag(pres.getPd());
		}
		navigation
				.setOnNavigationClickListener(new BmyNavigation.onNavigationClickListener() {
					@Override
					public void onTitleClick(View button) {
					}

					@Override
					public void onSettingCick(View button) {
						if (validParam()) {
							// Each value comes from the view's tag: a number from prefill or the
							// double selector, a String from the int selector, or "0" when no tag
							// is set. For example, picking 1.25 for os_add stores the double 1.25,
							// which is sent as "1.25".
							params.put("simple.os_add",
									LangUtils.isEmpty(os_add.getTag()) ? "0"
											: os_add.getTag() + "");
							params.put("simple.od_add",
									LangUtils.isEmpty(od_add.getTag()) ? "0"
											: od_add.getTag() + "");
							params.put("simple.os_ax",
									LangUtils.isEmpty(os_ax.getTag()) ? "0"
											: os_ax.getTag() + "");
							params.put("simple.od_ax",
									LangUtils.isEmpty(od_ax.getTag()) ? "0"
											: od_ax.getTag() + "");
							params.put("simple.os_dc",
									LangUtils.isEmpty(os_dc.getTag()) ? "0"
											: os_dc.getTag() + "");
							params.put("simple.os_ds",
									LangUtils.isEmpty(os_ds.getTag()) ? "0"
											: os_ds.getTag() + "");
							params.put("simple.od_dc",
									LangUtils.isEmpty(od_dc.getTag()) ? "0"
											: od_dc.getTag() + "");
							params.put("simple.od_ds",
									LangUtils.isEmpty(od_ds.getTag()) ? "0"
											: od_ds.getTag() + "");
							// The memo is sent trimmed, or as an empty string when blank.
							String mem = memo.getText().toString();
							params.put(
									"simple.memo",
									LangUtils.isEmpty(mem) ? "" : memo
											.getText().toString().trim());
							// Same customer oid source as the list screen, read through getValue.
							params.put("simple.customeroid",
									(String) getValue("customeroid"));
							params.put("simple.pd", LangUtils.isEmpty(pd
									.getTag()) ? "0" : pd.getTag() + "");
							doRequest("http://service.example:8088/bmyweb/prescription_saveSimple.action", params,
									new TypeToken<BeanWrapper>() {
									}.getType(), SAVE_SIMPLE_PRES);
						}
					}

					@Override
					public void onBackClick(View button) {
						finish();
					}
				});
	}

	/**
	 * Request sign for the save, matched in onResponse.
	 */
	private final int SAVE_SIMPLE_PRES = 101;

	/**
	 * Posts the dialog's show and dismiss to the message queue of the thread that created the
	 * activity, so they run after the current event handler returns.
	 */
	private Handler handler = new Handler() {
	};

	private AlertDialog.Builder builder;
	private AlertDialog comAlert;

	/**
	 * Labels each value as follows: above zero with isAdd gives a leading plus, exactly zero gives
	 * "0", and anything else uses the number's string, e.g. -0.25 gives "-0.25". The picked label
	 * becomes the field's text and the raw double its tag. selected is the list position scrolled
	 * to first.
	 */
	public void showSelector(final double[] values, final View v,
			final int selected, final boolean isAdd) {
		final CharSequence[] vals = new CharSequence[values.length];
		for (int i = 0; i < values.length; i++) {
			double d = values[i];
			String val = (d > 0 && isAdd) ? "+" + d : (d == 0) ? "0" : d + "";
			vals[i] = val;
		}
		ListView choices = new ListView(this);
		@SuppressWarnings("unchecked")
		ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(
				this, R.layout.select_list_item, vals);
		choices.setAdapter(adapter);
		choices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				((TextView) v).setText(vals[position]);
				v.setTag(values[position]);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Reads comAlert only when it runs, so it dismisses the dialog most
						// recently created by either showSelector.
						comAlert.dismiss();
					}
				});
			}
		});
		choices.setSelection(selected);
		builder = new AlertDialog.Builder(this);
		// Each call replaces builder and comAlert with a new dialog.
		comAlert = builder.create();
		comAlert.setView(choices);
		handler.post(new Runnable() {
			@Override
			public void run() {
				comAlert.show();
			}
		});

	}

	@Override
	public void onResponse(Object responseContent, int requestSign) {
		super.onResponse(responseContent, requestSign);
		@SuppressWarnings("unchecked")
		BeanWrapper<Object> resWrapper = (BeanWrapper<Object>) responseContent;
		if (resWrapper.isFlag()) {
			switch (requestSign) {
			case SAVE_SIMPLE_PRES:
				showToast("添加/修改成功");
				setResult(RESULT_OK);
				finish();
				break;
			}
		} else {
			// On failure the server's message is shown and the screen stays open, so the user can
			// save again.
			showToast(resWrapper.getMsg());
		}
	}

	/**
	 * Works like the double version, except that the tag is the value as a String, the list has a
	 * white background and a touch outside closes the dialog.
	 */
	public void showSelector(final int[] values, final View v,
			final int selected, final boolean isAdd) {
		final CharSequence[] vals = new CharSequence[values.length];
		for (int i = 0; i < values.length; i++) {
			int d = values[i];
			String val = (d > 0 && isAdd) ? "+" + d : (d == 0) ? "0" : d + "";
			vals[i] = val;
		}
		ListView choices = new ListView(this);
		choices.setBackgroundColor(Color.WHITE);
		@SuppressWarnings("unchecked")
		ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(
				this, R.layout.select_list_item, vals);
		choices.setAdapter(adapter);
		choices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				((TextView) v).setText(vals[position]);
				v.setTag(values[position] + "");
				handler.post(new Runnable() {
					@Override
					public void run() {
						comAlert.dismiss();
					}
				});
			}
		});
		choices.setSelection(selected);
		builder = new AlertDialog.Builder(this);
		comAlert = builder.create();
		comAlert.setView(choices);
		comAlert.setCanceledOnTouchOutside(true);
		handler.post(new Runnable() {
			@Override
			public void run() {
				comAlert.show();
			}
		});
	}

	@Click({ R.id.os_add, R.id.od_add, R.id.os_dc, R.id.od_dc, R.id.os_ds,
			R.id.od_ds, R.id.os_ax, R.id.od_ax, R.id.pd })
	public void choiceVal(View v) {
		switch (v.getId()) {
		case R.id.os_add:
		case R.id.od_add:
			// (4 - 0.5) / 0.25 + 1 = 15 slots, filled with 0.5, 0.75 … 4.0. 0.25 is exact in
			// binary, so the loop reaches 4 exactly and fills every slot.
			int size =(int) ((4-0.5)/0.25+1);
			double[] vals = new double[size];
			int position = 0;
			for (double i = 0.5; i <= 4; i += 0.25) {
				vals[position] = i;
				position++;
			}
			showSelector(vals, v, 0, true);
			break;
		case R.id.os_ax:
		case R.id.od_ax:
			// 180 / 5 = 36 slots, for 0, 5 … 175.
			int[] ivals = new int[(175+5)/5];
			position = 0;
			for (int i = 0; i <= 175; i += 5) {
				ivals[position] = i;
				position++;
			}
			showSelector(ivals, v, 0, false);
			break;

		case R.id.os_dc:
		case R.id.od_dc:
			// 6 / 0.25 + 1 = 25 slots, filled downward with 0.0, -0.25 … -6.0. isAdd is true, but
			// no value exceeds zero, so no label gets a plus.
			vals = new double[(int) ((0-(-6))/0.25)+1];
			position = 0;
			for (double i = 0.00; i >= -6; i -= 0.25) {
				vals[position] = i;
				position++;
			}
			showSelector(vals, v, 0, true);
			break;
		case R.id.os_ds:
		case R.id.od_ds:
			// 25 / 0.25 + 1 = 101 slots, from 10 down to -15. Position 40 holds 10 - 40 × 0.25 =
			// 0.
			vals = new double[(int) ((10-(-15))/0.25)+1];
			position = 0;
			for (double i = 10; i >= -15; i -= 0.25) {
				vals[position] = i;
				position++;
			}
			// preselect the 0.00 entry
			showSelector(vals, v, 40, true);
			break;
		case R.id.pd:
			// 51 slots, for 40 through 90. isAdd is false, so no label carries a sign.
			ivals = new int[(90-(40))/1+1];
			position = 0;
			for (int i = 40; i <= 90; i++) {
				ivals[position] = i;
				position++;
			}
			showSelector(ivals, v, 0, false);
			break;
		}

	}

	private boolean validParam() {
		boolean pass = true;
		return pass;
	}

	@Click(R.id.get_pres_tips)
	public void getPresTips(View v) {
		// Opens the tips screen without waiting for a result.
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), SimplePresTipsActivity_.class);
		startActivity(intent);
	}
}
