/*
 * Holds shared keys and fixed numbers. The EXTRA_ keys carry the package name as a prefix so they
 * stay distinct from keys of other packages, while the PREF_ keys are plain names.
 */
package com.mellavo.eesy.util;

public class Constants {

    public static final String EXTRA_FROM_NOTIF = "com.mellavo.eesy.EXTRA_FROM_NOTIF";
    public static final String EXTRA_FROM_LOGIN = "com.mellavo.eesy.EXTRA_FROM_LOGIN";
    public static final String EXTRA_DB_NODE = "com.mellavo.eesy.EXTRA_DB_NODE";
    public static final String EXTRA_KEY_ID = "com.mellavo.eesy.EXTRA_KEY_ID";
    public static final String EXTRA_SECONDARY_KEY_ID = "com.mellavo.eesy.EXTRA_SECONDARY_KEY_ID";
    public static final String EXTRA_TERTIARY_KEY_ID = "com.mellavo.eesy.EXTRA_TERTIARY_KEY_ID";
    public static final String EXTRA_VENUE_ID = "com.mellavo.eesy.EXTRA_VENUE_ID";
    public static final String EXTRA_EXPERT_ID = "com.mellavo.eesy.EXTRA_EXPERT_ID";
    public static final String EXTRA_EMAIL = "com.mellavo.eesy.EXTRA_EMAIL";
    public static final String EXTRA_TITLE = "com.mellavo.eesy.EXTRA_TITLE";
    public static final String EXTRA_POLL_KEY = "com.mellavo.eesy.EXTRA_POLL_KEY";
    public static final String PREF_LOGOUT = "pref_key_logout";
    public static final String PREF_EXIT_EVENT = "pref_key_exit_event";
    /**
     * The three request codes have distinct values so each result can be told apart from the
     * others.
     */
    public static final int REQUEST_BROCHURE = 100;
    public static final int REQUEST_PRESENTATION = 200;
    public static final int REQUEST_CONTACT = 300;
    public static final String DOUBLE_PIPE = "||";

    public static final String FIREBASE_PROJECT_ROOT = "GANAPP";

    /**
     * The remaining values are plain numbers and a root name, read where they are used.
     */
    public static final int NOTIFICATION_ID_CONSTANT = 99;
    public static final int DOWNSIZE_VALUE = 64;
    public static final int MATERIAL_PARAMETER_CNT = 5;

}
