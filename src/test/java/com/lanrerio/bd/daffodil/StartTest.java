/*
 * Checks where the launcher activity StartingActivity sends the user. With nothing started on
 * launch it keeps its login form. When a user of a given type has been saved through
 * UserDataStore, a freshly built StartingActivity must start the home screen for that type. Each
 * type is saved before a new activity is built, so the activity reads the record as it is created.
 */
package com.lanrerio.bd.daffodil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;


import com.lanrerio.bd.daffodil.dic_dis.DICorDISDashBoardActivity;
import com.lanrerio.bd.daffodil.driver_login.DriverLoggedIn;
import com.lanrerio.bd.daffodil.guest_logIn.ActivityGuestLoggedIn;
import com.lanrerio.bd.daffodil.network.UserDataStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppTestBase {

    @Test
    public void launcherShowsTheLoginForm() {
        StartingActivity start = Robolectric.buildActivity(StartingActivity.class).setup().get();
        assertNotNull(start.findViewById(R.id.editText_login_id));
        assertNotNull(start.findViewById(R.id.editText_login_password));
        assertNotNull(start.findViewById(R.id.btn_login));
        // A null next intent means nothing was started on launch, so the login form is what stays
        // on screen.
        assertNull(shadowOf(start).getNextStartedActivity());
    }

    @Test
    public void storedUserGoesToTheHomeOfItsType() {
        // Both college and school map to the same dashboard activity.
        String[][] types = {{"student", HomeActivity.class.getName()}, {"driver", DriverLoggedIn.class.getName()},
                {"guest", ActivityGuestLoggedIn.class.getName()}, {"college", DICorDISDashBoardActivity.class.getName()},
                {"school", DICorDISDashBoardActivity.class.getName()}};
        Context context = RuntimeEnvironment.getApplication();
        for (String[] type : types) {
            // The record is saved again each round with only the seventh argument, the user type,
            // changed, before the next activity is built.
            new UserDataStore(context, "Name", "mail@example.com", "Dept", "Male", "0100", type[0], "token-1",
                    "active", "D-1", "no", "Welcome", "mail@example.com", "U-1", "Diu").save();
            StartingActivity start = Robolectric.buildActivity(StartingActivity.class).setup().get();
            // The type is the assertion message, so a failure names the type that went to the
            // wrong screen.
            assertEquals(type[0], type[1], shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
