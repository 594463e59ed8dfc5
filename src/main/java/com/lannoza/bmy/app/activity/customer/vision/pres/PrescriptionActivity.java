/*
 * Lists a customer's saved prescriptions and lets the user pick, edit, add or delete them.
 * afterViews requests the list for the customer oid, and onResponse stores the returned beans in
 * presList and attaches a fresh SimplePresAdapter, which reads presList directly. Adding and
 * editing open SimplePresEditActivity_ under ADD_OR_MOD. When that returns RESULT_OK, or after a
 * delete succeeds, afterViews runs again, so the list reloads and both listeners are registered
 * anew. Tapping an item's front view ends this activity and returns the chosen bean as its result.
 */
package com.lannoza.bmy.app.activity.customer.vision.pres;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.google.gson.reflect.TypeToken;
import com.lannoza.bmy.app.activity.R;
import com.lannoza.bmy.app.bean.customer.PrescriptionBean;
import com.lannoza.bmy.base.library.bean.BeanWrapper;
import com.lannoza.bmy.base.library.utils.LangUtils;
import com.lannoza.bmy.base.library.view.BmyNavigation;
import com.lannoza.bmy.library.activity.BaseBmyFragmentActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 眼镜配置列表.
 */
@EActivity(R.layout.simple_pres)
public class PrescriptionActivity extends BaseBmyFragmentActivity {

	private final String TAG = "PrescriptionActivity";
	/**
	 * Request parameters, replaced on each request: both the list load and the delete handler
	 * assign a new map here.
	 */
	private Map<String, String> params;

	@ViewById(R.id.pres_list)
	protected SwipeListView presSwipeListView;

	@ViewById(R.id.navigation)
	protected BmyNavigation navigation;

	/**
	 * Request sign passed to doRequest and matched in onResponse to tell a list load from a
	 * delete. ADD_OR_MOD is instead the startActivityForResult code.
	 */
	private final int LOAD_PRES = 101;

	private final int ADD_OR_MOD = 102;

	private final int RM_SIMPLE_PRES = 103;

	@AfterViews
	public void afterViews() {
		params = new HashMap<String, String>();
		// The customer oid comes from getValue and is sent under the key "custoid".
		params.put("custoid", (String) getValue("customeroid"));
		doRequest("http://service.example:8088/bmyweb/prescription_querySimplePres.action", params,
				new TypeToken<BeanWrapper<List<PrescriptionBean>>>() {
				}.getType(), LOAD_PRES);

		navigation
				.setOnNavigationClickListener(new BmyNavigation.onNavigationClickListener() {
					@Override
					public void onTitleClick(View button) {
					}

					@Override
					public void onSettingCick(View button) {
						// No "pres" extra is put, so the editor opens with empty fields and saves
						// without a simple.billoid key.
						Intent intent = new Intent();
						intent.setClass(getApplicationContext(),
								SimplePresEditActivity_.class);
						startActivityForResult(intent, ADD_OR_MOD);
					}

					@Override
					public void onBackClick(View button) {
						finish();
					}
				});

		presSwipeListView
				.setSwipeListViewListener(new BaseSwipeListViewListener() {
					@Override
					public void onStartOpen(int position, int action,
							boolean right) {
						// only one item may be swiped open at a time
						presSwipeListView.closeOpenedItems();
						super.onStartOpen(position, action, right);
					}

					@Override
					public void onClickFrontView(int position) {
						// Returns the tapped bean to the caller under "pres". position indexes
						// presList, the same list the adapter shows.
						Intent data = new Intent();
						data.putExtra("pres", presList.get(position));
						setResult(RESULT_OK, data);
						finish();
					}

				});
	}

	private List<PrescriptionBean> presList;

