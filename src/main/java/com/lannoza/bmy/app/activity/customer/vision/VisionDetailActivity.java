/*
 * Lets the user fill in an eyeglass prescription for both eyes and saves it to the server. Tapping
 * a parameter TextView opens a list dialog, built from a descending numeric range or a fixed list
 * of strings, and the chosen item's text is written back into that view. On start, two dictionary
 * requests fill the demand and habit name lists. For those two fields the chosen position is kept
 * in the view's tag and later turned back into the matching dictionary code. Saving checks that
 * required fields have been picked, reads every view into a parameter map and posts it; a
 * successful reply closes the activity with RESULT_OK. The three dialog builders share the choose,
 * targetView and comAlert fields, and the handler shows or cancels whichever dialog was built
 * last.
 */
package com.lannoza.bmy.app.activity.customer.vision;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lannoza.bmy.app.activity.R;
import com.lannoza.bmy.base.library.bean.BeanWrapper;
import com.lannoza.bmy.base.library.utils.LangUtils;
import com.lannoza.bmy.base.library.utils.LogHelper;
import com.lannoza.bmy.base.library.utils.SharedPreferenceHelper;
import com.lannoza.bmy.base.library.view.BmyNavigation;
import com.lannoza.bmy.library.activity.BaseBmyFragmentActivity;
import com.lannoza.bmy.library.bean.dict.DictValueBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * <p>视光参数详情</p>
 */
@EActivity(R.layout.customer_vision_detail)
public class VisionDetailActivity extends BaseBmyFragmentActivity {
    /**
     * Request codes passed to doRequest and handed back as the type argument of onResponse, which
     * switches on them to tell the replies apart.
     */
    private final int ADD = 1001;
    private final int UPD = 1002;
    private final int DEMAND_LIST = 1003;
    private final int HABIT_LIST = 1004;

    @ViewById
    protected TextView center_vision_od_vertical;               //右眼  垂直  数值
    @ViewById
    protected TextView center_vision_od_verticaldirection;      //右眼  垂直  方向
    @ViewById
    protected TextView center_vision_os_verticaldirection;      //左眼  垂直  方向
    @ViewById
    protected TextView center_vision_os_vertical;               //左眼  垂直  数值
    @ViewById
    protected TextView center_vision_od_horizontal;             //右眼  水平  数值
    @ViewById
    protected TextView center_vision_od_horizontaldirection;    //右眼  水平  方向
    @ViewById
    protected TextView center_vision_os_horizontal;             //左眼  水平  数值
    @ViewById
    protected TextView center_vision_os_horizontaldirection;    //左眼  水平  方向
    @ViewById
    protected TextView center_vision_pd;                        //瞳距
    @ViewById
    protected TextView center_vision_od_farpd;                  //右眼  远用  瞳距
    @ViewById
    protected TextView center_vision_od_nearpd;                 //右眼  近用  瞳距
    @ViewById
    protected TextView center_vision_od_highpd;                 //右眼  驾驶  瞳距
    @ViewById
    protected TextView center_vision_os_farpd;                  //左眼  远用  瞳距
    @ViewById
    protected TextView center_vision_os_nearpd;                 //左眼  近用  瞳距
    @ViewById
    protected TextView center_vision_os_highpd;                 //左眼  驾驶  瞳距
    @ViewById
    protected TextView center_vision_cva;
    //-------------------------右眼
    @ViewById
    protected TextView center_vision_od_ds;                     //右眼  球镜  数值
    @ViewById
    protected TextView center_vision_od_dc;                     //右眼  柱镜  数值
    @ViewById
    protected TextView center_vision_od_ax;                     //右眼  轴向  数值
    @ViewById
    protected TextView center_vision_od_cva;
    @ViewById
    protected TextView center_vision_od_add;                    //右眼  ADD  数值
    //-------------------------左眼
    @ViewById
    protected TextView center_vision_os_ds;                     //左眼  球镜  数值
    @ViewById
    protected TextView center_vision_os_dc;                     //左眼  柱镜  数值
    @ViewById
    protected TextView center_vision_os_ax;                     //左眼  轴向  数值
    @ViewById
    protected TextView center_vision_os_cva;
    @ViewById
    protected TextView center_vision_os_add;                    //左眼  ADD  数值

