/*
 * Checks that SharedPreferencesWrapper stores a logged-in flag together with the time it was set,
 * starting from false and 0 in a fresh context.
 */
package com.belrifen.dev.wrappers;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SharedPreferencesWrapperTest {

    @Test
    public void sessionIsKeptWithTheTimeItChanged() {
        Context context = RuntimeEnvironment.getApplication();
        assertFalse(SharedPreferencesWrapper.getSessionIsLoggedIn(context));
        assertEquals(0, SharedPreferencesWrapper.getSessionTimestamp(context));

        // The time is taken before setSession, so a stored timestamp at or after it shows the call
        // recorded its own current time.
        long before = System.currentTimeMillis();
        assertTrue(SharedPreferencesWrapper.setSession(context, true));
        assertTrue(SharedPreferencesWrapper.getSessionIsLoggedIn(context));
        assertTrue(SharedPreferencesWrapper.getSessionTimestamp(context) >= before);

        // The return value is not checked here; only the flag must read false again.
        SharedPreferencesWrapper.setSession(context, false);
        assertFalse(SharedPreferencesWrapper.getSessionIsLoggedIn(context));
    }
}
