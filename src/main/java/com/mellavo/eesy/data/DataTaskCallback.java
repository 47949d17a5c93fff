/*
 * Reports whether a data task succeeded, with no result value.
 */
package com.mellavo.eesy.data;

public interface DataTaskCallback {

    void onSuccess();

    void onFailure();
}
