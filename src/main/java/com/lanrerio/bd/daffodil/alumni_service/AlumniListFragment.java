/*
 * Shows the alumni of one institution, fetched from the server with a POST request. onCreateView
 * reads the institution id from the arguments and builds an SSL-backed HTTP stack. It then binds
 * the adapter to the alumni list field and starts the load when the id is non-empty. The response
 * callback refills that same list and notifies the adapter, so the list object is never replaced.
 * While a request is in flight, the static busy flag on AlumniServiceActivity is true, and both
 * callbacks reset it. A failed request opens a dialog: Retry calls loadAlumni again, and
 * cancelling leaves the screen through back navigation.
 */
package com.lanrerio.bd.daffodil.alumni_service;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;

import com.lanrerio.bd.daffodil.R;
import com.lanrerio.bd.daffodil.alumni_service.model.Alumni;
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

public class AlumniListFragment extends Fragment {

    private View rootView;
    private AlertDialog.Builder dialogBuilder;
    private ListView listView;
    private RelativeLayout loadingLayout;
    /**
     * The adapter holds this instance by reference, and loadAlumni empties and refills it in
     * place.
     */
    private ArrayList<Alumni> alumni = new ArrayList<>();
    private AlumniListAdapter adapter;
    private HurlStack httpStack;
    private SslSocketFactoryProvider sslProvider = new SslSocketFactoryProvider();
    /**
     * The empty default only matters until onCreateView replaces it. An empty id makes
     * setupAdapter skip the network load.
     */
    private String companyId = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_fragment_alumni_list, container, false);
        // Must run before setupAdapter, which uses listView, and before any dialog, which uses
        // dialogBuilder.
        bindViews();
        // The arguments must hold "inst_id". setupAdapter reads the id set here, so this line must
        // stay before that call.
        companyId = getArguments().getString("inst_id");
        // Created before setupAdapter because setupAdapter may call loadAlumni, which queues its
        // request on this stack.
        httpStack = sslProvider.createSslHttpStack(getActivity());
        setupAdapter();

        return rootView;
    }

    /**
     * Reuses the one builder, so each call overwrites the title, message and both listeners left
     * by the previous call.
     */
    private void showErrorDialog(String title, String message, String positiveText){
        dialogBuilder.setTitle(title);
        dialogBuilder.setMessage(message);
        dialogBuilder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                loadAlumni();
            }
        });
        dialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                getActivity().onBackPressed();
            }
        });
        final Dialog theDialog = dialogBuilder.create();
        // Outside taps are ignored, so the dialog closes only through its button or the back key.
        // The back key fires the cancel listener above.
        theDialog.setCanceledOnTouchOutside(false);

        theDialog.show();
    }

    private void loadAlumni(){
        AlumniServiceActivity.busy = true;
        // The list is emptied before the request, so a retry does not append to old entries.
        clearAlumni();
        JSONObject httpPostBody = new JSONObject();
        try{
            httpPostBody.put("company_id", companyId);
            // Captured as a final string so the anonymous request can send it from getBody.
            final String requestBody = httpPostBody.toString();

            // The loading layout stays visible until one of the two callbacks calls
            // showSecondView.
            UiUtils.showFirstView(loadingLayout, listView);
            // A null body is passed to the constructor, and the getBody override supplies the JSON
            // instead.
            Request<JSONObject> jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://api.service.example/alumni/user", null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    AlumniServiceActivity.busy = false;
                    UiUtils.showSecondView(loadingLayout, listView);
                    try {
                        // A response without "message" throws JSONException, so nothing is added,
                        // but the adapter is still notified below.
                        if(response.getString("message").equals("success")){
                            JSONArray list;
                            list = response.getJSONArray("data");
                            int length = list.length();
                            int index = 0;
                            // The loop counts length down and index up, so every entry is
                            // read from index 0 on. A missing field throws
                            // JSONException, and the entries added before it are kept.
                            while (length > 0) {
                                alumni.add(new Alumni(
                                        list.getJSONObject(index).getString("name"),
                                        list.getJSONObject(index).getString("email"),
                                        list.getJSONObject(index).getString("phone"),
                                        list.getJSONObject(index).getString("institute"),
                                        list.getJSONObject(index).getString("program"),
                                        list.getJSONObject(index).getString("photo")
                                ));
                                index++;
                                length--;
                            }
                        }else{
                            Toast.makeText(getActivity(), "Sorry!, no data available.", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Runs after both success and a parse failure, so entries added before an
                    // exception are still shown.
                    adapter.notifyDataSetChanged();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    AlumniServiceActivity.busy = false;
                    UiUtils.showSecondView(loadingLayout, listView);
                    showErrorDialog("Try Again!", UiUtils.getErrorMessage(error), "Retry");
                }
            }){
                public byte[] getBody(){
                    // Returns the UTF-8 bytes of the captured body, for example
                    // {"company_id":"7"}. It returns null if encoding throws.
                    try{ return requestBody.getBytes("utf-8"); }catch (Exception e){return  null;}
                }

                public String getBodyContentType() {return "application/json";}

                public Map<String, String> getHeaders() {
                    HashMap<String, String> headers = new HashMap<>();
                    headers.put("Accept","application/json");
                    // The token is read from UserDataStore each time Volley asks for headers, not
                    // when the request is built.
                    headers.put("Authorization",new UserDataStore(AlumniListFragment.this.getActivity(),"GET").getToken());
                    return headers;
                }
            };
            // Sets a 7500 ms timeout, zero retries and a zero backoff multiplier, so one slow
            // attempt goes straight to the error listener.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(7500, 0, 0.0F));
            VolleyStackManager.getInstance(getActivity(), httpStack).addToRequestQueue(jsonObjectRequest, httpStack);
        }catch(JSONException ex){
            ex.printStackTrace();
        }
    }

    private void clearAlumni(){
        // Removing every element the list contains leaves it empty while keeping the same instance
        // the adapter holds.
        alumni.removeAll(alumni);
    }

    private void setupAdapter(){
        adapter = new AlumniListAdapter(getActivity(),alumni);
        listView.setAdapter(adapter);
        // The adapter is attached even when no id was given, so the list shows empty and no
        // request is made.
        if(!companyId.equals("")){
            loadAlumni();
        }
    }

    private void bindViews(){
        dialogBuilder = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle);
        listView = rootView.findViewById(R.id.listView_alumni);
        loadingLayout = rootView.findViewById(R.id.alumni_alumni_loading_body);
    }
}
