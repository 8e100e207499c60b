/*
 * Tests the wallet page, the virtual ID page and the profile screen in Robolectric against the
 * JSON that the API stub keeps in memory. Tests that change server data first clone the seeded
 * student under a login of their own with newStudent. The balance, card status or card list they
 * edit then belongs only to that clone, and the seeded student stays as other tests expect, since
 * this class restores nothing afterwards. The home helper waits until card status and balance have
 * left their placeholder texts before a test reads or clicks anything.
 */
package com.lanrerio.bd.daffodil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The wallet page, the virtual ID page and the profile screen, against the stand-in. */
public class WalletJobsTest extends AppTestBase {

    /** A student like the seeded one, with a copy of its wallet, under a login id of its own. */
    static String newStudent(String login) {
        // The deep copy keeps edits to the new user off the seeded one. "devices" is removed so
        // the clone carries none of the seeded user's sign-in entries; signIn creates the array
        // again when it is missing.
        JsonObject user = api.user("student@diu.example").deepCopy();
        user.addProperty("login", login);
        user.remove("devices");
        api.addUser(user);
        // Wallet accounts are keyed by login. Copying the seeded student's account gives the clone
        // the same balance, "1250.50", and card "True".
        JsonObject accounts = wallet();
        accounts.add(login, accounts.getAsJsonObject("student@diu.example").deepCopy());
        return login;
    }

