/*
 * Loads filter choices from the server for three dictionary codes and builds one expandable
 * section per returned code, then launches GoodsCoverActivity with whatever the user ticked.
 * afterViews sends the request, and onResponse stores the returned map in conds before calling
 * buildConds. buildConds uses createItem for each section header and bindView for its option rows.
 * Each option click toggles its status view and updates selectedConds through addSelected or
 * removeSelected, keyed by the section's tag. confirm joins every selected value code with commas
 * and sends it as "assigned", with type 0 and cate "F".
 */
package com.lannoza.bmy.app.activity.goods;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.lannoza.bmy.app.activity.R;
import com.lannoza.bmy.base.library.bean.BeanWrapper;
import com.lannoza.bmy.base.library.utils.LangUtils;
import com.lannoza.bmy.library.activity.BaseBmySupportFragment;
import com.lannoza.bmy.library.bean.dict.DictValueBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.apache.commons.httpclient.NameValuePair;
import org.renterio.common.utils.StringUtils;

@EFragment(R.layout.filter_fragment)
public class FilterFragment extends BaseBmySupportFragment {
    private final String TAG = FilterFragment.class.getSimpleName();

    /**
     * Request code passed to doRequest and matched again in the switch in onResponse.
     */
    private final int GET_FILTER_CONDS = 1001;

    @ViewById(R.id.filter_container)
    protected LinearLayout filterContainer;

    @ViewById(R.id.filter_confirm)
    protected Button filterConfirm;

    /**
     * Response map from dictionary code to its values; it stays null until a successful
     * GET_FILTER_CONDS response arrives.
     */
    private Map<String, List<DictValueBean>> conds;

    /**
     * Ticked values per section, keyed by the dictionary code stored as the section view's tag;
     * each pair's name is the value's code and its value is the display text.
     */
    private Map<String, List<NameValuePair>> selectedConds = new HashMap<>();

    /**
     * Two parallel rows: keys[0] holds the codes sent to the server and matched against response
     * keys, and keys[1] holds the label shown for the code at the same index; icons follows the
     * same index order.
     */
    private String[][] keys = {{"F001", "F002", "F003"}, {"框型", "材质", "价格"}};
    private int[] icons = new int[]{R.mipmap.ic_frame_filter_shape, R.mipmap.ic_frame_filter_material, R.mipmap.ic_frame_filter_price};
    @AfterViews
    public void afterViews() {
        Map<String, String> params = new HashMap<>();

        // The codes are joined into "F001,F002,F003" and sent as the dict2code parameter.
        params.put("dict2code", StringUtils.join(keys[0], ","));

        // The TypeToken tells doRequest to parse the reply as a BeanWrapper holding the
        // code-to-values map, which onResponse later casts back.
        doRequest("http://app.example:8088/bmyweb/general_dicts.action", params, new TypeToken<BeanWrapper<Map<String, List<DictValueBean>>>>() {
        }.getType(), GET_FILTER_CONDS);
    }

    private void buildConds() {
        // A null or empty map adds no sections.
        if (!LangUtils.isEmpty(conds)) {
            List itemKeys = Arrays.asList(keys[0]);

            // Sections are added in the map's own iteration order, not in keys[0] order.
            for (String key : conds.keySet()) {
                // indexOf gives the code's position in keys[0], for example 1 for "F002", and
                // createItem uses it for both icon and label, so each response key is expected to
                // be one of the three codes.
                int idx = itemKeys.indexOf(key);

                View parent = createItem(idx);
                // The tag is read back by each option's click handler in bindView to know which
                // section the option belongs to.
                parent.setTag(key);
                bindView(parent, conds.get(key));

                filterContainer.addView(parent);
            }
        }
    }

