/*
 * Fetches the banks available to the signed-in user and shows them in a three-column grid, with a
 * loading view while the request runs. onCreateView binds the views and builds the SSL HTTP stack,
 * then creates the adapter over banks and starts loadBanks. The endpoint depends on the stored
 * user type, the student name and the institute. A successful response fills banks and, for
 * college users, also sets the activity's static serviceAmount. While the request is in flight,
 * ActivityTuitionFee.backEnabled is false; either callback sets it true again, and a failure
 * offers a retry dialog.
 */
package com.lanrerio.bd.daffodil.tuition_fees;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;

import com.lanrerio.bd.daffodil.R;
import com.lanrerio.bd.daffodil.network.SslSocketFactoryProvider;
import com.lanrerio.bd.daffodil.network.StringDecoder;
import com.lanrerio.bd.daffodil.network.UiUtils;
import com.lanrerio.bd.daffodil.network.UserDataStore;
import com.lanrerio.bd.daffodil.network.VolleyStackManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BankListFragment extends Fragment {

    private View rootView;
    private RecyclerView bankRecyclerView;
    private HurlStack httpStack;

    private ArrayList<BankChargeInfo> banks = new ArrayList<>( );
    private BankListAdapter bankAdapter;
    private RelativeLayout loadingBody;
    private LinearLayout bankSelectBody;
    /**
     * loadBanks sets this from the user type, and the response handler reads it to pick the charge
     * field and to decide whether to parse Amount; it stays empty for guests and for other types.
     */
    String userType = "";

    private AlertDialog.Builder alertBuilder;

    private SslSocketFactoryProvider sslProvider = new SslSocketFactoryProvider();

    private void loadBanks( ) {

        // Back is blocked and the loading view shown until one of the request callbacks runs.
        ActivityTuitionFee.backEnabled = false;
        UiUtils.showFirstView( loadingBody, bankSelectBody );

        // removeAll with the list itself empties it, so a retry starts with no banks; the adapter
        // hears of the change only when a response arrives.
        banks.removeAll( banks );
        UserDataStore userData = new UserDataStore(getActivity(), "GET");
        // The URLs are kept encoded and decoded by StringDecoder.decode when the request is built;
        // later checks overwrite earlier ones, so an institute match overrides the choices made by
        // user type and by the training name.
        String url = "aHR0cHM6Ly9hcGkuMWNhcmQuY29tLmJkL3R1aXRpb25mZWVzL2Jhbms=";
        if (userData.getType().equals("guest"))
            url = "aHR0cHM6Ly9hcGkuMWNhcmQuY29tLmJkL2d1ZXN0L3R1aXRpb25mZWVzL2Jhbms=";
        else if (userData.getType().equals("college")){
            userType = "college";
            url = "aHR0cHM6Ly9hcGkuMWNhcmQuY29tLmJkL2RpYy90dWl0aW9uZmVlcy9iYW5r";
        }
        else if(userData.getType().equals("school")){
            userType = "school";
            url = "aHR0cHM6Ly9hcGkuMWNhcmQuY29tLmJkL2Rpcy90dWl0aW9uZmVlcy9iYW5r";
        }
        // A student name of "training" selects its own endpoint, which an institute match below
        // still overrides.
        if (ActivityTuitionFee.studentName.equals("training"))
            url = "aHR0cHM6Ly9hcGkuMWNhcmQuY29tLmJkL3NraWxsam9icy9iYW5r";

        // Each listed institute has a guest and a non-guest endpoint; userType set above still
        // decides how the response is parsed.
        if (userData.getInstitute().equals("Diit")) {
            url = "aHR0cHM6Ly9hcGkuMWNhcmQuY29tLmJkL2RpaXQvYmFuaw==";
            if (userData.getType().equals("guest"))
                url = "aHR0cHM6Ly9hcGkuMWNhcmQuY29tLmJkL2d1ZXN0L2RpaXQvYmFuaw==";
        }
        if (userData.getInstitute().equals("Dpi")) {
            url = "aHR0cHM6Ly9hcGkuMWNhcmQuY29tLmJkL2RwaS9iYW5r";
            if (userData.getType().equals("guest"))
                url = "aHR0cHM6Ly9hcGkuMWNhcmQuY29tLmJkL2d1ZXN0L2RwaS9iYW5r";
        }
        if (userData.getInstitute().equals("Dia")) {
            url = "aHR0cHM6Ly9hcGkuMWNhcmQuY29tLmJkL2RpYS9iYW5r";
            if (userData.getType().equals("guest"))
                url = "aHR0cHM6Ly9hcGkuMWNhcmQuY29tLmJkL2d1ZXN0L2RpYS9iYW5r";
        }
        if (userData.getInstitute().equals("Dti")) {
            url = "aHR0cHM6Ly9hcGkuMWNhcmQuY29tLmJkL2R0aS9iYW5r";
            if (userData.getType().equals("guest"))
                url = "aHR0cHM6Ly9hcGkuMWNhcmQuY29tLmJkL2d1ZXN0L2R0aS9iYW5r";
        }
        if (userData.getInstitute().equals("Djit")) {
            url = "aHR0cHM6Ly9hcGkuMWNhcmQuY29tLmJkL2RqaXQvYmFuaw==";
            if (userData.getType().equals("guest"))
                url = "aHR0cHM6Ly9hcGkuMWNhcmQuY29tLmJkL2d1ZXN0L2RqaXQvYmFuaw==";
        }

        Request<JSONObject> request = new JsonObjectRequest( Request.Method.GET,
              StringDecoder.decode(url), null,
                new Response.Listener<JSONObject>( ) {
                    @Override public void onResponse( final JSONObject response ) {
                        ActivityTuitionFee.backEnabled = true;
                        UiUtils.showSecondView( loadingBody, bankSelectBody );
                        try {
                            // Any message other than "success" returns with the list empty and the
                            // bank view already shown.
                            if ( !response.getString( "message" )
                                    .equals( "success" ) ) {
                                return;
                            }
                            // Only college users parse the top-level Amount.
                            if(userType.equals("college")){
                                try {
                                    // Only the college endpoint returns the payable amount; a
                                    // parse failure shows a toast and leaves no amount to pay.
                                    ActivityTuitionFee.serviceAmount = Double.parseDouble(response.getString("Amount"));
                                }catch (Exception e){
                                    ActivityTuitionFee.serviceAmount = 0;
                                    Toast.makeText( getActivity( ), "Parse Problem", Toast.LENGTH_SHORT )
                                            .show( );
                                }
                            }
                            JSONArray bankArray = response.getJSONArray( "data" );

                            for ( int i = 0; i < bankArray.length( ); i++ ) {
                                // College and school responses name the fixed charge other_charge,
                                // and the rest use dcl_charge; either one becomes the charge that
                                // calculateTotal adds to the price.
                                String charge = "dcl_charge";
                                if(userType.equals("college")||userType.equals("school"))
                                    charge = "other_charge";
                                // A key missing from any entry throws JSONException and stops the
                                // loop at that entry.
                                banks.add( new BankChargeInfo(
                                        bankArray.getJSONObject( i )
                                                .getString( "id" ),
                                        bankArray.getJSONObject( i )
                                                .getString( "logo" ),
                                        bankArray.getJSONObject( i )
                                                .getString( "name" ),
                                        bankArray.getJSONObject( i )
                                                .getString( "service_charge" ),
                                        bankArray.getJSONObject( i )
                                                .getString( "service_type" ),
                                        bankArray.getJSONObject( i )
                                                .getString( charge ),
                                        bankArray.getJSONObject( i )
                                                .getString( "payment_type" )) );
                            }

                            bankAdapter.notifyDataSetChanged( );
                        } catch ( JSONException e ) {
                            // The banks read before the faulty entry are drawn too.
                            bankAdapter.notifyDataSetChanged( );
                            UiUtils.showSecondView( loadingBody, bankSelectBody );
                            Toast.makeText( getActivity( ), "Please communicate with smart card office",
                                    Toast.LENGTH_SHORT )
                                    .show( );
                            e.printStackTrace( );
                        }
                    }
                }, new Response.ErrorListener( ) {
            @Override public void onErrorResponse( VolleyError error ) {
                Log.d("tuition---", " " + error);

                // Back is allowed again and the bank view shown before the dialog, so a dismissed
                // dialog does not leave the screen locked.
                ActivityTuitionFee.backEnabled = true;
                UiUtils.showSecondView( loadingBody, bankSelectBody );

                // A fragment already left has no activity to show the dialog in.
                if (getActivity() == null) {
                    return;
                }
                alertBuilder = new AlertDialog.Builder(getActivity() , R.style.MyAlertDialogStyle);
                alertBuilder.setTitle("Try Again!");
                alertBuilder.setMessage("" + UiUtils.getErrorMessage( error ));
                alertBuilder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Retry runs the whole load again, which blocks back and shows the loading
                        // view.
                        loadBanks();
                    }
                });
                alertBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Dismissing the dialog without retrying closes the whole activity.
                        getActivity().finish();
                    }
                });
                alertBuilder.create().show();
            }
        } ) {
            // Every attempt sends the stored token as the Authorization header and asks for JSON.
            @Override public Map<String, String> getHeaders( ) {
                HashMap<String, String> params = new HashMap<>( );
                params.put( "Accept", "application/json" );
                params.put( "Authorization", userData.getToken( ) );
                return params;
            }
        };
        // A 7.5-second timeout with no retries and no backoff, so a slow server goes straight to
        // the error dialog.
        request.setRetryPolicy( new DefaultRetryPolicy( 7500, 0, 0.0F ) );
        // The queue is obtained with this fragment's SSL stack, so the request goes through it.
        VolleyStackManager.getInstance( getActivity( ), httpStack ).addToRequestQueue( request, httpStack );

    }

    private void setupRecyclerView( ) {
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        bankRecyclerView.setLayoutManager( layoutManager );
        // The adapter holds banks itself, so loadBanks fills that same list and then only needs
        // notifyDataSetChanged.
        bankAdapter = new BankListAdapter( getActivity( ), banks );
        bankRecyclerView.setAdapter( bankAdapter );

        // loadBanks must run after the adapter exists, because both of its callbacks use
        // bankAdapter or the views.
        loadBanks( );
    }

    /**
     * The views must be found before setupRecyclerView and loadBanks use them.
     */
    private void bindViews(){

        bankSelectBody = rootView.findViewById( R.id.linearLayout_bank_select_main_body );
        bankRecyclerView = rootView.findViewById(R.id.recyclerView_tuition_fee_bank);
        loadingBody = rootView.findViewById( R.id.bank_list_loading_body );
    }

    @Override public View onCreateView( LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState ) {
        rootView = inflater.inflate( R.layout.fragment_fragment_bank_list, container, false );
        bindViews();
        // The SSL stack has to be created before setupRecyclerView starts the load that
        // uses it.
        httpStack = sslProvider.createSslHttpStack( getActivity( ) );
        setupRecyclerView( );

        return rootView;
    }
}
