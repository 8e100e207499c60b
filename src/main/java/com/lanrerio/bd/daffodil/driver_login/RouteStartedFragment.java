/*
 * Shows a route in progress. The header shows the kiosk id and segment name taken from
 * DriverLoggedIn. Below it is a passenger list, built from three parallel string lists that back a
 * PassengerAdapter. onCreateView binds the views, builds the HTTP stack and then sets up the list,
 * which loads passengers from the route report endpoint. onClick sends each button's click down
 * its own path: refresh rebuilds the adapter and reloads, end route asks for confirmation and
 * calls the end endpoint, and the menu offers sign-out. On success, ending the route sets
 * DriverLoggedIn.routeEnded and replaces this fragment with DriverStartRouteFragment in the same
 * container. Sign-out calls the logout endpoint and opens StartingActivity.
 */
package com.lanrerio.bd.daffodil.driver_login;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;

import com.lanrerio.bd.daffodil.R;
import com.lanrerio.bd.daffodil.StartingActivity;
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

public class RouteStartedFragment extends Fragment implements View.OnClickListener {

    private View rootView;
    private TextView busNameText, routeText;
    private ImageButton menuButton;
    private CardView endRouteCard, refreshCard;
    private ListView passengerList;
    private PassengerAdapter passengerAdapter;
    private RelativeLayout passengerLoadingBody;

    /**
     * A new builder is made on each click that opens a dialog, so no dialog settings carry over
     * between clicks.
     */
    private AlertDialog.Builder dialogBuilder;

    /**
     * The three lists are kept in step by index: position i of each describes the same passenger.
     * They are handed to PassengerAdapter, which is notified after a successful refill.
     */
    private ArrayList<String> passengerNames = new ArrayList<>();
    private ArrayList<String> passengerUserIds = new ArrayList<>();
    private ArrayList<String> passengerAmounts = new ArrayList<>();

    private SslSocketFactoryProvider sslProvider = new SslSocketFactoryProvider();
    /**
     * Assigned in onCreateView before any request is sent; every request in this fragment is
     * queued with it.
     */
    private HurlStack httpStack;


    private void clearPassengerData() {
        passengerUserIds.removeAll(passengerUserIds);
        passengerNames.removeAll(passengerNames);
        passengerAmounts.removeAll(passengerAmounts);
    }

