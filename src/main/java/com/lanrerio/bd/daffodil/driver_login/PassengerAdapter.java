/*
 * Builds a list row per passenger, showing the name, user id and amount found at the same index of
 * the three lists. Rows are reused when the list view passes one back.
 */
package com.lanrerio.bd.daffodil.driver_login;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanrerio.bd.daffodil.R;

import java.util.ArrayList;

/**
 * One row per passenger from the three parallel lists held by RouteStartedFragment. Changes to
 * those lists appear after notifyDataSetChanged.
 */
public class PassengerAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<String> names;
    private ArrayList<String> userIds;
    private ArrayList<String> amounts;

    public PassengerAdapter(Context context, ArrayList<String> names, ArrayList<String> userIds, ArrayList<String> amounts) {
        this.context = context;
        this.names = names;
        this.userIds = userIds;
        this.amounts = amounts;
    }

    @Override
    public int getCount() {
        // The count comes from names alone, so userIds and amounts must be at least as long, or
        // getView throws IndexOutOfBoundsException.
        return names.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the passenger's name; the id and amount are read only from their own lists.
        return names.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it follows the row's place, not the passenger, when the
        // lists are reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // A recycled row keeps its old text, but all three TextViews below are set on every call,
        // so none of it stays visible.
        if (row == null) {
            row = LayoutInflater.from(context).inflate(R.layout.listview_res_driver_passenger, parent, false);
        }

        TextView nameText = row.findViewById(R.id.textView_passenger_name);
        TextView idText = row.findViewById(R.id.textView_passenger_user_id);
        TextView amountText = row.findViewById(R.id.textView_passenger_amount);

        nameText.setText(names.get(position));
        idText.setText(userIds.get(position));
        amountText.setText(amounts.get(position));

        return row;
    }
}
