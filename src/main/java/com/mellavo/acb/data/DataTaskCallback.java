/*
 * Reports whether a background data task succeeded or failed.
 */
package com.mellavo.acb.data;

public interface DataTaskCallback {
    public void onSuccess();
    public void onFailure();
}
