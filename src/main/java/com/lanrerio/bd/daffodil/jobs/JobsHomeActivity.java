/*
 * Shows the jobs home screen by inflating its layout when the activity is created, and holds no
 * other logic or state.
 */
package com.lanrerio.bd.daffodil.jobs;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.lanrerio.bd.daffodil.R;

public class JobsHomeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jobs_home);
    }
}
