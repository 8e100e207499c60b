/*
 * Adapts a list of Alumni models to list rows with a round profile photo, name, email, phone,
 * institution name and program. Each getView call inflates a new row, starts a Glide bitmap load
 * of the photo URL into a CircleImageView, and fills the text views from the item at that
 * position. getItem returns null and getItemId 0, so item data is read from the caller's list
 * rather than through the adapter.
 */
package com.lanrerio.bd.daffodil.alumni_service;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.lanrerio.bd.daffodil.R;
import com.lanrerio.bd.daffodil.alumni_service.model.Alumni;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class AlumniListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<Alumni> alumniItems = new ArrayList<>();

    public AlumniListAdapter(Context c, ArrayList<Alumni> item) {
        context = c;
        // Keeps the caller's list reference, so changes the caller makes to it show after
        // notifyDataSetChanged.
        alumniItems = item;
    }

    @Override
    public int getCount() {
        return alumniItems.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The passed-in view is not reused; each call inflates a fresh row.
        View v = layoutInflater.inflate(R.layout.listview_res1_for_alumni_list, null);

        CircleImageView profileImageView = v.findViewById(R.id.imageView_alumni_photo);
        TextView nameTextView = v.findViewById(R.id.textView_alumni_name);
        TextView emailTextView = v.findViewById(R.id.textView_alumni_email);
        TextView contactTextView = v.findViewById(R.id.textView_alumni_phone);
        TextView institutionNameTextView = v.findViewById(R.id.textView_alumni_inst_name);
        TextView programTextView = v.findViewById(R.id.textView_alumni_program);

        //use glide here for loading image
        RequestBuilder<Bitmap> builder = Glide.with(context).asBitmap();
        // The load runs asynchronously through Glide and fills the circular image view once the
        // bitmap arrives.
        builder.load(alumniItems.get(i).getPhotoUrl());
        builder.into(profileImageView);

        nameTextView.setText(alumniItems.get(i).getName());
        emailTextView.setText(alumniItems.get(i).getEmail());
        // Phone and program get fixed prefixes, as in "Phone: " followed by the number.
        contactTextView.setText("Phone: " + alumniItems.get(i).getPhone());
        institutionNameTextView.setText(alumniItems.get(i).getInstitutionName());
        programTextView.setText("Program: " + alumniItems.get(i).getProgram());

        return v;
    }
}
