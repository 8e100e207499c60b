/*
 * Creates the merchant panel's pages by position, making a new fragment each time the pager asks
 * for one.
 */
package com.lanrerio.bd.daffodil.merchant;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * Pages of the merchant panel: 0 Orders, 1 Stock, 2 History.
 */
public class MerchantPagerAdapter extends FragmentPagerAdapter {

    /**
     * Set by the caller. Only positions 0 to 2 have pages, so a value above 3 makes getItem return
     * null for the extra positions.
     */
    int pageCount;

    public MerchantPagerAdapter(FragmentManager fm, int pageCount) {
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
                return new OrdersFragment();

            case 1:
                return new StockFragment();

            case 2:
                return new HistoryFragment();

            default: return null;
        }
    }
}
