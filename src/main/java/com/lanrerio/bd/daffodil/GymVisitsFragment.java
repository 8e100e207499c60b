/*
 * Fetches the user's gym visits from the server and shows them in a list. onCreateView inflates
 * the layout, builds the HTTP stack and binds a GymVisitAdapter to three lists of names, locations
 * and times, then calls fetchList. fetchList shows the loading layout and queues an authorized GET
 * on the shared VolleyStackManager queue. The response callback refills the three lists in place
 * and notifies the adapter, and both callbacks switch back to the main layout.
 */
package com.lanrerio.bd.daffodil;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;

import com.lanrerio.bd.daffodil.network.SslSocketFactoryProvider;
import com.lanrerio.bd.daffodil.network.UiUtils;
import com.lanrerio.bd.daffodil.network.StringDecoder;
import com.lanrerio.bd.daffodil.network.UserDataStore;
import com.lanrerio.bd.daffodil.network.VolleyStackManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GymVisitsFragment extends Fragment {

    private GymVisitAdapter gymAdapter;
    private ListView gymList;

    /**
     * These lists are handed to the adapter in onCreateView and are afterwards only changed in
     * place in fetchList. Each change is followed by notifyDataSetChanged.
     */
    private ArrayList<String> mNames = new ArrayList<>();
    private ArrayList<String> mLocations = new ArrayList<>();
    private ArrayList<String> dateTime = new ArrayList<>();

    private HurlStack httpStack;

    private RelativeLayout progressLayout;
    private RelativeLayout mainLayout;

    private View v;

    private SslSocketFactoryProvider sslProvider = new SslSocketFactoryProvider();

    private void initViews(View view) {
        gymList = (ListView) view.findViewById(R.id.listView_gym_in_out);
        mainLayout = (RelativeLayout) view.findViewById(R.id.relative_gym_list_main_body);
        progressLayout = (RelativeLayout) view.findViewById(R.id.relative_loading_gym_list);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_fragment_gym_info_list, container, false);

        initViews(v);

        // The stack must exist before fetchList runs, because the request is queued on it.
        httpStack = sslProvider.createSslHttpStack(getContext());

        gymAdapter = new GymVisitAdapter(getActivity(), mNames, mLocations, dateTime);
        gymList.setAdapter(gymAdapter);

        // Every call to onCreateView sends a new request, so the list is reloaded each time the
        // view is rebuilt.
        fetchList();

        return v;
    }

    private void fetchList(){

        final UserDataStore userDataStore = new UserDataStore(getActivity() , "GET");

        // The progress layout is passed first here and also in both callbacks' showSecondView
        // call. The switch back therefore happens whether the request succeeds or fails.
        UiUtils.showFirstView(progressLayout, mainLayout);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,
                StringDecoder.decode("aHR0cHM6Ly9hcGkuMWNhcmQuY29tLmJkL2d5bS92aXNpdA=="),
                null,
                new Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        UiUtils.showSecondView(progressLayout, mainLayout);

                        try {
                            String message = response.getString("message");

                            // Any message other than "success" shows a toast and leaves the lists
                            // unchanged. A missing "message", "data" or entry field throws
                            // JSONException, which is printed and skipped.
                            if(message.equals("success")) {
                                JSONArray arr= response.getJSONArray("data");

                                // The three lists grow together, one entry per visit, so index i
                                // matches across them. They are cleared first, so a new view of
                                // this fragment shows each visit once.
                                mNames.clear();
                                mLocations.clear();
                                dateTime.clear();
                                for (int i = 0; i < arr.length(); i++) {

                                    JSONObject details = arr.getJSONObject(i);
                                    mNames.add(details.getString("name"));
                                    mLocations.add(details.getString("location"));
                                    dateTime.add(details.getString("date_time"));
                                }
                            }else{
                                Toast.makeText(getActivity(), "Try Again" , Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // This sits after the try/catch, so the adapter is notified on success, on
                        // a non-success message and on a parse error alike.
                        gymAdapter.notifyDataSetChanged();
                    }
                }, new ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                UiUtils.showSecondView(progressLayout, mainLayout);
                // The request may fail after the fragment is detached; only then is the toast
                // skipped.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "" + UiUtils.getErrorMessage(error),
                            Toast.LENGTH_SHORT).show();
                }

            }
        }

        ) {

            @Override
            public Map<String, String> getHeaders() {
                // Volley builds the headers when it sends the request, reading the token from the
                // store created at the start of fetchList.
                Map<String, String> params = new HashMap<String, String>();
                params.put("Accept", "application/json");
                params.put("Authorization", userDataStore.getToken());
                return params;
            }
        };

        // The policy gives a 7500 ms timeout, zero retries and a backoff multiplier of 0. The
        // request therefore makes exactly one attempt.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(7500, 0, 0f));
        // The same stack is passed both to getInstance and to addToRequestQueue.
        VolleyStackManager.getInstance(getActivity() , httpStack).addToRequestQueue(jsonObjectRequest, httpStack);

    }
}
