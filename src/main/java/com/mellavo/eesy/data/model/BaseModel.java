/*
 * Shared column names for the id and update-time fields of stored models.
 */
package com.mellavo.eesy.data.model;

public interface BaseModel {

    static final String COL_ID = "id";


    static final String COL_UPDATE_TIMESTMP = "updateTimestamp";
}
