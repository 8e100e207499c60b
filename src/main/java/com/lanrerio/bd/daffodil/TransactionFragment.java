/*
 * Fetches the signed-in user's transactions from a remote endpoint as JSON arrays and shows them
 * in one of three list views: all transactions, one service's transactions, or those between two
 * picked dates. Six parallel lists are shared by three TransactionAdapter instances; each load
 * clears them, adds one entry per JSON element, and then notifies the adapter of the list view it
 * made visible. A popup filter menu switches between a date-range panel, a service picker list and
 * a full reload. Date pickers store the range as epoch-second strings, and the search button sends
 * them. The first full load runs once the fragment is both started and visible, and only while the
 * full list has no rows.
 */
package com.lanrerio.bd.daffodil;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonArrayRequest;

import com.lanrerio.bd.daffodil.network.SslSocketFactoryProvider;
import com.lanrerio.bd.daffodil.network.StringDecoder;
import com.lanrerio.bd.daffodil.network.UiUtils;
import com.lanrerio.bd.daffodil.network.UserDataStore;
import com.lanrerio.bd.daffodil.network.VolleyStackManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransactionFragment extends Fragment {
    TextView dateFromView, dateToView, filterLabel;
    LinearLayout dateRangeLayout, mainBodyLayout;
    ListView transactionListView, serviceWiseListView, dateWiseListView, serviceListView;
    ImageView filterButton, searchButton;
    /**
     * All three adapters wrap the same six list objects, so each one shows whatever the most
     * recent load put into those lists.
     */
    TransactionAdapter transactionAdapter, serviceWiseAdapter, dateWiseAdapter;
    /**
     * Created in onCreateView and read only by loadAllTransactions for its Authorization header;
     * the two filtered loads build their own store per request.
     */
    UserDataStore userDataStore;
    /**
     * Holds "filter" or "cancel". toggleFilterMenu switches between the two, and the popup's
     * dismiss listener sets it back to "filter". onCreateView sets it before the button listener
     * can call equals on it.
     */
    private String filterMode;
    /**
     * Created once with the fragment. Both date pickers open on its date and use its time as the
     * latest selectable date, so the newest day that can be picked is the day this instance was
     * created.
     */
    Calendar calendar = Calendar.getInstance();
    private SslSocketFactoryProvider sslProvider = new SslSocketFactoryProvider();
    /**
     * Null until onCreateView builds it. Every request is queued with this stack.
     */
    private HurlStack httpStack;
    /**
     * Index i in each of the six lists describes the same transaction. The adapters hold these
     * exact objects, so the lists are emptied and refilled, never reassigned.
     */
    private ArrayList<String> amounts = new ArrayList<>();
    private ArrayList<String> kiosks = new ArrayList<>();
    private ArrayList<String> locations = new ArrayList<>();
    private ArrayList<String> dateTimes = new ArrayList<>();
    private ArrayList<Integer> serviceIcons = new ArrayList<>();
    private ArrayList<Integer> typeIcons = new ArrayList<>();
    /**
     * An empty string means no start date is picked. The end-date click and the search button both
     * check it before going on. startDateListener fills both strings, and loadTransactionsByDate
     * empties them when a search starts.
     */
    private String startDateSeconds = "";
    private String endDateSeconds = "";
    private RelativeLayout loadingLayout;
    /**
     * The first load needs both flags true. Whichever of onStart or setUserVisibleHint sets the
     * second flag triggers ensureLoaded.
     */
    private Boolean started = false;
    private Boolean visibleToUser = false;


    //date from

    DatePickerDialog.OnDateSetListener startDateListener =
            new DatePickerDialog.OnDateSetListener() {

                // when dialog box is closed, below method will be called.
                public void onDateSet(DatePicker view, int selectedYear,
                                      int selectedMonth, int selectedDay) {
                    // DatePicker months are zero-based, so a selectedMonth of 2 is shown as 3.
                    dateFromView.setText((selectedDay) + "/" + (selectedMonth + 1) + "/" + (selectedYear));
                    //end date
                    Calendar cal = Calendar.getInstance();
                    // Picking a start date also sets the end to the current moment. A search run
                    // without picking an end date therefore covers the start day through now.
                    int endMonth = (cal.get(Calendar.MONTH) + 1);
                    int endYear = cal.get(Calendar.YEAR);
                    int endDay = cal.get(Calendar.DAY_OF_MONTH);
                    dateToView.setText((endDay) + "/" + endMonth + "/" + (endYear));
                    // The end is the exact current time, not the end of today.
                    long endMillis = cal.getTimeInMillis();
                    long endSeconds = endMillis / 1000;
                    endDateSeconds = "" + endSeconds;

                    //start date, from the first second of the picked day
                    cal.set(selectedYear, selectedMonth, selectedDay, 0, 0, 0);
                    long millis = cal.getTimeInMillis();
                    // Integer division truncates; for example, 1700000000999 ms becomes 1700000000
                    // s.
                    long seconds = millis / 1000;
                    startDateSeconds = "" + seconds;

                }
            };
    //date to
    DatePickerDialog.OnDateSetListener endDateListener =
            new DatePickerDialog.OnDateSetListener() {

                // when dialog box is closed, below method will be called.
                public void onDateSet(DatePicker view, int selectedYear,
                                      int selectedMonth, int selectedDay) {
                    // Changes only the end of the range. The end-date click opens this picker only
                    // after a start date has been picked.
                    dateToView.setText((selectedDay) + "/" + (selectedMonth + 1) + "/" + (selectedYear));
                    Calendar cal = Calendar.getInstance();
                    // The end is the last second of the picked day, so that whole day is searched.
                    cal.set(selectedYear, selectedMonth, selectedDay, 23, 59, 59);
                    // Any leftover milliseconds are dropped by the division on the next line, so
                    // the value is exactly 23:59:59 of the picked day.
                    long millis = cal.getTimeInMillis();
                    long seconds = millis / 1000;
                    endDateSeconds = "" + seconds;

                }
            };

    /**
     * Returns a user-facing message for the Volley error's type. NoConnectionError is a subclass
     * of NetworkError in Volley and is tested first, although both give the same text. The method
     * returns null when no branch matches.
     */
    private String getErrorMessage(VolleyError error) {
        String message = null;
        if (error instanceof NoConnectionError) {
            message = "Please Check Your Internet Connection!";
        } else if (error instanceof ServerError) {
            message = "Server Maintenance Running, Please try again after some time!!";
        } else if (error instanceof AuthFailureError) {
            message = "Request Can Not Be Proceed!";
        } else if (error instanceof ParseError) {
            message = "Parsing error! Please try again after some time!!";
        } else if (error instanceof NetworkError) {
            message = "Please Check Your Internet Connection!";
        } else if (error instanceof TimeoutError) {
            message = "Connection TimeOut! Please check your internet connection.";
        }
        return message;
    }

    /**
     * Fills the service picker from the string array resource and gives each row an icon by its
     * position. It runs each time Service Wise is chosen, which replaces the picker's adapter and
     * click listener.
     */
    private void setupServiceList(ListView serviceListView) {

        final String[] serviceList = getResources().getStringArray(R.array.array_Service);

        final ArrayAdapter<String> serviceAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, serviceList) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView textView = (TextView) view.findViewById(android.R.id.text1);

                // Icons are matched to rows by index, so the array resource must list services in
                // the same order and have no more than these nine entries. A tenth row would index
                // past the end of this array.
                int[] icons = new int[]{R.drawable.ic_pay_recharge, R.drawable.ic_pay_printer,
                        R.drawable.ic_pay_parking, R.drawable.ic_pay_gym, R.drawable.ic_pay_topup,
                        R.drawable.ic_transaction_canteen_service_list, R.drawable.ic_transaction_bus_service_cost,
                        R.drawable.ic_pay_balance_transfer, R.drawable.ic_service_tuition_fee};
                Drawable serviceIcon = getContext().getResources().getDrawable(icons[position]);
                // setCompoundDrawables draws nothing unless bounds are set, unlike the
                // WithIntrinsicBounds variant. This fixes each icon at 50 by 50 pixels.
                serviceIcon.setBounds(0, 0, 50, 50);
                textView.setCompoundDrawables(serviceIcon, null, null, null);
                textView.setCompoundDrawablePadding(10);
                textView.setTextColor(getResources().getColor(R.color.colorBlackLightAdd));
                return view;
            }
        };
        serviceListView.setAdapter(serviceAdapter);
        // The clicked row's text becomes the service name sent in the request body of
        // loadTransactionsByService.
        serviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                String selectedItem = serviceAdapter.getItem(i);
                showServiceTransactions(selectedItem);
            }
        });
    }

    /**
     * Shows only the date-wise list, empties the shared lists, and POSTs the start and end
     * epoch-second strings. On reply it fills the lists and refreshes dateWiseAdapter. The loading
     * overlay covers the body until either listener runs.
     */
    private void loadTransactionsByDate(final String startDate, final String endDate) {
        transactionListView.setVisibility(View.INVISIBLE);
        serviceWiseListView.setVisibility(View.INVISIBLE);
        clearLists();
        dateWiseListView.setVisibility(View.VISIBLE);
        final UserDataStore user = new UserDataStore(getActivity(), "GET");
        UiUtils.showFirstView(loadingLayout,mainBodyLayout);

        try {
            // The range was already captured in the parameters, so this request is unaffected.
            // After a search, the search button asks for a date again until a new start date is
            // picked.
            startDateSeconds = "";
            endDateSeconds = "";
            JSONObject obj = new JSONObject();
            obj.put("startDate", startDate);
            obj.put("endDate", endDate);
            // Built once here; getBody below sends its UTF-8 bytes with every send.
            final String requestBody = obj.toString();

            // The null request argument gives the base class no body. getBody and
            // getBodyContentType are overridden below to supply the JSON and its type.
            JsonArrayRequest request = new JsonArrayRequest(
                    Request.Method.POST,
                    StringDecoder.decode("aHR0cHM6Ly9hcGkuMWNhcmQuY29tLmJkL3JlcG9ydA=="),
                    null,
                    new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray response) {
                            // For an empty array, this toast shows and the loop does not run, so
                            // "Found 0" follows it.
                            if (response.length() < 1 && getActivity() != null) {
                                Toast.makeText(getContext(), "No Data Found", Toast.LENGTH_SHORT).show();
                            }
                            // Each element read in full sets this to i + 1. The Found toast is
                            // reached only when the loop completes, so it then equals
                            // response.length().
                            int itemsFound = 0;
                            try {
                                for (int i = 0; i < response.length(); i++) {
                                    JSONObject transactionHistory = response.getJSONObject(i);
                                    String service = transactionHistory.getString("service");
                                    String amount = transactionHistory.getString("amount");
                                    String kiosk = transactionHistory.getString("kiosk");
                                    String location = transactionHistory.getString("location");
                                    String date = transactionHistory.getString("dateTime");
                                    // Every field is read before any list grows, so an element
                                    // that lacks one adds no row and the lists stay parallel.
                                    String type = transactionHistory.getString("type");
                                    amounts.add(amount);
                                    kiosks.add(kiosk);
                                    locations.add(location);
                                    dateTimes.add(date);
                                    // The cases must match the server's service text exactly,
                                    // including case and spaces; any other text gets the default
                                    // icon.
                                    switch (service) {
                                        case "Canteen":
                                            serviceIcons.add(R.drawable.ic_transaction_canteen_service_list);
                                            break;
                                        case "Bus":
                                            serviceIcons.add(R.drawable.ic_transaction_bus_service_cost);
                                            break;
                                        case "Tuition Fees":
                                            serviceIcons.add(R.drawable.ic_service_tuition_fee);
                                            break;
                                        case "Printer":
                                            serviceIcons.add(R.drawable.ic_pay_printer);
                                            break;
                                        case "Gym":
                                            serviceIcons.add(R.drawable.ic_pay_gym);
                                            break;
                                        case "Parking":
                                            serviceIcons.add(R.drawable.ic_pay_parking);
                                            break;
                                        case "Recharge":
                                            serviceIcons.add(R.drawable.ic_pay_recharge);
                                            break;
                                        case "TopUp":
                                            serviceIcons.add(R.drawable.ic_pay_topup);
                                            break;
                                        case "Balance Transfer":
                                            serviceIcons.add(R.drawable.ic_pay_balance_transfer);
                                            break;
                                        default:
                                            serviceIcons.add(R.drawable.ic_recent_activity);
                                            break;
                                    }

                                    // Only the exact lowercase text "credit" gets the credit
                                    // arrow. Any other value, including a different case, gets the
                                    // debit arrow.
                                    if (type.equals("credit")) {
                                        typeIcons.add(R.drawable.cradit_arrow);
                                    } else {
                                        typeIcons.add(R.drawable.debit_arrow);
                                    }
                                    itemsFound = i + 1;
                                }
                                // The reply can arrive after the fragment has left its activity,
                                // so the toast is shown only while an activity is attached.
                                if (getActivity() != null) {
                                    Toast.makeText(getActivity().getApplicationContext(),
                                            "Found " + itemsFound,
                                            Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                // A bad element ends the loop. Rows added before it stay in the
                                // lists and are shown by the notify call below.
                                e.printStackTrace();
                                if (getActivity() != null) {
                                    Toast.makeText(getActivity().getApplicationContext(),
                                            "Parsing error!",
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                            // Placed after the try so that full and partial results both refresh
                            // the list and the overlay is hidden on either path.
                            dateWiseAdapter.notifyDataSetChanged();
                            UiUtils.showSecondView(loadingLayout,mainBodyLayout);
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On failure, the body is shown again before the toast, and the lists stay
                    // empty from clearLists.
                    UiUtils.showSecondView(loadingLayout,mainBodyLayout);
                    if (getActivity() != null) {
                        Toast.makeText(getActivity().getApplicationContext(),
                                "" + getErrorMessage(error),
                                Toast.LENGTH_SHORT).show();
                    }

                }
            }
            ) {

                @Override
                public String getBodyContentType() {
                    // Sets the Content-Type header sent with the POST body.
                    return "application/json";
                }

                @Override
                public Map<String, String> getHeaders() {

                    Map<String, String> headers = new HashMap<>();
                    headers.put("Accept", "application/json");
                    // The token comes from the store created for this request when
                    // loadTransactionsByDate ran.
                    headers.put("Authorization", user.getToken());
                    // only header names are logged so the token stays out of the log
                    Log.d("tag", headers.keySet().toString());
                    return headers;

                }

                @Override
                public byte[] getBody() {

                    try {
                        // Returns null if the encoding throws, in which case no body is sent.
                        return requestBody.getBytes("utf-8");
                    } catch (Exception uee) {
                        return null;
                    }

                }

            };
            // 7500 ms timeout, zero retries and no backoff, so each request is tried exactly once.
            request.setRetryPolicy(
                    new DefaultRetryPolicy(7500, 0, 0.0F)
            );
            // Uses the same HTTP stack created in onCreateView as the other two loads.
            VolleyStackManager.getInstance(getActivity(), httpStack)
                    .addToRequestQueue(request, httpStack);

        } catch (Exception e) {
            // Reached when building the JSON body or queuing the request throws before anything is
            // sent.
            Toast.makeText(getActivity(), "Unexpected Error", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Must run before any other method touches the view fields; onCreateView calls it first.
     */
    private void bindViews(View v) {
        dateFromView = (TextView) v.findViewById(R.id.textViewDateFrom);
        dateToView = (TextView) v.findViewById(R.id.textViewDateTo);
        dateRangeLayout = (LinearLayout) v.findViewById(R.id.Rel);
        filterButton = (ImageView) v.findViewById(R.id.editText_transaction_filter);
        filterLabel = (TextView) v.findViewById(R.id.editText_transaction_filter_text);
        transactionListView = (ListView) v.findViewById(R.id.listViewTransactionList);
        serviceWiseListView = (ListView) v.findViewById(R.id.listViewTransactionListServiceWise);
        dateWiseListView = (ListView) v.findViewById(R.id.listViewTransactionListDateWise);
        serviceListView = (ListView) v.findViewById(R.id.listViewTransactionServiceList);
        searchButton = (ImageView) v.findViewById(R.id.imageView_search_date2date);
        loadingLayout = (RelativeLayout) v.findViewById(R.id.relative_loading_transaction);
        mainBodyLayout = (LinearLayout) v.findViewById(R.id.transaction_main_body_layout);
    }

    private void setupClickListeners(View view) {
        // Opening the start picker is also what attaches the search button's listener. Until the
        // start field is clicked once, the search button has no listener. Each later click
        // replaces the listener with an identical one.
        dateFromView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DatePickerDialog picker = new DatePickerDialog(getContext(),
                        R.style.datepicker, startDateListener,
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));
                // The latest selectable date is the fragment's calendar time, so future days
                // cannot be picked.
                picker.getDatePicker().setMaxDate(calendar.getTimeInMillis());
                picker.setTitle("");
                picker.show();
                searchButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The label uses the fields' current text, whether it is a picked date or
                        // the placeholder.
                        filterLabel.setText("From  " + dateFromView.getText().toString() + "  To  " + dateToView.getText().toString());
                        // Only the start is checked, because picking a start date also fills
                        // endDateSeconds with the current time.
                        if (!startDateSeconds.equals("")) {
                            dateRangeLayout.setVisibility(View.INVISIBLE);
                            // Hides the range panel so the results list it is about to show is not
                            // covered.
                            loadTransactionsByDate(startDateSeconds, endDateSeconds);
                        } else {
                            Toast.makeText(getContext(), "Please Enter Date", Toast.LENGTH_SHORT).show();
                        }

                    }
                });
            }
        });


        dateToView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens only after a start date is picked, because startDateListener would reset
                // any end chosen earlier.
                if (!startDateSeconds.equals("")) {
                    DatePickerDialog picker2 = new DatePickerDialog(getContext(),
                            R.style.datepicker, endDateListener,
                            calendar.get(Calendar.YEAR),
                            calendar.get(Calendar.MONTH),
                            calendar.get(Calendar.DAY_OF_MONTH));
                    picker2.getDatePicker().setMaxDate(calendar.getTimeInMillis());
                    picker2.setTitle("");
                    picker2.show();
                } else {
                    Toast.makeText(getContext(), "Please Enter Start Date First", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**
     * Shows only the service-wise list, empties the shared lists, POSTs the service name, then
     * fills the lists and refreshes serviceWiseAdapter. Unlike the date search, it does not show a
     * "No Data Found" toast; an empty reply shows "Found 0".
     */
    private void loadTransactionsByService(String serviceName) {
        transactionListView.setVisibility(View.INVISIBLE);
        dateWiseListView.setVisibility(View.INVISIBLE);
        clearLists();
        serviceWiseListView.setVisibility(View.VISIBLE);
        // The token is read through a new store object for each request, unlike
        // loadAllTransactions, which uses userDataStore created in onCreateView.
        final UserDataStore user = new UserDataStore(getActivity(), "GET");
        loadingLayout.setVisibility(View.VISIBLE);
        mainBodyLayout.setVisibility(View.INVISIBLE);
        try {
            JSONObject obj = new JSONObject();
            // The body is {"service": name}, where name is the row text from the service array
            // resource.
            obj.put("service", serviceName);
            final String requestBody = obj.toString();

            JsonArrayRequest request = new JsonArrayRequest(
                    Request.Method.POST,
                    StringDecoder.decode("aHR0cHM6Ly9hcGkuMWNhcmQuY29tLmJkL3JlcG9ydA=="),
                    null,
                    new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray response) {
                            int itemsFound = 0;
                            try {
                                for (int i = 0; i < response.length(); i++) {
                                    JSONObject transactionHistory = response.getJSONObject(i);
                                    String service = transactionHistory.getString("service");
                                    String amount = transactionHistory.getString("amount");
                                    String kiosk = transactionHistory.getString("kiosk");
                                    String location = transactionHistory.getString("location");
                                    String date = transactionHistory.getString("dateTime");
                                    // Every field is read before any list grows, so an element
                                    // that lacks one adds no row and the lists stay parallel.
                                    String type = transactionHistory.getString("type");
                                    amounts.add(amount);
                                    kiosks.add(kiosk);
                                    locations.add(location);
                                    dateTimes.add(date);
                                    // The same exact-text mapping as the date search. A service
                                    // text not listed here gets the generic icon.
                                    switch (service) {
                                        case "Canteen":
                                            serviceIcons.add(R.drawable.ic_transaction_canteen_service_list);
                                            break;
                                        case "Bus":
                                            serviceIcons.add(R.drawable.ic_transaction_bus_service_cost);
                                            break;
                                        case "Tuition Fees":
                                            serviceIcons.add(R.drawable.ic_service_tuition_fee);
                                            break;
                                        case "Printer":
                                            serviceIcons.add(R.drawable.ic_pay_printer);
                                            break;
                                        case "Gym":
                                            serviceIcons.add(R.drawable.ic_pay_gym);
                                            break;
                                        case "Parking":
                                            serviceIcons.add(R.drawable.ic_pay_parking);
                                            break;
                                        case "Recharge":
                                            serviceIcons.add(R.drawable.ic_pay_recharge);
                                            break;
                                        case "TopUp":
                                            serviceIcons.add(R.drawable.ic_pay_topup);
                                            break;
                                        case "Balance Transfer":
                                            serviceIcons.add(R.drawable.ic_pay_balance_transfer);
                                            break;
                                        default:
                                            serviceIcons.add(R.drawable.ic_recent_activity);
                                            break;
                                    }

                                    if (type.equals("credit")) {
                                        typeIcons.add(R.drawable.cradit_arrow);
                                    } else {
                                        typeIcons.add(R.drawable.debit_arrow);
                                    }
                                    itemsFound = i + 1;
                                }
                                if (getActivity() != null) {
                                    Toast.makeText(getActivity().getApplicationContext(),
                                            "Found " + itemsFound,
                                            Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                if (getActivity() != null) {
                                    Toast.makeText(getActivity().getApplicationContext(),
                                            "Parsing error!",
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                            // Runs after the try on both paths, so rows read before a parse error
                            // are still shown.
                            serviceWiseAdapter.notifyDataSetChanged();
                            loadingLayout.setVisibility(View.INVISIBLE);
                            mainBodyLayout.setVisibility(View.VISIBLE);
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    loadingLayout.setVisibility(View.INVISIBLE);
                    mainBodyLayout.setVisibility(View.VISIBLE);
                    if (getActivity() != null) {
                        Toast.makeText(getActivity().getApplicationContext(),
                                "" + getErrorMessage(error),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
            ) {

                @Override
                public String getBodyContentType() {
                    return "application/json";
                }

                @Override
                public Map<String, String> getHeaders() {

                    Map<String, String> headers = new HashMap<>();
                    headers.put("Accept", "application/json");
                    // The token comes from the per-request store created at the start of this
                    // method.
                    headers.put("Authorization", user.getToken());
                    // only header names are logged so the token stays out of the log
                    Log.d("tag", headers.keySet().toString());
                    return headers;

                }

                @Override
                public byte[] getBody() {

                    try {
                        return requestBody.getBytes("utf-8");
                    } catch (Exception uee) {
                        return null;
                    }

                }

            };
            // One attempt with a 7500 ms timeout, the same as the other loads.
            request.setRetryPolicy(
                    new DefaultRetryPolicy(7500, 0, 0.0F)
            );
            VolleyStackManager.getInstance(getActivity(), httpStack)
                    .addToRequestQueue(request, httpStack);

        } catch (Exception e) {
            Toast.makeText(getActivity(), "Unexpected Error", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * removeAll with the list itself removes every element while keeping each list the same
     * object. The three adapters hold these objects; assigning new lists instead would leave the
     * adapters showing the old ones.
     */
    private void clearLists() {
        amounts.removeAll(amounts);
        kiosks.removeAll(kiosks);
        locations.removeAll(locations);
        dateTimes.removeAll(dateTimes);
        serviceIcons.removeAll(serviceIcons);
        typeIcons.removeAll(typeIcons);
    }

    /**
     * In the "filter" state, it turns the button into a clear icon and opens the filter popup. In
     * the "cancel" state, it resets the date fields and label and reloads all transactions.
     */
    private void toggleFilterMenu() {
        if (filterMode.equals("filter")) {
            filterButton.setImageResource(R.drawable.ic_transaction_filterclear);
            filterMode = "cancel";
            // Wrapping the activity applies the given style to the popup menu only.
            Context wrapper = new ContextThemeWrapper(getActivity(), R.style.YOURSTYLE);
            PopupMenu popup = new PopupMenu(wrapper, filterButton);
            MenuInflater menuInflater = popup.getMenuInflater();
            menuInflater.inflate(R.menu.menu_transaction_filter, popup.getMenu());
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                public boolean onMenuItemClick(MenuItem item) {

                    // Items are matched by their title text, so the menu resource's titles must
                    // equal these strings exactly.
                    if (item.getTitle().equals("Date To Date")) {
                        filterLabel.setText("Choose Date");
                        dateRangeLayout.setVisibility(View.VISIBLE);
                        serviceListView.setVisibility(View.INVISIBLE);
                    } else if (item.getTitle().equals("Service Wise")) {
                        filterLabel.setText("Choose Any Service");
                        dateRangeLayout.setVisibility(View.INVISIBLE);
                        serviceListView.setVisibility(View.VISIBLE);
                        setupServiceList(serviceListView);
                    } else {
                        // Returns before the three lists are hidden below, because
                        // loadAllTransactions makes the full list visible again.
                        if (item.getTitle().equals("Reload/Clear Filter")) {
                            loadAllTransactions();
                        }
                        return true;
                    }
                    // For the two filter choices, all result lists are hidden so the date panel or
                    // service picker is shown on its own.
                    transactionListView.setVisibility(View.INVISIBLE);
                    serviceWiseListView.setVisibility(View.INVISIBLE);
                    dateWiseListView.setVisibility(View.INVISIBLE);

                    return true;
                }
            });
            popup.show();
            // Attached after show but before any dismissal. If no panel is open when the popup
            // closes, such as after a reload or dismissing without a choice, it returns to the
            // "filter" state. The "cancel" state therefore lasts only while a panel is open.
            popup.setOnDismissListener(new PopupMenu.OnDismissListener() {
                public void onDismiss(PopupMenu PopupMenu) {
                    if (serviceListView.getVisibility() != View.VISIBLE && dateRangeLayout.getVisibility() != View.VISIBLE) {
                        filterButton.setImageResource(R.drawable.ic_transaction_filter_menu);
                        filterMode = "filter";
                        serviceListView.setVisibility(View.INVISIBLE);
                        dateRangeLayout.setVisibility(View.INVISIBLE);
                        filterLabel.setText("Transactions Filter");
                    }
                }
            });
        } else {
            // The clear branch puts the placeholders back in both date fields and reloads
            // everything.
            filterButton.setImageResource(R.drawable.ic_transaction_filter_menu);
            filterMode = "filter";
            serviceListView.setVisibility(View.INVISIBLE);
            dateFromView.setText("Start Date");
            dateToView.setText("End Date");
            loadAllTransactions();
            dateRangeLayout.setVisibility(View.INVISIBLE);
            filterLabel.setText("Transactions Filter");
        }
    }

    /**
     * GETs the full history with no body and refreshes transactionAdapter. It shows no count
     * toast, and on an empty reply it shows no "No Data Found" toast.
     */
    private void loadAllTransactions() {
        clearLists();
        serviceWiseListView.setVisibility(View.INVISIBLE);
        dateWiseListView.setVisibility(View.INVISIBLE);
        transactionListView.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.VISIBLE);
        mainBodyLayout.setVisibility(View.INVISIBLE);
        JsonArrayRequest request = new JsonArrayRequest(
                Request.Method.GET,
                StringDecoder.decode("aHR0cHM6Ly9hcGkuMWNhcmQuY29tLmJkL3JlcG9ydA=="),
                null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        try {
                            // The fields are read in a different order than in the filtered loads,
                            // but all of them before any list grows, so every list gets exactly
                            // one entry per element read whole.
                            for (int i = 0; i < response.length(); i++) {
                                JSONObject transactionHistory = response.getJSONObject(i);
                                String amount = transactionHistory.getString("amount");
                                String kiosk = transactionHistory.getString("kiosk");
                                String location = transactionHistory.getString("location");
                                String date = transactionHistory.getString("dateTime");
                                String service = transactionHistory.getString("service");
                                String type = transactionHistory.getString("type");
                                amounts.add(amount);
                                kiosks.add(kiosk);
                                locations.add(location);
                                dateTimes.add(date);
                                switch (service) {
                                    case "Canteen":
                                        serviceIcons.add(R.drawable.ic_transaction_canteen_service_list);
                                        break;
                                    case "Bus":
                                        serviceIcons.add(R.drawable.ic_transaction_bus_service_cost);
                                        break;
                                    case "Tuition Fees":
                                        serviceIcons.add(R.drawable.ic_service_tuition_fee);
                                        break;
                                    case "Printer":
                                        serviceIcons.add(R.drawable.ic_pay_printer);
                                        break;
                                    case "Gym":
                                        serviceIcons.add(R.drawable.ic_pay_gym);
                                        break;
                                    case "Parking":
                                        serviceIcons.add(R.drawable.ic_pay_parking);
                                        break;
                                    case "Recharge":
                                        serviceIcons.add(R.drawable.ic_pay_recharge);
                                        break;
                                    case "TopUp":
                                        serviceIcons.add(R.drawable.ic_pay_topup);
                                        break;
                                    case "Balance Transfer":
                                        serviceIcons.add(R.drawable.ic_pay_balance_transfer);
                                        break;
                                    default:
                                        serviceIcons.add(R.drawable.ic_recent_activity);
                                        break;
                                }

                                if (type.equals("credit")) {
                                    typeIcons.add(R.drawable.cradit_arrow);
                                } else {
                                    typeIcons.add(R.drawable.debit_arrow);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (getActivity() != null) {
                                Toast.makeText(getActivity().getApplicationContext(),
                                        "Parsing error!",
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                        // Placed after the try so a partial parse still refreshes the list and
                        // hides the overlay.
                        transactionAdapter.notifyDataSetChanged();
                        loadingLayout.setVisibility(View.INVISIBLE);
                        mainBodyLayout.setVisibility(View.VISIBLE);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadingLayout.setVisibility(View.INVISIBLE);
                mainBodyLayout.setVisibility(View.VISIBLE);
                if (getActivity() != null) {
                    Toast.makeText(getActivity().getApplicationContext(),
                            "" + getErrorMessage(error),
                            Toast.LENGTH_SHORT).show();
                }

            }
        }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                // Uses the store created once in onCreateView, so onCreateView must have run
                // before this request is sent.
                headers.put("Authorization", userDataStore.getToken());
                // only header names are logged so the token stays out of the log
                Log.d("tag", headers.keySet().toString());
                return headers;
            }
        };
        // One attempt with a 7500 ms timeout, the same as the filtered loads.
        request.setRetryPolicy(
                new DefaultRetryPolicy(7500, 0, 0.0F)
        );

        VolleyStackManager.getInstance(getActivity(), httpStack)
                .addToRequestQueue(request, httpStack);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Together with visibleToUser, this lets whichever of onStart or setUserVisibleHint
        // happens second trigger the first load.
        started = true;
        if (visibleToUser && started) {
            ensureLoaded();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated layout must contain every id looked up in bindViews.
        View v = inflater.inflate(R.layout.fragment_fragment_transaction, container, false);

        bindViews(v);
        // The stack must exist before any request is added. The load methods all pass this same
        // stack.
        httpStack = sslProvider.createSslHttpStack(getContext());
        // The button starts in the "filter" state, which matches filterMode below.
        filterButton.setImageResource(R.drawable.ic_transaction_filter_menu);
        filterMode = "filter";
        userDataStore = new UserDataStore(getActivity(), "GET");
        // All three adapters receive the same six list objects, so one fill serves whichever list
        // view is visible.
        transactionAdapter = new TransactionAdapter(getActivity(), amounts, kiosks, locations, dateTimes, serviceIcons, typeIcons);
        transactionListView.setAdapter(transactionAdapter);
        serviceWiseAdapter = new TransactionAdapter(getActivity(), amounts, kiosks, locations, dateTimes, serviceIcons, typeIcons);
        serviceWiseListView.setAdapter(serviceWiseAdapter);
        dateWiseAdapter = new TransactionAdapter(getActivity(), amounts, kiosks, locations, dateTimes, serviceIcons, typeIcons);
        dateWiseListView.setAdapter(dateWiseAdapter);
        // Uses the fields bound above and the listeners declared as fields, so it must come after
        // bindViews.
        setupClickListeners(v);
        filterLabel.setTextColor(getResources().getColor(R.color.colorBlackLightAdd));
        // The listener is attached only after filterMode is set, so toggleFilterMenu never reads
        // it as null.
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFilterMenu();
            }
        });

        return v;
    }

    /**
     * Called from the service picker's row click. It hides the picker, labels the results with the
     * service name, and starts the service-filtered load.
     */
    public void showServiceTransactions(String serviceName) {
        Toast.makeText(getActivity(), serviceName, Toast.LENGTH_SHORT).show();
        serviceListView.setVisibility(View.INVISIBLE);
        filterLabel.setText("Transactions of " + serviceName);
        loadTransactionsByService(serviceName);
    }


    /**
     * A host can call this before onStart. In that case started is still false, nothing is loaded,
     * and onStart performs the load later.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        visibleToUser = isVisibleToUser;
        if (started && visibleToUser) {
            ensureLoaded();
        }
    }

    /**
     * Starts the full load only when the full list's adapter reports no rows, so becoming visible
     * again does not refetch. It reads transactionListView, so the view must already have been
     * created.
     */
    public void ensureLoaded() {
        if (transactionListView.getAdapter().getCount() < 1) {
            //not loaded yet
            loadAllTransactions();
        }
    }

}
