/*
 * Shows a list of BaseAdapterVo items, passed in the launching Intent, as a three-column grid and
 * returns the tapped item's value to the caller. afterViews builds the adapter from the "list" and
 * "res" extras. gridClick reads the item back from the tapped cell's tag, puts its value under
 * "key" and finishes with RESULT_OK.
 */
package com.lannoza.bmy.app.activity.common;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.lannoza.bmy.app.activity.R;
import com.lannoza.bmy.app.adapter.mall.BrandAdapter;
import com.lannoza.bmy.base.library.bean.BaseAdapterVo;
import com.lannoza.bmy.library.activity.BaseBmyFragmentActivity;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.common_grid)
public class CommonGridActivity extends BaseBmyFragmentActivity {

    @ViewById(R.id.commonGrid)
    protected PullToRefreshGridView commonGrid;


    @AfterViews
    public void afterViews(){
        Intent i = getIntent();

        List<BaseAdapterVo> vos = (List<BaseAdapterVo>) i.getSerializableExtra("list");
        // Set to -1 when the caller passes no "res" extra.
        int res = i.getIntExtra("res", -1);

        GridView gv = commonGrid.getRefreshableView();
        // The "list" extra is required here, because vos.size() is read to give the adapter its
        // item count alongside the column count 3.
        BrandAdapter adapter = new BrandAdapter(vos, res, gv, 3, vos.size(), getImageLoader());
        gv.setAdapter(adapter);
    }


    @ItemClick(R.id.gridview)
    public void gridClick(int pos){
        // getChildAt takes an index among the cells currently laid out, so the adapter position is
        // shifted by the first visible position; for example, position 7 with first visible 6
        // gives child 1.
        View view = commonGrid.getRefreshableView().getChildAt(pos - commonGrid.getRefreshableView().getFirstVisiblePosition());
        Intent i = new Intent();
        // The cast requires every cell's tag to be the BaseAdapterVo shown in it.
        i.putExtra("key", ((BaseAdapterVo)(view).getTag()).getValue());
        setResult(RESULT_OK, i);
        finish();
    }

    @Override
    public void onResponse(Object response, int type) {
        super.onResponse(response, type);

    }
}
