/*
 * Shows the optometry prescriptions for the space named by the intent's spaceoid extra, and can
 * mark one as default or return one to the caller. afterViews requests a map of prescriptions
 * keyed by strings. A successful response stores the map in pres and calls buildScene, which turns
 * the children of the two row containers into tabs that look up their prescription by view tag. A
 * tab click fills the TextViews through buildPrescription, which records the shown bean in current
 * for setDefault and for the picker result. The codes 1001 and 1002 route the two responses
 * through the shared onResponse.
 */
package com.lannoza.bmy.app.activity.experience.optometry;

import android.content.Intent;
import android.graphics.Color;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lannoza.bmy.app.activity.R;
import com.lannoza.bmy.app.bean.experience.optometry.OptometryBean;
import com.lannoza.bmy.base.library.bean.BeanWrapper;
import com.lannoza.bmy.base.library.utils.LangUtils;
import com.lannoza.bmy.base.library.view.BmyNavigation;
import com.lannoza.bmy.library.activity.BaseBmyFragmentActivity;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.optomerty_main)
public class OptometryMainActivity extends BaseBmyFragmentActivity {

    @ViewById(R.id.opt_first_row)
    protected ViewGroup opt_first_row;
    @ViewById(R.id.opt_second_row)
    protected ViewGroup opt_second_row;
    @ViewById(R.id.navigation)
    protected BmyNavigation navigation;

    @ViewById(R.id.od_ds)
    protected TextView od_ds;
    @ViewById(R.id.od_dc)
    protected TextView od_dc;
    @ViewById(R.id.od_cva)
    protected TextView od_cva;
    @ViewById(R.id.os_ds)
    protected TextView os_ds;
    @ViewById(R.id.os_dc)
    protected TextView os_dc;
    @ViewById(R.id.os_cva)
    protected TextView os_cva;
    @ViewById(R.id.pd)
    protected TextView pd;
    @ViewById(R.id.billts)
    protected TextView billts;
    @ViewById(R.id.os_add)
    protected TextView os_add;
    @ViewById(R.id.od_add)
    protected TextView od_add;
    @ViewById(R.id.od_ax)
    protected TextView od_ax;
    @ViewById(R.id.os_ax)
    protected TextView os_ax;
    @ViewById(R.id.cvas)
    protected TextView cvas;
    @ViewById(R.id.set_default)
    protected TextView set_default;


    /**
     * Request code passed to doRequest and matched in onResponse to route the prescription list
     * response.
     */
    private final int LOAD_PRESCRIPTION_LIST=1001;

    /**
     * Request code for the set-default call; on success only the clicked view is hidden.
     */
    private final int SET_DEFAULT_PRESCRIPTION=1002;


    /**
     * Prescriptions keyed by the tag strings set on the row children; null until the list response
     * succeeds, so buildScene can only run after that.
     */
    private Map<String,OptometryBean> pres;

    /**
     * The view whose click sent the set-default request, kept so onResponse can hide it once the
     * server confirms.
     */
    private View currChoice;

    /**
     * Bean last shown by buildPrescription; it supplies the billoid for setDefault and is the bean
     * returned in picker mode.
     */
    private OptometryBean current;

    @AfterViews
    public void afterViews(){
        final Intent intent=getIntent();
        final String spaceoid=intent.getStringExtra("spaceoid");
        Map<String,String> params=new HashMap<String, String>();
        params.put("spaceoid", spaceoid);
        super.doRequest("http://api.example:8088/bmyweb/prescription_queryPrescriptions.action",params,new TypeToken<BeanWrapper<Map<String,OptometryBean>>>(){}.getType(),LOAD_PRESCRIPTION_LIST);

        // flag=true opens the screen as a picker: only then is a confirm text shown in the
        // navigation, and its click returns a result.
        final boolean pickerMode=intent.getBooleanExtra("flag", false);
        if(pickerMode){
            navigation.setSettingType(BmyNavigation.TEXT);
            navigation.getSettingTextView().setTextColor(Color.WHITE);
            navigation.setSettingText("确认");
        }else{
            navigation.setSettingType(BmyNavigation.NONE);
        }

        navigation.setOnNavigationClickListener(new BmyNavigation.onNavigationClickListener() {
            @Override
            public void onSettingCick(View v) {
                // Outside picker mode the setting button is set to NONE, and this check also keeps
                // a click from returning a result.
                if(pickerMode){
                    Intent intent=new Intent();
                    // Returns whatever prescription buildPrescription last showed, under the "opt"
                    // extra.
                    intent.putExtra("opt",current);
                    setResult(RESULT_OK,intent);
                    finish();
                }
            }

            @Override
            public void onTitleClick(View v) {

            }

            @Override
            public void onBackClick(View v) {
                finish();
            }
        });

    }

