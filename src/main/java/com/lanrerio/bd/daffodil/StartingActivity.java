/*
 * Decides at launch between a stored session and a login form. onCreate always places the splash
 * fragment, then reads the stored user; a stored token goes straight to openHome. Otherwise
 * onCreate builds the HTTP stack from SslSocketFactoryProvider and wires the login button. login
 * posts the typed id and password as JSON and, on a "success" reply, saves the returned user data
 * before routing by its type.
 */
package com.lanrerio.bd.daffodil;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;

import com.lanrerio.bd.daffodil.dic_dis.DICorDISDashBoardActivity;
import com.lanrerio.bd.daffodil.driver_login.DriverLoggedIn;
import com.lanrerio.bd.daffodil.guest_logIn.ActivityGuestLoggedIn;
import com.lanrerio.bd.daffodil.network.SslSocketFactoryProvider;
import com.lanrerio.bd.daffodil.network.UiUtils;
import com.lanrerio.bd.daffodil.network.UserDataStore;
import com.lanrerio.bd.daffodil.network.VolleyStackManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Start screen: shows the splash, then opens the stored user's home screen, or a login form when
 * no token is stored.
 */
public class StartingActivity extends AppCompatActivity {

    /**
     * Set only on the login-form path of onCreate; after the early return they stay null.
     */
    private EditText loginIdInput, passwordInput;
    private Button loginButton;
    /**
     * Built once in onCreate and given to both getInstance and addToRequestQueue in login.
     */
    private HurlStack httpStack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_starting);

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.starting_splash_container, new SplashFragment()).commit();

        // Constructed with "GET" and only read here; the long constructor in login is the one
        // followed by save().
        UserDataStore userStore = new UserDataStore(StartingActivity.this, "GET");
        // Any token other than the text "false" counts as a stored login; returning here skips the
        // form setup entirely.
        if (!userStore.getToken().equals("false")) {
            openHome(userStore.getType());
            return;
        }

        httpStack = new SslSocketFactoryProvider().createSslHttpStack(StartingActivity.this);

        loginIdInput = (EditText) findViewById(R.id.editText_login_id);
        passwordInput = (EditText) findViewById(R.id.editText_login_password);
        loginButton = (Button) findViewById(R.id.btn_login);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login(loginIdInput.getText().toString(), passwordInput.getText().toString());
            }
        });
    }

    /**
     * Opens the home screen that belongs to the user type and closes this screen.
     */
    private void openHome(String type) {
        Intent i;
        // Exact, case-sensitive match: "college" and "school" share a dashboard, and any other
        // value falls through to HomeActivity.
        if (type.equals("driver")) {
            i = new Intent(this, DriverLoggedIn.class);
        } else if (type.equals("guest")) {
            i = new Intent(this, ActivityGuestLoggedIn.class);
        } else if (type.equals("college") || type.equals("school")) {
            i = new Intent(this, DICorDISDashBoardActivity.class);
        } else {
            i = new Intent(this, HomeActivity.class);
        }
        startActivity(i);
        // finish removes this screen from the back stack, so the back key on the home screen does
        // not return to the splash or login form.
        finish();
    }

    /**
     * loginId is final because the success listener stores it; the password is only sent.
     */
    private void login(final String loginId, String password) {
        try {
            JSONObject jsonBody = new JSONObject();
            // The typed id goes under the key "email" whatever its form.
            jsonBody.put("email", loginId);
            jsonBody.put("password", password);

            // Shown before the request is queued and dismissed first in both listeners, so it
            // closes on any reply or error.
            final ProgressDialog progressDialog = new ProgressDialog(this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
            progressDialog.setMessage("Please Wait...");
            progressDialog.show();

            JsonObjectRequest loginRequest = new JsonObjectRequest(Request.Method.POST,
                    "https://api.service.example/login", jsonBody,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            progressDialog.dismiss();
                            try {
                                // A reply without "message", or a success without "data", throws;
                                // the catch below only prints it, so the user sees no toast.
                                String message = response.getString("message");
                                if (message.equals("success")) {
                                    JSONObject data = response.getJSONObject("data");
                                    // optString turns a missing field into empty text instead of
                                    // failing; the login id is the one typed, not one from the
                                    // reply.
                                    UserDataStore userStore = new UserDataStore(StartingActivity.this,
                                            data.optString("name"), data.optString("email"),
                                            data.optString("department"), data.optString("gender"),
                                            data.optString("phone"), data.optString("type"),
                                            data.optString("token"), data.optString("card"),
                                            data.optString("dcard"), data.optString("alumni"),
                                            data.optString("message"), loginId,
                                            data.optString("user_id"), data.optString("institute"));
                                    // Saved before openHome so the next launch finds the token and
                                    // skips the form.
                                    userStore.save();
                                    openHome(data.optString("type"));
                                } else {
                                    Toast.makeText(StartingActivity.this, message, Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progressDialog.dismiss();
                    String message = UiUtils.getErrorMessage(error);
                    Toast.makeText(StartingActivity.this, message, Toast.LENGTH_LONG).show();
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headerParam = new HashMap<>();
                    headerParam.put("Accept", "application/json");
                    return headerParam;
                }
            };

            // 7500 ms timeout and no retries, so a login is sent once per tap.
            loginRequest.setRetryPolicy(new DefaultRetryPolicy(7500, 0, 0f));
            VolleyStackManager.getInstance(StartingActivity.this, httpStack)
                    .addToRequestQueue(loginRequest, httpStack);

        } catch (JSONException e) {
            // Reached only if building the body fails, which happens before the dialog is shown or
            // anything is queued.
            Toast.makeText(this, "Unexpected Error", Toast.LENGTH_LONG).show();
        }
    }
}
