/*
 * Shows a job form with company, address, designation, description and a from/to date range. When
 * the operation is "update", the form is filled from the arguments. One click handler serves both
 * date views and the currently working button. Each date view opens a date picker that writes the
 * chosen date back into the tapped view. The button toggles between a current job, with the end
 * date row hidden and cleared, and a past job, with the row shown.
 */
package com.lanrerio.bd.daffodil.alumni_service;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputEditText;
import com.lanrerio.bd.daffodil.R;

import java.util.Calendar;

public class ProfileUpdateJobFragment extends Fragment implements View.OnClickListener {
    private View rootView;
    /**
     * Set once in bindViews, so every picker opens at this date rather than at the date already
     * shown.
     */
    private Calendar calendar;
    private TextInputEditText companyInput, addressInput, designationInput, descriptionInput;
    private TextView fromDateView, toDateView;
    private RadioButton currentlyWorkingButton;
    private LinearLayout toLayout;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_fragment_alumni_profile_update_job, container, false);
        bindViews();
        // Arguments must be present with an "operation" key. Any value other than "update" leaves
        // the form empty.
        if(getArguments().getString("operation").equals("update")){
            companyInput.setText(getArguments().getString("company"));
            addressInput.setText(getArguments().getString("branch"));
            designationInput.setText(getArguments().getString("designation"));
            // Dates are shown exactly as passed, for example "1st January 2016", so they need not
            // match the picker's own format.
            fromDateView.setText(getArguments().getString("started"));
            toDateView.setText(getArguments().getString("to"));
            descriptionInput.setText(getArguments().getString("desc"));
            // An update also needs a non-null "to" value, and an empty string means a current job.
            if(getArguments().getString("to").equals("")){
                currentlyWorkingButton.setChecked(true);
                // Setting selected along with checked keeps the state that onClick reads in step
                // with what is shown.
                currentlyWorkingButton.setSelected(true);
                toLayout.setVisibility(View.GONE);
                // Cleared even though it was just set, so a current job never shows an end date.
                toDateView.setText("");
            }else{
                toLayout.setVisibility(View.VISIBLE);
                currentlyWorkingButton.setChecked(false);
                currentlyWorkingButton.setSelected(false);
            }
        }
        return rootView;
    }

    private void bindViews(){
        // The calendar is fixed when the views are bound. It serves as the picker's start date.
        calendar = Calendar.getInstance();
        companyInput = rootView.findViewById(R.id.textInput_update_profile_company);
        addressInput = rootView.findViewById(R.id.textInput_update_profile_address);
        designationInput = rootView.findViewById(R.id.textInput_update_profile_designation);
        descriptionInput = rootView.findViewById(R.id.textInput_update_profile_description);
        toLayout = rootView.findViewById(R.id.linearLayout_update_profile_to);
        fromDateView = rootView.findViewById(R.id.textView_update_profile_from_date);
        toDateView = rootView.findViewById(R.id.textView_update_profile_to_date);
        currentlyWorkingButton = rootView.findViewById(R.id.radioButton_update_profile_currently_working);
        // This fragment is the listener for all three views, and onClick tells them apart by
        // identity.
        fromDateView.setOnClickListener(this);
        toDateView.setOnClickListener(this);
        currentlyWorkingButton.setOnClickListener(this);
    }

    private void showDatePicker(final TextView dateView){
        final DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                // DatePicker months start at 0, hence month + 1. Picking 5 March 2020 gives "
                // 2020-3-5", with two leading spaces and no zero padding.
                dateView.setText("  "+year + "-" + (month + 1) + "-" + day);
            }
        };

        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(),
                R.style.datepicker, dateSetListener, calendar
                .get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));

        datePickerDialog.setTitle("");
        datePickerDialog.show();
    }

    @Override
    public void onClick(View view) {
        if(view == fromDateView || view == toDateView)
            showDatePicker((TextView)view);
        else if(view == currentlyWorkingButton) {
            // The selected state tracks the toggle of the "currently working" button
            if(!currentlyWorkingButton.isSelected()) {
                // A RadioButton click only ever checks it, so isChecked is already true when this
                // runs. The prior state therefore comes from isSelected, and the else branch
                // unchecks by hand.
                currentlyWorkingButton.setChecked(true);
                currentlyWorkingButton.setSelected(true);
                toLayout.setVisibility(View.GONE);
                // Clearing the end date keeps a current job free of any end date.
                toDateView.setText("");
            }else {
                currentlyWorkingButton.setChecked(false);
                currentlyWorkingButton.setSelected(false);
                // The end date row comes back empty, since the old date was cleared when the
                // button was turned on.
                toLayout.setVisibility(View.VISIBLE);
            }
        }
    }
}
