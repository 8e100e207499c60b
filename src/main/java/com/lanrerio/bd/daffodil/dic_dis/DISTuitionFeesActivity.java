/*
 * Loads the school fee heads, lets the user pick what to pay, and passes that choice to
 * ActivityDisInvoice. loadPaymentData fetches a JSON object and turns each "Payment" element into
 * an InputFee, MonthlyFee or FixedFee in the items list, which is handed to FeesAdapter. The
 * loaded flag blocks both on-screen buttons from the moment a load starts until its response or
 * error arrives. submitSelection then walks items, adds up what each kind marks as payable, and
 * builds InvoiceItem records. It opens the invoice only when that sum is at least 50.
 */
package com.lanrerio.bd.daffodil.dic_dis;

import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import com.android.volley.toolbox.HurlStack;

import com.lanrerio.bd.daffodil.R;
import com.lanrerio.bd.daffodil.dic_dis.InvoiceDis.ActivityDisInvoice;
import com.lanrerio.bd.daffodil.dic_dis.InvoiceDis.InvoiceItem;
import com.lanrerio.bd.daffodil.dic_dis.fees.FeesAdapter;
import com.lanrerio.bd.daffodil.dic_dis.fees.FixedFee;
import com.lanrerio.bd.daffodil.dic_dis.fees.InputFee;
import com.lanrerio.bd.daffodil.dic_dis.fees.MonthlyFee;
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

public class DISTuitionFeesActivity extends AppCompatActivity implements View.OnClickListener {

    // FEE DATA ITEMS
    private ArrayList<Object> items = new ArrayList<>();

    // UI ELEMENTS
    private ListView feesList;
    private CardView nextCard;
    private ImageButton backButton;
    private RelativeLayout loadingBody;
    private LinearLayout mainBody;

    //VOLLEY
    private HurlStack httpStack;
    private SslSocketFactoryProvider sslProvider = new SslSocketFactoryProvider();
    /**
     * Rebuilt on every failure, so each error shows a new dialog with the current message.
     */
    private AlertDialog.Builder dialogBuilder;


    // ADAPTER AND LAYOUT UI LOGIC
    private boolean loaded;
    private FeesAdapter adapter;


    /*  --- SUBMIT PAYMENT SELECTION AND OPEN DIS INVOICE --- */
    private void submitSelection() {
        // sum counts whole units: each fee kind adds an int, so an InputFee paid value is
        // truncated before it is added.
        int sum = 0;
        ArrayList<InvoiceItem> collectedData = new ArrayList<>();


        // LOOP THROUGH LIST DATA AND COLLECT PER ITEM PAYMENT INFORMATION FOR INVOICE
        for (int i = 0; i < items.size(); i++) {
            // items holds three fee kinds typed as Object, so each element is tested with
            // instanceof; an element of any other type is skipped.
            if (items.get(i) instanceof InputFee) {
                InputFee inputFee = (InputFee) items.get(i);
                // Counted only when getPaid is above zero. The (int) cast truncates, so a paid
                // value of 120.75 adds 120 to both the sum and the invoice line.
                if (inputFee.getPaid() > 0) {
                    sum += (int) inputFee.getPaid();
                    InvoiceItem invoiceItem = new InvoiceItem(inputFee.getCode(), inputFee.getTitle(),
                            "I", "", (int) inputFee.getPaid(), 1);
                    collectedData.add(invoiceItem);
                }
            } else if (items.get(i) instanceof MonthlyFee) {
                MonthlyFee monthlyFee = (MonthlyFee) items.get(i);
                // A monthly fee needs both the selected flag and a positive total; a selected
                // month with total 0 is left out.
                if (monthlyFee.isSelected() && monthlyFee.getTotal() > 0) {
                    sum += monthlyFee.getTotal();
                    InvoiceItem invoiceItem = new InvoiceItem(monthlyFee.getCode(), monthlyFee.getTitle(),
                            "M", "" + monthlyFee.getMonths(), monthlyFee.getTotal(), monthlyFee.getTotal());
                    collectedData.add(invoiceItem);
                }
            } else if (items.get(i) instanceof FixedFee) {
                FixedFee fixedFee = (FixedFee) items.get(i);
                // For a fixed fee, selection alone decides, and getTotal is added even when it is
                // zero.
                if (fixedFee.isSelected()) {
                    sum += fixedFee.getTotal();
                    InvoiceItem invoiceItem = new InvoiceItem(fixedFee.getCode(), fixedFee.getTitle(),
                            "F", "", fixedFee.getTotal(), 0);
                    collectedData.add(invoiceItem);
                }
            }
        }

        // OPEN DIS INVOICE PAGE PASSING SELECTED DATA AND SUM
        if (sum > 49) {
            openInvoice(collectedData, sum);
        } else {
            Toast.makeText(this, "Minimum amount 50 ৳", Toast.LENGTH_SHORT).show();
        }

    }

    /*  --- OPEN DIS INVOICE PAGE PASSING SELECTED DATA AND SUM --- */
    private void openInvoice(ArrayList<InvoiceItem> collectedData, int sum) {
        Intent intent = new Intent(DISTuitionFeesActivity.this, ActivityDisInvoice.class);
        // The sum travels as a String under "amount" and the items under "invoice";
        // ActivityDisInvoice has to read them with these keys and types.
        intent.putExtra("amount", String.valueOf(sum));
        intent.putExtra("invoice", collectedData);
        Bundle options = ActivityOptions.makeCustomAnimation(DISTuitionFeesActivity.this,
                R.anim.activity_to_left, R.anim.activity_to_right).toBundle();
        startActivity(intent, options);
    }

