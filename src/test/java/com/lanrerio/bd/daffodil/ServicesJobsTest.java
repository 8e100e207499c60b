/*
 * Robolectric tests that log a user in, switch the home screen to its services page and check each
 * panel. They check which activity a panel's click starts or which toast it shows instead, and
 * which panels each institute's account sees. They also check how the QR, gym, D-card, portal,
 * parking and locker screens behave against the data in api. The usual path runs through services,
 * click and openPanel: log in, idle the main looper so the page is ready, click one panel, then
 * take and open the intent the home activity recorded. Changes to the stored user or to api.data
 * are read back through UserDataStore or api.data itself.
 */
package com.lanrerio.bd.daffodil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;
import com.google.gson.JsonObject;
import com.lanrerio.bd.daffodil.dcard_service.DcardServiceActivity;
import com.lanrerio.bd.daffodil.dcl_service.DclServiceActivity;
import com.lanrerio.bd.daffodil.merchant.MerchantAccountActivity;
import com.lanrerio.bd.daffodil.merchant_service.MerchantListActivity;
import com.lanrerio.bd.daffodil.network.UserDataStore;
import com.lanrerio.bd.daffodil.skill_jobs.TrainingProgram.TrainingProgramActivity;
import com.lanrerio.bd.daffodil.tuition_fees.ActivityTuitionFee;
import com.lanrerio.bd.daffodil.webs.WebLoaderActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The services page of the home screen and the screens its panels open. */
public class ServicesJobsTest extends AppTestBase {

