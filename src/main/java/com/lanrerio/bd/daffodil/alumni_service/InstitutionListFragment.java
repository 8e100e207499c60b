/*
 * Lists institutions fetched with an authorized GET request and opens the alumni list of the one
 * tapped. onCreateView binds views, builds an SSL-backed HTTP stack and hands the institutions
 * list to the adapter. setupAdapter then installs the click handler and starts the first load.
 * loadInstitutions empties the list, shows the loading layout and queues the request, and the
 * response callback refills the same list and notifies the adapter. The static busy flag on
 * AlumniServiceActivity is true from the request until either callback runs. A failed request
 * opens a dialog: Retry reloads, and cancelling finishes the hosting activity.
 */
package com.lanrerio.bd.daffodil.alumni_service;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;

import com.lanrerio.bd.daffodil.R;
import com.lanrerio.bd.daffodil.alumni_service.model.Institution;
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

public class InstitutionListFragment extends Fragment {

    private View rootView;
    private AlertDialog.Builder dialogBuilder;
    private ListView listView;
    private RelativeLayout loadingLayout;
    /**
     * The adapter keeps this instance, so it is cleared and refilled in place, never reassigned.
     */
    private ArrayList<Institution> institutions = new ArrayList<>();
    private AlumniInstitutionAdapter adapter;
    private HurlStack httpStack;
    private SslSocketFactoryProvider sslProvider = new SslSocketFactoryProvider();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_fragment_institution_list, container, false);
        bindViews();
        // Must exist before setupAdapter, which ends by calling loadInstitutions and queueing a
        // request on this stack.
        httpStack = sslProvider.createSslHttpStack(getActivity());
        setupAdapter();
        return rootView;
    }

    private void bindViews() {
        dialogBuilder = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle);
        listView = rootView.findViewById(R.id.listView_institution);
        loadingLayout = rootView.findViewById(R.id.alumni_institution_loading_body);
    }

    private void setupAdapter() {
        adapter = new AlumniInstitutionAdapter(getActivity(), institutions);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The count is compared as text, so only the exact string "0" is treated as empty.
                // "00" or a blank count would still open the list.
                if(institutions.get(i).getUserCount().equals("0")){
                    Toast.makeText(getActivity(), "No Data Assigned", Toast.LENGTH_LONG).show();
                }else{
                    AlumniServiceActivity.currentFragmentTag = "alumniList";
                    Bundle bundle = new Bundle();
                    // AlumniListFragment reads this key and sends its value as company_id in its
                    // POST body.
                    bundle.putString("inst_id", institutions.get(i).getId());
                    Fragment alumniList = new AlumniListFragment();
                    alumniList.setArguments(bundle);
                    FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                    ft.replace(R.id.alumni_service_fragment_container, alumniList, "alumni");
                    ft.commit();
                }
            }
        });
        // Loading begins only after the adapter and click handler are in place, so the first
        // response lands in an already bound list.
        loadInstitutions();
    }

    /**
     * Shares one builder across calls, and each call resets the title, message and listeners.
     * Unlike the alumni list, cancelling here finishes the activity instead of going back.
     */
    private void showErrorDialog(String title, String message, String positiveText) {
        dialogBuilder.setTitle(title);
        dialogBuilder.setMessage(message);
        dialogBuilder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                loadInstitutions();
            }
        });
        dialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                getActivity().finish();
            }
        });
        final Dialog theDialog = dialogBuilder.create();
        // Taps outside are ignored, so the dialog closes only through Retry or the back key. The
        // back key triggers the cancel listener.
        theDialog.setCanceledOnTouchOutside(false);

        theDialog.show();
    }

    private void clearInstitutions() {
        // Removing the list's own elements empties it while keeping the instance held by the
        // adapter.
        institutions.removeAll(institutions);
    }

    private void loadInstitutions() {
        AlumniServiceActivity.busy = true;
        // The store is created now, but getToken is called on it later, when Volley builds the
        // headers.
        final UserDataStore userData = new UserDataStore(getActivity(), "GET");
        UiUtils.showFirstView(loadingLayout, listView);
        // The list is emptied before the request, so a retry replaces entries rather than
        // appending. The adapter is only notified when a response arrives.
        clearInstitutions();
        Request<JSONObject> jsonObjectRequest;
        try {
            jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, "https://api.service.example/alumni/company", null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    AlumniServiceActivity.busy = false;
                    UiUtils.showSecondView(loadingLayout, listView);
                    try {
                        // Any message other than "success" leaves the list empty with no toast,
                        // unlike the alumni list.
                        if (response.getString("message").equals("success")) {
                            JSONArray list;
                            list = response.getJSONArray("data");
                            int length = list.length();
                            int index = 0;
                            // length counts down while index counts up, so every entry from 0 to
                            // length-1 is read. With 3 entries, indexes 0, 1 and 2 are added.
                            while (length > 0) {
                                institutions.add(new Institution(
                                        list.getJSONObject(index).getString("id"),
                                        list.getJSONObject(index).getString("name"),
                                        list.getJSONObject(index).getString("logo"),
                                        list.getJSONObject(index).getString("address"),
                                        list.getJSONObject(index).getString("user_count")
                                ));
                                index++;
                                length--;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Also runs after a JSONException, so institutions parsed before a missing
                    // field are still shown.
                    adapter.notifyDataSetChanged();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    AlumniServiceActivity.busy = false;
                    UiUtils.showSecondView(loadingLayout, listView);
                    showErrorDialog("Try Again!", UiUtils.getErrorMessage(error), "Retry");
                }
            }) {
                // Only the headers are overridden; this GET sends no body.
                public Map<String, String> getHeaders() {
                    HashMap<String, String> headers = new HashMap<>();
                    headers.put("Accept", "application/json");
                    headers.put("Authorization", userData.getToken());
                    return headers;
                }
            };
            // Sets a 7500 ms timeout with zero retries and zero backoff, so a single slow attempt
            // reaches the error listener.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(7500, 0, 0.0F));
            VolleyStackManager.getInstance(getActivity(), httpStack).addToRequestQueue(jsonObjectRequest, httpStack);
        } catch (Exception ex) {
            // Any exception while building or queueing the request only produces a toast. busy
            // stays true and the loading layout stays visible.
            Toast.makeText(getActivity(), "Unexpected Error", Toast.LENGTH_LONG).show();
        }
    }
}
