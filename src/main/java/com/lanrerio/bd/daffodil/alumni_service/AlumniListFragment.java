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

import androidx.fragment.app.Fragment;

import c.a.a.e_2;
import c.a.a.n;
import c.a.a.p;
import c.a.a.u;
import c.a.a.w.j;
import c.a.a.w.m;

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

/**
 * Shows the alumni of one institution, chosen by the "inst_id" argument. Nothing is requested
 * while that id is empty.
 */
public class AlumniListFragment extends Fragment {

    private View rootView;
    private androidx.appcompat.app.d_2.a_2 dialogBuilder;
    private ListView listView;
    private RelativeLayout loadingLayout;
    private ArrayList<Alumni> alumni = new ArrayList<>();
    private AlumniListAdapter adapter;
    private j requestQueue;
    private SslSocketFactoryProvider queueProvider = new SslSocketFactoryProvider();
    /**
     * An empty string means no institution was given, and setupAdapter skips loading in that case.
     */
    private String companyId = "";

    @Override
    public View a(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_fragment_alumni_list, container, false);
        bindViews();
        companyId = k().getString("inst_id");
        requestQueue = queueProvider.createSslHttpStack(f());
        setupAdapter();

        return rootView;
    }

    /**
     * Retry sends the request again, and cancelling backs out of this screen. Touches outside the
     * dialog do not close it, so the user has to pick one of these.
     */
    private void showErrorDialog(String title, String message, String positiveText){
        dialogBuilder.b(title);
        dialogBuilder.a(message);
        dialogBuilder.b(positiveText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                loadAlumni();
            }
        });
        dialogBuilder.a(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                f().onBackPressed();
            }
        });
        final Dialog theDialog = dialogBuilder.a();
        theDialog.setCanceledOnTouchOutside(false);

        theDialog.show();
    }

    /**
     * The shared busy flag stays set until the success or error callback clears it. The list is
     * emptied before the request goes out, so old rows never mix with new ones.
     */
    private void loadAlumni(){
        AlumniServiceActivity.busy = true;
        clearAlumni();
        JSONObject httpPostBody = new JSONObject();
        try{
            httpPostBody.put("company_id", companyId);
            final String requestBody = httpPostBody.toString();

            UiUtils.showFirstView(loadingLayout, listView);
            n<JSONObject> jsonObjectRequest = new m(1, "https://api.service.example/alumni/user", null, new p.b_2<JSONObject>() {
                @Override
                public void a(JSONObject response) {
                    AlumniServiceActivity.busy = false;
                    UiUtils.showSecondView(loadingLayout, listView);
                    try {
                        // Any message other than "success" leaves the list empty and only shows a
                        // toast.
                        if(response.getString("message").equals("success")){
                            JSONArray list;
                            list = response.getJSONArray("data");
                            int length = list.length();
                            int counterThree = 0;
                            // The loop counts length down and counterThree up, so three entries
                            // are read at indexes 0, 1 and 2. A missing field throws
                            // JSONException, and the entries added before it are kept.
                            while (length > 0) {
                                alumni.add(new Alumni(
                                        list.getJSONObject(counterThree).getString("name"),
                                        list.getJSONObject(counterThree).getString("email"),
                                        list.getJSONObject(counterThree).getString("phone"),
                                        list.getJSONObject(counterThree).getString("institute"),
                                        list.getJSONObject(counterThree).getString("program"),
                                        list.getJSONObject(counterThree).getString("photo")
                                ));
                                counterThree++;
                                length--;
                            }
                        }else{
                            Toast.makeText(f(), "Sorry!, no data available.", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // This runs even after a parse failure, so a partly filled list is still
                    // shown.
                    adapter.notifyDataSetChanged();
                }
            }, new p.a_2() {
                @Override
                public void a(u error) {
                    AlumniServiceActivity.busy = false;
                    UiUtils.showSecondView(loadingLayout, listView);
                    showErrorDialog("Try Again!", UiUtils.getErrorMessage(error), "Retry");
                }
            }){
                // Sends the JSON holding company_id as UTF-8 bytes, or null if encoding fails.
                public byte[] a(){
                    try{ return requestBody.getBytes("utf-8"); }catch (Exception e){return  null;}
                }

                public String b() {return "application/json";}

                public Map<String, String> j() {
                    HashMap<String, String> headers = new HashMap<>();
                    headers.put("Accept","application/json");
                    // The token is read again each time the headers are built, not once per
                    // fragment.
                    headers.put("Authorization",new UserDataStore(AlumniListFragment.this.f(),"GET").getToken());
                    return headers;
                }
            };
            jsonObjectRequest.a(new e_2(7500, 0, 0.0F));
            VolleyStackManager.getInstance(f(), requestQueue).addToRequestQueue(jsonObjectRequest, requestQueue);
        }catch(JSONException ex){
            ex.printStackTrace();
        }
    }

    private void clearAlumni(){
        // Removing the list's own elements from itself empties it.
        alumni.removeAll(alumni);
    }

    private void setupAdapter(){
        adapter = new AlumniListAdapter(f(),alumni);
        listView.setAdapter(adapter);
        if(!companyId.equals("")){
            loadAlumni();
        }
    }

    private void bindViews(){
        dialogBuilder = new androidx.appcompat.app.d_2.a_2(f(), R.style.MyAlertDialogStyle);
        listView = rootView.findViewById(R.id.listView_alumni);
        loadingLayout = rootView.findViewById(R.id.alumni_alumni_loading_body);
    }
}