    /**
     * Returns the live accounts object, so an edit here is what the next wallet request is
     * answered with.
     */
    static JsonObject wallet() {
        return api.data.getAsJsonObject("wallet").getAsJsonObject("accounts");
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Goes through the decor view so that activities and list rows share the same lookup.
     */
    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** Logs in and waits for the wallet page's profile and balance. */
    private static HomeActivity home(String login) {
        // The password is fixed as "student1", so this helper only fits logins that take that
        // password, as the seeded student and its clones do.
        HomeActivity home = open(logIn(login, "student1"));
        // "------" and "0.00" are the texts shown before data arrives. Waiting on both means both
        // the profile and the balance answers have been applied. A user whose real balance is 0.00
        // would never satisfy this.
        waitFor(() -> !text(home, R.id.textView_cardStatus_w).equals("------")
                && !text(home, R.id.user_balance).equals("0.00"));
        return home;
    }

    /** Types the password into the card status dialog and presses its done button. */
    private static void changeCard(Dialog dialog, String password) {
        ((EditText) dialog.findViewById(R.id.editText_status_change_password)).setText(password);
        dialog.findViewById(R.id.btn_status_change_done).performClick();
    }

    @Test
    public void walletShowsProfileCardStatusAndBalance() {
        HomeActivity home = home("student@diu.example");
        assertEquals("Rahim Uddin", text(home, R.id.textView_username_wallet_profile));
        assertEquals("191-15-1001", text(home, R.id.textView_userMail_w));
        assertEquals("Active", text(home, R.id.textView_cardStatus_w));
        assertEquals("1250.50", text(home, R.id.user_balance));
    }

    @Test
    public void reloadReadsTheBalanceAgain() {
        String login = newStudent("wallet-reload@diu.example");
        HomeActivity home = home(login);
        // The server balance changes only after the page has loaded, so 75.25 can only appear
        // through a fresh request made by the reload click.
        wallet().getAsJsonObject(login).addProperty("balance", "75.25");
        home.findViewById(R.id.balance_reload_layout).performClick();
        waitFor(() -> text(home, R.id.user_balance).equals("75.25"));
    }

    @Test
    public void rightPasswordFlipsTheCardStatus() {
        String login = newStudent("wallet-card@diu.example");
        HomeActivity home = home(login);
        home.findViewById(R.id.textView_cardStatus_w).performClick();
        // The correct password turns the card from Active to Inactive. The server's "card" field
        // and the "mCard" entry in USERDATA preferences both become "False", and a "Done" dialog
        // follows.
        changeCard(ShadowAlertDialog.getLatestAlertDialog(), "student1");
        waitFor(() -> text(home, R.id.textView_cardStatus_w).equals("Inactive"));
        assertEquals("Done", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals("False", wallet().getAsJsonObject(login).get("card").getAsString());
        assertEquals("False", home.getSharedPreferences("USERDATA", 0).getString("mCard", null));
    }

    @Test
    public void wrongPasswordKeepsTheCardStatus() {
        String login = newStudent("wallet-wrong@diu.example");
        HomeActivity home = home(login);
        home.findViewById(R.id.textView_cardStatus_w).performClick();
        AlertDialog change = ShadowAlertDialog.getLatestAlertDialog();
        changeCard(change, "student9");
        // Right after the click the latest dialog is still the password dialog. The wait therefore
        // asks for a different dialog, titled "Failed!", before the checks below run.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != change
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString().equals("Failed!"));
        assertEquals("Password Incorrect.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("Active", text(home, R.id.textView_cardStatus_w));
        assertEquals("True", wallet().getAsJsonObject(login).get("card").getAsString());
    }

    @Test
    public void myQrCodeHoldsTheUserId() throws Exception {
        HomeActivity home = home("student@diu.example");
        home.findViewById(R.id.relativeLayout_scan_me).performClick();
        ImageView qr = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.imageView_qr_show);
        Bitmap bitmap = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        // Copies the bitmap's ARGB pixels, hands them to ZXing's luminance source and binarizer,
        // and decodes the QR code. The text must be the student id shown on the wallet page.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        assertEquals("191-15-1001", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText());
    }

    @Test
    public void recentActivitiesListDatesNamesAndIcons() {
        HomeActivity home = home("student@diu.example");
        ListView list = home.findViewById(R.id.listView1);
        // Two recent activities are expected. Row 0's date has minutes but no seconds, and its
        // icon is ic_recent_activity.
        waitFor(() -> list.getAdapter().getCount() == 2);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Recharge at Agent Booth 3", text(row, R.id.textView_recent_activity_name));
        assertEquals("2024-03-02 09:15", text(row, R.id.textView_recent_activity_date));
        ImageView icon = row.findViewById(R.id.imageView_recent_activity_icon);
        assertEquals(R.drawable.ic_recent_activity, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals("Cafeteria payment", text(list.getAdapter().getView(1, null, list), R.id.textView_recent_activity_name));
    }

    @Test
    public void virtualIdPageListsOneImagePerCard() {
        HomeActivity home = home("student@diu.example");
        home.findViewById(R.id.fragment_pager_virtual_id).performClick();
        // The RecyclerView may not exist until the virtual ID page is inflated, hence the null
        // check before counting its two cards.
        waitFor(() -> home.findViewById(R.id.recyclerView_merchant_list) != null
                && ((RecyclerView) home.findViewById(R.id.recyclerView_merchant_list)).getChildCount() == 2);
        RecyclerView cards = home.findViewById(R.id.recyclerView_merchant_list);
        // each card's picture arrives from its address
        waitFor(() -> ((ImageView) cards.getChildAt(0).findViewById(R.id.imageViewPerLayout)).getDrawable() != null
                && ((ImageView) cards.getChildAt(1).findViewById(R.id.imageViewPerLayout)).getDrawable() != null);
    }

    @Test
    public void noVirtualCardShowsItsNotice() {
        String login = newStudent("wallet-nocard@diu.example");
        // An empty "cards" array on the clone's account leads to the notice view and the "No
        // Virtual Card found." toast.
        wallet().getAsJsonObject(login).add("cards", new JsonArray());
        HomeActivity home = home(login);
        home.findViewById(R.id.fragment_pager_virtual_id).performClick();
        waitFor(() -> home.findViewById(R.id.tv_no_virtual_card) != null
                && home.findViewById(R.id.tv_no_virtual_card).getVisibility() == View.VISIBLE);
        assertEquals("No Virtual Card found.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void profileShowsTheUserAndChangesTheCardStatus() {
        String login = newStudent("wallet-profile@diu.example");
        HomeActivity home = home(login);
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_profile, 0);
        ProfileActivity profile = open(shadowOf(home).getNextStartedActivity());
        waitFor(() -> text(profile, R.id.textView_profile_DOB).equals("2001-04-15"));
        assertEquals("Rahim Uddin", text(profile, R.id.textView_username));
        assertEquals("Card Status: Active", text(profile, R.id.textView_profile_status_change));
        assertEquals("House 12, Road 4, Dhanmondi, Dhaka", text(profile, R.id.textView_profile_address));
        assertEquals("Karim Uddin", text(profile, R.id.textView_profile_fatherSname));
        profile.findViewById(R.id.textView_profile_status_change).performClick();
        // On the profile screen the card dialog is read as a plain Dialog. The same password flow
        // then sets the label to "Card Status: Inactive" and stores "False" on the server and in
        // preferences.
        changeCard(ShadowDialog.getLatestDialog(), "student1");
        waitFor(() -> text(profile, R.id.textView_profile_status_change).equals("Card Status: Inactive"));
        assertEquals("False", wallet().getAsJsonObject(login).get("card").getAsString());
        assertEquals("False", profile.getSharedPreferences("USERDATA", 0).getString("mCard", null));
    }

    @Test
    public void walletAndVirtualIdLeftBeforeFailedAnswers() {
        // The login intent is built before endSession runs, so the home screen opens and sends its
        // requests after the session has ended. openAndLeave then opens the virtual ID page and
        // leaves the screen before those answers arrive.
        Intent intent = logIn("student@diu.example", "student1");
        endSession(RuntimeEnvironment.getApplication());
        openAndLeave(intent, home -> home.findViewById(R.id.fragment_pager_virtual_id).performClick());
    }
}
