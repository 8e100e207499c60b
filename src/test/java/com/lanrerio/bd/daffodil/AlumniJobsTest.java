/*
 * Robolectric tests that drive the alumni screens against the API stub set up by AppTestBase.
 * alumni() signs in, starts AlumniServiceActivity and waits for the institution list. The helpers
 * wait for list contents, tap rows, read text views and pick dates, each idling the main looper so
 * clicks, screen changes and network answers land before the assertions. The tests walk the flows:
 * an institution to its alumni or a no-data toast, the profile's jobs to the job form and basic
 * info, and the profile button across going back.
 */
package com.lanrerio.bd.daffodil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrerio.bd.daffodil.alumni_service.AlumniServiceActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.GregorianCalendar;

/** The alumni screens; nothing in the app starts them, so the tests start the activity. */
public class AlumniJobsTest extends AppTestBase {


    /** Logs in and starts the alumni screens, once the institutions have loaded. */
    private static AlumniServiceActivity alumni() {
        // The sign-in happens before the activity is built, so the requests the activity sends as
        // it starts go out after login. The activity is then expected to list two institutions.
        logIn("student@diu.example", "student1");
        AlumniServiceActivity alumni = Robolectric.buildActivity(AlumniServiceActivity.class).setup().get();
        list(alumni, R.id.listView_institution, 2);
        return alumni;
    }

    /** The list, once it holds the count of rows and they are laid out. */
    private static ListView list(AlumniServiceActivity alumni, int id, int count) {
        // Waits on three conditions because the adapter count can reach the expected value before
        // layout creates the child rows, which callers read with getChildAt. A view that is not
        // yet there counts as not ready, since some lists appear only after a screen change.
        waitFor(() -> alumni.findViewById(id) != null && ((ListView) alumni.findViewById(id)).getCount() == count
                && ((ListView) alumni.findViewById(id)).getChildCount() > 0);
        return alumni.findViewById(id);
    }

    private static void tapRow(ListView list, int position) {
        // getChildAt indexes only laid-out rows. It matches the adapter position only while the
        // list is unscrolled, as it is in these tests.
        list.performItemClick(list.getChildAt(position), position, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Taps a date field and picks the date in its picker, where the picker offers it. */
    private static void pickDate(AlumniServiceActivity alumni, int field, int year, int month, int day) {
        alumni.findViewById(field).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar months count from zero, so month 9 becomes 8, which is September. The check
        // fails the test if the picker's minimum or maximum date excludes the chosen day.
        long date = new GregorianCalendar(year, month - 1, day).getTimeInMillis();
        assertTrue(picker.getDatePicker().getMinDate() <= date && date <= picker.getDatePicker().getMaxDate());
        picker.updateDate(year, month - 1, day);
        // The positive button hands the date to the screen's listener. Idling then lets the
        // field's text update.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void institutionsOpenTheirAlumniOrSayNoData() {
        AlumniServiceActivity alumni = alumni();
        ListView institutions = alumni.findViewById(R.id.listView_institution);
        View diu = institutions.getChildAt(0);
        assertEquals("Daffodil International University", text(diu, R.id.textView_alumni_institution_name));
        assertEquals("Ashulia, Dhaka", text(diu, R.id.textView_alumni_institution_address));
        assertEquals("Our Alumni: 2", text(diu, R.id.textView_alumni_institution_our_alumni));

        // The first institution has alumni, so tapping it opens a list expected to hold two rows.
        tapRow(institutions, 0);
        View farhana = list(alumni, R.id.listView_alumni, 2).getChildAt(0);
        assertEquals("Farhana Rahman", text(farhana, R.id.textView_alumni_name));
        assertEquals("farhana@mail.example", text(farhana, R.id.textView_alumni_email));
        assertEquals("Phone: 01800000001", text(farhana, R.id.textView_alumni_phone));
        assertEquals("Daffodil International University", text(farhana, R.id.textView_alumni_inst_name));
        assertEquals("Program: BSc in CSE", text(farhana, R.id.textView_alumni_program));

        // Going back shows the institutions again. The second institution has no alumni, so a
        // toast appears instead of a list.
        alumni.onBackPressed();
        tapRow(list(alumni, R.id.listView_institution, 2), 1);
        assertEquals("No Data Assigned", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void profileShowsJobsAndOpensTheJobFormAndBasicInfo() {
        AlumniServiceActivity alumni = alumni();
        // In the profile list, row 0 is the header with name, email and action links, and row 1 is
        // the first job.
        alumni.findViewById(R.id.imageButton_alumni_profile_update).performClick();
        ListView profile = list(alumni, R.id.listView_alumni_profile_update_jobs, 4);
        assertEquals("Jane Doe", text(profile.getChildAt(0), R.id.textView_alumni_update_profile_name));
        assertEquals("jane.doe@mail.example", text(profile.getChildAt(0), R.id.textView_alumni_update_profile_email));
        assertEquals("Programmer at Northwind Software Ltd, 12 Sample Road Dhaka",
                text(profile.getChildAt(1), R.id.textView_alumni_job_title_designation));
        assertEquals("From 1st January 2016", text(profile.getChildAt(1), R.id.textView_alumni_job_started_from));
        assertEquals("To 21th September2018", text(profile.getChildAt(1), R.id.textView_alumni_job_to));

        profile.getChildAt(0).findViewById(R.id.textView_alumni_profile_add_job).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View screen = alumni.getWindow().getDecorView();
        assertEquals("", text(screen, R.id.textInput_update_profile_company));
        pickDate(alumni, R.id.textView_update_profile_from_date, 2016, 1, 1);
        pickDate(alumni, R.id.textView_update_profile_to_date, 2018, 9, 21);
        // After a pick, the field shows two leading spaces and an unpadded month and day: 2016, 1,
        // 1 becomes "  2016-1-1".
        assertEquals("  2016-1-1", text(screen, R.id.textView_update_profile_from_date));
        assertEquals("  2018-9-21", text(screen, R.id.textView_update_profile_to_date));

        alumni.onBackPressed();
        tapRow(list(alumni, R.id.listView_alumni_profile_update_jobs, 4), 1);
        // Tapping a job row opens the same form filled from that job. The from date shows the
        // list's wording, not the picker's format.
        assertEquals("Northwind Software Ltd", text(screen, R.id.textInput_update_profile_company));
        assertEquals("12 Sample Road Dhaka", text(screen, R.id.textInput_update_profile_address));
        assertEquals("Programmer", text(screen, R.id.textInput_update_profile_designation));
        assertEquals("1st January 2016", text(screen, R.id.textView_update_profile_from_date));

        alumni.onBackPressed();
        list(alumni, R.id.listView_alumni_profile_update_jobs, 4).getChildAt(0)
                .findViewById(R.id.imageView_alumni_update_basic_info).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(alumni.findViewById(R.id.imageView_alumni_basic_info_update));
    }

    @Test
    public void profileButtonComesBackWithTheInstitutions() {
        AlumniServiceActivity alumni = alumni();
        View button = alumni.findViewById(R.id.imageButton_alumni_profile_update);
        button.performClick();
        // The profile button hides while the profile is shown and returns when going back.
        assertEquals(View.GONE, button.getVisibility());
        alumni.onBackPressed();
        assertEquals(View.VISIBLE, button.getVisibility());
    }
}
