/*
 * Collects the stored user's name, email and contact number along with a title and company passed
 * in the start intent, then posts them as an encoded form body to the URL held in the event record
 * read from the content database. startService packs title and company into an intent.
 * onHandleIntent, which IntentService runs on its worker thread, reads the first stored User, sets
 * the title, company and name fields, and starts an Event query. When the snapshot arrives, the
 * value listener reads those same fields, builds the body, posts it and detaches itself. The
 * fields must therefore be set before the query starts.
 */
package com.mellavo.acb.material;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.belrifen.dev.utilities.FormatUtility;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.mellavo.acb.MainApp;
import com.mellavo.acb.data.model.Event;
import com.mellavo.acb.data.model.User;
import com.mellavo.acb.util.AppUtils;
import com.mellavo.eesylib.util.DebugLog;
import com.mellavo.eesylib.util.HttpHelper;
import com.mellavo.eesylib.util.PrintException;

import io.realm.Realm;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;

/**
 * Upload user data to the event's material form upon registration to download materials
 */
public class RegisterMaterialService extends IntentService {
    /**
     * Extra keys written by startService and read back by onHandleIntent; both sides must use the
     * same constants.
     */
    private static final String EXTRA_TITLE = "com.mellavo.eesy.service.extra.TITLE";
    private static final String EXTRA_COMPANY = "com.mellavo.eesy.service.extra.COMPANY";

    /**
     * Filled by the listener from the snapshot; its formMaterialUrl is the target of the post.
     */
    private Event event;
    /**
     * Set in onHandleIntent before the query starts and read later inside the listener callback.
     */
    private String title;
    private String company;
    private String name;
    /**
     * Built by the listener on the main thread; onHandleIntent waits on eventAnswered and posts it
     * on the worker thread, so the next intent sets the fields above only after that.
     */
    private String formBody;
    private CountDownLatch eventAnswered;

    /**
     * Holds the reference returned by Event.query so the listener can remove itself after the
     * first callback.
     */
    private DatabaseReference eventDatabaseReference;

    private ValueEventListener eventValueListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            DebugLog.w(RegisterMaterialService.this, "onDataChange events dataSnapshot:" + (dataSnapshot != null ? dataSnapshot.toString() : "NULL") + "***");

            // With no event record nothing is posted, but the listener is still detached below.
            if (dataSnapshot.exists()) {
                String email;
                String contactNumber;

                Realm userRealm = Realm.getInstance(MainApp.getUserRealmConfiguration());
                User user = userRealm != null ? userRealm.where(User.class).findFirst() : null;
                email = user != null && FormatUtility.isValidTrim(user.getEmail()) ? user.getEmail().trim() : "none";
                contactNumber = user != null && FormatUtility.isValidTrim(user.getContactNumber()) ? user.getContactNumber().trim() : "none";
                if (userRealm != null) {
                    userRealm.close();
                }

                event = dataSnapshot.getValue(Event.class);

                // Each constant field key is followed by the appendUrlValue output for its value;
                // only the last pair, company, passes true as the second argument.
                final StringBuilder strBuilder = new StringBuilder();

                try {
                    strBuilder.append("entry.1075188897");
                    strBuilder.append(AppUtils.appendUrlValue(name, false));
                    strBuilder.append("entry.1155320870");
                    strBuilder.append(AppUtils.appendUrlValue(email, false));
                    strBuilder.append("entry.1970876473");
                    strBuilder.append(AppUtils.appendUrlValue(contactNumber, false));
                    strBuilder.append("entry.206690986");
                    strBuilder.append(AppUtils.appendUrlValue(title, false));
                    strBuilder.append("entry.1687204019");
                    strBuilder.append(AppUtils.appendUrlValue(company, true));

                    formBody = strBuilder.toString();

                } catch (IOException e) {
                    // A failed encoding is only logged; there is no retry, and the listener is
                    // still removed.
                    PrintException.print(RegisterMaterialService.this, e);
                }
            }

            //remove valueEventListener
            if (eventDatabaseReference != null) {
                // Detaching after the first snapshot means later edits to the event record do not
                // post the form again.
                eventDatabaseReference.removeEventListener(eventValueListener);
            }
            eventAnswered.countDown();
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            eventAnswered.countDown();
        }
    };

    public RegisterMaterialService() {
        super("RegisterMaterialService");
    }

    /**
     * Starts this service to register the user for the given material title and company.
     * If the service is already performing a task this action will be queued.
     *
     * @see IntentService
     */
    public static void startService(Context ctx, String title, String company) {
        // Each call queues one intent; IntentService handles queued intents one at a time.
        Intent intent = new Intent(ctx, RegisterMaterialService.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_COMPANY, company);
        ctx.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Realm userRealm = Realm.getInstance(MainApp.getUserRealmConfiguration());
        // If no user is stored, or the stored user is no longer valid, the intent is dropped and
        // nothing is queried.
        User user = userRealm.where(User.class).findFirst();

        if (intent != null && user != null && user.isValid()) {
            title = intent.getStringExtra(EXTRA_TITLE);
            company = intent.getStringExtra(EXTRA_COMPANY);
            // Falls back to the email when the full name is null or empty.
            name = !TextUtils.isEmpty(user.getFullName()) ? user.getFullName() : user.getEmail();
            formBody = null;
            eventAnswered = new CountDownLatch(1);
            DatabaseReference contentDatabaseReference = MainApp.getContentDatabaseReference();
            // The query answers on the main thread; the form is posted here once it has.
            eventDatabaseReference = Event.query(contentDatabaseReference, eventValueListener);
            try {
                eventAnswered.await();
                if (formBody != null) {
                    HttpHelper.postData(event.formMaterialUrl, formBody);
                }
            } catch (InterruptedException | IOException e) {
                PrintException.print(this, e);
            }
        }
        userRealm.close();
    }
}
