/*
 * Logs exceptions and errors through DebugLog, gated by DebugLog's debuggable flag. The many
 * overloads differ only in how the caller is passed and in whether a search tag and a base
 * directory are given. Each one turns a fragment into its activity, fills any missing argument
 * with null, and ends in one of the four-argument Context or FragmentActivity methods. Those
 * methods print the stack trace to standard error and send a one-line summary to DebugLog.e under
 * the file name "Exceptions". The two tag-only methods use DebugLog's calls that take no context.
 */
package com.belrifen.dev.wrappers;

import android.content.Context;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import com.belrifen.dev.BaseFragment;

import java.io.File;

public class PrintException {

    private final static boolean print = true;

    /**
     * Passes the fragment's activity on, with no tag and no directory.
     */
    public static void print(BaseFragment baseFragment, Exception e) {
        print(baseFragment.getActivity(), null, e, null);
    }
    /**
     * Support DialogFragment.getActivity() has the static type FragmentActivity, so overload
     * resolution picks the FragmentActivity method; while the fragment is detached, that activity
     * is null.
     */
    public static void print(DialogFragment baseDFragment, Exception e) {
        print(baseDFragment.getActivity(), null, e, null);
    }
    public static void print(Context baseContext, Exception e) {
        print(baseContext, null, e, null);
    }
    public static void print(Context baseContext, Error e) {
        print(baseContext, null, e, null);
    }
    public static void print(FragmentActivity baseActivity, Exception e) {
        print(baseActivity, null, e, null);
    }
    public static void print(FragmentActivity baseActivity, Error e) {
        print(baseActivity, null, e, null);
    }
    public static void print(BaseFragment baseFragment, Exception e, File baseDirectory) {
        print(baseFragment.getActivity(), null, e, baseDirectory);
    }
    public static void print(DialogFragment baseDFragment, Exception e, File baseDirectory) {
        print(baseDFragment.getActivity(), null, e, baseDirectory);
    }
    public static void print(BaseFragment baseFragment, String searchTag, Exception e) {
        print(baseFragment.getActivity(), searchTag, e, null);
    }
    public static void print(DialogFragment baseDFragment, String searchTag, Exception e) {
        print(baseDFragment.getActivity(), searchTag, e, null);
    }
    public static void print(Context baseContext, String searchTag, Exception e) {
        print(baseContext, searchTag, e, null);
    }
    public static void print(Context baseContext, String searchTag, Error e) {
        print(baseContext, searchTag, e, null);
    }
    public static void print(FragmentActivity baseActivity, String searchTag, Exception e) {
        print(baseActivity, searchTag, e, null);
    }
    public static void print(FragmentActivity baseActivity, String searchTag, Error e) {
        print(baseActivity, searchTag, e, null);
    }
    public static void print(BaseFragment baseFragment, String searchTag, Exception e, File baseDirectory) {
        print(baseFragment.getActivity(), searchTag, e, baseDirectory);
    }
    public static void print(DialogFragment baseDFragment, String searchTag, Exception e, File baseDirectory) {
        print(baseDFragment.getActivity(), searchTag, e, baseDirectory);
    }
    /**
     * The Context and FragmentActivity versions have the same body; the compiler picks one from
     * the caller's static type.
     */
    public static void print(Context baseContext, String searchTag, Exception e, File baseDirectory) {
        String filename = "Exceptions";
        // Nothing is printed or logged unless DebugLog reports debugging enabled for this context,
        // directory and file name.
        if (DebugLog.getFlagDebuggable(baseContext, baseDirectory, filename)) {
            if (e != null)
                e.printStackTrace();
            // For example, "Exception:java.lang.IllegalStateException|Message:boom***"; a null
            // exception gives "Exception:NULL|Message:NULL***", and a null message shows as
            // "null".
            String text = "Exception:" + (e != null && e.getClass() != null ? e.getClass().getName() : "NULL") + "|Message:" + (e != null ? e.getMessage() : "NULL") + "***";
            // The two booleans and the "Exceptions" file name go to DebugLog unchanged, and
            // DebugLog decides what they do.
            DebugLog.e(baseContext, searchTag, text, true, false, baseDirectory, filename);
        }
    }
    public static void print(Context baseContext, String searchTag, Error e, File baseDirectory) {
        String filename = "Exceptions";
        if (DebugLog.getFlagDebuggable(baseContext, baseDirectory, filename)) {
            if (e != null)
                e.printStackTrace();
            // Error versions differ from the Exception versions only in the "Error:" prefix.
            String text = "Error:" + (e != null && e.getClass() != null ? e.getClass().getName() : "NULL") + "|Message:" + (e != null ? e.getMessage() : "NULL") + "***";
            DebugLog.e(baseContext, searchTag, text, true, false, baseDirectory, filename);
        }
    }
    public static void print(FragmentActivity baseActivity, String searchTag, Exception e, File baseDirectory) {
        String filename = "Exceptions";
        if (DebugLog.getFlagDebuggable(baseActivity, baseDirectory, filename)) {
            if (e != null)
                e.printStackTrace();
            String text = "Exception:" + (e != null && e.getClass() != null ? e.getClass().getName() : "NULL") + "|Message:" + (e != null ? e.getMessage() : "NULL") + "***";
            DebugLog.e(baseActivity, searchTag, text, true, false, baseDirectory, filename);
        }
    }
    public static void print(FragmentActivity baseActivity, String searchTag, Error e, File baseDirectory) {
        String filename = "Exceptions";
        if (DebugLog.getFlagDebuggable(baseActivity, baseDirectory, filename)) {
            if (e != null)
                e.printStackTrace();
            String text = "Error:" + (e != null && e.getClass() != null ? e.getClass().getName() : "NULL") + "|Message:" + (e != null ? e.getMessage() : "NULL") + "***";
            DebugLog.e(baseActivity, searchTag, text, true, false, baseDirectory, filename);
        }
    }
    /**
     * Without a context or directory, both the flag check and the log call use the context-free
     * DebugLog variants.
     */
    public static void print(String searchTag, Exception e) {
        if (DebugLog.getFlagDebuggable()) {
            if (e != null)
                e.printStackTrace();
            String text = "Exception:" + (e != null && e.getClass() != null ? e.getClass().getName() : "NULL") + "|Message:" + (e != null ? e.getMessage() : "NULL") + "***";
            DebugLog.e(searchTag, text);
        }
    }
    public static void print(String searchTag, Error e) {
        if (DebugLog.getFlagDebuggable()) {
            if (e != null)
                e.printStackTrace();
            String text = "Error:" + (e != null && e.getClass() != null ? e.getClass().getName() : "NULL") + "|Message:" + (e != null ? e.getMessage() : "NULL") + "***";
            DebugLog.e(searchTag, text);
        }
    }

}
