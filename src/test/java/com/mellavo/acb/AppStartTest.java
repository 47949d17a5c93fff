package com.mellavo.acb;

import android.app.Activity;
import android.widget.Button;

import com.mellavo.acb.authentication.WelcomeLoginActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The start: MainApp and the manifest's launcher under Robolectric, with the stand-ins from
 * stubs/. It prints what the first screen shows (README: the start command).
 */
public class AppStartTest extends AppTestSupport {

    @Test
    public void launcherShowsWelcomeScreenWithItsButtons() throws Exception {
        Activity activity = startLauncher();
        String screen = screenText(activity);
        System.out.println("=== " + activity.getClass().getSimpleName() + " ===\n" + screen);

        assertTrue(activity.getApplication() instanceof MainApp);
        assertEquals(WelcomeLoginActivity.class, activity.getClass());
        Button login = activity.findViewById(R.id.btn_login);
        assertEquals(activity.getString(R.string.login), login.getText().toString());
        // its text takes the theme's colour, not the colour resource's id
        assertEquals(activity.getResources().getColor(R.color.primaryColor), login.getCurrentTextColor());
        assertEquals(activity.getString(R.string.register), ((Button) activity.findViewById(R.id.action_register)).getText().toString());
    }
}
