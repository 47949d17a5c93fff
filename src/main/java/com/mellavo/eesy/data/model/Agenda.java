/*
 * Models one agenda item and moves it between a JSONObjectWrapper form and a Firebase snapshot
 * form. The constructor and getJSONObject form a round trip that stores the expert list as a JSON
 * string, and parse reads a Firebase snapshot. Typed getters turn the start and end times into
 * numbers. The static query methods attach listeners under the agenda node, ordered by each
 * child's time, optionally bounded by a time range or narrowed to one key. The two read paths
 * differ: parse reads pollUrl and allowAskAnonymous, fills a missing end time and sets the unread
 * count to 0, while the JSON constructor defaults that count to -1.
 */
package com.mellavo.eesy.data.model;

import android.text.TextUtils;

import com.belrifen.dev.wrappers.JSONArrayWrapper;
import com.belrifen.dev.wrappers.JSONObjectWrapper;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.IgnoreExtraProperties;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.mellavo.eesylib.util.EESYJsonParser;
import com.mellavo.eesylib.util.TimeUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

@IgnoreExtraProperties
public class Agenda implements Serializable {
	
	/**
	 * Values for sessionType, which is held as a long.
	 */
	public static final int BREAK = 1;
	public static final int SESSION = 2;
	public static final int BUSINESS_MATCHING = 3;
	public static final int MISC = 4;

	/**
	 * Values for schedType, which is also held as a long.
	 */
	public static final int SINGLE_SCHED = 1;
	public static final int CONCURRENT_SCHED = 2;
	public static final int CONSECUTIVE_SCHED = 3;

	private static final String KEY_NODE = "agenda";


	public String id;
	public String track;
	public String program;
	public String timeStart;
	private String timeEnd;
	public long sessionType;
	public long schedType;
	public String description;
	public boolean isRatable;
	private String surveyUrl;
	public int unreadQuestionsCount;

	public Venue venue;
	public String  pollKey;
	public boolean allowAnonymous;
	public List<Expert> expert;

	public Agenda(){}
	/**
	 * A null wrapper leaves every field at its Java default, and a JSONException stops reading
	 * partway while keeping the fields already set.
	 */
	public Agenda(JSONObjectWrapper jsonObjectWrapper){

		if(jsonObjectWrapper==null){
			return;
		}

		try {
			this.id = jsonObjectWrapper.get("id", "");
			this.program = jsonObjectWrapper.get("program","");
			this.sessionType = jsonObjectWrapper.get("sessionType", -1);
			this.schedType = jsonObjectWrapper.get("schedType", -1);
			this.track = jsonObjectWrapper.get("track", "");
			this.description = jsonObjectWrapper.get("description", "");

			this.venue = new Venue(jsonObjectWrapper.get("venue", new JSONObjectWrapper()));

			this.pollKey = jsonObjectWrapper.get("pollKey", "");

			this.expert = new ArrayList<>();
			// Experts arrive as a JSON string, matching how getJSONObject writes them; an invalid
			// string leaves the list empty rather than null.
			String expertListString = jsonObjectWrapper.get("expert","");
			if(JSONArrayWrapper.isValid(expertListString)){

				JSONArrayWrapper expertList = new JSONArrayWrapper(expertListString);
				if(expertList.length()>0) {
					for (int i = 0; i < expertList.length(); i++) {

						JSONObjectWrapper jsonObject = expertList.getJSONObjectWrapper(i);
						Expert expert = new Expert(jsonObject);

						this.expert.add(expert);
					}
				}
			}
			this.isRatable = jsonObjectWrapper.get("isRatable", false);
			this.allowAnonymous = jsonObjectWrapper.get("allowAnonymous", false);
			this.timeStart = jsonObjectWrapper.get("timeStart", "");
			this.timeEnd = jsonObjectWrapper.get("timeEnd", "");
			this.surveyUrl = jsonObjectWrapper.get("surveyUrl", "");
			this.unreadQuestionsCount = jsonObjectWrapper.get("unreadQuestionsCount", -1);
        } catch (JSONException e) {}
	}

	/**
	 * Writes the same keys the constructor reads, and returns null if any put throws.
	 */
	public JSONObjectWrapper getJSONObject(){

		try{

			JSONObjectWrapper jsonObjectWrapper = new JSONObjectWrapper();

			jsonObjectWrapper.put("id", id);
			jsonObjectWrapper.put("program",program);
			jsonObjectWrapper.put("sessionType", sessionType);
			jsonObjectWrapper.put("schedType", schedType);
			jsonObjectWrapper.put("track", track);
			jsonObjectWrapper.put("description", description);
			jsonObjectWrapper.put("venue", (venue != null? venue.getJSONObject():new JSONObjectWrapper()));
			jsonObjectWrapper.put("pollKey", pollKey);

			JSONArrayWrapper jsonArrayExpert = new JSONArrayWrapper();
			if(expert!=null &&expert.size()>0) {

				for (Expert expertItem : expert) {

					JSONObjectWrapper jsonObjectExpert = expertItem.getJSONObject();
					jsonArrayExpert.put(jsonObjectExpert);
				}
			}
			jsonObjectWrapper.put("expert", jsonArrayExpert.toString());

			jsonObjectWrapper.put("isRatable", isRatable);
			jsonObjectWrapper.put("allowAnonymous",allowAnonymous);
			jsonObjectWrapper.put("timeStart", timeStart);
			jsonObjectWrapper.put("timeEnd", timeEnd);
			jsonObjectWrapper.put("surveyUrl", surveyUrl);
			jsonObjectWrapper.put("unreadQuestionsCount", unreadQuestionsCount);

			return jsonObjectWrapper;
		}catch(JSONException e){
			return null;
		}

	}

