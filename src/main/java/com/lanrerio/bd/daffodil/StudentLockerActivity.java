/*
 * Lists the available lockers, shows the locker assigned to the signed-in user, and lets that user
 * open it remotely. onCreate binds the views, builds an SSL-enabled HTTP stack and a dialog
 * builder, and then setupList starts two authorized GET requests through the shared Volley queue.
 * The list response fills three parallel lists behind the adapter. The assigned-locker response
 * fills the assigned panel and stores kioskId. Tapping the unlock card opens a confirmation
 * dialog, and confirming POSTs kioskId. A success reply plays the unlock animation and then hides
 * the assigned panel.
 */
package com.lanrerio.bd.daffodil;

import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.airbnb.lottie.LottieAnimationView;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lanrerio.bd.daffodil.network.SslSocketFactoryProvider;
import com.lanrerio.bd.daffodil.network.UiUtils;
import com.lanrerio.bd.daffodil.network.UserDataStore;
import com.lanrerio.bd.daffodil.network.VolleyStackManager;
import com.lanrerio.bd.daffodil.merchant.LockerListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StudentLockerActivity extends AppCompatActivity implements View.OnClickListener {
    private RelativeLayout   loadingBody;
    /**
     * Filled only from a successful assigned-locker response. An unlock request sent before that
     * response arrives carries this initial value.
     */
    private String                           kioskId = "";
    /**
     * These three lists are indexed together: entry i of each describes the same locker. The
     * adapter reads them directly.
     */
    private ArrayList<String>                lockerNames = new ArrayList<>(), lockerAddresses = new ArrayList<>(),lockerAvailability = new ArrayList<>();
    private ImageButton                      backButton;
    private TextView                         lockerName, lockerNumber, lockerAddressText, assignedAtText;
    private CardView                         unlockCard;
    private ListView                         lockerListView;
    /**
     * Every request in this activity is added to the queue together with this stack.
     */
    private HurlStack httpStack;
    private SslSocketFactoryProvider sslProvider = new SslSocketFactoryProvider();
    /**
     * Must exist before the list response arrives, because that callback calls
     * notifyDataSetChanged on it.
     */
    private LockerListAdapter lockerAdapter;
    /**
     * Rebuilt in onCreate each time, with this activity's context.
     */
    private AlertDialog.Builder alertBuilder;
    private LinearLayout                     mainBody;
    private RelativeLayout                   assignedLockerPanel;
    private LottieAnimationView              unlockAnimator;

    private void fetchAssignedLocker()
    {
        final UserDataStore dataStore = new UserDataStore(this, "GET");
        Request<JSONObject> assignedLockerRequest = new JsonObjectRequest(Request.Method.GET, "https://api.service-host.example/locker/user", null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try
                        {
                            String msg = response.getString("message");
                            // The panel is shown and filled only when message equals "success".
                            // Any other message leaves the panel and kioskId unchanged.
                            if(msg.equals("success"))
                            {
                                assignedLockerPanel.setVisibility(View.VISIBLE);
                                lockerName.setText(response.getString("name"));
                                lockerNumber.setText("Locker Number: " + response.getString("locker"));
                                lockerAddressText.setText(response.getString("address"));
                                assignedAtText.setText(response.getString("date_time"));
                                // This stored id is what sendOpenRequest later sends to open the
                                // locker.
                                kioskId = response.getString("kiosk_id");
                            }
                        }
                        catch (JSONException e)
                        {
                            // A missing key, including a missing "message", ends up here. Fields
                            // set before the failing key keep their new text.
                            e.printStackTrace();
                            Toast.makeText(StudentLockerActivity.this, "Failed! Please Contact Smart Card Office", Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(StudentLockerActivity.this, ""+UiUtils.getErrorMessage(error), Toast.LENGTH_LONG).show();
            }
        }) {
                    /**
                     * Passing some request headers
                     */
                    @Override
                    public Map<String, String> getHeaders()
                    {
                        HashMap<String, String> headers = new HashMap<String, String>();
                        headers.put("Accept", "application/json");
                        // The stored token is sent unchanged as the Authorization value.
                        headers.put("Authorization", dataStore.getToken());

                        return headers;
                    }
                };
        // A 7500 ms timeout with zero retries and no backoff, so a slow server fails after a
        // single attempt. All three requests here use this policy.
        assignedLockerRequest.setRetryPolicy(new DefaultRetryPolicy(7500, 0, 0f));
        VolleyStackManager.getInstance(this, httpStack).addToRequestQueue(assignedLockerRequest, httpStack);
    }
    private void playUnlockAnimation()
    {
        // Drives the Lottie progress from 0 to 1 over 2000 ms instead of letting the Lottie view
        // run its own playback.
        ValueAnimator vAnimator = ValueAnimator.ofFloat(0f, 1f).setDuration(2000) ;
        vAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                unlockAnimator.setProgress((float) valueAnimator.getAnimatedValue()) ;
            }
        });
        vAnimator.start();
        // Resets the Lottie view to its first frame right after starting. The animator's first
        // update then takes over.
        unlockAnimator.setProgress(0f);
        // Hides the panel 2500 ms after the start, which is 500 ms after the 2000 ms animation
        // ends, so the final frame stays on screen briefly. The Handler is bound to the calling
        // thread's looper, which here is the main thread that delivers the Volley response.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                assignedLockerPanel.setVisibility(View.GONE);
            }
        }, 2500);
    }
    private void bindViews()
    {
        backButton = (ImageButton)findViewById(R.id.student_locker_actionbar_back);
        lockerName = (TextView)findViewById(R.id.textView_locker_name);
        lockerNumber = (TextView)findViewById(R.id.textView_locker_number);
        lockerAddressText = (TextView) findViewById(R.id.textView_locker_Location);
        assignedAtText = (TextView)findViewById(R.id.textView_locker_assigned_at);
        unlockCard = (CardView)findViewById(R.id.cardView_student_locker_unlock);
        lockerListView = (ListView)findViewById(R.id.listView_student_lockers);
        mainBody =(LinearLayout) findViewById(R.id.student_locker_activity_main_body);
        loadingBody = (RelativeLayout) findViewById(R.id.student_locker_activity_loading_body);
        assignedLockerPanel = (RelativeLayout)findViewById(R.id.relativeLayout_assigned_locker_hideable);
        unlockAnimator = (LottieAnimationView)findViewById(R.id.lottieAnimation_unlocking1) ;

        // Only these two views get click listeners. onClick handles them by reference.
        backButton.setOnClickListener(this);
        unlockCard.setOnClickListener(this);
    }

    private void fetchLockerList()
    {
        final  UserDataStore dataStore = new UserDataStore(this, "GET");

        // Switches to the loading view. Both the success and error callbacks call showSecondView
        // to switch back.
        UiUtils.showFirstView(loadingBody, mainBody);

        Request<JSONObject> fetchLockerInfoReq = new JsonObjectRequest(Request.Method.GET, "https://api.service-host.example/locker/list", null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try
                        {
                            JSONArray locker = response.getJSONArray("data");
                            // Rows are appended without clearing the lists first, so calling this
                            // method again would add the same lockers a second time.
                            for (int i =0; i < locker.length(); i++)
                            {
                                JSONObject lk = locker.getJSONObject(i);
                                lockerNames.add(lk.getString("name"));
                                lockerAddresses.add(lk.getString("address"));
                                lockerAvailability.add(lk.getString("available"));
                            }
                        } catch (JSONException e)
                        {
                            // A parse error stops the loop, but rows added before it stay, and the
                            // adapter is still refreshed with them.
                            e.printStackTrace();
                        }
                        // Runs after both a full and a partial parse, so the list shows whatever
                        // was collected.
                        lockerAdapter.notifyDataSetChanged();
                        UiUtils.showSecondView(loadingBody, mainBody) ;
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                UiUtils.showSecondView(loadingBody, mainBody) ;
                Toast.makeText(StudentLockerActivity.this, ""+UiUtils.getErrorMessage(error), Toast.LENGTH_LONG).show();
            }
        }) {
                    /**
                     * Passing some request headers
                     */
                    @Override
                    public Map<String, String> getHeaders()
                    {
                        HashMap<String, String> headers = new HashMap<String, String>();
                        headers.put("Accept", "application/json");
                        headers.put("Authorization", dataStore.getToken());

                        return headers;
                    }
                };
        fetchLockerInfoReq.setRetryPolicy(new DefaultRetryPolicy(7500, 0, 0f));
        VolleyStackManager.getInstance(this, httpStack).addToRequestQueue(fetchLockerInfoReq, httpStack);
    }
    private void sendOpenRequest()
    {
        final UserDataStore dataStore = new UserDataStore(this, "GET");
        try
        {
            final JSONObject obj = new JSONObject();
            // The body is {"kiosk_id": <kioskId>}.
            obj.put("kiosk_id", kioskId);

            final String mRequestBody = obj.toString();

            // A null JSON body is passed here, and the payload comes from the getBody override
            // below.
            Request<JSONObject> openLockerRequest = new JsonObjectRequest(Request.Method.POST, "https://api.service-host.example/locker/open", null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try
                            {
                                String msg = response.getString("message");
                                if(msg.equals("success"))
                                    playUnlockAnimation();
                                else
                                    Toast.makeText(StudentLockerActivity.this, "Failed To Open!", Toast.LENGTH_SHORT).show();
                            }
                            catch (JSONException e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Shows the error object's string form directly, unlike the two GET requests,
                    // which use UiUtils.getErrorMessage.
                    Toast.makeText(StudentLockerActivity.this, ""+error, Toast.LENGTH_LONG).show();
                }
            }) {
                @Override
                public byte[] getBody() {
                    try
                    {
                        // The JSON text is sent as UTF-8 bytes. If encoding fails, null is
                        // returned.
                        return mRequestBody.getBytes("utf-8");
                    } catch (Exception e)
                    {
                        return null;
                    }
                }

                @Override
                public String getBodyContentType() {
                    // Overridden so the declared content type matches the raw JSON body returned
                    // by getBody.
                    return "application/json";
                }

                /**
                 * Passing some request headers
                 */
                @Override
                public Map<String, String> getHeaders()
                {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Accept", "application/json");
                    headers.put("Authorization", dataStore.getToken());

                    return headers;
                }
            };
            openLockerRequest.setRetryPolicy(new DefaultRetryPolicy(7500, 0, 0f));
            VolleyStackManager.getInstance(this, httpStack).addToRequestQueue(openLockerRequest, httpStack);
        } catch (JSONException e)
        {
            // Catches a JSONException from building the body object, in which case no request is
            // queued.
            Toast.makeText(this, "Unexpected Error", Toast.LENGTH_LONG).show();
        }
    }
    private void setupList()
    {
        // The adapter is created before fetchLockerList so that the list callback has something to
        // refresh.
        lockerAdapter = new LockerListAdapter(this, lockerNames, lockerAddresses, lockerAvailability);
        lockerListView.setAdapter(lockerAdapter);
        // The two requests are queued back to back, and their responses may arrive in either
        // order.
        fetchLockerList();
        fetchAssignedLocker();
    }
    private void confirmUnlock()
    {
        // The same builder is reused on every tap, and title, message and positive button are set
        // again each time. Only the positive button is defined, so the dialog has no cancel button
        // of its own.
        alertBuilder.setTitle("Confirmation");
        alertBuilder.setMessage("Do you want to open this locker right now?");
        alertBuilder.setPositiveButton("Open", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The request is sent only after the user confirms.
                sendOpenRequest();
            }
        });
        alertBuilder.create().show();
    }
    @Override
    public void onClick(View v) {
        if(v == backButton)
            finish();
        else if(v == unlockCard)
            confirmUnlock();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_locker);
        // Must run before setupList, because the request callbacks write to these views.
        bindViews();
        // Must run before setupList, whose requests pass this stack.
        httpStack = sslProvider.createSslHttpStack(this);
        // Created with this activity's context and the app's alert dialog style.
        alertBuilder =new AlertDialog.Builder(StudentLockerActivity.this, R.style.MyAlertDialogStyle);
        setupList();
    }

}
