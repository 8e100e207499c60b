/*
 * Robolectric tests of the training programs reached from the services page. They cover the
 * Upcoming, Running and Enrolled tabs, the course details panel, enrolment with pay now or pay
 * later, and paying a course fee through the tuition fee screen. Every test logs in through
 * training, which clears the static TrainingProgramActivity.selectedCourse so a course picked in
 * one test can't carry into the next. Rows are read through row, which waits for the exact count
 * and scrolls until the holder exists. Tests that change api.data either restore it in finally
 * blocks or first remove the account's enrolments they rely on.
 */
package com.lanrerio.bd.daffodil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import apistub.FeesRoutes;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lanrerio.bd.daffodil.network.StringDecoder;
import com.lanrerio.bd.daffodil.skill_jobs.TrainingProgram.TrainingEnrollConfirmActivity;
import com.lanrerio.bd.daffodil.skill_jobs.TrainingProgram.TrainingProgramActivity;
import com.lanrerio.bd.daffodil.tuition_fees.ActivityTuitionFee;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The training programs, opened from the services page. */
public class TrainingJobsTest extends AppTestBase {

    /** Logs in and opens the training screen from the services page. */
    private static TrainingProgramActivity training(String login, String password) {
        HomeActivity home = open(logIn(login, password));
        home.findViewById(R.id.fragment_pager_pay).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.relativeLayout_service_training).performClick();
        // selectedCourse is static, so without this a course picked in an earlier test would still
        // be selected and enrollWithoutACourseAsksForOne would not see its toast.
        TrainingProgramActivity.selectedCourse = null;
        return open(shadowOf(home).getNextStartedActivity());
    }

    /** The list's row at the position, once the list holds the count of rows. */
    private static View row(Activity screen, int list, int count, int position) {
        RecyclerView recycler = screen.findViewById(list);
        // Waits for the exact row count, not just a non-empty list, so a partly loaded or doubled
        // list does not pass.
        waitFor(() -> recycler.getAdapter().getItemCount() == count);
        // A RecyclerView only binds holders for rows it has laid out, so it scrolls first and then
        // waits for the holder at that position.
        recycler.scrollToPosition(position);
        waitFor(() -> recycler.findViewHolderForAdapterPosition(position) != null);
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Lets the panel's slide run out: a second of frames, each drawing the screen. */
    private static void settle(Activity screen) {
        View decor = screen.getWindow().getDecorView();
        // Five frames of 200 ms make one second; each frame draws the decor view into a throwaway
        // bitmap so the views' drawing code runs as it would on screen.
        for (int frame = 0; frame < 5; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        }
        // A final idle runs anything the last frame posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** Taps the course in the Upcoming tab and then Enroll; returns the enrolment form. */
    private static TrainingEnrollConfirmActivity enrolForm(String login, String password, int position) {
        TrainingProgramActivity training = training(login, password);
        // Tapping the row selects the course, and Enroll then starts the form for it.
        row(training, R.id.recyclerView_training_program_upcoming, 2, position).performClick();
        training.findViewById(R.id.linearLayout_training_program_enroll_course).performClick();
        return open(shadowOf(training).getNextStartedActivity());
    }

    /** Picks the payment choice, confirms and waits for the reply. */
    private static void confirm(TrainingEnrollConfirmActivity form, int choice) {
        // The dialog shown before confirming is kept so that a new reply dialog can be told apart
        // from it.
        Dialog before = ShadowDialog.getLatestDialog();
        form.findViewById(choice).performClick();
        form.findViewById(R.id.linearLayout_enrollment_form_pay_now).performClick();
        // Waits until the form finishes or a dialog other than the earlier one appears, whichever
        // the reply brings.
        waitFor(() -> form.isFinishing() || ShadowDialog.getLatestDialog() != before);
    }

    private static String dialogTitle() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    private static JsonArray enrolments(String login) {
        // Enrolments are kept in api.data per login; getAsJsonArray gives null for a login with no
        // entry.
        return api.data.getAsJsonObject("training_enrolments").getAsJsonArray(login);
    }


    @Test
    public void tabsListCoursesAndATapShowsItsDetails() {
        TrainingProgramActivity training = training("student@diu.example", "student1");
        // Upcoming holds two courses: row 0 has a discount, row 1 does not.
        View course = row(training, R.id.recyclerView_training_program_upcoming, 2, 0);
        assertEquals("Android App Development", text(course, R.id.textView_title_training_program_res));
        assertEquals("Reg. last date: 2030-01-10", text(course, R.id.textView_reg_last_date_training_program_res));
        assertEquals("Class start date: 2030-01-20", text(course, R.id.textView_start_date_training_program_res));
        assertEquals("Total Hours: 40", text(course, R.id.textView_total_hours_training_program_res));
        assertEquals("4000", text(course, R.id.textView_course_fee_training_program_res));
        TextView old = course.findViewById(R.id.textView_course_fee_training_program_res_strike);
        assertEquals("5000", old.getText().toString());
        // A discounted course shows the old fee 5000 beside the current 4000, and the old one is
        // struck through through the paint flag, not through its text.
        assertTrue((old.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        View design = row(training, R.id.recyclerView_training_program_upcoming, 2, 1);
        assertEquals("3000", text(design, R.id.textView_course_fee_training_program_res));
        // Without a discount, the struck-through field is empty.
        assertEquals("", text(design, R.id.textView_course_fee_training_program_res_strike));
        // The Running tab's list holds a single course.
        View web = row(training, R.id.recyclerView_training_program_upcoming_running, 1, 0);
        assertEquals("Web Development", text(web, R.id.textView_title_training_program_res));

        course.performClick();
        SlidingUpPanelLayout panel = training.findViewById(R.id.sliding_up_training_program);
        // The row click opens the details, and the panel only reaches EXPANDED after settle has
        // let its slide run out.
        settle(training);
        assertEquals(SlidingUpPanelLayout.PanelState.EXPANDED, panel.getPanelState());
        WebView details = training.findViewById(R.id.webView_training_program_details);
        // The details are the course's HTML, loaded as data with a base URL rather than from an
        // address.
        assertEquals("<h2>Android App Development</h2><p>Build apps in Java.</p>",
                shadowOf(details).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void coursesFailingAfterTheScreenIsLeftDontCrash() {
        HomeActivity home = open(logIn("student@diu.example", "student1"));
        home.findViewById(R.id.fragment_pager_pay).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.relativeLayout_service_training).performClick();
        // the course list can't be read, so the stand-in answers 500
        JsonArray courses = api.data.getAsJsonArray("training_courses");
        // The course array is kept in courses and put back in finally, so later tests still find
        // the courses.
        api.data.addProperty("training_courses", "withdrawn");
        // The training intent is opened and left straight away; the test passes if the failed
        // answer arriving after that throws nothing.
        try {
            // without the mend: NullPointerException from the Running tab's AlertDialog.Builder(null, ...)
            openAndLeave(shadowOf(home).getNextStartedActivity());
        } finally {
            api.data.add("training_courses", courses);
        }
    }

    @Test
    public void enrollWithoutACourseAsksForOne() {
        TrainingProgramActivity training = training("student@diu.example", "student1");
        // No course has been tapped and training cleared selectedCourse, so Enroll only shows a
        // toast.
        training.findViewById(R.id.linearLayout_training_program_enroll_course).performClick();
        assertEquals("Select A Course First.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void enrolAndPayNowOpensTheFeePaymentForTheEnrolment() {
        // Removing the DIIT account's enrolments first puts the new one at index 0 and avoids an
        // Already Enrolled! refusal.
        api.data.getAsJsonObject("training_enrolments").remove("student@diit.example");
        TrainingEnrollConfirmActivity form = enrolForm("student@diit.example", "student2", 0);
        assertEquals("Karim Hasan", text(form, R.id.textView_enrollment_full_name));
        assertEquals("01700000002", text(form, R.id.textView_enrollment_phone1));
        assertEquals("student@diit.example", text(form, R.id.textView_enrollment_email));
        assertEquals("Daffodil Institute of IT", text(form, R.id.textView_enrollment_education));
        assertEquals("Android App Development", text(form, R.id.textView_enrollment_course_name));
        // The form shows the account's details and the chosen course's current fee, 4000, with BDT
        // appended.
        assertEquals("4000 BDT", text(form, R.id.textView_enrollment_course_fees));
        ((EditText) form.findViewById(R.id.textView_enrollment_phone2)).setText("01900000009");
        ((EditText) form.findViewById(R.id.textView_enrollment_address)).setText("Mirpur, Dhaka");

        confirm(form, R.id.radioButton_enrollment_pay_now);
        // Pay now starts the tuition fee screen instead of showing a dialog.
        Intent pay = shadowOf(form).getNextStartedActivity();
        assertEquals(ActivityTuitionFee.class.getName(), pay.getComponent().getClassName());
        JsonObject enrolment = enrolments("student@diit.example").get(0).getAsJsonObject();
        // The recorded enrolment has the whole 4000 fee as due, plus the second phone and address
        // typed into the form.
        assertEquals("4000", enrolment.get("due").getAsString());
        assertEquals("01900000009", enrolment.get("other_mobile").getAsString());
        assertEquals("Mirpur, Dhaka", enrolment.get("address").getAsString());
        // The payment intent carries the id the new enrolment got, so the fee screen pays for that
        // enrolment; header Course Fee and name training go with it.
        assertEquals(enrolment.get("enrolled_id").getAsString(), pay.getStringExtra("enrolled_id"));
        assertEquals("4000", pay.getStringExtra("amount"));
        assertEquals("Course Fee", pay.getStringExtra("header"));
        assertEquals("training", pay.getStringExtra("name"));
    }

    @Test
    public void enrolAndPayLaterCongratulatesAndASecondTimeIsRefused() {
        api.data.getAsJsonObject("training_enrolments").remove("student@diit.example");
        // Position 1 of the Upcoming list is Graphic Design.
        TrainingEnrollConfirmActivity form = enrolForm("student@diit.example", "student2", 1);
        confirm(form, R.id.radioButton_enrollment_pay_later);
        assertEquals("Congratulations!", dialogTitle());
        assertEquals("Graphic Design", enrolments("student@diit.example").get(0).getAsJsonObject().get("course_name").getAsString());

        // A second form for the same course and account must be refused.
        form = enrolForm("student@diit.example", "student2", 1);
        confirm(form, R.id.radioButton_enrollment_pay_later);
        assertEquals("Already Enrolled!", dialogTitle());
        // Still one enrolment, so the refusal stored nothing.
        assertEquals(1, enrolments("student@diit.example").size());
    }

    /** Pulls the Enrolled tab's list down, as a swipe would. */
    private static void refresh(TrainingProgramActivity training) throws Exception {
        SwipeRefreshLayout swipe = training.findViewById(R.id.swipe_training_enrolled_list);
        // The refresh listener is read from SwipeRefreshLayout's private mListener field by
        // reflection and called directly, as a pull-down would; if the field is renamed,
        // getDeclaredField throws NoSuchFieldException.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    @Test
    public void enrolledTabListsAndRefreshes() throws Exception {
        TrainingProgramActivity training = training("student@diu.example", "student1");
        ((TabLayout) training.findViewById(R.id.tabLayout_training_program)).getTabAt(2).select();
        // Tab 2 is the Enrolled tab, where this account has two enrolments.
        View web = row(training, R.id.recyclerView_enrolled_courses, 2, 0);
        assertEquals("Web Development", text(web, R.id.textView_enrolled_course_title));
        assertEquals("Course Fee: 6000 ৳", text(web, R.id.textView_enrolled_course_total_fee));
        // Fees carry the taka sign: Web Development has a fee of 6000 with 2500 still due.
        assertEquals("Due: 2500 ৳", text(web, R.id.textView_enrolled_course_fee_due));
        View office = row(training, R.id.recyclerView_enrolled_courses, 2, 1);
        // A fully paid enrolment shows Totally Paid where Pay now would be, and tapping it only
        // shows a toast.
        assertEquals("Totally Paid", text(office, R.id.textView_enrolled_course_pay_now));
        office.findViewById(R.id.textView_enrolled_course_pay_now).performClick();
        assertEquals("Already paid!", ShadowToast.getTextOfLatestToast());

        // A copy of the first enrolment, given a new id and course name, is appended so that the
        // refreshed list must show three rows with Data Science last.
        JsonObject added = enrolments("student@diu.example").get(0).getAsJsonObject().deepCopy();
        added.addProperty("enrolled_id", "599");
        added.addProperty("course_name", "Data Science");
        enrolments("student@diu.example").add(added);
        try {
            refresh(training);
            assertEquals("Data Science", text(row(training, R.id.recyclerView_enrolled_courses, 3, 2), R.id.textView_enrolled_course_title));
        } finally {
            // The added entry sits at index 2, where it was appended, and removing it leaves the
            // account's two enrolments for other tests.
            enrolments("student@diu.example").remove(2);
        }
    }

    @Test
    public void payNowPaysTheCourseFeeAndALaterTuitionAsksForTheStudentsBanks() throws Exception {
        // A new student account gets a deep copy of the first student's enrolments, so the payment
        // changes only the copy.
        String login = WalletJobsTest.newStudent("training-pay@diu.example");
        api.data.getAsJsonObject("training_enrolments").add(login, enrolments("student@diu.example").deepCopy());
        TrainingProgramActivity training = training(login, "student1");
        ((TabLayout) training.findViewById(R.id.tabLayout_training_program)).getTabAt(2).select();
        // Row 0 is Web Development with 2500 due, and its pay now opens the fee screen.
        row(training, R.id.recyclerView_enrolled_courses, 2, 0).findViewById(R.id.textView_enrolled_course_pay_now).performClick();
        ActivityTuitionFee fee = open(shadowOf(training).getNextStartedActivity());
        FeesJobsTest.chooseBank(fee, "DBBL Nexus");
        // The amount field is filled with the 2500 due, written as a double.
        assertEquals("2500.0", text(fee, R.id.editText_bank_info_enter_amount));
        // Continue asks for confirmation, and the positive button sends the payment.
        fee.findViewById(R.id.cardView_tuition_fee_continue).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity can still
        // take it on the next line.
        waitFor(() -> shadowOf(fee).peekNextStartedActivity() != null);
        FeesJobsTest.assertGatewayPage(open(shadowOf(fee).getNextStartedActivity()));
        JsonObject payment = FeesJobsTest.lastPayment();
        // The payment is tied to 501, the enrolled_id of the copied enrolment whose row was
        // tapped.
        assertEquals("501", payment.get("enrolled_id").getAsString());

        // Once the payment is marked paid in api.data, a refresh must turn row 0's pay now into
        // Totally Paid.
        FeesRoutes.markPaid(api, payment.get("id").getAsString());
        refresh(training);
        RecyclerView enrolled = training.findViewById(R.id.recyclerView_enrolled_courses);
        waitFor(() -> enrolled.findViewHolderForAdapterPosition(0) != null && text(enrolled.findViewHolderForAdapterPosition(0).itemView,
                R.id.textView_enrolled_course_pay_now).equals("Totally Paid"));

        // the course's values don't carry over to a tuition payment
        asked.clear();
        // asked was cleared just before, so it now holds only the requests made for the tuition
        // screen.
        ActivityTuitionFee tuition = FeesJobsTest.studentTuition(login, "student1");
        FeesJobsTest.chooseBank(tuition, "DBBL Nexus");
        // Choosing the bank must request the address that StringDecoder yields for this encoded
        // string.
        assertTrue(asked.contains(StringDecoder.decode("aHR0cHM6Ly9hcGkuMWNhcmQuY29tLmJkL3R1aXRpb25mZWVzL2Jhbms=")));
        // The amount stays empty, so the 2500 from the course payment is not reused for tuition.
        assertEquals("", text(tuition, R.id.editText_bank_info_enter_amount));
    }
}