	/**
	 * The bounds are passed as strings, so string time values are compared character by character;
	 * for example "9" sorts after "10". The keys timeStart and timeEnd only break ties among equal
	 * values, and the listener stays attached across changes.
	 */
	public static DatabaseReference query(DatabaseReference dbRef, long timeStart,long timeEnd, ValueEventListener valueEventListener) {
		DatabaseReference databaseReference = dbRef.child(KEY_NODE);

		Query query = databaseReference.orderByChild("time")
				.startAt(String.valueOf(timeStart), "timeStart")
				.endAt(String.valueOf(timeEnd), "timeEnd");

		query.addValueEventListener(valueEventListener);

		return databaseReference;
	}

	/**
	 * Covers the whole agenda node ordered by time with a persistent listener, and returns the
	 * node reference rather than the query.
	 */
	public static DatabaseReference query(DatabaseReference databaseReference, ValueEventListener valueEventListener) {
		databaseReference = databaseReference.child(KEY_NODE);

		Query query = databaseReference.orderByChild("time");

		query.addValueEventListener(valueEventListener);

		return databaseReference;
	}
	public static DatabaseReference query(DatabaseReference databaseReference, ChildEventListener childEventListener) {
		databaseReference = databaseReference.child(KEY_NODE);

		Query query = databaseReference.orderByChild("time");

		query.addChildEventListener(childEventListener);

		return databaseReference;
	}

	/**
	 * Child-event form of the ranged query, with the same string bounds.
	 */
	public static DatabaseReference query(DatabaseReference databaseReference, long timeStart,long timeEnd, ChildEventListener childEventListener) {
		DatabaseReference dbRef = databaseReference.child(KEY_NODE);

		Query query = dbRef.orderByChild("time")
				.startAt(String.valueOf(timeStart), "timeStart")
				.endAt(String.valueOf(timeEnd), "timeEnd");

		query.addChildEventListener(childEventListener);

		return dbRef;
	}

	public static DatabaseReference queryByKey(DatabaseReference databaseReference, String key, ValueEventListener valueEventListener) {
		databaseReference = databaseReference.child(KEY_NODE).child(key);

		databaseReference.addValueEventListener(valueEventListener);

		return databaseReference;
	}

	/**
	 * keepSynced keeps a local copy of this item up to date, and the single-value listener fires
	 * once and is then removed.
	 */
	public static DatabaseReference queryByKeyOnce(DatabaseReference databaseReference, String key, ValueEventListener valueEventListener) {
		databaseReference = databaseReference.child(KEY_NODE).child(key);

		databaseReference.keepSynced(true);
		databaseReference.addListenerForSingleValueEvent(valueEventListener);

		return databaseReference;
	}

	/**
	 * The snapshot key becomes the id. When timeEnd is empty it is set to the end of the day
	 * containing timeStart, so timeStart must then be a decimal number or Long.valueOf throws
	 * NumberFormatException.
	 */
	public static Agenda parse(DataSnapshot item) {

		Agenda itemDec = new Agenda();

		itemDec.id = item.getKey();
		itemDec.program = EESYJsonParser.toString(item, "program");
		itemDec.timeStart = EESYJsonParser.toString(item, "timeStart");
		itemDec.timeEnd = EESYJsonParser.toString(item, "timeEnd");
		if(TextUtils.isEmpty(itemDec.timeEnd)){
			itemDec.timeEnd = String.valueOf(TimeUtils.getEndOfDay(Long.valueOf(itemDec.timeStart)));
		}
		itemDec.sessionType = EESYJsonParser.toLong(item, "sessionType");
		itemDec.schedType = EESYJsonParser.toLong(item, "schedType");
		itemDec.track = EESYJsonParser.toString(item, "track");
		itemDec.description = EESYJsonParser.toString(item, "description");
		itemDec.surveyUrl = EESYJsonParser.toString(item, "surveyUrl");
		// Unlike the JSON form, the poll key and the anonymous flag are read from the keys pollUrl
		// and allowAskAnonymous.
		itemDec.pollKey = EESYJsonParser.toString(item, "pollUrl" );
		itemDec.isRatable = EESYJsonParser.toBool(item,"isRatable");
		itemDec.allowAnonymous = EESYJsonParser.toBool(item,"allowAskAnonymous");
		itemDec.unreadQuestionsCount = 0;
		

		// Without an expert child the list stays null rather than empty.
		if(item.hasChild("expert")) {
			itemDec.expert = new ArrayList<>();
			for (DataSnapshot childItem : item.child("expert").getChildren()) {

				Expert expert = Expert.parse(childItem);
				itemDec.expert.add(expert);
			}
		}

		if(item.hasChild("venue")) {

			// Venue is filled by Firebase's own class mapping rather than by a parse method.
			itemDec.venue= item.child("venue").getValue(Venue.class);
		}

		return itemDec;
	}


	/**
	 * Accepts only plain digits: "1500" gives 1500, while "", "-5" or "12:30" give -1. A digit
	 * string too long for a long still throws NumberFormatException.
	 */
	public long getTimeStart(){
		if(!TextUtils.isEmpty(timeStart) && timeStart.matches("[0-9]+")){
			return Long.valueOf(timeStart);
		}else{
			return -1;
		}
	}

	/**
	 * Applies the same rule as getTimeStart to timeEnd.
	 */
	public long getTimeEnd(){
		if(!TextUtils.isEmpty(timeEnd) && timeEnd.matches("[0-9]+")){
			return Long.valueOf(timeEnd);
		}else{
			return -1;
		}
	}
}
