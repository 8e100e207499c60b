/*
 * Runs a merchant screen with three pages (products, cart and orders) behind a ViewPager and three
 * text tabs. onCreate looks up the views, shows the merchant name from the launching intent's
 * extras, wires the clicks and page changes, and then fills the pager. The product, cart and order
 * lists and the VAT figure are public static fields, so any class can reach them and they outlive
 * this activity. clearLists empties the three lists when the screen is left by the back key or the
 * header back button.
 */
package com.lanrerio.bd.daffodil;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.lanrerio.bd.daffodil.merchant_service.products.MerchantProductFragment;
import com.lanrerio.bd.daffodil.merchant_service.products.Product;

import java.util.ArrayList;

public class MerchantsActivity extends AppCompatActivity implements View.OnClickListener{

    /**
     * Static lists keep their entries across activity instances until clearLists runs.
     */
    public static ArrayList<Product> products = new ArrayList<>();
    public static ArrayList<Object> cartItems = new ArrayList<>();
    public static ArrayList<MerchantOrder> orders = new ArrayList<>();
    /**
     * Held as a string, not a number.
     */
    public static String vatPercentage = "3.5";

    private TextView merchantNameView;
    private ViewPager viewPager;
    private ImageButton backButton;
    private TextView productTab, cartTab, ordersTab;

    private TabPagerAdapter pagerAdapter;

    /**
     * Page indices follow the addFragment order: 0 products, 1 cart, 2 orders. The product tab is
     * highlighted here because updateTabColors runs only on scroll.
     */
    private void setupViewPager(ViewPager viewPager) {
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());

        pagerAdapter.addFragment(new MerchantProductFragment(), "MerchantProductFragment");
        pagerAdapter.addFragment(new MyCartFragment(), "MerchantMyCartFragment");
        pagerAdapter.addFragment(new MyOrdersFragment(), "MerchantMyOrdersFragment");

        viewPager.setAdapter(pagerAdapter);
        productTab.setBackgroundColor(getResources().getColor(R.color.colorBlueLightAdd));

    }

    private void selectPage(int pageIndex) {
        viewPager.setCurrentItem(pageIndex);
    }

    /**
     * Highlights exactly one of the three tabs; an index outside 0 to 2 changes nothing.
     */
    private void updateTabColors(int pageIndex) {
        switch (pageIndex) {
            case 0:
                cartTab.setBackgroundColor(getResources().getColor(R.color.colorBlueLight2Add));
                ordersTab.setBackgroundColor(getResources().getColor(R.color.colorBlueLight2Add));
                productTab.setBackgroundColor(getResources().getColor(R.color.colorBlueLightAdd));
                break;
            case 1:
                productTab.setBackgroundColor(getResources().getColor(R.color.colorBlueLight2Add));
                ordersTab.setBackgroundColor(getResources().getColor(R.color.colorBlueLight2Add));
                cartTab.setBackgroundColor(getResources().getColor(R.color.colorBlueLightAdd));
                break;
            case 2:
                cartTab.setBackgroundColor(getResources().getColor(R.color.colorBlueLight2Add));
                productTab.setBackgroundColor(getResources().getColor(R.color.colorBlueLight2Add));
                ordersTab.setBackgroundColor(getResources().getColor(R.color.colorBlueLightAdd));
                break;
        }
    }

    /**
     * Calling removeAll with the list itself empties it. Because the lists are static, skipping
     * this would carry the entries into the next merchant screen.
     */
    private void clearLists() {
        cartItems.removeAll(cartItems);
        orders.removeAll(orders);
        products.removeAll(products);
    }

    private void initViews() {
        backButton = (ImageButton) findViewById(R.id.merchant_actionbar_back);
        merchantNameView = (TextView) findViewById(R.id.merchant_name_header);
        viewPager = (ViewPager) findViewById(R.id.fragment_container_merchants);
        productTab = (TextView) findViewById(R.id.fragment_pager_product);
        cartTab = (TextView) findViewById(R.id.fragment_pager_my_cart);
        ordersTab = (TextView) findViewById(R.id.fragment_pager_my_orders);
    }

    private void setPageChangeListener() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int pagePosition, float positionOffset, int positionOffsetPixels) {
                updateTabColors(pagePosition);
            }

            @Override
            public void onPageSelected(int position) {
                selectPage(position);
            }

            @Override
            public void onPageScrollStateChanged(int value) {
            }
        });
    }

    /**
     * Expects string extras "merchantName" and "merchantId" on the starting intent.
     */
    private void readMerchantExtras() {
        Intent i = getIntent();
        Bundle bundle = i.getExtras();
        merchantNameView.setText(bundle.getString("merchantName"));
        String merchantId = bundle.getString("merchantId");
    }

    private void setClickListeners() {
        backButton.setOnClickListener(this);
        productTab.setOnClickListener(this);
        cartTab.setOnClickListener(this);
        ordersTab.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // Clears the lists before the default back handling so that both ways out drop the shared
        // state.
        clearLists();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merchants);

        initViews();
        // Must follow initViews, since it writes into merchantNameView.
        readMerchantExtras();
        setClickListeners();
        setPageChangeListener();

        setupViewPager(viewPager);
    }

    @Override
    public void onClick(View v) {
        // Tab ids map to the pager indices set in setupViewPager.
        switch(v.getId()) {

            case R.id.merchant_actionbar_back:
                clearLists();
                finish();
                break;

            case R.id.fragment_pager_product:
                selectPage(0);
                break;

            case R.id.fragment_pager_my_cart:
                selectPage(1);
                break;

            case R.id.fragment_pager_my_orders:
                selectPage(2);
                break;
        }

    }
}
