/*
 * Lists the customer's saved vision records and routes to the screens that view, add or edit them.
 * On start it reads the launch "type" extra and requests the list for the customer id held in
 * shared preferences. A successful response fills list and the CustomerAdapter; a failed one shows
 * the empty-data text. Tapping a row opens the optometry screen for that record, and when that
 * screen returns RESULT_OK this activity passes the result data on to its own caller and closes.
 * The add/edit screen is opened under ADD_OR_MOD, and a RESULT_OK from it reloads the whole list.
 */
package com.lannoza.bmy.app.activity.customer.vision;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lannoza.bmy.app.activity.R;
import com.lannoza.bmy.app.activity.experience.optometry.OptometryMainActivity_;
import com.lannoza.bmy.app.bean.experience.main.ExperienceVisionBean;
import com.lannoza.bmy.app.bean.experience.optometry.OptometryBean;
import com.lannoza.bmy.base.library.bean.BeanWrapper;
import com.lannoza.bmy.base.library.utils.LangUtils;
import com.lannoza.bmy.base.library.utils.SharedPreferenceHelper;
import com.lannoza.bmy.base.library.view.BmyNavigation;
import com.lannoza.bmy.library.activity.BaseBmyFragmentActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.customer_vision)
public class CustomerVisionActivity extends BaseBmyFragmentActivity{

    @ViewById(R.id.navigation)
    protected BmyNavigation navigation;

    @ViewById(R.id.vision_list)
    protected ListView visionList;

    @ViewById(R.id.none_data_text)
    protected TextView noData;

    /**
     * Raw list filled from the PROFILE_LIST response. The adapter and the row click handlers both
     * read from it, so replacing it must be followed by creating or notifying the adapter.
     */
    private List list;
    private boolean flag;
    /**
     * Launch mode read from the intent, defaulting to 0. It only decides the "flag" extra passed
     * when a row is opened.
     */
    private int type;
    private CustomerAdapter adapter;

    /**
     * These codes serve both as doRequest/onResponse request types and as
     * startActivityForResult/onActivityResult request codes.
     */
    private static final int ADD_OR_MOD = 1003;
    private static final int VISION_LIST = 1001;
    private static final int REMOVE_VISION = 1002;
    private static final int PROFILE_LIST = 1004;

    @AfterViews
    public void afterViews(){
        type = getIntent().getIntExtra("type", 0);
        navigation.setOnNavigationClickListener(new BmyNavigation.onNavigationClickListener() {
            @Override
            public void onBackClick(View view) {
                // Back finishes with RESULT_CANCELED, while a completed row selection finishes
                // with RESULT_OK and the forwarded data.
                setResult(RESULT_CANCELED);
                CustomerVisionActivity.this.finish();
            }

            @Override
            public void onTitleClick(View view) {

            }

            @Override
            public void onSettingCick(View view) {
                Intent intent = new Intent(getApplicationContext(), VisionDetailActivity_.class);
                // Type 1 opens the detail screen for adding a record, while update passes type 0
                // together with the record.
                intent.putExtra("type", 1);
                startActivityForResult(intent, ADD_OR_MOD);
            }
        });
        init();
    }

    private void init(){
        Map<String, String> params = new HashMap<>();
        // The customer id is read from shared preferences under "customeroid" every time the list
        // is loaded, including reloads after an add or edit.
        params.put("custoid", (String) SharedPreferenceHelper.getInstance(getApplicationContext()).getValue("customeroid"));
        super.doRequest("http://app.example:8088/bmyweb/space_myVisual.action", params, new TypeToken<BeanWrapper<List<ExperienceVisionBean>>>(){}.getType(), PROFILE_LIST);
    }

    private void buildProfiles(){
        // The adapter is created on the first load and only notified on reloads, so the ListView
        // keeps a single adapter instance.
        if(LangUtils.isEmpty(adapter)) {
            adapter = new CustomerAdapter();
            visionList.setAdapter(adapter);
        }
        else
            adapter.notifyDataSetChanged();
        noData.setVisibility(View.GONE);
    }

    private View.OnClickListener listener = new View.OnClickListener() {
        public void onClick(View v) {
            ViewGroup parent = (ViewGroup) v.getParent();
            switch (v.getId()) {
                case R.id.center_address_item_remove:
                    remove((OptometryBean) list.get(parent.indexOfChild(v)));
                    break;
                case R.id.center_address_item_update:
                    update((OptometryBean) list.get(parent.indexOfChild(v)));
                    break;
            }
        }
    };

    class CustomerAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Returning 0 for a null or empty list lets the ListView render before any data has
            // arrived.
            return LangUtils.isEmpty(list) ? 0 : list.size();
        }

        @Override
        public Object getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            // Rows are recycled through convertView, but the texts and click listener are reset on
            // every call, so a reused row always shows and opens its current item.
            final ExperienceVisionBean vb = (ExperienceVisionBean) list.get(i);
            if (convertView == null)
                convertView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.vision_item, null);
            ((TextView) convertView.findViewById(R.id.center_vision_item_name)).setText(vb.getSpacename());
            ((TextView) convertView.findViewById(R.id.center_vision_item_OS_DS_val)).setText(vb.getDegreeleft() + "");
            ((TextView) convertView.findViewById(R.id.center_vision_item_OD_DS)).setText(vb.getDegreeright() + "");

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), OptometryMainActivity_.class);
                    intent.putExtra("spaceoid", vb.getSpaceoid());
                    // The optometry screen receives flag true only when this activity was launched
                    // with type 1.
                    intent.putExtra("flag", type == 1);
                    startActivityForResult(intent, VISION_LIST);
                }
            });
            convertView.setTag(vb);
            return convertView;
        }
    }
    @Override
    public void onResponse(Object response, int what) {
        super.onResponse(response, what);
        BeanWrapper wrapper = (BeanWrapper) response;
        // Any failed response, whatever its request type, shows the empty-data text.
        if(wrapper.isFlag()) {
            switch (what) {
                case PROFILE_LIST:
                    list = (List) wrapper.getData();
                    buildProfiles();
                    break;
                case REMOVE_VISION:
                    super.showToast("删除成功");
                    break;
            }
        }else
            noData.setVisibility(View.VISIBLE);
    }

    public void remove(OptometryBean opt){
        if(!LangUtils.isEmpty(list)){
            Map<String, String> params = new HashMap<>();
            params.put("presoid",opt.getBilloid());
            super.doRequest("http://app.example:8088/bmyweb/address_rmAddress.action", params, new TypeToken<BeanWrapper>() {}.getType(), REMOVE_VISION);
            // The item leaves the local list right after the request is sent, without waiting for
            // the response, and the empty-data text appears once nothing is left.
            list.remove(opt);
            if(LangUtils.isEmpty(list)){
                noData.setVisibility(View.VISIBLE);
            }
            adapter.notifyDataSetChanged();
        }
    }

    public void update(OptometryBean opt){
        Intent intent = new Intent(this, VisionDetailActivity_.class);
        intent.putExtra("obj", opt);
        intent.putExtra("type", 0);
        startActivityForResult(intent, ADD_OR_MOD);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful add or edit reloads the list from the server. A successful result from the
        // optometry screen is forwarded with its data to this activity's caller, and this activity
        // then closes.
        if(resultCode == RESULT_OK && requestCode == ADD_OR_MOD){
            init();
        }
        if(resultCode == RESULT_OK && requestCode == VISION_LIST){
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
