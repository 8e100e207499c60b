/*
 * Shows a "register first" dialog as soon as the view is created. Pressing ok makes the
 * registration scroll view visible; closing the dialog any other way finishes the host activity.
 * The ok listener and the dismiss listener share a one-element flag, and the ok click is recorded
 * before the dismiss callback reads it.
 */
package com.lanrerio.bd.daffodil;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

public class ParkingRegistrationFragment extends Fragment {

    View rootView;
    private AlertDialog.Builder alertBuilder;
    ScrollView scrollView;

    private void showRegistrationDialog() {
        // A one-element array lets both anonymous listeners share a mutable flag, since captured
        // locals must be final.
        final boolean[] okClicked = {false};

        alertBuilder.setTitle("Need to Register First!");

        alertBuilder.setMessage("It seems you are not registered yet. To start this service you need to register first.");

        alertBuilder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                scrollView.setVisibility(View.VISIBLE);
                okClicked[0] = true;
            }
        });

        // The dialog is created here, not shown from the builder, so a dismiss listener can be
        // attached before it is shown.
        final Dialog alertDialog = alertBuilder.create();

        // closing the dialog without pressing "ok" leaves the screen
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

                if (!okClicked[0]) {
                    getActivity().finish();
                }
            }
        });

        alertDialog.show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_fragment_parking_registration, container,  false);

        // The builder and the scroll view must both exist before showRegistrationDialog, whose ok
        // listener uses scrollView.
        alertBuilder = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle);
        scrollView = rootView.findViewById(R.id.scrollView_parking_reg);

        showRegistrationDialog();

        return rootView;
    }
}
