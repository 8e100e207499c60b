/*
 * Runs the orders tab: it inflates the layout and binds the search icon and the order number
 * field. A tap on the icon hides the keyboard and puts a new order details fragment into the
 * details container. Views are bound in onCreateView before the click listener is set, since the
 * listener uses both fields. Like the other tabs, it requires its host to implement its listener
 * interface.
 */
package com.lanrerio.bd.daffodil.merchant;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.lanrerio.bd.daffodil.R;

public class OrdersFragment extends Fragment {

    /*
     *===================================================================================
        Attributes
    ===================================================================================*/
    private View rootView;
    private ImageView searchButton;
    /**
     * Package-visible field; the click handler reads its window token to close the keyboard.
     */
    EditText orderNoInput;

    /*
     *===================================================================================
        Methods
    ===================================================================================*/
    public OrdersFragment() { }

    private void bindViews(View v) {
        searchButton = v.findViewById(R.id.imageView_search_order_no);
        orderNoInput = v.findViewById(R.id.editText_order_no);
    }

    private void setupSearchClick() {
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The keyboard service is fetched from the host activity at click time, so this
                // handler relies on the fragment being attached when the icon is tapped.
                InputMethodManager imm = (InputMethodManager) OrdersFragment.this.getActivity()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);

                imm.hideSoftInputFromWindow(OrdersFragment.this.orderNoInput.getWindowToken(), 0);

                FragmentTransaction transaction = OrdersFragment.this.getActivity().getSupportFragmentManager().beginTransaction();

                // The container is found through the activity's fragment manager. Each tap swaps
                // in a fresh details fragment, replacing any earlier one rather than stacking
                // them.
                transaction.replace(R.id.order_details_container, new OrderDetailsFragment());
                transaction.commit();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_orders, container, false);

        bindViews(rootView);
        setupSearchClick();

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host without OrdersListener fails with a RuntimeException.
        if (context instanceof OrdersListener) {
            OrdersListener listener = (OrdersListener) context;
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
    public interface OrdersListener {

    }
}
