/*
 * Holds one entry from a user's event list. User.addUserEvent writes it with setValue under the
 * user's events node, keyed by eventCode, and parse rebuilds one from a DataSnapshot.
 */
package com.mellavo.eesy.data.model;

import com.google.firebase.database.DataSnapshot;
import com.mellavo.eesylib.util.EESYJsonParser;

public class UserEvent {

    public String eventCode;
    public String eventName;
    public String startDate;
    public String endDate;

    public UserEvent(String eventCode, String eventName, String startDate, String endDate) {
        this.eventCode = eventCode;
        this.eventName = eventName;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    /**
     * Reads each key by the same name as its field, so an entry written by addUserEvent maps back
     * onto the same four fields.
     */
    public static UserEvent parse(DataSnapshot item) {
        String eventCode = EESYJsonParser.toString(item, "eventCode");
        String eventName = EESYJsonParser.toString(item, "eventName");
        String startDate = EESYJsonParser.toString(item, "startDate");
        String endDate = EESYJsonParser.toString(item, "endDate");
        return new UserEvent(eventCode, eventName, startDate, endDate);
    }

    /**
     * Gives the four fields as log text, ending in "***" like the other model log lines.
     */
    public String printObject() {
        return new StringBuilder()
                .append("eventCode:")
                .append(eventCode)
                .append("|eventName:")
                .append(eventName)
                .append("|startDate:")
                .append(startDate)
                .append("|endDate:")
                .append(endDate)
                .append("***").toString();
    }

}
