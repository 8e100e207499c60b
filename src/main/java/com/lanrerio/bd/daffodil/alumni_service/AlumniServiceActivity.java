/*
 * Hosts the alumni screens in one fragment container and does its own back navigation. Fragments
 * are swapped with replace and never added to the back stack, so the static currentFragmentTag,
 * written here and by AlumniProfileAdapter, decides where back goes: from the profile or alumni
 * list to institutions, and from job or basic-info editing to the profile. The static busy flag
 * blocks both back and the toolbar buttons while true. The profile-update button is shown on the
 * institutions screen and hidden on the profile.
 */
package com.lanrerio.bd.daffodil.alumni_service;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.lanrerio.bd.daffodil.R;

public class AlumniServiceActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Static and shared with the adapters; onCreate sets it to "" before any back press, since
     * onBackPressed calls equals on it.
     */
    public static String currentFragmentTag;
    /**
     * While true, onBackPressed and onClick ignore input entirely.
     */
    public static boolean busy = false;
    private ImageButton backButton;
    private ImageButton profileUpdateButton;

    private void initViews() {
        backButton = findViewById(R.id.alumni_actionbar_back);
        profileUpdateButton = findViewById(R.id.imageButton_alumni_profile_update);

        backButton.setOnClickListener(this);
        profileUpdateButton.setOnClickListener(this);

    }

    private void showInstitutionsFragment() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.alumni_service_fragment_container, new InstitutionListFragment(), "institutions");
        fragmentTransaction.commit();
    }

    private void showAlumniProfileFragment() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.alumni_service_fragment_container, new AlumniProfileFragment(), "alumniProfile");
        fragmentTransaction.commit();
    }

    @Override
    public void onBackPressed() {
        if(!busy) {
            // "profile" and "alumniList" both lead back to institutions, where the profile button
            // reappears and the tag is reset.
            if (currentFragmentTag.equals("profile") || currentFragmentTag.equals("alumniList")) {
                showInstitutionsFragment();
                profileUpdateButton.setVisibility(View.VISIBLE);
                currentFragmentTag = "";
            } else if (currentFragmentTag.equals("addJob") || currentFragmentTag.equals("basicInfoUp")) {
                showAlumniProfileFragment();
                profileUpdateButton.setVisibility(View.GONE);
                currentFragmentTag = "profile";
            } else {
                // Any other tag, including "" on the institutions screen, falls through to the
                // default back behaviour.
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onClick(View view) {

        if(!busy) {
            // Views are matched by identity with the bound buttons; the back button reuses
            // onBackPressed, which checks busy again.
            if (view == backButton) {
                onBackPressed();
            } else if (view == profileUpdateButton) {
                showAlumniProfileFragment();
                profileUpdateButton.setVisibility(View.GONE);
                currentFragmentTag = "profile";
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alumni_service);

        showInstitutionsFragment();
        currentFragmentTag = "";

        initViews();
    }
}
