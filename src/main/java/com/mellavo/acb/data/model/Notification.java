/*
 * Realm record for one notice, with its numeric id, update and post times, message, optional link
 * and an unread flag.
 */
package com.mellavo.acb.data.model;

import io.realm.RealmObject;

public class Notification extends RealmObject {

    private long id;
    private long timeupdated;
    private long timeposted;
    private String message;
    private String extralink;
    private boolean isUnRead;

    // Realm Column names
    public static final String COL_ID = "id";
    /**
     * The strings equal the field names, so renaming a field means changing its constant too.
     */
    public static final String COL_ISUNREAD = "isUnRead";
    public static final String COL_TIMESTMP = "timeupdated";
    public static final String COL_TIMEPOSTED = "timeposted";

    private static final String KEY_NODE = "notificaion";

    public Notification(){}

    public long getId() {
        return id;
    }

    /**
     * Fills every content field at once; the unread flag is left alone and is set separately
     * through setUnread.
     */
    public void setNoticeInfo(long id, long timeupdated, long timeposted, String message, String extralink) {
        this.id = id;
        this.timeupdated = timeupdated;
        this.timeposted = timeposted;
        this.message = message;
        this.extralink = extralink;
    }

    public long getTimeupdated() {
        return timeupdated;
    }

    public String getMessage() {
        return message;
    }

    public String getExtralink() {
        return extralink;
    }

    public long getTimeposted() {
        return timeposted;
    }

    public void setUnread(boolean unRead) {
        isUnRead = unRead;
    }
}
