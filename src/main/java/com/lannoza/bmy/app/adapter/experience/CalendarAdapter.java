/*
 * Lists appointment calendar entries, one row per AppointmentCalendar. Each row shows the
 * corporation name and a date line built from the timestamp and the time part. setList only
 * replaces the list reference and calls no notify method.
 */
package com.lannoza.bmy.app.adapter.experience;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lannoza.bmy.app.activity.R;
import com.lannoza.bmy.app.bean.experience.appoint.AppointmentCalendar;
import com.lannoza.bmy.base.library.utils.LangUtils;

import java.util.List;

public class CalendarAdapter extends BaseAdapter {

    private List<AppointmentCalendar> list;

    public List<AppointmentCalendar> getList() {
        return list;
    }

    public void setList(List<AppointmentCalendar> list) {
        this.list = list;
    }

    public CalendarAdapter(List<AppointmentCalendar> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (LangUtils.isEmpty(convertView)) {
            // Inflating with the parent and false applies the parent's layout params without
            // attaching the row, since the list view adds rows itself.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.appointment_address_list_item, parent, false);
        }

        AppointmentCalendar calendar = list.get(position);

        TextView address = (TextView) convertView.findViewById(R.id.appoint_address);
        address.setText(calendar.getCorpname());

        TextView date = (TextView) convertView.findViewById(R.id.appoint_date);
        // The two values are joined by a single space, each in its string form.
        date.setText(calendar.getTs() + " " + calendar.getTimepart());

        // The tag lets a click handler get the AppointmentCalendar of the tapped row.
        convertView.setTag(calendar);

        return convertView;
    }
}
