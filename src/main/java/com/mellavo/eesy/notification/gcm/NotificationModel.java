package com.mellavo.eesy.notification.gcm;

import android.os.Bundle;

public class NotificationModel {
    /**
     * The negative value can't clash with ids taken from the current time.
     */
    static final int TYPE_STACK = -1000;
    private static final String TAG = NotificationModel.class.getSimpleName();
    private int mId = -1;
    private static int sLastId;

    private Bundle mExtrasBundle;

    NotificationModel(Bundle extrasBundle) {
        mExtrasBundle = extrasBundle;

        // Seconds since the epoch, cast to int; for example 1700000000123 ms becomes 1700000000.
        // Raised above the previous id when needed, so ids made in the same second stay distinct.
        mId = nextId();

    }

    private static synchronized int nextId() {
        int id = (int) (System.currentTimeMillis() / 1000L);
        if (id <= sLastId) {
            id = sLastId + 1;
        }
        sLastId = id;
        return id;
    }

    /**
     * Only this getter replaces a null bundle; the other getters read mExtrasBundle directly and
     * throw when it is null.
     */
    public Bundle getBundle() {
        if(mExtrasBundle == null) {
            mExtrasBundle = new Bundle();
        }
        return mExtrasBundle;
    }

    String getBody() {
        return mExtrasBundle.getString("gcm.notification.body");
    }

    public String getTitle() {
        return mExtrasBundle.getString("google.c.a.c_l");
    }

    public int getId() {
        return mId;
    }

    String getGroup() {
        return mExtrasBundle.getString("collapse_key");
    }

}
