/*
 * Locally stored rating and comment for one expert within one session, kept in Realm.
 * createOrReturn matches both sessionId and expertId, so two calls with the same pair return the
 * same entry. Because it may create an object, it needs an open write transaction.
 */
package com.mellavo.acb.data.model;

import io.realm.Realm;
import io.realm.RealmObject;

public class RatingExpert extends RealmObject implements BaseModel {

    private String sessionId;
    private String expertId;

    public static final String COL_SESSION_ID = "sessionId";
    public static final String COL_EXPERT_ID = "expertId";

    private float rating;

    private String comment;

    public static RatingExpert createOrReturn(  Realm realm, String sessionId,
                    String expertId){
        // Both conditions must match, so the same expert in another session gets a separate
        // rating.
        RatingExpert entity = realm.where(RatingExpert.class)
                .equalTo(COL_SESSION_ID, sessionId)
                .equalTo(COL_EXPERT_ID, expertId)
                .findFirst();

        if(entity == null) {
            entity = realm.createObject(RatingExpert.class);
            entity.setSessionId(sessionId);
            entity.setExpertId(expertId);
        }

        return entity;
    }

    public RatingExpert() {
    }

    public String getSessionId() {
        return sessionId;
    }

    /**
     * Unlike in RatingAgenda, the key setters are public, so changing them afterwards moves the
     * rating to another session and expert pair.
     */
    public void setSessionId(String sessionId) {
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

    public String getExpertId() {
        return expertId;
    }

    public void setExpertId(String expertId) {
        this.expertId = expertId;
    }
}
