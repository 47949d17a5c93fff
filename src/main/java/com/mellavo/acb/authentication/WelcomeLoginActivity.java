/*
 * Shows the welcome screen with a login button and a register button, and each tap opens the
 * matching activity. On creation it also opens the app's content manager and writes the number of
 * stored user events to the debug log; nothing else in the screen uses that count.
 */
package com.mellavo.acb.authentication;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.mellavo.acb.MainApp;
import com.mellavo.acb.R;
import com.mellavo.acb.database.ContentManager;
import com.mellavo.acb.resources.ButtonLightTextStates;
import com.mellavo.eesylib.ui.BaseActivity;
import com.mellavo.eesylib.util.DebugLog;

public class WelcomeLoginActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.container_welcome_login);

        Button loginButton = (Button) findViewById(R.id.btn_login);
        Button registerButton = (Button) findViewById(R.id.action_register);

        loginButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);

        loginButton.setTextColor(new ButtonLightTextStates(this));

        // openContentManager may return null, and then the event count step is skipped entirely.
        ContentManager contentManager = ((MainApp) getApplication()).openContentManager();
        if (contentManager != null) {
            Cursor userEventCursor = contentManager.selectAllUserEvents();
            // The cursor is only counted for the log and is closed afterwards.
            DebugLog.w(this, "UserEvents count:" + (userEventCursor != null ? userEventCursor.getCount() : "NULL") + "***");
            if (userEventCursor != null) {
                userEventCursor.close();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Both buttons share this activity as their click listener, so the view id picks the
        // target screen; any other id only logs a warning and opens nothing.
        switch(v.getId()) {
            case R.id.action_register:
                Intent registerIntent = new Intent(this, RegisterActivity.class);
                startActivity(registerIntent);
                return;
            case R.id.btn_login:
                Intent loginIntent = new Intent(this, LoginActivity.class);
                startActivity(loginIntent);
                return;
            default:
                DebugLog.w(this, "Action not supported");
                return;
        }
    }

}
