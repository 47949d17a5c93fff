/*
 * Holds the event's settings from the "properties" node of the Firebase database: URLs, texts,
 * dates, feature flags, a Location and a stub. query keeps a listener on that node and queryOnce
 * reads it a single time. The JSONObjectWrapper constructor and getJSONObject use the same keys,
 * so an Event can be written to JSON and rebuilt from it. Dates stay strings and are converted to
 * milliseconds only by the date getters.
 */
package com.mellavo.acb.data.model;

import android.text.TextUtils;

import com.belrifen.dev.wrappers.JSONObjectWrapper;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.IgnoreExtraProperties;
import com.google.firebase.database.ValueEventListener;
import com.mellavo.eesylib.util.TimeUtils;

import java.io.Serializable;
import java.util.regex.Pattern;

import lombok.AllArgsConstructor;
import lombok.Getter;

import org.json.JSONException;

@IgnoreExtraProperties
public class Event implements Serializable {
    /**
     * Both query methods read this child of the given reference.
     */
    private static final String KEY_NODE = "properties";

    public String formMyScheduleUrl;
    public String description;
    public String eventCode;
    public String eventUrl;
    public String feedbackUrl;
    public String formMaterialUrl;
    public String formRegistrationUrl;
    public String formSessionUrl;
    public String formSpeakerUrl;
    public String hashtag;
    public String bannerUrl;
    public String headerUrl;
    public String eventLogoUrl;
    /**
     * Raw timestamp strings; getStartDate and getEndDate convert them on each call.
     */
    public String startDate;
    public String endDate;
    /**
     * The JSON constructor always sets this to a Location object; with the no-argument constructor
     * it stays null, which getJSONObject handles.
     */
    public Location location;
    public String name;
    public String notifSheetKey;
    public String notifTopic;
    public String pollUrl;
    public int framesCount;
    public int tabs;
    public boolean willRateEESY;
    public boolean isPollActivated;
    public boolean isPollImageEnabled;
    /**
     * Typed by the package-level Stub class, not the nested Event.Stub below.
     */
    public com.mellavo.acb.data.model.Stub stub;
    public String ptcDesc;
    public String ptcLogoUrl;
    public String ptcName;
    public String ptcUrl;
    public String privacyPolicyUrl;
    public String termsOfServiceUrl;

    /**
     * Pairs a label with an int value parsed from one string; Lombok supplies the getters and an
     * all-fields constructor.
     */
    @IgnoreExtraProperties
    @Getter
    @AllArgsConstructor
    public static class Stub implements Serializable {
        private String label;
        private int value;
        public Stub() { }

        // Parses a "label|||value" string
        public Stub(String value) {
            // Null or empty input leaves label null and value 0.
            if(!TextUtils.isEmpty(value)) {
                try {
                    // Pattern.quote is needed because split takes a regex in which | means
                    // alternation; "Gold|||3" splits into "Gold" and "3".
                    String valueList[] = value.split(Pattern.quote("|||"));
                    // label is set before value is parsed, so input without the separator, such as
                    // "Gold", keeps label "Gold" and value 0 once the index error is swallowed; a
                    // non-numeric value likewise leaves value 0.
                    this.label = valueList[0];
                    this.value = Integer.valueOf(valueList[1]);
                } catch (Exception e) {}
            }
        }
    }

    /**
     * No-argument constructor for Firebase's class mapping; every field keeps its Java default.
     */
    public Event() {}

