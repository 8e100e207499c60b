/*
 * Covers the fee payment flows for each kind of payer: DIU and DIIT students, a guest, a college
 * and a school. Every flow ends on ActivityTuitionFee, where a bank is chosen and an amount is
 * set, and then on WebViewForPayment. The URL that page loads must be the gateway page of the
 * newest entry in feePayments of api.data. Charge and total texts are checked against worked sums,
 * and the school list is checked against row recycling. Several tests turn or leave the screen, or
 * end the session, before an answer comes, to show that those answers land without an exception.
 */
package com.lanrerio.bd.daffodil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lanrerio.bd.daffodil.dic_dis.DICorDISDashBoardActivity;
import com.lanrerio.bd.daffodil.dic_dis.DISTuitionFeesActivity;
import com.lanrerio.bd.daffodil.dic_dis.InvoiceDis.ActivityDisInvoice;
import com.lanrerio.bd.daffodil.guest_logIn.ActivityGuestLoggedIn;
import com.lanrerio.bd.daffodil.tuition_fees.ActivityTuitionFee;
import com.lanrerio.bd.daffodil.webs.WebViewForPayment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class FeesJobsTest extends AppTestBase {

    /** Runs the main looper on for a while, so animations and layout passes end. */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Waits for the bank list and taps the bank of that name. */
    static void chooseBank(ActivityTuitionFee activity, String name) {
        // The list must exist and hold an item before settle lets its rows lay out. Only laid-out
        // rows are children, so a bank below the screen's edge is not found and the AssertionError
        // at the end is thrown.
        waitFor(() -> activity.findViewById(R.id.recyclerView_tuition_fee_bank) != null
                && ((RecyclerView) activity.findViewById(R.id.recyclerView_tuition_fee_bank)).getAdapter().getItemCount() > 0);
        settle();
        RecyclerView banks = activity.findViewById(R.id.recyclerView_tuition_fee_bank);
        for (int i = 0; i < banks.getChildCount(); i++) {
            View row = banks.getChildAt(i);
            if (((TextView) row.findViewById(R.id.textView_tuition_fee_bank_name)).getText().toString().equals(name)) {
                // settle after the click lets the bank's amount views come in before the caller
                // reads them.
                row.performClick();
                settle();
                return;
            }
        }
        throw new AssertionError("no bank " + name);
    }

    /** Taps continue on the amount screen and returns the payment page it opens. */
    private static WebViewForPayment submit(ActivityTuitionFee activity) {
        // No confirm dialog is clicked here, so submit suits only the flows, such as the guest's
        // and the college's, whose continue starts the payment page directly; the DIU flows click
        // the dialog's positive button themselves.
        activity.findViewById(R.id.cardView_tuition_fee_continue).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // The amount screen finishes as it starts the payment page.
        assertTrue(activity.isFinishing());
        return open(shadowOf(activity).getNextStartedActivity());
    }

    static JsonObject lastPayment() {
        JsonArray payments = api.data.getAsJsonArray("feePayments");
        // The newest payment is at the end of the array.
        return payments.get(payments.size() - 1).getAsJsonObject();
    }

    /** The gateway page that the payment screen shows, which is the last payment's, unpaid. */
    static void assertGatewayPage(WebViewForPayment page) {
        // Robolectric's shadow records the last URL loaded into the WebView. The expected URL ends
        // with the id of the newest payment, so a page for any other payment fails here.
        String url = shadowOf((WebView) page.findViewById(R.id.webView_loader)).getLastLoadedUrl();
        assertEquals("https://api.fees-portal.example/pay/" + lastPayment().get("id").getAsString(), url);
        assertEquals("unpaid", lastPayment().get("status").getAsString());
    }

    /** Opens tuition fees from the home screen's pay tab. */
    static ActivityTuitionFee studentTuition(String login, String password) {
        return open(tuitionIntent(login, password));
    }

    /** Logs in and taps tuition fees on the home screen's pay tab; returns the intent of the screen it starts. */
    private static Intent tuitionIntent(String login, String password) {
        // The intent is taken before the tuition screen is built, so a caller can end the session
        // or build the screen itself, as bankListLeftBeforeAFailedAnswer and turnableTuition do.
        HomeActivity home = open(logIn(login, password));
        home.findViewById(R.id.fragment_pager_pay).performClick();
        home.findViewById(R.id.tuition_fees_service_panel_hideable).performClick();
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void diuStudentPaysThroughTheChosenBank() {
        ActivityTuitionFee tuition = studentTuition("student@diu.example", "student1");
        chooseBank(tuition, "DBBL Nexus");
        assertEquals("DBBL Nexus", text(tuition, R.id.textView_bank_info_bank_name));
        ((EditText) tuition.findViewById(R.id.editText_bank_info_enter_amount)).setText("1000");
        // DBBL takes 1.5% of the amount
        assertEquals("Service Charge: 15", text(tuition, R.id.textView_bank_info_bank_charge));
        // 1000 plus the 15 service charge gives 1015.
        assertEquals("Total Amount: 1015", text(tuition, R.id.textView_bank_info_total_amount));
        // Continue opens a confirm dialog first; the payment is sent only when its positive button
        // is pressed.
        tuition.findViewById(R.id.cardView_tuition_fee_continue).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(tuition).peekNextStartedActivity() != null);
        WebViewForPayment page = open(shadowOf(tuition).getNextStartedActivity());
        assertGatewayPage(page);
        assertEquals("student@diu.example", lastPayment().get("login").getAsString());
        assertEquals(1000, lastPayment().get("amount").getAsInt());
        // DBBL Nexus is recorded under bank_id 1.
        assertEquals("1", lastPayment().get("bank_id").getAsString());
    }

    @Test
    public void refusedAmountSendsNothing() {
        ActivityTuitionFee tuition = studentTuition("student@diu.example", "student1");
        chooseBank(tuition, "bKash");
        int payments = api.data.getAsJsonArray("feePayments").size();
        EditText amount = tuition.findViewById(R.id.editText_bank_info_enter_amount);
        // The empty text, 49 and a lone dot each leave the total at 0, and none of them may open
        // the confirm dialog, start a screen or add a payment.
        for (String typed : new String[] {"", "49", "."}) {
            amount.setText(typed);
            assertEquals("Total Amount: 0", text(tuition, R.id.textView_bank_info_total_amount));
            tuition.findViewById(R.id.cardView_tuition_fee_continue).performClick();
            settle();
        }
        // If the latest dialog is not an AlertDialog, no confirm dialog opened in any of the three
        // tries.
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertNull(shadowOf(tuition).getNextStartedActivity());
        assertEquals(payments, api.data.getAsJsonArray("feePayments").size());
    }

    @Test
    public void gatewayRefusalShowsItsMessage() {
        ActivityTuitionFee tuition = studentTuition("student@diu.example", "student1");
        chooseBank(tuition, "Visa / MasterCard");
        // the card gateway is withdrawn while the payer is on the amount screen
        JsonArray banks = api.data.getAsJsonObject("feeBanks").getAsJsonArray("student/Diu");
        // The card gateway is the last entry, so removing it and adding it back at the end
        // restores the list in its order.
        JsonElement card = banks.remove(banks.size() - 1);
        try {
            ((EditText) tuition.findViewById(R.id.editText_bank_info_enter_amount)).setText("1000");
            tuition.findViewById(R.id.cardView_tuition_fee_continue).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The refusal's message is shown as a toast, and the screen neither starts the payment
            // page nor finishes.
            waitFor(() -> "This gateway is not available to you.".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            banks.add(card);
        }
        assertNull(shadowOf(tuition).getNextStartedActivity());
        assertFalse(tuition.isFinishing());
    }

    @Test
    public void bankListLeftBeforeAFailedAnswer() {
        // The intent is taken while the session is live. Ending the session afterwards makes the
        // bank list request fail, and openAndLeave leaves the screen before that failure comes.
        Intent tuition = tuitionIntent("student@diu.example", "student1");
        endSession(RuntimeEnvironment.getApplication());
        openAndLeave(tuition);   // without the mend: NullPointerException from the dialog's null activity
    }

    /** Opens tuition fees from the home screen's pay tab, in a screen that the test can turn. */
    private static ActivityController<ActivityTuitionFee> turnableTuition(String login, String password) {
        return Robolectric.buildActivity(ActivityTuitionFee.class, tuitionIntent(login, password)).setup();
    }

    @Test
    public void paymentAnswersReachATurnedScreen() {
        ActivityController<ActivityTuitionFee> screen = turnableTuition("student@diu.example", "student1");
        int payments = api.data.getAsJsonArray("feePayments").size();
        // a payment taken, then one refused, each answered after the phone turned
        for (boolean refused : new boolean[] {false, true}) {
            ActivityTuitionFee tuition = screen.get();
            chooseBank(tuition, "DBBL Nexus");
            ((EditText) tuition.findViewById(R.id.editText_bank_info_enter_amount)).setText("1000");
            if (refused) {
                // With the session ended, this round's payment request is refused.
                endSession(tuition);
            }
            tuition.findViewById(R.id.cardView_tuition_fee_continue).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // recreate rebuilds the activity as a turn of the phone does, after the request has
            // gone out, so the answer comes to a rebuilt screen.
            screen.recreate();
            // The first round raises feePayments by one and the refused round adds none, so the
            // same count, payments + 1, is awaited both times.
            waitFor(() -> api.data.getAsJsonArray("feePayments").size() == payments + 1);
        }
    }

    @Test
    public void payablesRefusedAfterTheScreenTurned() {
        ActivityController<ActivityTuitionFee> screen = turnableTuition("student@diit.example", "student2");
        // There is no assertion: the test passes as long as the refused payables request, answered
        // after recreate, throws nothing.
        endSession(screen.get());
        diitPayables(screen.get(), 2);
        screen.recreate();
    }

    @Test
    public void schoolTuitionWithoutAnAmountOpensTheBanks() {
        logIn("school@dis.example", "school1");
        // This plain intent carries no amount or payables, so the screen opens on the banks and
        // the total stays 0.
        ActivityTuitionFee tuition = open(new Intent(RuntimeEnvironment.getApplication(), ActivityTuitionFee.class));
        chooseBank(tuition, "DBBL Nexus");
        assertEquals("Total Amount: 0", text(tuition, R.id.textView_bank_info_total_amount));
    }

    /** Picks the number of months on the Diit payable screen and asks for the payables. */
    private static RecyclerView diitPayables(ActivityTuitionFee tuition, int months) {
        tuition.findViewById(R.id.tv_select_p_month2).performClick();
        // The popup's content is either the ListView itself or holds it as its first child. Item i
        // stands for i + 1 months; in diitStudentPaysTheMonthsPayable, item 1 sets the text to 2.
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((ListView) (popup instanceof ListView ? popup : ((ViewGroup) popup).getChildAt(0))).performItemClick(null, months - 1, months - 1);
        // Clearing the toasts lets a later wait on getLatestToast see only a toast this request
        // caused.
        ShadowToast.reset();
        tuition.findViewById(R.id.cv_select_p_see_detailed).performClick();
        return tuition.findViewById(R.id.rv_select_p_details);
    }

    @Test
    public void diitUnreadableDueOrFailedFetchLeavesNoOldRows() {
        ActivityTuitionFee tuition = studentTuition("student@diit.example", "student2");
        RecyclerView rows = diitPayables(tuition, 2);
        // Two months of payables give four rows.
        waitFor(() -> rows.getAdapter().getItemCount() == 4);
        settle();
        // the lab fee's due comes empty: the tuition fee of the first month is read, then the toast
        JsonObject lab = api.data.getAsJsonObject("feePayables").getAsJsonObject("student@diit.example")
                .getAsJsonArray("heads").get(1).getAsJsonObject();
        lab.addProperty("amount", "");
        try {
            diitPayables(tuition, 1);
            waitFor(() -> ShadowToast.getLatestToast() != null);
        } finally {
            lab.addProperty("amount", "400");
        }
        settle();
        // Only the first month's tuition row is left, out of the four rows the two-month table
        // had.
        assertEquals(1, rows.getChildCount());
        // a fetch refused by the server empties the table
        endSession(tuition);
        diitPayables(tuition, 2);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        settle();
        assertEquals(0, rows.getChildCount());
    }

    @Test
    public void diitStudentPaysTheMonthsPayable() {
        ActivityTuitionFee tuition = studentTuition("student@diit.example", "student2");
        tuition.findViewById(R.id.tv_select_p_month2).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ListView months = (ListView) (popup instanceof ListView ? popup : ((ViewGroup) popup).getChildAt(0));
        // Item 1 of the month list is two months.
        months.performItemClick(null, 1, 1);
        assertEquals("2", text(tuition, R.id.tv_select_p_month2));
        tuition.findViewById(R.id.cv_select_p_see_detailed).performClick();
        RecyclerView rows = tuition.findViewById(R.id.rv_select_p_details);
        waitFor(() -> rows.getAdapter().getItemCount() == 4);
        // Two months' payables over the four rows come to 5800.0.
        assertEquals("Total Payable: 5800.0 (BDT)", text(tuition, R.id.tv_select_p_total));
        tuition.findViewById(R.id.cv_select_p_continue).performClick();
        chooseBank(tuition, "Rocket");
        // The payable total is carried over as the amount, in the same 5800.0 form.
        assertEquals("5800.0", text(tuition, R.id.editText_bank_info_enter_amount));
        // Rocket's flat 20 and the 5 of the card office
        assertEquals("Total Amount: 5825", text(tuition, R.id.textView_bank_info_total_amount));
        tuition.findViewById(R.id.cardView_tuition_fee_continue).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(tuition).peekNextStartedActivity() != null);
        assertGatewayPage(open(shadowOf(tuition).getNextStartedActivity()));
        // The payment is recorded at the payable amount, without Rocket's charge or the card
        // office's.
        assertEquals(5800, lastPayment().get("amount").getAsInt());
    }

    @Test
    public void guestHomeOpensTheGuestsTuitionFlow() {
        // The guest login opens the guest home rather than HomeActivity.
        ActivityGuestLoggedIn home = open(logIn("guest@example.com", "guest1"));
        assertEquals("Nadia Islam", text(home, R.id.textView_guest_student_name));
        assertEquals("G-3003", text(home, R.id.textView_guest_student_id));
        assertEquals("Daffodil International University", text(home, R.id.textView_guest_student_institute));
        home.findViewById(R.id.textView_guest_service_tuition_fee).performClick();
        ActivityTuitionFee tuition = open(shadowOf(home).getNextStartedActivity());
        chooseBank(tuition, "bKash");
        ((EditText) tuition.findViewById(R.id.editText_bank_info_enter_amount)).setText("1000");
        // 2% taken from the total of the amount and the 15 of the card office
        assertEquals("Total Amount: 1035.72", text(tuition, R.id.textView_bank_info_total_amount));
        assertGatewayPage(submit(tuition));
        assertEquals("guest@example.com", lastPayment().get("login").getAsString());
    }

    @Test
    public void collegeDashboardPaysTheCollegesDue() {
        DICorDISDashBoardActivity dashboard = open(logIn("college@dic.example", "college1"));
        assertEquals("Sadia Akter", text(dashboard, R.id.textView_dic_student_name));
        assertEquals("DIC-4004", text(dashboard, R.id.textView_dic_student_id));
        assertEquals("Lakeshore Academy", text(dashboard, R.id.textView_dic_student_institute));
        dashboard.findViewById(R.id.textView_dic_service_tuition_fee).performClick();
        ActivityTuitionFee tuition = open(shadowOf(dashboard).getNextStartedActivity());
        chooseBank(tuition, "Visa / MasterCard");
        EditText amount = tuition.findViewById(R.id.editText_bank_info_enter_amount);
        // The college's due is filled in and the field is disabled, so the payer cannot change the
        // amount.
        assertEquals("12500.0", amount.getText().toString());
        assertFalse(amount.isEnabled());
        // the fixed fee of the slab 10001 to 15000
        assertEquals("Service Charge: 75", text(tuition, R.id.textView_bank_info_bank_charge));
        assertGatewayPage(submit(tuition));
        assertEquals(12500, lastPayment().get("amount").getAsInt());
    }

    private static DISTuitionFeesActivity schoolFees() {
        // The school has nine fees in api.data unless a test adds one.
        return schoolFees(9);
    }

    /** Opens the school's fee list once it shows that many fees. */
    private static DISTuitionFeesActivity schoolFees(int shown) {
        DICorDISDashBoardActivity dashboard = open(logIn("school@dis.example", "school1"));
        dashboard.findViewById(R.id.textView_dic_service_tuition_fee).performClick();
        DISTuitionFeesActivity fees = open(shadowOf(dashboard).getNextStartedActivity());
        ListView list = fees.findViewById(R.id.listView_dis_all_fee_types);
        // After the count matches, settle lays the rows out so that tests can read them through
        // getChildAt.
        waitFor(() -> list.getAdapter().getCount() == shown);
        settle();
        return fees;
    }

    /** Drags the list to its end, a row at a time. */
    private static void scrollToEnd(ListView list) {
        // One scroll per row is at least as many as the list needs to reach its end. Each scroll
        // moves by the height of the first visible row, and settle lays out the rows that come
        // into view.
        for (int row = 0; row < list.getCount(); row++) {
            list.scrollListBy(list.getChildAt(0).getHeight());
            settle();
        }
    }

    /** Drags the list back to its start, a row at a time. */
    private static void scrollToStart(ListView list) {
        // The same stepping as scrollToEnd, upwards, ending with the first row at the top.
        for (int row = 0; row < list.getCount(); row++) {
            list.scrollListBy(-list.getChildAt(0).getHeight());
            settle();
        }
    }

    @Test
    public void schoolPaysTheChosenFees() {
        DISTuitionFeesActivity fees = schoolFees();
        ListView list = fees.findViewById(R.id.listView_dis_all_fee_types);
        // the admission fee: 3000 due, a partial amount typed
        list.getChildAt(0).findViewById(R.id.cardView_dis_fee_selectable_able_input).performClick();
        EditText admission = list.getChildAt(0).findViewById(R.id.textView_dis_fee_input_amount);
        // Typing 4000 against a 3000 due is cut back to 3000; then 1200 is set as a partial
        // amount.
        admission.setText("4000");
        assertEquals("3000", admission.getText().toString());
        admission.setText("1200");
        // the tuition fee, 1500 a month, paid up to March: three months
        View tuition = list.getChildAt(1);
        tuition.findViewById(R.id.cardView_dis_fee_selectable_able_monthly).performClick();
        tuition.findViewById(R.id.textView_dis_fee_type_monthly_select_drop_down).performClick();
        PopupMenu months = ShadowPopupMenu.getLatestPopupMenu();
        // The popup offers three choices. Its listener is called directly with item 2, the last,
        // which picks all three months.
        assertEquals(3, months.getMenu().size());
        shadowOf(months).getOnMenuItemClickListener().onMenuItemClick(months.getMenu().getItem(2));
        assertEquals("Will be paid for  April, May, June.",
                ((TextView) tuition.findViewById(R.id.textView_dis_fee_type_monthly_will_paid)).getText().toString());
        // the list is longer than the screen: at its end, the last fixed fee is chosen
        scrollToEnd(list);
        assertTrue(list.getFirstVisiblePosition() > 0);
        // A ListView keeps views only for the rows on screen, so adapter position 8 is child 8
        // minus the first visible position.
        View cultural = list.getChildAt(8 - list.getFirstVisiblePosition());
        assertEquals("Cultural Fee", ((TextView) cultural.findViewById(R.id.textView_dis_fee_type_fixed_title)).getText().toString());
        cultural.findViewById(R.id.cardView_dis_fee_selectable_able_fixed).performClick();
        fees.findViewById(R.id.cardView_dis_fee_select_next).performClick();

        ActivityDisInvoice invoice = open(shadowOf(fees).getNextStartedActivity());
        settle();
        // 1200 admission + 3 × 1500 tuition + 350 cultural = 6050.
        assertEquals("6050 ৳", text(invoice, R.id.textView_invoice_total_amount));
        ListView items = invoice.findViewById(R.id.listView_dis_invoice_list);
        // Only the three chosen fees appear on the invoice; the other six are left out.
        assertEquals(3, items.getAdapter().getCount());
        assertEquals("Tuition Fee", ((TextView) items.getChildAt(1).findViewById(R.id.textView_dis_invoice_item_title)).getText().toString());
        assertEquals("4500 ৳", ((TextView) items.getChildAt(1).findViewById(R.id.textView_dis_item_amount)).getText().toString());
        invoice.findViewById(R.id.cardView_dis_invoice_continue).performClick();

        ActivityTuitionFee pay = open(shadowOf(invoice).getNextStartedActivity());
        chooseBank(pay, "DBBL Nexus");
        // The DBBL total is 10 above the 6050 due.
        assertEquals("Total Amount: 6060", text(pay, R.id.textView_bank_info_total_amount));
        assertGatewayPage(submit(pay));
        assertEquals(6050, lastPayment().get("amount").getAsInt());
        // Each item keeps its fee's id. The tuition entry carries the month total 4500 as a number
        // with a paid field, while the typed fees carry their amounts as text.
        assertEquals("[{\"id\":\"ADM\",\"amount\":\"1200\"},{\"id\":\"TUI\",\"amount\":4500,\"paid\":\"4500\"},{\"id\":\"CUL\",\"amount\":\"350\"}]",
                lastPayment().get("items").toString());
    }

    @Test
    public void schoolSelectionBelowFiftyIsRefused() {
        DISTuitionFeesActivity fees = schoolFees();
        ListView list = fees.findViewById(R.id.listView_dis_all_fee_types);
        list.getChildAt(0).findViewById(R.id.cardView_dis_fee_selectable_able_input).performClick();
        ((EditText) list.getChildAt(0).findViewById(R.id.textView_dis_fee_input_amount)).setText("40");
        // 40 is below the 50 minimum, so Next shows that toast and starts nothing.
        fees.findViewById(R.id.cardView_dis_fee_select_next).performClick();
        assertEquals("Minimum amount 50 ৳", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(fees).getNextStartedActivity());
    }

    @Test
    public void schoolDecimalDueIsCappedAtTheDue() {
        JsonObject admission = api.data.getAsJsonObject("feeSchool").getAsJsonArray("school@dis.example").get(0).getAsJsonObject();
        // A due with a fraction. It is put back to 3000 in finally, once the list has been read.
        admission.addProperty("AmountDue", "2500.5");
        DISTuitionFeesActivity fees;
        try {
            fees = schoolFees();
        } finally {
            admission.addProperty("AmountDue", "3000");
        }
        ListView list = fees.findViewById(R.id.listView_dis_all_fee_types);
        list.getChildAt(0).findViewById(R.id.cardView_dis_fee_selectable_able_input).performClick();
        EditText amount = list.getChildAt(0).findViewById(R.id.textView_dis_fee_input_amount);
        // A lone dot is typed first; then 3000 is cut back to 2500, the whole part of the 2500.5
        // due.
        amount.setText(".");
        amount.setText("3000");
        assertEquals("2500", amount.getText().toString());
    }

    @Test
    public void schoolRowsDrawnAgainShowTheirOwnFees() {
        JsonArray items = api.data.getAsJsonObject("feeSchool").getAsJsonArray("school@dis.example");
        JsonObject uniform = new JsonObject();
        // An input fee, like the admission fee, placed after the nine, so it becomes the tenth and
        // last row.
        for (String[] field : new String[][] {{"Type", "I"}, {"PaymentHeadId", "UNI"}, {"PaymentHead", "Uniform Fee"},
                {"TotalAmount", "700"}, {"AmountDue", "700"}, {"MonthNumber", "0"}}) {
            uniform.addProperty(field[0], field[1]);
        }
        items.add(uniform);
        DISTuitionFeesActivity fees;
        try {
            fees = schoolFees(10);
        } finally {
            // It is removed once the list has loaded, leaving api.data as it was before.
            items.remove(uniform);
        }
        ListView list = fees.findViewById(R.id.listView_dis_all_fee_types);
        list.getChildAt(0).findViewById(R.id.cardView_dis_fee_selectable_able_input).performClick();
        ((EditText) list.getChildAt(0).findViewById(R.id.textView_dis_fee_input_amount)).setText("1200");
        View tuition = list.getChildAt(1);
        tuition.findViewById(R.id.cardView_dis_fee_selectable_able_monthly).performClick();
        tuition.findViewById(R.id.textView_dis_fee_type_monthly_select_drop_down).performClick();
        PopupMenu months = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(months).getOnMenuItemClickListener().onMenuItemClick(months.getMenu().getItem(2));
        settle();
        // the last row, the uniform fee, is drawn on a row that showed the admission fee
        scrollToEnd(list);
        // Position 9, the last row, mapped to its child index.
        View last = list.getChildAt(9 - list.getFirstVisiblePosition());
        assertEquals("Uniform Fee", ((TextView) last.findViewById(R.id.textView_dis_fee_type_input_title)).getText().toString());
        // The recycled view must not carry over the admission row's open input or its 1200.
        assertEquals(View.GONE, last.findViewById(R.id.cardView_dis_fee_hide_able_input).getVisibility());
        assertEquals("", ((EditText) last.findViewById(R.id.textView_dis_fee_input_amount)).getText().toString());
        last.findViewById(R.id.cardView_dis_fee_selectable_able_input).performClick();
        settle();
        assertEquals(View.VISIBLE, last.findViewById(R.id.cardView_dis_fee_hide_able_input).getVisibility());
        ((EditText) last.findViewById(R.id.textView_dis_fee_input_amount)).setText("500");
        // back at the start, the admission and tuition fees show what was chosen for them
        scrollToStart(list);
        assertEquals(0, list.getFirstVisiblePosition());
        // Scrolled back, the admission row shows 1200 again and the tuition row its three months,
        // so each choice is kept apart from the recycled views.
        assertEquals("1200", ((EditText) list.getChildAt(0).findViewById(R.id.textView_dis_fee_input_amount)).getText().toString());
        assertEquals("Total fee for 3 month(s) 3x1500=4500 ৳",
                ((TextView) list.getChildAt(1).findViewById(R.id.textView_dis_fee_type_monthly_will_paid_total)).getText().toString());
        fees.findViewById(R.id.cardView_dis_fee_select_next).performClick();
        ActivityDisInvoice invoice = open(shadowOf(fees).getNextStartedActivity());
        // 1200 + 4500 + 500 = 6200, with the uniform's 500 included.
        assertEquals("6200 ৳", text(invoice, R.id.textView_invoice_total_amount));
    }
}
