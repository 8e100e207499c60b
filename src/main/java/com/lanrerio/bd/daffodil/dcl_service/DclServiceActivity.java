package com.lanrerio.bd.daffodil.dcl_service;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.lanrerio.bd.daffodil.R;

/**
 * Hosts the service complaint screens: the complaint list first, then a new query form or the chat
 * of one complaint on top of it.
 */
public class DclServiceActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * The complaint chosen in the list, set before the chat opens: its id, its student's id and
     * its status.
     */
    public static String selectedComplainId;
    public static String selectedStudentId;
    public static String selectedStatus;

    /**
     * Set in onCreate. showFragment uses it, so it points at the most recently created instance.
     */
    private static DclServiceActivity activity;
    private ImageButton backButton;

    /**
     * Replaces the shown screen with the given one; back returns to the screen before it.
     */
    public static void showFragment(Fragment fragment) {
        // Valid only after onCreate has run at least once.
        FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.dcl_service_fragment_container, fragment);
        // The back stack lets back, and onBackPressed in the forms, return to the screen
        // underneath.
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    @Override
    public void onClick(View view) {
        if (view == backButton) {
            // This takes the system back path: it pops the back stack first and finishes the
            // activity when the stack is empty.
            onBackPressed();
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.entry_from_left, R.anim.exit_to_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dcl_service);
        activity = this;

        backButton = findViewById(R.id.dcl_service_actionbar_back);
        backButton.setOnClickListener(this);

        // After a restart the fragment manager brings back the screens that were shown.
        if (savedInstanceState == null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            // Not added to the back stack, so back on the list finishes the activity.
            fragmentTransaction.replace(R.id.dcl_service_fragment_container, new PreviousQueriesFragment());
            fragmentTransaction.commit();
        }
    }
}
