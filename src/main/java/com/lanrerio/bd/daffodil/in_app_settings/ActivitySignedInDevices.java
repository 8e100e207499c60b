/*
 * Lists the sessions in which the user is signed in and lets the user end all of them at once.
 * onCreate builds the HTTP stack, binds the views and attaches an adapter that shares the devices
 * list. loadDevices then fetches the sessions through the Volley queue and fills that list in
 * place. Signing out everywhere is confirmed in a dialog and sent as a second authorized GET. The
 * idle flag is false while either request is in flight, and it blocks the back key and both
 * buttons until a listener sets it back.
 */
package com.lanrerio.bd.daffodil.in_app_settings;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;

import com.lanrerio.bd.daffodil.R;
import com.lanrerio.bd.daffodil.StartingActivity;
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

public class ActivitySignedInDevices extends AppCompatActivity implements View.OnClickListener {

    private LinearLayout mainBody;
    private RelativeLayout loadingBody;

    private ListView devicesList;
    private ImageButton backButton;
    private ImageView signOutAllButton;
    /**
     * Holds a reference to the same devices list, so the list must be changed in place and
     * followed by notifyDataSetChanged for the rows to update.
     */
    private SignedInDevicesAdapter adapter;

    /**
     * Rebuilt on every dialog, so its old value is never reused.
     */
    private AlertDialog.Builder alertBuilder;

    /**
     * Shared with the adapter and never reassigned, which keeps both pointing at one list.
     */
    private ArrayList<SignedInDevice> devices = new ArrayList<>();

    /**
     * Calling removeAll with the list itself as the argument removes every element. The list is
     * emptied while the adapter keeps the same object.
     */
    private void clearDevices() {
        devices.removeAll(devices);
    }

    /**
     * Builds a new dialog on each call. Only the positive button calls signOutAll; Cancel has an
     * empty handler and just closes the dialog.
     */
    private void showSignOutAllDialog() {
        alertBuilder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);

        alertBuilder.setTitle("Confirmation!");

        // set dialog message
        alertBuilder.setMessage("Sign out form all devices or sessions?")
                .setPositiveButton("Sign out", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        signOutAll();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        AlertDialog alertDialog = alertBuilder.create();

        alertDialog.show();
    }

    private void initViews() {
        devicesList = findViewById(R.id.listView_signed_in_devices);
        backButton = findViewById(R.id.security_signed_in_actionbar_back);
        signOutAllButton = findViewById(R.id.security_signed_in_all_out);
        loadingBody = findViewById(R.id.linearLayout_signed_in_devices_loading_body);
        mainBody = findViewById(R.id.linearLayout_signed_in_devices_main_body);

        backButton.setOnClickListener(this);
        signOutAllButton.setOnClickListener(this);
    }

    /**
     * The adapter is attached while the list is still empty, and loadDevices fills it afterwards.
     * Rows appear once the response arrives.
     */
    private void setupList() {
        adapter = new SignedInDevicesAdapter(ActivitySignedInDevices.this, devices);
        devicesList.setAdapter(adapter);
        loadDevices();
    }

