/*
 * Pins down what JSONObjectWrapper.isValid and JSONArrayWrapper.isValid accept, for both raw text
 * and parsed values. In every case shown, only a non-empty value of the matching kind passes.
 */
package com.belrifen.dev.wrappers;

import org.json.JSONArray;
import org.json.JSONObject;
import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The app reads stored JSON only when these checks pass. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JSONWrappersTest {

    @Test
    public void objectTextMustBeANonEmptyObject() throws Exception {
        assertTrue(JSONObjectWrapper.isValid("{\"code\":\"ABC\"}"));
        assertTrue(JSONObjectWrapper.isValid(new JSONObject("{\"a\":1}")));
        // Each of these fails: text that parses to an empty object, the JSON null literal, blank
        // text, a null string, and an array holding an object.
        assertFalse(JSONObjectWrapper.isValid("{ }"));
        assertFalse(JSONObjectWrapper.isValid("null"));
        assertFalse(JSONObjectWrapper.isValid("  "));
        assertFalse(JSONObjectWrapper.isValid((String) null));
        assertFalse(JSONObjectWrapper.isValid("[{\"a\":1}]"));
        assertFalse(JSONObjectWrapper.isValid(new JSONObject()));
    }

    @Test
    public void arrayTextMustBeANonEmptyArray() throws Exception {
        assertTrue(JSONArrayWrapper.isValid("[{\"id\":\"e1\"}]"));
        assertTrue(JSONArrayWrapper.isValid(new JSONArray("[1]")));
        // An empty array, the JSON null literal and object text are all rejected, as is an empty
        // parsed JSONArray.
        assertFalse(JSONArrayWrapper.isValid("[]"));
        assertFalse(JSONArrayWrapper.isValid("null"));
        assertFalse(JSONArrayWrapper.isValid("{\"a\":1}"));
        assertFalse(JSONArrayWrapper.isValid(new JSONArray()));
    }
}
