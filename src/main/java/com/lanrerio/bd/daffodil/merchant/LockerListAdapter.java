/*
 * Inflates a new row on every getView call, ignoring any row passed back for reuse, and fills it
 * with the name, address and availability at that position.
 */
package com.lanrerio.bd.daffodil.merchant;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanrerio.bd.daffodil.R;

import java.util.ArrayList;

/**
 * One row per locker, read at the same index from the three lists the caller passes; the lists
 * are kept, not copied, so their changes show after notifyDataSetChanged.
 */
public class LockerListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<String> names;
    private ArrayList<String> addresses;
    private ArrayList<String> availability;

    public LockerListAdapter(Context context, ArrayList<String> names, ArrayList<String> addresses,
                             ArrayList<String> availability) {
        this.context = context;
        this.names = names;
        this.addresses = addresses;
        this.availability = availability;
    }

    @Override
    public int getCount() {
        // The count is taken from names alone, so addresses and availability must be at least as
        // long, or getView throws IndexOutOfBoundsException.
        return names.size();
    }

    @Override
    public Object getItem(int position) {
        // No item or id is offered here, so a click handler must look up the lists by position
        // itself.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is never used, so scrolling inflates a fresh row each time.
        View row = LayoutInflater.from(context).inflate(R.layout.listview_res_for_locker, parent, false);

        TextView name = row.findViewById(R.id.textView_locker_list_name);
        TextView address = row.findViewById(R.id.textView_locker_list_address);
        TextView available = row.findViewById(R.id.textView_locker_list_availability);

        name.setText(names.get(position));
        address.setText(addresses.get(position));
        available.setText(availability.get(position));

        return row;
    }
}