    private void loadDevices() {
        UiUtils.showFirstView(loadingBody, mainBody);
        // Set false before the request, so back presses and button taps are held off until a
        // listener sets it back to true.
        idle = false;
        // The token is read once, when the request is built, and reused by getHeaders().
        final UserDataStore userData = new UserDataStore(this, "GET");
        // Emptied before each load so that a reload does not append the same sessions a second
        // time.
        clearDevices();
        try {
            Request<JSONObject> jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, StringDecoder.decode("aHR0cHM6Ly9hcGkuMWNhcmQuY29tLmJkL2xvZ2luL2RldmljZXM="), null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            UiUtils.showSecondView(loadingBody, mainBody);
                            idle = true;
                            try {
                                JSONArray devicesArray = response.getJSONArray("data");
                                for (int i = 0; i < devicesArray.length(); i++) {
                                    JSONObject singleObject = devicesArray.getJSONObject(i);
                                    // The first field is passed as an empty string, and the other
                                    // four come from the name, date, city and country keys. If any
                                    // key is missing, the JSONException stops the loop, and the
                                    // sessions already added still show.
                                    devices.add(new SignedInDevice(
                                            "",
                                            singleObject.getString("name"),
                                            singleObject.getString("date"),
                                            singleObject.getString("city"),
                                            singleObject.getString("country")
                                    ));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Called after the try, so the rows already parsed are shown even if
                            // parsing stopped part way.
                            adapter.notifyDataSetChanged();
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            UiUtils.showSecondView(loadingBody, mainBody);
                            idle = true;
                            // The toast is shown only when getApplicationContext returns non-null;
                            // the layouts and idle flag are reset either way.
                            if (getApplicationContext() != null)
                                Toast.makeText(ActivitySignedInDevices.this, "" + UiUtils.getErrorMessage(error), Toast.LENGTH_LONG).show();
                        }
                    }) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("Accept", "application/json");
                    params.put("Authorization", userData.getToken());

                    return params;
                }
            };

            // One attempt with a 7.5-second timeout, matching the other requests on these screens.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(7500, 0, 0f));
            VolleyStackManager.getInstance(this, httpStack).addToRequestQueue(jsonObjectRequest, httpStack);

        } catch (Exception e) {
            Toast.makeText(this, "Unexpected Error", Toast.LENGTH_LONG).show();
        }
    }

    private void signOutAll() {
        UiUtils.showFirstView(loadingBody, mainBody);
        idle = false;
        Request<JSONObject> jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, StringDecoder.decode("aHR0cHM6Ly9hcGkuMWNhcmQuY29tLmJkL2xvZ291dC9hbGw="), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        UiUtils.showSecondView(loadingBody, mainBody);
                        idle = true;
                        Intent loginIntent = new Intent(ActivitySignedInDevices.this, StartingActivity.class);
                        // NEW_TASK together with CLEAR_TASK starts the starting screen in a fresh
                        // task and removes every activity already in it, this one included, so
                        // back cannot return to the signed-in screens.
                        loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        try {
                            // The stored user is cleared only on "success". In both branches the
                            // user is then sent to the starting screen; only a reply with no
                            // message field leaves this screen open.
                            if (response.getString("message").equals("success")) {
                                // Signs the stored user out
                                new UserDataStore(ActivitySignedInDevices.this, "SIGNOUT");

                                Toast.makeText(getApplicationContext(), "Successfully Singed Out", Toast.LENGTH_LONG).show();

                            } else {
                                Toast.makeText(getApplicationContext(), "Authentication Failed", Toast.LENGTH_LONG).show();
                            }
                            startActivity(loginIntent);
                            finish();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        UiUtils.showSecondView(loadingBody, mainBody);
                        idle = true;
                        Toast.makeText(ActivitySignedInDevices.this, UiUtils.getErrorMessage(error), Toast.LENGTH_LONG).show();
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                // Here the store is opened inside getHeaders, so the token is read fresh each time
                // the headers are built.
                UserDataStore userData = new UserDataStore(ActivitySignedInDevices.this, "GET");
                Map<String, String> params = new HashMap<String, String>();
                params.put("Accept", "application/json");
                params.put("Authorization", userData.getToken());

                return params;
            }
        };

        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(7500, 0, 0f));
        VolleyStackManager.getInstance(this, httpStack).addToRequestQueue(jsonObjectRequest, httpStack);
    }

    /**
     * Read by onBackPressed and onClick, and changed only by the two request methods and their
     * listeners.
     */
    private boolean idle = true;

    @Override
    public void onBackPressed() {
        // While a request is pending, the back key is ignored without notice; the toolbar back
        // button shows a wait toast instead through onClick.
        if (idle) {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        if (idle) {
            if (v == backButton) {
                // Goes through onBackPressed, so the same idle check guards both ways of leaving
                // the screen.
                onBackPressed();
            } else if (v == signOutAllButton) {
                showSignOutAllDialog();
            }
        } else {
            Toast.makeText(this, "Please Wait...", Toast.LENGTH_SHORT).show();
        }
    }


    // HTTP Stack
    private HurlStack httpStack;
    private SslSocketFactoryProvider sslProvider = new SslSocketFactoryProvider();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signed_in_devices);

        // Created before setupList, which calls loadDevices, and that request needs the stack.
        httpStack = sslProvider.createSslHttpStack(this);

        initViews();
        setupList();
    }
}
