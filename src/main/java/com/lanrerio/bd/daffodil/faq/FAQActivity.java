/*
 * Shows a list of FAQ entries fetched from the server. onCreate builds the HTTP stack, binds the
 * views and calls setupList. setupList gives the shared faqItems list to a FaqAdapter before
 * loadFaqs sends the GET, so entries the reply appends show up once the adapter is notified. While
 * the request is in flight, the loading layout replaces the main body and loaded is false, which
 * makes back presses do nothing. Both the response and error listeners restore the body and set
 * loaded back to true.
 */
package com.lanrerio.bd.daffodil.faq;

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
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.HurlStack;

import com.lanrerio.bd.daffodil.R;
import com.lanrerio.bd.daffodil.network.StringDecoder;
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

public class FAQActivity extends AppCompatActivity {

    private ImageButton backButton;
    private ArrayList<FaqItem> faqItems = new ArrayList<>();
    private FaqAdapter faqAdapter;
    private ListView faqListView;
    private LinearLayout mainBodyLayout;
    private RelativeLayout loadingLayout;
    private HurlStack httpStack;
    /**
     * Starts true so back works before any load begins; loadFaqs clears it until a reply or error
     * arrives.
     */
    private boolean loaded = true;
    SslSocketFactoryProvider sslProvider = new SslSocketFactoryProvider();


    /**
     * Swaps in the loading view and sends an authorized GET with the same header scheme used
     * elsewhere: the token comes from a UserDataStore in "GET" mode.
     */
    private void loadFaqs(){
        UiUtils.showFirstView(loadingLayout, mainBodyLayout);
        loaded = false;
        JsonObjectRequest faqRequest = new JsonObjectRequest(Request.Method.GET, StringDecoder.decode("aHR0cHM6Ly9hcGkuMWNhcmQuY29tLmJkL2ZhcQ=="), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                UiUtils.showSecondView(loadingLayout, mainBodyLayout);
                loaded = true;

                try {
                    // Only a "success" message is parsed. Each element of "data" must carry id,
                    // question, answer and like. faqItems is never cleared here, so entries are
                    // appended to whatever the list already holds.
                    if(response.getString("message").equals("success")){
                        JSONArray dataJsonArray = response.getJSONArray("data");

                        for(int i = 0; i<dataJsonArray.length(); i++){
                            JSONObject contentJsonObject = dataJsonArray.getJSONObject(i);
                            faqItems.add(new FaqItem(
                                    contentJsonObject.getString("id"),
                                    contentJsonObject.getString("question"),
                                    contentJsonObject.getString("answer"),
                                    contentJsonObject.getString("like")
                            ));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Told after a parse failure too, so the entries added before it are shown.
                faqAdapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                UiUtils.showSecondView(loadingLayout, mainBodyLayout);
                loaded = true;
                Toast.makeText(FAQActivity.this, UiUtils.getErrorMessage(error), Toast.LENGTH_LONG ).show();
            }
        }){
            @Override
            public Map<String, String> getHeaders() {
                UserDataStore userDataStore = new UserDataStore(FAQActivity.this, "GET");

                Map<String,String> params = new HashMap<>();
                params.put("Accept", "application/json");
                params.put("Authorization", userDataStore.getToken());
                return params;
            }
        };

        // 7500 ms with zero retries: a single attempt, after which the error listener restores the
        // body and shows the message.
        int socketTimeout = 7500;
        DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(socketTimeout, 0, 0.0f);
        faqRequest.setRetryPolicy(retryPolicy);

        VolleyStackManager.getInstance(this, httpStack).addToRequestQueue(faqRequest, httpStack);
    }

    /**
     * The toolbar back button calls onBackPressed, so it obeys the same loaded guard as the system
     * back key.
     */
    private void bindViews(){
        mainBodyLayout = (LinearLayout) findViewById(R.id.linearLayout_faq_main_body);
        loadingLayout = (RelativeLayout) findViewById(R.id.linearLayout_faq_loading_body);
        backButton = (ImageButton) findViewById(R.id.faq_actionbar_back);
        faqListView = (ListView) findViewById(R.id.listView_faq_list);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * The adapter must be set on the list before loadFaqs, because the response listener calls
     * notifyDataSetChanged on faqAdapter.
     */
    private void setupList(){
        faqAdapter = new FaqAdapter(FAQActivity.this, faqItems);
        faqListView.setAdapter(faqAdapter);
        loadFaqs();
    }

    @Override
    public void onBackPressed() {
        if(loaded)
            super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);
        // The stack must exist before setupList, which starts the fetch at once.
        httpStack = sslProvider.createSslHttpStack(this);
        bindViews();
        setupList();
    }
}
