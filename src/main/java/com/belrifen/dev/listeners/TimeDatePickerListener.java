/*
 * Receives a picked date or time, tagged with a control id.
 */
package com.belrifen.dev.listeners;

public interface TimeDatePickerListener {
    void onDatePicked(int controlId, int year, int monthOfYear, int dayOfMonth);
    void onTimePicked(int controlId, int hourOfDay, int minute);
}
