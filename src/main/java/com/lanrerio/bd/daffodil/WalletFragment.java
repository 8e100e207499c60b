/*
 * Builds the wallet page: the user's name and id, card status, balance, a recent-activity list and
 * a QR code of the user id. onCreateView wires the views and the HTTP stack, then starts separate
 * profile, balance and activity GETs, each carrying the stored token as the Authorization header.
 * Tapping the status label opens a password dialog that POSTs the opposite state. Tapping the
 * balance area replays a Lottie animation and refetches the balance, and tapping the scan area
 * shows the QR dialog. Three flags, set in setUserVisibleHint and read in onStart and onResume,
 * decide when the profile is reloaded. A first-run guide is shown after a short delay if
 * GuidelinePrefs says it has not yet been shown.
 */
package com.lanrerio.bd.daffodil;

import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;

import com.airbnb.lottie.LottieAnimationView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lanrerio.bd.daffodil.guideline.GuidelinePrefs;
import com.lanrerio.bd.daffodil.guideline.ShowcaseGuide;
import com.lanrerio.bd.daffodil.network.SslSocketFactoryProvider;
import com.lanrerio.bd.daffodil.network.UiUtils;
import com.lanrerio.bd.daffodil.network.StringDecoder;
import com.lanrerio.bd.daffodil.network.UserDataStore;
import com.lanrerio.bd.daffodil.network.VolleyStackManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WalletFragment extends Fragment implements View.OnClickListener{

    private Typeface typeFace;
    private ImageView qrCodeImage;
    private TextView usernameView;
    private TextView emailView;
    private TextView balanceView;
    private LottieAnimationView loadingLotty;
    private RelativeLayout balanceReloadLayout;
    private RelativeLayout scanMeLayout;
    private RecentActivityAdapter adapter;
    private ListView listView;
    /**
     * The text of this view doubles as the card state. changeCardStatusDialog reads it as
     * "Active", "Inactive" or "------", and it is written by fetchProfile and by a successful
     * changeCardStatus.
     */
    public TextView cardStatusUpdate;
    private HurlStack httpStack;
    private Bitmap bitmap;

    /**
     * These are parallel lists, one entry per activity, passed to the adapter. clearActivities
     * empties all three before each activity fetch.
     */
    private ArrayList<String> mNames = new ArrayList<>();
    private ArrayList<String> mDates = new ArrayList<>();
    private ArrayList<Integer> imageId=new ArrayList<>();

    private SslSocketFactoryProvider sslProvider = new SslSocketFactoryProvider();

    /**
     * goResume is set when the page becomes visible while already resumed, meaning the hint itself
     * fetched the profile. It makes onStart and onResume skip their own fetch.
     */
    private boolean goResume = false;
    /**
     * madeVisible records that the page has been visible at least once. Only after that does a
     * hidden hint reset the other two flags.
     */
    private boolean madeVisible = false;
    /**
     * loadOnResume is set when the page becomes visible before it is resumed. This defers the
     * profile fetch to onStart or onResume.
     */
    private boolean loadOnResume = false;

    /**
     * Shows a one-button dialog. The button's listener is empty, so pressing it only closes the
     * dialog.
     */
    private void myDialog(String title, String text){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle);
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setMessage(text);
        alertDialogBuilder.setPositiveButton("ok",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                    }
                });

        AlertDialog dialog = alertDialogBuilder.create();
        dialog.show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fragment_wallet, container, false);
        listView = (ListView) view.findViewById(R.id.listView1);
        ImageView userImage = (ImageView) view.findViewById(R.id.userImage_wallet_profile);
        qrCodeImage = (ImageView) view.findViewById(R.id.img_qrcode_view);
        scanMeLayout = (RelativeLayout) view.findViewById(R.id.relativeLayout_scan_me);
        usernameView = (TextView) view.findViewById(R.id.textView_username_wallet_profile);
        emailView = (TextView) view.findViewById(R.id.textView_userMail_w);
        cardStatusUpdate = (TextView) view.findViewById(R.id.textView_cardStatus_w);
        balanceView = (TextView) view.findViewById(R.id.user_balance);
        loadingLotty = (LottieAnimationView) view.findViewById(R.id.lotty_balance_reload);
        balanceReloadLayout = (RelativeLayout) view.findViewById(R.id.balance_reload_layout);

        typeFace = Typeface.createFromAsset(getActivity().getAssets(), "font/century_gothic.ttf");
        usernameView.setTypeface(typeFace);

        // The stack is created before the fetches below, because each of them queues its request
        // on it.
        httpStack = sslProvider.createSslHttpStack(getActivity());

        // fetchProfile first shows the locally stored name and id, then asks the server for fresh
        // values.
        fetchProfile();

        loadingAnimation();

        fetchBalance();

        balanceReloadLayout.setOnClickListener(this);
        cardStatusUpdate.setOnClickListener(this);
        scanMeLayout.setOnClickListener(this);

        // The adapter is attached before fetchActivities queues its request, so the response can
        // notify it.
        adapter = new RecentActivityAdapter(getContext(), mDates, mNames, imageId);

        listView.setAdapter(adapter);

        fetchActivities();

        // The guide runs 400 ms later, after this method has returned the view. Both this check
        // and loadShowcase cast the host to AppCompatActivity.
        if( ! (new GuidelinePrefs((AppCompatActivity) getActivity()).isGuideShown()) ) {
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    loadShowcase();
                }
            }, 400);
        }

        return view;
    }

    private void fetchActivities(){

        final UserDataStore userDataStore = new UserDataStore(getActivity() , "GET");

        // The lists are emptied before the request so that a repeated fetch does not append to old
        // entries.
        clearActivities();

        try{
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,
                    StringDecoder.decode("aHR0cHM6Ly9hcGkuMWNhcmQuY29tLmJkL2FjdGl2aXR5"),
                    null,
                    new Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {

                            try {

                                // Unlike the other responses, this one does not check "message". A
                                // missing "data" array is printed, and the adapter is still
                                // notified, with the lists left empty.
                                JSONArray arr= response.getJSONArray("data");

                                for(int i = 0; i < arr.length(); i++){

                                    JSONObject details = arr.getJSONObject(i);
                                    mDates.add(details.getString("date"));
                                    mNames.add(details.getString("name"));
                                    // Every activity row gets the same drawable.
                                    imageId.add(R.drawable.ic_recent_activity);

                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            adapter.notifyDataSetChanged();

                        }
                    }, new ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {

                    if (getActivity() != null) {
                        // The application context is used for the toast, after confirming that the
                        // fragment is still attached.
                        Toast.makeText(getActivity().getApplicationContext(), "" + UiUtils.getErrorMessage(error), Toast.LENGTH_LONG).show();
                    }
                }
            }

            ) {

                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("Accept", "application/json");
                    params.put("Authorization", userDataStore.getToken());

                    return params;
                }
            };

            // This means one attempt only: a 7500 ms timeout, no retries and no backoff.
            int socketTimeout = 7500;
            DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                    0,
                    0);
            jsonObjectRequest.setRetryPolicy(policy);
            VolleyStackManager.getInstance(getActivity(), httpStack).addToRequestQueue(jsonObjectRequest, httpStack);

        }
        catch (Exception e){
            Toast.makeText(getActivity(), "Unexpected Error", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sends the new card state and the user's password as a JSON POST; status is the display text
     * ("Active"/"Inactive") and statusBoolean the string "True"/"False" sent to the server.
     */
    private void changeCardStatus(String status, String statusBoolean, String password){

        // The progress dialog cannot be cancelled, so both callbacks dismiss it. A JSONException
        // in the response still reaches the dismiss call after the catch.
        try {
            //First we make a JSON Object that contains the new card status and the password.
            JSONObject cardDetails = new JSONObject();
            cardDetails.put("status", statusBoolean);
            cardDetails.put("password", password);

            //Then we convert it to a string.
            final String jsonData = cardDetails.toString();

            final ProgressDialog progressDialog = new ProgressDialog(getActivity(), ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
            progressDialog.setMessage("Please Wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                    StringDecoder.decode("aHR0cHM6Ly9hcGkuMWNhcmQuY29tLmJkL2NhcmQvY2hhbmdl"),
                    null,
                    new Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {

                                // Only "success" updates the label and the stored status. Any
                                // other message is reported as a wrong password.
                                if (response.getString("message").equals("success")) {
                                    myDialog("Done", "Card status successfully updated.");
                                    cardStatusUpdate.setText(status);

                                    // Anything other than exactly "True" is stored as "False". For
                                    // example, "True" stays "True", while "False" or any other
                                    // text becomes "False".
                                    String storedStatus = !statusBoolean.equals("True") ? "False" : "True";

                                    UserDataStore userDataStore = new UserDataStore(getActivity());
                                    userDataStore.setCard(storedStatus);

                                } else {
                                    myDialog("Failed!", "Password Incorrect.");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            progressDialog.dismiss();
                        }
                    },
                    new ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {

                            if (getActivity() != null) {
                                Toast.makeText(getActivity(), "" + UiUtils.getErrorMessage(error), Toast.LENGTH_LONG).show();
                            }

                            progressDialog.dismiss();
                        }
                    }

            ) {

                // The request is built with a null JSON body, so these two overrides supply the
                // body instead. The body is the UTF-8 bytes of jsonData, sent as application/json,
                // and it becomes null if the encoding throws.
                @Override
                public String getBodyContentType() {
                    return "application/json";
                }

                @Override
                public byte[] getBody() {
                    try {
                        return jsonData == null ? null : jsonData.getBytes("utf-8");
                    } catch (Exception uee) {
                        return null;
                    }
                }

                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("Accept", "application/json");
                    // The token is read when Volley builds the headers, through a new store on the
                    // current activity.
                    params.put("Authorization", new UserDataStore(WalletFragment.this.getActivity(), "GET").getToken());

                    return params;
                }
            };

            final int socketTimeout = 7500;
            DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                    0,
                    0);

            jsonObjectRequest.setRetryPolicy(policy);
            VolleyStackManager.getInstance(getActivity(), httpStack).addToRequestQueue(jsonObjectRequest, httpStack);

        }
        catch (Exception e){
            Toast.makeText(getActivity(), "Unexpected Error", Toast.LENGTH_LONG).show();
        }
    }

    // Reloads the profile when the page becomes visible while already resumed
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

        super.setUserVisibleHint(isVisibleToUser);

        // Three cases are handled. If the page is visible and resumed, the profile is fetched now
        // and later lifecycle fetches are blocked. If it is visible but not yet resumed, the fetch
        // is deferred. If it is hidden after having been visible, both flags are cleared; a hidden
        // hint before any visible one changes nothing.
        if (isVisibleToUser && isResumed()) {

            goResume = true;
            loadOnResume = false;
            madeVisible = true;

            fetchProfile();

        } else if (isVisibleToUser) {

            goResume = false;
            loadOnResume = true;
            madeVisible = true;

        } else if (!isVisibleToUser && madeVisible) {

            loadOnResume = false;
            goResume = false;

        }
    }

    @Override
    public void onStart() {

        super.onStart();

        // The profile is loaded here only when a visible hint arrived before resume; goResume
        // blocks this when the hint already fetched it.
        if( !goResume){
            if (loadOnResume) {

                fetchProfile();

            }
        }
    }

    /**
     * Opens a dialog showing a QR code of the stored user id. If encoding throws WriterException,
     * the dialog still opens without an image.
     */
    private void showQrCode(){

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder( getContext() );
        final View qrCodeView = getLayoutInflater().inflate(R.layout.alert_dialog_qrcode_generator, null);

        ImageView buttonQr = (ImageView) qrCodeView.findViewById(R.id.imageView_qr_show);

        final UserDataStore userDataStore = new UserDataStore(getActivity() , "GET");

        dialogBuilder.setView(qrCodeView);

        final AlertDialog b = dialogBuilder.create();

        QRCodeWriter writer = new QRCodeWriter();



        try {

            // The id is encoded at a requested size of 300 by 300. The loops then use the matrix's
            // own width and height, with i as x and j as y, painting set cells black and others
            // white.
            BitMatrix bitMatrix = writer.encode(userDataStore.getUserId(), BarcodeFormat.QR_CODE, 300, 300);
            int width = bitMatrix.getWidth();
            int height = bitMatrix.getHeight();
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            for (int i = 0; i < width; i++) {
                for (int j = 0; j < height; j++) {
                    bitmap.setPixel(i, j, bitMatrix.get(i, j) ? Color.BLACK : Color.WHITE);
                }
            }

            buttonQr.setImageBitmap(bitmap);

        } catch (WriterException w) {
            w.printStackTrace();
        }

        b.show();
    }

    @Override
    public void onResume() {
        super.onResume();


        // Same rule as the other resume callback; both check the flags, so whichever runs while
        // loadOnResume is set triggers the load, and loadOnResume is never cleared here.
        if( !goResume){
            if (loadOnResume) {

                fetchProfile();

            }
        }
    }

    /**
     * The local name and id appear at once. They are overwritten when the response arrives, while
     * errors show a toast and keep the local values.
     */
    private void fetchProfile(){

        final UserDataStore userDataStore = new UserDataStore(getActivity() , "GET");

        usernameView.setText(userDataStore.getName());
        emailView.setText(userDataStore.getUserId());

        try{

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,
                    StringDecoder.decode("aHR0cHM6Ly9hcGkuMWNhcmQuY29tLmJkL3Byb2ZpbGU="),
                    null,
                    new Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {

                            try {
                                usernameView.setText(response.getString("name"));
                                emailView.setText(response.getString("user_id"));

                                String state = response.getString("Card");
                                // The status is mapped strictly: "Card" equal to "True" gives
                                // "Active", and any other value, such as "False" or "true", gives
                                // "Inactive".
                                String activeOrInactive = state.equals("True") ? "Active" : "Inactive";

                                cardStatusUpdate.setText(activeOrInactive);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), "" + UiUtils.getErrorMessage(error), Toast.LENGTH_LONG).show();
                    }
                }
            }

            ) {

                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("Accept", "application/json");
                    params.put("Authorization", userDataStore.getToken());

                    return params;
                }
            };

            int socketTimeout = 7500;
            DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                    0,
                    0);
            jsonObjectRequest.setRetryPolicy(policy);
            VolleyStackManager.getInstance(getActivity() , httpStack).addToRequestQueue(jsonObjectRequest, httpStack);

        }
        catch (Exception e){
            Toast.makeText(getActivity(), "Unexpected Error", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The balance string from the response is shown as-is, with no formatting.
     */
    private void fetchBalance(){

        final UserDataStore userDataStore = new UserDataStore(getActivity() , "GET");

        try{

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,
                    StringDecoder.decode("aHR0cHM6Ly9hcGkuMWNhcmQuY29tLmJkL2JhbGFuY2U="),
                    null,
                    new Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {

                            try {
                                balanceView.setText(response.getString("balance"));

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), "" + UiUtils.getErrorMessage(error), Toast.LENGTH_LONG).show();
                    }
                }
            }

            ) {

                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("Accept", "application/json");
                    params.put("Authorization", userDataStore.getToken());

                    return params;
                }
            };

            int socketTimeout = 7500;
            DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                    0,
                    0);
            jsonObjectRequest.setRetryPolicy(policy);
            VolleyStackManager.getInstance(getActivity() , httpStack).addToRequestQueue(jsonObjectRequest, httpStack);
        }
        catch (Exception e){
            Toast.makeText(getActivity(), "Unexpected Error", Toast.LENGTH_LONG).show();
        }
    }

    private void loadingAnimation(){

        // The animation drives the Lottie progress from 0 to 0.5 over 5000 ms.
        ValueAnimator progressAnimator = ValueAnimator.ofFloat(0, .5f).setDuration(5000);
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                loadingLotty.setProgress((Float) animation.getAnimatedValue());
            }
        });
        progressAnimator.start();

        loadingLotty.setProgress(0);
    }

    /**
     * Each tap is dispatched by comparing the view's identity with the three views registered in
     * onCreateView.
     */
    public void onClick(View v) {

        if(v == balanceReloadLayout){

            // The progress is read before the new 0-to-1 animation (500 ms) starts, and is reset
            // to 0 only if it was nonzero. The balance request is sent right away and does not
            // wait for the animation.
            float progress = loadingLotty.getProgress();

            ValueAnimator progressAnimator = ValueAnimator.ofFloat(0, 1).setDuration(500);
            progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    loadingLotty.setProgress((Float) animation.getAnimatedValue());
                }
            });

            progressAnimator.start();

            if (progress != 0) {
                loadingLotty.setProgress(0);
            }

            fetchBalance();

        }else if(v==cardStatusUpdate){
            changeCardStatusDialog();

        }else if(v==scanMeLayout){

            showQrCode();
        }
    }

    /**
     * The dialog opens only when the label is not "------". The done button shows the target
     * state: for "Active" the button reads "Inactive", and pressing it sends status "Inactive"
     * with statusBoolean "False".
     */
    private void changeCardStatusDialog(){

        if(!cardStatusUpdate.getText().equals("------")){

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
            final View alertDialogView = getLayoutInflater().inflate(R.layout.alert_dialog_profile_card_status_change, null);

            final EditText editTextStatus = (EditText) alertDialogView.findViewById(R.id.editText_status_change_password);
            Button cancleButton = (Button) alertDialogView.findViewById(R.id.btn_status_change_cancle_dialog);
            Button doneButton = (Button) alertDialogView.findViewById(R.id.btn_status_change_done);

            if(cardStatusUpdate.getText().equals("Active")){

                doneButton.setText("Inactive");

            }else{

                doneButton.setText("Active");
            }

            dialogBuilder.setView(alertDialogView);

            final AlertDialog b = dialogBuilder.create();

            cancleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    b.dismiss();
                }
            });

            doneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String status;
                    String statusBoolean;

                    if(cardStatusUpdate.getText().equals("Active")){

                        statusBoolean = "False";

                        status = "Inactive" ;

                    }else{

                        status = "Active";
                        statusBoolean = "True";
                    }

                    // A password shorter than 6 characters shows a toast and keeps the dialog
                    // open. Otherwise the request is sent and the dialog closes before any
                    // response arrives.
                    if(editTextStatus.getText().toString().length() < 6){
                        Toast.makeText(getActivity(), "Password Length Minimum 6 Required ", Toast.LENGTH_SHORT).show();
                    }else{
                        changeCardStatus(status, statusBoolean, editTextStatus.getText().toString());
                        b.dismiss();
                    }

                }
            });

            b.show();
        }else{

            Toast.makeText(getActivity(), "Failed To Change" , Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Passing each list to its own removeAll empties it.
     */
    private void clearActivities(){
        mDates.removeAll(mDates);
        mNames.removeAll(mNames);
        imageId.removeAll(imageId);
    }

    private void loadShowcase(){
        // The guide is given the status label, the balance view and the QR image view, in that
        // order.
        new ShowcaseGuide((AppCompatActivity) getActivity()).showGuide(cardStatusUpdate, balanceView, qrCodeImage);
    }
}
