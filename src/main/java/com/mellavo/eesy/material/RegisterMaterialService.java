/*
 * Posts a material registration to the current event's form. startService packs a title and
 * company into an Intent. onHandleIntent reads the first stored user, picks a display name and
 * starts an event query. When the event snapshot arrives, the listener builds a form body from the
 * name, the user's email and contact number, the title and the company, and posts it to the
 * event's formMaterialUrl. The name, title and company fields are set in onHandleIntent before the
 * query and are only read later by the listener.
 */
package com.mellavo.eesy.material;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.belrifen.dev.utilities.FormatUtility;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.mellavo.eesy.MainApp;
import com.mellavo.eesy.data.model.Event;
import com.mellavo.eesy.data.model.User;
import com.mellavo.eesy.util.AppUtils;
import com.mellavo.eesylib.util.DebugLog;
import com.mellavo.eesylib.util.HttpHelper;
import com.mellavo.eesylib.util.PrintException;

import io.realm.Realm;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class RegisterMaterialService extends IntentService
{
    /**
     * Intent extra keys; startService writes them and onHandleIntent reads them back.
     */
    private static final String EXTRA_TITLE = "com.mellavo.eesy.service.extra.TITLE";
    private static final String EXTRA_COMPANY = "com.mellavo.eesy.service.extra.COMPANY";

    /**
     * Reference returned by Event.query, kept so the listener can detach itself after its first
     * callback.
     */
    private DatabaseReference eventDatabaseReference;
    private Event event;

    /**
     * Set on each handled intent; the listener reads them when it fires, and onHandleIntent waits
     * on eventAnswered, so the next intent sets them only after that. The listener builds
     * formBody on the main thread and onHandleIntent posts it on the worker thread.
     */
    private String name;
    private String title;
    private String company;
    private String formBody;
    private CountDownLatch eventAnswered;

    /**
     * IntentService uses this name for its worker thread; the superclass requires a constructor
     * with no arguments.
     */
    public RegisterMaterialService()
    {
        super("RegisterMaterialService");
    }

    /**
     * Starts this service to perform action with the given parameters. If
     * the service is already performing a task this action will be queued.
     *
     * @see IntentService
     */
    public static void startService(Context context, String title, String company)
    {
        Intent intent = new Intent(context, RegisterMaterialService.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_COMPANY, company);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        // The first User row in the user Realm is the registrant. If there is no intent, no user
        // or an invalid user, nothing is queried and nothing is posted.
        Realm userRealm = Realm.getInstance(MainApp.getUserRealmConfiguration());
        User user = userRealm.where(User.class).findFirst();

        if (intent != null && user != null && user.isValid())
        {
            title = intent.getStringExtra(EXTRA_TITLE);
            company = intent.getStringExtra(EXTRA_COMPANY);
            name = !TextUtils.isEmpty(user.getFullName()) ? user.getFullName() : user.getEmail();

            formBody = null;
            eventAnswered = new CountDownLatch(1);
            DatabaseReference contentDatabaseReference = MainApp.getContentDatabaseReference();
            // The result arrives asynchronously in eventValueListener, which needs the three
            // fields above to be set first; the form is posted here once it has.
            eventDatabaseReference = Event.query(contentDatabaseReference, eventValueListener);
            try {
                eventAnswered.await();
                if (formBody != null)
                    HttpHelper.postData(event.formMaterialUrl, formBody);
            } catch (InterruptedException | IOException e) {
                PrintException.print(this, e);
            }
        }
    }

    private ValueEventListener eventValueListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            DebugLog.w(RegisterMaterialService.this, "onDataChange events dataSnapshot:" + ((dataSnapshot != null) ? dataSnapshot.toString() : "NULL") + "***");
            // A missing event snapshot posts nothing, but the listener is still removed below.
            if (dataSnapshot.exists())
            {
                // The user is re-read here instead of reusing the one from onHandleIntent; email
                // and contact number are taken at post time.
                Realm userRealm = Realm.getInstance(MainApp.getUserRealmConfiguration());
                User user = (userRealm != null) ? userRealm.where(User.class).findFirst() : null;
                // A missing user, or a value that FormatUtility.isValidTrim rejects, becomes the
                // literal "none"; otherwise the trimmed value is sent.
                String email = (user != null && FormatUtility.isValidTrim(user.getEmail())) ? user.getEmail().trim() : "none";
                String contactNum = (user != null && FormatUtility.isValidTrim(user.getContactNumber())) ? user.getContactNumber().trim() : "none";

                // The deserialized event supplies formMaterialUrl, the post target.
                event = dataSnapshot.getValue(Event.class);

                // The body is each fixed field key followed by AppUtils.appendUrlValue of its
                // value, in this order. Only the last value is appended with true.
                StringBuilder strBuilder = new StringBuilder();
                try {
                    strBuilder.append("entry.1075188897").append(AppUtils.appendUrlValue(name, false));
                    strBuilder.append("entry.1155320870").append(AppUtils.appendUrlValue(email, false));
                    strBuilder.append("entry.1970876473").append(AppUtils.appendUrlValue(contactNum, false));
                    strBuilder.append("entry.206690986").append(AppUtils.appendUrlValue(title, false));
                    strBuilder.append("entry.1687204019").append(AppUtils.appendUrlValue(company, true));

                    // An IOException from the encoding is only logged through PrintException; there
                    // is no retry, and the listener is still removed afterwards.
                    formBody = strBuilder.toString();
                } catch (IOException e) {
                    PrintException.print(RegisterMaterialService.this, e);
                }
            }

            // Detaching after the first callback keeps later changes to the event from posting the
            // registration again.
            if (eventDatabaseReference != null)
                eventDatabaseReference.removeEventListener(eventValueListener);
            eventAnswered.countDown();
        }

        // A cancelled query posts nothing.
        @Override
        public void onCancelled(DatabaseError databaseError) {
            eventAnswered.countDown();
        }
    };

}
