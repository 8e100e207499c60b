/*
 * Lets a driver pick a bus and a route from popup menus filled from the lists in DriverLoggedIn,
 * then posts the chosen pair to start the route. On success it swaps itself for a
 * RouteStartedFragment. onCreateView inflates and binds the views and builds the HTTP stack that
 * both network requests here pass to VolleyStackManager. Taps on the two labels, the start card
 * and the menu button all go through onClick. The start request maps each label's text back to a
 * list entry, so the labels must hold a name taken from those lists. The menu button leads,
 * through a confirm dialog, to a sign-out request that ends the activity and opens
 * StartingActivity.
 */
package com.lanrerio.bd.daffodil.driver_login;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.HurlStack;

import com.lanrerio.bd.daffodil.R;
import com.lanrerio.bd.daffodil.StartingActivity;
import com.lanrerio.bd.daffodil.network.SslSocketFactoryProvider;
import com.lanrerio.bd.daffodil.network.UiUtils;
import com.lanrerio.bd.daffodil.network.UserDataStore;
import com.lanrerio.bd.daffodil.network.VolleyStackManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DriverStartRouteFragment extends Fragment implements View.OnClickListener{

    private View rootView;
    private TextView busTextView;
    private TextView routeTextView;
    private CardView startRouteCard;
    private ImageButton menuButton;


    /**
     * Stays null until onCreateView runs, so no request from this fragment may be sent before its
     * view exists.
     */
    private HurlStack httpStack;
    private SslSocketFactoryProvider sslProvider = new SslSocketFactoryProvider();

    /**
     * Adds one menu entry per name in DriverLoggedIn.buses, in list order, anchored to the bus
     * label. Picking an entry only writes its title into the label; startRoute later reads that
     * text back. An empty list shows an empty menu.
     */
    private void  showBusMenu(){
        Context wrapper = new ContextThemeWrapper(getActivity(), R.style.YOURSTYLE);
        PopupMenu menu = new PopupMenu(wrapper, busTextView);

        for(int i=0; i<DriverLoggedIn.buses.size(); i++)
            menu.getMenu().add(DriverLoggedIn.buses.get(i).getName());

        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                busTextView.setText(item.getTitle());

                return true;
            }
        });

        menu.show();
    }

    /**
     * rootView must already be inflated. All four views get this fragment as their click listener,
     * so onClick tells them apart by comparing references.
     */
    private void bindViews(){
        busTextView = (TextView) rootView.findViewById(R.id.textView_driver_select_bus);
        routeTextView = (TextView) rootView.findViewById(R.id.textView_driver_select_route);
        startRouteCard = (CardView) rootView.findViewById(R.id.cardView_driver_start_route);
        menuButton = (ImageButton) rootView.findViewById(R.id.imageButton_driver_appBar_menu0);
        busTextView.setOnClickListener(this);
        routeTextView.setOnClickListener(this);
        startRouteCard.setOnClickListener(this);
        menuButton.setOnClickListener(this);
    }

    /**
     * Mirrors showBusMenu for DriverLoggedIn.routes: the picked title lands in the route label,
     * which startRoute reads back.
     */
    private void showRouteMenu(){

        Context wrapper = new ContextThemeWrapper(getActivity(), R.style.YOURSTYLE);
        PopupMenu menu = new PopupMenu(wrapper, routeTextView);

        for(int i=0; i<DriverLoggedIn.routes.size(); i++)
            menu.getMenu().add(DriverLoggedIn.routes.get(i).getName());

        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                routeTextView.setText(item.getTitle());

                return true;
            }
        });

        menu.show();
    }

    /**
     * Rebuilt each time Sign Out is picked from the app-bar menu.
     */
    private AlertDialog.Builder signOutDialogBuilder;

    /**
     * Replaces whatever sits in bus_driver_fragment_container with a new RouteStartedFragment
     * tagged "started". It calls getActivity(), so callers must first check that the fragment is
     * still attached, as startRoute does.
     */
    private void openStartedFragment(){
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        RouteStartedFragment startedFragment = new RouteStartedFragment();
        fragmentTransaction.replace(R.id.bus_driver_fragment_container,startedFragment,"started");
        // The start answer may come while the screen is stopped; the swap then shows on return.
        fragmentTransaction.commitAllowingStateLoss();


    }

    /**
     * Sends an authorized GET to the logout endpoint. When the reply's message is "success", a
     * UserDataStore is built in "SIGNOUT" mode. Both that outcome and any other message then
     * toast, open StartingActivity and finish the activity. A reply without a "message" field
     * throws JSONException, which is only printed, so the driver stays on this screen.
     */
    private void signOut(){
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, "https://api.buspass.example/logout", null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {

                Intent intent= new Intent(getActivity(), StartingActivity.class);

                try {
                    Toast toast;
                    if (jsonObject.getString("message").equals("success")) {
                        getActivity().finish();
                        new UserDataStore(getActivity(), "SIGNOUT");
                        toast = Toast.makeText(getActivity(), "Successfully Singed Out", Toast.LENGTH_LONG);
                    }else{
                        toast = Toast.makeText(getActivity(), "Authentication Failed", Toast.LENGTH_LONG);
                    }
                    toast.show();

                    startActivity(intent);
                    getActivity().finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                Toast.makeText(getActivity(), UiUtils.getErrorMessage(volleyError), Toast.LENGTH_LONG ).show();

            }
        }){
            @Override
            public Map<String, String> getHeaders() {
                UserDataStore userDataStore = new UserDataStore(DriverStartRouteFragment.this.getActivity(), "GET");

                Map<String,String> params = new HashMap<>();
                params.put("Accept", "application/json");
                params.put("Authorization", userDataStore.getToken());
                return params;
            }
        };


        // A 7500 ms timeout with zero retries and no backoff means one attempt only; a timeout
        // goes straight to the error listener.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(7500, 0, 0.0f));

        VolleyStackManager.getInstance(getActivity(), httpStack).addToRequestQueue(jsonObjectRequest, httpStack);
    }

    /**
     * Builds a body of the form {"kiosk_id": bus id, "segment_id": route id} from the entries the
     * two labels name. Each lookup wraps the label text in a name-only BusItem or RouteItem and
     * calls indexOf. That compares with equals, so finding the entry depends on how those item
     * classes define equality.
     */
    private void startRoute(){
        JSONObject jsonParam = new JSONObject();

        try {


            BusItem busItem = new BusItem(busTextView.getText().toString());
            int busPos = DriverLoggedIn.buses.indexOf(busItem);

            RouteItem routeItem = new RouteItem(routeTextView.getText().toString());
            int routePos = DriverLoggedIn.routes.indexOf(routeItem);

            jsonParam.put("kiosk_id", DriverLoggedIn.buses.get(busPos).getId());
            jsonParam.put("segment_id", DriverLoggedIn.routes.get(routePos).getId());


            // Captured as a final string because the request is built with a null JSON body; the
            // getBody override below sends these bytes instead.
            final String requestBody = jsonParam.toString();

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://api.buspass.example/bus/route/start", null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    try {

                        // On success, the reply's "bus" string and the route's "name" go into
                        // static fields of DriverLoggedIn. They are stored before the attach
                        // check, so they are kept even if the fragment has already left its
                        // activity.
                        if (jsonObject.getString("message").equals("success")) {
                            DriverLoggedIn.kioskId = jsonObject.getString("bus");
                            DriverLoggedIn.segmentName = jsonObject.getJSONObject("route").getString("name");



                            // The reply can arrive after the fragment is detached; getActivity()
                            // then returns null, and both the toast and the fragment swap are
                            // skipped.
                            if (getActivity() != null) {
                                Toast.makeText(getActivity(), "Route Started",Toast.LENGTH_SHORT).show();

                                openStartedFragment();
                            }


                        }else if (getActivity() != null) {
                            Toast.makeText(getActivity(), "Please, Log In Again",Toast.LENGTH_SHORT).show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    if (getActivity() != null) {
                        // Shows the error's own string form, unlike signOut, which passes the
                        // error through UiUtils.getErrorMessage.
                        Toast.makeText(getActivity(), volleyError+"",Toast.LENGTH_SHORT).show();
                    }
                }
            }) {
                @Override
                public byte[] getBody() {
                    try {
                        // UTF-8 bytes of the JSON text. getBytes with a charset name can throw,
                        // and in that case the body is sent as null.
                        return requestBody.getBytes("utf-8");
                    } catch (Exception uee) {
                        return null;
                    }
                }
                @Override
                public String getBodyContentType() {
                    // Sent as the request's Content-Type in place of the type JsonObjectRequest
                    // would supply.
                    return "application/json";
                }

                @Override
                public Map<String, String> getHeaders() {

                    UserDataStore userDataStore = new UserDataStore(DriverStartRouteFragment.this.getActivity(), "GET");

                    Map<String, String> params = new HashMap<String, String>();
                    params.put("Accept", "application/json");
                    params.put("Authorization", userDataStore.getToken());

                    return params;
                }

            };

            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(7500, 0, 0.0f));

            VolleyStackManager.getInstance(getActivity(), httpStack).addToRequestQueue(jsonObjectRequest, httpStack);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is not attached to the container here, because the fragment manager adds the
        // returned view itself.
        rootView = inflater.inflate(R.layout.fragment_fragment_start_route, container, false);
        bindViews();
        // The stack is built here, after the views, and is passed to every request this fragment
        // sends.
        httpStack = sslProvider.createSslHttpStack(getActivity());
        return rootView;
    }


    @Override
    public void onClick(View v) {
        if(v==busTextView){
            showBusMenu();
        }else if(v==routeTextView){
            showRouteMenu();
        }else if(v==startRouteCard){
            // Start is refused while either label still reads "..."; within this class, only a
            // menu pick changes that text.
            if(busTextView.getText().equals("...") || routeTextView.getText().equals("...")){
                Toast.makeText(getActivity(), "Please, select bus and route.", Toast.LENGTH_LONG).show();
            }else{
                startRoute();
            }
        }else if(v==menuButton){
            // Builds a one-entry popup. Picking it opens a confirm dialog, and only that dialog's
            // "Ok" button calls signOut. The dialog has no other button, so closing it in any
            // other way leaves the driver signed in.
            Context wrapper = new ContextThemeWrapper(getActivity(), R.style.YOURSTYLE);
            PopupMenu menu = new PopupMenu(wrapper, menuButton);

            menu.getMenu().add("Sign Out");

            menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {

                    signOutDialogBuilder = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle);
                    signOutDialogBuilder.setTitle("Sign Out!");
                    signOutDialogBuilder.setMessage("Are you sure?");

                    signOutDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            signOut();

                        }
                    });

                    signOutDialogBuilder.create().show();

                    return true;
                }
            });

            menu.show();
        }
    }
}
