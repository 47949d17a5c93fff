/*
 * A Realm-stored rating of one expert within one session, keyed by the pair of session id and
 * expert id. createOrReturn finds the record matching both ids or creates it, and the create step
 * needs a write transaction. Unlike RatingAgenda, both key setters are public, so the pair can be
 * changed after creation.
 */
package com.mellavo.eesy.data.model;

import io.realm.RatingExpertRealmProxyInterface;
import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

public class RatingExpert extends RealmObject implements BaseModel, RatingExpertRealmProxyInterface
{
    private String expertId;
    private String sessionId;
    private float rating;
    private String comment;

    /**
     * Realm resolves query fields by name, so these strings must match the sessionId and expertId
     * fields.
     */
    public static final String COL_SESSION_ID = "sessionId";
    public static final String COL_EXPERT_ID = "expertId";

    /**
     * A generated Realm proxy gets its context injected here; a plain instance stays unmanaged.
     */
    public RatingExpert()
    {
        if (this instanceof RealmObjectProxy)
        {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Both ids must match: expert A rated in session S1 and in session S2 gives two separate
     * records. A record that is found keeps its rating and comment.
     */
    public static RatingExpert createOrReturn(Realm realm, String sessionId, String expertId)
    {
        RatingExpert item = realm.where(RatingExpert.class).equalTo(COL_SESSION_ID, sessionId).equalTo(COL_EXPERT_ID, expertId).findFirst();

        if (item == null)
        {
            item = realm.createObject(RatingExpert.class);
            item.setSessionId(sessionId);
            item.setExpertId(expertId);
        }

        return item;
    }

    public String getSessionId()
    {
        return realmGet$sessionId();
    }

    /**
     * Changing the session id of a stored record moves it to a new key, and a later createOrReturn
     * with the old pair then creates a fresh record.
     */
    public void setSessionId(String sessionId)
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

    public String getExpertId()
    {
        return realmGet$expertId();
    }

    /**
     * The same holds for the expert id: changing it moves the record to another key pair.
     */
    public void setExpertId(String expertId)
    {
        realmSet$expertId(expertId);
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
    public String realmGet$expertId()
    {
        return expertId;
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
    public void realmSet$expertId(String expertId)
    {
        this.expertId = expertId;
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
