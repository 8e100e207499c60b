/*
 * Shows the signed-in user's profile and lets the user switch their card between active and
 * inactive. On creation the activity binds its views, builds an SSL-backed HTTP stack and sends a
 * GET request. The JSON reply fills the text views while a loading layout hides the scroll
 * content. Tapping the status text opens a password dialog, and confirming it sends a POST asking
 * for the opposite status. A success reply updates both the shown text and the card flag kept in
 * UserDataStore. Both requests go through the same stack and the same error-to-message mapping,
 * and the shown status text is the state the toggle reads.
 */
package com.lanrerio.bd.daffodil;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;

import com.lanrerio.bd.daffodil.network.SslSocketFactoryProvider;
import com.lanrerio.bd.daffodil.network.StringDecoder;
import com.lanrerio.bd.daffodil.network.UserDataStore;
import com.lanrerio.bd.daffodil.network.VolleyStackManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileActivity extends AppCompatActivity{
    /**
     * cardStatusText reads "Card Status: Active" or "Card Status: Inactive" once the profile
     * loads. showStatusChangeDialog compares it against those exact strings, so changing the
     * format here means changing those checks too.
     */
    private TextView cardStatusText,fatherNameText, motherNameText, dobText, nameText, emailText, departmentText, phoneText, addressText;
    private ImageButton backButton;
    private HurlStack httpStack;
    /**
     * One builder serves every showDialog call; each call overwrites the title, message and button
     * before creating a fresh dialog.
     */
    private AlertDialog.Builder alertBuilder;
    /**
     * Used once, in onCreate, to build httpStack.
     */
    SslSocketFactoryProvider sslProvider = new SslSocketFactoryProvider();
    private RelativeLayout loadingLayout;
    private ScrollView contentScroll;

    // Returns null for error types not listed here
    private String errorMessageFor(VolleyError error) {
        // Checks run top to bottom and the first matching error type picks the message.
        if (error instanceof NetworkError) {
            return "Please Check Your Internet Connection!";
        } else if (error instanceof ServerError) {
            return "Server Maintenance Running, Please try again after some time!!";
        } else if (error instanceof AuthFailureError) {
            return "Request Can Not Be Proceed!";
        } else if (error instanceof ParseError) {
            return "Parsing error! Please try again after some time!!";
        } else if (error instanceof NoConnectionError) {
            return "Please Check Your Internet Connection!";
        } else if (error instanceof TimeoutError) {
            return "Connection TimeOut! Please check your internet connection.";
        }
        return null;
    }

    private void showDialog(String title, String message) {
        alertBuilder.setTitle(title);
        alertBuilder.setMessage(message);
        // The listener body is empty; pressing the button only closes the dialog, which
        // AlertDialog buttons do by default.
        alertBuilder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        // A reply that comes after the screen was left shows no dialog.
        if (!isFinishing()) {
            alertBuilder.create().show();
        }
    }

    /**
     * status is the display word ("Active" or "Inactive") and statusBoolean is the string "True"
     * or "False" that is sent and stored. For example, from "Card Status: Active" the call is
     * ("Inactive", "False", pw), giving the body {"status":"False","password":pw}.
     */
    private void changeCardStatus(final String status, final String statusBoolean, String password) {

        try {
            JSONObject jsonBody = new JSONObject();
            jsonBody.put("status", statusBoolean);
            jsonBody.put("password", password);
            // JsonObjectRequest is given null as its body, so the getBody override below supplies
            // this string instead.
            final String requestBody = jsonBody.toString();

            // Shown before the request is queued; both the success and the error listener dismiss
            // it.
            final ProgressDialog progressDialog = new ProgressDialog(this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
            progressDialog.setMessage("Please Wait...");
            progressDialog.show();
            String requestUrl = StringDecoder.decode("aHR0cHM6Ly9hcGkuMWNhcmQuY29tLmJkL2NhcmQvY2hhbmdl");
            Request<JSONObject> changeCardRequest = new JsonObjectRequest(Request.Method.POST, requestUrl, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // Only a "message" of exactly "success" counts. Any other value is
                                // reported as a wrong password. If the key is missing, getString
                                // throws, the catch logs it, and the dismiss below still runs
                                // because it sits after the try.
                                if (response.getString("message").equals("success")) {
                                    showDialog("Done", "Card Status Successfully Changed.");
                                    cardStatusText.setText("Card Status: " + status);
                                    UserDataStore userStore=new UserDataStore(ProfileActivity.this);
                                    // The stored flag mirrors the value that was sent, not a value
                                    // read back from the reply.
                                    if (statusBoolean.equals("True"))
                                        userStore.setCard("True");
                                    else userStore.setCard("False");

                                } else {
                                    showDialog("Failed!", "Password Incorrect.");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            progressDialog.dismiss();
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    String message = errorMessageFor(error);
                    Toast.makeText(ProfileActivity.this, "" + message, Toast.LENGTH_LONG).show();
                    progressDialog.dismiss();
                }
            }) {

                @Override
                public byte[] getBody() {

                    try {
                        // The body is sent as UTF-8 bytes. If encoding throws, null is returned
                        // instead of a body.
                        return requestBody.getBytes("utf-8");
                    } catch (Exception uee) {

                        return null;
                    }
                }

                @Override
                public String getBodyContentType() {
                    return "application/json";
                }

                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> header = new HashMap<>();

                    header.put("Accept", "application/json");
                    // The token is read when Volley asks for headers, that is, when the request is
                    // about to go out, not when it is built.
                    header.put("Authorization", new UserDataStore(ProfileActivity.this,"GET").getToken());

                    return header;
                }
            };
            // Timeout 7500 ms, zero retries, backoff 0, so the POST is tried exactly once and
            // never resent after a timeout.
            changeCardRequest.setRetryPolicy(new DefaultRetryPolicy(7500, 0, 0.0F));
            // The request is handed to VolleyStackManager together with the same httpStack created
            // in onCreate.
            VolleyStackManager.
                    getInstance(ProfileActivity.this, httpStack).
                    addToRequestQueue(changeCardRequest, httpStack);

        } catch (Exception e) {
            // Reached if building the body or the request throws, for example from JSONObject.put.
            Toast.makeText(this, "Unexpected Error", Toast.LENGTH_LONG).show();
        }
    }

    private void showStatusChangeDialog() {

        // While the status text still equals "------", no dialog opens and a failure toast is
        // shown instead.
        if (!cardStatusText.getText().equals("------")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            LayoutInflater inflater = getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.alert_dialog_profile_card_status_change, null);
            final EditText statusPassword = (EditText) dialogView.findViewById(R.id.editText_status_change_password);
            final Button cancleBtn = (Button) dialogView.findViewById(R.id.btn_status_change_cancle_dialog);
            final Button doneButton = (Button) dialogView.findViewById(R.id.btn_status_change_done);
            // The button is labelled with the status it will switch to. "Card Status: Active"
            // gives "Inactive", and any other text gives "Active".
            String btnChangeName = cardStatusText.getText().equals("Card Status: Active") ? "Inactive" : "Active";
            doneButton.setText(btnChangeName);
            builder.setView(dialogView);
            final AlertDialog dialog = builder.create();
            cancleBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            doneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Requests the opposite of the currently shown status
                    String statusBoolean;
                    String statusText;
                    // This reads the status text again at click time rather than reusing the
                    // label, so the request follows whatever the view shows when Done is pressed.
                    if (cardStatusText.getText().equals("Card Status: Active")) {
                        statusBoolean = "False";
                        statusText = "Inactive";
                    } else {
                        statusText = "Active";
                        statusBoolean = "True";
                    }
                    // A 5-character password is rejected with a toast and the dialog stays open; 6
                    // or more characters go through.
                    if (statusPassword.getText().toString().length() < 6)
                        Toast.makeText(ProfileActivity.this, "Password Length Minimum 6 Required ", Toast.LENGTH_SHORT).show();
                    else {
                        changeCardStatus(statusText, statusBoolean, statusPassword.getText().toString());
                        // The dialog closes only after the request has been handed off; nothing
                        // here waits for the reply.
                        dialog.dismiss();
                    }
                }
            });
            dialog.show();
        } else {
            Toast.makeText(getApplicationContext(), "Failed To Change", Toast.LENGTH_SHORT).show();
        }
    }


    private void loadProfile() {
        // Created before the request so that getHeaders can read its token later from inside the
        // anonymous request.
        final UserDataStore user = new UserDataStore(ProfileActivity.this,"GET");
        try {
            // INVISIBLE keeps the scroll view's space in the layout while the loading layout
            // covers it.
            contentScroll.setVisibility(View.INVISIBLE);
            loadingLayout.setVisibility(View.VISIBLE);
    
            String requestUrl = StringDecoder.decode("aHR0cHM6Ly9hcGkuMWNhcmQuY29tLmJkL3Byb2ZpbGU=");
            Request<JSONObject> userInfoRequest = new JsonObjectRequest(Request.Method.GET, requestUrl, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // Fields are set in order. A missing key throws at that field, leaving
                            // it and all later fields with their earlier text, and the views are
                            // still swapped back below.
                            try {
                                nameText.setText(response.getString("name"));
                                emailText.setText(response.getString("email"));
                                // Only a "Card" value of exactly "True" shows Active; any other
                                // string shows Inactive.
                                String statusInterpretation = response.getString("Card").equals("True") ?
                                        "Active" : "Inactive";
                                cardStatusText.setText("Card Status: " + statusInterpretation);
                                departmentText.setText(response.getString("department"));
                                phoneText.setText(response.getString("phone"));
                                addressText.setText(response.getString("presentaddress"));
                                fatherNameText.setText(response.getString("fathername"));
                                motherNameText.setText(response.getString("mothername"));
                                dobText.setText(response.getString("dob"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            loadingLayout.setVisibility(View.GONE);
                            contentScroll.setVisibility(View.VISIBLE);
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
    
                    String message = errorMessageFor(error);
                    Toast.makeText(ProfileActivity.this, "" + message, Toast.LENGTH_LONG).show();
                    // Content is revealed on error too, so the status text keeps whatever it held
                    // before. showStatusChangeDialog then refuses to act while that text is still
                    // "------".
                    loadingLayout.setVisibility(View.GONE);
                    contentScroll.setVisibility(View.VISIBLE);
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("Accept", "application/json");
                    params.put("Authorization", user.getToken());
                    return params;
                }
            };
            // Same single-attempt policy as the status change: a 7500 ms timeout and no retries.
            userInfoRequest.setRetryPolicy(new DefaultRetryPolicy(7500, 0, 0.0F));
    
    
            VolleyStackManager.
                    getInstance(ProfileActivity.this, httpStack).
                    addToRequestQueue(userInfoRequest, httpStack);
    
        } catch (Exception e) {
            Toast.makeText(this, "Unexpected Error", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * findViewById needs the layout set first, so this must run after setContentView and before
     * any field is used.
     */
    private void bindViews(){
        backButton = (ImageButton) findViewById(R.id.profile_actionbar_back);
        cardStatusText = (TextView) findViewById(R.id.textView_profile_status_change);
        nameText = (TextView) findViewById(R.id.textView_username);
        emailText = (TextView) findViewById(R.id.textView_userMail);
        departmentText = (TextView) findViewById(R.id.textView_profile_depertment);
        phoneText = (TextView) findViewById(R.id.textView_profile_mobile);
        addressText = (TextView) findViewById(R.id.textView_profile_address);
        fatherNameText = (TextView) findViewById(R.id.textView_profile_fatherSname);
        motherNameText = (TextView) findViewById(R.id.textView_profile_motherSname);
        dobText = (TextView) findViewById(R.id.textView_profile_DOB);
        contentScroll = (ScrollView) findViewById(R.id.scrl_pro_main_body);
        loadingLayout= (RelativeLayout) findViewById(R.id.rel_pro_loading_body);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        bindViews();
        // Built with the app's dialog style before loadProfile, since a success reply calls
        // showDialog, which uses this builder.
        alertBuilder = new AlertDialog.Builder(ProfileActivity.this, R.style.MyAlertDialogStyle);
        // The stack must exist before loadProfile runs, because both requests are added to it.
        httpStack = sslProvider.createSslHttpStack(ProfileActivity.this);
        loadProfile();


        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing the screen does not cancel queued requests. Their replies still arrive,
                // and showDialog skips its dialog once the activity is finishing.
                ProfileActivity.this.finish();
            }
        });

        cardStatusText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click animation starts first, then the dialog, or the failure toast, is
                // shown straight after.
                Animation clickAnimation = AnimationUtils.loadAnimation(ProfileActivity.this, R.anim.image_click);
                cardStatusText.startAnimation(clickAnimation);
                showStatusChangeDialog();
            }
        });

    }
}
