/*
 * Checks that the help screen's email, phone and web images each start the matching outside
 * intent: a SENDTO to the mail address, a DIAL, and a VIEW of the web address. Robolectric builds
 * and shows the activity, and each click's intent is read from the shadow's list of started
 * activities.
 */
package com.lanrerio.bd.daffodil;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpTest {

    @Test
    public void helpOpensMailDialerAndWebsite() {
        HelpInnerActivity help = Robolectric.buildActivity(HelpInnerActivity.class).setup().get();
        help.findViewById(R.id.image_help_inner_email).performClick();
        // getNextStartedActivity removes the intent it returns, so each click's intent has to be
        // read before the next click is made.
        Intent mail = shadowOf(help).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:help@helpdesk.example", mail.getDataString());
        help.findViewById(R.id.image_help_inner_phone).performClick();
        assertEquals(Intent.ACTION_DIAL, shadowOf(help).getNextStartedActivity().getAction());
        help.findViewById(R.id.image_help_inner_web).performClick();
        Intent web = shadowOf(help).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://www.helpdesk.example", web.getDataString());
    }
}
