/*
 * Maps three caller-owned lists to list rows by position: getCount follows names, and getView
 * inflates a row and fills its icon, name and date from entry position of icons, names and dates.
 */
package com.lanrerio.bd.daffodil;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * One row per recent activity: its icon, name and date. The three lists are the caller's own,
 * filled in step, so changes show after notifyDataSetChanged.
 */
public class RecentActivityAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<String> dates;
    private ArrayList<String> names;
    /**
     * Drawable resource ids, passed straight to setImageResource.
     */
    private ArrayList<Integer> icons;

    /**
     * Parameter order is dates, names, icons, unlike the icon, name, date order of the row.
     */
    public RecentActivityAdapter(Context context, ArrayList<String> dates, ArrayList<String> names, ArrayList<Integer> icons) {
        this.context = context;
        this.dates = dates;
        this.names = names;
        this.icons = icons;
    }

    @Override
    public int getCount() {
        // dates and icons must be at least as long, or getView throws IndexOutOfBoundsException.
        return names.size();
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
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a null root the row's top-level layout_ attributes have no parent to apply against,
        // so the ListView gives it default layout params.
        View rowView = inflater.inflate(R.layout.listview_res_for_recent_activity, null);

        ImageView icon = (ImageView) rowView.findViewById(R.id.imageView_recent_activity_icon);
        TextView name = (TextView) rowView.findViewById(R.id.textView_recent_activity_name);
        TextView date = (TextView) rowView.findViewById(R.id.textView_recent_activity_date);

        icon.setImageResource(icons.get(position));
        name.setText(names.get(position));
        date.setText(dates.get(position));

        return rowView;
    }
}