    @ViewById(R.id.navigation)
    protected BmyNavigation navigation;
    private String billoid;
    /**
     * Dictionary entries from the two startup requests, in the order received; demandName and
     * habitName hold their display values in that same order, so a picker position indexes
     * straight into these lists.
     */
    private List<DictValueBean> demands, habits;
    /**
     * Items of the dialog opened last; the item click listeners read this field rather than their
     * own array, so each new dialog replaces what a tap resolves to.
     */
    private String[] choose;
    /**
     * Dialog and target view of the picker opened last; the handler cancels or shows comAlert, and
     * a tap writes into targetView.
     */
    private AlertDialog comAlert;
    private TextView targetView;

    /**
     * Screen mode read from the intent extra "type", defaulting to 1; only mode 1 gets a save
     * label and sends the add request, so other modes validate and build the map without sending
     * it.
     */
    private int type;

    @AfterViews
    public void afterViews() {
        type = getIntent().getIntExtra("type", 1);

        switch (type) {
            case 1:
                this.navigation.setSettingType(BmyNavigation.TEXT);
                navigation.setSettingText("保存");
                break;
        }
        navigation.setOnNavigationClickListener(new BmyNavigation.onNavigationClickListener() {
            @Override
            public void onTitleClick(View view) {

            }

            @Override
            public void onSettingCick(View view) {
                // Nothing is built or sent unless every required field has been picked;
                // validVisionParams shows its own toast on failure.
                if (validVisionParams()) {
                    Map<String, String> params = buildVisionParams();
                    switch (type) {
                        case 1:
                            // The customer id is read from shared preferences under "customeroid"
                            // and cast to String, so it must be stored as a String by the time
                            // save is tapped.
                            params.put("custoid", (String) SharedPreferenceHelper.getInstance(getApplicationContext()).getValue("customeroid"));
                            params.put("spacename", "未命名");
                            // A raw BeanWrapper type is enough here because only the reply's flag
                            // is read for ADD.
                            doRequest("http://t.optics.example:8088/bmyweb/prescription_addSpacePresc.action", params, new TypeToken<BeanWrapper>() {
                            }.getType(), ADD);
                            break;
                    }
                }
            }

            @Override
            public void onBackClick(View view) {
                finish();
            }
        });
        // Dictionary D005 feeds the demand picker; its reply reaches onResponse under DEMAND_LIST.
        Map<String, String> params = new HashMap<>();
        params.put("dictcode", "D005");
        super.doRequest("http://t.optics.example:8088/bmyweb/general_dict2.action", params, new TypeToken<BeanWrapper<List<DictValueBean>>>() {
        }.getType(), DEMAND_LIST);

        // Dictionary D006 feeds the habit picker; its reply reaches onResponse under HABIT_LIST.
        Map<String, String> params1 = new HashMap<>();
        params1.put("dictcode", "D006");
        super.doRequest("http://t.optics.example:8088/bmyweb/general_dict2.action", params1, new TypeToken<BeanWrapper<List<DictValueBean>>>() {
        }.getType(), HABIT_LIST);
    }

    @Override
    public void onResponse(Object response, int type) {
        // The local type parameter shadows the field of the same name: here it is the request
        // code, not the screen mode.
        super.onResponse(response, type);
        BeanWrapper wb = (BeanWrapper) response;
        // Every reply is cast to BeanWrapper, so each request made here must resolve to a
        // BeanWrapper type; a false flag logs the server message and shows the same toast whatever
        // the request was.
        if (wb.isFlag()) {
            switch (type) {
                case ADD:
                    // Tells the calling screen that a prescription was added before this one
                    // closes.
                    setResult(RESULT_OK);
                    this.finish();
                    break;
                case DEMAND_LIST:
                    // Display names are added in list order, which keeps picker position i
                    // pointing at demands.get(i) when the request is built.
                    demands = (List<DictValueBean>) wb.getData();
                    for (DictValueBean dictValueBean : demands) {
                        demandName.add(dictValueBean.getDict2value());
                    }
                    break;
                case HABIT_LIST:
                    // Same order rule for habits: position i in habitName matches habits.get(i).
                    habits = (List<DictValueBean>) wb.getData();
                    for (DictValueBean dictValueBean : habits) {
                        habitName.add(dictValueBean.getDict2value());
                    }
                    break;
            }
        } else {
            LogHelper.log(LogHelper.ERROR, wb.getMsg());
            showToast("oh！no。出错了,出错了。");
        }
    }

