/*
 * Holds an event's properties, filled either by Firebase's class mapping of the public fields or
 * from a JSON wrapper. The wrapper path reads each key with a fallback: an empty string, 1 for the
 * two counts, or false for the flags. getJSONObject writes back the same keys the wrapper
 * constructor reads, with location stored as a nested object and stub as one joined string. query
 * and queryOnce read the properties node, either continuously or once.
 */
package com.mellavo.eesy.data.model;

import com.belrifen.dev.wrappers.JSONObjectWrapper;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.IgnoreExtraProperties;
import com.google.firebase.database.ValueEventListener;
import com.mellavo.eesylib.util.TimeUtils;

import java.io.Serializable;

import org.json.JSONException;

@IgnoreExtraProperties
public class Event implements Serializable {
    /**
     * Both query helpers read this single child of dbRef.
     */
    private static final String KEY_NODE = "properties";

    public boolean isPollActivated, isPollImageEnabled, willRateEESY;
    public int framesCount, tabs;
    public Stub stub;
    public String description, bannerUrl, headerUrl, eventCode, eventLogoUrl, eventUrl,
            feedbackUrl, formMyScheduleUrl, formMaterialUrl, formRegistrationUrl,
            formSessionUrl, formSpeakerUrl, hashtag, privacyPolicyUrl,
            ptcDesc, ptcLogoUrl, ptcName, ptcUrl,
            name, notifSheetKey, notifTopic, pollUrl,
            startDate, endDate, termsOfServiceUrl;
    public Location location;

    public Event() { /* DO NOT DELETE */ }

    public Event(JSONObjectWrapper data) {
        // A null wrapper leaves every field at its Java default: null strings, 0 counts, false
        // flags, and no location or stub.
        if(data == null) return;
        description = data.get("description", "");
        eventCode = data.get("eventCode", "");
        eventUrl = data.get("eventUrl", "");
        feedbackUrl = data.get("feedbackUrl", "");
        formMaterialUrl = data.get("formMaterialUrl", "");
        formRegistrationUrl = data.get("formRegistrationUrl", "");
        formSessionUrl = data.get("formSessionUrl", "");
        formSpeakerUrl = data.get("formSpeakerUrl", "");
        hashtag = data.get("hashtag", "");
        bannerUrl = data.get("bannerUrl", "");
        headerUrl = data.get("headerUrl", "");
        eventLogoUrl = data.get("eventLogoUrl", "");
        startDate = data.get("startDate", "");
        endDate = data.get("endDate", "");
        // When location is absent, a Location is still built from an empty wrapper, so location is
        // non-null after this constructor.
        location = new Location(data.get("location", new JSONObjectWrapper()));
        name = data.get("name", "");
        notifSheetKey = data.get("notifSheetKey", "");
        notifTopic = data.get("notifTopic", "");
        pollUrl = data.get("pollUrl", "");
        // The counts fall back to 1 rather than 0.
        framesCount = data.get("framesCount", 1);
        tabs = data.get("tabs", 1);
        willRateEESY = data.get("willRateEESY", false);
        isPollActivated = data.get("isPollActivated", false);
        isPollImageEnabled = data.get("isPollImageEnabled", false);
        // stub is always constructed here, from either the stored string or an empty one.
        stub = new Stub(data.get("stub", new String()));
        ptcDesc = data.get("ptcDesc", "");
        ptcLogoUrl = data.get("ptcLogoUrl", "");
        ptcName = data.get("ptcName", "");
        ptcUrl = data.get("ptcUrl", "");
        privacyPolicyUrl = data.get("privacyPolicyUrl", "");
        termsOfServiceUrl = data.get("termsOfServiceUrl", "");
    }

    public static DatabaseReference query(DatabaseReference dbRef, ValueEventListener valueListener) {
        DatabaseReference outputDatabaseReference = dbRef.child(KEY_NODE);
        // Fires with the current value and again after every change, until the listener is removed
        // from the returned reference.
        outputDatabaseReference.addValueEventListener(valueListener);
        return outputDatabaseReference;
    }

    public static DatabaseReference queryOnce(DatabaseReference dbRef, ValueEventListener valueListener) {
        DatabaseReference outputDatabaseReference = dbRef.child(KEY_NODE);
        // Fires once with the current value, and then the listener is dropped.
        outputDatabaseReference.addListenerForSingleValueEvent(valueListener);
        return  outputDatabaseReference;
    }

    /**
     * Converts the stored string with TimeUtils; the startDate field keeps the raw string form.
     */
    public long getStartDate() { return TimeUtils.timestampToMillis(startDate); }
    public long getEndDate() { return TimeUtils.timestampToMillis(endDate); }

    public JSONObjectWrapper getJSONObject() {
        try {
            JSONObjectWrapper out = new JSONObjectWrapper();
            out.put("description", description);
            out.put("eventCode", eventCode);
            out.put("eventUrl", eventUrl);
            out.put("feedbackUrl", feedbackUrl);
            out.put("formMaterialUrl", formMaterialUrl);
            out.put("formRegistrationUrl",formRegistrationUrl);
            out.put("formSessionUrl", formSessionUrl);
            out.put("formSpeakerUrl", formSpeakerUrl);
            out.put("hashtag", hashtag);
            out.put("bannerUrl", bannerUrl);
            out.put("headerUrl", headerUrl);
            out.put("eventLogoUrl", eventLogoUrl);
            out.put("startDate", startDate);
            out.put("endDate", endDate);
            // A missing location is written as an empty object, so the location key is always
            // present.
            out.put("location", location!= null? location.getJSONObject() : new JSONObjectWrapper());
            out.put("name", name);
            out.put("notifSheetKey", notifSheetKey);
            out.put("notifTopic", notifTopic);
            out.put("pollUrl", pollUrl);
            out.put("framesCount", framesCount);
            out.put("tabs", tabs);
            out.put("willRateEESY", willRateEESY);
            out.put("isPollActivated", isPollActivated);
            out.put("isPollImageEnabled", isPollImageEnabled);
            // Joins the label and value with |||; for example, label A and value 3 give A|||3.
            // With no stub it writes |||0.
            out.put("stub", (stub!= null? stub.getLabel() : "") + "|||" + (stub!= null? stub.getValue() : 0));
            out.put("ptcDesc", ptcDesc);
            out.put("ptcLogoUrl", ptcLogoUrl);
            out.put("ptcName", ptcName);
            out.put("ptcUrl", ptcUrl);
            out.put("privacyPolicyUrl", privacyPolicyUrl);
            out.put("termsOfServiceUrl", termsOfServiceUrl);
            return out;
        } catch (JSONException e) { }
        return null;
    }
}
