/*
 * Tests the transaction history screens in Robolectric against the JSON that the API stub keeps in
 * memory. Each test logs in, opens the transaction page and reads list rows back as "|"-joined
 * strings of texts and drawable resource names. The helpers work the filter popup, the two date
 * pickers and the search button in the order the screen needs: filter, then From, then To, then
 * search. They then wait for the result toast and for the body layout to show again. The
 * @Before/@After pair saves and puts back the "transactions" object, so edits one test makes to it
 * never reach the next.
 */
package com.lanrerio.bd.daffodil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lanrerio.bd.daffodil.dic_dis.ActivityDICorDISTransaction;
import com.lanrerio.bd.daffodil.network.UserDataStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

public class TransactionJobsTest extends AppTestBase {

    /**
     * Deep copy of the whole "transactions" object, taken before each test and put back after it.
     */
    private JsonObject seed;

    /** Tests that change the stand-in's transactions get them back as they were. */
    @Before
    public void keepTransactions() {
        // The copy must be deep because tests edit the nested arrays in place, through addProperty
        // or by appending rows. A plain reference would change along with them and would restore
        // nothing.
        seed = api.data.getAsJsonObject("transactions").deepCopy();
    }

    @After
    public void restoreTransactions() {
        // add replaces the "transactions" member as a whole, so appended rows and edited fields
        // both go back to the saved state.
        api.data.add("transactions", seed);
    }

    /**
     * Returns the live array, not a copy, so an edit made here is what the server answers with on
     * the next request.
     */
    private static JsonArray transactionsOf(String login) {
        return api.data.getAsJsonObject("transactions").getAsJsonArray(login);
    }

    /** Logs the student in and shows the transaction page; returns it once the history is in. */
    private static HomeActivity transactionPage() {
        return transactionPage(Robolectric.buildActivity(HomeActivity.class, logIn("student@diu.example", "student1")).setup());
    }

    /**
     * Takes the controller so that a caller can later pause, stop and destroy the same activity.
     * The wait only ends once the full list holds the seeded student's four rows and the body
     * layout is visible again.
     */
    private static HomeActivity transactionPage(ActivityController<HomeActivity> page) {
        HomeActivity home = page.get();
        home.findViewById(R.id.fragment_pager_transaction).performClick();
        waitFor(() -> list(home, R.id.listViewTransactionList).getCount() == 4
                && home.findViewById(R.id.transaction_main_body_layout).getVisibility() == View.VISIBLE);
        return home;
    }

    private static ListView list(Activity activity, int id) {
        return activity.findViewById(id);
    }

    /** The texts and icons of one row: amount, kiosk, location, date and time, service icon, arrow. */
    private static String row(ListView list, int position) {
        // A null convertView makes the adapter build a fresh row, so the read does not depend on
        // which rows the ListView has laid out.
        View row = list.getAdapter().getView(position, null, list);
        String text = "";
        for (int id : new int[] {R.id.textView_transaction_amount, R.id.textView_transaction_kiosk,
                R.id.textView_transaction_location, R.id.textView_transaction_date_time}) {
            text += ((TextView) row.findViewById(id)).getText() + "|";
        }
        for (int id : new int[] {R.id.imageView_transaction_service, R.id.imageView_transaction_type}) {
            // The shadow drawable gives the resource id the image was loaded from, and
            // getResourceEntryName turns it into a name such as debit_arrow. Every field, icons
            // included, ends with "|", so a row reads "120|Canteen Kiosk 1|...|debit_arrow|".
            int res = shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
            text += row.getResources().getResourceEntryName(res) + "|";
        }
        return text;
    }

