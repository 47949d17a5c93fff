/*
 * A Realm-stored rating, a number and a comment, that the user gives one session, keyed by
 * sessionId. createOrReturn finds the record for a session or creates it, and the create step
 * needs a write transaction. Because setSessionId is private, only createOrReturn can set the key,
 * so it never changes after creation.
 */
package com.mellavo.eesy.data.model;

import io.realm.RatingAgendaRealmProxyInterface;
import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

public class RatingAgenda extends RealmObject implements BaseModel, RatingAgendaRealmProxyInterface
{
    /**
     * Acts as the lookup key for createOrReturn and is queried through COL_SESSION_ID.
     */
    private String sessionId;
    private float rating;
    private String comment;

    public static final String COL_SESSION_ID = "sessionId";

    /**
     * A generated Realm proxy gets its context injected here; a plain instance stays unmanaged.
     */
    public RatingAgenda()
    {
        if (this instanceof RealmObjectProxy)
        {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * A second call with the same session id returns the record found by the first, so a rating
     * and comment already saved are kept. Creating a record needs an open write transaction.
     */
    public static RatingAgenda createOrReturn(Realm realm, String sessionId)
    {
        RatingAgenda item = realm.where(RatingAgenda.class).equalTo(COL_SESSION_ID, sessionId).findFirst();

        if (item == null)
        {
            item = realm.createObject(RatingAgenda.class);
            item.setSessionId(sessionId);
        }

        return item;
    }

    public String getSessionId()
    {
        return realmGet$sessionId();
    }

    /**
     * Private so that a record's key cannot change after createOrReturn sets it.
     */
    private void setSessionId(String sessionId)
    {
        realmSet$sessionId(sessionId);
    }

    public float getRating()
    {
        return realmGet$rating();
    }

    public void setRating(float rating)
    {
        realmSet$rating(rating);
    }

    public String getComment()
    {
        return realmGet$comment();
    }

    public void setComment(String comment)
    {
        realmSet$comment(comment);
    }

    /**
     * These accessors read and write the plain fields; a managed Realm proxy overrides them to use
     * the store.
     */
    @Override
    public String realmGet$comment()
    {
        return comment;
    }

    @Override
    public float realmGet$rating()
    {
        return rating;
    }

    @Override
    public String realmGet$sessionId()
    {
        return sessionId;
    }

    @Override
    public void realmSet$comment(String comment)
    {
        this.comment = comment;
    }

    @Override
    public void realmSet$rating(float rating)
    {
        this.rating = rating;
    }

    @Override
    public void realmSet$sessionId(String sessionId)
    {
        this.sessionId = sessionId;
    }
}
