/*
 * Inflates the splash layout and returns it as this fragment's view, without binding any widgets.
 */
package com.lanrerio.bd.daffodil;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class SplashFragment extends Fragment {

    View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_splash, container,  false);

        return rootView;
    }
}