    /**
     * Checks the fields in a fixed order and stops at the first one still showing the placeholder,
     * so the toast names only that field. For example, with both spheres picked but the right
     * cylinder and the pupil distance unpicked, only the right-cylinder message appears.
     */
    private boolean validVisionParams() {
        boolean result = false;
        String msg = "";
        String naStr = "请选择";
        if (naStr.equals(((TextView) findViewById(R.id.center_vision_od_ds)).getText().toString().trim())) {
            msg = "请选择右眼球镜";
        } else if (naStr.equals(((TextView) findViewById(R.id.center_vision_os_ds)).getText().toString().trim())) {
            msg = "请选择左眼球镜";
        } else if (naStr.equals(((TextView) findViewById(R.id.center_vision_od_dc)).getText().toString().trim())) {
            msg = "请选择右眼柱镜";
        } else if (naStr.equals(((TextView) findViewById(R.id.center_vision_os_dc)).getText().toString().trim())) {
            msg = "请选择左眼柱镜";
        } else if (naStr.equals(((TextView) findViewById(R.id.center_vision_pd)).getText().toString().trim())) {
            msg = "请选择瞳距";
        } else if (!naStr.equals(((TextView) findViewById(R.id.center_vision_od_dc)).getText().toString().trim()) && naStr.equals(((TextView) findViewById(R.id.center_vision_od_ax)).getText().toString().trim())) {
            msg = "请选择右眼轴向";
        } else if (!naStr.equals(((TextView) findViewById(R.id.center_vision_os_dc)).getText().toString().trim()) && naStr.equals(((TextView) findViewById(R.id.center_vision_os_ax)).getText().toString().trim())) {
            msg = "请选择左眼轴向";
        } else if (naStr.equals(((TextView) findViewById(R.id.glasses_demand)).getText().toString().trim())) {
            msg = "请选择配镜需求";
        } else if (naStr.equals(((TextView) findViewById(R.id.glasses_habit)).getText().toString().trim())) {
            msg = "请选择配镜习惯";
        } else {
            result = true;
        }
        if (!result) {
            showToast(msg);
        }
        return result;
    }

    /**
     * Turns a picker value in hundredths into a decimal string by parsing an integer and dividing
     * by 100. For example, "-125" becomes "-1.25", "800" becomes "8.0" and "0" becomes "0.0".
     * Empty text or the pick_up string gives "". Any other text must be a plain integer, which the
     * integer pickers supply.
     */
    private String parseDouble(String flag) {
        String result = "";
        if (LangUtils.isEmpty(flag)) {
            flag = result;
        } else if (getResources().getString(R.string.pick_up).equals(flag)) {
            flag = result;
        } else {
            Integer s1 = Integer.valueOf(flag);
            result = (s1 * 1.0 / 100) + "";
        }
        return result;
    }

    /**
     * Unlike parseDouble, any value other than the pick_up string passes through unchanged, so an
     * acuity such as "1.2" or a direction such as "in" keeps its text.
     */
    private String parseRest(String flag) {
        return getResources().getString(R.string.pick_up).equals(flag) ? "" : flag;
    }

