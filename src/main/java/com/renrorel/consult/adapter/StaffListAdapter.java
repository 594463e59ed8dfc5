/*
 * Lists staff members by nickname, each with an online or offline label, for an adapter-backed
 * list view. The caller's list is kept by reference, so changes to it show after the adapter is
 * notified.
 */
package com.renrorel.consult.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renrorel.consult.activity.R;
import com.renrorel.consult.bean.StaffBean;

import java.util.List;

public class StaffListAdapter extends BaseAdapter {
	private List<StaffBean> rList;
	private LayoutInflater lif;

	public StaffListAdapter(Context context , List<StaffBean> list ) {
		// Logging calls toString on the list, so the constructor needs a non-null list.
		Log.e("jsmg" , list.toString());
		rList = list;
		lif = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) ;
	}

	@Override
	public int getCount() {
		return rList == null ? 0 : rList.size(); 
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView ; 
		if( rList == null ) {
			return v ;
		}
		
		if( v == null ) {
			// A recycled convertView is reused; otherwise the row layout is inflated with no
			// parent.
			v = lif.inflate(R.layout.consult_user_item, null);
		}
		
		StaffBean staff = rList.get(position) ;
		TextView uname = (TextView) v.findViewById(R.id.consult_user_name) ;
		TextView status = (TextView) v.findViewById(R.id.consult_user_status) ;
		uname.setText(rList.get(position).getStaffnick());
		// Only a dr of exactly 1 shows online; every other value, including the default 0, shows
		// offline.
		if(staff.getDr() == 1){
			status.setText("在线");
		}
		else{
			status.setText("离线");
		}
		
		return v ;
	}

}