    private void endRoute() {
        // Built outside the request so the getHeaders override below can read its token when the
        // request is sent.
        final UserDataStore userData = new UserDataStore(getActivity(), "GET");
        String url = "https://api.transitpass.example/" + "bus/route/end";

        try {
            Request<JSONObject> jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        if (response.getString("message").equals("success")) {
                            DriverLoggedIn.routeEnded = true;
                            // The fragment may have been detached by the time the answer arrives,
                            // so getActivity() is checked before any UI work in the callbacks.
                            if (getActivity() != null) {
                                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                                transaction.replace(R.id.bus_driver_fragment_container, new DriverStartRouteFragment(), "start");
                                // The answer may come while the screen is stopped; the swap then
                                // shows on return.
                                transaction.commitAllowingStateLoss();
                            }
                        }else if (getActivity() != null) {
                            // Any message other than "success" leaves the route running and this
                            // fragment in place.
                            Toast.makeText(getActivity(), "Please, Sign in again.", Toast.LENGTH_LONG).show();

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (getActivity() != null) {
                        // Appending "" turns a null message into the text "null" instead of
                        // passing null to makeText.
                        Toast.makeText(getActivity(), UiUtils.getErrorMessage(error) + "", Toast.LENGTH_LONG).show();
                    }

                }
            }) {

                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("Accept", "application/json");
                    headers.put("Authorization", userData.getToken());

                    return headers;
                }
            };
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(7500, 0, 0.0F));
            // Uses the same 7.5-second, no-retry policy as the other requests here.
            VolleyStackManager.getInstance(getActivity(), httpStack).addToRequestQueue(jsonObjectRequest, httpStack);

        } catch (Exception e) {
            // Catches only failures while building or queuing the request, not failures in the
            // callbacks.
            Toast.makeText(getActivity(), "Unexpected Error", Toast.LENGTH_LONG).show();
        }
    }


    private void loadPassengers() {
        // Shows the loading body over the list until either callback calls showSecondView.
        UiUtils.showFirstView(passengerLoadingBody, passengerList);
        clearPassengerData();

        String url = "https://api.transitpass.example/" + "bus/route/report";

        Request<JSONObject> jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                UiUtils.showSecondView(passengerLoadingBody, passengerList);
                try {
                    // On any other message the lists stay empty from the earlier clear and a toast
                    // asks the driver to log in again.
                    if (response.getString("message").equals("success")) {

                        JSONArray passengerArray = response.getJSONArray("data");
                        // Cleared again here: a second refresh before this answer came sends
                        // another request, whose answer must not add to this one's.
                        clearPassengerData();

                        for (int i = 0; i < passengerArray.length(); i++) {
                            // Each entry has its own catch, so one malformed passenger does not
                            // stop the others from loading. Its values are all read before any is
                            // added, so it is left out whole and the lists stay aligned.
                            try {
                                JSONObject passengerObj = passengerArray.getJSONObject(i);
                                String userId = passengerObj.getString("user_id"), amount = passengerObj.getString("amount");
                                passengerNames.add(passengerObj.getString("name"));
                                passengerUserIds.add(userId);
                                passengerAmounts.add(amount);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // Called once, after all entries are in. Without it the list view would
                        // not redraw with the refilled data.
                        passengerAdapter.notifyDataSetChanged();

                    } else {
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), "Please, Log In Again", Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    // Reached when the response has no "message" or no "data" key, or "data" is
                    // not an array; the toast shows the exception's toString text.
                    e.printStackTrace();
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), e + "", Toast.LENGTH_SHORT).show();
                    }
                }

            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Ends the loading state on failure too; the list keeps whatever the earlier clear
                // left, which is empty.
                UiUtils.showSecondView(passengerLoadingBody, passengerList);

                if (getActivity() != null) {
                    Toast.makeText(getActivity(), UiUtils.getErrorMessage(error), Toast.LENGTH_SHORT).show();
                }
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                // The token is read when Volley builds the headers, at send time, through the
                // fragment's current activity.
                UserDataStore userData = new UserDataStore(RouteStartedFragment.this.getActivity(), "GET");
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                headers.put("Authorization", userData.getToken());
                return headers;
            }
        };


        // A 7.5-second timeout with zero retries, so a slow server shows the error toast after one
        // attempt.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(7500, 0, 0.0F));
        VolleyStackManager.getInstance(getActivity(), httpStack).addToRequestQueue(jsonObjectRequest, httpStack);

    }

    private void bindViews() {
        busNameText = (TextView) rootView.findViewById(R.id.textView_driver_bus_name);
        routeText = (TextView) rootView.findViewById(R.id.textView_route_started_route);
        menuButton = (ImageButton) rootView.findViewById(R.id.imageButton_driver_appBar_menu);
        endRouteCard = (CardView) rootView.findViewById(R.id.cardView_driver_end_route);
        refreshCard = (CardView) rootView.findViewById(R.id.cardView_driver_refresh);
        passengerList = (ListView) rootView.findViewById(R.id.listView_driver_passenger_list);
        passengerLoadingBody = (RelativeLayout) rootView.findViewById(R.id.pessenger_list_loading_body);

        // These values come from DriverLoggedIn, which sets them before showing this fragment when
        // the route status is "started".
        busNameText.setText(DriverLoggedIn.kioskId);
        routeText.setText(DriverLoggedIn.segmentName);


        //setListeners
        endRouteCard.setOnClickListener(this);
        refreshCard.setOnClickListener(this);
        // All three views share this fragment as their listener, and onClick tells them apart by
        // reference.
        menuButton.setOnClickListener(this);
    }

    private void setupPassengerList() {
        // A new adapter is built on every setup, including each refresh, over the same three
        // lists.
        passengerAdapter = new PassengerAdapter(getActivity(), passengerNames, passengerUserIds, passengerAmounts);
        passengerList.setAdapter(passengerAdapter);

        loadPassengers();
    }


    private void signOut() {
        String url = "https://api.transitpass.example/" + "logout";

        Request<JSONObject> jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Built before parsing, because both the success and failure branches below open
                // StartingActivity.
                Intent intent = new Intent(getActivity(), StartingActivity.class);
                try {
                    if (response.getString("message").equals("success")) {
                        // On success the activity is finished and a UserDataStore is created in
                        // "SIGNOUT" mode. The object is not kept, so the call is made only for
                        // what its constructor does in that mode.
                        getActivity().finish();
                        new UserDataStore(getActivity(), "SIGNOUT");
                        Toast.makeText(getActivity(), "Successfully Singed Out", Toast.LENGTH_LONG).show();

                    } else {
                        Toast.makeText(getActivity(), "Authentication Failed", Toast.LENGTH_LONG).show();
                    }
                    // Reached after either branch, so a non-success logout still leaves for
                    // StartingActivity. Only a JSONException skips both the new activity and
                    // finish.
                    RouteStartedFragment.this.startActivity(intent);
                    getActivity().finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error the driver stays on this screen and only a toast is shown.
                Toast.makeText(getActivity(), UiUtils.getErrorMessage(error), Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                UserDataStore userStore = new UserDataStore(RouteStartedFragment.this.getActivity(), "GET");
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                headers.put("Authorization", userStore.getToken());

                return headers;
            }
        };

        // A 7.5-second timeout with zero retries, the same policy as the passenger and end-route
        // requests.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(7500, 0, 0.0F));
        VolleyStackManager.getInstance(getActivity(), httpStack).addToRequestQueue(jsonObjectRequest, httpStack);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_fragment_route_started, container, false);

        bindViews();

        // Must come before setupPassengerList, whose first load queues a request with this stack.
        httpStack = sslProvider.createSslHttpStack(getActivity());

        setupPassengerList();

        return rootView;
    }

    @Override
    public void onClick(View v) {
        // Views are compared by reference against the fields bound in bindViews.
        if (v == endRouteCard) {
            dialogBuilder = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle);
            dialogBuilder.setTitle("Route End!");
            dialogBuilder.setMessage("Are you sure?");
            dialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    endRoute();
                }
            });
            dialogBuilder.create().show();

        } else if (v == refreshCard) {
            // Refresh repeats the full setup: a new adapter and a fresh passenger load.
            setupPassengerList();
        } else if (v == menuButton) {
            // The wrapper applies the given style to the popup menu's context.
            ContextThemeWrapper ctw = new ContextThemeWrapper(getActivity(), R.style.YOURSTYLE);
            PopupMenu popup = new PopupMenu(ctw, menuButton);

            // The menu has only this one item, so the click listener below does not check which
            // item was chosen.
            popup.getMenu().add("Sign Out");
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {

                    dialogBuilder = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle);
                    dialogBuilder.setTitle("Sign Out!");
                    dialogBuilder.setMessage("Are you sure?");
                    dialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            signOut();
                        }
                    });
                    dialogBuilder.create().show();
                    // Returning true marks the menu click as handled.
                    return true;
                }
            });
            popup.show();

        }


    }
}