    private Map<String, String> buildVisionParams() {
        ((TextView) findViewById(R.id.center_vision_od_cva)).getText().toString().trim();
        Map<String, String> params = new HashMap<>();
        // Pupil distance, axis, visual acuity and direction values are sent as shown.
        // Sphere, cylinder, ADD and prism values are hundredths and are converted by parseDouble.
        params.put("pres.pd", parseRest(((TextView) findViewById(R.id.center_vision_pd)).getText().toString().trim()));        //瞳距
        params.put("pres.cva", parseRest(((TextView) findViewById(R.id.center_vision_cva)).getText().toString().trim()));
        //-------------------------右眼
        params.put("pres.od_ds", parseDouble(((TextView) findViewById(R.id.center_vision_od_ds)).getText().toString().trim())); //右眼  球镜  数值
        params.put("pres.od_dc", parseDouble(((TextView) findViewById(R.id.center_vision_od_dc)).getText().toString().trim())); //右眼  柱镜  数值
        params.put("pres.od_ax", parseRest(((TextView) findViewById(R.id.center_vision_od_ax)).getText().toString().trim()));   //右眼  轴向  数值
        params.put("pres.od_add", parseDouble(((TextView) findViewById(R.id.center_vision_od_add)).getText().toString().trim())); //右眼  ADD  数值
        params.put("pres.od_horizontal", parseDouble(((TextView) findViewById(R.id.center_vision_od_horizontal)).getText().toString().trim())); //右眼  水平  数值
        params.put("pres.od_horizontaldirection", parseRest(((TextView) findViewById(R.id.center_vision_od_horizontaldirection)).getText().toString().trim()));
        params.put("pres.od_vertical", parseDouble(((TextView) findViewById(R.id.center_vision_od_vertical)).getText().toString().trim()));         //右眼  垂直  数值
        params.put("pres.od_verticaldirection", parseRest(((TextView) findViewById(R.id.center_vision_od_verticaldirection)).getText().toString().trim()));
        params.put("pres.od_farpd", parseRest(((TextView) findViewById(R.id.center_vision_od_farpd)).getText().toString().trim()));      //右眼  远用  瞳距
        params.put("pres.od_nearpd", parseRest(((TextView) findViewById(R.id.center_vision_od_nearpd)).getText().toString().trim()));    //右眼  近用  瞳距
        params.put("pres.od_highpd", parseRest(((TextView) findViewById(R.id.center_vision_od_highpd)).getText().toString().trim()));    //右眼  驾驶  瞳距
        params.put("pres.od_cva", parseRest(((TextView) findViewById(R.id.center_vision_od_cva)).getText().toString().trim()));
        //-------------------------左眼
        params.put("pres.os_ds", parseDouble(((TextView) findViewById(R.id.center_vision_os_ds)).getText().toString().trim())); //左眼  球镜  数值
        params.put("pres.os_dc", parseDouble(((TextView) findViewById(R.id.center_vision_os_dc)).getText().toString().trim())); //左眼  柱镜  数值
        params.put("pres.os_ax", parseRest(((TextView) findViewById(R.id.center_vision_os_ax)).getText().toString().trim()));   //左眼  轴向  数值
        params.put("pres.os_add", parseDouble(((TextView) findViewById(R.id.center_vision_os_add)).getText().toString().trim())); //左眼  ADD  数值
        params.put("pres.os_horizontal", parseDouble(((TextView) findViewById(R.id.center_vision_os_horizontal)).getText().toString().trim()));             //左眼  水平   数值
        params.put("pres.os_horizontaldirection", parseRest(((TextView) findViewById(R.id.center_vision_os_horizontaldirection)).getText().toString().trim())); //左眼  水平 方向数值
        params.put("pres.os_vertical", parseDouble(((TextView) findViewById(R.id.center_vision_os_vertical)).getText().toString().trim()));                         //左眼  垂直  数值
        params.put("pres.os_verticaldirection", parseRest(((TextView) findViewById(R.id.center_vision_os_verticaldirection)).getText().toString().trim()));         //左眼  垂直 方向数值
        params.put("pres.os_farpd", parseRest(((TextView) findViewById(R.id.center_vision_os_farpd)).getText().toString().trim()));   //左眼  远用  瞳距
        params.put("pres.os_nearpd", parseRest(((TextView) findViewById(R.id.center_vision_os_nearpd)).getText().toString().trim()));  //左眼  近用  瞳距
        params.put("pres.os_highpd", parseRest(((TextView) findViewById(R.id.center_vision_os_highpd)).getText().toString().trim()));  //左眼  驾驶  瞳距
        params.put("pres.os_cva", parseRest(((TextView) findViewById(R.id.center_vision_os_cva)).getText().toString().trim()));
        // The memo is sent as typed, with no placeholder mapping.
        params.put("pres.memo", ((EditText) findViewById(R.id.center_vision_memo)).getText().toString().trim());
        // The tag is the position stored by the string-list picker. It indexes demands because
        // demandName was filled in the same order, and the entry's code, not its display name, is
        // sent.
        params.put("pres.erequire", demands.get((Integer) findViewById(R.id.glasses_demand).getTag()).getDict2code());
        // Same position-to-code lookup for the habit list.
        params.put("pres.ehabit", habits.get((Integer) findViewById(R.id.glasses_habit).getTag()).getDict2code());
        return params;
    }

    /**
     * Display names for the demand and habit pickers, filled in onResponse; until those replies
     * arrive the pickers open with no items.
     */
    private List<String> habitName = new ArrayList<>();
    private List<String> demandName = new ArrayList<>();

