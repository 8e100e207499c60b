/*
 * Builds the pages of a training pager: position 0 gives the upcoming, 1 the running and 2 the
 * enrolled training fragment, each created fresh when requested, and the page count is whatever
 * the caller passed in.
 */
package com.lanrerio.bd.daffodil.course.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.lanrerio.bd.daffodil.skill_jobs.TrainingProgram.RunningTrainingFragment;
import com.lanrerio.bd.daffodil.skill_jobs.TrainingProgram.TrainingEnrolledFragment;
import com.lanrerio.bd.daffodil.skill_jobs.TrainingProgram.UpcomingTrainingFragment;

public class TrainingPagerAdapter extends FragmentPagerAdapter {

    int pageCount;

    public TrainingPagerAdapter(FragmentManager fm, int pageCount) {
        super(fm);

        this.pageCount = pageCount;
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public Fragment getItem(int position) {

        switch (position) {
            case 0:
                return new UpcomingTrainingFragment();

            case 1:
                return new RunningTrainingFragment();

            case 2:
                return new TrainingEnrolledFragment();


            // Any other position gives null, so the count passed in must stay at 3 or below.
            default: return null;
        }
    }
}
