/*
 * Receives an alert box's positive, negative, neutral and multi-choice clicks, each with a request
 * code and a returned object.
 */
package com.belrifen.dev.listeners;

public interface AlertDialogListener {
    void onAlertboxPositiveButtonClick(int requestCode, Object returnObject);
    void onAlertboxNegativeButtonClick(int requestCode, Object returnObject);
    void onAlertboxNeutralButtonClick(int requestCode, Object returnObject);
    void onAlertboxMultiChoiceClick(int requestCode, int position, boolean isChecked, Object returnObject);
}