    /**
     * 选择列表的    参数填充
     *
     * @param max   列表最大值
     * @param min   列表最小值
     * @param diff  差值
     * @param viewId 显示所选值的控件
     * @param choose_position 初始选中位置
     */
    public void buildCommonDialog(int max, int min, int diff, int viewId, int choose_position) {
        // Counts down from max to min in steps of diff, keeping min when the span is a multiple of
        // diff. For example, 800 down to -1200 by 25 gives 81 values, and position 32 is 0.
        List<Integer> l = new ArrayList<>();
        for (int i = max; i >= min; i -= diff) {
            l.add(i);
        }
        // Values become their plain decimal text, which parseDouble later reads back as an
        // integer.
        String[] sum = new String[l.size()];
        for (int i = 0; i < l.size(); i++) {
            sum[i] = "" + String.valueOf(l.get(i));
        }
        // Stored in the shared fields so the item listener below resolves a tap against this list
        // and view.
        choose = sum;
        targetView = (TextView) findViewById(viewId);
        ListView jlist = new ListView(this);
        jlist.setAdapter(new ArrayAdapter<>(this, R.layout.select_list_item, sum));
        // The start position is an index into the list, not a value; callers pass the index of the
        // value they want shown first.
        jlist.setSelection(choose_position);
        jlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The picked text replaces the placeholder, which is what validVisionParams
                // checks; message 0 then closes the dialog.
                targetView.setText(choose[position]);
                handler.sendEmptyMessage(0);
            }
        });
        // The ListView is the dialog's only content, with zero spacing around it.
        comAlert = new AlertDialog.Builder(this).create();
        comAlert.setView(jlist, 0, 0, 0, 0);
        // The dialog is shown through the handler rather than directly, so it appears when the
        // handler's message queue next runs.
        handler.sendEmptyMessage(1);
    }

    /**
     * 选择列表的    参数填充
     *
     * @param max   列表最大值
     * @param min   列表最小值
     * @param diff  差值
     * @param viewId 显示所选值的控件
     * @param choose_position 初始选中位置
     */
    public void buildCommonDialog(double max, double min, double diff, int viewId, int choose_position) {
        // Same descending list for decimals. Repeated subtraction of diff in floating point can
        // carry small rounding errors, which is why each value is cut below.
        List<Double> l = new ArrayList<>();
        for (double i = max; i >= min; i -= diff) {
            l.add(i);
        }
        String[] sum = new String[l.size()];
        for (int i = 0; i < l.size(); i++) {
            // Keeps the first three characters: one digit, the point and one decimal for values
            // from 0 to 9, so 1.5 stays "1.5".
            sum[i] = ("" + String.valueOf(l.get(i))).substring(0, 3);
        }
        choose = sum;
        targetView = (TextView) findViewById(viewId);
        ListView jlist = new ListView(this);
        jlist.setAdapter(new ArrayAdapter<>(this, R.layout.select_list_item, sum));
        jlist.setSelection(choose_position);
        jlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                targetView.setText(choose[position]);
                handler.sendEmptyMessage(0);
            }
        });
        comAlert = new AlertDialog.Builder(this).create();
        comAlert.setView(jlist, 0, 0, 0, 0);
        handler.sendEmptyMessage(1);
    }

    /**
     * 选择列表的    参数填充
     *
     * @param sum   列表内容
     * @param viewId 显示所选值的控件，选中位置存入其 tag
     * @param choose_position 初始选中位置
     */
    public void buildCommonDialog(String[] sum, int viewId, int choose_position) {
        // The given array is used directly as the items, for dictionary names and the in/out
        // choices.
        choose = sum;
        targetView = (TextView) findViewById(viewId);
        ListView jlist = new ListView(this);
        jlist.setAdapter(new ArrayAdapter<>(this, R.layout.select_list_item, sum));
        jlist.setSelection(choose_position);
        jlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                targetView.setText(choose[position]);
                // Stores the picked position so buildVisionParams can map a demand or habit name
                // back to its dictionary entry; the direction pickers get a tag too, which is not
                // read here.
                targetView.setTag(position);
                handler.sendEmptyMessage(0);
            }
        });
        comAlert = new AlertDialog.Builder(this).create();
        comAlert.setView(jlist, 0, 0, 0, 0);
        handler.sendEmptyMessage(1);
    }

    /**
     * Opens the matching picker for the tapped view. Numeric ranges are in the units sent to the
     * server, and hundredths for the fields that parseDouble converts.
     */
    @Click({R.id.glasses_demand,
            R.id.glasses_habit,
            R.id.center_vision_od_ds,
            R.id.center_vision_os_ds,
            R.id.center_vision_od_dc,
            R.id.center_vision_os_dc,
            R.id.center_vision_od_ax,
            R.id.center_vision_os_ax,
            R.id.center_vision_od_cva,
            R.id.center_vision_os_cva,
            R.id.center_vision_pd,
            R.id.center_vision_cva,
            R.id.center_vision_od_add,
            R.id.center_vision_os_add,
            R.id.center_vision_od_vertical,
            R.id.center_vision_os_vertical,
            R.id.center_vision_od_horizontal,
            R.id.center_vision_os_horizontal,
            R.id.center_vision_od_verticaldirection,
            R.id.center_vision_os_verticaldirection,
            R.id.center_vision_od_horizontaldirection,
            R.id.center_vision_os_horizontaldirection,
            R.id.center_vision_od_farpd,
            R.id.center_vision_os_farpd,
            R.id.center_vision_od_nearpd,
            R.id.center_vision_os_nearpd,
            R.id.center_vision_od_highpd,
            R.id.center_vision_os_highpd})
    public void click(View view) {

        switch (view.getId()) {
            case R.id.glasses_demand:
                // Demand and habit lists start at the top, and they are empty until the dictionary
                // replies have arrived.
                buildCommonDialog(demandName.toArray(new String[demandName.size()]), view.getId(), 0);
                break;
            case R.id.glasses_habit:
                buildCommonDialog(habitName.toArray(new String[habitName.size()]), view.getId(), 0);
                break;
            case R.id.center_vision_od_ds:
            case R.id.center_vision_os_ds:
                // Sphere runs from 800 down to -1200 hundredths in steps of 25; position 32 is 800
                // - 32*25 = 0.
                buildCommonDialog(800, -1200, 25, view.getId(), 32);
                break;
            case R.id.center_vision_od_dc:
            case R.id.center_vision_os_dc:
                // Cylinder runs from 800 down to -800, 65 values; position 32 is again 0.
                buildCommonDialog(800, -800, 25, view.getId(), 32);
                break;
            case R.id.center_vision_od_ax:
            case R.id.center_vision_os_ax:
                // Axis runs from 180 down to 0, 181 values; position 180 is 0.
                buildCommonDialog(180, 0, 1, view.getId(), 180);
                break;
            case R.id.center_vision_od_cva:
            case R.id.center_vision_os_cva:
            case R.id.center_vision_cva:
                // Visual acuity runs from 1.5 down toward 0.5 in tenths, shared by both eyes and
                // the combined field.
                buildCommonDialog(1.5, 0.5, 0.1, view.getId(), 10);
                break;
            case R.id.center_vision_pd:
                // Pupil distance runs from 90 down to 50, 41 values; position 40 is 50.
                buildCommonDialog(90, 50, 1, view.getId(), 40);
                break;
            case R.id.center_vision_od_add:
            case R.id.center_vision_os_add:
                // ADD runs from 325 down to 0, 14 values; position 13 is 0.
                buildCommonDialog(325, 0, 25, view.getId(), 13);
                break;
            case R.id.center_vision_od_vertical:
            case R.id.center_vision_os_vertical:
            case R.id.center_vision_od_horizontal:
            case R.id.center_vision_os_horizontal:
                // The four vertical and horizontal values share 600 down to 0 in steps of 25, 25
                // values; position 24 is 0.
                buildCommonDialog(600, 0, 25, view.getId(), 24);
                break;
            case R.id.center_vision_od_verticaldirection:
            case R.id.center_vision_os_verticaldirection:
            case R.id.center_vision_od_horizontaldirection:
            case R.id.center_vision_os_horizontaldirection:
                // Direction fields offer only these two strings and are sent as text by parseRest.
                buildCommonDialog(new String[]{"in", "out"}, view.getId(), 0);
                break;
            case R.id.center_vision_od_farpd:
            case R.id.center_vision_os_farpd:
            case R.id.center_vision_od_nearpd:
            case R.id.center_vision_os_nearpd:
            case R.id.center_vision_od_highpd:
            case R.id.center_vision_os_highpd:
                // Per-eye far, near and driving distances run from 50 down to 20, 31 values;
                // position 30 is 20.
                buildCommonDialog(50, 20, 1, view.getId(), 30);
                break;
        }
    }

    /**
     * Created along with the activity, so dialog show and cancel run on the thread that built it.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Message 0 closes the current dialog after a pick; 1 and any other code show it.
            switch (msg.what) {
                case 0:
                    comAlert.cancel();
                    break;
                case 1:
                    comAlert.show();
                    break;
                default:
                    comAlert.show();
                    break;
            }
        }
    };
}
