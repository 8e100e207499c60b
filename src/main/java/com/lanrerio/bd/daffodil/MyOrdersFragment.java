/*
 * Inflates the merchant orders layout and returns it as this fragment's view; it binds no widgets
 * and takes no action on clicks.
 */
package com.lanrerio.bd.daffodil;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class MyOrdersFragment extends Fragment implements View.OnClickListener {


    private View rootView;
    public MyOrdersFragment() {
        // Required empty public constructor
    }

    private void bindViews(View rootView) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_merchant_my_orders, container,false);

        bindViews(rootView);
        return  rootView;
    }

    @Override
    public void onClick(View view) {

    }
}
