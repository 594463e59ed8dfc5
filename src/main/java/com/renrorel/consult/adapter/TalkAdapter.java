/*
 * Renders chat messages as rows. Each row is a map whose "type" key picks the response or request
 * layout and whose "msg" key gives the text. addMsg appends to the backing list and clearMsg
 * empties it, but neither refreshes the view, so callers must notify the adapter themselves.
 */
package com.renrorel.consult.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.renrorel.consult.activity.R;
import com.pridalia.tryin.library.util.DisplayUtil;
import com.lannoza.bmy.base.library.utils.LangUtils;

import java.util.ArrayList;
import java.util.Map;

public class TalkAdapter extends BaseAdapter {
	private ArrayList<Map<String, String>> rList;
	private LayoutInflater lif;
	private Context context;

	public TalkAdapter(Context context, ArrayList<Map<String, String>> list) {
		rList = list;
		this.context = context;
		lif = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
		int glassesMaxWidth = DisplayUtil.getScreenMetrics(context).x * 3 / 4;
		View v = convertView;
		if (rList == null) {
			return v;
		}

		Map<String, String> map = rList.get(position);
		// A new row is inflated on each call because the two message types use different layouts.
		// convertView is kept only when the type matches neither value.
		if (map.get("type").equals("response")) {
			v = lif.inflate(R.layout.reponse_talk, null);
		} else if (map.get("type").equals("request")) {
			v = lif.inflate(R.layout.request_talk, null);
		}

		TextView tv = (TextView) v.findViewById(R.id.talk_text);
		tv.setText(map.get("msg"));

		return v;

	}

	public void addMsg(Map<String, String> value) {
		// Creates the list on first use, so messages can be added to an adapter built with null.
		if (rList == null) {
			rList = new ArrayList<Map<String, String>>();
		}
		Log.e("looeyemsg", "adapter ---- " + value);
		rList.add(value);
	}

	public void clearMsg() {
		// When there is nothing to clear, a short toast is shown instead.
		if (!LangUtils.isEmpty(rList)) {
			rList.clear();
		} else {
			Toast.makeText(context, "暂无记录可清除！", Toast.LENGTH_SHORT).show();
		}
	}

}