	@Override
	public void onResponse(Object responseContent, int requestSign) {
		super.onResponse(responseContent, requestSign);
		@SuppressWarnings("unchecked")
		BeanWrapper<Object> resWrapper = (BeanWrapper<Object>) responseContent;
		// Only successful responses are handled; for a failed flag this class leaves the list as
		// it is.
		if (resWrapper.isFlag()) {
			switch (requestSign) {
			case LOAD_PRES:
				presList = (List<PrescriptionBean>) resWrapper.getData();
				presSwipeListView.setAdapter(new SimplePresAdapter());
				break;

			case RM_SIMPLE_PRES:
				showToast("删除成功");
				// Re-running afterViews reloads the list so the deleted row disappears.
				afterViews();
				break;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled edit is ignored; only a save, which the editor reports with RESULT_OK,
		// triggers a reload.
		if (requestCode == ADD_OR_MOD && resultCode == RESULT_OK) {
			afterViews();
		}
	}

	private int opend = -1;

	class SimplePresAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Returns 0 when LangUtils.isEmpty reports presList empty, so a load that returned no
			// rows shows an empty list.
			return LangUtils.isEmpty(presList) ? 0 : presList.size();
		}

		@Override
		public Object getItem(int position) {
			return presList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Inflates a row only when no recycled view is supplied. Every field and both click
			// listeners below are set again, so nothing carries over from the row's previous
			// position.
			if (LangUtils.isEmpty(convertView)) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.simple_pres_item, null);
			}
			final PrescriptionBean pb = presList.get(position);
			TextView title = (TextView) convertView.findViewById(R.id.title);
			title.setText(pb.getMemo());

			TextView ts = (TextView) convertView.findViewById(R.id.ts);
			ts.setText(pb.getTs());

			TextView pd = (TextView) convertView.findViewById(R.id.pd);
			pd.setText(pb.getPd() + "");

			TextView od_ds = (TextView) convertView.findViewById(R.id.od_ds);

			// ds and dc values above zero get a leading plus; zero and negatives print unchanged.
			// ax and add values print with no sign.
			od_ds.setText(pb.getOd_ds() > 0 ? "+" + pb.getOd_ds() : pb
					.getOd_ds() + "");

			TextView od_dc = (TextView) convertView.findViewById(R.id.od_dc);
			od_dc.setText(pb.getOd_dc() > 0 ? "+" + pb.getOd_dc() : pb
					.getOd_dc() + "");

			TextView od_ax = (TextView) convertView.findViewById(R.id.od_ax);

			od_ax.setText(pb.getOd_ax() + "");

			TextView od_add = (TextView) convertView.findViewById(R.id.od_add);

			od_add.setText(pb.getOd_add() + "");

			TextView os_add = (TextView) convertView.findViewById(R.id.os_add);
			os_add.setText(pb.getOs_add() + "");

			TextView os_ax = (TextView) convertView.findViewById(R.id.os_ax);

			os_ax.setText(pb.getOs_ax() + "");

			TextView os_dc = (TextView) convertView.findViewById(R.id.os_dc);

			os_dc.setText(pb.getOs_dc() > 0 ? "+" + pb.getOs_dc() : pb
					.getOs_dc() + "");

			TextView os_ds = (TextView) convertView.findViewById(R.id.os_ds);
			os_ds.setText(pb.getOs_ds() > 0 ? "+" + pb.getOs_ds() : pb
					.getOs_ds() + "");

			convertView.findViewById(R.id.simple_pres_modify)
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.setClass(getApplicationContext(),
									SimplePresEditActivity_.class);
							// Passing the bean makes the editor prefill its fields and send this
							// entry's billoid with the save.
							intent.putExtra("pres", pb);
							startActivityForResult(intent, ADD_OR_MOD);
						}
					});
			convertView.findViewById(R.id.simple_pres_delete)
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Sends only this row's billoid, with no confirmation first; the reply
							// arrives in onResponse as RM_SIMPLE_PRES.
							params = new HashMap<String, String>();
							params.put("billoid", pb.getBilloid());
							doRequest("http://service.example:8088/bmyweb/prescription_rmSimple.action", params,
									new TypeToken<BeanWrapper>() {
									}.getType(), RM_SIMPLE_PRES);
						}
					});
			return convertView;
		}
	}

}
