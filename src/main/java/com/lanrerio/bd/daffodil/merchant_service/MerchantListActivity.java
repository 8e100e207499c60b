/*
 * Fetches the merchant list once with an authorized GET and shows it in a three-column grid.
 * onCreate binds the views, then builds the token store and the HTTP stack, and only then sets up
 * the grid, because setting up the grid may start the request and the request needs both. The
 * response is appended to four lists that were handed to MerchantAdapter at setup, and
 * notifyDataSetChanged then refreshes the grid. UiUtils switches between the loading layout and
 * the main body before the request and again on both success and error.
 */
package com.lanrerio.bd.daffodil.merchant_service;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.HurlStack;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lanrerio.bd.daffodil.R;
import com.lanrerio.bd.daffodil.network.SslSocketFactoryProvider;
import com.lanrerio.bd.daffodil.network.UiUtils;
import com.lanrerio.bd.daffodil.network.UserDataStore;
import com.lanrerio.bd.daffodil.network.VolleyStackManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MerchantListActivity extends AppCompatActivity {

    private RelativeLayout loadingLayout;
    private LinearLayout mainBody;
    private RecyclerView merchantList;

    /**
     * These lists start empty for each new activity. Each entry in the response's data array adds
     * its id, name, vat and photo to them in that order.
     */
    private ArrayList<String> ids = new ArrayList<>();
    private ArrayList<String> names = new ArrayList<>();
    private ArrayList<String> vats = new ArrayList<>();
    private ArrayList<String> photos = new ArrayList<>();

    private MerchantAdapter merchantAdapter;

    private UserDataStore authSession;
    private HurlStack httpStack;
    private SslSocketFactoryProvider sslProvider = new SslSocketFactoryProvider();

    private void bindViews() {
        mainBody = findViewById(R.id.merchant_list_main_body);
        loadingLayout = findViewById(R.id.relative_loading_merchant_list);
        merchantList = findViewById(R.id.recyclerView_merchant_list);
    }

    private void setupRecycler() {
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        merchantList.setLayoutManager(gridLayoutManager);
        // These four list objects are the ones that the response handler later appends to before
        // it calls notifyDataSetChanged.
        merchantAdapter = new MerchantAdapter(this, ids, names, vats, photos);
        merchantList.setAdapter(merchantAdapter);

        // The fetch starts only when the adapter reports no items.
        if (merchantList.getAdapter().getItemCount() <= 0) {
            loadMerchants();
        }
    }

    private void loadMerchants() {
        UiUtils.showFirstView(loadingLayout, mainBody);

        JsonObjectRequest merchantsRequest = new JsonObjectRequest(Request.Method.GET, "https://api.wallet.example/merchant", null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // If data is missing or is not an array, the whole loop is skipped and the
                    // outer catch only logs. The grid is still refreshed and the main body shown
                    // below.
                    JSONArray array = response.getJSONArray("data");
                    int length = array.length();

                    for (int i = 0; i < length; i++) {
                        try {
                            // A bad entry is reported in a short toast, and the loop goes on with
                            // the next index.
                            JSONObject obj = array.getJSONObject(i);
                            ids.add(obj.getString("id"));
                            names.add(obj.getString("name"));
                            vats.add(obj.getString("vat"));
                            photos.add(obj.getString("photo"));

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(MerchantListActivity.this, "" + e, Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                merchantAdapter.notifyDataSetChanged();
                UiUtils.showSecondView(loadingLayout, mainBody);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                UiUtils.showSecondView(loadingLayout, mainBody);
                Toast.makeText(MerchantListActivity.this, "" + UiUtils.getErrorMessage(error), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                // The stored token is sent as the header value as returned, with no prefix added
                // here. authSession is set in onCreate before this request can be built.
                headers.put("Authorization", authSession.getToken());
                return headers;
            }
        };
        // This sets a 7500 ms timeout, no retries and a backoff multiplier of 0. A slow or failed
        // call reaches the error listener after one attempt.
        merchantsRequest.setRetryPolicy(new DefaultRetryPolicy(7500, 0, 0));
        // The request is queued for the custom stack built in onCreate, so httpStack must already
        // be set when loadMerchants runs.
        VolleyStackManager.getInstance(MerchantListActivity.this, httpStack).addToRequestQueue(merchantsRequest, httpStack);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merchant_list);
        bindViews();

        authSession = new UserDataStore(this, "GET");
        // This must run before setupRecycler, which may call loadMerchants and pass this stack to
        // the queue.
        httpStack = sslProvider.createSslHttpStack(this);

        setupRecycler();
    }
}
