/*
 * Holds app-wide constants: intent extra keys, request codes, preference keys and a few numeric
 * and string values that other classes read directly. They are static final primitives and
 * strings, so Java inlines them into each class that uses them. Changing a value therefore needs
 * those classes to be recompiled.
 */
package com.mellavo.acb.util;

public class Constants {

	/**
	 * All extra keys share one prefix, which keeps them distinct from keys defined elsewhere.
	 */
	public static final String EXTRA_VENUE_ID = "com.mellavo.eesy.EXTRA_VENUE_ID";
    public static final String EXTRA_EXPERT_ID = "com.mellavo.eesy.EXTRA_EXPERT_ID";
	public static final String EXTRA_TITLE = "com.mellavo.eesy.EXTRA_TITLE";
	public static final String EXTRA_KEY_ID = "com.mellavo.eesy.EXTRA_KEY_ID";
    public static final String EXTRA_SECONDARY_KEY_ID = "com.mellavo.eesy.EXTRA_SECONDARY_KEY_ID";
    public static final String EXTRA_TERTIARY_KEY_ID = "com.mellavo.eesy.EXTRA_TERTIARY_KEY_ID";
    public static final String EXTRA_POLL_KEY = "com.mellavo.eesy.EXTRA_POLL_KEY";
    public static final String EXTRA_FROM_LOGIN = "com.mellavo.eesy.EXTRA_FROM_LOGIN";
    public static final String EXTRA_FROM_NOTIF = "com.mellavo.eesy.EXTRA_FROM_NOTIF";
    public static final String EXTRA_DB_NODE = "com.mellavo.eesy.EXTRA_DB_NODE";
    public static final String EXTRA_EMAIL = "com.mellavo.eesy.EXTRA_EMAIL";

	/**
	 * The three request codes have different values, so each request can be told apart by its code
	 * alone.
	 */
	public static final int REQUEST_BROCHURE = 100;
	public static final int REQUEST_PRESENTATION = 200;
	public static final int REQUEST_CONTACT = 300;

	public static final int DOWNSIZE_VALUE = 64;

    public static final String FIREBASE_PROJECT_ROOT = "GANAPP";

    public static final int MATERIAL_PARAMETER_CNT = 5;

    public static final String PREF_LOGOUT = "pref_key_logout";
    public static final String PREF_EXIT_EVENT = "pref_key_exit_event";

    public static final int NOTIFICATION_ID_CONSTANT = 99;

    public static final String DOUBLE_PIPE = "||";
}
