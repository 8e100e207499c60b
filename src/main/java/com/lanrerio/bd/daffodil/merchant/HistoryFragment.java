/*
 * Shows a placeholder history tab: the fragment inflates a fixed layout, requires its host to
 * implement HistoryListener when it attaches, and reads optional arguments when it is created.
 */
package com.lanrerio.bd.daffodil.merchant;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.lanrerio.bd.daffodil.R;

public class HistoryFragment extends Fragment {
    /*
     *===================================================================================
        Methods
    ===================================================================================*/
    public HistoryFragment() {

    }

    /**
     * Inflates the history layout without attaching it; passing false leaves the framework to add
     * the view to the fragment's container, so it is not added twice.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_history, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement HistoryListener. Any other context stops attachment with a
        // RuntimeException, so an activity that hosts this tab has to declare the interface.
        if (context instanceof HistoryListener) {
            HistoryListener listener = (HistoryListener) context;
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
        // Arguments are optional: with no bundle set, getArguments returns null and nothing is
        // read.
        if (getArguments() != null) {
            String mParam1 = getArguments().getString("param1");
            String mParam2 = getArguments().getString("param2");
        }
    }

    /*
     *===================================================================================
        Inner interface
    ===================================================================================*/
    public interface HistoryListener {

    }
}