    public Event(JSONObjectWrapper json) {
        // A null wrapper yields the same all-default Event as the no-argument constructor.
        if(json == null) return;

        // Absent keys fall back to the second argument: empty strings for text, 1 for framesCount
        // and tabs, false for the flags.
        description = json.get("description","");
        eventCode = json.get("eventCode","");
        eventUrl = json.get("eventUrl","");
        feedbackUrl = json.get("feedbackUrl","");
        formMaterialUrl = json.get("formMaterialUrl","");
        formRegistrationUrl = json.get("formRegistrationUrl","");
        formSessionUrl = json.get("formSessionUrl","");
        formSpeakerUrl = json.get("formSpeakerUrl","");
        formMyScheduleUrl = json.get("formMyScheduleUrl","");
        hashtag = json.get("hashtag","");
        bannerUrl = json.get("bannerUrl","");
        headerUrl = json.get("headerUrl","");
        eventLogoUrl = json.get("eventLogoUrl","");
        startDate = json.get("startDate","");
        endDate = json.get("endDate","");
        // Built from the nested object, or from an empty wrapper, in which case its fields become
        // empty strings.
        location = new Location(json.get("location",new JSONObjectWrapper()));
        name = json.get("name","");
        notifSheetKey = json.get("notifSheetKey","");
        notifTopic = json.get("notifTopic","");
        pollUrl = json.get("pollUrl","");
        framesCount = json.get("framesCount",1);
        tabs = json.get("tabs",1);
        willRateEESY = json.get("willRateEESY",false);
        isPollActivated = json.get("isPollActivated",false);
        isPollImageEnabled = json.get("isPollImageEnabled",false);
        // The stub string goes to the Stub constructor; an absent key gives an empty string.
        stub = new com.mellavo.acb.data.model.Stub(json.get("stub", new String()));
        ptcDesc = json.get("ptcDesc","");
        ptcLogoUrl = json.get("ptcLogoUrl","");
        ptcName = json.get("ptcName","");
        ptcUrl = json.get("ptcUrl","");
        privacyPolicyUrl = json.get("privacyPolicyUrl","");
        termsOfServiceUrl = json.get("termsOfServiceUrl","");
    }

    /*
	 * Methods to Query the DatabaseReference associated with Event
	 */
    public static DatabaseReference query(DatabaseReference dbRef, ValueEventListener listener) {
        DatabaseReference ref = dbRef.child(KEY_NODE);
        // The listener stays attached until removed, so callers keep the returned reference to
        // detach it.
        ref.addValueEventListener(listener);
        return ref;
    }

    public static DatabaseReference queryOnce(DatabaseReference dbRef, ValueEventListener listener) {
        DatabaseReference ref = dbRef.child(KEY_NODE);
        // Fires once with the current value and is not kept.
        ref.addListenerForSingleValueEvent(listener);
        return ref;
    }

    public long getStartDate() {
        return TimeUtils.timestampToMillis(startDate);
    }

    public long getEndDate() {
        return TimeUtils.timestampToMillis(endDate);
    }

    public JSONObjectWrapper getJSONObject() {
        try {
            JSONObjectWrapper json = new JSONObjectWrapper();
            json.put("description", description);
            json.put("eventCode", eventCode);
            json.put("eventUrl", eventUrl);
            json.put("feedbackUrl", feedbackUrl);
            json.put("formMaterialUrl", formMaterialUrl);
            json.put("formRegistrationUrl", formRegistrationUrl);
            json.put("formSessionUrl", formSessionUrl);
            json.put("formSpeakerUrl", formSpeakerUrl);
            json.put("formMyScheduleUrl", formMyScheduleUrl);
            json.put("hashtag", hashtag);
            json.put("bannerUrl", bannerUrl);
            json.put("headerUrl", headerUrl);
            json.put("eventLogoUrl", eventLogoUrl);
            json.put("startDate", startDate);
            json.put("endDate", endDate);
            // A null location is written as an empty object, so the key is present in both cases.
            json.put("location", (location != null) ? location.getJSONObject() : new JSONObjectWrapper());
            json.put("name", name);
            json.put("notifSheetKey", notifSheetKey);
            json.put("notifTopic", notifTopic);
            json.put("pollUrl", pollUrl);
            json.put("framesCount", framesCount);
            json.put("tabs", tabs);
            json.put("willRateEESY", willRateEESY);
            json.put("isPollActivated", isPollActivated);
            json.put("isPollImageEnabled", isPollImageEnabled);
            // Written as label, "|||" and value, e.g. label "Gold" with value 3 gives "Gold|||3";
            // a null stub gives "|||0".
            json.put("stub", ((stub != null) ? stub.getLabel() : "") + "|||" + ((stub != null) ? stub.getValue() : 0));
            json.put("ptcDesc", ptcDesc);
            json.put("ptcLogoUrl", ptcLogoUrl);
            json.put("ptcName", ptcName);
            json.put("ptcUrl", ptcUrl);
            json.put("privacyPolicyUrl", privacyPolicyUrl);
            json.put("termsOfServiceUrl", termsOfServiceUrl);
            return json;
        }catch (JSONException ex) {
            return  null;
        }
    }
}
