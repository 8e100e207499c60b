/*
 * Shows the signed-in user's complaints in a list and lets "dcl" users search them. onCreateView
 * builds the SSL HTTP stack, binds views and calls setupList, which attaches a QueryAdapter over
 * the shared complains list and starts loadComplains. loadComplains sends a GET and
 * searchComplains sends a POST with a JSON search body. Both clear the list first, send Accept and
 * Authorization headers, refill the list from the reply's data array when message is "success",
 * and then notify the adapter. The stored user type decides which controls show, and onClick plus
 * the refresh listener handle the search button, pull to refresh and the new-query button.
 */
package com.lanrerio.bd.daffodil.dcl_service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.toolbox.HurlStack;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lanrerio.bd.daffodil.R;
import com.lanrerio.bd.daffodil.dcl_service.adapter.QueryAdapter;
import com.lanrerio.bd.daffodil.dcl_service.model.ComplainModel;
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

public class PreviousQueriesFragment extends Fragment implements View.OnClickListener {

    /**
     * Inflated layout set in onCreateView; bindViews looks up every view in it, so it must be
     * assigned first.
     */
    private View rootView;
    private RecyclerView recyclerView;
    private FloatingActionButton newQueryButton;
    private SslSocketFactoryProvider sslProvider;
    /**
     * Built in onCreateView from sslProvider and passed to VolleyStackManager with every request,
     * so both loads go through this stack.
     */
    private HurlStack httpStack;
    private QueryAdapter adapter;
    /**
     * Created once per fragment and handed to each new QueryAdapter, so clearing or adding here
     * changes what the adapter shows after notifyDataSetChanged. It outlives view recreation
     * because only the adapter is rebuilt.
     */
    private ArrayList<ComplainModel> complains;
    private EditText searchInput;
    private TextView searchButton;
    private RelativeLayout loadingBody;
    private LinearLayout mainBody;
    private SwipeRefreshLayout swipeRefresh;
    private LinearLayout searchLayout;

    public PreviousQueriesFragment() {
        complains = new ArrayList<>();
        sslProvider = new SslSocketFactoryProvider();
    }

