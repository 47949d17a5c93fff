/*
 * Reads typed values from two sources. The first is org.json data, either objects whose fields are
 * objects holding their value under "$t", or arrays of cell objects with "v" and an optional "f".
 * The second is Firebase DataSnapshot children. The JSONObject helpers throw JSONException on an
 * unexpected shape, while the DataSnapshot helpers catch every exception and return a default.
 */
package com.mellavo.eesylib.util;

import android.text.TextUtils;

import com.google.firebase.database.DataSnapshot;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EESYJsonParser{

	/**
	 * E.g. {"title":{"$t":" abc "}} is read by toString(json, "title") as "abc".
	 */
	private static final String VALUE_TAG = "$t";

	public static String getStringFromArray(JSONArray arrJson, int col) throws JSONException {
		String str = (arrJson.isNull(col) ? "" : arrJson.getJSONObject(col).getString("v"));
		
		return str;
	}
	
	/**
	 * Prefers the "f" text over "v", e.g. cell {"v":1234,"f":"1,234"} gives "1,234"; a null cell
	 * gives "".
	 */
	public static String getStringFormattedFromArray(JSONArray arrJson, int col) throws JSONException {
		String str = (arrJson.isNull(col) ? "" : ((arrJson.getJSONObject(col).has("f")) ? arrJson.getJSONObject(col).getString("f") : arrJson.getJSONObject(col).getString("v")));
		
		return str;
	}
	
	public static JSONArray toJsonArray(JSONObject json, String tag) throws JSONException {
		JSONArray obj = json.getJSONArray(tag);
		return obj;
	}
	
	/**
	 * Returns null when tag is absent and "" when its object lacks "$t". Throws JSONException when
	 * the tag's value is not an object.
	 */
	public static String toString(JSONObject json, String tag) throws JSONException {
		String value = null;
		if (json.has(tag)) {
			value = json.getJSONObject(tag).optString(VALUE_TAG).trim();
		}
		return value;
	}

	public static boolean toBoolean(JSONObject json, String tag) throws JSONException {
		String value = null;
		if (json.has(tag)) {
			value = json.getJSONObject(tag).optString(VALUE_TAG).trim();
		}
		boolean result = false;
		// Only "true", in any case, counts; a missing tag, "1" or "yes" give false.
		if (!TextUtils.isEmpty(value) && value.equalsIgnoreCase("true")) {
			result = true;
		}
		return result;
	}

	/**
	 * -1 marks an absent tag; an object without a numeric "$t" gives 0.
	 */
	public static long toLong(JSONObject json, String tag) throws JSONException, NumberFormatException {
		long value = -1;
		if (json.has(tag)) {
			value = json.getJSONObject(tag).optLong(VALUE_TAG);
		}
		return value;
	}

	public static int toInt(JSONObject json, String tag) throws JSONException, NumberFormatException {
		int value = -1;
		if (json.has(tag) && json.getJSONObject(tag) != null) {
			value = json.getJSONObject(tag).optInt(VALUE_TAG);
		}
		return value;
	}

	/**
	 * Gson turns the snapshot value into JSON text, which is then parsed as an object. A value
	 * that is not a map, such as a list, a primitive or null, makes the JSONObject constructor
	 * throw, and null is returned.
	 */
	public static JSONObject toJsonObject(DataSnapshot dataSnapshot) {
		try {
			Gson gson = new Gson();
			String jsonDataString = gson.toJson(dataSnapshot.getValue());
			JSONObject object = new JSONObject(jsonDataString);
			return object;
		}
		catch (Exception e) { }
		return null;
	}

	public static String toString(DataSnapshot item, String key) {
		return toString(item, key, null);
	}
	public static String toString(DataSnapshot item, String key, String valueDefault) {
		String value = null;
		try {
			// The cast needs a String value; a number or boolean child throws ClassCastException
			// and valueDefault is returned.
			if ((item != null) && item.hasChild(key) && (item.child(key).getValue() != null)) {
				value = (String) item.child(key).getValue();
			} else {
				value = valueDefault;
			}
		} catch(Exception e) {
			value = valueDefault;
		}
		return value;
	}

	public static int toInt(DataSnapshot item, String key) {
		return toInt(item, key, 0);
	}
	public static int toInt(DataSnapshot item, String key, int valueDefault) {
		int value = 0;
		try {
			// Empty text and the literal "null" count as missing. A child that does not parse as
			// an int, such as 5.0 or a value beyond int range, falls back to valueDefault through
			// the catch.
			if (	(item != null) &&
					item.hasChild(key) &&
					(item.child(key).getValue() != null) &&
					!item.child(key).getValue().toString().trim().contentEquals("") &&
					!(item.child(key).getValue().toString().trim().equalsIgnoreCase("null"))) {
				value = Integer.valueOf(item.child(key).getValue().toString().trim()).intValue();
			} else {
				value = valueDefault;
			}
		} catch(Exception e) {
			value = valueDefault;
		}
		return value;
	}

	public static long toLong(DataSnapshot item, String key) {
		return toLong(item, key, 0);
	}
	public static long toLong(DataSnapshot item, String key, long valueDefault) {
		long value = 0;
		try {
			if (	(item != null) &&
					item.hasChild(key) &&
					(item.child(key).getValue() != null) &&
					!item.child(key).getValue().toString().trim().contentEquals("") &&
					!(item.child(key).getValue().toString().trim().equalsIgnoreCase("null"))) {
				value = Long.valueOf(item.child(key).getValue().toString().trim()).longValue();
			} else {
				value = valueDefault;
			}
		} catch(Exception e) {
			value = valueDefault;
		}
		return value;
	}

	public static boolean toBool(DataSnapshot item, String key) {
		return toBool(item, key, false);
	}
	public static boolean toBool(DataSnapshot item, String key, boolean valueDefault) {
		boolean value = false;
		try {
			if (	(item != null) &&
					item.hasChild(key) &&
					(item.child(key).getValue() != null) &&
					!item.child(key).getValue().toString().trim().contentEquals("") &&
					!(item.child(key).getValue().toString().trim().equalsIgnoreCase("null"))) {
				// Boolean.valueOf gives false for any text other than "true", so a child "1" gives
				// false rather than valueDefault.
				value = Boolean.valueOf(item.child(key).getValue().toString().trim()).booleanValue();
			} else {
				value = valueDefault;
			}
		} catch(Exception e) {
			value = valueDefault;
		}
		return value;
	}
	
}
