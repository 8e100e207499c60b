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

import androidx.appcompat.app.d_2;
import androidx.appcompat.widget.l0;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import c.a.a.n;
import c.a.a.p;
import c.a.a.u;
import c.a.a.w.j;
import c.a.a.w.m;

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

/**
 * Screen shown while a route is running. It lists passengers and offers end-route, refresh and
 * sign-out actions.
 */
public class RouteStartedFragment extends Fragment implements View.OnClickListener {

    private View rootView;
    private TextView busNameText, routeText;
    private ImageButton menuButton;
    private CardView endRouteCard, refreshCard;
    private ListView passengerList;
    private PassengerAdapter passengerAdapter;
    private RelativeLayout passengerLoadingBody;

    private d_2.a_2 dialogBuilder;

    /**
     * The three lists are parallel, with one index per passenger. The adapter holds these exact
     * objects, so they are cleared and refilled in place, never replaced.
     */
    private ArrayList<String> passengerNames = new ArrayList<>();
    private ArrayList<String> passengerUserIds = new ArrayList<>();
    private ArrayList<String> passengerAmounts = new ArrayList<>();

    private SslSocketFactoryProvider queueFactory = new SslSocketFactoryProvider();
    private j requestQueue;


    /**
     * All three lists are cleared together so their indexes stay aligned for the adapter.
     */
    private void clearPassengerData() {
        passengerUserIds.removeAll(passengerUserIds);
        passengerNames.removeAll(passengerNames);
        passengerAmounts.removeAll(passengerAmounts);
    }

