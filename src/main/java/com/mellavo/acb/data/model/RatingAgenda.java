/*
 * Locally stored user rating and comment for one session, kept in Realm and keyed by sessionId.
 * createOrReturn returns the existing rating for a session or creates one, so it must run inside a
 * Realm write transaction.
 */
package com.mellavo.acb.data.model;

import io.realm.Realm;
import io.realm.RealmObject;

public class RatingAgenda extends RealmObject implements BaseModel {

    private String sessionId;

    // Realm Column names
    public static final String COL_SESSION_ID = "sessionId";

    private float rating;

    private String comment;

    public static RatingAgenda createOrReturn(  Realm realm, String sessionId){
        RatingAgenda entity = realm.where(RatingAgenda.class)
                .equalTo("sessionId", sessionId)
                .findFirst();

        if(entity == null) {
            entity = realm.createObject(RatingAgenda.class);
            entity.setSessionId(sessionId);
        }

        return entity;
    }

    public RatingAgenda() {
    }

    public String getSessionId() {
        return sessionId;
    }

    /**
     * Private, so the key can only be set by createOrReturn when the entry is created.
     */
    private void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public float getRating() {
        return rating;
    }

    public void setRating(float rating) {
        this.rating = rating;
    }


    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
