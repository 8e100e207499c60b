/*
 * Tests the driver's screen. It shows a start fragment, tagged "start", while no route is running
 * for the driver, and a started fragment, tagged "started", once one is. Each test first sets the
 * driver's entry in the running map of api.data, then logs in and waits for the matching fragment,
 * so the screen opens in a known state. Popup menus and confirm dialogs are driven through
 * Robolectric shadows and the window list, and the main looper is idled afterwards so the work
 * each click posted runs. Some tests leave or stop the screen before the server answers.
 */
package com.lanrerio.bd.daffodil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanrerio.bd.daffodil.driver_login.DriverLoggedIn;
import com.lanrerio.bd.daffodil.network.UserDataStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

public class DriverJobsTest extends AppTestBase {

    /**
     * The login every test uses, which is also the key of the driver's entry in the running map.
     */
    private static final String DRIVER = "driver@transport.example";

    private static JsonObject running() {
        // The running map under driver in api.data is keyed by login; an entry holds the bus, the
        // route and the passengers.
        return api.data.getAsJsonObject("driver").getAsJsonObject("running");
    }

    /** Sets the driver's running route (none where bus is null), logs in and waits for the screen. */
    private static DriverLoggedIn driverHome(String bus, String route) {
        return driverScreen(bus, route).get();
    }

    /** As driverHome, but keeps the screen's controller, so a test can leave the screen. */
    private static ActivityController<DriverLoggedIn> driverScreen(String bus, String route) {
        // Any entry left by an earlier test is removed first, so a null bus opens the start
        // screen.
        running().remove(DRIVER);
        if (bus != null) {
            // One passenger is always added with the route, so a started screen loads one row.
            running().add(DRIVER, JsonParser.parseString("{\"bus\": \"" + bus + "\", \"route\": \"" + route
                    + "\", \"passengers\": [{\"name\": \"Rahim Uddin\", \"user_id\": \"191-15-1001\", \"amount\": \"30\"}]}"));
        }
        // Toasts are cleared so that a test's toast checks see only this screen's toasts.
        ShadowToast.reset();
        ActivityController<DriverLoggedIn> screen = Robolectric.buildActivity(DriverLoggedIn.class, logIn(DRIVER, "driver1")).setup();
        // A null bus expects the start fragment and any bus expects the started one; shown also
        // requires the fragment to be resumed, not merely added.
        waitFor(() -> shown(screen.get(), bus == null ? "start" : "started"));
        return screen;
    }

    private static boolean shown(DriverLoggedIn home, String tag) {
        return home.getSupportFragmentManager().findFragmentByTag(tag) != null
                && home.getSupportFragmentManager().findFragmentByTag(tag).isResumed();
    }