    /*  --- LOAD FOR ALL AVAILABLE FEE DATA ---*/
    private void loadPaymentData() {
        UiUtils.showFirstView(loadingBody, mainBody);
        // Clears loaded so onClick ignores both buttons until this request ends.
        loaded = false;
        final UserDataStore userDataStore = new UserDataStore(DISTuitionFeesActivity.this, "GET");

        Request<JSONObject> jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,
                StringDecoder.decode("aHR0cHM6Ly9hcGkuMWNhcmQuY29tLmJkL2Rpcy9wYXltZW50"), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The layout switch and loaded = true happen before parsing, so the
                        // buttons work again even when the message is not "success" or parsing
                        // fails.
                        UiUtils.showSecondView(loadingBody, mainBody);
                        loaded = true;
                        try {
                            // Any message other than "success" adds nothing and leaves the list as
                            // it was, with nothing shown to the user.
                            if (response.getString("message").equals("success")) {
                                JSONArray data = response.getJSONArray("Payment");
                                for (int i = 0; i < data.length(); i++) {
                                    JSONObject object = data.getJSONObject(i);
                                    // Type "I" and type "F" rows are added only when AmountDue
                                    // parses to a positive number, decimals included; a
                                    // non-numeric value throws NumberFormatException, which the
                                    // JSONException catch does not handle.
                                    if (object.getString("Type").equals("I")) {
                                        if (Double.parseDouble(object.getString("AmountDue")) > 0) {
                                            items.add(new InputFee(object.getString("PaymentHeadId"),
                                                    "I", object.getString("PaymentHead"),
                                                    Double.parseDouble(object.getString("TotalAmount")),
                                                    Double.parseDouble(object.getString("AmountDue")), 0.0));
                                        }

                                    } else if (object.getString("Type").equals("M")) {
                                        // An "M" row whose MonthNumber is exactly "12" adds no
                                        // item; for the other months AmountDue is not checked at
                                        // all.
                                        if (object.getString("MonthNumber").equals("12"))
                                            continue;
                                        // MonthNumber and TotalAmount go through Integer.parseInt,
                                        // which throws NumberFormatException on a decimal such as
                                        // "500.50", unlike the Double parsing used for type "I".
                                        items.add(new MonthlyFee(object.getString("PaymentHeadId"),
                                                "M", object.getString("PaymentHead"),
                                                Integer.parseInt(object.getString("MonthNumber")),
                                                1,
                                                Integer.parseInt(object.getString("TotalAmount")),
                                                0));

                                    } else if (object.getString("Type").equals("F")) {
                                        // For type "F", AmountDue only decides whether the row is
                                        // added; the item itself carries TotalAmount.
                                        if (Double.parseDouble(object.getString("AmountDue")) > 0) {
                                            items.add(new FixedFee(object.getString("PaymentHeadId"),
                                                    "F", Integer.parseInt(object.getString("TotalAmount")),
                                                    object.getString("PaymentHead")));
                                        }

                                    }
                                }
                                // Called once after the whole array is processed. items is never
                                // cleared, so each successful load appends to what is already
                                // there.
                                adapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            // A JSONException stops the loop: earlier items stay in the list, but
                            // notifyDataSetChanged is skipped.
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        UiUtils.showSecondView(loadingBody, mainBody);
                        loaded = true;
                        dialogBuilder = new AlertDialog.Builder(DISTuitionFeesActivity.this, R.style.MyAlertDialogStyle);
                        dialogBuilder.setTitle("Try Again!");
                        dialogBuilder.setMessage(UiUtils.getErrorMessage(error) + "");
                        // Retry starts a fresh load, which clears loaded again and calls
                        // showFirstView.
                        dialogBuilder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                loadPaymentData();
                            }
                        });
                        // Cancelling the dialog, for example with the back key, closes the whole
                        // screen, so the user can only retry or leave.
                        dialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                finish();
                            }
                        });
                        dialogBuilder.create().show();
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Accept", "application/json");
                params.put("Authorization", userDataStore.getToken());
                return params;
            }
        };
        // 7500 ms timeout and no retries, so a single timeout goes straight to the retry dialog.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(7500, 0, 0.0F));
        VolleyStackManager.getInstance(DISTuitionFeesActivity.this, httpStack).addToRequestQueue(jsonObjectRequest, httpStack);
    }

    /*  --- BIND ALL UI COMPONENTS --- */
    private void bindViews() {
        feesList = findViewById(R.id.listView_dis_all_fee_types);
        nextCard = findViewById(R.id.cardView_dis_fee_select_next);
        backButton = findViewById(R.id.dis_home_actionbar_back);
        loadingBody = findViewById(R.id.relativeLayout_dis_all_fee_loading_body);
        mainBody = findViewById(R.id.linearLayout_dis_all_fee_main_body);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // While a load is in flight both buttons do nothing, the back arrow included; the system
        // back key still reaches onBackPressed directly.
        if (loaded) {
            if (v == nextCard) {
                submitSelection();
            } else if (v == backButton) {
                onBackPressed();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dis_tuition_fees);

        // Created before loadPaymentData, which passes httpStack to VolleyStackManager.
        httpStack = sslProvider.createSslHttpStack(DISTuitionFeesActivity.this);

        bindViews();
        // The request is only queued here. Its listener calls adapter.notifyDataSetChanged, so the
        // adapter must be assigned on the next line before any response is handled.
        loadPaymentData();
        adapter = new FeesAdapter(this, items);
        feesList.setAdapter(adapter);
        nextCard.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }
}
