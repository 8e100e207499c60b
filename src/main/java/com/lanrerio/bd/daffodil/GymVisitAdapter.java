/*
 * Binds three caller-owned string lists to list rows by position: getCount follows names, and
 * getView reads entry position from each list to fill one row's three text views.
 */
package com.lanrerio.bd.daffodil;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * One row per gym visit, read at the same index from the three lists the caller passes; the lists
 * are kept, not copied, so their changes show after notifyDataSetChanged.
 */
public class GymVisitAdapter extends BaseAdapter {

    /**
     * An Activity rather than a plain Context, because getView uses its getLayoutInflater.
     */
    private Activity context;
    private ArrayList<String> names;
    private ArrayList<String> locations;
    private ArrayList<String> dateTimes;

    public GymVisitAdapter(Activity context, ArrayList<String> names, ArrayList<String> locations,
                           ArrayList<String> dateTimes) {
        this.context = context;
        this.names = names;
        this.locations = locations;
        this.dateTimes = dateTimes;
    }

    @Override
    public int getCount() {
        // The other two lists must hold at least this many entries, or getView throws
        // IndexOutOfBoundsException for the missing row.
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
        LayoutInflater inflater = context.getLayoutInflater();
        // Passing parent with attach false applies the row layout's own sizes while leaving the
        // attaching to the ListView.
        View row = inflater.inflate(R.layout.listview_res_for_gym_visit, parent, false);

        TextView name = (TextView) row.findViewById(R.id.textView_gym_visit_name);
        TextView location = (TextView) row.findViewById(R.id.textView_gym_visit_location);
        TextView dateTime = (TextView) row.findViewById(R.id.textView_gym_visit_date_time);

        name.setText(names.get(position));
        location.setText(locations.get(position));
        dateTime.setText(dateTimes.get(position));

        return row;
    }
}
