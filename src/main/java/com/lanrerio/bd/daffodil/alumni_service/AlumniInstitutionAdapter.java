/*
 * Adapts a list of Institution models to list rows showing a logo, name, address and alumni count.
 * Each getView call inflates a new row, loads the logo URL into its image view through Glide, and
 * fills the text fields from the item at that position. getItem returns null and getItemId 0, so
 * callers read items from their own list rather than through the adapter.
 */
package com.lanrerio.bd.daffodil.alumni_service;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.lanrerio.bd.daffodil.R;
import com.lanrerio.bd.daffodil.alumni_service.model.Institution;

import java.util.ArrayList;

public class AlumniInstitutionAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<Institution> institutionItems = new ArrayList<>();

    public AlumniInstitutionAdapter(Context c, ArrayList<Institution> item) {
        context = c;
        // Stores the caller's list reference, replacing the empty initial list, so the caller's
        // later changes appear after notifyDataSetChanged.
        institutionItems = item;
    }

    @Override
    public int getCount() {
        return institutionItems.size();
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
        // A new row is inflated on each call, and the passed-in view is not reused; with a null
        // parent the root's XML layout parameters are not applied by a parent.
        View v = layoutInflater.inflate(R.layout.listview_res1_for_alumni_institution_list, null);

        ImageView logoImageView = v.findViewById(R.id.imageView_alumni_institution_list);
        TextView nameTextView = v.findViewById(R.id.textView_alumni_institution_name);
        TextView addressTextView = v.findViewById(R.id.textView_alumni_institution_address);
        TextView alumniTextView = v.findViewById(R.id.textView_alumni_institution_our_alumni);

        //use glide here for loading image
        RequestBuilder<Bitmap> builder = Glide.with(context).asBitmap();
        // Glide loads the bitmap asynchronously and sets it on the image view when ready.
        builder.load(institutionItems.get(i).getLogoUrl());
        builder.into(logoImageView);

        nameTextView.setText(institutionItems.get(i).getName());
        addressTextView.setText(institutionItems.get(i).getAddress());
        // For a user count of 12 this reads "Our Alumni: 12".
        alumniTextView.setText("Our Alumni: " + institutionItems.get(i).getUserCount());

        return v;
    }
}
