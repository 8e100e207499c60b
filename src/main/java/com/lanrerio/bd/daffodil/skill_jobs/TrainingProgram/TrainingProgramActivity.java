/*
 * Hosts three course tabs in a ViewPager, a sliding panel holding a web view for course details,
 * and an enroll button. onCreate binds the views, then builds the tabs and the pager, which are
 * kept in step by listeners in both directions. openEnrollment reads the static selectedCourse and
 * starts TrainingEnrollConfirmActivity with its id, name and net fee. Back first collapses an
 * expanded panel before leaving.
 */
package com.lanrerio.bd.daffodil.skill_jobs.TrainingProgram;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.lanrerio.bd.daffodil.R;
import com.lanrerio.bd.daffodil.course.adapter.TrainingPagerAdapter;
import com.lanrerio.bd.daffodil.course.model.CourseItem;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

public class TrainingProgramActivity extends AppCompatActivity
        implements View.OnClickListener, UpcomingTrainingFragment.UpcomingFragmentListener,
        RunningTrainingFragment.RunningFragmentListener, TrainingEnrolledFragment.OnFragmentInteractionListener {
    private ImageButton backButton;
    private LinearLayout enrollButton;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    /**
     * These are static so the tab fragments can reach the shared panel, web view and current
     * selection. They point at this activity's views until the next onCreate replaces them, and
     * the views are let go when this activity is destroyed.
     */
    public static WebView detailsWebView;
    public static SlidingUpPanelLayout slidingPanel;
    public static CourseItem selectedCourse;

    private void bindViews() {
        detailsWebView = findViewById(R.id.webView_training_program_details);
        // A plain WebViewClient keeps links loading inside this web view instead of handing them
        // to another app.
        detailsWebView.setWebViewClient(new WebViewClient());
        enrollButton = findViewById(R.id.linearLayout_training_program_enroll_course);
        backButton = findViewById(R.id.training_program_actionbar_back);
        tabLayout = findViewById(R.id.tabLayout_training_program);
        viewPager = findViewById(R.id.viewPager_training_program);

        slidingPanel = findViewById(R.id.sliding_up_training_program);
        // With touch disabled, the panel moves only through setPanelState calls, not by dragging.
        slidingPanel.setTouchEnabled(false);

        backButton.setOnClickListener(this);
        enrollButton.setOnClickListener(this);
    }

    private void setupTabs() {
        TabLayout.Tab tab = tabLayout.newTab();
        tab.setText("Up Coming");
        tabLayout.addTab(tab);

        tab = tabLayout.newTab();
        tab.setText("Running");
        tabLayout.addTab(tab);

        tab = tabLayout.newTab();
        tab.setText("Enrolled");
        tabLayout.addTab(tab);

        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        setupPager();
    }

    private void setupPager() {
        // The adapter gets the tab count, three after the tabs added above.
        TrainingPagerAdapter pagerAdapter = new TrainingPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(pagerAdapter);
        // Page swipes update the selected tab, and the tab listener below moves the pager on tap,
        // so the two stay matched.
        viewPager.setOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }
        });
    }

    private void openEnrollment() {
        Intent intent = new Intent(this, TrainingEnrollConfirmActivity.class);
        // selectedCourse is null until something assigns it. Tapping enroll before that shows a
        // toast instead of opening the form.
        if (TrainingProgramActivity.selectedCourse != null) {
            intent.putExtra("courseId", TrainingProgramActivity.selectedCourse.getId());
            intent.putExtra("courseName", TrainingProgramActivity.selectedCourse.getName());
            // The net fee becomes the "courseFee" extra, which the confirm screen both shows and
            // sends.
            intent.putExtra("courseFee", TrainingProgramActivity.selectedCourse.getNetFees());
            startActivity(intent, ActivityOptions.makeCustomAnimation(TrainingProgramActivity.this,
                    R.anim.activity_to_left, R.anim.activity_to_right).toBundle());
        } else {
            Toast.makeText(this, "Select A Course First.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.entry_from_left, R.anim.exit_to_right);
    }

    @Override
    public void onBackPressed() {
        // Back first collapses an expanded panel, and only closes the screen when the panel is
        // already collapsed.
        if (slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            onBackPressed();
        } else if (v == enrollButton) {
            openEnrollment();
            // The panel is collapsed after starting enrollment, so it is closed when the user
            // returns.
            if (slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
                slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_training_program);
        bindViews();
        // setupTabs needs tabLayout and viewPager, which bindViews finds.
        setupTabs();
    }

    @Override
    protected void onDestroy() {
        // A newer screen may already have put its own views here.
        if (slidingPanel == findViewById(R.id.sliding_up_training_program)) {
            detailsWebView = null;
            slidingPanel = null;
        }
        super.onDestroy();
    }
}
