/*
 * Runs the stock tab. When its view is created, it sends a GET request for a JSON product list and
 * turns each entry of the response's data array into a Product. Only after the response arrives
 * does it build the list adapter and the click handling. Tapping a row opens a non-cancelable
 * dialog with that product's name, price and stock and fields for new values. The product list is
 * recreated on each load and shared by reference with the adapter, and a request error appears as
 * a toast while the tab is attached.
 */
package com.lanrerio.bd.daffodil.merchant;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import com.lanrerio.bd.daffodil.R;
import com.lanrerio.bd.daffodil.network.UiUtils;
import com.lanrerio.bd.daffodil.network.VolleyManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StockFragment extends Fragment {

    /*
    *===================================================================================
    Attributes
    ===================================================================================*/
    private static String STOCK_URL = "https://api.myjson.com/bins/6htgo";

    private ListView stockList;

    private View rootView;

    /**
     * Filled by the response callback, then read by position by both the adapter and the row click
     * handler.
     */
    private ArrayList<Product> products;
    private ProductAdapter adapter;

    /*
    *===================================================================================
    Methods
    ===================================================================================*/
    public StockFragment() {

    }

    private void bindViews(View v) {
        stockList = v.findViewById(R.id.listView_stock);
    }

    /**
     * Runs from the response callback once parsing ends, so the list is complete when the adapter
     * and the click handler are attached.
     */
    private void setupItemClick() {
        adapter = new ProductAdapter(this.getActivity(), products);
        stockList.setAdapter(adapter);

        stockList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {

                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());

                // Inflated with no parent because the dialog becomes its host through setView.
                View inflatedLayout =
                        StockFragment.this.getLayoutInflater().inflate(R.layout.alert_dialog_merchant_panel_product_update,
                                null);

                TextView productTitle = inflatedLayout.findViewById(R.id.textView_product_update_pop_pname);

                TextView currentPrice = inflatedLayout.findViewById(R.id.textView_product_update_pop_pcurrent_price);
                EditText updatePrice = inflatedLayout.findViewById(R.id.editText_product_update_pop_pupdate_price);

                TextView currentStock = inflatedLayout.findViewById(R.id.textView_product_update_pop_pcurrent_stock);
                TextView updatedStock = inflatedLayout.findViewById(R.id.textView_product_update_pop_pupdated_stock);
                EditText addStock = inflatedLayout.findViewById(R.id.editText_product_update_pop_enter_change_stock);

                Button cancel = inflatedLayout.findViewById(R.id.btn_product_update_pop_cancel);
                Button change = inflatedLayout.findViewById(R.id.btn_product_update_pop_change);

                productTitle.setText(products.get(i).getName());
                currentPrice.setText(products.get(i).getPrice());
                currentStock.setText(products.get(i).getStock());

                dialogBuilder.setView(inflatedLayout);

                final AlertDialog dialog = dialogBuilder.create();
                // With cancel disabled, the back key and taps outside the dialog do not close it;
                // the Cancel button's dismiss closes it.
                dialog.setCancelable(false);

                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

                change.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });

                dialog.show();
            }
        });

    }

    private void requestStock() {
        JsonObjectRequest stockRequest = new JsonObjectRequest(Request.Method.GET, STOCK_URL, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // A response without a data array throws here and jumps to the outer
                            // catch. The list then stays empty, but setupItemClick still runs and
                            // shows an empty list.
                            JSONArray jsonArrayProducts = response.getJSONArray("data");
                            for (int i = 0; i < jsonArrayProducts.length(); i++) {
                                // A bad entry is skipped with a toast showing the exception (when
                                // the tab is still attached), and later entries still load.
                                try {
                                    JSONObject jsonObject = jsonArrayProducts.getJSONObject(i);
                                    // The stock value comes from the availablity key, read as
                                    // spelled; the stock update and price update fields start as
                                    // empty strings.
                                    products.add(new Product(
                                            jsonObject.getString("id"),
                                            jsonObject.getString("name"),
                                            jsonObject.getString("url"),
                                            jsonObject.getString("availablity"),
                                            "",
                                            jsonObject.getString("price"),
                                            "")
                                    );
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    if (StockFragment.this.getActivity() != null) {
                                        Toast.makeText(StockFragment.this.getActivity().getApplicationContext(), "" + e, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        setupItemClick();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The error toast appears only while the fragment is attached; its text
                        // comes from UiUtils.getErrorMessage for the Volley error.
                        if (StockFragment.this.getActivity() != null) {
                            Toast.makeText(StockFragment.this.getActivity().getApplicationContext(), "" + UiUtils.getErrorMessage(error), Toast.LENGTH_SHORT).show();
                        }
                    }
                });

        // The request goes onto the queue from VolleyManager. This runs from onCreateView, so the
        // activity is present here, and Volley delivers the callbacks later on the main thread.
        VolleyManager.getInstance(this.getActivity().getApplicationContext()).addToRequestQueue(stockRequest);
    }

    private void loadStock() {
        // A fresh list on each load, so recreating the view does not append duplicates to entries
        // from an earlier load.
        products = new ArrayList<>();
        this.requestStock();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_stock, container, false);

        // Views are bound before the load so the response callback can reach stockList.
        bindViews(rootView);
        loadStock();

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host without StockListener fails with a RuntimeException.
        if (context instanceof StockListener) {
            StockListener listener = (StockListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments bundle, nothing is read.
        if (getArguments() != null) {
            String mParam1 = getArguments().getString("param1");
            String mParam2 = getArguments().getString("param2");
        }
    }

    /*
     *===================================================================================
        Inner interface
    ===================================================================================*/
    public interface StockListener {

    }
}
