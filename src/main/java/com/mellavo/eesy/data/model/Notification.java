/*
 * A Realm-stored notification with an id, update and post times, message text, an optional link
 * and an unread flag. setNoticeInfo writes every content field in one call, while the unread state
 * is set separately through setUnread. The COL_ constants give field names for Realm queries and
 * sorts.
 */
package com.mellavo.eesy.data.model;

import io.realm.NotificationRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

public class Notification extends RealmObject implements NotificationRealmProxyInterface
{
    private long id;
    private long timeupdated;
    private long timeposted;
    private String message;
    private String extralink;

    /**
     * A boolean field starts false, so a new notification counts as read until setUnread(true) is
     * called.
     */
    private boolean isUnRead;

    /**
     * These strings must match the field names exactly, because Realm resolves query fields by
     * name; COL_TIMESTMP, for instance, points at timeupdated.
     */
    public static final String COL_ID = "id";
    public static final String COL_TIMESTMP = "timeupdated";
    public static final String COL_TIMEPOSTED = "timeposted";
    public static final String COL_ISUNREAD = "isUnRead";

    private static final String KEY_NODE = "notificaion";

    /**
     * A generated Realm proxy gets its context injected here; a plain instance stays unmanaged.
     */
    public Notification()
    {
        if (this instanceof RealmObjectProxy)
        {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public long getId()
    {
        return realmGet$id();
    }

    /**
     * This also overwrites the id and leaves isUnRead untouched; on a managed object it must run
     * inside a write transaction.
     */
    public void setNoticeInfo(long id, long timeupdated, long timeposted, String message, String extralink)
    {
        realmSet$id(id);
        realmSet$timeupdated(timeupdated);
        realmSet$timeposted(timeposted);
        realmSet$message(message);
        realmSet$extralink(extralink);
    }

    public long getTimeupdated()
    {
        return realmGet$timeupdated();
    }

    public String getMessage()
    {
        return realmGet$message();
    }

    public String getExtralink()
    {
        return realmGet$extralink();
    }

    public long getTimeposted()
    {
        return realmGet$timeposted();
    }

    public void setUnread(boolean isUnRead)
    {
        realmSet$isUnRead(isUnRead);
    }

    /**
     * These accessors read and write the plain fields; a managed Realm proxy overrides them to use
     * the store.
     */
    @Override
    public String realmGet$extralink()
    {
        return extralink;
    }

    @Override
    public long realmGet$id()
    {
        return id;
    }

    @Override
    public boolean realmGet$isUnRead()
    {
        return isUnRead;
    }

    @Override
    public String realmGet$message()
    {
        return message;
    }

    @Override
    public long realmGet$timeposted()
    {
        return timeposted;
    }

    @Override
    public long realmGet$timeupdated()
    {
        return timeupdated;
    }

    @Override
    public void realmSet$extralink(String extralink)
    {
        this.extralink = extralink;
    }

    @Override
    public void realmSet$id(long id)
    {
        this.id = id;
    }

    @Override
    public void realmSet$isUnRead(boolean isUnRead)
    {
        this.isUnRead = isUnRead;
    }

    @Override
    public void realmSet$message(String message)
    {
        this.message = message;
    }

    @Override
    public void realmSet$timeposted(long timeposted)
    {
        this.timeposted = timeposted;
    }

    @Override
    public void realmSet$timeupdated(long timeupdated)
    {
        this.timeupdated = timeupdated;
    }
}
