/*
 * Models one agenda item and converts it between a JSON wrapper (the constructor and
 * getJSONObject, which use the same keys), a Firebase snapshot (parse), and Firebase queries on
 * the "agenda" node. Each static query attaches the listener and returns the node's reference so a
 * caller can detach it later. Times are kept as strings; getTimeStart and getTimeEnd return them
 * as numbers, or -1 for anything that is not plain digits.
 */
package com.mellavo.acb.data.model;

import android.text.TextUtils;

import com.belrifen.dev.wrappers.JSONArrayWrapper;
import com.belrifen.dev.wrappers.JSONObjectWrapper;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.IgnoreExtraProperties;
import com.google.firebase.database.ValueEventListener;
import com.mellavo.eesylib.util.EESYJsonParser;
import com.mellavo.eesylib.util.TimeUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

@IgnoreExtraProperties
public class Agenda implements Serializable {

    private static final String KEY_NODE = "agenda";

    /**
     * Values repeat across names: CONSECUTIVE_SCHED and BUSINESS_MATCHING are both 3, so a code of
     * 3 matches either.
     */
    public static final int BREAK = 1;
    public static final int CONCURRENT_SCHED = 2;
    public static final int CONSECUTIVE_SCHED = 3;
    public static final int BUSINESS_MATCHING = 3;
    public static final int MISC = 4;


    /**
     * These reuse 2 and 1 from the codes above.
     */
    public static final int SESSION = 2;
    public static final int SINGLE_SCHED = 1;

    public String id;
    public String program;
    public long sessionType;
    public long schedType;
    public String track;
    public String description;
    public Venue venue;
    public String pollKey;
    /**
     * parse leaves this null when the snapshot has no "expert" child; the JSON constructor always
     * makes a list, possibly empty.
     */
    public List<Expert> expert;
    public boolean isRatable;
    public boolean allowAnonymous;
    public String timeStart;
    private String timeEnd;
    private String surveyUrl;
    public int unreadQuestionsCount;

    public Agenda () {

    }

    /**
     * A null wrapper leaves every field at its Java default; a JSONException midway stops parsing
     * silently, so later fields keep their defaults too.
     */
    public Agenda (JSONObjectWrapper data) {
        if (data == null) return;

        try {
            this.id = data.get("id", "");
            this.program = data.get("program", "");
            this.sessionType = data.get("sessionType", -1);
            this.schedType = data.get("schedType", -1);
            this.track = data.get("track", "");
            this.description = data.get("description", "");
            this.venue = new Venue(data.get("venue", new JSONObjectWrapper()));
            this.pollKey = data.get("pollKey", "");

            this.expert = new ArrayList<>();
            // Experts arrive as a JSON array inside a string, the same form getJSONObject writes,
            // so they survive a round trip; invalid text leaves the list empty.
            String expertJSONData = data.get("expert", "");
            if (JSONArrayWrapper.isValid(expertJSONData)) {
                JSONArrayWrapper experts = new JSONArrayWrapper(expertJSONData);
                if (experts.length() > 0) {
                    for (int j = 0; j < experts.length(); j++) {
                        JSONObjectWrapper expertData = experts.getJSONObjectWrapper(j);
                        Expert expertItem = new Expert(expertData);
                        this.expert.add(expertItem);
                    }
                }
            }

            this.isRatable = data.get("isRatable", false);
            this.allowAnonymous = data.get("allowAnonymous", false);
            this.timeStart = data.get("timeStart", "");
            this.timeEnd = data.get("timeEnd", "");
            this.surveyUrl = data.get("surveyUrl", "");

            // Defaults to -1 here, while parse always sets 0.
            this.unreadQuestionsCount = data.get("unreadQuestionsCount", -1);
        } catch (JSONException e) {}
    }

