/*
 * Shows the parking service screen. onCreate inflates the layout, places one fragment in the
 * container chosen by the static initialFragment key, and makes the header back button finish the
 * activity. "reg" shows the registration fragment and "showList" the info fragment; any other
 * value commits an empty transaction and leaves the container as inflated.
 */
package com.lanrerio.bd.daffodil;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

public class ParkingStatusActivity extends AppCompatActivity{

    private ImageButton backButton;
    /**
     * Static, so one value is shared by every instance for the life of the process.
     */
    private static String initialFragment = "showList";

    private void showInitialFragment() {
        Fragment fragment;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        if(initialFragment.equals("reg")) {
            fragment = new ParkingRegistrationFragment();
            transaction.replace(R.id.parking_service_fragment_container, fragment);
        } else if(initialFragment.equals("showList")) {
            fragment = new ParkingInfoFragment();
            transaction.replace(R.id.parking_service_fragment_container, fragment);
        }

        // Commits even when neither branch matched.
        transaction.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parking_status);

        backButton = (ImageButton) findViewById(R.id.parking_service_actionbar_back);
        // Runs after setContentView so that the fragment container exists.
        showInitialFragment();

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }
}
