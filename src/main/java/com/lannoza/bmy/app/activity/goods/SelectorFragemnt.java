/*
 * A selector panel for a goods list, hosted as a fragment, that turns the "filters" argument into
 * tappable filter rows and loads each row's choosable values and a set of tag groups from two
 * requests. Tapping a row swaps in a condition panel that initFilter builds from dictsSelected,
 * and taps there record QueryBeans in filterKey under the row's code. Tag chips record into
 * tagSelected, capped at three. Confirm joins every chosen dict2code and hands it to the fragment
 * named by the "fragment" argument through setUIArguments, then hides this fragment; the views
 * must exist before afterViews runs.
 */
package com.lannoza.bmy.app.activity.goods;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.gson.reflect.TypeToken;
import com.lannoza.bmy.app.activity.R;
import com.lannoza.bmy.app.bean.goods.TagBean;
import com.lannoza.bmy.app.bean.goods.frames.QueryBean;
import com.lannoza.bmy.base.library.bean.BeanWrapper;
import com.lannoza.bmy.base.library.utils.LangUtils;
import com.lannoza.bmy.library.activity.BaseBmyFragment;
import com.lannoza.bmy.library.bean.dict.DictValueBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.apmem.tools.layouts.FlowLayout;
import org.renterio.common.utils.StringUtils;

/**
 * 商品列表的条件筛选与标签选择界面
 */
@EFragment(R.layout.list_selector_fragment)
public class SelectorFragemnt extends BaseBmyFragment{

    private final String CLASS_NAME =SelectorFragemnt.class.getSimpleName();

    @ViewById(R.id.filter_container)
    protected ViewGroup filterContainer;
    @ViewById(R.id.tag_container)
    protected ViewGroup tagContainer;
    @ViewById(R.id.tag_switcher)
    protected ToggleButton tagSwitcher;
    @ViewById(R.id.filter_first)
    protected ViewGroup filterFirst;
    @ViewById(R.id.filter_second)
    protected ViewGroup filterSecond;
    @ViewById(R.id.clear_selected)
    protected View clearSelected;
    @ViewById(R.id.filter_cond_container)
    protected ViewGroup filterCondContainer;
    //接收筛选结果的fragment的tag
    private String fragmentTag;
    //已分配情况
    private String assigned;

    /**
     * The filter row tapped last; its tag, the row's code, is the key that initFilter, the
     * condition click handler and confirm use to read and write filterKey, so a row must be tapped
     * before those run.
     */
    private View clicked;
    /**
     * Filled only by the LOAD_DICTS response and maps a row code to its values; until it arrives,
     * the lookup in the row click throws on null, the catch swallows it, and the condition panel
     * keeps whatever it held.
     */
    private Map<String,List<DictValueBean>> dictsSelected;

    /**
     * How many leading filters go into filterFirst; for example, with five filters and count 2,
     * indices 0 and 1 land in filterFirst and 2 to 4 in filterSecond.
     */
    private int count;

