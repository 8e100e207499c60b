/*
 * Builds the merchant panel screen: a back button that closes it, and three tabs (Orders, Stock,
 * History) kept in step with a swipeable pager. onCreate sets the layout, binds the views, wires
 * the button and adds the tabs. Only then does it build the pager, because the pager's adapter is
 * sized from the tab count. Tapping a tab moves the pager, and swiping a page moves the tab
 * selection.
 */
package com.lanrerio.bd.daffodil.merchant;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.lanrerio.bd.daffodil.R;

/**
 * Implements all three fragment listener interfaces because each of those fragments throws from
 * onAttach when its host lacks its interface.
 */
public class MerchantAccountActivity extends AppCompatActivity implements View.OnClickListener,
        OrdersFragment.OrdersListener, StockFragment.StockListener, HistoryFragment.HistoryListener {

    private ImageButton backButton;
    private TabLayout tabLayout;

    private void bindViews() {
        backButton = findViewById(R.id.merchant_panel_actionbar_back);
        tabLayout = findViewById(R.id.tablayout_merchant_admin);
    }

    private void setListeners() {
        backButton.setOnClickListener(this);
    }

    private void setupTabs() {
        TabLayout.Tab ordersTab = tabLayout.newTab();
        ordersTab.setText("Orders");
        tabLayout.addTab(ordersTab);

        TabLayout.Tab stockTab = tabLayout.newTab();
        stockTab.setText("Stock");
        tabLayout.addTab(stockTab);

        TabLayout.Tab historyTab = tabLayout.newTab();
        historyTab.setText("History");
        tabLayout.addTab(historyTab);

        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
    }

    private void setupViewPager() {

        final ViewPager viewPager = findViewById(R.id.viewPager_merchant_admin);

        // The page count comes from the tabs already added, which is 3 here; setupTabs must run
        // first or the adapter would be built with 0 pages.
        MerchantPagerAdapter viewPagerAdapter = new MerchantPagerAdapter(
                this.getSupportFragmentManager(),
                tabLayout.getTabCount());

        viewPager.setAdapter(viewPagerAdapter);

        // Links pager to tabs: swiping to page 2 selects the History tab. The tab listener below
        // handles the other direction.
        viewPager.setOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }
        });

    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.merchant_panel_actionbar_back) {
            this.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merchant_account);

        bindViews();
        setListeners();
        setupTabs();
        setupViewPager();
    }
}
