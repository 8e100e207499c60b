/*
 * Shows a profile header followed by job entries, built from fixed data in loadJobs rather than
 * fetched. The list mixes types: position 0 holds the ProfileHeader and every later position holds
 * a JobItem, and the click handler relies on that order. Tapping a job copies its fields into a
 * Bundle and replaces the fragment container with ProfileUpdateJobFragment in update mode. It also
 * records a tag in AlumniServiceActivity.currentFragmentTag.
 */
package com.lanrerio.bd.daffodil.alumni_service;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.lanrerio.bd.daffodil.R;
import com.lanrerio.bd.daffodil.alumni_service.model.JobItem;
import com.lanrerio.bd.daffodil.alumni_service.model.ProfileHeader;

import java.util.ArrayList;

public class AlumniProfileFragment extends Fragment {
    private View rootView;
    private ListView jobList;
    /**
     * Holds both ProfileHeader and JobItem objects, hence the Object element type. The header must
     * stay first.
     */
    private ArrayList<Object> profileItems = new ArrayList<>();
    private AlumniProfileAdapter adapter;
    private TextView noJobsText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_fragment_alumni_profile, container, false);
        bindViews();
        // bindViews must run first, since loadJobs uses jobList and noJobsText.
        loadJobs();
        return rootView;
    }

    private void bindViews(){
        noJobsText = rootView.findViewById(R.id.no_job_assigned);
        jobList = rootView.findViewById(R.id.listView_alumni_profile_update_jobs);
    }

    private void loadJobs(){
        profileItems.add(new ProfileHeader("http","Jane Doe","jane.doe@mail.example","010000000000"));
        profileItems.add(new JobItem("","Northwind Software Ltd","Programmer","12 Sample Road Dhaka","1st January 2016","21th September2018","    Java serves as an all-purpose computer programming language. Java boasts of “write once, run anywhere” functionality, meaning that code written in Java can run on any device equipped with a Java virtual machine. The widespread use of the Java language makes it a critical competency for programmers."));
        // An empty end date marks a current job. ProfileUpdateJobFragment then checks its
        // currently working button and hides the end date row.
        profileItems.add(new JobItem("","Data-soft Bangladesh","Assistant Engineer","Shamoli, Dhaka","1st January 2019","","    Linux is a free, open-source software operating system. While originally developed for personal computers, Linux now operates on more platforms than any other system. Owing to this accessibility and ubiquity, expertise in Linux benefits computer programmers looking for a competitive edge over other candidates."));
        profileItems.add(new JobItem("","Data-soft Bangladesh","Assistant Engineer","Shamoli, Dhaka","1st January 2019","21th September2018","    Linux is a free, open-source software operating system. While originally developed for personal computers, Linux now operates on more platforms than any other system. Owing to this accessibility and ubiquity, expertise in Linux benefits computer programmers looking for a competitive edge over other candidates."));
        // The adapter is given getActivity() cast to AppCompatActivity, so the cast fails if the
        // host activity is not of that type.
        adapter = new AlumniProfileAdapter((AppCompatActivity)getActivity(),profileItems);
        // Once the adapter is attached, its count decides the no-jobs text below. With the header
        // and three jobs added here the count is 4, which is not under 2, so the text is hidden.
        jobList.setAdapter(adapter);
        // Only the profile header is in the list when there are no jobs
        noJobsText.setVisibility(adapter!= null && adapter.getCount() < 2 ? View.VISIBLE : View.GONE);
        jobList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 is the header, so taps on it are ignored. Every other position is
                // cast to JobItem.
                if(i != 0){
                    JobItem jobItem = (JobItem) profileItems.get(i);
                    Bundle bundle = new Bundle();
                    // The keys below must match those ProfileUpdateJobFragment reads. "update"
                    // makes it fill its fields from them, and "branch" carries the job's location.
                    bundle.putString("operation","update");
                    bundle.putString("company", jobItem.getCompany());
                    bundle.putString("branch", jobItem.getLocation());
                    bundle.putString("designation", jobItem.getDesignation());
                    bundle.putString("started", jobItem.getStartDate());
                    // For the second entry this is an empty string, which the update form reads as
                    // a current job.
                    bundle.putString("to", jobItem.getEndDate());
                    bundle.putString("desc", jobItem.getAbout());

                    ProfileUpdateJobFragment profileUpdateJobFragment = new ProfileUpdateJobFragment();

                    profileUpdateJobFragment.setArguments(bundle);

                    FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                    // Replacing rather than adding takes this fragment out of the container. The
                    // transaction is not added to the back stack.
                    ft.replace(R.id.alumni_service_fragment_container, profileUpdateJobFragment, "alumniProfileUpdate");
                    ft.commit();
                    // The static tag recorded here is "addJob", separate from the
                    // "alumniProfileUpdate" tag given to the transaction.
                    AlumniServiceActivity.currentFragmentTag = "addJob";
                }
            }
        });
    }
}
