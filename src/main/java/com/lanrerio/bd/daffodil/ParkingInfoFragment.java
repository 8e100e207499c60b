/*
 * Lets the user pick a month and a year for parking history. Tapping either label opens a popup
 * menu inflated from a menu resource and anchored to that label, and the chosen item's title is
 * written back into the label. The search icon shows a "No Parking History Found" toast whatever
 * month and year are selected. All three views share this fragment as their click listener, and
 * onClick dispatches by view id.
 */
package com.lanrerio.bd.daffodil;

import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

public class ParkingInfoFragment extends Fragment implements View.OnClickListener {

    private View rootView;
    private TextView monthTextView;
    private TextView yearTextView;
    private ImageView searchImageView;

    private void bindViews(View view) {

        monthTextView = view.findViewById(R.id.textView_parking_select_month);
        yearTextView = view.findViewById(R.id.textView_parking_select_year);
        searchImageView = view.findViewById(R.id.imageView_search_Parking);
    }

    private void showMonthMenu() {

        // The wrapper applies the style resource to the popup without changing the fragment's own
        // context.
        ContextThemeWrapper ctw = new ContextThemeWrapper(getContext(), R.style.YOURSTYLE);
        // Anchoring to the label makes the menu open beside it.
        final PopupMenu popup = new PopupMenu(ctw, monthTextView);

        popup.getMenuInflater().inflate(R.menu.month_list, popup.getMenu());

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {

                monthTextView.setText(item.getTitle());
                // Returning true marks the click as handled.
                return true;
            }
        });

        popup.show();
    }

    private void showYearMenu() {

        // Same pattern as the month menu, anchored to and writing into the year label.
        ContextThemeWrapper ctw = new ContextThemeWrapper(getContext(), R.style.YOURSTYLE);
        final PopupMenu popup = new PopupMenu(ctw, yearTextView);

        popup.getMenuInflater().inflate(R.menu.year_list, popup.getMenu());

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {

                yearTextView.setText(item.getTitle());
                return true;
            }
        });

        popup.show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_fragment_parking_info_list, container, false);

        bindViews(rootView);

        // Listeners are set after bindViews, which must run first so the fields are not null.
        monthTextView.setOnClickListener(this);
        yearTextView.setOnClickListener(this);
        searchImageView.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onClick(View view) {

        if(view.getId() == R.id.textView_parking_select_month){

            showMonthMenu();

        }else if(view.getId() == R.id.textView_parking_select_year){

            showYearMenu();

        }else if(view.getId() == R.id.imageView_search_Parking){
            // No lookup happens here; the toast is the whole result of a search.
            Toast.makeText(getActivity(),"No Parking History Found",Toast.LENGTH_SHORT).show();
        }
    }
}
