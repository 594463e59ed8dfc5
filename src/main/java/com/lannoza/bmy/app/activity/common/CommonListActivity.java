/*
 * Lets the user pick one BaseAdapterVo from a list supplied by the caller and hands the chosen
 * object back. afterViews binds the "list" and "res" extras to a CommonListAdapter and wires the
 * navigation bar's back button to finish. itemSelect returns the selected object under "result"
 * with RESULT_OK, so a caller only gets it back when this screen is started for a result.
 */
package com.lannoza.bmy.app.activity.common;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.lannoza.bmy.app.activity.R;
import com.lannoza.bmy.app.adapter.experience.CommonListAdapter;
import com.lannoza.bmy.base.library.bean.BaseAdapterVo;
import com.lannoza.bmy.base.library.view.BmyNavigation;
import com.lannoza.bmy.library.activity.BaseBmyFragmentActivity;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.common_list)
public class CommonListActivity extends BaseBmyFragmentActivity {

    @ViewById(R.id.common_list)
    protected ListView common_list;

    @ViewById(R.id.navigation)
    protected BmyNavigation navigation;

    @AfterViews
    public void afterViews(){
        Intent i = getIntent();

        List<BaseAdapterVo> list = (List<BaseAdapterVo>) i.getSerializableExtra("list");
        // Set to -1 if the extra is absent; it is passed unchanged to the adapter.
        int res = i.getIntExtra("res", -1);
        CommonListAdapter adapter = new CommonListAdapter(list, res, getImageLoader());
        common_list.setAdapter(adapter);


        // Only the back action does anything here; settings and title clicks are ignored.
        navigation.setOnNavigationClickListener(new BmyNavigation.onNavigationClickListener() {
            @Override
            public void onSettingCick(View v) {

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
    @Override
    public void onResponse(Object response, int type) {
        super.onResponse(response, type);
    }

    /**
     * AndroidAnnotations passes the adapter item at the clicked position, so the parameter type
     * must match what the list's adapter holds.
     */
    @ItemClick(R.id.common_list)
    public void itemSelect(BaseAdapterVo vo) {
        Intent i = new Intent();
        i.putExtra("result", vo);
        setResult(RESULT_OK, i);
        // Finishing right after setResult closes the picker, so only a single item is ever
        // returned.
        finish();
    }
}
