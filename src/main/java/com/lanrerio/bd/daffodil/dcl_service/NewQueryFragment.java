/*
 * Checks three typed fields and posts them as one JSON object to create a service complaint,
 * swapping the form for a loading view while the request runs. onCreateView builds the SSL HTTP
 * stack and binds the views, and the submit button's click reaches submitQuery through onClick. A
 * success reply closes the form through the activity's back action. A failure reply or network
 * error leaves the form and its text in place for another try.
 */
package com.lanrerio.bd.daffodil.dcl_service;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;

import com.lanrerio.bd.daffodil.R;
import com.lanrerio.bd.daffodil.network.SslSocketFactoryProvider;
import com.lanrerio.bd.daffodil.network.UiUtils;
import com.lanrerio.bd.daffodil.network.UserDataStore;
import com.lanrerio.bd.daffodil.network.VolleyStackManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Form of a new service complaint: device type, serial number and a description of the problem.
 * After a successful submit it goes back to the complaint list, which loads again.
 */
public class NewQueryFragment extends Fragment implements View.OnClickListener {

    private View rootView;
    private EditText deviceTypeInput;
    private EditText serialNoInput;
    private EditText descriptionInput;
    private TextView submitButton;
    private RelativeLayout loadingBody;
    private LinearLayout mainBody;
    private SslSocketFactoryProvider sslProvider;
    /**
     * Built in onCreateView because it needs the activity. The submit listener is attached after
     * it, so no request can be made while it is null.
     */
    private HurlStack httpStack;

    public NewQueryFragment() {
        sslProvider = new SslSocketFactoryProvider();
    }

    private void bindViews() {
        loadingBody = rootView.findViewById(R.id.rel_new_query_loading_body);
        mainBody = rootView.findViewById(R.id.ll_new_query_main_body);
        deviceTypeInput = rootView.findViewById(R.id.et_new_query_device_type);
        serialNoInput = rootView.findViewById(R.id.et_new_query_serial_no);
        descriptionInput = rootView.findViewById(R.id.et_new_query_description);
        submitButton = rootView.findViewById(R.id.btn_new_query_submit);
        // The fragment itself is the listener, and onClick tells the button apart by identity.
        submitButton.setOnClickListener(this);
    }

    private void submitQuery() {
        String deviceType = deviceTypeInput.getText().toString().trim();
        String serialNo = serialNoInput.getText().toString().trim();
        String description = descriptionInput.getText().toString().trim();
        // The fields are trimmed first, so input made only of spaces fails: "  " becomes "", a
        // toast shows and nothing is sent.
        if (deviceType.equals("") || serialNo.equals("") || description.equals("")) {
            Toast.makeText(getActivity(), "Please fill up all the fields.", Toast.LENGTH_SHORT).show();
            return;
        }
        // The loading view is shown only after the check passes, so an incomplete form never
        // disappears.
        UiUtils.showFirstView(loadingBody, mainBody);
        try {
            JSONObject object = new JSONObject();
            object.put("device_type", deviceType);
            object.put("serial_no", serialNo);
            object.put("description", description);
            // The body has three string keys, device_type, serial_no and description, taken from
            // the trimmed input.
            Request<JSONObject> request = new JsonObjectRequest(Request.Method.POST,
                    "https://api.portal.example/laptop/service/complain",
                    object,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            UiUtils.showSecondView(loadingBody, mainBody);
                            try {
                                if (response.getString("message").equals("success")) {
                                    Toast.makeText(getActivity(), "Your query has been submitted.", Toast.LENGTH_SHORT).show();
                                    // onBackPressed leaves this form and returns to the screen
                                    // shown before it.
                                    getActivity().onBackPressed();
                                } else {
                                    Toast.makeText(getActivity(), "Failed! Try again.", Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                // A reply without "message" lands here. The loading view is
                                // already hidden above, but no toast is shown.
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            UiUtils.showSecondView(loadingBody, mainBody);
                            Toast.makeText(getActivity(), "" + UiUtils.getErrorMessage(error), Toast.LENGTH_LONG).show();
                        }
                    }
            ) {
                @Override
                public Map<String, String> getHeaders() {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("Accept", "application/json");
                    // The token is read from the store each time Volley asks for headers and sent
                    // as the Authorization value unchanged.
                    params.put("Authorization", new UserDataStore(getActivity(), "GET").getToken());
                    return params;
                }
            };
            // One attempt of 7500 ms with no retries, so Volley posts the complaint once and a
            // timeout goes to the error listener.
            request.setRetryPolicy(new DefaultRetryPolicy(7500, 0, 0.0F));
            VolleyStackManager.getInstance(getActivity(), httpStack).addToRequestQueue(request, httpStack);
        } catch (Exception e) {
            Toast.makeText(getActivity(), "Unexpected Error", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onClick(View view) {
        if (view == submitButton) {
            submitQuery();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_new_query, container, false);
        // The stack is built before bindViews wires the submit button, so a click always finds it
        // set.
        httpStack = sslProvider.createSslHttpStack(getActivity());
        bindViews();
        return rootView;
    }
}
