/*
 * Shows a guest student's stored name, id and institute, and offers two actions: signing out and
 * opening the tuition-fee screen. onCreate builds the HTTP stack, binds the views and fills the
 * profile from UserDataStore, in that order. Signing out sends one authorized GET through the
 * shared Volley queue, with the loading and main layouts swapped around it. Only a reply whose
 * message is exactly "success" clears the stored user and returns to the starting screen; any
 * other reply keeps the guest here.
 */
package com.lanrerio.bd.daffodil.guest_logIn;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.lanrerio.bd.daffodil.tuition_fees.ActivityTuitionFee;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityGuestLoggedIn extends AppCompatActivity implements View.OnClickListener {

    /**
     * These labels are filled from UserDataStore in showStudentInfo. signOutView and
     * tuitionFeeView are also the click targets that onClick compares by reference.
     */
    private TextView
            studentNameView,
            studentIdView,
            instituteView,
            signOutView,
            tuitionFeeView;

    /**
     * The two layouts are handed to UiUtils.showFirstView before the sign-out request and to
     * showSecondView when it ends, with the loading layout first in both calls.
     */
    private LinearLayout mainBody;
    private RelativeLayout loadingBody;

    // HTTP Stack
    private HurlStack httpStack;
    /**
     * Builds the HurlStack in onCreate; unlike the other fields it has package access rather than
     * private.
     */
    SslSocketFactoryProvider sslProvider = new SslSocketFactoryProvider();

    /**
     * Must run after setContentView, because every lookup reads the inflated layout. Registering
     * this activity as the listener routes both taps to onClick.
     */
    private void initViews() {
        // Taking Views For User InterActivity Works
        studentNameView = findViewById(R.id.textView_guest_student_name);
        studentIdView = findViewById(R.id.textView_guest_student_id);
        instituteView = findViewById(R.id.textView_guest_student_institute);

        signOutView = findViewById(R.id.textView_guest_sign_out);
        tuitionFeeView = findViewById(R.id.textView_guest_service_tuition_fee);

        mainBody = findViewById(R.id.linearLayout_guest_logged_in_main_body);
        loadingBody = findViewById(R.id.relativeLayout_guest_logged_in_loading_body);

        // Click Listeners
        signOutView.setOnClickListener(this);
        tuitionFeeView.setOnClickListener(this);
    }

    /**
     * Reads the stored user once and fills the three labels. The institute value is a short code
     * compared case-sensitively against six values, each mapped to a full name. For any other
     * code, such as "diu" in lower case, the label keeps whatever text the layout gave it.
     */
    private void showStudentInfo() {
        UserDataStore dataStore = new UserDataStore(this, "GET");

        studentNameView.setText(dataStore.getName());
        studentIdView.setText(dataStore.getUserId());

        if (dataStore.getInstitute().equals("Diu")) {
            instituteView.setText("Daffodil International University");
        } else if (dataStore.getInstitute().equals("Diit")) {
            instituteView.setText("Daffodil Institute of IT");
        } else if (dataStore.getInstitute().equals("Dpi")) {
            instituteView.setText("Daffodil Polytechnic Institute");
        } else if (dataStore.getInstitute().equals("Dia")) {
            instituteView.setText("Daffodil International Academy");
        } else if (dataStore.getInstitute().equals("Dti")) {
            instituteView.setText("Daffodil Technical Institute");
        } else if (dataStore.getInstitute().equals("Djit")) {
            instituteView.setText("Daffodil Japan IT");
        }
    }

    private void signOut() {
        UiUtils.showFirstView(loadingBody, mainBody);
        // A GET with a null body, like the other calls in these files that send
        // nothing in the body. The decoded string is the endpoint address.
        Request<JSONObject> jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, StringDecoder.decode("aHR0cHM6Ly9hcGkuMWNhcmQuY29tLmJkL2d1ZXN0L2xvZ291dA=="), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Runs before the message is checked, so the layouts are swapped back on
                        // failure as well as on success.
                        UiUtils.showSecondView(loadingBody, mainBody);
                        Intent loginIntent = new Intent(ActivityGuestLoggedIn.this, StartingActivity.class);
                        try {
                            // Only an exact "success" clears the stored user and leaves this
                            // screen; any other message keeps the guest signed in here with a
                            // failure toast.
                            if (response.getString("message").equals("success")) {
                                finish();

                                // Signs the stored user out
                                new UserDataStore(ActivityGuestLoggedIn.this, "SIGNOUT");

                                Toast.makeText(getApplicationContext(), "Successfully Singed Out", Toast.LENGTH_LONG).show();
                                startActivity(loginIntent);
                                finish();
                            } else {
                                Toast.makeText(getApplicationContext(), "Authentication Failed", Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            // A reply without a "message" field lands here, and is shown as a
                            // failure like any other message.
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), "Authentication Failed", Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        UiUtils.showSecondView(loadingBody, mainBody);
                        Toast.makeText(ActivityGuestLoggedIn.this, UiUtils.getErrorMessage(error), Toast.LENGTH_LONG).show();
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                // The token is read each time Volley asks for headers, so it is the one stored
                // when the request is sent, not when it was built.
                UserDataStore userData = new UserDataStore(ActivityGuestLoggedIn.this, "GET");
                Map<String, String> params = new HashMap<String, String>();
                params.put("Accept", "application/json");
                params.put("Authorization", userData.getToken());

                return params;
            }
        };

        // A 7500 ms timeout, zero retries and no backoff multiplier: the sign-out is sent once,
        // and the error listener runs if no reply comes within 7.5 seconds.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(7500, 0, 0f));
        // The stack passed here is the one built in onCreate, so a sign-out can only start after
        // onCreate has run.
        VolleyStackManager.getInstance(this, httpStack).addToRequestQueue(jsonObjectRequest, httpStack);
    }

    @Override
    public void onClick(View v) {
        // Views are matched by reference against the fields set in initViews.
        if (v == signOutView) {
            signOut();
        } else if (v == tuitionFeeView) {
            // Slides the tuition-fee screen in with the two custom animations; this screen stays
            // on the back stack beneath it.
            ActivityOptions options =
                    ActivityOptions.makeCustomAnimation(this, R.anim.activity_to_left, R.anim.activity_to_right);
            Intent intent = new Intent(ActivityGuestLoggedIn.this, ActivityTuitionFee.class);
            startActivity(intent, options.toBundle());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guest_logged_in);

        // Created before initViews attaches the listeners, so the stack exists before any click
        // can start a request.
        httpStack = sslProvider.createSslHttpStack(this);

        initViews();

        showStudentInfo();
    }

}