    /**
     * Asks the server to end the current route. On success it flags the end for DriverLoggedIn and
     * swaps in the start-route fragment.
     */
    private void endRoute() {
        final UserDataStore userData = new UserDataStore(f(), "GET");
        String url = "https://api.transitpass.example/" + "bus/route/end";

        try {
            n<JSONObject> jsonObjectRequest = new m(0, url, null, new p.b_2<JSONObject>() {
                @Override
                public void a(JSONObject response) {
                    try {
                        if (response.getString("message").equals("success")) {
                            // Set before the fragment swap so the flag is already true when
                            // DriverStartRouteFragment is created.
                            DriverLoggedIn.routeEnded = true;
                            androidx.fragment.app.p transaction = f().h().a();
                            transaction.b(R.id.bus_driver_fragment_container, new DriverStartRouteFragment(), "start");
                            transaction.a();
                        }else{
                            // Any non-success message is treated as a lost session. The fragment
                            // stays as it is.
                            Toast.makeText(f(), "Please, Sign in again.", Toast.LENGTH_LONG).show();

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

            }, new p.a_2() {
                @Override
                public void a(u error) {
                    String errorMessage = UiUtils.getErrorMessage(error);
                    Toast.makeText(f(), errorMessage + "", Toast.LENGTH_LONG).show();

                }
            }) {

                @Override
                public Map<String, String> j() {
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("Accept", "application/json");
                    headers.put("Authorization", userData.getToken());

                    return headers;
                }
            };
            jsonObjectRequest.a(new c.a.a.e_2(7500, 0, 0.0F));
            VolleyStackManager.getInstance(f(), requestQueue).addToRequestQueue(jsonObjectRequest, requestQueue);

        } catch (Exception e) {
            Toast.makeText(f(), "Unexpected Error", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Shows the loading body, clears old entries, then fetches the route's passenger report.
     */
    private void loadPassengers() {
        UiUtils.showFirstView(passengerLoadingBody, passengerList);
        // Clearing happens before the request, so the list shows no stale passengers while loading
        // or after a failure.
        clearPassengerData();

        String url = "https://api.transitpass.example/" + "bus/route/report";

        n<JSONObject> jsonObjectRequest = new m(0, url, null, new p.b_2<JSONObject>() {
            @Override
            public void a(JSONObject response) {
                UiUtils.showSecondView(passengerLoadingBody, passengerList);
                try {
                    if (response.getString("message").equals("success")) {

                        JSONArray passengerArray = response.getJSONArray("data");

                        for (int i = 0; i < passengerArray.length(); i++) {
                            // Each entry has its own catch, so one malformed passenger does not
                            // stop the others from loading.
                            try {
                                JSONObject passengerObj = passengerArray.getJSONObject(i);
                                passengerNames.add(passengerObj.getString("name"));
                                passengerUserIds.add(passengerObj.getString("user_id"));
                                passengerAmounts.add(passengerObj.getString("amount"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // The adapter is notified once, after all entries are added, rather than
                        // once per passenger.
                        passengerAdapter.notifyDataSetChanged();

                    } else {
                        // A non-success message leaves the list empty, since it was cleared before
                        // the request.
                        Toast.makeText(f(), "Please, Log In Again", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(f(), e + "", Toast.LENGTH_SHORT).show();
                }

            }

        }, new p.a_2() {
            @Override
            public void a(u error) {
                UiUtils.showSecondView(passengerLoadingBody, passengerList);

                String message = UiUtils.getErrorMessage(error);
                Toast.makeText(f(), message, Toast.LENGTH_SHORT).show();
            }
        }) {

            @Override
            public Map<String, String> j() {
                // The token is read when the headers are built, not when the request is created.
                UserDataStore userData = new UserDataStore(RouteStartedFragment.this.f(), "GET");
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                headers.put("Authorization", userData.getToken());
                return headers;
            }
        };


        jsonObjectRequest.a(new c.a.a.e_2(7500, 0, 0.0F));
        VolleyStackManager.getInstance(f(), requestQueue).addToRequestQueue(jsonObjectRequest, requestQueue);

    }

    private void bindViews() {
        busNameText = (TextView) rootView.findViewById(R.id.textView_driver_bus_name);
        routeText = (TextView) rootView.findViewById(R.id.textView_route_started_route);
        menuButton = (ImageButton) rootView.findViewById(R.id.imageButton_driver_appBar_menu);
        endRouteCard = (CardView) rootView.findViewById(R.id.cardView_driver_end_route);
        refreshCard = (CardView) rootView.findViewById(R.id.cardView_driver_refresh);
        passengerList = (ListView) rootView.findViewById(R.id.listView_driver_passenger_list);
        passengerLoadingBody = (RelativeLayout) rootView.findViewById(R.id.pessenger_list_loading_body);

        // Copies values that DriverLoggedIn set before adding this fragment. They are read once,
        // so later changes are not shown until the views are bound again.
        busNameText.setText(DriverLoggedIn.kioskId);
        routeText.setText(DriverLoggedIn.segmentName);


        //setListeners
        endRouteCard.setOnClickListener(this);
        refreshCard.setOnClickListener(this);
        menuButton.setOnClickListener(this);
    }

    /**
     * Runs on create and on every refresh. Each run attaches a new adapter over the same three
     * lists, then reloads.
     */
    private void setupPassengerList() {
        passengerAdapter = new PassengerAdapter(f(), passengerNames, passengerUserIds, passengerAmounts);
        passengerList.setAdapter(passengerAdapter);

        loadPassengers();
    }


    /**
     * Logs the session out on the server. On any JSON response it opens StartingActivity and
     * finishes the host activity.
     */
    private void signOut() {
        String url = "https://api.transitpass.example/";
        url = url + "logout";

        n<JSONObject> jsonObjectRequest = new m(0, url, null, new p.b_2<JSONObject>() {
            @Override
            public void a(JSONObject response) {
                Intent intent = new Intent(f(), StartingActivity.class);
                try {
                    if (response.getString("message").equals("success")) {
                        f().finish();
                        // Only reached on success. The failure branch leaves the stored session as
                        // it is.
                        new UserDataStore(f(), "SIGNOUT");
                        Toast.makeText(f(), "Successfully Singed Out", Toast.LENGTH_LONG).show();

                    } else {
                        Toast.makeText(f(), "Authentication Failed", Toast.LENGTH_LONG).show();
                    }
                    // This runs for both outcomes, so an "Authentication Failed" response still
                    // returns to StartingActivity.
                    RouteStartedFragment.this.a(intent);
                    f().finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }, new p.a_2() {
            @Override
            public void a(u error) {
                String errorMessage = UiUtils.getErrorMessage(error);
                Toast.makeText(f(), errorMessage, Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            public Map<String, String> j() {
                UserDataStore userStore = new UserDataStore(RouteStartedFragment.this.f(), "GET");
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                headers.put("Authorization", userStore.getToken());

                return headers;
            }
        };

        jsonObjectRequest.a(new c.a.a.e_2(7500, 0, 0.0F));
        VolleyStackManager.getInstance(f(), requestQueue).addToRequestQueue(jsonObjectRequest, requestQueue);
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_fragment_route_started, container, false);

        bindViews();

        // Must exist before setupPassengerList, which queues the first passenger request on it.
        requestQueue = queueFactory.createSslHttpStack(f());

        setupPassengerList();

        return rootView;
    }

    @Override
    public void onClick(View v) {
        // Clicks are matched by view identity against the bound views.
        if (v == endRouteCard) {
            // A new builder is made per click, so the end-route and sign-out dialogs never share
            // settings.
            dialogBuilder = new d_2.a_2(f(), R.style.MyAlertDialogStyle);
            dialogBuilder.b("Route End!");
            dialogBuilder.a("Are you sure?");
            dialogBuilder.b("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    endRoute();
                }
            });
            dialogBuilder.a().show();

        } else if (v == refreshCard) {
            setupPassengerList();
        } else if (v == menuButton) {
            ContextThemeWrapper ctw = new ContextThemeWrapper(f(), R.style.YOURSTYLE);
            l0 popup = new l0(ctw, menuButton);

            // The menu has a single item, so the listener does not check which item was picked.
            popup.a().add("Sign Out");
            popup.a(new l0.d_2() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {

                    dialogBuilder = new d_2.a_2(f(), R.style.MyAlertDialogStyle);
                    dialogBuilder.b("Sign Out!");
                    dialogBuilder.a("Are you sure?");
                    dialogBuilder.b("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            signOut();
                        }
                    });
                    dialogBuilder.a().show();
                    return true;
                }
            });
            popup.b();

        }


    }
}
