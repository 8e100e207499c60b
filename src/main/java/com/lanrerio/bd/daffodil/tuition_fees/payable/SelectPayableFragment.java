/*
 * Lets the user choose a month count from 1 to 12, posts it as JSON to a payable-amount endpoint
 * (a guest path or the regular one, by user type), lists the returned payable rows and sums their
 * due amounts into the shared ActivityTuitionFee.serviceAmount. onCreateView must run first: it
 * builds the HTTP stack, binds the views and attaches an adapter to payableList, which each fetch
 * then clears and refills in place. During a request the loading view replaces the body and
 * ActivityTuitionFee.backEnabled is false; both are restored on response or error. Continue then
 * shows BankListFragment through the back stack.
 */
package com.lanrerio.bd.daffodil.tuition_fees.payable;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.PopupMenu;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;

import com.android.volley.toolbox.HurlStack;

import com.lanrerio.bd.daffodil.R;
import com.lanrerio.bd.daffodil.network.SslSocketFactoryProvider;
import com.lanrerio.bd.daffodil.network.UiUtils;
import com.lanrerio.bd.daffodil.network.UserDataStore;
import com.lanrerio.bd.daffodil.network.VolleyStackManager;
import com.lanrerio.bd.daffodil.tuition_fees.ActivityTuitionFee;
import com.lanrerio.bd.daffodil.tuition_fees.BankListFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectPayableFragment extends Fragment implements View.OnClickListener {

    private View rootView;
    private TextView monthLabel, monthInput, totalText;
    private CardView detailsButton, continueButton;
    private LinearLayout bodyLayout, noTableLayout, tableLayout;
    private RelativeLayout loadingLayout;

    private RecyclerView recyclerView;
    private PayableAdapter adapter;

    private HurlStack httpStack;
    /**
     * Shared with the adapter and never reassigned; only its contents change.
     */
    private ArrayList<PayableItem> payableList = new ArrayList<>();
    private SslSocketFactoryProvider sslProvider = new SslSocketFactoryProvider();


    public SelectPayableFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_select_payable, container, false);

        // The stack comes from the fragment's own provider, so each new view builds a fresh stack.
        httpStack = sslProvider.createSslHttpStack(getActivity());

        bindViews();
        setupRecyclerView();

        return rootView;
    }

    /**
     * One listener serves all four clickable views, told apart by identity.
     */
    @Override
    public void onClick(View v) {

        if (v == monthLabel || v == monthInput) {
            showMonthOptions();
        } else if (v == detailsButton) {
            fetchPayableAmount();
        } else if (v == continueButton) {
            openPayableDetail();
        }
    }

    private void showMonthOptions() {

        // Menu titles double as values: the chosen title is later sent as number_of_month.
        String[] menuItems = {
                "1", "2", "3",
                "4", "5", "6",
                "7", "8", "9",
                "10", "11", "12"
        };

        showPopupMenu(menuItems);
    }

    private void showPopupMenu(String[] menuItems) {

        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.YOURSTYLE);
        // The popup is anchored to monthInput even when it was opened from the label.
        PopupMenu popup = new PopupMenu(contextThemeWrapper, monthInput);

        for (int i = 0; i < menuItems.length; i++) {
            popup.getMenu().add(menuItems[i]);
        }

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                monthInput.setText(item.getTitle());
                return true;
            }
        });

        popup.show();
    }


    private void addFragment(Fragment fragment) {
        // The class name serves as both the back-stack entry name and the fragment tag, so one
        // instance per class is kept.
        String backStateName = fragment.getClass().getName();
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        // Only replace when the fragment is neither on the back stack nor already shown
        boolean fragmentPopped = fragmentManager.popBackStackImmediate(backStateName, 0);

        // With flag 0, popBackStackImmediate pops the entries above the named one and returns true
        // when that entry exists; then, or when a fragment with this tag is still in the manager,
        // nothing new is committed.
        if (!fragmentPopped && fragmentManager.findFragmentByTag(backStateName) == null) {
            FragmentTransaction ft = fragmentManager.beginTransaction();

            ft.replace(R.id.tuition_fee_service_fragment_container, fragment, backStateName);
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);

            // The entry name matches the tag, so a later call for the same class pops back to it.
            ft.addToBackStack(backStateName);
            ft.commit();
        }
    }

    private void bindViews() {

        monthLabel = (TextView) rootView.findViewById(R.id.tv_select_p_month);
        monthInput = (TextView) rootView.findViewById(R.id.tv_select_p_month2);
        totalText = (TextView) rootView.findViewById(R.id.tv_select_p_total);
        detailsButton = (CardView) rootView.findViewById(R.id.cv_select_p_see_detailed);
        continueButton = (CardView) rootView.findViewById(R.id.cv_select_p_continue);
        bodyLayout = (LinearLayout) rootView.findViewById(R.id.ll_select_p_main_body);
        noTableLayout = (LinearLayout) rootView.findViewById(R.id.ll_no_table);
        tableLayout = (LinearLayout) rootView.findViewById(R.id.ll_with_table);
        loadingLayout = (RelativeLayout) rootView.findViewById(R.id.rel_select_p_loading_body);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_select_p_details);

        monthLabel.setOnClickListener(this);
        monthInput.setOnClickListener(this);

        detailsButton.setOnClickListener(this);
        continueButton.setOnClickListener(this);

    }

    private void setupRecyclerView() {

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);

        adapter = new PayableAdapter(getActivity(), payableList);
        recyclerView.setAdapter(adapter);
    }


    private void fetchPayableAmount() {

        // Clears the shared list in place, keeping the adapter's reference valid, and tells the
        // adapter, so no old row stays shown if the fetch fails.
        payableList.removeAll(payableList);
        adapter.notifyDataSetChanged();

        // Gives the user type that picks the endpoint and the token sent as Authorization; it is
        // final so the request's header method can read it.
        final UserDataStore userData = new UserDataStore(getActivity(), "GET");
        String url = "";

        if (userData.getType().equals("guest")) {
            url = "https://api.fees-portal.example/guest/institute/payable/amount";
        } else {
            url = "https://api.fees-portal.example/institute/payable/amount";
        }

        try {

            JSONObject jsonObject = new JSONObject();
            // The trimmed text of monthInput is sent as a string, for example "3" after picking 3
            // in the popup.
            jsonObject.put("number_of_month", monthInput.getText().toString().trim());

            final String requestBody = jsonObject.toString();

            // The loading view and the back lock are set just before the request is queued; the
            // response and error paths each undo both.
            UiUtils.showFirstView(loadingLayout, bodyLayout);
            ActivityTuitionFee.backEnabled = false;

            // The JSON body passed here is null because getBody below supplies the raw bytes of
            // requestBody instead.
            JsonArrayRequest postReq = new JsonArrayRequest(Request.Method.POST, url, null, new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray response) {

                    UiUtils.showSecondView(loadingLayout, bodyLayout);
                    ActivityTuitionFee.backEnabled = true;

                    try {

                        double dueAmount = 0d;

                        // The shared total is reset before summing; rows with dueAmount "1500" and
                        // "500.5" leave it at 2000.5. On a failure midway, rows before it stay in
                        // the list and the total keeps their partial sum.
                        ActivityTuitionFee.serviceAmount = 0d;

                        for (int i = 0; i < response.length(); i++) {

                            // Parsing comes before the add, so a malformed dueAmount throws
                            // NumberFormatException before that row is added; the handler below
                            // catches it with JSONException.
                            dueAmount = Double.parseDouble(response.getJSONObject(i).getString("dueAmount"));

                            payableList.add(new PayableItem(response.getJSONObject(i).getString("payableId"),
                                    response.getJSONObject(i).getString("headName"),
                                    response.getJSONObject(i).getString("payableMonth"),
                                    response.getJSONObject(i).getString("dueAmount")));

                            ActivityTuitionFee.serviceAmount += dueAmount;
                        }

                        // Runs only when every row was parsed; a parse failure skips both the
                        // summary and the refresh.
                        updateSummary();
                        adapter.notifyDataSetChanged();

                    } catch (JSONException | NumberFormatException e) {

                        // The exception's own text is shown in the toast.
                        Toast.makeText(getActivity(), "" + e, Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    UiUtils.showSecondView(loadingLayout, bodyLayout);
                    ActivityTuitionFee.backEnabled = true;

                    // The toast is skipped once the fragment has no activity, as when the error
                    // arrives after it was detached.
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), "" + UiUtils.getErrorMessage(error), Toast.LENGTH_SHORT).show();
                    }
                }

            }
            ) {
                @Override
                public String getBodyContentType() {
                    return "application/json";
                }

                @Override
                public byte[] getBody() {
                    try {
                        // Returning null on failure sends the request with no body.
                        return requestBody.getBytes("utf-8");
                    } catch (Exception uee) {
                        return null;
                    }
                }


                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("Accept", "application/json");
                    // The token is sent exactly as stored, with no scheme prefix added here.
                    headers.put("Authorization", userData.getToken());
                    return headers;
                }
            };
            // 7500 ms timeout, zero retries and a zero backoff multiplier: a request slower than
            // 7.5 seconds goes straight to the error listener.
            postReq.setRetryPolicy(new DefaultRetryPolicy(7500, 0, 0));
            // The same stack built in onCreateView is passed both to get the queue and to add the
            // request.
            VolleyStackManager.getInstance(getActivity(), httpStack).addToRequestQueue(postReq, httpStack);


        } catch (Exception e) {

            // Reached if building the JSON body or queuing the request throws.
            Toast.makeText(getActivity(), "Unexpected Error", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Formats the double directly, so a total of 2000.5 reads "Total Payable: 2000.5 (BDT)" and
     * 2000 reads "2000.0". It also swaps the empty placeholder for the table and stores the month
     * count in ActivityTuitionFee.quantity.
     */
    private void updateSummary() {

        totalText.setText("Total Payable: " + ActivityTuitionFee.serviceAmount + " (BDT)");

        noTableLayout.setVisibility(View.GONE);
        tableLayout.setVisibility(View.VISIBLE);

        ActivityTuitionFee.quantity = monthInput.getText().toString().trim();
    }

    private void openPayableDetail() {

        // Each tap builds a new BankListFragment, but addFragment only shows it when none is
        // already on the back stack or in the manager.
        addFragment(new BankListFragment());
    }
}
