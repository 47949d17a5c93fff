/*
 * Realm-persisted record of a file name and its type, one of the TYPE constants, with
 * Lombok-generated accessors.
 */
package com.mellavo.acb.data.model;

import io.realm.RealmObject;
import lombok.Getter;
import lombok.Setter;

@Getter @Setter
public class DowloadingItem extends RealmObject implements BaseModel{

    /**
     * Realm field names for queries; they must match the fields below.
     */
    public static final String COL_TYPE ="type";

    public static final String COL_FILENAME ="fileName";

    //type of file
    public static final int TYPE_BROCHURE =0;
    public static final int TYPE_PRESENTATION =1;

    public long id;

    public String fileName;

    public int type;

}
