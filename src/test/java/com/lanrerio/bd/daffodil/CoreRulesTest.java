/*
 * Checks three small app rules under Robolectric: the message UiUtils gives for each Volley error
 * class, the month-and-year labels counted from the current month, and that GuidelinePrefs keeps
 * the tour flag. The label test reads its expected names from the same default Calendar and Locale
 * that the code under test uses, so it holds in any month of the year.
 */
package com.lanrerio.bd.daffodil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.lanrerio.bd.daffodil.guideline.GuidelinePrefs;
import com.lanrerio.bd.daffodil.network.UiUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {

    @Test
    public void errorMessageForEachKind() {
        assertEquals("Please Check Your Internet Connection!", UiUtils.getErrorMessage(new NetworkError()));
        assertEquals("Server Maintenance Running, Please try again after some time!!", UiUtils.getErrorMessage(new ServerError()));
        assertEquals("Request Can Not Be Proceed!", UiUtils.getErrorMessage(new AuthFailureError()));
        assertEquals("Parsing error! Please try again after some time!!", UiUtils.getErrorMessage(new ParseError()));
        // NoConnectionError is a NetworkError, so it takes the network message
        assertEquals("Please Check Your Internet Connection!", UiUtils.getErrorMessage(new NoConnectionError()));
        assertEquals("Connection TimeOut! Please check your internet connection.", UiUtils.getErrorMessage(new TimeoutError()));
        // A bare VolleyError is none of the listed kinds, so getErrorMessage returns null for it.
        assertNull(UiUtils.getErrorMessage(new VolleyError()));
    }

    @Test
    public void monthYearLabelsCrossTheYearEnd() {
        // Thirteen labels, counted from the current month: index 0 is this month of this year and
        // index 12 is the same month a year on.
        String[] labels = UiUtils.getMonthYearLabels(13);
        Calendar now = Calendar.getInstance();
        String month = now.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault());
        int year = now.get(Calendar.YEAR);
        assertEquals(month + " " + year, labels[0]);
        assertEquals(month + " " + (year + 1), labels[12]);
        // January sits 12 - MONTH places on, with MONTH counting from 0. In May MONTH is 4, so
        // January is labels[8] and December labels[7]. In January it is labels[12], which agrees
        // with the check above.
        int january = 12 - now.get(Calendar.MONTH);
        assertEquals("January " + (year + 1), labels[january]);
        assertTrue(labels[january - 1].equals("December " + year));
    }

    @Test
    public void guidelinePrefsRememberTheTour() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Each check builds a new GuidelinePrefs on the same activity, so the flag must outlive
        // the object that set it.
        assertFalse(new GuidelinePrefs(activity).isGuideShown());
        new GuidelinePrefs(activity).setGuideShown(true);
        assertTrue(new GuidelinePrefs(activity).isGuideShown());
        new GuidelinePrefs(activity).setGuideShown(false);
        assertFalse(new GuidelinePrefs(activity).isGuideShown());
    }
}
