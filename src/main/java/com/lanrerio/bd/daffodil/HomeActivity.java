/*
 * Runs the main screen: a navigation drawer, four swipeable pages and a row of four text tabs that
 * follow the pager. onCreate sets up the toolbar and drawer, builds an HTTP stack through
 * SslSocketFactoryProvider, looks up the tabs and pager, and fills the pager in setupViewPager. It
 * then routes tab clicks and page changes through selectPage and updateTabColors. Drawer items
 * switch pages, open other activities, show the promo dialog or the guided tour, or call signOut,
 * which sends an authorized GET request through VolleyStackManager with the stored token. Leaving
 * with the back key takes two presses within two seconds.
 */
package com.lanrerio.bd.daffodil;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;

import com.google.android.material.navigation.NavigationView;
import com.lanrerio.bd.daffodil.contact_sharing.ActivityContactSharing;
import com.lanrerio.bd.daffodil.faq.FAQActivity;
import com.lanrerio.bd.daffodil.in_app_settings.SecurityActivity;
import com.lanrerio.bd.daffodil.notice_board.DiuNoticeActivity;
import com.lanrerio.bd.daffodil.guideline.ShowcaseGuide;
import com.lanrerio.bd.daffodil.network.SslSocketFactoryProvider;
import com.lanrerio.bd.daffodil.network.FakeStyleTypefaceSpan;
import com.lanrerio.bd.daffodil.network.StringDecoder;
import com.lanrerio.bd.daffodil.network.UiUtils;
import com.lanrerio.bd.daffodil.network.UserDataStore;
import com.lanrerio.bd.daffodil.network.VolleyStackManager;
import com.lanrerio.bd.daffodil.virtualcard.VirtualIdFragment;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Reassigned each time initViews runs.
     */
    public ViewPager viewPager;
    /**
     * Tabs for pages 0 to 3, in the order setupViewPager adds the fragments.
     */
    private TextView walletTab, payTab, transactionTab, virtualIdTab;
    private TextView headerNameView, headerEmailView;
    /**
     * Set by the first back press and cleared 2000 ms later by a posted runnable.
     */
    private boolean exitPressedOnce = false;
    /**
     * Built in onCreate before any sign-out request, then passed to VolleyStackManager on each
     * request.
     */
    private HurlStack httpStack;
    SslSocketFactoryProvider sslProvider;
    NavigationView navigationView;
    private Typeface typeface;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        // Must exist before createSslHttpStack is called further down in onCreate.
        sslProvider = new SslSocketFactoryProvider();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Links the drawer to the toolbar's navigation icon; syncState then makes the icon match
        // the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        applyFontToMenu(navigationView.getMenu());

        navigationView.setNavigationItemSelectedListener(this);
        // Marks the first drawer item as checked at start.
        navigationView.getMenu().getItem(0).setChecked(true);
        httpStack = sslProvider.createSslHttpStack(this);

        // initViews must come before setupViewPager, which reads the viewPager field and colors
        // walletTab.
        initViews();
        setupViewPager(viewPager);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int pagePosition, float positionOffset, int positionOffsetPixels) {
                // Fires repeatedly while the user swipes, passing the index of the leftmost
                // visible page, so the tab highlight follows the swipe before the page settles.
                updateTabColors(pagePosition);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                selectPage(position);
            }
        });

        // Tab indices 0 to 3 match the order of the addFragment calls in setupViewPager.
        walletTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPage(0);
            }
        });

        payTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPage(1);
            }
        });

        transactionTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPage(2);
            }
        });

        virtualIdTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPage(2);
                selectPage(3);
            }
        });

        // Needs navigationView, which was assigned earlier in onCreate.
        loadNavigationHeader();

    }

    /**
     * Styles one level of submenus: each child gets the font before its parent item, and deeper
     * nesting is not visited. An empty menu leaves the loop at once.
     */
    private void applyFontToMenu(Menu m) {
        for (int i = 0; i < m.size(); i++) {
            MenuItem mi = m.getItem(i);
            SubMenu subMenu = mi.getSubMenu();
            if (subMenu != null && subMenu.size() > 0) {
                for (int j = 0; j < subMenu.size(); j++) {
                    MenuItem subMenuItem = subMenu.getItem(j);
                    applyFontToMenuItem(subMenuItem);
                }
            }
            applyFontToMenuItem(mi);
        }
    }

    /**
     * Loads the typeface from assets on every call, so a menu of n items and children causes n
     * loads. The span covers the whole title with inclusive flags, so text later added at either
     * end takes the font too.
     */
    private void applyFontToMenuItem(MenuItem mi) {
        final String FONT_PATH = "font/century_gothic.ttf";
        Typeface font = Typeface.createFromAsset(getAssets(), FONT_PATH);
        SpannableString spannableString = new SpannableString(mi.getTitle());
        spannableString.setSpan(new FakeStyleTypefaceSpan("", font), 0, spannableString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        mi.setTitle(spannableString);
    }

    /**
     * Reassigns all five fields; applyTypeface needs the four tabs set first.
     */
    private void initViews() {
        walletTab = (TextView) findViewById(R.id.fragment_pager_wallet);
        payTab = (TextView) findViewById(R.id.fragment_pager_pay);
        transactionTab = (TextView) findViewById(R.id.fragment_pager_transaction);
        virtualIdTab = (TextView) findViewById(R.id.fragment_pager_virtual_id);
        viewPager = (ViewPager) findViewById(R.id.fragment_container);

        applyTypeface();
    }

    /**
     * Builds a dialog from a custom layout that holds its own submit and cancel buttons, so the
     * listeners dismiss the dialog themselves. The dialog is final so the anonymous listeners can
     * capture it. An empty code shows a toast and leaves the dialog open. Any non-empty code is
     * sent nowhere: it only shows a notice and closes the dialog.
     */
    private void showPromoCodeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.alert_dialog_promo_code, null);
        final EditText promoCodeInput = (EditText) dialogView.findViewById(R.id.textView_promo_code);
        Button promoCodeSubmit = (Button) dialogView.findViewById(R.id.btn_promo_submit);
        Button promoCodeCancel = (Button) dialogView.findViewById(R.id.btn_promo_submit_cancle);
        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();

        promoCodeSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String promoCode = promoCodeInput.getText().toString();
                if (promoCode.isEmpty()) {
                    Toast.makeText(getApplicationContext(), "Empty", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), "Promo code is not enabled yet.", Toast.LENGTH_LONG).show();
                    dialog.dismiss();
                }
            }
        });

        promoCodeCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Uses the same asset path as applyFontToMenuItem and keeps the result in the typeface field.
     */
    private void applyTypeface() {
        typeface = Typeface.createFromAsset(this.getAssets(),"font/century_gothic.ttf");
        walletTab.setTypeface(typeface);
        payTab.setTypeface(typeface);
        transactionTab.setTypeface(typeface);
        virtualIdTab.setTypeface(typeface);
    }

    /**
     * Reads the name and email from a UserDataStore opened with the "GET" mode string and shows
     * them in the drawer's first header view.
     */
    private void loadNavigationHeader() {
        UserDataStore dataStore = new UserDataStore(HomeActivity.this, "GET");
        View headerView = navigationView.getHeaderView(0);
        headerNameView = (TextView) headerView.findViewById(R.id.navigation_header_uName);
        headerEmailView = (TextView) headerView.findViewById(R.id.navigation_header_uEmail);

        headerNameView.setText(dataStore.getName());
        headerEmailView.setText(dataStore.getEmail());
    }

    private void signOut() {
        // The endpoint is kept encoded and decoded by StringDecoder at call time.
        final String url = StringDecoder.decode("aHR0cHM6Ly9hcGkuMWNhcmQuY29tLmJkL2xvZ291dA==");

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Built first so that both the success and the non-success branch reach
                        // startActivity. A response without a "message" key throws JSONException,
                        // which is only printed, so the user stays here with no toast.
                        Intent i = new Intent(HomeActivity.this, StartingActivity.class);
                        try {
                            if(response.getString("message").equals("success")) {
                                finish();
                                // On success the store is constructed with the "SIGNOUT" mode
                                // string.
                                new UserDataStore(HomeActivity.this, "SIGNOUT");
                                Toast.makeText(getApplicationContext(),
                                        "Successfully Singed Out", Toast.LENGTH_LONG).show();
                            }else {
                                Toast.makeText(getApplicationContext(),
                                        "Authentication Failed", Toast.LENGTH_LONG).show();
                            }

                            startActivity(i);
                            finish();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network or server error UiUtils turns the VolleyError into a
                        // message, and the screen stays open.
                        String message = UiUtils.getErrorMessage(error);
                        Toast.makeText(HomeActivity.this, message, Toast.LENGTH_LONG).show();
                    }
                }) {

            @Override
            public Map<String, String> getHeaders() {
                UserDataStore dataStore = new UserDataStore(HomeActivity.this, "GET");
                String userToken = dataStore.getToken();
                Map<String, String> headerParam = new HashMap<>();
                headerParam.put("Accept", "application/json");
                headerParam.put("Authorization", userToken);
                return headerParam;
            }
        };

        // 7500 ms timeout, 0 retries and a 0 backoff multiplier, so exactly one attempt is made.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(7500, 0,
                0f));

        // The same stack is given both to the singleton lookup and to the enqueue call.
        VolleyStackManager.getInstance(HomeActivity.this, httpStack).
                addToRequestQueue(jsonObjectRequest, httpStack);
    }

    /**
     * Switches to page 0 first. findViewById searches the whole window, so the three views can be
     * found only once that page is attached; the 400 ms post on the main-thread Handler runs after
     * selectPage has returned.
     */
    private void showGuidelines() {
        selectPage(0);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                TextView cardStatusView = (TextView) findViewById(R.id.textView_cardStatus_w);
                TextView balanceView = (TextView) findViewById(R.id.user_balance);
                ImageView qrCodeView = (ImageView) findViewById(R.id.img_qrcode_view);
                ShowcaseGuide showcaseGuide = new ShowcaseGuide(HomeActivity.this);
                showcaseGuide.showGuide(cardStatusView, balanceView, qrCodeView);
            }
        }, 400);

    }

    /**
     * The order of addFragment calls sets the page indices used by selectPage, updateTabColors and
     * the tab listeners: 0 wallet, 1 pay, 2 transaction, 3 virtual ID. updateTabColors runs only
     * on scroll, so the wallet tab is highlighted here for the first page.
     */
    public void setupViewPager(ViewPager viewPager) {
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new WalletFragment(), "FragmentDashboard");
        adapter.addFragment(new PaymentServicesFragment(), "FragmentCoreServices");
        adapter.addFragment(new TransactionFragment(), "FragmentTransactionListF");
        adapter.addFragment(new VirtualIdFragment(), "FragmentVirtualID");
        viewPager.setAdapter(adapter);
        walletTab.setBackgroundColor(getResources().getColor(R.color.colorBlueLightAdd));
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        Intent i;

        // Ids that match no branch do nothing, but the drawer still closes. Returning true shows
        // the tapped item as selected.
        int id = item.getItemId();

        if (id == R.id.nav_wallet) {
            selectPage(0);
        } else if (id == R.id.nav_profile) {
            i = new Intent(this, ProfileActivity.class);
            startActivity(i);
        } else if (id == R.id.nav_diu_notice) {
            i = new Intent(this, DiuNoticeActivity.class);
            startActivity(i);
        } else if (id == R.id.nav_bus_service) {
            Toast.makeText(this, "Service Temporarily Unavailable", Toast.LENGTH_SHORT).show();
        } else if (id == R.id.nav_promo_code) {
            showPromoCodeDialog();
        } else if (id == R.id.nav_agent_location) {
            i = new Intent(this, AgentLocationActivity.class);
            startActivity(i);
        }else if(id == R.id.nav_share_contact) {
            i = new Intent(this, ActivityContactSharing.class);
            startActivity(i);
        } else if(id == R.id.nav_security) {
            i = new Intent(this, SecurityActivity.class);
            startActivity(i);
        } else if (id == R.id.nav_help) {
            i = new Intent(this, HelpInnerActivity.class);
            startActivity(i);
        } else if (id == R.id.nav_about) {
            i = new Intent(this, AboutActivity.class);
            startActivity(i);
        } else if (id == R.id.nav_faq) {
            i = new Intent(this, FAQActivity.class);
            startActivity(i);
        } else if (id == R.id.nav_guidelines) {
            showGuidelines();
        } else if (id == R.id.nav_sign_out) {
            signOut();
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Moving the pager fires the page-change listener, which recolors the tabs.
     */
    public void selectPage(int pageIndex) {
        viewPager.setCurrentItem(pageIndex);
    }

    /**
     * Gives exactly one tab colorBlueLightAdd and the other three colorBlueLight2Add. An index
     * outside 0 to 3 changes nothing.
     */
    public void updateTabColors(int pageIndex) {
        switch (pageIndex) {
            case 0:
                transactionTab.setBackgroundColor(getResources().getColor(R.color.colorBlueLight2Add));
                virtualIdTab.setBackgroundColor(getResources().getColor(R.color.colorBlueLight2Add));
                payTab.setBackgroundColor(getResources().getColor(R.color.colorBlueLight2Add));
                walletTab.setBackgroundColor(getResources().getColor(R.color.colorBlueLightAdd));
                break;
            case 1:
                walletTab.setBackgroundColor(getResources().getColor(R.color.colorBlueLight2Add));
                transactionTab.setBackgroundColor(getResources().getColor(R.color.colorBlueLight2Add));
                virtualIdTab.setBackgroundColor(getResources().getColor(R.color.colorBlueLight2Add));
                payTab.setBackgroundColor(getResources().getColor(R.color.colorBlueLightAdd));
                break;
            case 2:
                virtualIdTab.setBackgroundColor(getResources().getColor(R.color.colorBlueLight2Add));
                payTab.setBackgroundColor(getResources().getColor(R.color.colorBlueLight2Add));
                walletTab.setBackgroundColor(getResources().getColor(R.color.colorBlueLight2Add));
                transactionTab.setBackgroundColor(getResources().getColor(R.color.colorBlueLightAdd));
                break;
            case 3:
                payTab.setBackgroundColor(getResources().getColor(R.color.colorBlueLight2Add));
                walletTab.setBackgroundColor(getResources().getColor(R.color.colorBlueLight2Add));
                transactionTab.setBackgroundColor(getResources().getColor(R.color.colorBlueLight2Add));
                virtualIdTab.setBackgroundColor(getResources().getColor(R.color.colorBlueLightAdd));
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // An open drawer takes priority and only closes. Otherwise a first press arms
        // exitPressedOnce, and a second press within 2000 ms calls super and opens the home screen
        // in a new task. For example, presses at 0 s and 1.5 s exit; a second press at 2.5 s only
        // arms the flag again.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            if (exitPressedOnce) {
                super.onBackPressed();

                Intent startMain = new Intent(Intent.ACTION_MAIN);
                startMain.addCategory(Intent.CATEGORY_HOME);
                startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(startMain);

            } else {
                this.exitPressedOnce = true;
                Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        exitPressedOnce = false;
                    }
                }, 2000);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.home, menu);
        // Gives the overflow menu items the same font as the drawer.
        applyFontToMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Exit finishes the activity and returns moveTaskToBack's result without calling super;
        // About falls through to super after starting the activity.
        if (id == R.id.option_menu_action_about) {
            startActivity(new Intent(this, AboutActivity.class));
        } else if (id == R.id.option_menu_action_Exit) {
            finish();
            return moveTaskToBack(true);
        }

        return super.onOptionsItemSelected(item);
    }

}