    private static String text(DriverLoggedIn home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    /** Clicks the item of this title in the popup menu on screen. */
    private static void pick(String title) {
        // mViews is the window manager's private list of window root views. The last one is the
        // topmost window, which is the popup menu just opened.
        List<View> windows = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        ListView list = listIn(windows.get(windows.size() - 1));
        for (int i = 0; i < list.getCount(); i++) {
            if (((MenuItem) list.getItemAtPosition(i)).getTitle().toString().equals(title)) {
                list.performItemClick(null, i, i);
            }
        }
        // Idling the main looper runs the work that the item click posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ListView listIn(View view) {
        // A depth-first search of the view tree, returning the first ListView found, or null when
        // there is none.
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = listIn(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    /**
     * Presses the positive button of the latest dialog, then idles the looper so its action runs.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ListView passengers(DriverLoggedIn home, int count) {
        ListView list = home.findViewById(R.id.listView_driver_passenger_list);
        // The wait holds until both the count and the visibility match.
        waitFor(() -> list.getCount() == count && list.getVisibility() == View.VISIBLE);
        return list;
    }

    @Test
    public void loginShowsTheScreenOfTheRouteStatus() {
        DriverLoggedIn home = driverHome(null, null);
        // "..." is the bus label before any bus is picked.
        assertEquals("...", text(home, R.id.textView_driver_select_bus));
        // buses and routes are static lists on DriverLoggedIn: two buses, and route 1 is Uttara -
        // Main Campus.
        assertEquals(2, DriverLoggedIn.buses.size());
        assertEquals("Uttara - Main Campus", DriverLoggedIn.routes.get(1).getName());
        new UserDataStore(home, "SIGNOUT");
        // Bus 8 and route 22 show as Surjomukhi 2 and Uttara - Main Campus.
        home = driverHome("8", "22");
        assertEquals("Surjomukhi 2", text(home, R.id.textView_driver_bus_name));
        assertEquals("Uttara - Main Campus", text(home, R.id.textView_route_started_route));
    }

    @Test
    public void pickBusAndRouteAndStartIt() {
        DriverLoggedIn home = driverHome(null, null);
        home.findViewById(R.id.textView_driver_select_bus).performClick();
        pick("Surjomukhi 2");
        home.findViewById(R.id.textView_driver_select_route).performClick();
        pick("Dhanmondi - Main Campus");
        home.findViewById(R.id.cardView_driver_start_route).performClick();
        waitFor(() -> shown(home, "started"));
        assertEquals("Route Started", ShadowToast.getTextOfLatestToast());
        // The picked names reach the server as ids: Surjomukhi 2 is bus 8 and Dhanmondi - Main
        // Campus is route 21.
        assertEquals("8", running().getAsJsonObject(DRIVER).get("bus").getAsString());
        assertEquals("21", running().getAsJsonObject(DRIVER).get("route").getAsString());
        assertEquals("Surjomukhi 2", text(home, R.id.textView_driver_bus_name));
        assertEquals("Dhanmondi - Main Campus", text(home, R.id.textView_route_started_route));
        // A route that was just started has no passengers yet.
        passengers(home, 0);
    }

    @Test
    public void startingWithoutABusAsksForBoth() {
        DriverLoggedIn home = driverHome(null, null);
        // Only a route is picked. Without a bus, the start is refused with a toast and no running
        // entry is made.
        home.findViewById(R.id.textView_driver_select_route).performClick();
        pick("Dhanmondi - Main Campus");
        home.findViewById(R.id.cardView_driver_start_route).performClick();
        assertEquals("Please, select bus and route.", ShadowToast.getTextOfLatestToast());
        assertNull(running().get(DRIVER));
    }

    @Test
    public void passengersLoadAndRefreshReloads() {
        DriverLoggedIn home = driverHome("7", "21");
        // getView with no recycled view builds row 0 straight from the adapter, so no layout pass
        // is needed.
        View row = passengers(home, 1).getAdapter().getView(0, null, null);
        assertEquals("Rahim Uddin", ((TextView) row.findViewById(R.id.textView_passenger_name)).getText().toString());
        assertEquals("191-15-1001", ((TextView) row.findViewById(R.id.textView_passenger_user_id)).getText().toString());
        assertEquals("30", ((TextView) row.findViewById(R.id.textView_passenger_amount)).getText().toString());
        // A second passenger is added to the server's data; only the refresh card brings it into
        // the list.
        running().getAsJsonObject(DRIVER).getAsJsonArray("passengers").add(JsonParser.parseString(
                "{\"name\": \"Karim Hasan\", \"user_id\": \"DIIT-2002\", \"amount\": \"25\"}"));
        home.findViewById(R.id.cardView_driver_refresh).performClick();
        row = passengers(home, 2).getAdapter().getView(1, null, null);
        assertEquals("Karim Hasan", ((TextView) row.findViewById(R.id.textView_passenger_name)).getText().toString());
    }

    /** Starts the route on the start screen, or ends it on the started screen. */
    private static void startOrEndTheRoute(DriverLoggedIn home) {
        // Whether the start fragment is shown decides which action runs, so one helper serves both
        // states.
        if (shown(home, "start")) {
            home.findViewById(R.id.textView_driver_select_bus).performClick();
            pick("Surjomukhi 2");
            home.findViewById(R.id.textView_driver_select_route).performClick();
            pick("Dhanmondi - Main Campus");
            home.findViewById(R.id.cardView_driver_start_route).performClick();
        } else {
            home.findViewById(R.id.cardView_driver_end_route).performClick();
            // Ending the route asks for confirmation first.
            confirm();
        }
    }

    @Test
    public void aPassengerWithoutAnIdIsLeftOutAndTheOthersKeepTheirRows() {
        DriverLoggedIn home = driverHome("7", "21");
        passengers(home, 1);
        JsonArray list = running().getAsJsonObject(DRIVER).getAsJsonArray("passengers");
        // The first passenger loses user_id and a full second passenger is added. After the
        // refresh, only the second one shows, now at row 0.
        list.get(0).getAsJsonObject().remove("user_id");
        list.add(JsonParser.parseString("{\"name\": \"Karim Hasan\", \"user_id\": \"DIIT-2002\", \"amount\": \"25\"}"));
        home.findViewById(R.id.cardView_driver_refresh).performClick();
        View row = passengers(home, 1).getAdapter().getView(0, null, null);
        assertEquals("Karim Hasan", ((TextView) row.findViewById(R.id.textView_passenger_name)).getText().toString());
        assertEquals("DIIT-2002", ((TextView) row.findViewById(R.id.textView_passenger_user_id)).getText().toString());
        assertEquals("25", ((TextView) row.findViewById(R.id.textView_passenger_amount)).getText().toString());
    }

    /** Starts a route, ends it, and refreshes a refused report, each time leaving the screen before the answer comes. */
    @Test
    public void routeAnswersReachALeftScreen() {
        ActivityController<DriverLoggedIn> screen = driverScreen(null, null);
        startOrEndTheRoute(screen.get());
        leave(screen);   // without the mend: NullPointerException from Toast.makeText(null, ...)
        // The start reached the server even though the screen was gone.
        assertEquals("8", running().getAsJsonObject(DRIVER).get("bus").getAsString());
        screen = driverScreen("7", "21");
        startOrEndTheRoute(screen.get());
        leave(screen);   // without the mend: NullPointerException from getActivity().getSupportFragmentManager()
        // Likewise, the end removed the running entry.
        assertNull(running().get(DRIVER));
        screen = driverScreen("7", "21");
        // With the session ended, the refresh that follows is refused.
        endSession(screen.get());
        screen.get().findViewById(R.id.cardView_driver_refresh).performClick();
        leave(screen);   // without the mend: NullPointerException from Toast.makeText(null, ...)
    }

    private void leave(ActivityController<DriverLoggedIn> screen) {
        // The screen is taken down through pause, stop and destroy, and the answers still in
        // flight are awaited only afterwards.
        screen.pause().stop().destroy();
        awaitRequests();
    }

    /** Starts a route, then ends it, each time stopping the screen (home pressed) before the answer comes; back, it shows the new state. */
    @Test
    public void routeAnswersReachAStoppedScreen() {
        ActivityController<DriverLoggedIn> screen = driverScreen(null, null);
        startOrEndTheRoute(screen.get());
        stopAndComeBack(screen);   // without the mend: IllegalStateException, a commit after onSaveInstanceState
        waitFor(() -> shown(screen.get(), "started"));
        startOrEndTheRoute(screen.get());
        stopAndComeBack(screen);   // the same, from the end route answer
        waitFor(() -> shown(screen.get(), "start"));
    }

    private void stopAndComeBack(ActivityController<DriverLoggedIn> screen) {
        // The answer comes while the screen is stopped; restart and resume then bring it back, as
        // returning from the home screen does.
        screen.pause().stop();
        awaitRequests();
        screen.restart().resume();
    }

    @Test
    public void endTheRoute() {
        DriverLoggedIn home = driverHome("7", "21");
        home.findViewById(R.id.cardView_driver_end_route).performClick();
        confirm();
        waitFor(() -> shown(home, "start"));
        assertNull(running().get(DRIVER));
        // Ending the route leaves the bus label at "...", as on a fresh start screen.
        assertEquals("...", text(home, R.id.textView_driver_select_bus));
    }

    @Test
    public void signOutFromEitherScreen() {
        // Index 0 is the start screen with its menu0 button; index 1 is the started screen on bus
        // 7 with its own menu button.
        String[] buses = {null, "7"};
        int[] menus = {R.id.imageButton_driver_appBar_menu0, R.id.imageButton_driver_appBar_menu};
        for (int i = 0; i < 2; i++) {
            DriverLoggedIn home = driverHome(buses[i], "21");
            // The token is read before signing out, so the test can check afterwards that the
            // server no longer accepts it.
            String token = new UserDataStore(home, "GET").getToken();
            home.findViewById(menus[i]).performClick();
            pick("Sign Out");
            confirm();
            waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
            assertEquals(StartingActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
            assertTrue(home.isFinishing());
            assertFalse(api.signedIn(token));
            // After sign-out, the store's token reads the text "false".
            assertEquals("false", new UserDataStore(home, "GET").getToken());
        }
    }

    @Test
    public void backTwiceLeaves() {
        DriverLoggedIn home = driverHome(null, null);
        // The first press only warns. The second press finishes the screen and starts the home
        // launcher through a CATEGORY_HOME intent.
        home.onBackPressed();
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
        assertTrue(shadowOf(home).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void backAfterTheIntervalOnlyWarnsAgain() {
        DriverLoggedIn home = driverHome(null, null);
        home.onBackPressed();
        // 2000 ms of looper time pass between the presses, so the second press counts as a first
        // one again and only warns.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        home.onBackPressed();
        assertFalse(home.isFinishing());
    }
}
