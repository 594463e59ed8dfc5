/*
 * Feeds the list of favorites the user created, two per row. Each cell shows a cover, count and
 * title with its byline hidden, plus an action button that opens a menu with delete and edit. The
 * shared fields lastShowDoView and lastShowDoBtn keep at most one menu open across all rows.
 * Actions reach the handler as Messages with the FavorBean under "favorBean": what 0 for a cell
 * tap, 1 for a confirmed delete, 2 for edit. Pairing, counting, view reuse and list updates work
 * as in the other favorite adapters.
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
import com.lannoza.bmy.library.bean.favor.FavorBean;
import com.lannoza.bmy.library.view.BmyRelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class FavorMineCreateItemAdapter extends BaseAdapter {

    private final String TAG = "FavorListItemAdapter";

    /**
     * Held by reference: the constructor and setFavorBeanList store the caller's list itself, so
     * update and clear also change that list.
     */
    private List<FavorBean> favorBeanList = new ArrayList<FavorBean>();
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
     * The open menu layout, or null; set by the toggle and cleared by the toggle, by cancel in the
     * delete dialog and by the edit entry.
     */
    private LinearLayout lastShowDoView;
    private ImageView lastShowDoBtn;


    public FavorMineCreateItemAdapter(Context context, List<FavorBean> favorBeanList, ImageLoader imageLoader, Handler handler){
        this.context = context;
        this.favorBeanList = favorBeanList;
        this.imageLoader = imageLoader;
        this.handler = handler;

    }

    @Override
    public int getCount() {
        // Pairs rounded up: 4 beans give 2 full rows, and 5 give 3.
        return LangUtils.isEmpty(favorBeanList) ? 0 : (int) Math.ceil(favorBeanList.size() * 1.0 / 2);
    }

    @Override
    public Object getItem(int i) {
        // Row i spans indexes 2i to min(2i + 2, size), exclusive; with 4 beans, row 1 is
        // subList(2, 4).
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
    public View getView(int i, View view, final ViewGroup viewGroup) {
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
                View v = inflater.inflate(R.layout.favor_list_mine_item, null);
                v.setTag(g);
                // Example id: row 0, index 1 gives "888801", which parses to 888801 because the
                // leading digits are not zero.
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
            FavorBean favorBean = lt.get(j);
            // The tag is reset on every bind; the cell listener below reads it, so reused cells
            // report the bean now shown.
            child.setTag(favorBean);
            imageLoader.displayImage(favorBean.getImage(), img, LangUtils.getDisplayImageOptions(false));

            TextView collectNumTxt = (TextView)child.findViewById(R.id.favor_mine_collect_num_txt);
            collectNumTxt.setText(String.valueOf(favorBean.getQty()));

            TextView createUserTxt = (TextView)child.findViewById(R.id.favor_mine_user_txt);
            // Created favorites carry no byline, so the user text is hidden.
            createUserTxt.setVisibility(View.GONE);

            TextView titleTxt = (TextView)child.findViewById(R.id.favor_mine_title_txt);
            titleTxt.setText(favorBean.getFavoritename());

            final LinearLayout doThingLayout = (LinearLayout)child.findViewById(R.id.favor_mine_do_thing_layout);
            TextView mineDeleteTxt = (TextView)child.findViewById(R.id.favor_mine_delete_txt);
            TextView mineEditTxt = (TextView)child.findViewById(R.id.favor_mine_edit_txt);


            ImageView doThingBtn = (ImageView)child.findViewById(R.id.favor_mine_do_thing_imgV);
            // A tap closes this cell's menu if it is open; otherwise it closes whichever menu the
            // shared fields record, opens this one and records it. The listener is replaced on
            // every bind.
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
                        // Nothing may be recorded yet, for example right after a menu was closed,
                        // so both fields are checked before use.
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

            // The confirm handler reads the bean from this tag through the v captured from the
            // outer onClick.
            mineDeleteTxt.setTag(favorBean);
            mineDeleteTxt.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("系统提示").setMessage("确定要删除展架吗？").setPositiveButton("确定",new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("favorBean", (FavorBean)v.getTag());

                            Message m = new Message();
                            m.setData(bundle);
                            // what 1 marks a confirmed delete; what 0 is a cell tap and what 2 is
                            // edit.
                            m.what = 1;
                            handler.sendMessage(m);
                        }
                    }).setNegativeButton("取消",new DialogInterface.OnClickListener(){

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Uses the shared fields unchecked; they stay set while the menu
                            // opened by the toggle is still open.
                            lastShowDoBtn.setImageResource(R.mipmap.ic_favor_hide_edit);
                            lastShowDoView.setVisibility(View.GONE);
                            lastShowDoBtn = null;
                            lastShowDoView = null;
                            Log.i("alertdialog", " 取消删除！");
                        }
                    }).show();


                }
            });

            // Edit carries its own copy of the bean in its tag, set on each bind like the delete
            // entry.
            mineEditTxt.setTag(favorBean);
            mineEditTxt.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("favorBean", (FavorBean)v.getTag());
                    Message m = new Message();
                    m.setData(bundle);
                    // Sends the edit request before closing the menu, so the handler receives it
                    // even if the reset below fails.
                    m.what = 2;
                    handler.sendMessage(m);
                    // Closes the open menu and clears the shared fields, as cancel in the delete
                    // dialog does; they must be non-null here.
                    lastShowDoBtn.setImageResource(R.mipmap.ic_favor_hide_edit);
                    lastShowDoView.setVisibility(View.GONE);
                    lastShowDoBtn = null;
                    lastShowDoView = null;

                }
            });

            child.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("favorBean", (FavorBean)v.getTag());

                    Message m = new Message();
                    m.setData(bundle);
                    // what 0 marks an open request for the tapped favorite.
                    m.what = 0;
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
