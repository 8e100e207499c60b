/*
 * Renders an alumni profile from a mixed list in which a ProfileHeader item becomes a header row
 * and every other item is treated as a JobItem row. The header row's two buttons replace the
 * activity's alumni fragment container with either the job-adding fragment or the basic-info
 * update fragment, then set AlumniServiceActivity.currentFragmentTag, which that activity's back
 * handling reads to return to the profile. Job rows hide their end-date and description lines when
 * those strings are empty.
 */
package com.lanrerio.bd.daffodil.alumni_service;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.lanrerio.bd.daffodil.R;
import com.lanrerio.bd.daffodil.alumni_service.model.JobItem;
import com.lanrerio.bd.daffodil.alumni_service.model.ProfileHeader;

import java.util.ArrayList;

public class AlumniProfileAdapter extends BaseAdapter {

    private AppCompatActivity activity;
    private ArrayList<Object> profileItems = new ArrayList<>();

    public AlumniProfileAdapter(AppCompatActivity c, ArrayList<Object> item) {
        activity = c;
        // The host activity is kept so rows can reach its fragment manager and the layout
        // inflater.
        profileItems = item;
    }

    private void openAddJobFragment() {

        Bundle bundle = new Bundle();
        // The "operation" argument of "add" is passed to ProfileUpdateJobFragment.
        bundle.putString("operation", "add");

        Fragment fragment = new ProfileUpdateJobFragment();
        fragment.setArguments(bundle);
        FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.alumni_service_fragment_container, fragment, "alumniProfileUpdate");
        // The transaction is not added to the back stack, so returning depends on the tag set
        // below.
        fragmentTransaction.commit();

        // "addJob" makes AlumniServiceActivity.onBackPressed show the profile again.
        AlumniServiceActivity.currentFragmentTag = "addJob";

    }

    private void openBasicInfoUpdateFragment() {
        Bundle bundle = new Bundle();
        bundle.putString("imageUrl", "");

        Fragment fragment = new BasicInfoUpdateFragment();
        fragment.setArguments(bundle);
        FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.alumni_service_fragment_container, fragment, "alumniBasicInfoUpdate");
        fragmentTransaction.commit();

        // "basicInfoUp" is mapped back to the profile by the activity's back handling, the same as
        // "addJob".
        AlumniServiceActivity.currentFragmentTag = "basicInfoUp";

    }

    @Override
    public int getCount() {
        return profileItems.size();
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

        LayoutInflater layoutInflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v;

        // The item type picks the layout: a ProfileHeader gets the basic-info row with its
        // buttons.
        if(profileItems.get(i) instanceof ProfileHeader) {
            ProfileHeader profileHeader = (ProfileHeader) profileItems.get(i);

            v = layoutInflater.inflate(R.layout.listview_res_for_alumni_job_profile_basic_info, null);

            TextView nameTextView = v.findViewById(R.id.textView_alumni_update_profile_name);
            TextView emailTextView = v.findViewById(R.id.textView_alumni_update_profile_email);
            TextView phoneTextView = v.findViewById(R.id.textView_alumni_update_profile_phone);
            TextView addJobButton = v.findViewById(R.id.textView_alumni_profile_add_job);
            ImageView updateBasicInfoButton = v.findViewById(R.id.imageView_alumni_update_basic_info);

            nameTextView.setText(profileHeader.getName());
            emailTextView.setText(profileHeader.getEmail());
            phoneTextView.setText(profileHeader.getPhone());

            addJobButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openAddJobFragment();
                }
            });

            updateBasicInfoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openBasicInfoUpdateFragment();
                }
            });

        }else {

            // Any non-header item is cast to JobItem, so an item of another type throws
            // ClassCastException.
            JobItem jobItem = (JobItem) profileItems.get(i);

            v = layoutInflater.inflate(R.layout.listview_res_for_alumni_job_profile, null);

            TextView titleTextView = v.findViewById(R.id.textView_alumni_job_title_designation);
            TextView startedFromTextView = v.findViewById(R.id.textView_alumni_job_started_from);
            TextView toTextView = v.findViewById(R.id.textView_alumni_job_to);
            TextView aboutJobTextView = v.findViewById(R.id.textView_alumni_job_about);

            // Designation "Lead", company "Co" and location "City" give "Lead at Co, City".
            titleTextView.setText(jobItem.getDesignation() + " at " + jobItem.getCompany() + ", " + jobItem.getLocation());
            startedFromTextView.setText("From " + jobItem.getStartDate());

            // An empty end date hides the "To" line instead of showing "To " alone.
            if (jobItem.getEndDate().equals("")) {
                toTextView.setVisibility(View.GONE);
            } else {
                toTextView.setText("To " + jobItem.getEndDate());
            }

            // An empty description hides its text view entirely.
            if (jobItem.getAbout().equals("")) {
                aboutJobTextView.setVisibility(View.GONE);
            } else {
                aboutJobTextView.setText(jobItem.getAbout());
            }
        }
        return v;
    }
}
