/*
 * Shows the signed-in student's details from the stored user data and routes three links. onCreate
 * builds the HTTP stack and reads the UserDataStore before bindViews, which fills the text views
 * from it, so that order must stay. Every click goes through one onClick, which tells views apart
 * by reference. Tuition fees opens one of two activities by user type, and transactions always
 * opens the transaction list. Sign out sends a logout GET; on a "success" message it builds a
 * "SIGNOUT" UserDataStore and moves to StartingActivity.
 */
package com.lanrerio.bd.daffodil.dic_dis;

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
import com.android.volley.toolbox.JsonObjectRequest;

import com.android.volley.toolbox.HurlStack;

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

public class DICorDISDashBoardActivity extends AppCompatActivity implements View.OnClickListener {
    private HurlStack httpStack;
    private SslSocketFactoryProvider sslProvider = new SslSocketFactoryProvider();
    private RelativeLayout loadingBody;
    private LinearLayout mainBody;
    private TextView studentName, studentId, studentInstitute, signOut, transactions, tuitionFee;
    /**
     * Read once in onCreate; showStudentInfo and onClick use this snapshot, while the getHeaders
     * in signOut reads a fresh store.
     */
    UserDataStore userStore;

    private void bindViews() {
        loadingBody = findViewById(R.id.relativeLayout_dic_dashboard_loading_body);
        mainBody = findViewById(R.id.linearLayout_dic_dashboard_main_body);
        studentName = findViewById(R.id.textView_dic_student_name);
        transactions = findViewById(R.id.textView_dic_service_transactions);
        studentId = findViewById(R.id.textView_dic_student_id);
        studentInstitute = findViewById(R.id.textView_dic_student_institute);
        signOut = findViewById(R.id.textView_dic_sign_out);
        tuitionFee = findViewById(R.id.textView_dic_service_tuition_fee);

        // All three text views share this activity as their listener, so onClick has to compare v
        // with each field.
        signOut.setOnClickListener(this);
        tuitionFee.setOnClickListener(this);
        transactions.setOnClickListener(this);

        showStudentInfo();
    }

    /**
     * Type "college" shows the user id and one of two institute labels, chosen by whether
     * getInstitute is exactly "DIC". Type "school" shows the email value behind a "Phone: " label.
     * For any other type only the name is set, and the other two views keep their layout text.
     */
    private void showStudentInfo() {
        studentName.setText(userStore.getName());
        if (userStore.getType().equals("college")) {
            if (userStore.getInstitute().equals("DIC"))
                studentInstitute.setText("Lakeshore Academy");
            else studentInstitute.setText("Lakeshore Junior Academy");
            studentId.setText(userStore.getUserId());
        } else if (userStore.getType().equals("school")) {
            studentInstitute.setText("Lakeshore Junior Academy");
            studentId.setText("Phone: " + userStore.getEmail());
        }
    }

    @Override
    public void onClick(View v) {
        if (v == signOut) {
            signOut();
        } else if (v == tuitionFee) {
            // For a type that is neither "school" nor "college", the tuition link does nothing.
            if (userStore.getType().equals("school")) {
                Bundle options = ActivityOptions.makeCustomAnimation(DICorDISDashBoardActivity.this,
                        R.anim.activity_to_left, R.anim.activity_to_right).toBundle();
                Intent intent = new Intent(DICorDISDashBoardActivity.this, DISTuitionFeesActivity.class);
                startActivity(intent, options);
            } else if (userStore.getType().equals("college")) {
                Bundle options = ActivityOptions.makeCustomAnimation(DICorDISDashBoardActivity.this,
                        R.anim.activity_to_left, R.anim.activity_to_right).toBundle();
                Intent intent = new Intent(DICorDISDashBoardActivity.this, ActivityTuitionFee.class);
                startActivity(intent, options);
            }
        } else if (v == transactions) {
            // Opened for every user type; the transaction screen picks its own endpoint from the
            // stored type.
            Bundle options = ActivityOptions.makeCustomAnimation(DICorDISDashBoardActivity.this,
                    R.anim.activity_to_left, R.anim.activity_to_right).toBundle();
            Intent intent = new Intent(DICorDISDashBoardActivity.this, ActivityDICorDISTransaction.class);
            startActivity(intent, options);
        }
    }

    /**
     * The test here is "school", so any type other than "school" takes the second URL, while the
     * transaction screen tests "college" instead.
     */
    private void signOut() {
        String url;
        if (userStore.getType().equals("school"))
            url = "aHR0cHM6Ly9hcGkuMWNhcmQuY29tLmJkL2Rpcy9sb2dvdXQ=";
        else url = "aHR0cHM6Ly9hcGkuMWNhcmQuY29tLmJkL2RpYy9sb2dvdXQ=";

        UiUtils.showFirstView(loadingBody, mainBody);

        Request<JSONObject> jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, StringDecoder.decode(url), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        UiUtils.showSecondView(loadingBody, mainBody);
                        Intent intent = new Intent(DICorDISDashBoardActivity.this, StartingActivity.class);
                        try {
                            // Only a message of exactly "success" signs out; any other value
                            // leaves the user on this screen with a toast. A response without
                            // "message" throws a JSONException, which is only printed, after the
                            // layouts have already been switched back.
                            if (response.getString("message").equals("success")) {
                                finish();
                                // The object is not kept; constructing it with "SIGNOUT" is the
                                // whole step, and it runs before StartingActivity is started.
                                new UserDataStore(DICorDISDashBoardActivity.this, "SIGNOUT");
                                Toast.makeText(getApplicationContext(), "Successfully Singed Out", Toast.LENGTH_LONG).show();
                                startActivity(intent);
                                finish();
                            } else {
                                Toast.makeText(getApplicationContext(), "Authentication Failed", Toast.LENGTH_LONG).show();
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
                        Toast.makeText(DICorDISDashBoardActivity.this, UiUtils.getErrorMessage(error), Toast.LENGTH_LONG).show();
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                // A new store is read each time Volley asks for headers, instead of using the
                // userStore field.
                UserDataStore userDataStore = new UserDataStore(DICorDISDashBoardActivity.this, "GET");
                Map<String, String> params = new HashMap<String, String>();
                params.put("Accept", "application/json");
                params.put("Authorization", userDataStore.getToken());
                return params;
            }
        };
        // Single-attempt policy: 7500 ms timeout, no retries, so a timeout ends in
        // onErrorResponse.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(7500, 0, 0.0F));
        VolleyStackManager.getInstance(DICorDISDashBoardActivity.this, httpStack).addToRequestQueue(jsonObjectRequest, httpStack);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dicdash_board);
        httpStack = sslProvider.createSslHttpStack(DICorDISDashBoardActivity.this);

        // Must come before bindViews, which calls showStudentInfo and so dereferences userStore.
        userStore = new UserDataStore(DICorDISDashBoardActivity.this, "GET");
        bindViews();
    }

}
