/*
 * Checks logging in and out through the base class's logIn, open, api and waitFor. A student
 * reaches HomeActivity with their name and email in the drawer header, and a wrong password gets a
 * toast and leaves the stored token reading "false". Each other kind of account lands on its own
 * home screen, and signing out from the drawer ends the token on the api side and returns to
 * StartingActivity.
 */
package com.lanrerio.bd.daffodil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.lanrerio.bd.daffodil.dic_dis.DICorDISDashBoardActivity;
import com.lanrerio.bd.daffodil.driver_login.DriverLoggedIn;
import com.lanrerio.bd.daffodil.guest_logIn.ActivityGuestLoggedIn;
import com.lanrerio.bd.daffodil.network.UserDataStore;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestBase {

    @Test
    public void studentLogsInToTheHomeScreen() {
        Intent home = logIn("student@diu.example", "student1");
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        HomeActivity activity = open(home);
        NavigationView nav = activity.findViewById(R.id.nav_view);
        assertEquals("Rahim Uddin", ((TextView) nav.getHeaderView(0).findViewById(R.id.navigation_header_uName)).getText().toString());
        assertEquals("student@diu.example", ((TextView) nav.getHeaderView(0).findViewById(R.id.navigation_header_uEmail)).getText().toString());
    }

    @Test
    public void wrongPasswordStaysOnTheForm() {
        // A failed login yields no intent, and the stored token reads as the string "false", the
        // same value the sign-out test expects.
        assertNull(logIn("student@diu.example", "wrong"));
        assertEquals("Invalid login id or password", ShadowToast.getTextOfLatestToast());
        assertEquals("false", new UserDataStore(RuntimeEnvironment.getApplication(), "GET").getToken());
    }

    @Test
    public void eachTypeLandsOnItsHome() {
        // The college and school accounts both expect the same dashboard activity.
        String[][] users = {{"driver@transport.example", "driver1", DriverLoggedIn.class.getName()},
                {"guest@example.com", "guest1", ActivityGuestLoggedIn.class.getName()},
                {"college@dic.example", "college1", DICorDISDashBoardActivity.class.getName()},
                {"school@dis.example", "school1", DICorDISDashBoardActivity.class.getName()}};
        for (String[] user : users) {
            // A UserDataStore is built with "SIGNOUT" before each login. The assert message is the
            // email, so a failure names the account that landed elsewhere.
            new UserDataStore(RuntimeEnvironment.getApplication(), "SIGNOUT");
            assertEquals(user[0], user[2], logIn(user[0], user[1]).getComponent().getClassName());
        }
    }

    @Test
    public void signOutFromTheDrawerEndsTheToken() {
        HomeActivity home = open(logIn("student@diu.example", "student1"));
        String token = new UserDataStore(home, "GET").getToken();
        assertTrue(api.signedIn(token));
        NavigationView nav = home.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.nav_sign_out, 0);
        // The sign-out start is not queued as soon as the menu action returns, so waitFor polls.
        // peekNextStartedActivity leaves the intent queued for the next line to take.
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        assertEquals(StartingActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertFalse(api.signedIn(token));
        assertEquals("false", new UserDataStore(home, "GET").getToken());
        // Opening the start screen after sign-out must start nothing, meaning no jump straight to
        // a home screen.
        StartingActivity start = open(new Intent(home, StartingActivity.class));
        assertNull(shadowOf(start).getNextStartedActivity());
    }
}