    private View createItem(final int idx) {
        final View item = LayoutInflater.from(getActivity()).inflate(R.layout.filter_fragment_item_label, null);

        ImageView labelImg = (ImageView) item.findViewById(R.id.filter_label_img);
        labelImg.setImageResource(icons[idx]);

        TextView labelName = (TextView) item.findViewById(R.id.filter_label_name);
        labelName.setText(keys[1][idx]);

        View itemLabel = item.findViewById(R.id.item_label);
        // Makes the sections an accordion: opening one header first closes any other open one, so
        // at most one options list is visible.
        itemLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View arrow = v.findViewById(R.id.filter_label_arrow);

                Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.down_arrow);
                // The header's activated state marks the section as expanded; collapsing also
                // stops the arrow animation.
                if (v.isActivated()) {
                    v.setActivated(false);
                    arrow.clearAnimation();

                    item.findViewById(R.id.item_conds).setVisibility(View.GONE);
                } else {
                    // collapse any other expanded label first
                    for (int i = 0; i < filterContainer.getChildCount(); i++) {
                        View child = filterContainer.getChildAt(i);

                        View label = child.findViewById(R.id.item_label);
                        if (label.isActivated()) {
                            label.setActivated(false);
                            label.findViewById(R.id.filter_label_arrow).clearAnimation();

                            child.findViewById(R.id.item_conds).setVisibility(View.GONE);
                        }
                    }

                    // The clicked header was not activated, so the loop above left it alone, and
                    // it is now the only expanded one.
                    v.setActivated(true);
                    arrow.startAnimation(animation);

                    item.findViewById(R.id.item_conds).setVisibility(View.VISIBLE);
                }


            }
        });

        return item;
    }

    /**
     * Adds one row per dictionary value to the section's item_conds container, each toggling that
     * value's selection on click.
     */
    private void bindView(final View parent, List<DictValueBean> dicts) {
        ViewGroup childContainer = (ViewGroup) parent.findViewById(R.id.item_conds);

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        for (final DictValueBean dict : dicts) {
            View child = inflater.inflate(R.layout.filter_fragment_conds_item, childContainer, false);

            TextView condsLabel = (TextView) child.findViewById(R.id.conds_label);
            condsLabel.setText(dict.getDict2value());

            child.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    View condsStatus = v.findViewById(R.id.conds_status);
                    // The section key comes from the tag that buildConds set, read when the click
                    // happens.
                    String pkey = (String) parent.getTag();

                    // The status view's activated state mirrors whether the value is currently in
                    // selectedConds for this section.
                    if (condsStatus.isActivated()) {
                        condsStatus.setActivated(false);

                        removeSelected(pkey, dict.getDict2code());
                    } else {
                        condsStatus.setActivated(true);

                        addSelected(pkey, dict);
                    }

                }
            });

            // The last row in the list hides its divider.
            if (dicts.indexOf(dict) == dicts.size() - 1) {
                child.findViewById(R.id.divider).setVisibility(View.GONE);
            }

            childContainer.addView(child);
        }
    }

    /**
     * Removes the first pair in the section whose name equals the value code; a section with no
     * entry is left unchanged.
     */
    private void removeSelected(String pkey, String key) {
        if (selectedConds.containsKey(pkey)) {
            List<NameValuePair> selected = selectedConds.get(pkey);

            for (Iterator<NameValuePair> iterator = selected.iterator(); iterator.hasNext(); ) {
                NameValuePair pair = iterator.next();

                if (key.equals(pair.getName())) {
                    selected.remove(pair);
                    // Stopping right after the list's own remove keeps the iterator from being
                    // advanced after the list changed, which would throw
                    // ConcurrentModificationException.
                    break;
                }
            }

        }
    }

    /**
     * Appends the value as a code/display pair, creating the section's list on its first
     * selection.
     */
    private void addSelected(String pkey, DictValueBean dict) {
        if (selectedConds.containsKey(pkey)) {
            List<NameValuePair> selected = selectedConds.get(pkey);

            selected.add(new NameValuePair(dict.getDict2code(), dict.getDict2value()));
        } else {
            List<NameValuePair> selected = new ArrayList<>();
            selected.add(new NameValuePair(dict.getDict2code(), dict.getDict2value()));

            selectedConds.put(pkey, selected);
        }
    }

    @Click(R.id.filter_confirm)
    public void confirm(View v) {
        List<NameValuePair> result = new ArrayList<>();

        StringBuffer buffer = new StringBuffer();

        // Codes across sections follow HashMap order; within a section they follow click order.
        for (List<NameValuePair> pairs : selectedConds.values()) {
            for (NameValuePair pair : pairs) {
                if (buffer.length() > 0) {
                    buffer.append(",");
                }
                buffer.append(pair.getName());
            }
        }

        Bundle bundle = new Bundle();
        // Only the codes are sent, for example two ticked values give "codeA,codeB"; an empty
        // selection sends an empty string.
        bundle.putString("assigned", buffer.toString());
        // type 0 with cate "F" makes GoodsCoverActivity show the frame list, since "F" matches
        // neither "C" nor "S".
        bundle.putInt("type", 0);
        bundle.putString("cate", "F");

        Intent intent = new Intent(getActivity(), GoodsCoverActivity_.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onResponse(Object response, int type) {
        super.onResponse(response, type);

        BeanWrapper wrapper = (BeanWrapper) response;

        // A failed response only shows its message; no sections are built.
        if (wrapper.isFlag()) {
            switch (type) {
                case GET_FILTER_CONDS:
                    // Unchecked cast that depends on the TypeToken given in afterViews.
                    this.conds = (Map<String, List<DictValueBean>>) wrapper.getData();

                    buildConds();
                    break;
            }
        } else {
            Toast.makeText(getActivity(), wrapper.getMsg(), Toast.LENGTH_SHORT).show();
        }

    }
}
