/*
 * Logs exceptions through DebugLog, and only when DebugLog's debuggable flag allows it. Each
 * overload taking an Activity, Fragment or DialogFragment turns it into a Context through
 * getActivity or getApplicationContext. It then forwards to the four-argument Context version,
 * passing null for any tag or directory it was not given. The tag-and-exception overload with no
 * context uses the context-free DebugLog calls instead. Both logging paths print the stack trace
 * and log the same one-line summary of class name and message.
 */
package com.mellavo.eesylib.util;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

import java.io.File;

public class PrintException
{
    public static void print( Activity activity, Exception exception )
    {
        // The Activity itself is passed as the Context here, while the overloads that take a
        // directory pass activity.getApplicationContext() instead.
        print( activity, null, exception, null );
    }

    public static void print( Fragment fragment, Exception exception )
    {
        // Fragment.getActivity returns null while the fragment is not attached, and then a null
        // Context reaches the main overload.
        print( fragment.getActivity(), null, exception, null );
    }

    public static void print( DialogFragment dialogFragment, Exception exception )
    {
        print( dialogFragment.getActivity(), null, exception, null );
    }

    public static void print( Context context, Exception exception )
    {
        print( context, null, exception, null );
    }


    public static void print( Activity activity, Exception exception, File directoryToSave )
    {
        print( activity.getApplicationContext(), null, exception, directoryToSave );
    }

    public static void print( Fragment fragment, Exception exception, File directoryToSave )
    {
        print( fragment.getActivity(), null, exception, directoryToSave );
    }

    public static void print( DialogFragment dialogFragment, Exception exception, File directoryToSave )
    {
        print( dialogFragment.getActivity(), null, exception, directoryToSave );
    }


    public static void print( Activity activity, String tag, Exception exception )
    {
        print( activity, tag, exception, null );
    }

    public static void print( Fragment fragment, String tag, Exception exception )
    {
        print( fragment.getActivity(), tag, exception, null );
    }

    public static void print( DialogFragment dialogFragment, String tag, Exception exception )
    {
        print( dialogFragment.getActivity(), tag, exception, null );
    }

    public static void print( Context context, String tag, Exception exception )
    {
        print( context, tag, exception, null );
    }

    public static void print( Activity activity, String tag, Exception exception,
                              File directoryToSave )
    {
        print( activity.getApplicationContext(), tag, exception, directoryToSave );
    }

    public static void print( Fragment fragment, String tag, Exception exception,
                              File directoryToSave )
    {
        print( fragment.getActivity(), tag, exception, directoryToSave );
    }

    public static void print( DialogFragment dialogFragment, String tag, Exception exception,
                              File directoryToSave )
    {
        print( dialogFragment.getActivity(), tag, exception, directoryToSave );
    }

    public static void print( Context context, String tag, Exception exception,
                              File directoryToSave )
    {
        // The same suffix goes to both the debuggable check and DebugLog.e, so the check and the
        // write use matching arguments.
        String filenameAppend = "Exceptions";

        // Nothing is printed or logged unless DebugLog.getFlagDebuggable returns true for this
        // context, directory and suffix.
        if( DebugLog.getFlagDebuggable( context, directoryToSave, filenameAppend ) )
        {
            if( exception != null )
            {
                exception.printStackTrace();
            }

            // The summary tolerates null. A null exception gives "Exception:NULL|Message:NULL***",
            // and an IOException with message "x" gives
            // "Exception:java.io.IOException|Message:x***". A real exception with a null message
            // appends the text null.
            String msg = "Exception:" + ( exception != null && exception.getClass() != null ?
                    exception.getClass().getName() : "NULL" ) + "|Message:" +
                    ( exception != null ? exception.getMessage() : "NULL" ) + "***";
            DebugLog.e( context, tag, msg, true, false, directoryToSave, filenameAppend );
        }
    }


    public static void print( String tag, Exception exception )
    {
        // This path uses the no-argument debuggable check and the two-argument DebugLog.e, so no
        // context or directory is involved.
        if( DebugLog.getFlagDebuggable() )
        {
            if( exception != null )
            {
                exception.printStackTrace();
            }

            String msg = "Exception:" + ( exception != null && exception.getClass() != null ?
                    exception.getClass().getName() : "NULL" ) + "|Message:" +
                    ( exception != null ? exception.getMessage() : "NULL" ) + "***";
            DebugLog.e( tag, msg );
        }
    }
}