    /** Logs in and shows the services page (the second page of the home screen). */
    private static HomeActivity services(String login, String password) {
        HomeActivity home = open(logIn(login, password));
        // The pager button switches to the services page, and idling the main looper then runs the
        // posted work so the panels can be found and clicked.
        home.findViewById(R.id.fragment_pager_pay).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /** Clicks a panel of the services page; returns the screen it starts, or null. */
    private static Intent click(HomeActivity home, int panel) {
        home.findViewById(panel).performClick();
        // getNextStartedActivity takes the intent off the shadow's queue, so each click's result
        // is read only once; a panel that only shows a toast leaves the queue empty and null comes
        // back.
        return shadowOf(home).getNextStartedActivity();
    }

    /**
     * Logs in as the first student account, clicks the panel and opens the screen it starts; T is
     * inferred from the caller's variable.
     */
    private static <T extends Activity> T openPanel(int panel) {
        return open(click(services("student@diu.example", "student1"), panel));
    }

    /**
     * A missing id fails with NullPointerException and a view that is not a TextView with
     * ClassCastException, not with an assertion message.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Searches from the decor view, so texts anywhere in the window are found, not only those in
     * the content layout.
     */
    private static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    @Test
    public void eachPanelOpensItsScreen() {
        HomeActivity home = services("student@diu.example", "student1");
        // Each row pairs a panel id with the activity class its click must start; alumni and
        // result both start WebLoaderActivity and differ only in what it loads.
        Object[][] panels = {{R.id.relativeLayout_services_recharge, AgentLocationActivity.class},
                {R.id.relativeLayout_service_qr_scanner, QRPaymentActivity.class},
                {R.id.relativeLayout_service_merchant, MerchantListActivity.class},
                {R.id.relativeLayout_service_car_parking, ParkingStatusActivity.class},
                {R.id.relativeLayout_service_gym, GymServiceActivity.class},
                {R.id.relativeLayout_service_locker, StudentLockerActivity.class},
                {R.id.textView_service_merchant_panel, MerchantAccountActivity.class},
                {R.id.relativeLayout_service_training, TrainingProgramActivity.class},
                {R.id.relativeLayout_service_alumni, WebLoaderActivity.class},
                {R.id.tuition_fees_service_panel_hideable, ActivityTuitionFee.class},
                {R.id.textView_service_d_card, DcardServiceActivity.class},
                {R.id.relativeLayout_service_dcl, DclServiceActivity.class},
                {R.id.relativeLayout_service_result, WebLoaderActivity.class}};
        // The same home activity serves every click because the started screens are never opened,
        // so each getNextStartedActivity holds only that click's intent.
        for (Object[] panel : panels) {
            // Class names are compared because the intent holds a ComponentName, not a Class; a
            // panel that starts nothing makes click return null and this line throws
            // NullPointerException.
            assertEquals(((Class<?>) panel[1]).getName(), click(home, (Integer) panel[0]).getComponent().getClassName());
        }
        // These panels start no screen and show a toast with the given text instead.
        Object[][] notices = {{R.id.relativeLayout_service_printer, "Unavailable Right Now!"},
                {R.id.relativeLayout_service_diu_bus, "Service Temporarily Unavailable"},
                {R.id.relativeLayout_service_jobs, "Unavailable Right Now!"}};
        for (Object[] notice : notices) {
            // Resetting before each click means showedToast can only match a toast from this
            // panel, not one left by an earlier click.
            ShadowToast.reset();
            assertNull(click(home, (Integer) notice[0]));
            assertTrue((String) notice[1], ShadowToast.showedToast((String) notice[1]));
        }
    }

    @Test
    public void tuitionAndResultsShowByInstitute() {
        HomeActivity diu = services("student@diu.example", "student1");
        assertEquals(View.VISIBLE, diu.findViewById(R.id.tuition_fees_service_panel_hideable).getVisibility());
        assertEquals(View.VISIBLE, diu.findViewById(R.id.relativeLayout_service_result).getVisibility());
        // UserDataStore is constructed with SIGNOUT between the two logins, so the second login
        // starts from the state it leaves; the object itself is discarded.
        new UserDataStore(diu, "SIGNOUT");
        ShadowToast.reset();
        HomeActivity diit = services("student@diit.example", "student2");
        assertEquals(View.VISIBLE, diit.findViewById(R.id.tuition_fees_service_panel_hideable).getVisibility());
        // The DIIT account still has tuition fees, but its result panel is INVISIBLE rather than
        // GONE, so it keeps its space in the layout.
        assertEquals(View.INVISIBLE, diit.findViewById(R.id.relativeLayout_service_result).getVisibility());
    }

    @Test
    public void qrScannerShowsTheCodeRead() {
        QRPaymentActivity qr = openPanel(R.id.relativeLayout_service_qr_scanner);
        // The scanner is started for a result as soon as the QR screen opens, so no click is
        // needed before reading it.
        Intent scan = shadowOf(qr).getNextStartedActivityForResult().intent;
        assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
        // receiveResult hands the reply to the screen as the scanner would; the SCAN_RESULT extra
        // carries the text read, here MERCHANT:42, which must appear unchanged.
        shadowOf(qr).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "MERCHANT:42"));
        assertEquals("MERCHANT:42", text(qr, R.id.textView_qr_payment_result));
    }

    @Test
    public void gymShowsEachVisitOnce() {
        GymServiceActivity gym = openPanel(R.id.relativeLayout_service_gym);
        ListView list = gym.findViewById(R.id.listView_gym_in_out);
        waitFor(() -> list.getAdapter().getCount() > 0);
        // getView builds row 1 straight from the adapter with no convertView, so its texts can be
        // read without the list laying it out.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Swimming Pool", text(row, R.id.textView_gym_visit_name));
        assertEquals("Permanent Campus, Sports Complex", text(row, R.id.textView_gym_visit_location));
        assertEquals("2024-03-04 17:40:00", text(row, R.id.textView_gym_visit_date_time));
        // the view made again (as on a return from the back stack) loads the visits again
        Fragment visits = gym.getSupportFragmentManager().findFragmentById(R.id.gym_service_fragment_container);
        // Detaching and then attaching the fragment destroys and recreates its view, so its view
        // setup and loading run a second time.
        gym.getSupportFragmentManager().beginTransaction().detach(visits).commitNow();
        gym.getSupportFragmentManager().beginTransaction().attach(visits).commitNow();
        ListView again = gym.findViewById(R.id.listView_gym_in_out);
        // Waiting for the loading overlay to be GONE means the second load has finished before
        // rows are counted.
        waitFor(() -> gym.findViewById(R.id.relative_loading_gym_list).getVisibility() == View.GONE);
        // Still two rows: the second load must not append the same visits again to those from the
        // first.
        assertEquals(2, again.getAdapter().getCount());
    }

    @Test
    public void gymLeftBeforeAFailedAnswer() {
        HomeActivity home = services("student@diu.example", "student1");
        Intent gym = click(home, R.id.relativeLayout_service_gym);
        // Ending the session before the gym screen opens makes its request fail; the screen is
        // then opened and left, and the test only checks that nothing throws.
        endSession(home);
        openAndLeave(gym);
    }

    @Test
    public void dCardShowsAndSavesTheCard() {
        DcardServiceActivity dCard = openPanel(R.id.textView_service_d_card);
        assertEquals("D-1001", text(dCard, R.id.textView_dcard_current));
        ((EditText) dCard.findViewById(R.id.editText_dcard_new)).setText("D-2024");
        // Saving must update both the shown card and the stored user, which a new UserDataStore in
        // GET mode reads back.
        dCard.findViewById(R.id.btn_dcard_save).performClick();
        assertEquals("D-2024", text(dCard, R.id.textView_dcard_current));
        assertEquals("D-2024", new UserDataStore(dCard, "GET").getDCard());
    }

    @Test
    public void portalsLoadTheirAddresses() {
        HomeActivity home = services("student@diu.example", "student1");
        String[][] portals = {{"Alumni Portal", "https://alumni-network.example/w_login"},
                {"Student Portal", "https://portal.university.example/#/result"}};
        int[] panels = {R.id.relativeLayout_service_alumni, R.id.relativeLayout_service_result};
        // panels and portals are parallel: index 0 is the alumni panel with its title and address,
        // index 1 the result panel.
        for (int i = 0; i < panels.length; i++) {
            // Unlike eachPanelOpensItsScreen, the intent is opened here so the action bar title
            // and the WebView's last loaded URL can be checked.
            WebLoaderActivity web = open(click(home, panels[i]));
            assertEquals(portals[i][0], web.getSupportActionBar().getTitle().toString());
            assertEquals(portals[i][1], shadowOf((WebView) web.findViewById(R.id.webView_loader)).getLastLoadedUrl());
        }
    }

    @Test
    public void parkingPicksMonthAndYearAndSearches() {
        ParkingStatusActivity parking = openPanel(R.id.relativeLayout_service_car_parking);
        // Each pair is a picker's TextView id and the index of the popup item to choose: item 2 of
        // the month menu, item 0 of the year menu.
        int[][] pickers = {{R.id.textView_parking_select_month, 2}, {R.id.textView_parking_select_year, 0}};
        for (int[] picker : pickers) {
            parking.findViewById(picker[0]).performClick();
            // The latest popup is the one the click just opened.
            PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
            CharSequence title = popup.getMenu().getItem(picker[1]).getTitle();
            // The item is chosen by calling the popup's click listener with it, the same call a
            // tap on the item leads to.
            shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(picker[1]));
            assertEquals(title.toString(), text(parking, picker[0]));
        }
        // Item 2 of the month menu is March, so the months are listed from January.
        assertEquals("March", text(parking, R.id.textView_parking_select_month));
        parking.findViewById(R.id.imageView_search_Parking).performClick();
        // With no records for the chosen month and year, the search ends in a toast instead of a
        // list.
        assertEquals("No Parking History Found", ShadowToast.getTextOfLatestToast());
    }

    /** Opens the locker screen and waits until the list of lockers has come. */
    private static StudentLockerActivity lockers(HomeActivity home) {
        StudentLockerActivity locker = open(click(home, R.id.relativeLayout_service_locker));
        ListView list = locker.findViewById(R.id.listView_student_lockers);
        // Rows arriving mean the locker list has loaded; the assigned-locker section may still be
        // loading, and tests wait for it separately.
        waitFor(() -> list.getAdapter().getCount() > 0);
        return locker;
    }

    /** Taps the unlock card and confirms with "Open". */
    private static void openMyLocker(StudentLockerActivity locker) {
        locker.findViewById(R.id.cardView_student_locker_unlock).performClick();
        // The confirmation is the latest dialog shown, and checking its message makes sure it is
        // the unlock prompt and not some other dialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Do you want to open this locker right now?",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void lockerLoadsAndOpensTheAssignedLocker() {
        StudentLockerActivity locker = lockers(services("student@diu.example", "student1"));
        // The assigned-locker section only appears once its own data arrives, which can be after
        // the list.
        waitFor(() -> locker.findViewById(R.id.relativeLayout_assigned_locker_hideable).getVisibility() == View.VISIBLE);
        assertEquals("Library Lockers", text(locker, R.id.textView_locker_name));
        assertEquals("Locker Number: 12", text(locker, R.id.textView_locker_number));
        assertEquals("Library Building, Ground Floor", text(locker, R.id.textView_locker_Location));
        ListView list = locker.findViewById(R.id.listView_student_lockers);
        // Row 1 is the second locker group, whose availability reads 0.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Gym Lockers", text(row, R.id.textView_locker_list_name));
        assertEquals("Sports Complex, Entrance", text(row, R.id.textView_locker_list_address));
        assertEquals("0", text(row, R.id.textView_locker_list_availability));

        openMyLocker(locker);
        // The account's assigned-locker record in api.data gains opened_at once the open request
        // is handled, which shows the request arrived before the animation is checked.
        JsonObject assigned = api.data.getAsJsonObject("lockerAssigned").getAsJsonObject("student@diu.example");
        waitFor(() -> assigned.has("opened_at"));
        LottieAnimationView unlocking = locker.findViewById(R.id.lottieAnimation_unlocking1);
        // Progress above zero means the unlock animation has started.
        waitFor(() -> unlocking.getProgress() > 0f);
        // Moving the main looper's clock on by 2.5 seconds lets the animation run close to its end
        // and the screen hide the assigned section.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertTrue(unlocking.getProgress() > 0.9f);
        assertEquals(View.GONE, locker.findViewById(R.id.relativeLayout_assigned_locker_hideable).getVisibility());
    }

    @Test
    public void lockerOpenIsRefusedWithoutAnAssignedLocker() {
        // The DIIT account has no assigned locker, so after idling, its section stays GONE.
        StudentLockerActivity locker = lockers(services("student@diit.example", "student2"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, locker.findViewById(R.id.relativeLayout_assigned_locker_hideable).getVisibility());
        // The unlock card can still be tapped and confirmed, but the open request is refused and a
        // Failed To Open! toast follows.
        openMyLocker(locker);
        waitFor(() -> ShadowToast.showedToast("Failed To Open!"));
    }
}
