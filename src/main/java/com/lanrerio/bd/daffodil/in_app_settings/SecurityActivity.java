/*
 * Security settings screen offering a password change, a link to the signed-in sessions screen and
 * a way to show the user guide again. A password change starts in a custom dialog: the three
 * fields are checked locally, then changePassword posts the current and new passwords as JSON with
 * the stored token. The reply is shown in a dialog built from the shared alertBuilder. onCreate
 * creates that builder and the HTTP stack before any listener is registered, so both exist before
 * the first tap.
 */
package com.lanrerio.bd.daffodil.in_app_settings;

import android.app.ActivityOptions;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.DefaultRetryPolicy;

import com.lanrerio.bd.daffodil.HomeActivity;
import com.lanrerio.bd.daffodil.R;
import com.lanrerio.bd.daffodil.guideline.GuidelinePrefs;
import com.lanrerio.bd.daffodil.network.SslSocketFactoryProvider;
import com.lanrerio.bd.daffodil.network.StringDecoder;
import com.lanrerio.bd.daffodil.network.UserDataStore;
import com.lanrerio.bd.daffodil.network.VolleyStackManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SecurityActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Created once in onCreate and reused by showMessage. Each call overwrites its title, message
     * and button before a new dialog is created.
     */
    private AlertDialog.Builder alertBuilder;

    private ImageButton backButton;

    private TextView changePasswordView, signedInDevicesView, userGuidelineView;

    /**
     * Shows a one-button dialog. The OK handler is empty, so tapping it only closes the dialog.
     */
    private void showMessage(String title, String message) {
        alertBuilder.setTitle(title);

        // set dialog message
        alertBuilder.setMessage(message)
                .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

        AlertDialog alertDialog = alertBuilder.create();
        alertDialog.show();
    }

    private void changePassword(final String curPass, final String newPass) {
        try {
            // The body has two keys, for example {"password":"abc123","newpassword":"xyz789"}.
            JSONObject postData = new JSONObject();
            postData.put("password", curPass);
            postData.put("newpassword", newPass);

            // Serialised once here and captured by getBody, because the JsonObjectRequest below is
            // given a null body.
            final String requestBody = postData.toString();

            final ProgressDialog progressDialog = new ProgressDialog(this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
            progressDialog.setMessage("Please Wait...");
            progressDialog.show();
            // A POST with a null JSON body; the getBody and getBodyContentType overrides below
            // supply the actual bytes and content type.
            Request<JSONObject> jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, StringDecoder.decode("aHR0cHM6Ly9hcGkuMWNhcmQuY29tLmJkL3Bhc3N3b3JkL2NoYW5nZQ=="), null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // Any message other than exactly "success" is reported as an incorrect
                        // password. A reply without a message field shows no dialog, but the
                        // progress dialog is still dismissed below.
                        if (response.getString("message").equals("success")) {
                            showMessage("Done", "Password Successfully Changed.");
                        } else {
                            showMessage("Failed!", "Password Incorrect.");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Placed after the try so the progress dialog closes whatever the reply holds.
                    progressDialog.dismiss();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Shows the raw VolleyError message. Concatenating it with an empty string
                    // turns a null message into the text "null".
                    Toast.makeText(SecurityActivity.this, "" + error.getMessage(), Toast.LENGTH_LONG).show();
                    progressDialog.dismiss();
                }
            }) {
                @Override
                public String getBodyContentType() {
                    return "application/json";
                }

                @Override
                public byte[] getBody() {
                    try {
                        // Encodes the body as UTF-8. If encoding throws, null is returned and the
                        // request goes out without a body.
                        return requestBody.getBytes("utf-8");
                    } catch (Exception uee) {
                        return null;
                    }
                }

                @Override
                public Map<String, String> getHeaders() {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Accept", "application/json");
                    headers.put("Authorization", new UserDataStore(SecurityActivity.this, "GET").getToken());

                    return headers;
                }
            };

            // A 7.5-second timeout and zero retries, so each password change is attempted only
            // once.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(7500, 0, 0f));
            VolleyStackManager.getInstance(this, httpStack).addToRequestQueue(jsonObjectRequest, httpStack);
        } catch (Exception e) {
            Toast.makeText(this, "Unexpected Error", Toast.LENGTH_LONG).show();
        }
    }

    private void showChangePasswordDialog() {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
        final View getPassView = getLayoutInflater().inflate(R.layout.alert_dialog_security_change_password, null);
        final EditText curPass = getPassView.findViewById(R.id.editText_security_change_pass_curr_pass);
        final EditText newPass = getPassView.findViewById(R.id.editText_security_change_pass_new_pass);
        final EditText newPassConf = getPassView.findViewById(R.id.editText_security_change_pass_new_pass_conf);
        final Button cancle = getPassView.findViewById(R.id.btn_security_change_pass_cancle);
        final Button okay = getPassView.findViewById(R.id.btn_security_change_pass_ok);

        mBuilder.setView(getPassView);
        final AlertDialog dialog = mBuilder.create();

        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        okay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three fields need at least 6 characters: "abc12" fails here and the dialog
                // stays open. A length failure returns before the match check runs.
                if (curPass.getText().toString().length() < 6 || newPass.getText().toString().length() < 6 || newPassConf.getText().toString().length() < 6) {
                    Toast.makeText(SecurityActivity.this, "Password Should Be At Least 6 Characters", Toast.LENGTH_LONG).show();
                    return;
                } else if (!newPass.getText().toString().equals(newPassConf.getText().toString())) {
                    Toast.makeText(SecurityActivity.this, "Password Miss Matched", Toast.LENGTH_LONG).show();
                } else {
                    // The dialog closes right after the request is queued, so the outcome is
                    // reported by the progress dialog and showMessage, not by this dialog.
                    changePassword(curPass.getText().toString(), newPass.getText().toString());
                    dialog.dismiss();
                }
            }
        });

        dialog.show();
    }

    private void initViews() {
        backButton = findViewById(R.id.security_actionbar_back);

        changePasswordView = findViewById(R.id.textView_security_activity_change_pass);
        signedInDevicesView = findViewById(R.id.textView_security_signed_in_devices);
        userGuidelineView = findViewById(R.id.textView_security_activity_user_guideline);
    }

    private void openSignedInDevices() {
        Intent intent = new Intent(SecurityActivity.this, ActivitySignedInDevices.class);

        ActivityOptions options =
                ActivityOptions.makeCustomAnimation(this, R.anim.activity_to_left, R.anim.activity_to_right);

        startActivity(intent, options.toBundle());
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            onBackPressed();
        } else if (v == changePasswordView) {
            showChangePasswordDialog();
        } else if (v == signedInDevicesView) {
            openSignedInDevices();
        } else if (v == userGuidelineView){
            // Resets the stored guide-shown flag before HomeActivity is opened. With CLEAR_TOP, if
            // a HomeActivity is already in the task, the activities above it are closed, this
            // screen included.
            new GuidelinePrefs(this).setGuideShown(false);
            Intent intent = new Intent(SecurityActivity.this, HomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    // HTTP Stack
    private HurlStack httpStack;
    private SslSocketFactoryProvider sslProvider = new SslSocketFactoryProvider();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security);

        // Must exist before any showMessage call, because showMessage reuses it instead of
        // building its own.
        alertBuilder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        httpStack = sslProvider.createSslHttpStack(this);

        initViews();
        // listeners
        changePasswordView.setOnClickListener(this);
        signedInDevicesView.setOnClickListener(this);
        userGuidelineView.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }
}
