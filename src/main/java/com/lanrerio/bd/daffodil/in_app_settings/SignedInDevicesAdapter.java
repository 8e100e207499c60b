/*
 * Feeds the signed-in sessions list, with each row showing a session's name, sign-in time, and
 * city with country. The adapter keeps the list object handed to it, so rows refresh when the
 * activity changes that list in place and calls notifyDataSetChanged.
 */
package com.lanrerio.bd.daffodil.in_app_settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanrerio.bd.daffodil.R;

import java.util.ArrayList;

public class SignedInDevicesAdapter extends BaseAdapter {

    private Context context;
    /**
     * The constructor stores the caller's list here, so the row count and contents follow that
     * list.
     */
    private ArrayList<SignedInDevice> devices = new ArrayList<>();

    public SignedInDevicesAdapter(Context context, ArrayList<SignedInDevice> devices) {
        this.devices = devices;
        this.context = context;
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns no item object; getView reads the list directly instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Each call inflates a new row and fills its three labels from the session at this position.
     * For example, city "A" and country "B" give "Location: A, B", and the date is shown after
     * "Signed In Time: ".
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View resView;
        resView = inflater.inflate(R.layout.listview_res1_for_signed_in_device_list, null);

        TextView device = (TextView) resView.findViewById(R.id.textView_signed_in_device_name);
        TextView time = (TextView) resView.findViewById(R.id.textView_signed_in_device_time);
        TextView location = (TextView) resView.findViewById(R.id.textView_signed_in_device_location);

        device.setText(devices.get(position).getName());

        time.setText("Signed In Time: " + devices.get(position).getDate());

        location.setText("Location: " + devices.get(position).getCity() + ", " + devices.get(position).getCountry());

        return resView;
    }
}
