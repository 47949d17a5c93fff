package com.mellavo.acb.notification.gcm;

import android.os.Bundle;

/**
 * Wraps the extras of a push intent.
 */
public class NotificationModel {

    private static final String TAG = NotificationModel.class.getSimpleName();

    /**
     * Reserved id for group summaries. It is negative, so it cannot clash with the positive
     * time-based ids.
     */
    static final int TYPE_STACK = -1000;

    private Bundle mExtrasBundle;
    private int mId = -1;
    private static int sLastId;

    NotificationModel(Bundle bundle) {
        this.mExtrasBundle = bundle;

        // Seconds since the epoch, cast to int. Example: 1700000000123 ms becomes 1700000000.
        // Raised above the previously issued id when needed, so each model gets a distinct id.
        mId = nextId((int) (System.currentTimeMillis() / 1000L));
    }

    private static synchronized int nextId(int seconds) {
        sLastId = Math.max(seconds, sLastId + 1);
        return sLastId;
    }

    public Bundle getBundle() {
        if(mExtrasBundle == null) {
            mExtrasBundle = new Bundle();
        }
        return this.mExtrasBundle;
    }

    String getBody() {
        // These getters read mExtrasBundle directly, so a null bundle throws unless getBundle has
        // been called first.
        return this.mExtrasBundle.getString("gcm.notification.body");
    }

    public String getTitle() {
        return this.mExtrasBundle.getString("google.c.a.c_l");
    }

    public int getId() {
        return mId;
    }

    String getGroup() {
        return this.mExtrasBundle.getString("collapse_key");
    }
}
