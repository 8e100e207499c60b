/*
 * Robolectric tests of the security screen, the signed-in devices list and the FAQ, each reached
 * through the home drawer after a login. Password and device tests work on their own login from
 * newStudent and check the result both on screen and in the server data, through api.user and
 * api.signedIn. A UserDataStore built with "SIGNOUT" drops the local session between logins. The
 * FAQ test adds a malformed entry to the shared data and takes it out in finally.
 */
package com.lanrerio.bd.daffodil;

import static com.lanrerio.bd.daffodil.WalletJobsTest.newStudent;
import static com.lanrerio.bd.daffodil.WalletJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lanrerio.bd.daffodil.in_app_settings.ActivitySignedInDevices;
import com.lanrerio.bd.daffodil.network.UserDataStore;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The security screen, the signed-in devices and the FAQ, against the stand-in. */
public class SecurityJobsTest extends AppTestBase {

    /** Logs in and opens a drawer item's screen. */
    private static <T extends Activity> T fromDrawer(String login, String password, int item) {
        HomeActivity home = open(logIn(login, password));
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        // The menu action starts the screen; the next started activity is opened and returned as
        // the caller's type.
        return open(shadowOf(home).getNextStartedActivity());
    }

    /** Fills the change password dialog of the security screen and presses its OK button. */
    private static void changePassword(Activity security, String current, String next) {
        security.findViewById(R.id.textView_security_activity_change_pass).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editText_security_change_pass_curr_pass)).setText(current);
        ((EditText) dialog.findViewById(R.id.editText_security_change_pass_new_pass)).setText(next);
        ((EditText) dialog.findViewById(R.id.editText_security_change_pass_new_pass_conf)).setText(next);
        dialog.findViewById(R.id.btn_security_change_pass_ok).performClick();
        // The answer is a different dialog, an AlertDialog, so the wait ends only when it replaces
        // the entry dialog as the latest.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog() != dialog);
    }

    private static String dialogMessage() {
        // Reads the message of whatever dialog came last, which after changePassword is the
        // server's answer.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void changedPasswordLogsIn() {
        String login = newStudent("security-password@diu.example");
        Activity security = fromDrawer(login, "student1", R.id.nav_security);
        changePassword(security, "student1", "fresh-pass");
        assertEquals("Password Successfully Changed.", dialogMessage());
        // The local session is dropped before each logIn, so logging in asks the server again.
        new UserDataStore(security, "SIGNOUT");
        assertNotNull(logIn(login, "fresh-pass"));
        new UserDataStore(security, "SIGNOUT");
        // null from logIn is a refused login: the old password no longer works.
        assertNull(logIn(login, "student1"));
    }

    @Test
    public void wrongCurrentPasswordIsRefused() {
        String login = newStudent("security-wrong@diu.example");
        Activity security = fromDrawer(login, "student1", R.id.nav_security);
        changePassword(security, "student9", "fresh-pass");
        assertEquals("Password Incorrect.", dialogMessage());
        // The server's record still holds the old password.
        assertEquals("student1", api.user(login).get("password").getAsString());
    }

    @Test
    public void signedInDevicesAreListedAndAllSignedOut() {
        String login = newStudent("security-devices@diu.example");
        // This first login is signed out only locally, so the login in fromDrawer adds a second
        // device and the list shows 2.
        logIn(login, "student1");
        new UserDataStore(RuntimeEnvironment.getApplication(), "SIGNOUT");
        Activity security = fromDrawer(login, "student1", R.id.nav_security);
        security.findViewById(R.id.textView_security_signed_in_devices).performClick();
        ActivitySignedInDevices devices = open(shadowOf(security).getNextStartedActivity());
        ListView list = devices.findViewById(R.id.listView_signed_in_devices);
        waitFor(() -> list.getAdapter().getCount() == 2);
        JsonArray signedIn = api.user(login).getAsJsonArray("devices").deepCopy();
        // getView builds row 1 directly, so it need not be on screen.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Android", text(row, R.id.textView_signed_in_device_name));
        // The time shown comes from the server's record for the second device.
        assertEquals("Signed In Time: " + signedIn.get(1).getAsJsonObject().get("time").getAsString(),
                text(row, R.id.textView_signed_in_device_time));
        assertEquals("Location: Dhaka, Bangladesh", text(row, R.id.textView_signed_in_device_location));
        devices.findViewById(R.id.security_signed_in_all_out).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Signing all out leaves for StartingActivity once the answer arrives, so the wait is on
        // the next started activity.
        waitFor(() -> shadowOf(devices).peekNextStartedActivity() != null);
        assertEquals(StartingActivity.class.getName(), shadowOf(devices).getNextStartedActivity().getComponent().getClassName());
        for (JsonElement device : signedIn) {
            // Checked on the copy taken before signing out, so every token that was listed is
            // tested.
            assertFalse(api.signedIn(device.getAsJsonObject().get("token").getAsString()));
        }
        assertEquals("false", new UserDataStore(devices, "GET").getToken());
    }

    @Test
    public void faqShowsTheEntriesBeforeAMalformedOne() {
        JsonArray faqs = api.data.getAsJsonObject("wallet").getAsJsonArray("faq");
        JsonObject malformed = faqs.get(0).getAsJsonObject().deepCopy();
        malformed.remove("like");
        // The copy lacks "like" and is appended last, after the two good entries.
        faqs.add(malformed);
        try {
            ListView list = fromDrawer("student@diu.example", "student1", R.id.nav_faq).findViewById(R.id.listView_faq_list);
            // The test passes when the two entries before the malformed one show.
            waitFor(() -> list.getChildCount() == 2);
        } finally {
            faqs.remove(faqs.size() - 1);
        }
    }

    @Test
    public void faqAnswersShowAndHideOnTap() {
        Activity faq = fromDrawer("student@diu.example", "student1", R.id.nav_faq);
        ListView list = faq.findViewById(R.id.listView_faq_list);
        waitFor(() -> list.getChildCount() == 2);
        View row = list.getChildAt(0);
        assertEquals("How do I recharge my card?", text(row, R.id.textView_faq_question));
        assertEquals("At any agent booth on the campus.", text(row, R.id.textView_faq_answer));
        View answer = row.findViewById(R.id.linearLayout_faq_hideable);
        // Answers start hidden, and the first tap shows one at once.
        assertEquals(View.GONE, answer.getVisibility());
        row.findViewById(R.id.linearLayout_faq_selectable).performClick();
        assertEquals(View.VISIBLE, answer.getVisibility());
        // The 500 ms let any running animation end before the second tap, and again before the
        // hidden state is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        row.findViewById(R.id.linearLayout_faq_selectable).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.GONE, answer.getVisibility());
    }
}
