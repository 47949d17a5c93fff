/*
 * Holds one event linked to a user, as four strings. parse reads each field by name from a
 * DataSnapshot through EESYJsonParser. User.addUserEvent writes an instance back under the user's
 * events node, keyed by eventCode, with Firebase serializing the public fields.
 */
package com.mellavo.acb.data.model;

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

    public static UserEvent parse(DataSnapshot item) {
        String eventCode = EESYJsonParser.toString(item, "eventCode");
        String eventName = EESYJsonParser.toString(item, "eventName");
        String startDate = EESYJsonParser.toString(item, "startDate");
        String endDate = EESYJsonParser.toString(item, "endDate");

        return new UserEvent(eventCode, eventName, startDate, endDate);
    }

    /**
     * Produces a single-line text for logs, ending with "***" like the other debug strings.
     */
    public String printObject() {
        return new StringBuilder()
                .append("eventCode:").append(eventCode)
                .append("|eventName:").append(eventName)
                .append("|startDate:").append(startDate)
                .append("|endDate:").append(endDate)
                .append("***")
                .toString();
    }
}
