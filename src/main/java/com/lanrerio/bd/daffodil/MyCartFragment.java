/*
 * Shows the merchant cart. It copies each entry of the shared static MerchantsActivity.orders
 * whose count is not "0" into its own cartItems list, feeds that list to a ProductCartAdapter, and
 * computes a total that includes VAT. refreshCart is the one rebuild path: it runs on view
 * creation, from onStart/onResume when a visibility hint asked for it, directly from
 * setUserVisibleHint, and after the cart is emptied. Both buttons open a dialog from one reused
 * AlertDialog.Builder; only the dialog not titled "Confirmation!" clears the shared orders on ok.
 */
package com.lanrerio.bd.daffodil;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.lanrerio.bd.daffodil.merchant_service.products.MerchantProductFragment;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class MyCartFragment extends Fragment implements View.OnClickListener {

    private ListView cartListView;
    private Button orderButton, cancelButton;
    private View rootView;
    private ProductCartAdapter cartAdapter;
    /**
     * Holds the sum of cost times count over the cart, then, once updateTotals has run, that sum
     * plus VAT; refreshCart zeroes it before each rebuild for this reason.
     */
    private double totalCost;

    private TextView totalCostTextView, vatPercentageTextView, vatTextView;
    /**
     * Copies of the non-zero orders, rebuilt in place; the adapter holds this same list object, so
     * it is cleared and refilled rather than replaced.
     */
    private ArrayList<MerchantOrder> cartItems = new ArrayList<>();
    /**
     * Set by setUserVisibleHint together with needToRefresh; onStart and onResume rebuild only
     * while this is false and needToRefresh is true.
     */
    private boolean isHidden = false;
    private boolean needToRefresh = false;
    /**
     * Becomes true on the first visible hint; only after that does a hidden hint reset the other
     * two flags.
     */
    private boolean isVisibilityChanged = false;
    private int productCount;
    /**
     * Created in onCreateView and shared by every dialog; each showConfirmDialog call overwrites
     * its title, message and positive listener.
     */
    private AlertDialog.Builder alertBuilder;

    private void showConfirmDialog(final String title, String message) {
        alertBuilder.setTitle(title);
        alertBuilder.setMessage(message);
        alertBuilder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dialog is told apart by its title: ok on "Confirmation!" does nothing
                // further, while ok on any other title, such as the cancel button's "Warning!",
                // empties the cart.
                if(!title.equals("Confirmation!")){

                    productCount = 0;
                    // Removing the list from itself empties the shared orders; the product
                    // fragment's static adapter is then notified so its rows match.
                    MerchantsActivity.orders.removeAll(MerchantsActivity.orders);
                    MerchantProductFragment.adapter.notifyDataSetChanged();

                    // With no orders left, the rebuild yields an empty cart, a VAT of 0 and a
                    // total shown as "0".
                    refreshCart();
                }
            }
        });

        alertBuilder.create().show();
    }


    private void bindViews(View rootView) {

        cartListView = rootView.findViewById(R.id.products_cart);
        orderButton = rootView.findViewById(R.id.button_my_cart_order);
        cancelButton = rootView.findViewById(R.id.button_my_cart_cancel);
        totalCostTextView = rootView.findViewById(R.id.textView_my_cart_total_cost);
        vatPercentageTextView = rootView.findViewById(R.id.textView_show_vat_percentage);
        vatTextView = rootView.findViewById(R.id.textView_my_cart_vat);
    }

    private void clearCartItems() {
        cartItems.removeAll(cartItems);

    }

    private void setupCartList() {

        // The adapter receives the cartItems reference itself, so in-place changes followed by
        // notifyDataSetChanged reach it without a new adapter.
        cartAdapter = new ProductCartAdapter(getActivity(), cartItems);

        cartListView.setAdapter(cartAdapter);

        // Must come after the adapter is created, because refreshCart notifies cartAdapter.
        refreshCart();

        cartListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

            }
        });

    }

    private void updateTotals() {

        // The VAT percentage is parsed from MerchantsActivity.vatPercentage; a non-numeric value
        // throws here.
        double vatPercentage = Double.parseDouble(MerchantsActivity.vatPercentage);
        // For a subtotal of 200 and a percentage of 5, vat is 10 and the total becomes 210, shown
        // by "##.#" as "10" and "210"; a vat of 11.25 would show as "11.2" under DecimalFormat's
        // default half-even rounding.
        double vat = (vatPercentage / 100) * totalCost;
        // totalCost is overwritten with the VAT-inclusive amount, so it has to be reset before the
        // next computation, which refreshCart does.
        totalCost += vat;

        vatPercentageTextView.setText("Vat (" + String.valueOf(vatPercentage) + "%)");
        vatTextView.setText(String.valueOf(new DecimalFormat("##.#").format(vat)));
        totalCostTextView.setText(String.valueOf(new DecimalFormat("##.#").format(totalCost)));
    }

    // rebuilds the cart from the merchant's orders, skipping products with a count of "0"
    private void refreshCart() {
        // Clearing and zeroing first keeps a rebuild from stacking onto the previous items or onto
        // the previous VAT-inclusive total.
        clearCartItems();

        totalCost = 0;

        for (int i = 0; i < MerchantsActivity.orders.size(); i++) {

            // The count is compared as text, so only the exact string "0" is skipped.
            if (!MerchantsActivity.orders.get(i).getProductCount().equals("0")) {

                cartItems.add(new MerchantOrder(MerchantsActivity.orders.get(i).getProductId(), MerchantsActivity.orders.get(i).getProductTitle(),
                                                MerchantsActivity.orders.get(i).getProductVariation(), MerchantsActivity.orders.get(i).getProductCost(),
                                                MerchantsActivity.orders.get(i).getProductDetails(), MerchantsActivity.orders.get(i).getProductCount()));
                // Cost and count are strings parsed here; cost "25" with count "3" adds 75. A
                // non-numeric value throws NumberFormatException.
                totalCost += Double.parseDouble(MerchantsActivity.orders.get(i).getProductCost()) * Double.parseDouble(MerchantsActivity.orders.get(i).getProductCount());
            }
        }


        cartAdapter.notifyDataSetChanged();

        // VAT is applied last, to the finished subtotal.
        updateTotals();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rebuilds only when a visible hint arrived before the fragment was resumed; the flag is
        // not cleared here, so onStart and onResume can both rebuild.
        if(!isHidden) {
            if (needToRefresh) {
                refreshCart();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        if(!isHidden) {
            if (needToRefresh) {
                refreshCart();
            }
        }

    }

    public MyCartFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_merchant_my_cart, container, false);

        bindViews(rootView);

        setupCartList();

        alertBuilder = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle);

        orderButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        return rootView;
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Already resumed: rebuild now, clear needToRefresh and set isHidden so the lifecycle
        // callbacks skip a second rebuild.
        if (isVisibleToUser && isResumed()) {

            isHidden = true;
            needToRefresh = false;
            isVisibilityChanged = true;
            refreshCart();
        }else if(isVisibleToUser){

            // Visible before resume: the rebuild is deferred to onStart/onResume.
            isHidden = false;
            needToRefresh = true;
            isVisibilityChanged = true;
        }else if(!isVisibleToUser && isVisibilityChanged) {

            // Hidden after a visibility change: both flags are cleared, so no deferred rebuild
            // stays pending.
            needToRefresh = false;
            isHidden = false;
        }
    }

    @Override
    public void onClick(View view) {

        String confirmTitle, confirmMessage;

        if (view.getId() == R.id.button_my_cart_order) {

            // An adapter with no rows gets a toast instead of a dialog.
            if(cartListView.getAdapter().getCount() > 0) {

                confirmTitle = "Confirmation!";
                confirmMessage = "Press Ok To Confirm Your Order.";

                showConfirmDialog(confirmTitle, confirmMessage);

            }else {

                Toast.makeText(getActivity(), "Your Cart Is Empty!", Toast.LENGTH_SHORT).show();
            }
        }
        else if(view.getId() == R.id.button_my_cart_cancel) {

            if(cartListView.getAdapter().getCount() > 0) {
                confirmTitle = "Warning!";
                confirmMessage = "Do You Want To Remove All Products From Your Cart?";

                showConfirmDialog(confirmTitle, confirmMessage);

            }else {

                Toast.makeText(getActivity(), "Your Cart Is Empty!", Toast.LENGTH_SHORT).show();
            }
        }

    }
}
