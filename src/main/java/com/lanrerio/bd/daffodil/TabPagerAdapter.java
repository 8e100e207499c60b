/*
 * Feeds a ViewPager a fixed set of fragments added in order through addFragment. Each tab's title
 * is stored at the same index as its fragment. The adapter returns the stored fragment instances
 * themselves, so the page count always matches the number of addFragment calls.
 */
package com.lanrerio.bd.daffodil;

import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class TabPagerAdapter extends FragmentPagerAdapter
{
    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    public TabPagerAdapter(@NonNull FragmentManager fm)
    {
        super(fm);
    }

    @Override
    public int getCount()
    {
        return fragments.size();
    }

    /**
     * Call this before the adapter is attached to the pager, so getCount reflects every page.
     */
    public void addFragment(Fragment fragment, String title)
    {
        fragments.add(fragment);
        titles.add(title);
    }

    // No pager state is saved
    @Override
    public Parcelable saveState()
    {
        return null;
    }

    @NonNull
    @Override
    public Fragment getItem(int position)
    {
        // Returns the same stored instance each time, and a position outside the list throws.
        return fragments.get(position);
    }
}