    /**
     * Wires both rows, then shows the prescription under the tag of the first child of the first
     * row; if that tag has no entry, buildPrescription does nothing and the fields stay as laid
     * out.
     */
    private void buildScene(){
        initScene(opt_first_row);
        initScene(opt_second_row);
        buildPrescription(pres.get(opt_first_row.getChildAt(0).getTag()));
    }

    /**
     * Children whose tag has no prescription are disabled and dimmed to half alpha. They still get
     * a listener, which also checks for an empty bean before showing one.
     */
    private void initScene(final ViewGroup vg){
        for(int j=0;j<vg.getChildCount();j++){
            View v=vg.getChildAt(j);
            OptometryBean opt=pres.get(v.getTag());
            if(LangUtils.isEmpty(opt)){
                v.setEnabled(false);
                v.setAlpha(0.5f);
            }
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Activation is set only within this row, so each row can have one activated
                    // child independently of the other row.
                    for(int i=0;i<vg.getChildCount();i++){
                        View v=vg.getChildAt(i);
                        v.setActivated(view==v);
                    }
                    OptometryBean opt=pres.get(view.getTag());
                    if(!LangUtils.isEmpty(opt))
                        buildPrescription(opt);
                }
            });
        }
    }

    @Click(R.id.set_default)
    public void setDefault(View v){
        // Uses current's billoid, so the request targets the prescription now on screen.
        Map<String,String> params=new HashMap<String,String>();
        params.put("billoid",current.getBilloid());
        // Stored before the request because onResponse has no other link to the clicked view.
        currChoice=v;
        super.doRequest("http://api.example:8088/bmyweb/prescription_defultPrescription.action",params,new TypeToken<BeanWrapper>(){}.getType(),SET_DEFAULT_PRESCRIPTION);
    }

    /**
     * Copies each field of opt into its TextView by string concatenation. Empty beans are ignored,
     * which leaves both the fields and current unchanged.
     */
    private void buildPrescription(OptometryBean opt){
        if(!LangUtils.isEmpty(opt)){
            od_ds.setText(""+opt.getOd_ds());
            od_dc.setText(""+opt.getOd_dc());
            od_cva.setText(""+opt.getOd_cva());
            od_ax.setText(""+opt.getOd_ax());
            os_ds.setText(""+opt.getOs_ds());
            os_dc.setText(""+opt.getOs_dc());
            os_cva.setText(""+opt.getOs_cva());
            os_ax.setText(""+opt.getOs_ax());
            pd.setText(""+opt.getPd());
            DateFormat df=new DateFormat();
            Date date=new Date();
            // billts is parsed with the yyyy-MM-dd pattern. The shown date adds one to the year
            // and prints the month and day without padding, so the fifth day of the third month
            // shows as that year plus one, then 3, then 5, joined by hyphens.
            date.setTime(LangUtils.dateToLong(opt.getBillts(),"yyyy-MM-dd"));
            Calendar c=Calendar.getInstance();
            c.setTime(date);
            int year= c.get(Calendar.YEAR)+1;
            // Calendar.MONTH is zero-based
            int month=c.get(Calendar.MONTH)+1;
            int day = c.get(Calendar.DAY_OF_MONTH);
            billts.setText("有效期："+year+"-"+month+"-"+day);
            os_add.setText(""+opt.getOs_add());
            od_add.setText(""+opt.getOd_add());
            cvas.setText(""+opt.getCva());
            current=opt;

            // The set-default button is hidden for a prescription already marked default and shown
            // for any other.
            if(opt.isIsdefault()){
                set_default.setVisibility(View.GONE);
            }else{
                set_default.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onResponse(Object response, int type) {
        super.onResponse(response, type);
        BeanWrapper<Object> wrapper= (BeanWrapper<Object>) response;
        // A false flag shows the server's message whichever request it answers; a true flag lets
        // the request code pick the branch.
        if(wrapper.isFlag())
            switch(type){
                case LOAD_PRESCRIPTION_LIST:
                    // Only the list response builds the scene, so the tabs are wired once data
                    // exists.
                    pres= (Map<String,OptometryBean>) wrapper.getData();
                    buildScene();
                    break;
                case SET_DEFAULT_PRESCRIPTION:
                    currChoice.setVisibility(View.GONE);
                    break;
            }
        else
            showToast(wrapper.getMsg());
    }

}
