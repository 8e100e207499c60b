/*
 * Shows the driver's home screen: onCreate binds the views, builds an HTTP stack, then calls
 * loadRoutes. loadRoutes empties the static bus and route lists, asks the route-check endpoint for
 * the driver's buses, routes and status, and fills those lists. It then shows one of two fragments
 * in the container. The "noroute" status shows DriverStartRouteFragment. The "started" status
 * first stores the kiosk id and segment name in static fields, which RouteStartedFragment reads,
 * and then shows that fragment. A failed request opens a retry dialog that runs loadRoutes again.
 * Back must be pressed twice within two seconds to leave.
 */
package com.lanrerio.bd.daffodil.driver_login;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DriverLoggedIn extends AppCompatActivity {

    //view
    private RelativeLayout loadingBody;
    private FrameLayout fragmentContainer;
    /**
     * Created once in onCreate and reused by every retry dialog, so each showRetryDialog call
     * overwrites the title, message and button set by the previous one.
     */
    private AlertDialog.Builder alertBuilder;

    private SslSocketFactoryProvider sslProvider = new SslSocketFactoryProvider();
    /**
     * Built in onCreate before the first loadRoutes call and passed to VolleyStackManager with
     * each request.
     */
    private HurlStack httpStack;

    //Data
    public static ArrayList<BusItem> buses = new ArrayList<>();
    /**
     * Both lists are static, so they outlive this activity instance; loadRoutes empties them
     * before each fetch so a retry does not stack a second copy on the first.
     */
    public static ArrayList<RouteItem> routes = new ArrayList<>();

    /**
     * Written only when the server reports status "started", and never reset by loadRoutes, so a
     * later response with another status leaves the earlier values in place.
     * RouteStartedFragment.bindViews copies both into its header text.
     */
    public static String kioskId = "";
    public static String segmentName = "";
    /**
     * Set to true by RouteStartedFragment.endRoute after the server accepts the end request.
     */
    public static boolean routeEnded;

    /**
     * True for two seconds after a first back press; a second press inside that window exits.
     */
    private boolean backPressedOnce;

    private void showRetryDialog(String message) {
        alertBuilder.setTitle("Try Again!");
        alertBuilder.setMessage(message);

        alertBuilder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Retrying repeats the whole load, including the list clearing and the loading
                // overlay.
                loadRoutes();
            }
        });

        alertBuilder.create().show();

    }

    private void loadRoutes() {
        // Must run before the request, because the response handler only appends to the lists.
        clearRouteData();
        final UserDataStore userData = new UserDataStore(this, "GET");

        String url = "https://api.transitpass.example/" + "bus/route/check";
        // Paired with showSecondView at the start of both the success and the error callbacks, so
        // the loading state ends whichever way the request finishes.
        UiUtils.showFirstView(loadingBody, fragmentContainer);

        try {
            Request<JSONObject> jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    UiUtils.showSecondView(loadingBody, fragmentContainer);
                    try {
                        // Any other message skips all parsing: the lists stay empty, no fragment
                        // is swapped in and no dialog appears.
                        if (response.getString("message").equals("success")) {
                            JSONArray busArray = response.getJSONArray("bus");
                            JSONArray routeArray = response.getJSONArray("route");


                            //Buses
                            for (int i = 0; i < busArray.length(); i++) {
                                // A bus entry missing "id" or "name" throws JSONException. The
                                // catch below then stops all further parsing and skips fragment
                                // selection, while the entries added so far stay in the list.
                                buses.add(new BusItem(busArray.getJSONObject(i).getString("id"), busArray.getJSONObject(i).getString("name")));
                            }

                            //Routes
                            for (int i = 0; i < routeArray.length(); i++) {
                                // Each route needs nested "start" and "end" objects, each with
                                // "name" and "latlong"; a missing key aborts the loop like a bad
                                // bus entry.
                                routes.add(new RouteItem(
                                        routeArray.getJSONObject(i).getString("id"),
                                        routeArray.getJSONObject(i).getString("name"),
                                        routeArray.getJSONObject(i).getJSONObject("start").getString("name"),
                                        routeArray.getJSONObject(i).getJSONObject("start").getString("latlong"),
                                        routeArray.getJSONObject(i).getJSONObject("end").getString("name"),
                                        routeArray.getJSONObject(i).getJSONObject("end").getString("latlong")
                                ));
                            }


                            //Status and Kiosk Name
                            if (response.getString("status").equals("noroute")) {
                                // A status other than "noroute" or "started" leaves the container
                                // without a new fragment.
                                showStartFragment();
                            } else if (response.getString("status").equals("started")) {
                                // The static fields are set before the fragment is created,
                                // because RouteStartedFragment reads them in onCreateView.
                                kioskId = response.getString("kiosk");
                                segmentName = response.getJSONObject("segment").getString("name");
                                showStartedFragment();
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    UiUtils.showSecondView(loadingBody, fragmentContainer);
                    // Every network failure leads here, and the dialog's Retry button calls
                    // loadRoutes again.
                    showRetryDialog(UiUtils.getErrorMessage(error));
                }
            }) {

                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("Accept", "application/json");
                    // The stored token is sent unchanged as the header value; it is read when
                    // Volley asks for the headers, not when the request is built.
                    headers.put("Authorization", userData.getToken());

                    return headers;
                }
            };

            // Volley's DefaultRetryPolicy(7500, 0, 0f) gives a 7.5-second timeout with zero
            // retries and no backoff, so a timeout goes straight to the error listener.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(7500, 0, 0.0F));

            VolleyStackManager.getInstance(this, httpStack).addToRequestQueue(jsonObjectRequest, httpStack);

        } catch (Exception e) {
            // Only catches failures while building or queuing the request; parsing errors occur
            // later in the callbacks and are handled there.
            Toast.makeText(this, "Unexpected Error", Toast.LENGTH_LONG).show();
        }
    }

    private void clearRouteData() {
        // removeAll with the list itself as the argument removes every element, leaving the list
        // empty.
        buses.removeAll(buses);
        routes.removeAll(routes);
    }

    private void bindViews(){
        loadingBody = (RelativeLayout) findViewById(R.id.rel_bus_driver_loading_body);
        fragmentContainer = (FrameLayout) findViewById(R.id.bus_driver_fragment_container);
    }

    private void showStartedFragment(){
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.bus_driver_fragment_container, new RouteStartedFragment(), "started");
        transaction.commit();
    }

    private void showStartFragment(){
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.bus_driver_fragment_container, new DriverStartRouteFragment(), "start");
        transaction.commit();
    }

    @Override
    public void onBackPressed() {
        // On the second press, the default back handling runs and the home screen is then launched
        // in a new task.
        if (backPressedOnce) {
            super.onBackPressed();

            Intent start = new Intent(Intent.ACTION_MAIN);
            start.addCategory(Intent.CATEGORY_HOME);
            start.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(start);
        } else {
            backPressedOnce = true;
            Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();
            // Clears the flag 2000 ms later, so two presses further apart than that each count as
            // a first press.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    backPressedOnce = false;
                }
            }, 2000);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driver_logged_in);

        bindViews();
        alertBuilder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        // Must exist before loadRoutes below, which passes it to the request queue.
        httpStack = sslProvider.createSslHttpStack(this);

        loadRoutes();
    }
}
