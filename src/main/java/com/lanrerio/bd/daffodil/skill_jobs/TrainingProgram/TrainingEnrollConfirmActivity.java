/*
 * Confirms enrollment in a training course. It shows a form pre-filled from the course extras and
 * the saved user profile, then POSTs the enrollment when the pay button is tapped. onCreate reads
 * the extras and the profile into fields, binds the views and fills the form, in that order,
 * because fillForm reads those fields. On a "success" reply, the chosen payment mode decides
 * between opening the tuition fee screen with the returned enrolled id and showing a confirmation
 * dialog. Other replies and network errors are shown in dialogs, and the error dialog offers a
 * retry.
 */
package com.lanrerio.bd.daffodil.skill_jobs.TrainingProgram;

import android.app.ActivityOptions;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import com.lanrerio.bd.daffodil.R;
import com.lanrerio.bd.daffodil.network.UiUtils;
import com.lanrerio.bd.daffodil.network.UserDataStore;
import com.lanrerio.bd.daffodil.network.VolleyManager;
import com.lanrerio.bd.daffodil.tuition_fees.ActivityTuitionFee;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TrainingEnrollConfirmActivity extends AppCompatActivity implements View.OnClickListener {
    private String courseId;
    private String courseName;
    private String courseFee;
    private String fullName;
    private String phone;
    private String email;
    private String education;

    private ImageButton backButton;
    private LinearLayout payNowButton;
    private LinearLayout mainBody;
    private RelativeLayout loadingLayout;

    private EditText fullNameInput;
    private EditText phoneInput;
    private EditText phone2Input;
    private EditText emailInput;
    private EditText educationInput;
    private EditText addressInput;
    private EditText remarkInput;

    private EditText courseNameInput;
    private EditText courseFeeInput;

    private RadioGroup paymentOptions;

    /**
     * 1 is pay now and 0 is pay later. onClick sets it from the radio group before each request,
     * and the success handler branches on it.
     */
    private int paymentMode = 1;

    /**
     * Retry resends the whole request through enrollCourse. Cancelling the dialog leaves the
     * screen via onBackPressed.
     */
    private void showErrorDialog(VolleyError error) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        builder.setTitle("Try Again!");
        // Concatenating with "" makes the message a String even when getErrorMessage yields null,
        // which then shows as "null".
        builder.setMessage("" + UiUtils.getErrorMessage(error));
        builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                enrollCourse();
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                onBackPressed();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void openTuitionFee(String enrolledId) {
        // finish runs before the fee screen starts so this form is dropped from the back stack.
        // The overridden finish plays the slide-out animation.
        finish();
        Intent intent = new Intent(this, ActivityTuitionFee.class);
        intent.putExtra("header", "Course Fee");
        intent.putExtra("name", "training");
        intent.putExtra("enrolled_id", enrolledId);
        // The fee goes on as the same string received in the "courseFee" extra, without the " BDT"
        // suffix shown in the form.
        intent.putExtra("amount", courseFee);
        startActivity(intent, ActivityOptions.makeCustomAnimation(TrainingEnrollConfirmActivity.this,
                R.anim.activity_to_left, R.anim.activity_to_right).toBundle());
    }

    private void showMessageDialog(String heading, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        builder.setTitle(heading);
        builder.setMessage(message);
        // OK and cancel both close the screen, since onBackPressed here only calls finish.
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                onBackPressed();
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void enrollCourse() {
        // Swaps loadingLayout and mainBody through UiUtils before sending. Both response handlers
        // call showSecondView with the same pair.
        UiUtils.showFirstView(loadingLayout, mainBody);
        final UserDataStore dataStore = new UserDataStore(this, "GET");

        // Only course data and the editable second phone, address and remark are sent. Name, main
        // phone and email are not part of the body, and education is the expanded name set by
        // fillForm.
        JSONObject params = new JSONObject();
        try {
            params.put("course_id", courseId);
            params.put("course_name", courseName);
            params.put("other_mobile", phone2Input.getText().toString().trim());
            params.put("course_fees", courseFee);
            params.put("address", addressInput.getText().toString().trim());
            params.put("education", education);
            params.put("remark", remarkInput.getText().toString().trim());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Serialized once here so that getBody returns these exact bytes whenever Volley asks for
        // the body.
        final String body = params.toString();

        // The jsonRequest argument is null, so the body comes only from the getBody override.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                "https://api.portal.example/skilljobs/enroll",
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject object) {
                        UiUtils.showSecondView(loadingLayout, mainBody);
                        try {
                            // getString throws JSONException when "message" is missing. The catch
                            // below only logs it, so no dialog appears in that case.
                            if (object.getString("message").equals("success")) {
                                // Pay now opens the fee screen with the server's enrolled_id,
                                // while pay later only shows a confirmation.
                                if (paymentMode == 1) {
                                    openTuitionFee(object.getString("enrolled_id"));
                                } else if (paymentMode == 0) {
                                    showMessageDialog("Congratulations!", "You have successfully enrolled this training course.");
                                }

                            } else if (object.getString("message").equals("enrolled")) {
                                // The server reports "enrolled" for a course this user already
                                // joined. Any other message counts as a failure.
                                showMessageDialog("Already Enrolled!", "You have already enrolled this course.");
                            } else {
                                showMessageDialog("Failed!", "Sorry! Failed to enroll.");
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Vo------", error.toString());
                UiUtils.showSecondView(loadingLayout, mainBody);
                showErrorDialog(error);
                // Show Error Message
            }
        }) {

            @Override
            public String getBodyContentType() {
                // Sets the Content-Type Volley sends with the body built above.
                return "application/json";
            }

            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json");
                // The token is read from the stored user data when Volley asks for headers, not
                // when the request object is created.
                headers.put("Authorization", dataStore.getToken());
                return headers;
            }

            @Override
            public byte[] getBody() {
                try {
                    // UTF-8 bytes of the JSON text. If encoding throws, the request is sent with
                    // no body.
                    return body.getBytes("utf-8");
                } catch (Exception uee) {
                    return null;
                }
            }

        };

        // 7500 ms timeout, zero retries and backoff multiplier 0. A slow server therefore produces
        // one error callback rather than a repeated POST.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(7500, 0, 0.0f));
        VolleyManager.getInstance(this).addToRequestQueue(jsonObjectRequest);
    }

    private void readIntentExtras() {
        // TrainingProgramActivity.openEnrollment supplies these extras as strings. Each is null if
        // the screen is started without it.
        courseId = getIntent().getStringExtra("courseId");
        courseName = getIntent().getStringExtra("courseName");
        courseFee = getIntent().getStringExtra("courseFee");
    }

    private void readSavedProfile() {
        UserDataStore dataStore = new UserDataStore(this, "GET");
        fullName = dataStore.getName();
        phone = dataStore.getPhone();
        email = dataStore.getEmail();
        // The stored institute value is a short code, which fillForm turns into a display name.
        education = dataStore.getInstitute();
    }

    private void bindViews() {
        loadingLayout = findViewById(R.id.lotty_loading_enrollment_form);
        mainBody = findViewById(R.id.linearLayout_enrollment_form_main_body);
        payNowButton = findViewById(R.id.linearLayout_enrollment_form_pay_now);
        backButton = findViewById(R.id.training_enrollment_actionbar_back);

        fullNameInput = findViewById(R.id.textView_enrollment_full_name);
        phoneInput = findViewById(R.id.textView_enrollment_phone1);
        phone2Input = findViewById(R.id.textView_enrollment_phone2);
        emailInput = findViewById(R.id.textView_enrollment_email);
        educationInput = findViewById(R.id.textView_enrollment_education);
        addressInput = findViewById(R.id.textView_enrollment_address);
        remarkInput = findViewById(R.id.textView_enrollment_remark);

        courseNameInput = findViewById(R.id.textView_enrollment_course_name);
        courseFeeInput = findViewById(R.id.textView_enrollment_course_fees);

        paymentOptions = findViewById(R.id.radioGroup_enrollment_form);

        backButton.setOnClickListener(this);
        payNowButton.setOnClickListener(this);

    }

    private void fillForm() {
        fullNameInput.setText(fullName);
        phoneInput.setText(phone);
        emailInput.setText(email);
        // Each of the two recognised codes maps to a full name, and any other code becomes empty.
        // The result overwrites education, so enrollCourse sends the expanded name.
        education = education.equals("Diu") ? "Daffodil International University" : education.equals("Diit") ? "Daffodil Institute of IT" : "";
        educationInput.setText(education);

        courseNameInput.setText(courseName);
        // Display only: a fee of "1500" shows as "1500 BDT".
        courseFeeInput.setText(courseFee + " BDT");
    }

    @Override
    public void finish() {
        super.finish();
        // Every exit from this screen, whether by back, the dialogs or before the fee screen, runs
        // through here and plays the same animation.
        overridePendingTransition(R.anim.entry_from_left, R.anim.exit_to_right);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            onBackPressed();
        } else if (v == payNowButton) {
            // getCheckedRadioButtonId returns -1 when nothing is checked. paymentMode then keeps
            // its previous value, which starts at 1.
            int selectedPaymentOption = paymentOptions.getCheckedRadioButtonId();
            if (selectedPaymentOption == R.id.radioButton_enrollment_pay_now) {
                paymentMode = 1;
            } else if (selectedPaymentOption == R.id.radioButton_enrollment_pay_later) {
                paymentMode = 0;
            }
            enrollCourse();

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_training_enroll_confirm);
        // Extras and profile must be read before fillForm, which copies those fields into the
        // views.
        readIntentExtras();
        readSavedProfile();
        bindViews();
        fillForm();
    }
}
