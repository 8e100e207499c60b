/*
 * Sets up the gym screen on each creation: the toolbar's navigation icon finishes the activity,
 * and the fragment container gets a new GymVisitsFragment.
 */
package com.lanrerio.bd.daffodil;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * Hosts GymVisitsFragment under a toolbar whose back arrow closes the screen.
 */
public class GymServiceActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gym_service);

        Toolbar toolbar = (Toolbar) findViewById(R.id.gym_service_toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Replace, not add: on re-creation after a configuration change, a restored fragment in
        // the container is swapped for the new one instead of stacking.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.gym_service_fragment_container, new GymVisitsFragment())
                .commit();
    }
}
