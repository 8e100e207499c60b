/*
 * Binds six caller-owned lists to list rows by position: getCount follows amounts, and getView
 * inflates one row and fills four text views and two images from entry position of each list.
 */
package com.lanrerio.bd.daffodil;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * One row per transaction, read at the same index from the six lists the caller passes; the lists
 * are kept, not copied, so their changes show after notifyDataSetChanged.
 */
public class TransactionAdapter extends BaseAdapter {

    private Activity context;
    private ArrayList<String> amounts;
    private ArrayList<String> kiosks;
    private ArrayList<String> locations;
    private ArrayList<String> dateTimes;
    /**
     * Drawable resource ids, like typeIcons below; each row passes its entry to setImageResource.
     */
    private ArrayList<Integer> serviceIcons;
    private ArrayList<Integer> typeIcons;

    /**
     * Argument order matters: amounts, kiosks, locations, dateTimes, then the two icon lists; the
     * four string lists share a type, so swapping two of them compiles and shows the wrong text.
     */
    public TransactionAdapter(Activity context, ArrayList<String> amounts, ArrayList<String> kiosks,
                              ArrayList<String> locations, ArrayList<String> dateTimes,
                              ArrayList<Integer> serviceIcons, ArrayList<Integer> typeIcons) {
        this.context = context;
        this.amounts = amounts;
        this.kiosks = kiosks;
        this.locations = locations;
        this.dateTimes = dateTimes;
        this.serviceIcons = serviceIcons;
        this.typeIcons = typeIcons;
    }

    @Override
    public int getCount() {
        // The other five lists must be at least this long. For example, with three amounts and two
        // locations, drawing row 2 throws IndexOutOfBoundsException.
        return amounts.size();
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
        // Inflating against parent without attaching applies the row's own layout sizes and leaves
        // the attaching to the ListView.
        View row = inflater.inflate(R.layout.listview_res_for_transaction, parent, false);

        TextView amount = (TextView) row.findViewById(R.id.textView_transaction_amount);
        TextView kiosk = (TextView) row.findViewById(R.id.textView_transaction_kiosk);
        TextView location = (TextView) row.findViewById(R.id.textView_transaction_location);
        TextView dateTime = (TextView) row.findViewById(R.id.textView_transaction_date_time);
        ImageView serviceIcon = (ImageView) row.findViewById(R.id.imageView_transaction_service);
        ImageView typeIcon = (ImageView) row.findViewById(R.id.imageView_transaction_type);

        amount.setText(amounts.get(position));
        kiosk.setText(kiosks.get(position));
        location.setText(locations.get(position));
        dateTime.setText(dateTimes.get(position));
        serviceIcon.setImageResource(serviceIcons.get(position));
        typeIcon.setImageResource(typeIcons.get(position));

        return row;
    }
}
