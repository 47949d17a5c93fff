/*
 * Holds one selectable frame: an id, the thumbnail URL shown in the picker, portUrl and an int
 * tag. It is Serializable, so instances can be stored with Java serialization.
 */
package com.mellavo.acb.photo;

import java.io.Serializable;

public class Frame implements Serializable{

    public static final int F0 = 120;
    public static final int F1 = 121;
    public static final int F2 = 122;
    public static final int F3 = 123;
    public static final int F4 = 124;

    public String id;
    public String thumbUrl;
    public String portUrl;
    public int tag;

    public Frame(String id, String portUrl, String thumbUrl, int tag) {
        this.id = id;
        this.portUrl = portUrl;
        this.thumbUrl = thumbUrl;
        this.tag = tag;
    }
}