    @AfterViews
    public void afterViews() {
        // Each entry is "label,code": index 0 becomes the row text and index 1 the code used for
        // requests and as the map key.
        String[] filters = getArguments().getStringArray("filters");
        String tag = getArguments().getString("tag");
        fragmentTag = getArguments().getString("fragment");
        assigned = getArguments().getString("assigned");
        count = getArguments().getInt("count");
        LayoutInflater inflater = LayoutInflater.from(filterContainer.getContext());
        //条件选择区初始化
        List<String> codes = new ArrayList<>();
        // Rows are built only while both groups are empty, so a later call through setUIArguments
        // does not add duplicates; the new filters then only feed the request below.
        if (!(filterFirst.getChildCount()>0)&& !(filterSecond.getChildCount()>0)) {
            for (int i = 0; i < filters.length; i++) {
                String[] val = filters[i].split(",");
                ViewGroup item;
                if(i<count){
                    item= (ViewGroup) inflater.inflate(R.layout.filter_item,filterFirst,false);
                }else {
                    item= (ViewGroup) inflater.inflate(R.layout.filter_item,filterSecond,false);
                }
                TextView tv = (TextView) item.findViewById(R.id.filter_name);
                View cond = item.findViewById(R.id.filter_val);
                cond.setVisibility(View.VISIBLE);
                tv.setText(val[0]);
                codes.add(val[1]);
                item.findViewById(R.id.filter_img).setVisibility(View.VISIBLE);
                // The code stored as the row's tag is what ties the row to dictsSelected and
                // filterKey.
                item.setTag(val[1]);
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Showing the condition panel hides the row list, the tag list and the
                        // clear button, which cancel or confirm later restore.
                        filterContainer.setVisibility(View.GONE);
                        filterCondContainer.setVisibility(View.VISIBLE);
                        tagContainer.setVisibility(View.GONE);
                        clearSelected.setVisibility(View.GONE);
                        clicked = view;
                        try {
                            List<DictValueBean> list = dictsSelected.get(view.getTag());
                            initFilter(list);
                        }catch (Exception e){
                        }
                    }
                });
                if(i<count){
                    filterFirst.addView(item);
                }else {
                    filterSecond.addView(item);
                }

            }
            //进行初始化加载
            init(codes,tag);
        }
        // Runs whenever no dictionaries are held, even if init was already called above. When the
        // rows were built earlier, codes is empty here and is read from the filters again.
        if (LangUtils.isEmpty(dictsSelected)) {
            if (codes.isEmpty()) {
                for (String filter : filters) {
                    codes.add(filter.split(",")[1]);
                }
            }
            init(codes,tag);
        }
    }

    /**
     * Sends two requests whose replies come back through onResponse, told apart by LOAD_DICTS and
     * LOAD_TAGS; the codes are comma-joined, so ["a","b"] is sent as "a,b".
     */
    private void init(List<String> list,String tag) {
        //请求筛选字典和标签数据
        Map<String, String> param = new HashMap<>();
        param.put("dict2code", StringUtils.join(list, ","));
        doRequest("http://api.example:8088/bmyweb/general_dicts.action", param, new TypeToken<BeanWrapper<Map<String,List<DictValueBean>>>>() {
        }.getType(), LOAD_DICTS);
        Map<String, String> param1 = new HashMap<>();
        param1.put("dictcode",tag);
        doRequest("http://api.example:8088/bmyweb/general_dictsublist.action",param1,new TypeToken<BeanWrapper<List<TagBean>>>() {
        }.getType(),LOAD_TAGS);
    }

    /**
     * Maps a row code to the QueryBeans chosen for it; each bean keeps the dict value, its
     * condition view and the row it belongs to, which clearSelected and confirm read back.
     */
    private Map<String,List<QueryBean>> filterKey = new HashMap<>();

    public void initFilter(List<DictValueBean> list) {
        LayoutInflater inflater = LayoutInflater.from(filterCondContainer.getContext());
        // The same panel is reused for every row, so the previous row's condition views are
        // dropped first.
        filterCondContainer.removeAllViews();
        for (DictValueBean item : list) {
            ViewGroup v = (ViewGroup) inflater.inflate(R.layout.filter_item, filterCondContainer, false);
            TextView tv = (TextView) v.findViewById(R.id.filter_name);
            tv.setText(item.getDict2value());
            v.setTag(item);
            try{
                // Values already stored for the current row are shown as selected again, matched
                // on dict2value ignoring case; with no list yet for this row the loop throws and
                // the catch skips it.
                List<QueryBean> selected = filterKey.get(clicked.getTag());
                for (QueryBean queryBean : selected) {
                    String id = queryBean.getDict().getDict2value();
                    if(item.getDict2value().equalsIgnoreCase(id)){
                        v.findViewById(R.id.filter_img).setActivated(true);
                        v.findViewById(R.id.filter_img).setVisibility(View.VISIBLE);
                        v.setActivated(true);
                        break;
                    }
                }
            }catch (Exception e){
                //找不到当前选中的item异常无视
            }
            try{
                String val = item.getDict2value();
                // A plain substring test, so with assigned "AB,CD" a value "B" also counts; this
                // only marks the view and adds nothing to filterKey, so a tap on it takes the
                // removing branch.
                if(!LangUtils.isEmpty(assigned)&&assigned.indexOf(val)>-1){
                    v.findViewById(R.id.filter_img).setActivated(true);
                    v.findViewById(R.id.filter_img).setVisibility(View.VISIBLE);
                    v.setActivated(true);
                }
            }catch (Exception e){

            }
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(view.isActivated()){
                        //当前选中则移除选择框里选中的值
                        //遍历检索后移除
                        for(List<QueryBean> selected:filterKey.values()){
                            for (QueryBean queryBean : selected) {
                                String id = queryBean.getDict().getDict2value();
                                if(id.equalsIgnoreCase(((DictValueBean)view.getTag()).getDict2value())){
                                    selected.remove(queryBean);
                                    break;
                                }
                            }
                        }
                        view.findViewById(R.id.filter_img).setActivated(false);
                        view.findViewById(R.id.filter_img).setVisibility(View.INVISIBLE);
                        view.setActivated(false);
                    }else{
                        view.findViewById(R.id.filter_img).setActivated(true);
                        view.findViewById(R.id.filter_img).setVisibility(View.VISIBLE);
                        view.setActivated(true);
                        //记录选中的数据
                        QueryBean bean = new QueryBean();
                        bean.setDict(((DictValueBean)view.getTag()));
                        bean.setV(view);
                        bean.setDef(clicked);
                        // Appends to the current row's list, or creates it on the first choice for
                        // that row.
                        if(filterKey.containsKey(clicked.getTag())){
                            List<QueryBean> queryBeans = filterKey.get(clicked.getTag());
                            queryBeans.add(bean);
                        }else{
                            List<QueryBean> queryBeans = new ArrayList<>();
                            queryBeans.add(bean);
                            filterKey.put((String) clicked.getTag(),queryBeans);
                        }
                    }
                }
            });
            filterCondContainer.addView(v);
        }

    }
    private List<TagBean> tags;

    /**
     * Rebuilds the tag area from tags: each group gets a header and a flow of chips, each holding
     * its DictValueBean as tag and sharing the one listener.
     */
    private void initTags(){
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        tagContainer.removeAllViews();
        //初始化tagview
        if (!LangUtils.isEmpty(tags)) {
            for (TagBean item : tags) {
                ViewGroup tag = (ViewGroup) inflater.inflate(R.layout.tag_item,tagContainer,false);
                TextView header = (TextView) tag.findViewById(R.id.tag_header);
                header.setText(item.getDict2value());
                FlowLayout group = (FlowLayout) tag.findViewById(R.id.tags);
                if (!LangUtils.isEmpty(item.getSublist())) {
                    for (DictValueBean subItem : item.getSublist()) {
                        TextView view = new TextView(getActivity().getApplicationContext());
                        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
                        view.setText(subItem.getDict2value());
                        view.setTag(subItem);
                        view.setTextSize(15.0f);
                        view.setTextColor(Color.BLACK);
                        view.setGravity(Gravity.CENTER);
                        view.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_corner_white));
                        view.setPadding(20,5,20,5);
                        view.setOnClickListener(listener);
                        try{
                            String val = subItem.getDict2value();
                            // Same substring test as in initFilter; a chip marked here is not in
                            // tagSelected, so it neither counts toward the limit of three nor is
                            // sent on confirm, and a tap on it only clears it.
                            if(!LangUtils.isEmpty(assigned)&&assigned.indexOf(val)>-1){
                                view.setActivated(true);
                            }
                        }catch (Exception e){

                        }
                        //获取一个无形的view进行点缀
                        View v = new View(getActivity());
                        v.setLayoutParams(new ViewGroup.LayoutParams(16,16));
                        group.addView(view);
                        group.addView(v);
                    }
                }
                tagContainer.addView(tag);
            }
        }
    }

    /**
     * Chips the user has chosen, at most three at once.
     */
    private List<QueryBean> tagSelected = new ArrayList<>();

    private View.OnClickListener listener = new View.OnClickListener(){

        @Override
        public void onClick(View view) {
            if(view.isActivated()){
                // Matched by view identity; the break after remove stops iterating the list it has
                // just changed.
                for (QueryBean queryBean : tagSelected) {
                    if(view==queryBean.getV()){
                        queryBean.getV().setActivated(false);
                        tagSelected.remove(queryBean);
                        break;
                    }
                }
                view.setActivated(false);
            }else{
                // A fourth chip is refused with a toast, and its view stays unselected.
                if(tagSelected.size()<3){
                    DictValueBean value = (DictValueBean) view.getTag();
                    QueryBean bean = new QueryBean();
                    bean.setV(view);
                    bean.setDict(value);
                    view.setActivated(true);
                    tagSelected.add(bean);
                }else{
                    showToast("最多选择3个标签");
                }
            }
        }
    };

    @Click(R.id.cancel)
    public void cancel(View view){
        // When the condition panel is showing, cancel only goes back to the row list and keeps
        // every choice made; otherwise it unchecks the tag switch and hides this fragment.
        if(filterCondContainer.getVisibility()==View.VISIBLE){
            filterCondContainer.setVisibility(View.GONE);
            filterContainer.setVisibility(View.VISIBLE);
            clearSelected.setVisibility(View.VISIBLE);
        }else{
            BaseBmyFragment fragment = (BaseBmyFragment) getFragmentManager().findFragmentByTag(fragmentTag);
            tagSwitcher.setChecked(false);

            getFragmentManager().beginTransaction().hide(this).commit();
        }
    }

    @Override
    public void setUIArguments(final Bundle bundle) {
        // Posted to the UI thread because it writes the arguments and then reruns afterViews,
        // which touches views; "fragment" and "assigned" are not replaced here.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getArguments().putStringArray("filters", bundle.getStringArray("filters"));
                getArguments().putString("tag", bundle.getString("tag"));
                getArguments().putInt("count",bundle.getInt("count"));
                afterViews();
            }
        });
    }

    @Click(R.id.confirm)
    public void confirm(View view){
        // GONE means the row or tag list is showing, so this confirms the whole selection; for
        // example, row picks with codes "x" and "y" plus tag "z" send key "x,y,z", rows before
        // tags.
        if(filterCondContainer.getVisibility()==View.GONE) {
            //进行筛选的处理，点击后将回填选中的条件
            List<String> keys = new ArrayList<>();
            for (List<QueryBean> queryBeans : filterKey.values()) {
                for (QueryBean item : queryBeans) {
                    keys.add(item.getDict().getDict2code());
                }
            }
            for (QueryBean queryBean : tagSelected) {
                keys.add(queryBean.getDict().getDict2code());
            }

            BaseBmyFragment fragment = (BaseBmyFragment) getFragmentManager().findFragmentByTag(fragmentTag);
            // The receiver is looked up by tag each time; when none is found nothing is sent, and
            // the panel still resets and hides.
            if(!LangUtils.isEmpty(fragment)){
                Bundle bundle = new Bundle();
                bundle.putString("key",StringUtils.join(keys,","));
                fragment.setUIArguments(bundle);
            }

            tagSwitcher.setChecked(false);
            filterContainer.setVisibility(View.VISIBLE);
            filterCondContainer.setVisibility(View.GONE);
            tagContainer.setVisibility(View.GONE);
            clearSelected.setVisibility(View.VISIBLE);
            getFragmentManager().beginTransaction().hide(this).commit();
        }else{
            // Confirming from the condition panel only returns to the row list and writes a
            // summary into the tapped row.
            filterContainer.setVisibility(View.VISIBLE);
            filterCondContainer.setVisibility(View.GONE);
            tagContainer.setVisibility(View.GONE);
            clearSelected.setVisibility(View.VISIBLE);
            TextView val = (TextView) clicked.findViewById(R.id.filter_val);
            val.setVisibility(View.VISIBLE);
            try{
                // The summary is each chosen value followed by a space, so "A" and "B" give "A B
                // "; with no choices, or no list for the row, it falls back to "全部".
                String value = "";
                List<QueryBean> selected = filterKey.get(clicked.getTag());
                for (QueryBean queryBean : selected) {
                    value+=queryBean.getDict().getDict2value()+" ";
                }
                if(LangUtils.isEmpty(value)){
                    value="全部";
                }
                val.setText(value);
            }catch (Exception e){
                val.setText("全部");
            }
        }
    }

    @Click(R.id.clear_selected)
    public void clearSelected(View view){
        // Clears only filter choices: every stored condition view is unselected and its row's
        // label reset, while tagSelected and its chips are left as they are.
        for (List<QueryBean> queryBeans : filterKey.values()) {
            for (QueryBean queryBean : queryBeans) {
                queryBean.getV().setActivated(false);
                TextView textView = (TextView) queryBean.getDef().findViewById(R.id.filter_val);
                textView.setText("全部");
            }
        }
        filterKey.clear();
    }


    @Click(R.id.tag_switcher)
    public void segementClick(View view){
        // The switch flips between the tag list and the row list; the condition panel is hidden
        // either way.
        if (((ToggleButton)view).isChecked()) {
            filterCondContainer.setVisibility(View.GONE);
            filterContainer.setVisibility(View.GONE);
            tagContainer.setVisibility(View.VISIBLE);
            clearSelected.setVisibility(View.GONE);
        } else {
            filterCondContainer.setVisibility(View.GONE);
            filterContainer.setVisibility(View.VISIBLE);
            tagContainer.setVisibility(View.GONE);
            clearSelected.setVisibility(View.VISIBLE);
        }
    }



    /**
     * Request ids passed to doRequest and handed back to onResponse to tell the two replies apart.
     */
    private final int LOAD_DICTS = 1001;
    private final int LOAD_TAGS = 1999;

    @Override
    public void onResponse(Object response ,int type) {
        super.onResponse(response,type);
        BeanWrapper wrapper = (BeanWrapper) response;
        // Dicts are only stored, since condition views are built on each row tap, whereas tags are
        // drawn at once; a reply whose flag is false shows its message instead.
        if (wrapper.isFlag()){
            switch (type){
                case LOAD_DICTS:
                    dictsSelected = (Map<String, List<DictValueBean>>) wrapper.getData();
                    break;
                case LOAD_TAGS:
                    tags = (List<TagBean>) wrapper.getData();
                    initTags();
                    break;
            }
        }else{
            showToast(wrapper.getMsg());
        }
    }
}
