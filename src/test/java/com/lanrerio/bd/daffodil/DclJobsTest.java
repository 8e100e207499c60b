/*
 * Drives the DCL complaint screens end to end. Each test logs in, opens the service from the home
 * screen, and compares the list, its rows and the chat with the complaints held in api.data. The
 * helpers find the two RecyclerViews and lay a row out before reading it, because a RecyclerView
 * holds views only for rows it has laid out. Student logins see only their own complaints, while
 * staff logins see all of them plus a search bar; the last test ends the session so that the
 * search fails.
 */
package com.lanrerio.bd.daffodil;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lanrerio.bd.daffodil.dcl_service.DclServiceActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class DclJobsTest extends AppTestBase {

    /** The complaints the user sees: every one for dcl staff, else the user's own. */
    private static int complaints(String login) {
        // Staff logins, those starting with dcl@, count every complaint; any other login counts
        // only the complaints whose login field equals it.
        int count = 0;
        for (JsonElement complaint : api.data.getAsJsonArray("dclComplaints")) {
            count += login.startsWith("dcl@") || complaint.getAsJsonObject().get("login").getAsString().equals(login) ? 1 : 0;
        }
        return count;
    }

    /** Opens the DCL service from the home screen's services page and waits for the list. */
    private static DclServiceActivity openDcl(String login, String password) {
        HomeActivity home = open(logIn(login, password));
        home.findViewById(R.id.relativeLayout_service_dcl).performClick();
        DclServiceActivity dcl = open(shadowOf(home).getNextStartedActivity());
        // The wait compares the list's item count with the count taken from api.data, so the
        // screen is read only after its complaints have loaded.
        waitFor(() -> list(dcl) != null && list(dcl).getAdapter().getItemCount() == complaints(login));
        return dcl;
    }

    private static RecyclerView list(DclServiceActivity dcl) {
        return dcl.findViewById(R.id.recyclerView_previous_queries);
    }

    private static RecyclerView chat(DclServiceActivity dcl) {
        return dcl.findViewById(R.id.recyclerView_dcl_chat);
    }

    /** The row at the position, laid out. */
    private static View row(RecyclerView list, int position) {
        // scrollToPosition only asks for a layout; the view holder exists once that row has been
        // laid out, which is what the wait covers.
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void studentSeesTheirComplaintsAndRefreshes() {
        DclServiceActivity dcl = openDcl("student@diu.example", "student1");
        // In api.data, student1 has exactly one complaint.
        assertEquals(1, list(dcl).getAdapter().getItemCount());
        View row = row(list(dcl), 0);
        assertEquals("Device type: Laptop", text(row, R.id.textView_query_device_type));
        assertEquals("Complain No: DCL-0007", text(row, R.id.textView_query_device_serial));
        assertEquals("Started On: 2024-04-20 11:00:00", text(row, R.id.textView_query_student_idOr_complain_date));
        assertEquals("processing", text(row, R.id.textView_query_status));
        // Students get no search bar.
        assertEquals(View.GONE, dcl.findViewById(R.id.ll_previous_queries_search).getVisibility());

        JsonObject complaint = api.data.getAsJsonArray("dclComplaints").get(0).getAsJsonObject();
        // Only the server's copy is changed to complete; a refresh is the only way this status can
        // reach the list.
        complaint.addProperty("status", "complete");
        try {
            SwipeRefreshLayout refresh = dcl.findViewById(R.id.sr_previous_queries);
            // SwipeRefreshLayout keeps its listener in the private field mListener. Calling
            // onRefresh on it does what a pull-down does, without a gesture.
            ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(refresh, "mListener").onRefresh();
            waitFor(() -> list(dcl).getAdapter().getItemCount() == 1 && text(row(list(dcl), 0), R.id.textView_query_status).equals("complete"));
        } finally {
            // This runs in finally, so the shared data reads processing again even if the wait
            // above fails.
            complaint.addProperty("status", "processing");
        }
    }

    @Test
    public void newComplaintIsSentAndListed() {
        DclServiceActivity dcl = openDcl("student@diit.example", "student2");
        // The count is taken first because student2 may already have complaints listed.
        int before = list(dcl).getAdapter().getItemCount();
        dcl.findViewById(R.id.fab_new_query).performClick();
        // The form's views come in after the fab click, so the wait holds until its submit button
        // exists.
        waitFor(() -> dcl.findViewById(R.id.btn_new_query_submit) != null);
        ((EditText) dcl.findViewById(R.id.et_new_query_device_type)).setText("Laptop");
        ((EditText) dcl.findViewById(R.id.et_new_query_serial_no)).setText("SN-90001");
        ((EditText) dcl.findViewById(R.id.et_new_query_description)).setText("The battery does not charge.");
        dcl.findViewById(R.id.btn_new_query_submit).performClick();
        waitFor(() -> "Your query has been submitted.".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> list(dcl) != null && list(dcl).getAdapter().getItemCount() == before + 1);
        // The new complaint is added at the end, so it is the row at index before, and it starts
        // as pending.
        View row = row(list(dcl), before);
        assertEquals("Device type: Laptop", text(row, R.id.textView_query_device_type));
        assertEquals("pending", text(row, R.id.textView_query_status));
    }

    @Test
    public void complaintChatShowsAndTakesAnAgreementAnswer() {
        DclServiceActivity dcl = openDcl("student@diu.example", "student1");
        // Clicking the row opens its chat, which holds the client's message and a question from
        // the admin.
        row(list(dcl), 0).performClick();
        waitFor(() -> chat(dcl) != null && chat(dcl).getAdapter().getItemCount() == 2);
        assertEquals("The keyboard does not work.", text(row(chat(dcl), 0), R.id.tv_dcl_chat_body_client));
        View question = row(chat(dcl), 1);
        assertEquals(View.VISIBLE, question.findViewById(R.id.ll_dcl_chat_agreement_admin).getVisibility());

        // Answering yes adds the client's reply as a third message and hides the agreement buttons
        // with INVISIBLE rather than GONE.
        question.findViewById(R.id.tv_dcl_chat_agreement_true_admin).performClick();
        waitFor(() -> chat(dcl).getAdapter().getItemCount() == 3);
        assertEquals(View.INVISIBLE, row(chat(dcl), 1).findViewById(R.id.ll_dcl_chat_agreement_admin).getVisibility());
        assertEquals("Yes, I agree.", text(row(chat(dcl), 2), R.id.tv_dcl_chat_body_client));
    }

    @Test
    public void staffSeesEveryComplaintAndSearches() {
        DclServiceActivity dcl = openDcl("dcl@diu.example", "dcl1");
        // Staff get the search bar but no button for a new complaint, and their rows show the
        // student ID where students see the start date.
        assertEquals(View.VISIBLE, dcl.findViewById(R.id.ll_previous_queries_search).getVisibility());
        assertEquals(View.GONE, dcl.findViewById(R.id.fab_new_query).getVisibility());
        assertEquals("Student ID: 191-15-1001", text(row(list(dcl), 0), R.id.textView_query_student_idOr_complain_date));

        ((EditText) dcl.findViewById(R.id.et_previous_queries_admin_search)).setText(" SN-77002 ");
        // The serial was typed with spaces around it, and the search must still match the single
        // complaint DCL-0008.
        dcl.findViewById(R.id.btn_previous_queries_admin_search).performClick();
        waitFor(() -> list(dcl).getAdapter().getItemCount() == 1);
        assertEquals("Complain No: DCL-0008", text(row(list(dcl), 0), R.id.textView_query_device_serial));
    }

    @Test
    public void failedSearchEmptiesTheShownList() {
        DclServiceActivity dcl = openDcl("dcl@diu.example", "dcl1");
        // Calling row lays out the first row, so the list has a child that the failed search must
        // remove.
        row(list(dcl), 0);
        // With the session ended, the search request is refused.
        endSession(dcl);
        ((EditText) dcl.findViewById(R.id.et_previous_queries_admin_search)).setText("SN-77002");
        dcl.findViewById(R.id.btn_previous_queries_admin_search).performClick();
        // getChildCount counts laid-out rows, so 0 means no old row stays on screen.
        waitFor(() -> list(dcl).getChildCount() == 0);
    }
}
