/*
 * Extends the org.json JSONArray with a copying constructor, an object accessor that returns null
 * instead of throwing, and text checks for a non-empty array. Elements read through
 * getJSONObjectWrapper come back as JSONObjectWrapper copies, which pair with that class's
 * defaulting getters.
 */
package com.belrifen.dev.wrappers;

import com.belrifen.dev.utilities.FormatUtility;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

//**********************************************************************************************************************************
//  * JSONArrayWrapper extends JSONArray with some helper functions.
//**********************************************************************************************************************************
public class JSONArrayWrapper extends JSONArray implements Serializable
{
	//**********************************************************************************************************************************
	/** Serializable stuff */
    private static final long serialVersionUID = -625598271230210874L;

    public JSONArrayWrapper()
    {
        super();
    }
    
    public JSONArrayWrapper(String string) throws JSONException
    {
        super(string);
    }
    
    public JSONArrayWrapper(JSONArray jsonArray) throws JSONException
    {
        // Copies by serializing and reparsing, so the wrapper shares no state with the source; a
        // null argument throws NullPointerException.
        super(jsonArray.toString());
    }
    
    public JSONArrayWrapper(ArrayList<JSONObjectWrapper> array) throws JSONException
    {
        // Builds from the list through the collection constructor of JSONArray.
        super(array);
    }
    
    public JSONObjectWrapper getJSONObjectWrapper(int index)
    {
        JSONObjectWrapper returnJSONObject = null;

        try
        {
            // Returns a reparsed copy, so edits to it do not reach the array. An index out of
            // range or a non-object element gives null instead of an exception.
            returnJSONObject = new JSONObjectWrapper(super.getJSONObject(index));
        }
        catch (JSONException e)
        {
            returnJSONObject = null;
        }

        return returnJSONObject;
    }
    
//**********************************************************************************************************************************
//  * isValid() checks that a JSON array is non-null and non-empty
//**********************************************************************************************************************************
	public static boolean isValid(JSONArray jsonArray)
	{
		if (jsonArray == null)
		{
			return false;
		}
		
		if (jsonArray.length() == 0)
		{
			return false;
		}
		
		// A non-empty array still goes through the text check, so both forms apply the same rules.
		return isValid(jsonArray.toString());
	}
    
//**********************************************************************************************************************************
//  * isValid() checks that a text is a non-empty JSON array and not a JSON object
//**********************************************************************************************************************************
	public static boolean isValid(String jsonArrayText)
	{
//		----------------------------------------
//		Reject blank text, empty brackets and "null"
//		----------------------------------------		
		if (FormatUtility.isValidTrim(jsonArrayText))
		{
			// Only spaces between the brackets count as empty, so text such as "[ ]" is rejected.
			if (jsonArrayText.trim().matches("\\[[ ]*\\]"))
			{
				return false;
			}
			
			if (jsonArrayText.trim().equalsIgnoreCase("null"))
			{
				return false;
			}
		}		
		else
		{
			return false;
		}	
		
		// Text wrapped in braces is treated as an object, and (?s) lets the match span line
		// breaks. The text is never parsed, so any other text passes.
		if (jsonArrayText.trim().matches("(?s)\\{.*\\}"))
		{
			return false;
		}
        
        return true;
    }
    
}
