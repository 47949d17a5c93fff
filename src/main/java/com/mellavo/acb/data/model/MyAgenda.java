/*
 * Keeps locally stored agenda entries in Realm, each found by its string id, and keeps them in
 * step with the remote database. createOrReturn looks up an entry by id or creates one, so it must
 * run inside a Realm write transaction. updateMyAgendaRealm asks the remote store for each valid
 * entry's record by id. When the answer arrives, a missing record deletes the local entry, and a
 * present one overwrites its program, venue name, track and times, each in its own transaction.
 * removeNonExistentEntry performs the same delete-by-id on its own.
 */
package com.mellavo.acb.data.model;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import io.realm.Realm;
import io.realm.RealmObject;

import java.util.List;

public class MyAgenda extends RealmObject implements BaseModel {
    /**
     * Lookup key for every query in this class; createOrReturn sets it only when it creates a new
     * entry.
     */
    private String id ;

    private long startTime, endTime;

    private String program, venue;

    private long sessionType, schedType;

    private String track;

    private long updateTimestamp;

    /**
     * Realm column names match the field names, so these must change together with startTime and
     * endTime.
     */
    public static final String COL_START_TIME = "startTime";
    public static final String COL_END_TIME = "endTime";

    public static MyAgenda createOrReturn(  Realm realm, String id){
        MyAgenda entity = realm.where(MyAgenda.class)
                .equalTo("id", id)
                .findFirst();

        // With no match, a new managed object is created and given the id; a match is returned
        // unchanged, so two calls with one id yield one entry.
        if(entity == null) {
            entity = realm.createObject(MyAgenda.class);
            entity.setId(id);
        }

        return entity;
    }

    public static void updateMyAgendaRealm( List<MyAgenda> dataList, final Realm realm, DatabaseReference dbref) {
        for( final MyAgenda myAgenda : dataList) {
            // Invalid entries are skipped, so entries after them are still refreshed in this
            // call.
            if(!myAgenda.isValid()){
                continue;
            }
            // The id is copied to a plain final string so the later callback can find the entry
            // again without reading this object.
            final String id = myAgenda.getId();
            Agenda.queryByKeyOnce(dbref, id, new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // A missing remote record removes the local entry; a present one refreshes it.
                    if (!dataSnapshot.exists()) {
                        // The callback arrives later, when the realm may already be closed, so
                        // executeTransaction is only called while it is open.
                        if (realm != null && !realm.isClosed()) {
                            realm.executeTransaction(new Realm.Transaction() {
                                @Override
                                public void execute(Realm realm) {
                                    // Queried again by id inside the transaction so the write uses
                                    // the transaction's realm and copes with the entry having been
                                    // deleted in the meantime.
                                    MyAgenda myAgenda = realm.where(MyAgenda.class).equalTo("id", id).findFirst();

                                    if (myAgenda != null) {
                                        myAgenda.deleteFromRealm();
                                    }
                                }
                            });
                        }
                    } else {
                        if (realm != null && !realm.isClosed()) {
                            final Agenda agenda = Agenda.parse(dataSnapshot);

                            realm.executeTransaction(new Realm.Transaction() {
                                @Override
                                public void execute(Realm realm) {
                                    MyAgenda temp = realm.where(MyAgenda.class).equalTo("id", id).findFirst();

                                    if (temp != null) {
                                        temp.setProgram(agenda.program);

                                        // A record with no venue clears the stored venue;
                                        // otherwise only the venue's name is kept.
                                        if(agenda.venue==null) temp.setVenue(null);
                                        else temp.setVenue(agenda.venue.name);

                                        // sessionType, schedType and updateTimestamp are not
                                        // touched by this refresh.
                                        temp.setTrack(agenda.track);
                                        temp.setEndTime(agenda.getTimeEnd());
                                        temp.setStartTime(agenda.getTimeStart());
                                    }

                                }
                            });
                        }
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        }
    }

    /**
     * Deletes the entry with this id in a write transaction; a null or closed realm, or an id with
     * no entry, leaves everything as it is.
     */
    public static void removeNonExistentEntry( final String id, Realm realm){
        if (realm != null && !realm.isClosed()) {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    //remove non exsting entry
                    MyAgenda temp = realm.where(MyAgenda.class).equalTo("id", id).findFirst();

                    if (temp != null) {
                        temp.deleteFromRealm();
                    }

                }
            });
        }
    }

    public MyAgenda() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getProgram() {
        return program;
    }

    public void setProgram(String program) {
        this.program = program;
    }

    public long getSessionType() {
        return sessionType;
    }

    public void setSessionType(long sessionType) {
        this.sessionType = sessionType;
    }

    public long getSchedType() {
        return schedType;
    }

    public void setSchedType(long schedType) {
        this.schedType = schedType;
    }

    public String getTrack() {
        return track;
    }

    public void setTrack(String track) {
        this.track = track;
    }

    public long getUpdateTimestamp() {
        return updateTimestamp;
    }

    public void setUpdateTimestamp(long updateTimestamp) {
        this.updateTimestamp = updateTimestamp;
    }

    public String getVenue() {
        return venue;
    }

    public void setVenue(String venue) {
        this.venue = venue;
    }
}
