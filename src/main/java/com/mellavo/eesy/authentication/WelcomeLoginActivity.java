/*
 * Shows the welcome screen with a login button and a register button, and opens LoginActivity or
 * RegisterActivity when one is tapped. On creation it also opens the app's ContentManager and logs
 * how many user events it holds, as a debug check.
 */
package com.mellavo.eesy.authentication;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.mellavo.eesy.MainApp;
import com.mellavo.eesy.R;
import com.mellavo.eesy.database.ContentManager;
import com.mellavo.eesy.resources.ButtonLightTextStates;
import com.mellavo.eesylib.ui.BaseActivity;
import com.mellavo.eesylib.util.DebugLog;

public class WelcomeLoginActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.container_welcome_login);

        Button btLogin = findViewById(R.id.btn_login);
        Button btRegister = findViewById(R.id.action_register);
        btLogin.setOnClickListener(this);
        btRegister.setOnClickListener(this);

        // Only the login button gets the ButtonLightTextStates color list; the register button
        // keeps whatever color its layout gives it.
        btLogin.setTextColor(new ButtonLightTextStates());

        ContentManager dbAdapter = ((MainApp)getApplication()).openContentManager();

        // The adapter is checked for null before use, and a null cursor is logged as NULL instead
        // of being read or closed.
        if (dbAdapter != null) {
            Cursor cursor = dbAdapter.selectAllUserEvents();
            // The cursor is only read for its count here and is closed afterwards.
            DebugLog.w(this, "UserEvents count:"+(cursor != null ? cursor.getCount() : "NULL")+"***");
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Both buttons share this listener, so the clicked view's id picks the screen to start;
        // any other id only logs a warning.
        int i = v.getId();
        if (i == R.id.action_register) {
            Intent iRegister = new Intent(this, RegisterActivity.class);
            startActivity(iRegister);

        } else if (i == R.id.btn_login) {
            Intent iLogin = new Intent(this, LoginActivity.class);
            startActivity(iLogin);

        }else {
            DebugLog.w(this, "Action not supported");
        }
    }
}
