/*
 * Keeps a Realm-stored copy of an agenda entry the user has picked, with its id, start and end
 * times, program, track, venue name and two type codes, in step with the remote database.
 * createOrReturn finds a record by id or creates it, which Realm allows only inside a write
 * transaction. updateMyAgendaRealm asks the remote node for each still-valid record once, then in
 * the callback deletes the local record if the remote entry is gone or copies the fresh values
 * over it. Each write looks the record up again by id, because the callback can arrive after the
 * local data has changed.
 */
package com.mellavo.eesy.data.model;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import io.realm.MyAgendaRealmProxyInterface;
import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

import java.util.List;

public class MyAgenda extends RealmObject implements BaseModel, MyAgendaRealmProxyInterface
{
    private String id;
    private long endTime;
    private long startTime;
    private String program;
    private long sessionType;
    private long schedType;
    private String track;
    private long updateTimestamp;
    private String venue;

    /**
     * When Realm builds this as a generated proxy subclass, the injected context binds it to its
     * Realm; a plain new MyAgenda() skips this and stays unmanaged.
     */
    public MyAgenda()
    {
        if (this instanceof RealmObjectProxy)
        {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Returns the first record whose id matches, or creates one with that id, so an id already
     * present is not added twice. The create branch needs an open Realm in a write transaction.
     */
    public static MyAgenda createOrReturn(Realm realm, String id)
    {
        MyAgenda item = realm.where(MyAgenda.class).equalTo("id", id).findFirst();

        if (item == null)
        {
            item = realm.createObject(MyAgenda.class);
            item.setId(id);
        }

        return item;
    }

    /**
     * Returns at once; the real work happens later in one remote callback per valid entry, and a
     * callback whose realm is null or already closed writes nothing.
     */
    public static void updateMyAgendaRealm(final List<MyAgenda> dataList, final Realm realm, DatabaseReference dbRef)
    {
        for (MyAgenda data : dataList)
        {
            // An entry that is no longer valid (deleted or its Realm closed) is skipped, and the
            // entries after it are still refreshed on this call.
            if (!data.isValid())
            {
                continue;
            }

            // The id string is read now so that the callback never touches the managed object,
            // which may be deleted or whose Realm may be closed by the time the answer arrives.
            final String id = data.getId();

            Agenda.queryByKeyOnce(dbRef, id, new ValueEventListener()
            {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot)
                {
                    // A snapshot that does not exist means the remote entry was removed, so the
                    // local copy is deleted to match.
                    if (!dataSnapshot.exists())
                    {
                        // The callback can fire after the caller has closed the Realm, and a
                        // closed Realm cannot open a transaction, so the write is skipped then.
                        if (realm != null && !realm.isClosed())
                        {
                            realm.executeTransaction(new Realm.Transaction()
                            {
                                @Override
                                public void execute(Realm realm)
                                {
                                    // A null here means the record was already removed, and the
                                    // transaction then does nothing.
                                    MyAgenda data = realm.where(MyAgenda.class).equalTo("id", id).findFirst();

                                    if (data != null)
                                    {
                                        data.deleteFromRealm();
                                    }
                                }
                            });
                        }
                    }
                    else
                    {
                        if (realm != null && !realm.isClosed())
                        {
                            // The snapshot is parsed before the transaction starts, so only the
                            // local writes run inside it.
                            final Agenda agenda = Agenda.parse(dataSnapshot);

                            realm.executeTransaction(new Realm.Transaction()
                            {
                                @Override
                                public void execute(Realm realm)
                                {
                                    // If the record was deleted while the query was in flight, the
                                    // update is skipped and the record is not created again.
                                    MyAgenda agenda_ = realm.where(MyAgenda.class).equalTo("id", id).findFirst();
                                    if (agenda_ != null)
                                    {
                                        agenda_.setProgram(agenda.program);
                                        
                                        // Only the venue's name is stored locally; an Agenda
                                        // without a venue clears any venue kept from before.
                                        if (agenda.venue == null)
                                        {
                                            agenda_.setVenue(null);
                                        }
                                        else
                                        {
                                            agenda_.setVenue(agenda.venue.name);
                                        }
                                        
                                        agenda_.setTrack(agenda.track);
                                        // sessionType, schedType and updateTimestamp are not
                                        // refreshed here and keep whatever values they held.
                                        agenda_.setEndTime(agenda.getTimeEnd());
                                        agenda_.setStartTime(agenda.getTimeStart());
                                    }
                                }
                            });
                        }
                    }
                }

                // A cancelled read changes nothing, so the local record keeps its old values until
                // the next refresh.
                @Override
                public void onCancelled(DatabaseError databaseError)
                {

                }
            });
        }
    }

    /**
     * Deletes the record with this id in its own synchronous transaction; a null or closed realm,
     * or an id with no record, leaves storage as it was.
     */
    public static void removeNonExistentEntry(final String id, final Realm realm)
    {
        if (realm == null || realm.isClosed())
        {
            return;
        }

        realm.executeTransaction(new Realm.Transaction()
        {
            @Override
            public void execute(Realm realm)
            {
                MyAgenda data = realm.where(MyAgenda.class).equalTo("id", id).findFirst();
                if (data != null)
                {
                    data.deleteFromRealm();
                }
            }
        });
    }

    public String getId()
    {
        return realmGet$id();
    }

    public void setId(String id)
    {
        realmSet$id(id);
    }

    public long getStartTime()
    {
        return realmGet$startTime();
    }

    public void setStartTime(long startTime)
    {
        realmSet$startTime(startTime);
    }

    public long getEndTime()
    {
        return realmGet$endTime();
    }

    public void setEndTime(long endTime)
    {
        realmSet$endTime(endTime);
    }

    public String getProgram()
    {
        return realmGet$program();
    }

    public void setProgram(String program)
    {
        realmSet$program(program);
    }

    public long getSessionType()
    {
        return realmGet$sessionType();
    }

    public void setSessionType(long sessionType)
    {
        realmSet$sessionType(sessionType);
    }

    public long getSchedType()
    {
        return realmGet$schedType();
    }

    public void setSchedType(long schedType)
    {
        realmSet$schedType(schedType);
    }

    public String getTrack()
    {
        return realmGet$track();
    }

    public void setTrack(String track)
    {
        realmSet$track(track);
    }

    public long getUpdateTimestamp()
    {
        return realmGet$updateTimestamp();
    }

    public void setUpdateTimestamp(long updateTimestamp)
    {
        realmSet$updateTimestamp(updateTimestamp);
    }

    public String getVenue()
    {
        return realmGet$venue();
    }

    public void setVenue(String venue)
    {
        realmSet$venue(venue);
    }

    /**
     * Realm queries and sorts look fields up by name, so these strings must match the startTime
     * and endTime field names exactly.
     */
    public static final String COL_START_TIME = "startTime";
    public static final String COL_END_TIME = "endTime";

    /**
     * The realmGet$ and realmSet$ methods read and write the plain fields; on a managed proxy
     * Realm overrides them to use the store, which is why the public getters and setters call them
     * instead of the fields.
     */
    @Override
    public long realmGet$endTime()
    {
        return endTime;
    }

    @Override
    public String realmGet$id()
    {
        return id;
    }

    @Override
    public String realmGet$program()
    {
        return program;
    }

    @Override
    public long realmGet$schedType()
    {
        return schedType;
    }

    @Override
    public long realmGet$sessionType()
    {
        return sessionType;
    }

    @Override
    public long realmGet$startTime()
    {
        return startTime;
    }

    @Override
    public String realmGet$track()
    {
        return track;
    }

    @Override
    public long realmGet$updateTimestamp()
    {
        return updateTimestamp;
    }

    @Override
    public String realmGet$venue()
    {
        return venue;
    }

    @Override
    public void realmSet$endTime(long endTime)
    {
        this.endTime = endTime;
    }

    @Override
    public void realmSet$id(String id)
    {
        this.id = id;
    }

    @Override
    public void realmSet$program(String program)
    {
        this.program = program;
    }

    @Override
    public void realmSet$schedType(long schedType)
    {
        this.schedType = schedType;
    }

    @Override
    public void realmSet$sessionType(long sessionType)
    {
        this.sessionType = sessionType;
    }

    @Override
    public void realmSet$startTime(long startTime)
    {
        this.startTime = startTime;
    }

    @Override
    public void realmSet$track(String track)
    {
        this.track = track;
    }

    @Override
    public void realmSet$updateTimestamp(long updateTimestamp)
    {
        this.updateTimestamp = updateTimestamp;
    }

    @Override
    public void realmSet$venue(String venue)
    {
        this.venue = venue;
    }
}
