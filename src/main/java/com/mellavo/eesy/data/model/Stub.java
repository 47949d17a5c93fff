/*
 * A label paired with an integer count, built directly or parsed from a string of the form
 * label|||count. decrement lowers the count by one only while it is above zero and reports whether
 * it did. Firebase can map the public fields, and the class is Serializable so it can be passed as
 * a whole.
 */
package com.mellavo.eesy.data.model;

import com.belrifen.dev.utilities.FormatUtility;
import com.google.firebase.database.IgnoreExtraProperties;

import java.io.Serializable;

@IgnoreExtraProperties
public class Stub implements Serializable
{
    public String label;
    public int value;

    public Stub()
    {
        label = "";
        value = 0;
    }

    public Stub(String label, int value)
    {
        this.label = label;
        this.value = value;
    }

    /**
     * When FormatUtility.isValidTrim rejects the input, the constructor returns before any
     * assignment, so label stays null and value stays 0, unlike the no-argument constructor, which
     * sets label to "".
     */
    public Stub(String stubObject)
    {
        if (!FormatUtility.isValidTrim(stubObject))
        {
            return;
        }

        // separator is the literal "|||", escaped for the regex
        String[] stubDetails = stubObject.split("\\|\\|\\|");

        // "Lunch|||3" gives label "Lunch" and value 3, "Lunch|||x" or plain "Lunch" gives value 0,
        // and "-2" fails the digit test and gives 0. A digit string too large for an int makes
        // Integer.valueOf throw NumberFormatException.
        label = stubDetails.length > 0 ? stubDetails[0] : "";
        value = stubDetails.length > 1 && stubDetails[1].trim().matches("[0-9]+") ?
                Integer.valueOf(stubDetails[1].trim()) : 0;
    }

    /**
     * From 2 it goes to 1 and returns true; from 0 or a negative count it stays as it is and
     * returns false.
     */
    public boolean decrement()
    {
        if (value > 0)
        {
            value -= 1;
            return true;
        }
        else
        {
            return false;
        }
    }

    public String getLabel()
    {
        return label;
    }

    public void setLabel(String label)
    {
        this.label = label;
    }

    public int getValue()
    {
        return value;
    }

    public void setValue(int value)
    {
        this.value = value;
    }
}
