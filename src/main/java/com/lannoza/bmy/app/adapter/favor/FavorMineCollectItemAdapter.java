/*
 * Feeds a list of collected shared favorites two per row, pairing FavorShareBean items and reusing
 * row layouts in the same way as the other favorite adapters. Each cell shows a cover, count,
 * title and a byline chosen by caretype, plus an action button that opens a small menu offering
 * only delete. The fields lastShowDoView and lastShowDoBtn are shared by all rows so that at most
 * one menu is open at a time. Actions reach the handler as Messages carrying the bean under
 * "favorShareBean": what 3 for a confirmed delete, 4 for a tap on the cell.
 */
package com.lannoza.bmy.app.adapter.favor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lannoza.bmy.app.activity.R;
import com.lannoza.bmy.base.library.utils.LangUtils;
import com.lannoza.bmy.base.library.utils.LogHelper;
import com.lannoza.bmy.library.bean.favor.FavorShareBean;
import com.lannoza.bmy.library.view.BmyRelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class FavorMineCollectItemAdapter extends BaseAdapter {

    private final String TAG = "FavorListItemAdapter";

    /**
     * Held by reference: the constructor and setFavorShareBeanList store the caller's list itself,
     * so update and clear change that list too.
     */
    private List<FavorShareBean> favorShareBeanList = new ArrayList<FavorShareBean>();
    private ImageLoader imageLoader;
    private boolean flag = false;
    private boolean oflag = false;
    /**
     * Used to build the delete confirmation dialog, so it needs to be a context that can show
     * dialogs, such as an Activity.
     */
    private Context context;
    private Handler handler;
    /**
     * The menu layout currently open anywhere in the list, or null; the toggle listener sets and
     * clears it, and the dialog's cancel button clears it.
     */
    private LinearLayout lastShowDoView;
    /**
     * The action button whose icon shows the open state; kept in step with lastShowDoView.
     */
    private ImageView lastShowDoBtn;


    public FavorMineCollectItemAdapter(Context context, List<FavorShareBean> favorShareBeanList, ImageLoader imageLoader, Handler handler){
        this.context = context;
        this.favorShareBeanList = favorShareBeanList;
        this.imageLoader = imageLoader;
        this.handler = handler;

    }

    @Override
    public int getCount() {
        // Pairs rounded up: 3 beans give 2 rows, the second holding one bean.
        return LangUtils.isEmpty(favorShareBeanList) ? 0 : (int) Math.ceil(favorShareBeanList.size() * 1.0 / 2);
    }

    @Override
    public Object getItem(int i) {
        // Row i spans indexes 2i to min(2i + 2, size), exclusive; with 3 beans, row 1 is
        // subList(2, 3).
        return favorShareBeanList.subList(i * 2, (i + 1) * 2 < favorShareBeanList.size() ? (i + 1) * 2 : favorShareBeanList.size());
    }

    @Override
    public long getItemId(int i) {
        return i;
    }



    public void update(List<FavorShareBean> newGoods) {
        // Appends in place to the held list; the list view updates only after the caller notifies
        // the adapter.
        this.favorShareBeanList.addAll(newGoods);
    }

    public void clear(){
        if(!LangUtils.isEmpty(favorShareBeanList)) favorShareBeanList.clear();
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
        List<FavorShareBean> lt = (List<FavorShareBean>)getItem(i);
        // 判空处理 (a row with fewer children than lt is built anew)
        if(LangUtils.isEmpty(view) || ((ViewGroup) view).getChildCount() < lt.size()){
            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());

            BmyRelativeLayout brl = new BmyRelativeLayout(viewGroup.getContext());
            brl.setmDist(8);

            for (int j = 0; j < lt.size(); j++) {
                FavorShareBean g = lt.get(j);
                View v = inflater.inflate(R.layout.favor_list_mine_item, null);
                v.setTag(g);
                // Example id: row 12, index 0 gives "8888120", parsed to 8888120.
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
            View child = ((ViewGroup)view).getChildAt(j);
            // Re-shows a second cell that an earlier one-bean row had hidden.
            child.setVisibility(View.VISIBLE);

            ImageView img = (ImageView) child.findViewById(R.id.favor_mine_cover_imgV);
            FavorShareBean favorShareBean = lt.get(j);
            // The tag is reset on every bind so the cell click below sends the bean now displayed.
            child.setTag(favorShareBean);
            imageLoader.displayImage(favorShareBean.getImage(), img, LangUtils.getDisplayImageOptions(false));

            TextView collectNumTxt = (TextView)child.findViewById(R.id.favor_mine_collect_num_txt);
            collectNumTxt.setText(String.valueOf(favorShareBean.getQty()));

            TextView createUserTxt = (TextView)child.findViewById(R.id.favor_mine_user_txt);
            // A caretype of "Sys" gets the fixed system byline; any other value gets the customer
            // name, or the anonymous fallback when the name is empty. equals is called on
            // getCaretype, so a null caretype throws here.
            if(favorShareBean.getCaretype().equals("Sys")){
                createUserTxt.setText("by 比目鱼推荐");
            }else{
                createUserTxt.setText(LangUtils.isEmpty(favorShareBean.getCustomername()) ? "by 无名氏" : "by " + favorShareBean.getCustomername());
            }

            TextView titleTxt = (TextView)child.findViewById(R.id.favor_mine_title_txt);
            titleTxt.setText(favorShareBean.getFavoritename());

            final LinearLayout doThingLayout = (LinearLayout)child.findViewById(R.id.favor_mine_do_thing_layout);
            TextView mineDeleteTxt = (TextView)child.findViewById(R.id.favor_mine_delete_txt);
            TextView mineEditTxt = (TextView)child.findViewById(R.id.favor_mine_edit_txt);
            // The edit entry is hidden in this list; only delete is offered.
            mineEditTxt.setVisibility(View.GONE);

            ImageView doThingBtn = (ImageView)child.findViewById(R.id.favor_mine_do_thing_imgV);
            // The listener is replaced on each bind. When this cell's menu is open, a tap closes
            // it and clears the shared fields. Otherwise the tap closes the menu recorded in them,
            // resets that button's icon, opens this menu and records it, so at most one menu stays
            // open.
            doThingBtn.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // 如果当前是显示着的就隐藏，如果当前是隐藏着的就显示
                    if(doThingLayout.getVisibility() == View.VISIBLE){
                        lastShowDoView = null;
                        lastShowDoBtn = null;
                        ((ImageView)v).setImageResource(R.mipmap.ic_favor_hide_edit);
                        doThingLayout.setVisibility(View.GONE);
                    }else{
                        // Guarded because nothing may be recorded yet, for example on the first
                        // tap after the list appears or after a menu was closed.
                        if(!LangUtils.isEmpty(lastShowDoView)){
                            lastShowDoView.setVisibility(View.GONE);
                        }
                        if(!LangUtils.isEmpty(lastShowDoBtn)){
                            lastShowDoBtn.setImageResource(R.mipmap.ic_favor_hide_edit);
                        }
                        ((ImageView)v).setImageResource(R.mipmap.ic_favor_show_edit);
                        doThingLayout.setVisibility(View.VISIBLE);
                        lastShowDoView = doThingLayout;
                        lastShowDoBtn = (ImageView)v;

                    }
                }
            });

            // The delete entry carries the bean in its tag; the confirm handler reads it through
            // the v captured from the outer onClick.
            mineDeleteTxt.setTag(favorShareBean);
            mineDeleteTxt.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    // Only the confirm button sends a message; cancel just closes the menu.
                    builder.setTitle("系统提示").setMessage("确定要删除收藏的展架吗？").setPositiveButton("确定",new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("favorShareBean", (FavorShareBean)v.getTag());

                            Message m = new Message();
                            m.setData(bundle);
                            // what 3 marks a delete request, telling it apart from 4 for a cell
                            // tap on the same handler.
                            m.what = 3;
                            handler.sendMessage(m);
                        }
                    }).setNegativeButton("取消",new DialogInterface.OnClickListener(){

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Dereferences both shared fields without a check, so they must still
                            // be set; they are while the menu opened by the toggle stays open.
                            lastShowDoBtn.setImageResource(R.mipmap.ic_favor_hide_edit);
                            lastShowDoView.setVisibility(View.GONE);
                            lastShowDoBtn = null;
                            lastShowDoView = null;
                            Log.i("alertdialog", " 取消删除！");
                        }
                    }).show();

                }
            });

            child.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    // The bean comes from the cell's tag, reset on each bind, so a reused cell
                    // reports its current bean.
                    bundle.putSerializable("favorShareBean", (FavorShareBean)v.getTag());
                    Message m = new Message();
                    m.setData(bundle);
                    // what 4 marks an open request for the tapped favorite.
                    m.what = 4;
                    handler.sendMessage(m);
                }
            });

            LogHelper.log(LogHelper.DEBUG, "-------");
        }

        try {
            // A one-bean row hides the second child (shown again above on reuse). A null from
            // getChildAt(1) on a single-child view ends in the swallowed exception.
            if(lt.size()!=2){
                ((ViewGroup) view).getChildAt(1).setVisibility(View.GONE);
            }

        } catch (Exception e) {
        }


        return view;
    }

    public List<FavorShareBean> getFavorShareBeanList() {
        return favorShareBeanList;
    }

    public void setFavorShareBeanList(List<FavorShareBean> favorShareBeanList) {
        this.favorShareBeanList = favorShareBeanList;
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
