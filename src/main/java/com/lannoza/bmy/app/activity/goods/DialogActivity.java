/*
 * Lets the customer choose one of their favorites to hold the goods passed in the "goods" extra,
 * create a new favorite, or act on rows through FavorAdapter. afterViews reads the extra and
 * requests the customer's favorites, and that response builds the swipe list. Tapping a row's
 * front view sends the add-goods request; success closes the activity. Creating or removing a
 * favorite triggers a re-fetch that is handled as UPDATE_FAVOR_LIST. Each request goes through
 * doRequest and returns to onResponse with its request code, which picks the branch.
 */
package com.lannoza.bmy.app.activity.goods;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.google.gson.reflect.TypeToken;
import com.lannoza.bmy.app.activity.R;
import com.lannoza.bmy.app.adapter.favor.FavorAdapter;
import com.lannoza.bmy.base.library.bean.BeanWrapper;
import com.lannoza.bmy.base.library.utils.LangUtils;
import com.lannoza.bmy.base.library.utils.SharedPreferenceHelper;
import com.lannoza.bmy.library.activity.BaseBmyFragmentActivity;
import com.lannoza.bmy.library.bean.favor.FavorBean;
import com.lannoza.bmy.library.bean.goods.GoodsBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.dialog_activity)
public class DialogActivity extends BaseBmyFragmentActivity {
    private final String TAG = "DialogActivity";

    /**
     * Request codes passed to doRequest and returned as onResponse's type. All five codes in this
     * class differ, so each response reaches exactly one branch of the switch.
     */
    private final int LOAD_FAVOR_LIST = 1001;

    private final int ADD_FAVOR = 1032;

    private final int RM_FAVOR = 3001;

    @ViewById(R.id.new_favor)
    protected TextView newFavor;

    @ViewById(R.id.favor_add_area)
    protected View favorAddArea;

    @ViewById(R.id.displays_list)
    protected SwipeListView displayList;

    @ViewById(R.id.favor_name)
    protected TextView favorName;

    /**
     * Bound to the same view id as displayList, so both fields refer to one list. The swipe
     * listener is set through this field and the adapter through displayList.
     */
    @ViewById(R.id.displays_list)
    protected SwipeListView swipeListView;

    private List<FavorBean> favors;

    private FavorAdapter favorAdapter;

    private String oid;

    private String type;

    /**
     * Given to FavorAdapter in buildFavors. what 0 removes the favorite item named by the "tagoid"
     * bundle entry, and what 9 adds the current goods under that tag; other values are ignored.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Map<String, String> params = new HashMap<String, String>();
            switch (msg.what) {
                case 0:
                    String tagoid = msg.getData().getString("tagoid");
                    params.put("tag.favoriteoid", tagoid);

                    doRequest(
                            "http://app.example:8088/bmyweb/favorite_rmFavorItme.action",
                            params, new TypeToken<BeanWrapper>() {
                            }.getType(), RM_FAVOR);
                    break;
                case 9:
                    tagoid = msg.getData().getString("tagoid");
                    params.put("tag.favoriteoid", tagoid);
                    // goods comes from the "goods" extra read in afterViews, so the activity needs
                    // that extra before any add.
                    params.put("category", goods.getXcategory());
                    params.put("objoid", goods.getGoodsoid());

                    doRequest(
                            "http://app.example:8088/bmyweb/favorite_addFavorItem.action",
                            params, new TypeToken<BeanWrapper>() {
                            }.getType(), ADD_FAVOR_GOOD);

                    break;
                default:
                    break;
            }
        }
    };

    private final int ADD_FAVOR_GOOD = 1033;

    private GoodsBean goods;

    /**
     * A front-view tap adds the goods to the tapped row's favorite. position indexes favors, so
     * favors must match the rows the adapter shows.
     */
    private BaseSwipeListViewListener listener = new BaseSwipeListViewListener() {



        @Override
        public void onClickFrontView(int position) {
            super.onClickFrontView(position);
            Map<String, String> params = new HashMap<String, String>();
            params.put("favoroid", favors.get(position).getFavoriteoid());

            params.put("category", goods.getXcategory());
            params.put("objoid", goods.getGoodsoid());
            // Only category "F" also sends objoid2, taken from goodsosid.
            if (goods.getXcategory().equals("F")) {
                params.put("objoid2", goods.getGoodsosid());
            }

            doRequest(
                    "http://app.example:8088/bmyweb/favorite_addFavorItem.action",
                    params, new TypeToken<BeanWrapper>() {
                    }.getType(), ADD_FAVOR_GOOD);

        }



    };
    private final int UPDATE_FAVOR_LIST = 2003;

