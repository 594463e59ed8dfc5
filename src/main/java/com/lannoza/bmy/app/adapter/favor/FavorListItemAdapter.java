/*
 * Feeds a list whose rows each hold up to two favorites side by side, taken as consecutive pairs
 * from one list. getCount and getItem slice that list into pairs. getView builds or reuses a
 * BmyRelativeLayout with one inflated cell per bean, then binds the image, count and title, plus a
 * byline and date chosen by favorType. Tapping a cell posts a Message carrying the tapped
 * FavorBean under "favorBean" to the handler given at construction. update and clear change the
 * list in place, so the list view sees the change only after the caller notifies the adapter.
 */
package com.lannoza.bmy.app.adapter.favor;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lannoza.bmy.app.activity.R;
import com.lannoza.bmy.base.library.utils.LangUtils;
import com.lannoza.bmy.base.library.utils.LogHelper;
import com.lannoza.bmy.library.bean.favor.FavorBean;
import com.lannoza.bmy.library.view.BmyRelativeLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FavorListItemAdapter extends BaseAdapter {

    private final String TAG = "FavorListItemAdapter";
    /**
     * Values for favorType: CUST shows the parsed creation day and the customer byline, SYS shows
     * a fixed byline and hides the date.
     */
    public static final int FAVOR_TYPE_CUST = 0;
    public static final int FAVOR_TYPE_SYS = 1;

    /**
     * Held by reference: the constructor and setFavorBeanList store the caller's list itself, so
     * update and clear also change that caller's list.
     */
    private List<FavorBean> favorBeanList = new ArrayList<FavorBean>();
    private ImageLoader imageLoader;
    private boolean flag = false;
    private boolean oflag = false;
    private int favorType;

    private Handler handler;


    /**
     * favorType stays fixed for the adapter's life; a value other than the two constants leaves
     * the byline and date as inflated.
     */
    public FavorListItemAdapter(List<FavorBean> favorBeanList, ImageLoader imageLoader, Handler handler, int favorType){
        this.favorBeanList = favorBeanList;
        this.imageLoader = imageLoader;
        this.handler = handler;
        this.favorType = favorType;
    }

    // each row shows up to two beans
    @Override
    public int getCount() {
        // Pairs rounded up: 5 beans give ceil(2.5) = 3 rows, and the last row holds one bean.
        return LangUtils.isEmpty(favorBeanList) ? 0 : (int) Math.ceil(favorBeanList.size() * 1.0 / 2);
    }

    @Override
    public Object getItem(int i) {
        // Row i covers indexes 2i up to min(2i + 2, size), exclusive; with 5 beans, row 2 is
        // subList(4, 5). The result is a view backed by the held list, not a copy.
        return favorBeanList.subList(i * 2, (i + 1) * 2 < favorBeanList.size() ? (i + 1) * 2 : favorBeanList.size());
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public void update(List<FavorBean> newGoods) {
        // Appends in place; a null newGoods makes addAll throw.
        this.favorBeanList.addAll(newGoods);
    }

    public void clear(){
        if(!LangUtils.isEmpty(favorBeanList)) favorBeanList.clear();
    }

    static class ViewHolder {
        public View item;
        private View findViewById(int id) {
            return this.item.findViewById(id);
        }
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;
        List<FavorBean> lt = (List<FavorBean>)getItem(i);
        // 判空处理 (a row with fewer children than lt is built anew)
        if(LangUtils.isEmpty(view) || ((ViewGroup) view).getChildCount() < lt.size()){
            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());

            BmyRelativeLayout brl = new BmyRelativeLayout(viewGroup.getContext());
            brl.setmDist(8);

            for (int j = 0; j < lt.size(); j++) {
                FavorBean g = lt.get(j);
                View v = inflater.inflate(R.layout.favor_list_one_item, null);
                v.setTag(g);
                // The child id joins "8888", the row number and the bean's index in the pair: row
                // 3, index 1 gives "888831", parsed to 888831.
                String id = "8888" + i + lt.indexOf(g);

                v.setId(Integer.parseInt(id));
                brl.addView(v);
            }

            brl.setPadding(0, 0, 0, 5);
            viewHolder.item = brl;
            view = brl;
            view.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) view.getTag();
        }

        // 填充数据
        for (int j = 0; j < lt.size(); j++) {
            // Reused rows are rebound cell by cell; setting VISIBLE undoes the hiding that an
            // earlier one-bean row applied to its second cell.
            View child = ((ViewGroup)view).getChildAt(j);
            child.setVisibility(View.VISIBLE);
            ImageView img = (ImageView) child.findViewById(R.id.favor_cover_imgV);
            FavorBean favorBean = lt.get(j);
            // The tag is reset on every bind so the click listener below reads the bean now shown,
            // not the one the cell was inflated with.
            child.setTag(favorBean);
            imageLoader.displayImage(favorBean.getImage(), img, LangUtils.getDisplayImageOptions(false));

            TextView collectNumTxt = (TextView)child.findViewById(R.id.favor_collect_num_txt);
            collectNumTxt.setText(String.valueOf(favorBean.getQty()));


            TextView createTsTxt = (TextView)child.findViewById(R.id.favor_create_ts_txt);
            TextView createUserTxt = (TextView)child.findViewById(R.id.favor_create_user_txt);
            if(favorType == FAVOR_TYPE_CUST){
                try {
                    // Parses ts as year-month-day and formats it back, so only that day part is
                    // shown; if parsing throws, the catch leaves both the date and byline texts
                    // unchanged.
                    Date date = new SimpleDateFormat("yyyy-MM-dd").parse(favorBean.getTs());
                    createTsTxt.setText(new SimpleDateFormat("yyyy-MM-dd").format(date));
                    createUserTxt.setText(LangUtils.isEmpty(favorBean.getCustomername()) ? "by 无名氏" : "by " + favorBean.getCustomername());
                } catch (Exception e) {}

            }else if(favorType == FAVOR_TYPE_SYS){
                createUserTxt.setText("by 比目鱼推荐");
                createTsTxt.setVisibility(View.GONE);

            }


            TextView titleTxt = (TextView)child.findViewById(R.id.favor_title_txt);
            titleTxt.setText(favorBean.getFavoritename());

            child.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    // Message.what stays at 0, so the receiver finds the bean only in the data
                    // bundle.
                    bundle.putSerializable("favorBean", (FavorBean)v.getTag());

                    Message m = new Message();
                    m.setData(bundle);
                    handler.sendMessage(m);
                }
            });

            LogHelper.log(LogHelper.DEBUG, "-------");

        }

        try {
            // A one-bean row hides the second child (the loop above shows it again on reuse). When
            // the view has only that one child, getChildAt(1) is null and the catch swallows it.
            if(lt.size()!=2){
                ((ViewGroup) view).getChildAt(1).setVisibility(View.GONE);
            }

        } catch (Exception e) {
        }


        return view;
    }

    public List<FavorBean> getFavorBeanList() {
        return favorBeanList;
    }

    public void setFavorBeanList(List<FavorBean> favorBeanList) {
        this.favorBeanList = favorBeanList;
    }

    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        // Sets oflag and flag together; isFlag reports flag.
        this.oflag = flag;
        this.flag = flag;
    }


}
