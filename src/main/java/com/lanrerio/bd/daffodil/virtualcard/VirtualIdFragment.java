/*
 * Shows the user's virtual cards. onCreateView binds the views, creates the token store and the
 * HTTP stack, then sets up the list and fetches the cards. The fetch first passes the loading
 * layout and the main body to UiUtils.showFirstView and sends a GET request carrying the stored
 * token. Every reply calls showSecondView with the same pair, then either fills the card list or
 * shows a no-card message. The card list is one instance shared with the adapter, so it is changed
 * in place and the adapter is then notified.
 */
package com.lanrerio.bd.daffodil.virtualcard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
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

public class VirtualIdFragment extends Fragment {

    private View rootView;
    private UserDataStore auth;

    private VirtualCardAdapter adapter;
    /**
     * Created once with the fragment and handed to the adapter by reference; each load clears and
     * refills this same instance.
     */
    private ArrayList<VirtualCard> cards = new ArrayList<>();

    private HurlStack httpStack;
    /**
     * Supplies the HTTP stack that onCreateView builds for this fragment's requests.
     */
    private SslSocketFactoryProvider sslProvider = new SslSocketFactoryProvider();

    private LinearLayout mainBody;
    private RelativeLayout loadingLayout;
    private RecyclerView recyclerView;
    private TextView noCardText;

    private void bindViews(View v) {
        this.mainBody = v.findViewById(R.id.merchant_list_main_body);
        this.loadingLayout = v.findViewById(R.id.relative_loading_merchant_list);
        recyclerView = v.findViewById(R.id.recyclerView_merchant_list);
        noCardText = v.findViewById(R.id.tv_no_virtual_card);
    }

    private void setupRecyclerView() {

        // Setup and loading happen only when the list has no adapter or an empty one. A freshly
        // inflated layout has no adapter, so each onCreateView reaches the load.
        if (this.recyclerView.getAdapter() == null || this.recyclerView.getAdapter().getItemCount() <= 0) {

            LinearLayoutManager manager = new LinearLayoutManager(VirtualIdFragment.this.getActivity(), LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(manager);
            adapter = new VirtualCardAdapter(getContext(), cards);
            this.recyclerView.setAdapter(adapter);

            loadVirtualCards();
        }
    }


    private void loadVirtualCards() {
        // Calling removeAll with the list itself empties it, so a reload keeps no cards from an
        // earlier one; the adapter holds this same list.
        cards.removeAll(cards);

        UiUtils.showFirstView(this.loadingLayout, this.mainBody);

        Request<JSONObject> virtualCardsRequest = new JsonObjectRequest(Request.Method.GET, "https://api.wallet-service.example/card/virtual",
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Called first in both listeners so the loading state ends even when the
                        // parsing below throws.
                        UiUtils.showSecondView(VirtualIdFragment.this.loadingLayout, VirtualIdFragment.this.mainBody);
                        try {

                            // A missing message key throws, skips to the outer catch and leaves
                            // visibility unchanged; any value other than success takes the no-card
                            // branch.
                            if (response.getString("message").equals("success")) {
                                recyclerView.setVisibility(View.VISIBLE);
                                noCardText.setVisibility(View.GONE);

                                // A success reply with no card array also throws to the outer
                                // catch, after the list has already been made visible with no
                                // cards in it.
                                JSONArray jsonArray = response.getJSONArray("card");
                                for (int j = 0; j < jsonArray.length(); j++) {
                                    // Each entry is parsed on its own, so a bad entry is skipped
                                    // with a toast and the remaining entries still load.
                                    try {
                                        JSONObject jsonObject = jsonArray.getJSONObject(j);
                                        // The color is passed as an empty string; only name and
                                        // url come from the entry.
                                        cards.add(new VirtualCard(
                                                jsonObject.getString("name"),
                                                jsonObject.getString("url"),
                                                ""));

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        if (getActivity() != null) {
                                            Toast.makeText(VirtualIdFragment.this.getActivity().getApplicationContext(),
                                                    "Can't parse data provided by the request.", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                            } else {
                                if (getActivity() != null) {
                                    Toast.makeText(VirtualIdFragment.this.getActivity().getApplicationContext(),
                                            "No Virtual Card found.", Toast.LENGTH_SHORT).show();
                                }

                                noCardText.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Runs after every path through the parsing, so the adapter redraws from
                        // the refilled or emptied list.
                        adapter.notifyDataSetChanged();

                        UiUtils.showSecondView(VirtualIdFragment.this.loadingLayout, VirtualIdFragment.this.mainBody);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        UiUtils.showSecondView(VirtualIdFragment.this.loadingLayout, VirtualIdFragment.this.mainBody);
                        if (getActivity() != null) {
                            Toast.makeText(VirtualIdFragment.this.getActivity().getApplicationContext(),
                                    "" + UiUtils.getErrorMessage(error),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json");
                headers.put("Authorization", auth.getToken());
                return headers;
            }
        };

        // A 7500 ms timeout with no retries and no backoff: a slow reply fails after one attempt
        // and ends up in the error listener.
        virtualCardsRequest.setRetryPolicy(new DefaultRetryPolicy(7500, 0, 0f));
        // Queued on the stack built in onCreateView, with the activity as context, so this call
        // needs the fragment to be attached.
        VolleyStackManager.getInstance(this.getActivity(), this.httpStack).addToRequestQueue(virtualCardsRequest, this.httpStack);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.virtual_id_fragment, container, false);

        bindViews(rootView);
        // auth must exist before setupRecyclerView starts the request, because the request headers
        // read its token.
        auth = new UserDataStore(getActivity(), "GET");

        // The stack must be created before setupRecyclerView, which may start the request on it.
        this.httpStack = sslProvider.createSslHttpStack(this.getActivity());

        setupRecyclerView();

        return rootView;
    }
}
