/*
 * Extends the org.json JSONObject with getters that take a default and return it instead of
 * throwing, plus text checks for a non-empty object. Nested objects and arrays come back as
 * wrapper copies, which offer the same defaulting getters in turn.
 */
package com.belrifen.dev.wrappers;

import com.belrifen.dev.utilities.FormatUtility;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONObjectWrapper extends JSONObject implements Serializable
{
/** Serializable stuff */
    private static final long serialVersionUID = 6438808465188107908L;

    public JSONObjectWrapper()
    {
        super();
    }
    
    public JSONObjectWrapper(String string) throws JSONException
    {
        super(string);
    }
    
    public JSONObjectWrapper(JSONObject jsonObject) throws JSONException
    {
        // Copies through toString and reparsing, so later edits to either object do not affect the
        // other; a null argument throws NullPointerException.
        super(jsonObject.toString());
    }
    
    /**
     * The return type is boxed, so null can serve as the default. A present key whose value
     * getBoolean cannot convert, such as a number, also yields the default.
     */
    public Boolean get(String dataElement, Boolean defaultValue)
    {
        if (has(dataElement))
        {
            try
            {
                return getBoolean(dataElement);
            }
            catch (JSONException e)
            {
            	//  Fall back to the default value
            }
        }
        
        return defaultValue;
    }
    
    /**
     * has() runs first, so a missing key returns the default without raising an exception. A
     * present value that getInt cannot convert, such as a word, also returns the default.
     */
    public int get(String dataElement, int defaultValue)
    {
        if (has(dataElement))
        {
            try
            {
                return getInt(dataElement);
            }
            catch (JSONException e)
            {
            	//  Fall back to the default value
            }
        }
        
        return defaultValue;
    }
    
    /**
     * The overload is chosen by the default's static type: a default of 0L binds here, while a
     * plain 0 selects the int version.
     */
    public long get(String dataElement, long defaultValue)
    {
        if (has(dataElement))
        {
            try
            {
                return getLong(dataElement);
            }
            catch (JSONException e)
            {
            	//  Fall back to the default value
            }
        }
        
        return defaultValue;
    }
    
    /**
     * A double default such as 0.0 binds here, and integer JSON numbers are read through
     * getDouble.
     */
    public double get(String dataElement, double defaultValue)
    {
        if (has(dataElement))
        {
            try
            {
                return getDouble(dataElement);
            }
            catch (JSONException e)
            {
            	//  Fall back to the default value
            }
        }
        
        return defaultValue;
    }
    
    /**
     * A String default binds here. A bare null default is ambiguous between the reference-typed
     * overloads and needs a cast.
     */
    public String get(String dataElement, String defaultValue)
    {
        if (has(dataElement))
        {
            try
            {
                return getString(dataElement);
            }
            catch (JSONException e)
            {
            	//  Fall back to the default value
            }
        }
        
        return defaultValue;
    }
    
    public JSONObjectWrapper get(String dataElement, JSONObjectWrapper defaultValue)
    {
        if (has(dataElement))
        {
            try
            {
                // Returns a reparsed copy of the nested object, so edits to it do not write back
                // into this object.
                return new JSONObjectWrapper(getJSONObject(dataElement));
            }
            catch (JSONException e)
            {
            	//  Fall back to the default value
            }
        }
        
        return defaultValue;
    }
    
    public JSONArrayWrapper get(String dataElement, JSONArrayWrapper defaultValue)
    {
        if (has(dataElement))
        {
            try
            {
                // Returns the same kind of copy for a nested array; a value that is not an array
                // gives the default.
                return new JSONArrayWrapper(getJSONArray(dataElement));
            }
            catch (JSONException e)
            {
            	//  Fall back to the default value
            }
        }
        
        return defaultValue;
    }
    
//**********************************************************************************************************************************
//  * isValid() checks that a JSON object is non-null and non-empty
//**********************************************************************************************************************************
	public static boolean isValid(JSONObject jsonObject)
	{
		if (jsonObject == null)
		{
			return false;
		}
		
		if (jsonObject.length() == 0)
		{
			return false;
		}
		
		// A non-empty object still passes through the text check, so both forms apply the same
		// rules.
		return isValid(jsonObject.toString());
	}
	
//**********************************************************************************************************************************
//  * isValid() checks that a text is a non-empty JSON object and not a JSON array
//**********************************************************************************************************************************
	public static boolean isValid(String jsonText)
	{
//		----------------------------------------
//		Reject blank text, empty braces and "null"
//		----------------------------------------		
		if (FormatUtility.isValidTrim(jsonText))
		{
			// Only spaces inside the braces count as empty, so text such as "{ }" is rejected.
			if (jsonText.trim().matches("\\{[ ]*\\}"))
			{
				return false;
			}
			
			if (jsonText.trim().equalsIgnoreCase("null"))
			{
				return false;
			}
		}		
		else
		{
			return false;
		}	
		
		// Text wrapped in brackets is treated as an array; the text is otherwise never parsed, so
		// anything else passes.
		if (jsonText.trim().matches("(?s)\\[.*\\]"))
		{
			return false;
		}
        
        return true;
    }
}
