/*
 * Lets the user pick up to three tags from a server dictionary and returns them as a comma-joined
 * string. afterViews splits the incoming hadTags extra and requests the tag groups. A successful
 * response stores them in tags, and initTags then inflates one group per TagBean with a FlowLayout
 * of clickable TextViews, each carrying its DictValueBean as tag. Values named in hadTags start
 * activated and in tagSelected. The shared listener toggles activation and keeps tagSelected in
 * step, and the navigation's setting button calls completeChooseTags to return the selection under
 * "choosedTas".
 */
package com.lannoza.bmy.app.activity.favor;

import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lannoza.bmy.app.activity.R;
import com.lannoza.bmy.app.bean.goods.TagBean;
import com.lannoza.bmy.app.bean.goods.frames.QueryBean;
import com.lannoza.bmy.base.library.bean.BeanWrapper;
import com.lannoza.bmy.base.library.utils.LangUtils;
import com.lannoza.bmy.base.library.view.BmyNavigation;
import com.lannoza.bmy.library.activity.BaseBmyFragmentActivity;
import com.lannoza.bmy.library.bean.dict.DictValueBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.apmem.tools.layouts.FlowLayout;

@EActivity(R.layout.favor_choose_tag_activity)
public class FavorChooseTagActivity extends BaseBmyFragmentActivity {
    private static final String TAG = "FavorChooseTagActivity";

    @ViewById(R.id.favor_choose_tag_navigation)
    protected BmyNavigation chooseTagNavigation;

    @ViewById(R.id.tag_container)
    protected ViewGroup tagContainer;

    /**
     * Request code matched in onResponse for the dictionary response.
     */
    private final int LOAD_TAGS = 1999;

    private List<TagBean> tags;

    /**
     * Selections in the order they were made; each QueryBean pairs a TextView with its dictionary
     * value, and this order sets the order of the returned string.
     */
    private List<QueryBean> tagSelected = new ArrayList<QueryBean>();

    /**
     * Values already chosen, split on commas from the hadTags extra; null when the extra is empty,
     * and then nothing starts selected.
     */
    private String[] hadTags;

    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Deselect path: finds the entry holding this very view and removes it, then breaks at
            // once because the loop is iterating the list it just changed.
            if (v.isActivated()) {
                for (QueryBean qb : tagSelected) {
                    if (v == qb.getV()) {
                        qb.getV().setActivated(false);
                        tagSelected.remove(qb);
                        break;
                    }
                }
                v.setActivated(false);
            } else {
                // Selection is allowed only while fewer than three are chosen; a fourth click
                // shows a toast and leaves the view inactive.
                if (tagSelected.size() < 3) {
                    showToast(((TextView) v).getText().toString());
                    // The DictValueBean was attached as the view tag in initTags, so the cast
                    // relies on that.
                    DictValueBean dict = (DictValueBean) v.getTag();
                    QueryBean qb = new QueryBean();
                    qb.setV(v);
                    qb.setDict(dict);
                    v.setActivated(true);
                    tagSelected.add(qb);
                } else {
                    showToast("最多选择3个标签");
                }
            }
        }
    };

    @AfterViews
    public void afterViews() {
        Intent intent = getIntent();

        if (!LangUtils.isEmpty(intent.getStringExtra("hadTags")))
            hadTags = intent.getStringExtra("hadTags").split(",");

        init();

        chooseTagNavigation.setOnNavigationClickListener(new BmyNavigation.onNavigationClickListener() {
            @Override
            public void onSettingCick(View v) {
                completeChooseTags();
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

    private void init() {
        Map<String, String> param = new HashMap<String, String>();
        // Asks the dictionary endpoint for the sublist of code T013; the response is a list of tag
        // groups.
        param.put("dictcode", "T013");

        doRequest("http://api.example:8088/bmyweb/general_dictsublist.action", param, new TypeToken<BeanWrapper<List<TagBean>>>() {
        }.getType(), LOAD_TAGS);
    }

    private void initTags() {
        LayoutInflater inflater = LayoutInflater.from(this);

        // Clears earlier groups so that a repeated response does not add duplicates.
        tagContainer.removeAllViews();

        if (!LangUtils.isEmpty(tags))
            for (TagBean tag : tags) {

                ViewGroup vg = (ViewGroup) inflater.inflate(R.layout.tag_item, tagContainer, false);

                TextView header = (TextView) vg.findViewById(R.id.tag_header);

                header.setText(tag.getDict2value());

                FlowLayout flowLayout = (FlowLayout) vg.findViewById(R.id.tags);

                if (!LangUtils.isEmpty(tag.getSublist()))
                    for (DictValueBean d : tag.getSublist()) {
                        TextView t = new TextView(getApplicationContext());
                        t.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        t.setText(d.getDict2value());
                        t.setTag(d);
                        t.setTextSize(15f);
                        t.setTextColor(Color.BLACK);
                        t.setGravity(Gravity.CENTER);
                        t.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_corner_white));
                        t.setPadding(20, 5, 20, 5);
                        t.setOnClickListener(listener);
                        // Preselection matches by display text, taking the first hadTags entry
                        // equal to this value.
                        if (!LangUtils.isEmpty(hadTags))
                            for (int i = 0; i < hadTags.length; i++) {
                                if (d.getDict2value().equals(hadTags[i])) {
                                    QueryBean qb = new QueryBean();
                                    qb.setV(t);
                                    qb.setDict(d);
                                    tagSelected.add(qb);
                                    t.setActivated(true);
                                    break;
                                }
                            }

                        // A blank 16x16 View added after each tag acts as spacing between items in
                        // the flow.
                        View v = new View(this);

                        v.setLayoutParams(new ViewGroup.LayoutParams(16, 16));

                        flowLayout.addView(t);

                        flowLayout.addView(v);
                    }

                tagContainer.addView(vg);
            }
    }

    public void completeChooseTags() {
        Intent intent = new Intent();

        // An empty selection returns an empty string; selecting A and then B returns "A,B".
        String tagsStr = "";

        if (!LangUtils.isEmpty(tagSelected))
            for (QueryBean qb : tagSelected) {
                DictValueBean dict = qb.getDict();
                if (LangUtils.isEmpty(tagsStr)) {
                    tagsStr = dict.getDict2value();
                } else {
                    tagsStr += "," + dict.getDict2value();
                }
            }

        // The caller reads the result under this exact key.
        intent.putExtra("choosedTas", tagsStr);

        setResult(RESULT_OK, intent);

        finish();
    }

    @Override
    public void onResponse(Object response, int type) {
        super.onResponse(response, type);
        BeanWrapper<Object> wrapper = (BeanWrapper<Object>) response;
        // Only the tag response is handled on success; any failure shows the server's message.
        if (wrapper.isFlag())
            switch (type) {
                case LOAD_TAGS:
                    // Rebuilding the views here runs only after tags holds the response data.
                    tags = (List<TagBean>) wrapper.getData();

                    initTags();
                    break;
            }
        else
            showToast(wrapper.getMsg());
    }
}