    @AfterViews
    public void afterViews() {

        // Read before any row tap or handler add can happen, since both take the category and
        // goods ids from it.
        goods = (GoodsBean) getIntent().getSerializableExtra("goods");

        Map<String, String> params = new HashMap<String, String>();
        params.put("custoid", (String) super.getValue("customeroid"));

        super.doRequest(
                "http://app.example:8088/bmyweb/favorite_getFavortBycust.action",
                params, new TypeToken<BeanWrapper<List<FavorBean>>>() {
                }.getType(), LOAD_FAVOR_LIST);

        // Tapping the background closes the activity, the same as the close button.
        this.findViewById(R.id.bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        swipeListView.setSwipeListViewListener(listener);
    }

    @Click(R.id.close_dialog)
    public void closeDialog(View v) {
        finish();
    }

    @Click(R.id.new_favor)
    public void newFavor(View v) {
        // Hides the "new" button and shows an empty name field; addFavor switches them back after
        // sending.
        v.setVisibility(View.GONE);
        favorName.setText("");
        favorAddArea.setVisibility(View.VISIBLE);
    }

    @Click(R.id.favor_add_comfirm_new)
    public void addFavor(View v) {
        // An empty name only shows a toast and sends no request.
        if (LangUtils.isEmpty(favorName.getText().toString())) {
            showToast("请先填写展架名称");
        } else {
            Map<String, String> params = new HashMap<String, String>();
            params.put("custoid",
                    (String) SharedPreferenceHelper.getInstance(
                            getApplicationContext()).getValue("customeroid"));
            params.put("favname", favorName.getText().toString());
            params.put("desc", "暂无");
            super.doRequest(
                    "http://app.example:8088/bmyweb/favorite_addFavor.action",
                    params,
                    new TypeToken<BeanWrapper>() {
                    }.getType(), ADD_FAVOR);
            // The input area closes as soon as the request is sent, without waiting for the
            // result; the refreshed list arrives later through UPDATE_FAVOR_LIST.
            favorAddArea.setVisibility(View.GONE);
            newFavor.setVisibility(View.VISIBLE);
        }

    }

    /**
     * On the first call, creates the adapter over favors and binds it; later calls only notify the
     * existing adapter.
     */
    private void buildFavors() {

        if (LangUtils.isEmpty(favorAdapter)) {
            favorAdapter = new FavorAdapter(favors, getImageLoader(), R.layout.displays_list_item, handler
            );
            displayList.setAdapter(favorAdapter);
        } else
            favorAdapter.notifyDataSetChanged();


    }




    @Override
    public void onResponse(Object response, int type) {
        super.onResponse(response, type);
        BeanWrapper wrapper = (BeanWrapper) response;
        if (wrapper.isFlag()) {
            switch (type) {
                case LOAD_FAVOR_LIST:
                    favors = (List<FavorBean>) wrapper.getData();
                    buildFavors();
                    break;
                // A newly created favorite triggers a re-fetch of the customer's favorites, which
                // is answered as UPDATE_FAVOR_LIST.
                case ADD_FAVOR:
                    showToast(wrapper.getMsg());
                    if (wrapper.isFlag()) {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("custoid",
                                (String) super.getValue("customeroid"));
                        super.doRequest(
                                "http://app.example:8088/bmyweb/"
                                        + "favorite_getFavortBycust.action",
                                params, new TypeToken<BeanWrapper<List<FavorBean>>>() {
                                }.getType(), UPDATE_FAVOR_LIST);
                    }

                    break;
                // After a removal the list is re-fetched the same way, and the server message is
                // shown either way.
                case RM_FAVOR:
                    if (wrapper.isFlag()) {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("custoid",
                                (String) SharedPreferenceHelper.getInstance(getApplicationContext()).getValue(
                                        "customeroid"));
                        super.doRequest(
                                "http://app.example:8088/bmyweb/"
                                        + "favorite_getFavortBycust.action",
                                params, new TypeToken<BeanWrapper<List<FavorBean>>>() {
                                }.getType(), UPDATE_FAVOR_LIST);
                    }
                    showToast(wrapper.getMsg());
                    break;
                case UPDATE_FAVOR_LIST:

                    if (wrapper.isFlag()) {
                        favors = (List<FavorBean>) wrapper.getData();
                    } else
                        favors = null;
                    // No adapter yet when the first LOAD_FAVOR_LIST failed: it is built now.
                    if (LangUtils.isEmpty(favorAdapter)) {
                        buildFavors();
                    } else {
                        favorAdapter.setFavors(favors);
                        favorAdapter.notifyDataSetInvalidated();
                    }
                    break;
                // The goods were added, so the activity shows the server message and closes.
                case ADD_FAVOR_GOOD:
                    showToast(wrapper.getMsg());
                    finish();

                    break;

                default:
                    break;
            }
        } else {
            // A failed response of any type only shows the server message; nothing is rebuilt or
            // closed.
            showToast(wrapper.getMsg());
        }
    }

}