    /**
     * Posts the trimmed search text as {"search": text} and fills the list with the matches. It
     * calls adapter, so setupList must have run first; the search button only calls it after
     * onCreateView has done so.
     */
    private void searchComplains() {
        // showFirstView runs before the request and each reply path calls showSecondView, so the
        // switch is undone on success and on failure.
        UiUtils.showFirstView(loadingBody, mainBody);
        // Clearing before the request leaves the list empty if the call fails or the reply is not
        // "success"; the adapter is told at once, so no stale rows stay on screen.
        complains.removeAll(complains);
        adapter.notifyDataSetChanged();
        try {
            JSONObject object = new JSONObject();
            object.put("search", searchInput.getText().toString().trim());
            // Kept final so the anonymous getBody override can send it; passing null as the
            // request object below leaves the body to that override.
            final String requestBody = object.toString();
            Request<JSONObject> request = new JsonObjectRequest(Request.Method.POST,
                    "https://api.portal.example/laptop/service/complain/search",
                    null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            UiUtils.showSecondView(loadingBody, mainBody);
                            try {
                                // A missing message or data key, or any of the ten fields below,
                                // throws JSONException, which is caught and printed; rows added
                                // before the throw stay in the list.
                                if (response.getString("message").equals("success")) {
                                    JSONArray jsonArray = response.getJSONArray("data");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        // Each element maps to one ComplainModel, with fields read
                                        // as strings in this fixed order: id, number, user_id,
                                        // device_type, serial_no, status, created_at, updated_at,
                                        // admin_read, student_read.
                                        complains.add(new ComplainModel(jsonArray.getJSONObject(i).getString("id"),
                                                jsonArray.getJSONObject(i).getString("number"),
                                                jsonArray.getJSONObject(i).getString("user_id"),
                                                jsonArray.getJSONObject(i).getString("device_type"),
                                                jsonArray.getJSONObject(i).getString("serial_no"),
                                                jsonArray.getJSONObject(i).getString("status"),
                                                jsonArray.getJSONObject(i).getString("created_at"),
                                                jsonArray.getJSONObject(i).getString("updated_at"),
                                                jsonArray.getJSONObject(i).getString("admin_read"),
                                                jsonArray.getJSONObject(i).getString("student_read")));
                                    }
                                    adapter.notifyDataSetChanged();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            UiUtils.showSecondView(loadingBody, mainBody);
                            // Concatenating with "" keeps the toast text non-null; a null message
                            // shows as "null".
                            Toast.makeText(getActivity(), "" + UiUtils.getErrorMessage(error), Toast.LENGTH_LONG).show();
                        }
                    }
            ) {
                @Override
                public byte[] getBody() {
                    try {
                        return requestBody.getBytes("utf-8");
                    } catch (Exception e) {
                        return null;
                    }
                }

                @Override
                public String getBodyContentType() {
                    return "application/json";
                }

                @Override
                public Map<String, String> getHeaders() {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("Accept", "application/json");
                    // Read from UserDataStore on each call, so the token in storage when Volley
                    // builds the request is the one sent.
                    params.put("Authorization", new UserDataStore(getActivity(), "GET").getToken());
                    return params;
                }
            };
            // 7500 ms timeout, zero retries and no backoff, so a search fails after one attempt of
            // at most 7.5 seconds.
            request.setRetryPolicy(new DefaultRetryPolicy(7500, 0, 0.0F));
            // Queued on the stack built in onCreateView; the reply callbacks run later, after this
            // method returns.
            VolleyStackManager.getInstance(getActivity(), httpStack).addToRequestQueue(request, httpStack);
        }
        catch (Exception e) {
            // Catches failures while building or queueing the request, such as a JSONException
            // from put.
            Toast.makeText(getActivity(), "Unexpected Error", Toast.LENGTH_LONG).show();
        }
    }

    @SuppressLint("RestrictedApi")
    private void bindViews() {
        loadingBody = rootView.findViewById(R.id.rel_previous_queries_loading_body);
        mainBody = rootView.findViewById(R.id.linearLayout_previous_queries_main_body);
        searchLayout = rootView.findViewById(R.id.ll_previous_queries_search);
        recyclerView = rootView.findViewById(R.id.recyclerView_previous_queries);
        newQueryButton = rootView.findViewById(R.id.fab_new_query);
        searchInput = rootView.findViewById(R.id.et_previous_queries_admin_search);
        searchButton = rootView.findViewById(R.id.btn_previous_queries_admin_search);
        swipeRefresh = rootView.findViewById(R.id.sr_previous_queries);

        // Setupping search layout visibility
        String userType = new UserDataStore(getActivity(), "GET").getType();
        if (userType.equals("dcl")) {
            searchLayout.setVisibility(View.VISIBLE);
            newQueryButton.setVisibility(View.GONE);
        } else {
            searchLayout.setVisibility(View.GONE);
            newQueryButton.setVisibility(View.VISIBLE);
        }

        // Setupping onClickListeners
        searchButton.setOnClickListener(this);
        newQueryButton.setOnClickListener(this);

        // Pull to refresh reloads the list and clears the search text
        swipeRefresh.setColorSchemeResources(R.color.colorBlueLight2Add);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // setupList builds a new layout manager and adapter over the same list, then
                // starts a full GET load; the search text is cleared after that load has started.
                setupList();
                searchInput.setText("");
                // Stops the spinner at once instead of on reply; progress for the reload comes
                // from the loadingBody switch in loadComplains.
                swipeRefresh.setRefreshing(false);
            }
        });
    }

    /**
     * Must run before any load or search, since both call adapter.notifyDataSetChanged; the new
     * adapter shares complains rather than copying it.
     */
    private void setupList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new QueryAdapter(getActivity(), complains);
        recyclerView.setAdapter(adapter);
        loadComplains();
    }

    /**
     * Fetches the full complaint list with a GET and no body, replacing the list the same way
     * searchComplains does: clear, notify, refill on "success", notify again.
     */
    private void loadComplains() {
        UiUtils.showFirstView(loadingBody, mainBody);
        complains.removeAll(complains);
        adapter.notifyDataSetChanged();
        Request<JSONObject> request = new JsonObjectRequest(Request.Method.GET,
                "https://api.portal.example/laptop/service/complain",
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        UiUtils.showSecondView(loadingBody, mainBody);
                        try {
                            // The adapter is notified once, after the whole data array is added; a
                            // non-success message leaves the cleared list empty.
                            if (response.getString("message").equals("success")) {
                                JSONArray jsonArray = response.getJSONArray("data");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    complains.add(new ComplainModel(jsonArray.getJSONObject(i).getString("id"),
                                            jsonArray.getJSONObject(i).getString("number"),
                                            jsonArray.getJSONObject(i).getString("user_id"),
                                            jsonArray.getJSONObject(i).getString("device_type"),
                                            jsonArray.getJSONObject(i).getString("serial_no"),
                                            jsonArray.getJSONObject(i).getString("status"),
                                            jsonArray.getJSONObject(i).getString("created_at"),
                                            jsonArray.getJSONObject(i).getString("updated_at"),
                                            jsonArray.getJSONObject(i).getString("admin_read"),
                                            jsonArray.getJSONObject(i).getString("student_read")));
                                }
                                adapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        UiUtils.showSecondView(loadingBody, mainBody);
                        Toast.makeText(getActivity(), "" + UiUtils.getErrorMessage(error), Toast.LENGTH_SHORT).show();
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> params = new HashMap<>();
                params.put("Accept", "application/json");
                params.put("Authorization", new UserDataStore(getActivity(), "GET").getToken());
                return params;
            }
        };
        // 20000 ms timeout, one retry and backoff multiplier 1.0. Volley adds timeout × multiplier
        // after a failed try, so the retry waits 20000 + 20000 = 40000 ms, up to 60 seconds in
        // all.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0F));
        VolleyStackManager.getInstance(getActivity(), httpStack).addToRequestQueue(request, httpStack);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView =  inflater.inflate(R.layout.fragment_fragment_all_complain, container, false);
        // The stack must exist before setupList starts the first load.
        httpStack = sslProvider.createSslHttpStack(getActivity());
        // bindViews must follow inflation because it reads rootView, and setupList must follow
        // bindViews because it uses recyclerView and loadingBody.
        bindViews();
        setupList();
        return rootView;
    }

    @Override
    public void onClick(View view) {
        // Rechecked at click time: a "dcl" user gets a toast, and any other type opens
        // NewQueryFragment.
        if (view == newQueryButton) {
            String userType = new UserDataStore(getActivity(), "GET").getType();
            if (userType.equals("dcl")) {
                Toast.makeText(getActivity(), "Access Denied!", Toast.LENGTH_SHORT).show();
            } else {
                DclServiceActivity.showFragment(new NewQueryFragment());
            }
        } else if (view == searchButton) {
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
            // Blank or whitespace-only text falls back to the full GET list; anything else is
            // trimmed and searched, so "  ab " sends {"search":"ab"}.
            if (searchInput.getText().toString().trim().equals("")) {
                loadComplains();
            } else {
                searchComplains();
            }
        }
    }
}
