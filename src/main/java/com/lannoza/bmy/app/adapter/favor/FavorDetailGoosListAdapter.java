/*
 * Shows favorited goods two per row. Each list row is a BmyRelativeLayout holding up to two cards,
 * built from pairs of FavorItemBean taken from one backing list. Each card carries its bean as a
 * tag, and the button listeners read that tag at click time, so a recycled row acts on the goods
 * it currently shows. User actions go out as Handler messages that carry the bean under goods:
 * what 0 opens a card's goods, and what 1 either deletes it after a confirm dialog (in the mine
 * detail type) or adds it to favorites. A compare list is kept in shared preferences under
 * TRY_GOODS_LIST as JSON; it is read when a card's buttons open and appended to by add_to_compare.
 */
package com.lannoza.bmy.app.adapter.favor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lannoza.bmy.app.activity.R;
import com.lannoza.bmy.app.activity.favor.FavorDetailActivity;
import com.lannoza.bmy.app.util.ImageUtils;
import com.lannoza.bmy.base.library.utils.LangUtils;
import com.lannoza.bmy.base.library.utils.LogHelper;
import com.lannoza.bmy.base.library.utils.SharedPreferenceHelper;
import com.lannoza.bmy.library.bean.favor.FavorItemBean;
import com.lannoza.bmy.library.bean.goods.GoodsImageBean;
import com.lannoza.bmy.library.view.BmyRelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class FavorDetailGoosListAdapter extends BaseAdapter {
    private final String TAG = "FavorDetailGoosListAdapter";
    /**
     * The constructor replaces this with the caller's list, so update and clear then edit the
     * caller's list object directly.
     */
    private List<FavorItemBean> favorBeanList = new ArrayList<>();
    private ImageLoader imageLoader;
    private Handler handler;
    /**
     * Read and written only through isFlag and setFlag; getView does not consult it.
     */
    private boolean flag = false;
    private boolean oflag = false;

    /**
     * The buttons panel opened last by a show_button click on any card; opening another panel
     * hides this one first.
     */
    private View choice;
    private Context context;
    /**
     * Compared with FavorDetailActivity.IN_DETAIL_TYPE_MINE to choose between a delete button and
     * a favor button on each card.
     */
    private int inDetailType;

    public FavorDetailGoosListAdapter(Context context,List<FavorItemBean> favorBeanList, ImageLoader imageLoader, Handler handler, int inDetailType) {
        this.favorBeanList = favorBeanList;
        this.imageLoader = imageLoader;
        this.handler = handler;
        this.inDetailType = inDetailType;
        this.context = context;
    }

    @Override
    public int getCount() {
        // Two goods per row, rounded up: 5 goods give ceil(2.5) = 3 rows, and the last row holds
        // one.
        return LangUtils.isEmpty(favorBeanList) ? 0 : (int) Math.ceil(favorBeanList.size() * 1.0 / 2);
    }

    @Override
    public Object getItem(int i) {
        // Returns the slice [2i, min(2i+2, size)); with 5 goods, row 2 gets subList(4, 5). subList
        // is a view backed by favorBeanList, not a copy.
        return favorBeanList.subList(i * 2, (i + 1) * 2 < favorBeanList.size() ? (i + 1) * 2 : favorBeanList.size());
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public void update(List<FavorItemBean> newGoods) {
        // Appends to the backing list and calls no notify method.
        favorBeanList.addAll(newGoods);
    }

    public void clear() {
        // Empties the list in place, which also empties the list the caller passed in, since the
        // adapter holds that same object.
        if (!LangUtils.isEmpty(favorBeanList)) {
            favorBeanList.clear();
        }
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;

        // The slice holds one or two beans, and its size sets both how many cards a new row gets
        // and how many are bound below.
        List<FavorItemBean> lt = (List<FavorItemBean>) getItem(i);

        // Cards, their ids and their listeners are created when a row is built; a row with fewer
        // cards than lt is built anew. The listeners act on the card's current tag.
        if (LangUtils.isEmpty(view) || ((ViewGroup) view).getChildCount() < lt.size()) {

            holder = new ViewHolder();

            LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());

            BmyRelativeLayout brl = new BmyRelativeLayout(viewGroup.getContext());
            brl.setmDist(8);

            for (int j = 0; j < lt.size(); j++) {

                final FavorItemBean good = lt.get(j);
                final View v = inflater.inflate(R.layout.favor_detail_goods_item, null);

                // The card's tag is the bean that the listeners read; the binding loop sets it.
                v.setTag(good);

                // The id joins 8888, the row index and the bean's first index in lt: for row 3,
                // the second card gives "888831", which parses to 888831.
                String id = "8888" + i + lt.indexOf(good);
                v.setId(Integer.parseInt(id));
                // buttons is captured by the listeners below and remains this card's panel when
                // the row is reused.
                final View buttons = v.findViewById(R.id.buttons);

                v.findViewById(R.id.show_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A GONE panel means the card shows its footer; the click swaps the two,
                        // and a second click swaps them back.
                        if (buttons.getVisibility() == View.GONE) {

                            if (choice != null)
                                choice.setVisibility(View.GONE);

                            v.findViewById(R.id.item_footer).setVisibility(View.GONE);
                            buttons.setVisibility(View.VISIBLE);

                            choice = buttons;

                            SharedPreferenceHelper helper = SharedPreferenceHelper.getInstance(v.getContext());
                            Gson gson = new Gson();
                            // The stored value is JSON for a FavorItemBean list; when the parse is
                            // empty, add_to_compare keeps whatever activated state it had.
                            String gd = (String) helper.getValue("TRY_GOODS_LIST");
                            List<FavorItemBean> comparisons = gson.fromJson(gd, new TypeToken<List<FavorItemBean>>() {
                            }.getType());
                            if (!LangUtils.isEmpty(comparisons)) {
                                // Each mismatch deactivates the button and a match activates it
                                // and stops, so the button ends active only when the card's
                                // goodsoid is in the list.
                                for (FavorItemBean gb : comparisons) {
                                    if (gb.getGoodsoid().equals(((FavorItemBean) v.getTag()).getGoodsoid())) {
                                        buttons.findViewById(R.id.add_to_compare).setActivated(true);
                                        break;
                                    } else {
                                        buttons.findViewById(R.id.add_to_compare).setActivated(false);
                                    }
                                }
                            }

                        } else {
                            v.findViewById(R.id.item_footer).setVisibility(View.VISIBLE);
                            buttons.setVisibility(View.GONE);
                        }
                    }
                });

                v.findViewById(R.id.add_to_compare).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            SharedPreferenceHelper helper = SharedPreferenceHelper.getInstance(v.getContext());
                            Gson parser = new Gson();
                            String gd = (String) helper.getValue("TRY_GOODS_LIST");
                            // An empty or null parse becomes a new list, so the first compare add
                            // starts from nothing.
                            List<FavorItemBean> comparisons = parser.fromJson(gd, new TypeToken<List<FavorItemBean>>() {
                            }.getType());
                            if (LangUtils.isEmpty(comparisons)) {
                                comparisons = new ArrayList<>();
                            }

                            // Matching by goodsoid keeps duplicates out: goods already in the list
                            // are not added again, though the list is still written back.
                            boolean absent = true;

                            for (FavorItemBean gb : comparisons) {
                                if (gb.getGoodsoid().equals(((FavorItemBean) v.getTag()).getGoodsoid())) {
                                    absent = false;
                                }
                            }

                            if (absent) {
                                comparisons.add((FavorItemBean) v.getTag());
                            }

                            // The whole list is stored back as JSON; a JsonSyntaxException while
                            // parsing skips this write and leaves the stored value as it was.
                            helper.addValue("TRY_GOODS_LIST", parser.toJson(comparisons));

                        } catch (JsonSyntaxException e) {

                        }
                        ((View) view.getParent()).setVisibility(View.GONE);
                        // Together with the line above, this closes the panel and shows the footer
                        // whether or not the store was written.
                        v.findViewById(R.id.item_footer).setVisibility(View.VISIBLE);
                    }
                });

                TextView addFavor = (TextView) v.findViewById(R.id.add_to_favor);


                // In the mine detail type the button deletes after a confirmation; otherwise it
                // adds to favorites with no dialog.
                if (inDetailType == FavorDetailActivity.IN_DETAIL_TYPE_MINE) {
                    addFavor.setText("删除");
                    addFavor.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            // The dialog does not block, so the panel closes right after show(),
                            // and the message is sent only if the positive button is pressed.
                            new AlertDialog.Builder(context)
                                .setTitle("系统提示")
                                .setMessage("确定要删除收藏的眼镜吗？")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                            public void onClick(DialogInterface dialog, int which) {
                                        Bundle bundle = new Bundle();
                                        // The bean is read from the tag of the buttons panel's
                                        // parent at the moment of confirmation.
                                        bundle.putSerializable("goods", (FavorItemBean) ((View) buttons.getParent()).getTag());
                                        Message m = new Message();
                                        m.setData(bundle);
                                        m.what = 1;
                                        handler.sendMessage(m);
                                    }
                                })
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Cancelling only writes a log line; no message is sent.
                                        Log.i("alertdialog", " 取消删除！");
                                    }
                                })
                                .show();

                            buttons.setVisibility(View.GONE);
                            ((ViewGroup) v.getParent().getParent()).findViewById(R.id.item_footer).setVisibility(View.VISIBLE);

                        }
                    });
                } else {
                    addFavor.setText("收藏");
                    addFavor.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Sends the same what 1 code and goods key that the confirmed delete
                            // sends, but right away.
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("goods", (FavorItemBean) ((View) buttons.getParent()).getTag());
                            Message m = new Message();
                            m.setData(bundle);
                            m.what = 1;
                            handler.sendMessage(m);

                            // The footer is found from the clicked view's grandparent, which
                            // closes the panel on this card.
                            buttons.setVisibility(View.GONE);
                            ((ViewGroup) v.getParent().getParent()).findViewById(R.id.item_footer).setVisibility(View.VISIBLE);
                        }
                    });
                }

                brl.addView(v);
            }
            // Adds a 5-pixel bottom padding below each row.
            brl.setPadding(0, 0, 0, 5);

            view = brl;
            holder.item = view;
            // The holder is kept as the row tag; on reuse it is read back, but binding goes
            // through the row view directly.
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }


        // Each card shows and carries (as its tag) the goods of lt at its place.
        for (int j = 0; j < lt.size(); j++) {

            // Cards are bound by position, so card j shows lt.get(j) whatever it showed before.
            View child = ((ViewGroup) view).getChildAt(j);
            // Visibility is restored because a row that last held a single item had its second
            // card hidden.
            child.setVisibility(View.VISIBLE);

            ImageView img = (ImageView) child.findViewById(R.id.hot_goods_img);

            FavorItemBean g = lt.get(j);
            // The image comes from ImageUtils.getShowImage with 101; when that returns nothing,
            // imageUrl stays null and the loader is given null.
            GoodsImageBean image = ImageUtils.getShowImage(g.getImages(), 101);
            String imageUrl = null;
            if (!LangUtils.isEmpty(image)) {
                imageUrl = image.getImagefile();
            }

            child.setTag(g);

            imageLoader.displayImage(imageUrl, img, LangUtils.getDisplayImageOptions(true));

            TextView t = (TextView) child.findViewById(R.id.hot_goods_title);
            t.setText(g.getGoodstitle());

            TextView lprice = (TextView) child.findViewById(R.id.hot_goods_lprice);
            // Prices appear in their string form; mprice is drawn with a strike-through line.
            lprice.setText(g.getLprice() + "");
            TextView mprice = (TextView) child.findViewById(R.id.hot_goods_mprice);
            mprice.setText(g.getMprice() + "");
            mprice.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);

            TextView cmt = (TextView) child.findViewById(R.id.eva_count);
            // Counts appear in parentheses, so 12 evaluations shows as (12).
            cmt.setText("(" + g.getEvacount() + ")");

            TextView sales = (TextView) child.findViewById(R.id.sale_count);
            sales.setText("(" + g.getTotalsales() + ")");

            // The listener is set on every bind; it reads the clicked card's tag and sends it with
            // what 0 under goods.
            child.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("goods", (FavorItemBean) v.getTag());
                    Message m = new Message();
                    m.setData(bundle);
                    m.what = 0;
                    handler.sendMessage(m);
                }
            });

            // Logs each bound title at debug level.
            LogHelper.log(LogHelper.DEBUG, t.getText() + "-------");
        }

        try {
            // A one-item row hides its second card, which the loop above shows again on reuse. If
            // the row holds only one card, getChildAt returns null and the exception is swallowed.
            if (lt.size() != 2) {
                ((ViewGroup) view).getChildAt(1).setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }

        return view;
    }

    public List<FavorItemBean> getFavorBeanList() {
        return favorBeanList;
    }

    public void setFavorBeanList(List<FavorItemBean> favorBeanList) {
        // Replaces the reference, so the next getCount and getView use the new list.
        this.favorBeanList = favorBeanList;
    }

    public boolean isFlag() {
        return flag;
    }

    /**
     * Sets flag and oflag to the same value.
     */
    public void setFlag(boolean flag) {
        this.oflag = flag;
        this.flag = flag;
    }

    /**
     * Wraps the row root, which is kept as the row's tag.
     */
    static class ViewHolder {
        public View item;

        private View findViewById(int id) {
            return item.findViewById(id);
        }
    }
}