    /**
     * Returns null if any put throws, so callers must check; a null venue is written as an empty
     * object.
     */
    public JSONObjectWrapper getJSONObject() {
        try {
            JSONObjectWrapper dataObject = new JSONObjectWrapper();

            dataObject.put("id", id);
            dataObject.put("program", program);
            dataObject.put("sessionType", sessionType);
            dataObject.put("schedType", schedType);
            dataObject.put("track", track);
            dataObject.put("description", description);
            dataObject.put("venue", venue != null ? venue.getJSONObject() : new JSONObjectWrapper());
            dataObject.put("pollKey", pollKey);
            JSONArrayWrapper experts = new JSONArrayWrapper();
            if (expert != null && expert.size() > 0) {
                for (Expert expertItem : expert) {
                    JSONObjectWrapper item = expertItem.getJSONObject();
                    experts.put(item);
                }
            }
            dataObject.put("expert", experts.toString());
            dataObject.put("isRatable", this.isRatable);
            dataObject.put("allowAnonymous", this.allowAnonymous);
            dataObject.put("timeStart", timeStart);
            dataObject.put("timeEnd", timeEnd);
            dataObject.put("surveyUrl", surveyUrl);
            dataObject.put("unreadQuestionsCount", unreadQuestionsCount);

            return dataObject;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Live listener on items ordered by child "time" within the bounds; the bounds are string
     * values with "timeStart" and "timeEnd" as key bounds, so ranges follow Firebase's string
     * ordering, not numeric order.
     */
    public static DatabaseReference query(final DatabaseReference dbRef, long timeStart, long timeEnd,
                                          ValueEventListener listener) {
        DatabaseReference ref = dbRef.child(KEY_NODE);
        ref.orderByChild("time")
                .startAt(String.valueOf(timeStart), "timeStart")
                .endAt(String.valueOf(timeEnd), "timeEnd")
                .addValueEventListener(listener);
        return ref;
    }

    public static DatabaseReference query(final DatabaseReference dbRef, ValueEventListener listener) {
        DatabaseReference ref = dbRef.child(KEY_NODE);
        ref.orderByChild("time").addValueEventListener(listener);
        return ref;
    }

    /**
     * A child listener is told about each added, changed, moved or removed item instead of getting
     * the whole list.
     */
    public static DatabaseReference query(final DatabaseReference dbRef, ChildEventListener listener) {
        DatabaseReference ref = dbRef.child(KEY_NODE);
        ref.orderByChild("time").addChildEventListener(listener);
        return ref;
    }

    public static DatabaseReference query(final DatabaseReference dbRef, long timeStart, long timeEnd, ChildEventListener listener) {
        DatabaseReference ref = dbRef.child(KEY_NODE);
        ref.orderByChild("time")
                .startAt(String.valueOf(timeStart), "timeStart")
                .endAt(String.valueOf(timeEnd), "timeEnd")
                .addChildEventListener(listener);
        return ref;
    }

    /**
     * Stays attached and fires again on each change to that item until removed.
     */
    public static DatabaseReference queryByKey(DatabaseReference databaseReference, String key, ValueEventListener listener) {
        DatabaseReference ref = databaseReference.child(KEY_NODE).child(key);
        ref.addValueEventListener(listener);
        return ref;
    }

    /**
     * Reads one item once; keepSynced also keeps the local copy of that item updated after the
     * read.
     */
    public static DatabaseReference queryByKeyOnce(DatabaseReference databaseReference, String key, ValueEventListener listener) {
        DatabaseReference ref = databaseReference.child(KEY_NODE).child(key);
        ref.keepSynced(true);
        ref.addListenerForSingleValueEvent(listener);
        return ref;
    }

    /**
     * Some snapshot keys differ from the JSON form: pollKey comes from "pollUrl" and
     * allowAnonymous from "allowAskAnonymous"; the id is the snapshot key.
     */
    public static Agenda parse(DataSnapshot item) {
        Agenda agenda = new Agenda();
        agenda.id = item.getKey();
        agenda.program = EESYJsonParser.toString(item, "program");
        agenda.timeStart = EESYJsonParser.toString(item, "timeStart");
        agenda.timeEnd = EESYJsonParser.toString(item, "timeEnd");
        if (TextUtils.isEmpty(agenda.timeEnd) && !TextUtils.isEmpty(agenda.timeStart)) {
            // A missing end defaults to the end of the start's day; with no start it stays empty.
            // This throws NumberFormatException if timeStart is not numeric.
            agenda.timeEnd = String.valueOf(TimeUtils.getEndOfDay(Long.valueOf(agenda.timeStart)));
        }
        agenda.sessionType = EESYJsonParser.toLong(item, "sessionType");
        agenda.schedType = EESYJsonParser.toLong(item, "schedType");
        agenda.track = EESYJsonParser.toString(item, "track");
        agenda.description = EESYJsonParser.toString(item, "description");
        agenda.surveyUrl = EESYJsonParser.toString(item, "surveyUrl");
        agenda.pollKey = EESYJsonParser.toString(item, "pollUrl");
        agenda.isRatable = EESYJsonParser.toBool(item, "isRatable");
        agenda.allowAnonymous = EESYJsonParser.toBool(item, "allowAskAnonymous");
        agenda.unreadQuestionsCount = 0;

        if (item.hasChild("expert")) {
            agenda.expert = new ArrayList<>();
            for (DataSnapshot expertSnapshot : item.child("expert").getChildren()) {
                Expert expert = Expert.parse(expertSnapshot);
                agenda.expert.add(expert);
            }
        }

        if (item.hasChild("venue")) {
            // Firebase maps the venue child onto Venue's fields; with no such child venue stays
            // null, unlike the JSON constructor.
            agenda.venue = item.child("venue").getValue(Venue.class);
        }

        return agenda;
    }

    public long getTimeStart() {
        // Only all-digit strings count: "1500" gives 1500, while "", "-5" and "12.5" give -1; a
        // digit run too long for a long still throws NumberFormatException.
        return !TextUtils.isEmpty(timeStart) && timeStart.matches("[0-9]+") ? Long.valueOf(timeStart) : -1;
    }

    /**
     * Same rule as getTimeStart; parse may have filled this in from the end of the start's day.
     */
    public long getTimeEnd() {
        return !TextUtils.isEmpty(timeEnd) && timeEnd.matches("[0-9]+") ? Long.valueOf(timeEnd) : -1;
    }
}