    /**
     * Clicking the filter field opens a PopupMenu. The latest popup's items are matched by title,
     * and its listener is called directly with the matching item. If no title matches, nothing is
     * clicked.
     */
    private static void pickFilter(HomeActivity home, String title) {
        home.findViewById(R.id.editText_transaction_filter).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The loop does not stop at the first match, so each item carrying the title is clicked.
        for (int i = 0; i < popup.getMenu().size(); i++) {
            if (popup.getMenu().getItem(i).getTitle().equals(title)) {
                shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(i));
            }
        }
    }

    /**
     * month is taken 1-based here, while DatePicker months count from 0, so March is passed as 3
     * and set as 2. Idling the main looper runs the posted work, so the picked date is on screen
     * before the next step.
     */
    private static void pickDate(HomeActivity home, int field, int year, int month, int day) {
        home.findViewById(field).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month - 1, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Searches the date range picked on the date panel; returns the date-wise list. */
    private static ListView searchDates(HomeActivity home, int[] from, int[] to) {
        // Choosing "Date To Date" first shows the date panel. Only after that are the From and To
        // fields and the search icon used.
        pickFilter(home, "Date To Date");
        pickDate(home, R.id.textViewDateFrom, from[0], from[1], from[2]);
        pickDate(home, R.id.textViewDateTo, to[0], to[1], to[2]);
        home.findViewById(R.id.imageView_search_date2date).performClick();
        // The toast text is built from the date-wise list's own count, so the wait needs the toast
        // and the list to agree, for example "Found 3" with three rows.
        waitFor(() -> ShadowToast.showedToast("Found " + list(home, R.id.listViewTransactionListDateWise).getCount())
                && home.findViewById(R.id.transaction_main_body_layout).getVisibility() == View.VISIBLE);
        return list(home, R.id.listViewTransactionListDateWise);
    }

    @Test
    public void studentSeesAllTransactions() {
        ListView all = list(transactionPage(), R.id.listViewTransactionList);
        // Rows come in seeded order. The names are resource entry names as spelled in the app,
        // such as cradit_arrow.
        assertEquals("120|Canteen Kiosk 1|Main Campus|2024-03-02 12:40:00|ic_transaction_canteen_service_list|debit_arrow|", row(all, 0));
        assertEquals("500|Agent Booth 3|Main Campus|2024-03-05 17:05:00|ic_pay_topup|cradit_arrow|", row(all, 2));
    }

    @Test
    public void filterByService() {
        HomeActivity home = transactionPage();
        pickFilter(home, "Service Wise");
        ListView services = list(home, R.id.listViewTransactionServiceList);
        assertEquals(View.VISIBLE, services.getVisibility());
        // Position 5 of the service list is the entry that the filter text later reports as
        // "Canteen". The seeded student has two transactions for it.
        services.performItemClick(null, 5, 5);
        waitFor(() -> ShadowToast.showedToast("Found 2"));
        ListView found = list(home, R.id.listViewTransactionListServiceWise);
        assertEquals(View.VISIBLE, found.getVisibility());
        // The full list is hidden as INVISIBLE, not GONE, while the service-wise list shows.
        assertEquals(View.INVISIBLE, list(home, R.id.listViewTransactionList).getVisibility());
        assertEquals(2, found.getCount());
        assertEquals("80|Canteen Kiosk 2|Permanent Campus|2024-03-10 13:20:00|ic_transaction_canteen_service_list|debit_arrow|", row(found, 1));
        assertEquals("Transactions of Canteen", ((TextView) home.findViewById(R.id.editText_transaction_filter_text)).getText().toString());
    }

    @Test
    public void filterByDateRangeIncludesBothDays() {
        HomeActivity home = transactionPage();
        // The range 5 to 10 March takes three of the four rows: both end days count, and only the
        // 2 March row falls outside. Row 0 is the 5 March 08:15 bus ride.
        ListView found = searchDates(home, new int[] {2024, 3, 5}, new int[] {2024, 3, 10});
        assertEquals(View.VISIBLE, found.getVisibility());
        assertEquals(3, found.getCount());
        assertEquals("30|Bus Surjomukhi 1|Dhanmondi|2024-03-05 08:15:00|ic_transaction_bus_service_cost|debit_arrow|", row(found, 0));
        // The label shows day/month/year without zero padding, with two spaces around "To".
        assertEquals("From  5/3/2024  To  10/3/2024", ((TextView) home.findViewById(R.id.editText_transaction_filter_text)).getText().toString());
    }

    @Test
    public void dateRangeWithoutTransactionsSaysNoDataFound() {
        HomeActivity home = transactionPage();
        // The seeded student has no January transactions, so the date-wise list is empty and the
        // "No Data Found" toast is shown.
        assertEquals(0, searchDates(home, new int[] {2024, 1, 1}, new int[] {2024, 1, 31}).getCount());
        assertTrue(ShadowToast.showedToast("No Data Found"));
    }

    @Test
    public void clearingTheFilterShowsAllAgain() {
        HomeActivity home = transactionPage();
        // Clicking the filter field while a date filter is active clears it, as the later checks
        // show. The full list returns, the date-wise list is hidden and the From field is reset to
        // "Start Date".
        searchDates(home, new int[] {2024, 3, 10}, new int[] {2024, 3, 10});
        home.findViewById(R.id.editText_transaction_filter).performClick();
        ListView all = list(home, R.id.listViewTransactionList);
        waitFor(() -> all.getCount() == 4 && home.findViewById(R.id.transaction_main_body_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, all.getVisibility());
        assertEquals(View.INVISIBLE, list(home, R.id.listViewTransactionListDateWise).getVisibility());
        assertEquals("Start Date", ((TextView) home.findViewById(R.id.textViewDateFrom)).getText().toString());
    }

    @Test
    public void collegeAndSchoolSeeTheirOwnHistory() {
        // Each entry holds login, password and the expected row count as text. The count builds
        // the awaited toast and picks which row is checked.
        String[][] users = {{"college@dic.example", "college1", "2"}, {"school@dis.example", "school1", "1"}};
        for (String[] user : users) {
            new UserDataStore(RuntimeEnvironment.getApplication(), "SIGNOUT");
            // Toasts from the previous user's pass are cleared, so the wait below can only match a
            // toast from this user's screen.
            ShadowToast.reset();
            Activity dashboard = open(logIn(user[0], user[1]));
            dashboard.findViewById(R.id.textView_dic_service_transactions).performClick();
            // The dashboard click starts a new activity; its intent is read back from the shadow
            // and opened here.
            ActivityDICorDISTransaction screen = open(shadowOf(dashboard).getNextStartedActivity());
            waitFor(() -> ShadowToast.showedToast("Found " + user[2]));
            ListView history = list(screen, R.id.listView_dic_transactions);
            assertEquals(Integer.parseInt(user[2]), history.getCount());
            if (user[2].equals("2")) {
                assertEquals("200|Agent Booth 1|College Campus|2024-02-12 09:30:00|ic_pay_recharge|cradit_arrow|", row(history, 1));
            } else {
                assertEquals("45|School Canteen|School Campus|2024-02-20 11:10:00|ic_transaction_canteen_service_list|debit_arrow|", row(history, 0));
            }
        }
    }

    @Test
    public void unlistedServiceGetsTheDefaultIcon() {
        // Gives row 1 a service name with no icon of its own. Both the full list and the date-wise
        // list then show ic_recent_activity for that row, while row 3 keeps the canteen icon.
        transactionsOf("student@diu.example").get(1).getAsJsonObject().addProperty("service", "Laundry");
        HomeActivity home = transactionPage();
        ListView all = list(home, R.id.listViewTransactionList);
        assertEquals("30|Bus Surjomukhi 1|Dhanmondi|2024-03-05 08:15:00|ic_recent_activity|debit_arrow|", row(all, 1));
        assertEquals("80|Canteen Kiosk 2|Permanent Campus|2024-03-10 13:20:00|ic_transaction_canteen_service_list|debit_arrow|", row(all, 3));
        ListView found = searchDates(home, new int[] {2024, 3, 5}, new int[] {2024, 3, 10});
        assertEquals("30|Bus Surjomukhi 1|Dhanmondi|2024-03-05 08:15:00|ic_recent_activity|debit_arrow|", row(found, 0));
        assertEquals("80|Canteen Kiosk 2|Permanent Campus|2024-03-10 13:20:00|ic_transaction_canteen_service_list|debit_arrow|", row(found, 2));
    }

    @Test
    public void transactionWithoutTypeIsLeftOut() {
        // Appends a copy of the 10 March row without "type", so two rows fall on 10 March. The
        // search should toast "Parsing error!" and list only the typed one. The toast reset below
        // keeps an earlier toast from satisfying the wait.
        JsonObject typeless = transactionsOf("student@diu.example").get(3).getAsJsonObject().deepCopy();
        typeless.remove("type");
        transactionsOf("student@diu.example").add(typeless);
        HomeActivity home = transactionPage();
        ShadowToast.reset();
        pickFilter(home, "Date To Date");
        pickDate(home, R.id.textViewDateFrom, 2024, 3, 10);
        pickDate(home, R.id.textViewDateTo, 2024, 3, 10);
        home.findViewById(R.id.imageView_search_date2date).performClick();
        waitFor(() -> ShadowToast.showedToast("Parsing error!")
                && home.findViewById(R.id.transaction_main_body_layout).getVisibility() == View.VISIBLE);
        ListView found = list(home, R.id.listViewTransactionListDateWise);
        assertEquals(1, found.getCount());
        assertEquals("80|Canteen Kiosk 2|Permanent Campus|2024-03-10 13:20:00|ic_transaction_canteen_service_list|debit_arrow|", row(found, 0));
    }

    @Test
    public void dateRangeTakesBothWholeDays() {
        // Moves rows 0 and 1 to the very edges of the range, 00:00:00 on 2 March and 23:59:59 on 5
        // March. A count of 3 (rows 0, 1 and the 5 March 17:05 row) shows both whole days are
        // included.
        transactionsOf("student@diu.example").get(0).getAsJsonObject().addProperty("dateTime", "2024-03-02 00:00:00");
        transactionsOf("student@diu.example").get(1).getAsJsonObject().addProperty("dateTime", "2024-03-05 23:59:59");
        HomeActivity home = transactionPage();
        assertEquals(3, searchDates(home, new int[] {2024, 3, 2}, new int[] {2024, 3, 5}).getCount());
    }

    @Test
    public void searchesAnsweredAfterLeavingShowNoToast() {
        // Runs once with a date search and once with a service search.
        for (boolean byDate : new boolean[] {true, false}) {
            ActivityController<HomeActivity> page = Robolectric.buildActivity(HomeActivity.class, logIn("student@diu.example", "student1")).setup();
            HomeActivity home = transactionPage(page);
            View body = home.findViewById(R.id.transaction_main_body_layout);
            if (byDate) {
                pickFilter(home, "Date To Date");
                pickDate(home, R.id.textViewDateFrom, 2024, 3, 5);
                pickDate(home, R.id.textViewDateTo, 2024, 3, 10);
                home.findViewById(R.id.imageView_search_date2date).performClick();
            } else {
                pickFilter(home, "Service Wise");
                list(home, R.id.listViewTransactionServiceList).performItemClick(null, 5, 5);
            }
            // The activity is destroyed right after the search goes out, so the answer is handled
            // after leaving. The test then only waits on the body view it kept from before.
            page.pause().stop().destroy();
            // without the mend: NullPointerException from getActivity().getApplicationContext()
            waitFor(() -> body.getVisibility() == View.VISIBLE);
        }
    }

    @Test
    public void collegeHistoryWithAnUnlistedServiceAndAMissingType() {
        // On the college user, row 0 gets a service name with no icon of its own, and a typeless
        // copy of row 1 is appended. The history should then toast "Parsing error!", keep just the
        // two typed rows, and show the default icon on row 0.
        JsonArray college = transactionsOf("college@dic.example");
        college.get(0).getAsJsonObject().addProperty("service", "Library Fine");
        JsonObject typeless = college.get(1).getAsJsonObject().deepCopy();
        typeless.remove("type");
        college.add(typeless);
        Activity dashboard = open(logIn("college@dic.example", "college1"));
        dashboard.findViewById(R.id.textView_dic_service_transactions).performClick();
        ActivityDICorDISTransaction screen = open(shadowOf(dashboard).getNextStartedActivity());
        waitFor(() -> ShadowToast.showedToast("Parsing error!"));
        ListView history = list(screen, R.id.listView_dic_transactions);
        assertEquals(2, history.getCount());
        assertEquals("2500|Accounts Desk|College Campus|2024-02-11 10:00:00|ic_recent_activity|debit_arrow|", row(history, 0));
        assertEquals("200|Agent Booth 1|College Campus|2024-02-12 09:30:00|ic_pay_recharge|cradit_arrow|", row(history, 1));
    }
}
