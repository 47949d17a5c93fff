/*
 * Label and counter pair, built directly or parsed from a label|||count string; decrement lowers
 * the counter but never below zero.
 */
package com.mellavo.acb.data.model;

import com.belrifen.dev.utilities.FormatUtility;
import com.google.firebase.database.IgnoreExtraProperties;

import java.io.Serializable;
import java.util.regex.Pattern;

/**
 * Reusable model object.
 *
 */
@IgnoreExtraProperties
public class Stub implements Serializable{
    public String label;
    public int value = 0; //0 to n

    public Stub(){
        label = "";
        value = 0;
    }

    public Stub(String label, int value) {
        this.label = label;
        this.value = value;
    }

    public Stub(String value) {
        // Input rejected here leaves label null and value 0.
        if (!FormatUtility.isValidTrim(value)) {
            return;
        }
        // Pattern.quote keeps the pipes literal; for Gold|||3 the parts are Gold and 3, giving
        // label Gold and value 3.
        String[] parts = value.split(Pattern.quote("|||"));

        this.label = parts.length > 0 ? parts[0] : "";
        // The count must be all digits after trimming, so -1 or a missing part gives 0; a digit
        // string beyond int range makes Integer.valueOf throw.
        this.value = parts.length > 1 && parts[1].trim().matches("[0-9]+") ? Integer.valueOf(parts[1].trim()) : 0;
    }

    /**
     * Subtracts one and returns true only when value is above zero: 1 becomes 0 and returns true,
     * while 0 stays 0 and returns false.
     */
    public boolean decrement() {
        if (value > 0) {
            value--;
            return true;
        }
        return false;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
