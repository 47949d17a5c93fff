/*
 * Shared column names for a stored record's id and update timestamp.
 */
package com.mellavo.acb.data.model;

public interface BaseModel {

    String COL_ID = "id";
    String COL_UPDATE_TIMESTMP = "updateTimestamp";
}
