/*
 * Fetches the signed-in user's transaction report and shows it as a list. onCreate builds an
 * SSL-backed HurlStack and binds the views, then setupAdapter connects a TransactionAdapter to six
 * parallel lists and calls loadTransactions. loadTransactions picks one of two endpoints by the
 * stored user type and sends a GET with the stored token as the Authorization header. On success
 * it appends one entry per JSON element to every list, then notifies the adapter. The lists are
 * matched by index, so all six must grow together.
 */
package com.lanrerio.bd.daffodil.dic_dis;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;

import com.android.volley.toolbox.HurlStack;

import com.lanrerio.bd.daffodil.R;
import com.lanrerio.bd.daffodil.TransactionAdapter;
import com.lanrerio.bd.daffodil.network.SslSocketFactoryProvider;
import com.lanrerio.bd.daffodil.network.StringDecoder;
import com.lanrerio.bd.daffodil.network.UiUtils;
import com.lanrerio.bd.daffodil.network.UserDataStore;
import com.lanrerio.bd.daffodil.network.VolleyStackManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityDICorDISTransaction extends AppCompatActivity {
    private RelativeLayout loadingBody;
    private LinearLayout mainBody;
    private HurlStack httpStack;
    private SslSocketFactoryProvider sslProvider = new SslSocketFactoryProvider();
    /**
     * These six lists form one table by index: entry i of amounts, kiosks, locations, dateTimes,
     * serviceIcons and arrowIcons describes the same transaction. They are only appended to and
     * never cleared, and loadTransactions runs once per onCreate.
     */
    private ArrayList<String> amounts = new ArrayList<>();
    private ArrayList<String> kiosks = new ArrayList<>();
    private ArrayList<String> locations = new ArrayList<>();
    private ArrayList<String> dateTimes = new ArrayList<>();
    private ArrayList<Integer> serviceIcons = new ArrayList<>();
    private ArrayList<Integer> arrowIcons = new ArrayList<>();
    private ImageButton backButton;
    private ListView listView;
    private TransactionAdapter adapter;

    /**
     * Reads the stored user for the endpoint and token, queues one GET and returns at once; the
     * rows arrive later in onResponse. A type of exactly "college" takes the first URL, and any
     * other value takes the second.
     */
    private void loadTransactions() {
        final UserDataStore userDataStore = new UserDataStore(ActivityDICorDISTransaction.this, "GET");
        // showFirstView is called before the request is queued and showSecondView in both
        // listeners, so the two layouts change places around the network call.
        UiUtils.showFirstView(loadingBody, mainBody);
        String encodedUrl;
        if (userDataStore.getType().equals("college"))
            encodedUrl = "aHR0cHM6Ly9hcGkuMWNhcmQuY29tLmJkL2RpYy9yZXBvcnQ=";
        else encodedUrl = "aHR0cHM6Ly9hcGkuMWNhcmQuY29tLmJkL2Rpcy9yZXBvcnQ=";
        try {
            Request<JSONArray> request = new JsonArrayRequest(Request.Method.GET, StringDecoder.decode(encodedUrl),
                    null, new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray response) {
                    // An empty array only adds this toast; the loop below then runs zero times,
                    // and a "Found 0" toast follows.
                    if (response.length() < 1) {
                        Toast.makeText(ActivityDICorDISTransaction.this, "No Data Found", Toast.LENGTH_SHORT).show();
                    }
                    try {
                        // i is declared outside the loop so the count can still be read
                        // afterwards: a 3-element array leaves i = 3 and shows "Found 3".
                        int i = 0;
                        for (i = 0; i < response.length(); i++) {
                            JSONObject object = response.getJSONObject(i);
                            String service = object.getString("service");
                            String amount = object.getString("amount");
                            String kiosk = object.getString("kiosk");
                            String location = object.getString("location");
                            String dateTime = object.getString("dateTime");
                            // Every field is read before any list grows, so an element that lacks
                            // one adds no row and the lists stay parallel.
                            String type = object.getString("type");
                            amounts.add(amount);
                            kiosks.add(kiosk);
                            locations.add(location);
                            dateTimes.add(dateTime);
                            // Only these exact service strings get their own icon, and the match
                            // is case-sensitive; any other gets the default icon.
                            switch (service) {
                                case "Canteen":
                                    serviceIcons.add(R.drawable.ic_transaction_canteen_service_list);
                                    break;
                                case "Bus":
                                    serviceIcons.add(R.drawable.ic_transaction_bus_service_cost);
                                    break;
                                case "Gym":
                                    serviceIcons.add(R.drawable.ic_pay_gym);
                                    break;
                                case "Printer":
                                    serviceIcons.add(R.drawable.ic_pay_printer);
                                    break;
                                case "Recharge":
                                    serviceIcons.add(R.drawable.ic_pay_recharge);
                                    break;
                                case "Parking":
                                    serviceIcons.add(R.drawable.ic_pay_parking);
                                    break;
                                case "TopUp":
                                    serviceIcons.add(R.drawable.ic_pay_topup);
                                    break;
                                case "Balance Transfer":
                                    serviceIcons.add(R.drawable.ic_pay_balance_transfer);
                                    break;
                                case "Tuition Fees":
                                    serviceIcons.add(R.drawable.ic_service_tuition_fee);
                                    break;
                                default:
                                    serviceIcons.add(R.drawable.ic_recent_activity);
                                    break;
                            }
                            // Only the exact string "credit" gets the credit arrow; "Credit",
                            // "debit" or any other value gets the debit arrow.
                            if (type.equals("credit"))
                                arrowIcons.add(R.drawable.cradit_arrow);
                            else arrowIcons.add(R.drawable.debit_arrow);
                        }
                        Toast.makeText(ActivityDICorDISTransaction.this, "Found " + i, Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(ActivityDICorDISTransaction.this, "Parsing error!", Toast.LENGTH_SHORT).show();
                    }
                    adapter.notifyDataSetChanged();
                    UiUtils.showSecondView(loadingBody, mainBody);

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On failure the lists keep what they had and only a message is shown; nothing
                    // here retries.
                    UiUtils.showSecondView(loadingBody, mainBody);
                    Toast.makeText(ActivityDICorDISTransaction.this, UiUtils.getErrorMessage(error) + "", Toast.LENGTH_SHORT).show();
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> params = new HashMap<>();
                    params.put("Accept", "application/json");
                    params.put("Authorization", userDataStore.getToken());
                    return params;
                }
            };
            // 7500 ms timeout, zero retries and no backoff, so one slow response goes straight to
            // onErrorResponse.
            request.setRetryPolicy(new DefaultRetryPolicy(7500, 0, 0.0F));
            VolleyStackManager.getInstance(ActivityDICorDISTransaction.this, httpStack).addToRequestQueue(request, httpStack);
        } catch (Exception e) {
            Toast.makeText(ActivityDICorDISTransaction.this, "Unexpected Error", Toast.LENGTH_LONG).show();
        }

    }

    private void setupAdapter() {
        // The adapter must be assigned before loadTransactions is called, because onResponse calls
        // adapter.notifyDataSetChanged.
        adapter = new TransactionAdapter(this, amounts, kiosks, locations, dateTimes, serviceIcons, arrowIcons);
        listView.setAdapter(adapter);
        loadTransactions();
    }

    /**
     * Must run after setContentView, since findViewById searches the inflated
     * activity_dic_transaction layout; setupAdapter needs listView and loadTransactions needs the
     * two bodies.
     */
    private void bindViews() {
        listView = findViewById(R.id.listView_dic_transactions);
        loadingBody = findViewById(R.id.relativeLayout_dic_transaction_loading_body);
        mainBody = findViewById(R.id.linearLayout_dic_transaction_main_body);
        backButton = findViewById(R.id.dic_transactions_actionbar_back);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dic_transaction);
        // The stack has to be created before setupAdapter, which sends the first request.
        httpStack = sslProvider.createSslHttpStack(this);
        bindViews();
        setupAdapter();

        // The back arrow hands off to the activity's normal back behaviour.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
}
