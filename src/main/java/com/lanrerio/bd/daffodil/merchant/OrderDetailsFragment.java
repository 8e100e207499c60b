/*
 * Displays the order details panel by inflating its fixed layout; the orders tab puts a new
 * instance of it into its details container when a search is run.
 */
package com.lanrerio.bd.daffodil.merchant;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.lanrerio.bd.daffodil.R;

public class OrderDetailsFragment extends Fragment {

    public OrderDetailsFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_order_details, container, false);
    }
}
