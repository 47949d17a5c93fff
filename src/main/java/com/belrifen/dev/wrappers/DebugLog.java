/*
 * Sends log messages to android.util.Log behind a gate and manages an optional text log file on
 * storage. Each v, d, i, w and e call first asks getFlagDebuggable. The overloads that take a
 * Context, FragmentActivity, Fragment or DialogFragment reduce the component to its activity,
 * derive the tag from a class name through getFinalTag, and route through writeTextFile to write
 * or clear the file. getFilePath alone decides where the file lives, and writing, deleting and the
 * gate all share it. The no-argument getFlagDebuggable returns a fixed false, so every gated call
 * returns 0, and the component overloads also try to delete the log file on each call.
 */
package com.belrifen.dev.wrappers;

import android.content.Context;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.belrifen.dev.utilities.FormatUtility;
import com.belrifen.dev.utilities.HardwareUtility;
import com.belrifen.dev.utilities.Utilities;

import java.io.File;

//**********************************************************************************************************************************
//  * DebugLog helps to display error messages, warnings and debug messages.
//  * It should be used instead of android.util.Log
//  *
//  * @notes The logging functions v(), d(), i(), w() and e() only log when getFlagDebuggable() is true
//**********************************************************************************************************************************
public class DebugLog
{
    /**
     * Resolves the log file from an optional folder and an optional name suffix. It returns null
     * for a null context, when no folder is usable, or when a NullPointerException escapes the
     * steps inside the try block.
     */
    private static File getFilePath(Context context, File fileFolderPath, String fileAppendName)
    {
        if (context == null)
        {
            return null;
        }
        
        File returnFile = null;
        
        try
        {
            // A caller folder is used only if it already exists, and it is never created here. A
            // missing folder falls through to external storage, and to no folder at all when
            // HardwareUtility.isStorageWritable rejects that.
            if (fileFolderPath != null && fileFolderPath.exists())
            {
                returnFile = fileFolderPath;
            }
            else if (HardwareUtility.isStorageWritable())
            {
                returnFile = Environment.getExternalStorageDirectory();
            }
            
            // The existence check covers both sources, so an external storage directory that does
            // not exist also gives null.
            if (returnFile != null && returnFile.exists())
            {
                // The name joins the value of Utilities.getApplicationPackageName with an
                // underscore and the trimmed suffix. For example, com.example.app with suffix "
                // errors " gives com.example.app_errors.txt, and a suffix that
                // FormatUtility.isValidTrim rejects is dropped, giving com.example.app.txt.
                String fileName = Utilities.getApplicationPackageName(context) + 
                                (FormatUtility.isValidTrim(fileAppendName) ? "_" + fileAppendName.trim() : "") + ".txt";
                
                if (fileName != null)
                {
                    // When the name would be nothing but the extension, a fixed base name is used
                    // so the file still has a name before the dot.
                    if (fileName.trim().contentEquals(".txt"))
                    {
                        fileName = "app.txt";
                    }
                }
                
                // Only a File object is built here; nothing is created on disk at this point.
                return new File(returnFile, fileName);
            }
        }
        catch (NullPointerException e)
        {
            // The stack trace is printed only under the debuggable check, and the caller still
            // gets null below.
            if (getFlagDebuggable(context))
            {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Derives the log tag from the runtime class name of the context. The caller tag is used only
     * when that name is unavailable or the stripped result is rejected by
     * FormatUtility.isValidTrim, so for an ordinary activity the tag argument has no effect.
     */
    private static String getFinalTag(Context context, String tag)
    {
        if (context == null)
        {
            // Without a context there is no class name to use, so the caller tag is returned
            // untrimmed, and null becomes an empty tag.
            return (tag != null ? tag : "");
        }
        
        if (context.getClass() == null)
        {
            return (tag != null ? tag : "");
        }
        
        if (context.getClass().getName() == null)
        {
            return (tag != null ? tag : "");
        }
        
        // replaceAll reads the package name plus "." as a regular expression, so each dot matches
        // any character. With package com.example.app, the class com.example.app.ui.MainActivity
        // becomes ui.MainActivity, while a class from another package keeps its full name.
        String getTag = context.getClass().getName().replaceAll(Utilities.getApplicationPackageName(context)+".", "");
        
        if (FormatUtility.isValidTrim(getTag))
        {
            return getTag;
        }
        else
        {
            // Unlike the early returns above, this fallback trims the caller tag.
            return (tag != null ? tag.trim() : "");
        }
    }

    /**
     * Uses the same derivation as the Context version, but the package name is read through the
     * fragment's activity. A null fragment, or one with no activity, therefore uses the caller tag
     * untrimmed, and the tag names the fragment class, not the activity.
     */
    private static String getFinalTag(Fragment fragment, String tag)
    {
        if (fragment != null)
        {
            if (fragment.getActivity() != null)
            {
                if (fragment.getClass() == null)
                {
                    return (tag != null ? tag : "");
                }
                
                if (fragment.getClass().getName() == null)
                {
                    return (tag != null ? tag : "");
                }
                
                // For example, with package com.example.app, com.example.app.ui.ListFragment
                // becomes ui.ListFragment.
                String getTag = fragment.getClass().getName().replaceAll(Utilities.getApplicationPackageName(fragment.getActivity())+".", "");
                
                if (FormatUtility.isValidTrim(getTag))
                {
                    return getTag;
                }
                else
                {
                    return (tag != null ? tag.trim() : "");
                }
            }
        }
        
        return (tag != null ? tag : "");
    }

    /**
     * A DialogFragment argument binds here as the more specific overload. The steps match the
     * Fragment version, including the untrimmed fallback when no activity is present.
     */
    private static String getFinalTag(DialogFragment dialogFragment, String tag)
    {
        if (dialogFragment != null)
        {
            if (dialogFragment.getActivity() != null)
            {
                if (dialogFragment.getClass() == null)
                {
                    return (tag != null ? tag : "");
                }
                
                if (dialogFragment.getClass().getName() == null)
                {
                    return (tag != null ? tag : "");
                }
                
                // The dialog class name is stripped in the same way, so
                // com.example.app.ui.PickDialog becomes ui.PickDialog for that package.
                String getTag = dialogFragment.getClass().getName().replaceAll(Utilities.getApplicationPackageName(dialogFragment.getActivity())+".", "");
                
                if (FormatUtility.isValidTrim(getTag))
                {
                    return getTag;
                }
                else
                {
                    return (tag != null ? tag.trim() : "");
                }
            }
        }
        
        return (tag != null ? tag : "");
    }

    /**
     * The five-argument overloads pass a null folder and suffix, so getFilePath falls back to
     * external storage and the default file name.
     */
    private static void writeTextFile(Fragment fragment, String tag, String message
                                            ,boolean writeToFile, boolean append)
    {
        // The conditional expression has type FragmentActivity, so this call binds to the
        // FragmentActivity overload that hands the line to Utilities.writeTextFile, not to the
        // Context overload.
        writeTextFile((fragment != null ? fragment.getActivity() : null), tag, message, writeToFile, append, null, null);
    }

    private static void writeTextFile(DialogFragment dialogFragment, String tag, String message
                                            ,boolean writeToFile, boolean append)
    {
        // A DialogFragment also binds to the FragmentActivity overload through its activity; when
        // it is detached, that overload receives null.
        writeTextFile((dialogFragment != null ? dialogFragment.getActivity() : null), tag, message, writeToFile, append, null, null);
    }

    /**
     * A plain Context binds to the Context seven-argument overload below.
     */
    private static void writeTextFile(Context context, String tag, String message
                                            ,boolean writeToFile, boolean append)
    {
        writeTextFile(context, tag, message, writeToFile, append, null, null);
    }

    /**
     * A FragmentActivity is also a Context, but its declared type makes this call bind to the
     * FragmentActivity seven-argument overload.
     */
    private static void writeTextFile(FragmentActivity fragmentActivity, String tag, String message
                                            ,boolean writeToFile, boolean append)
    {
        writeTextFile(fragmentActivity, tag, message, writeToFile, append, null, null);
    }

    /**
     * The seven-argument forms carry the caller folder and suffix through to getFilePath, so
     * writing and deleting act on that named file.
     */
    private static void writeTextFile(Fragment fragment, String tag, String message
                                            ,boolean writeToFile, boolean append, File fileFolderPath, String fileAppendName)
    {
        writeTextFile((fragment != null ? fragment.getActivity() : null), tag, message, writeToFile, append, fileFolderPath, fileAppendName);
    }

    private static void writeTextFile(DialogFragment dialogFragment, String tag, String message
                                            ,boolean writeToFile, boolean append, File fileFolderPath, String fileAppendName)
    {
        writeTextFile((dialogFragment != null ? dialogFragment.getActivity() : null), tag, message, writeToFile, append, fileFolderPath, fileAppendName);
    }

    private static void writeTextFile(Context context, String tag, String message
                                            ,boolean writeToFile, boolean append, File fileFolderPath, String fileAppendName)
    {
        // The path is resolved first because the delete branch needs it; a null path makes that
        // branch do nothing.
        File file = getFilePath(context, fileFolderPath, fileAppendName);
        
        if (writeToFile)
        {
            //  The line is formatted but not written to the file in this variant
            String msg = "" + "\n" 
                            + FormatUtility.getFormattedDate(System.currentTimeMillis(), "yyyy.MM.dd HH:mm:ss") 
                            + ": " + getFinalTag(context, tag) + ": " + message;
        }
        else if (file != null)
        {
            // With writeToFile false, an existing log file is removed. A gated call that does not
            // ask for a file write therefore clears earlier output, and the result of delete is
            // ignored.
            if (file.exists())
            {
                file.delete();
            }
        }
    }

    /**
     * Turns one call into one timestamped line passed to Utilities.writeTextFile, or removes the
     * file when writeToFile is false.
     */
    private static void writeTextFile(FragmentActivity fragmentActivity, String tag, String message
                                            ,boolean writeToFile, boolean append, File fileFolderPath, String fileAppendName)
    {
        File file = getFilePath(fragmentActivity, fileFolderPath, fileAppendName);
        
        if (writeToFile)
        {
            // Each entry starts with a newline so appended entries sit on separate lines. The
            // newline is followed by the time as yyyy.MM.dd HH:mm:ss, the tag from the Context
            // overload of getFinalTag, and the message, giving a line such as a timestamp then ":
            // ui.MainActivity: Loaded".
            String msg = "" + "\n" 
                            + FormatUtility.getFormattedDate(System.currentTimeMillis(), "yyyy.MM.dd HH:mm:ss") 
                            + ": " + getFinalTag(fragmentActivity, tag) + ": " + message;
            
            // The file may be null here when no folder was usable. The call is made anyway, and
            // append is passed through unchanged.
            Utilities.writeTextFile(fragmentActivity, file, msg, append);
        }
        else if (file != null)
        {
            if (file.exists())
            {
                // This is the same clearing rule as the Context overload: a call without a file
                // write removes the existing file.
                file.delete();
            }
        }
    }

    /**
     * Deletes the default-named file in the given folder, or on external storage when the folder
     * is null or does not exist.
     */
    public static boolean deleteWrittenFile(Context context, File fileFolderPath)
    {
        return deleteWrittenFile(context, fileFolderPath, null);
    }

    /**
     * Returns true only when the resolved file existed and File.delete reported success. A null
     * context, an unresolvable path or an absent file all give false.
     */
    public static boolean deleteWrittenFile(Context context, File fileFolderPath, String fileAppendName)
    {
        boolean success = false;

        File file = getFilePath(context, fileFolderPath, fileAppendName);
        
        if (file != null)
        {
            if (file.exists())
            {
                success = file.delete();
            }
        }
        
        return success;
    }

    /**
     * This is the switch read by every logging method. It returns a constant false, so nothing
     * reaches android.util.Log, and each component overload takes the file-deleting path in the
     * three-argument Context form.
     */
    public static boolean getFlagDebuggable()
    {
        return false;
    }

    public static boolean getFlagDebuggable(Fragment fragment)
    {
        // Reduces to the hosting activity, which is null for a detached fragment. A null context
        // still yields the flag, but getFilePath then returns null, so nothing is deleted.
        return getFlagDebuggable(fragment != null ? fragment.getActivity() : null);
    }

    public static boolean getFlagDebuggable(DialogFragment dialogFragment)
    {
        return getFlagDebuggable(dialogFragment != null ? dialogFragment.getActivity() : null);
    }

    public static boolean getFlagDebuggable(Context context)
    {
        // Passing a null folder and suffix means the file at the default location is the one
        // considered for deletion.
        return getFlagDebuggable(context, null);
    }

    public static boolean getFlagDebuggable(Context context, String fileAppendName)
    {
        // The suffix selects which default-location file is deleted; for example, suffix errors
        // targets the package name followed by _errors.txt.
        return getFlagDebuggable(context, null, fileAppendName);
    }

    public static boolean getFlagDebuggable(Fragment fragment, File fileFolderPath, String fileAppendName)
    {
        // Folder and suffix are passed through unchanged, so the gate clears the same file a later
        // write would use.
        return getFlagDebuggable(fragment != null ? fragment.getActivity() : null, fileFolderPath, fileAppendName);
    }

    public static boolean getFlagDebuggable(DialogFragment dialogFragment, File fileFolderPath, String fileAppendName)
    {
        return getFlagDebuggable(dialogFragment != null ? dialogFragment.getActivity() : null, fileFolderPath, fileAppendName);
    }

//  When not debuggable, any previously written log file is deleted
    public static boolean getFlagDebuggable(Context context, File fileFolderPath, String fileAppendName)
    {
        // The flag value comes only from the no-argument form; the arguments here only choose
        // which file is removed when it is false.
        boolean returnFlag = getFlagDebuggable();
        
        if (!returnFlag)
        {
            deleteWrittenFile(context, fileFolderPath, fileAppendName);
        }
        
        return returnFlag;
    }

//**********************************************************************************************************************************
//  * v() will send a verbose message to the log using android.util.Log.v(String tag, String msg) and return the number of characters written.
//  *
//**********************************************************************************************************************************

    
//  -------------------------------------
//    A simple way to send V LOG messages
//  -------------------------------------
//  int v(String Tag, String Msg)  <==  Just put the Strings to log in the Tag and the Msg fields
    public static int v(String TAG, String MSG)
    {
        // These String-tag overloads need no context and never touch the log file. When the flag
        // is off they return 0, as if nothing was written.
        if (getFlagDebuggable())
        {
            if (TAG == null)
            {
                // A null tag is replaced so that android.util.Log always receives a non-null tag;
                // a null message is passed on as is.
                TAG = "";
            }
            
            return Log.v(TAG, MSG);
        }
        else
        {
            return 0;
        }
    }

//**********************************************************************************************************************************
//  * d() will send a debug message to the log using android.util.Log.d(String tag, String msg) and return the number of characters written.
//  *
//**********************************************************************************************************************************
    public static int d(String TAG, String MSG)
    {
        // This uses the same gate and null-tag handling as v(String, String), at debug priority.
        if (getFlagDebuggable())
        {
            if (TAG == null)
            {
                TAG = "";
            }
            
            return Log.d(TAG, MSG);
        }
        else
        {
            return 0;
        }
    }
    
//**********************************************************************************************************************************
//  * i() will send an information message to the log using android.util.Log.i(String tag, String msg) and return the number of characters written.
//  *
//**********************************************************************************************************************************
    
//  -------------------------------------
//    A simple way to send I LOG messages
//  -------------------------------------
//  int i(String Tag, String Msg)  <==  Just put the Strings to log in the Tag and the Msg fields
    public static int i(String TAG, String MSG)
    {
        // This uses the same gate and null-tag handling, at info priority; the returned count
        // comes from android.util.Log.
        if (getFlagDebuggable())
        {
            if (TAG == null)
            {
                TAG = "";
            }
            
            return Log.i(TAG, MSG);
        }
        else
        {
            return 0;
        }
    }

//**********************************************************************************************************************************
//  * w() will send a warning message to the log using android.util.Log.w(String tag, String msg) and return the number of characters written.
//  *
//**********************************************************************************************************************************
    public static int w(String TAG, String MSG)
    {
        // This uses the same gate and null-tag handling, at warning priority, and has no file
        // option.
        if (getFlagDebuggable())
        {
            if (TAG == null)
            {
                TAG = "";
            }
            
            return Log.w(TAG, MSG);
        }
        else
        {
            return 0;
        }
    }

//**********************************************************************************************************************************
//  * e() will send an error message to the log using android.util.Log.e(String tag, String msg) and return the number of characters written.
//  *
//**********************************************************************************************************************************
    public static int e(String TAG, String MSG)
    {
        // This uses the same gate and null-tag handling, at error priority, and returns 0 while
        // the flag is off.
        if (getFlagDebuggable())
        {
            if (TAG == null)
            {
                TAG = "";
            }
            
            return Log.e(TAG, MSG);
        }
        else
        {
            return 0;
        }
    }

//**********************************************************************************************************************************
//  * v() will send a verbose message to the log using android.util.Log.v(String tag, String msg) and return the number of characters written.
//  *
//**********************************************************************************************************************************
    
    public static int v(Context context, String msg)
    {
        // Passes a null tag, so getFinalTag derives the tag from the class name of the context,
        // and a context without a usable class name logs under an empty tag.
        return v(context, null, msg);
    }
    
    public static int v(Fragment fragment, String msg)
    {
        // When the fragment is attached, its own class name becomes the tag.
        return v(fragment, null, msg);
    }
    
    public static int v(DialogFragment dialogFragment, String msg)
    {
        // The dialog's class name becomes the tag through the DialogFragment overload of
        // getFinalTag.
        return v(dialogFragment, null, msg);
    }
    
//**********************************************************************************************************************************
//  * d() will send a debug message to the log using android.util.Log.d(String tag, String msg) and return the number of characters written.
//  *
//**********************************************************************************************************************************
    
    // Since the "Tag" parameter wasn't specified, the class's name is used as the tag
    public static int d(Context context, String msg)
    {
        return d(context, null, msg);
    }
    
    public static int d(Fragment fragment, String msg)
    {
        return d(fragment, null, msg);
    }
    
    public static int d(DialogFragment dialogFragment, String msg)
    {
        return d(dialogFragment, null, msg);
    }
    
//**********************************************************************************************************************************
//  * i() will send an information message to the log using android.util.Log.i(String tag, String msg) and return the number of characters written.
//  *
//**********************************************************************************************************************************
    
    public static int i(Context context, String msg)
    {
        // Continues to the three-argument form and then to the file-capable overload with
        // writeToFile false.
        return i(context, null, msg);
    }

    public static int i(FragmentActivity fragmentActivity, String msg)
    {
        // FragmentActivity overloads exist for i, w and e but not for v and d. This one reaches
        // the path where a file write would go to Utilities.writeTextFile.
        return i(fragmentActivity, null, msg);
    }

    public static int i(Fragment fragment, String msg)
    {
        return i(fragment, null, msg);
    }

    public static int i(DialogFragment dialogFragment, String msg)
    {
        return i(dialogFragment, null, msg);
    }
    
//**********************************************************************************************************************************
//  * w() will send a warning message to the log using android.util.Log.w(String tag, String msg) and return the number of characters written.
//  *
//**********************************************************************************************************************************
    
    public static int w(Context context, String msg)
    {
        return w(context, null, msg);
    }

    public static int w(FragmentActivity fragmentActivity, String msg)
    {
        // The FragmentActivity chain continues to the five-argument w overload that binds
        // writeTextFile to its FragmentActivity form.
        return w(fragmentActivity, null, msg);
    }

    public static int w(Fragment fragment, String msg)
    {
        return w(fragment, null, msg);
    }

    public static int w(DialogFragment dialogFragment, String msg)
    {
        return w(dialogFragment, null, msg);
    }
    
//**********************************************************************************************************************************
//  * e() will send an error message to the log using android.util.Log.e(String tag, String msg) and return the number of characters written.
//  *
//**********************************************************************************************************************************
    
    public static int e(Context context, String msg)
    {
        return e(context, null, msg);
    }

    public static int e(FragmentActivity fragmentActivity, String msg)
    {
        // The FragmentActivity chain continues in the same way as for i and w.
        return e(fragmentActivity, null, msg);
    }

    public static int e(Fragment fragment, String msg)
    {
        return e(fragment, null, msg);
    }

    public static int e(DialogFragment dialogFragment, String msg)
    {
        return e(dialogFragment, null, msg);
    }
    
//**********************************************************************************************************************************
//  * v() will send a verbose message to the log using android.util.Log.v(String tag, String msg) and return the number of characters written.
//  *
//**********************************************************************************************************************************
    
    public static int v(Context context, String tag, String msg)
    {
        // getFlagDebuggable(context) runs first, so even a call that logs nothing can delete the
        // default log file.
        if (getFlagDebuggable(context))
        {
            // No file step is taken for v; only the tag derivation and android.util.Log are
            // involved.
            return Log.v(getFinalTag(context, tag), msg);
        }

        return 0;
    }
    
    public static int v(Fragment fragment, String tag, String msg)
    {
        // The gate goes through the fragment's activity, so a detached fragment skips file
        // deletion and still returns 0 while the flag is off.
        if (getFlagDebuggable(fragment))
        {
            return Log.v(getFinalTag(fragment, tag), msg);
        }

        return 0;
    }
    
    public static int v(DialogFragment dialogFragment, String tag, String msg)
    {
        if (getFlagDebuggable(dialogFragment))
        {
            // When the flag is on, the tag comes from the dialog class name unless that name is
            // unusable.
            return Log.v(getFinalTag(dialogFragment, tag), msg);
        }

        return 0;
    }
    
//**********************************************************************************************************************************
//  * d() will send a debug message to the log using android.util.Log.d(String tag, String msg) and return the number of characters written.
//  *
//**********************************************************************************************************************************
    
    public static int d(Context context, String tag, String msg)
    {
        if (getFlagDebuggable(context))
        {
            // At debug priority, just as for v, no file step is taken, only the gate with its
            // possible deletion.
            return Log.d(getFinalTag(context, tag), msg);
        }

        return 0;
    }

    public static int d(Fragment fragment, String tag, String msg)
    {
        if (getFlagDebuggable(fragment))
        {
            // A detached fragment logs under the caller tag, since getFinalTag cannot reach a
            // package name.
            return Log.d(getFinalTag(fragment, tag), msg);
        }

        return 0;
    }

    public static int d(DialogFragment dialogFragment, String tag, String msg)
    {
        if (getFlagDebuggable(dialogFragment))
        {
            return Log.d(getFinalTag(dialogFragment, tag), msg);
        }

        return 0;
    }
    
//**********************************************************************************************************************************
//  * i() will send an information message to the log using android.util.Log.i(String tag, String msg) and return the number of characters written.
//  *
//**********************************************************************************************************************************
    
    public static int i(Context context, String tag, String msg)
    {
        // Delegates with writeToFile false, so when the flag is on this call deletes the default
        // log file instead of leaving it in place.
        return i(context, tag, msg, false, false);
    }

    public static int i(FragmentActivity fragmentActivity, String tag, String msg)
    {
        // The declared FragmentActivity type keeps this call on the FragmentActivity five-argument
        // overload.
        return i(fragmentActivity, tag, msg, false, false);
    }

    public static int i(Fragment fragment, String tag, String msg)
    {
        return i(fragment, tag, msg, false, false);
    }

    public static int i(DialogFragment dialogFragment, String tag, String msg)
    {
        return i(dialogFragment, tag, msg, false, false);
    }
    
//**********************************************************************************************************************************
//  * w() will send a warning message to the log using android.util.Log.w(String tag, String msg) and return the number of characters written.
//  *
//**********************************************************************************************************************************
    
    public static int w(Context context, String tag, String msg)
    {
        // As with i, writeToFile false means an enabled call clears the default log file.
        return w(context, tag, msg, false, false);
    }

    public static int w(FragmentActivity fragmentActivity, String tag, String msg)
    {
        return w(fragmentActivity, tag, msg, false, false);
    }

    public static int w(Fragment fragment, String tag, String msg)
    {
        return w(fragment, tag, msg, false, false);
    }

    public static int w(DialogFragment dialogFragment, String tag, String msg)
    {
        return w(dialogFragment, tag, msg, false, false);
    }
    
//**********************************************************************************************************************************
//  * e() will send an error message to the log using android.util.Log.e(String tag, String msg) and return the number of characters written.
//  *
//**********************************************************************************************************************************
    
    public static int e(Context context, String tag, String msg)
    {
        // As with i and w, the default is no write, which clears the default log file when the
        // flag is on.
        return e(context, tag, msg, false, false);
    }

    public static int e(FragmentActivity fragmentActivity, String tag, String msg)
    {
        return e(fragmentActivity, tag, msg, false, false);
    }

    public static int e(Fragment fragment, String tag, String msg)
    {
        return e(fragment, tag, msg, false, false);
    }

    public static int e(DialogFragment dialogFragment, String tag, String msg)
    {
        return e(dialogFragment, tag, msg, false, false);
    }
    
//**********************************************************************************************************************************
//  * i() will send an information message to the log using android.util.Log.i(String tag, String msg) and return the number of characters written.
//  *
//**********************************************************************************************************************************
    
    public static int i(Context context, String tag, String msg, boolean writeToFile, boolean append)
    {
        // The file step runs before android.util.Log, so the file is written or cleared even
        // though only the Log result is returned.
        if (getFlagDebuggable(context))
        {
            writeTextFile(context, tag, msg, writeToFile, append);
            // The returned count comes from android.util.Log alone and is unaffected by the file
            // step.
            return Log.i(getFinalTag(context, tag), msg);
        }

        return 0;
    }

    public static int i(FragmentActivity fragmentActivity, String tag, String msg, boolean writeToFile, boolean append)
    {
        // getFlagDebuggable and getFinalTag bind to their Context overloads because no
        // FragmentActivity versions exist, while writeTextFile binds to its FragmentActivity
        // overload.
        if (getFlagDebuggable(fragmentActivity))
        {
            writeTextFile(fragmentActivity, tag, msg, writeToFile, append);
            return Log.i(getFinalTag(fragmentActivity, tag), msg);
        }

        return 0;
    }

    public static int i(Fragment fragment, String tag, String msg, boolean writeToFile, boolean append)
    {
        // The tag comes from the fragment class, while the gate and the file go through its
        // activity.
        if (getFlagDebuggable(fragment))
        {
            writeTextFile(fragment, tag, msg, writeToFile, append);
            return Log.i(getFinalTag(fragment, tag), msg);
        }

        return 0;
    }

    public static int i(DialogFragment dialogFragment, String tag, String msg, boolean writeToFile, boolean append)
    {
        if (getFlagDebuggable(dialogFragment))
        {
            // Through its activity, the dialog reaches the FragmentActivity writer, and append
            // decides how the line joins the file.
            writeTextFile(dialogFragment, tag, msg, writeToFile, append);
            return Log.i(getFinalTag(dialogFragment, tag), msg);
        }

        return 0;
    }
    
//**********************************************************************************************************************************
//  * w() will send a warning message to the log using android.util.Log.w(String tag, String msg) and return the number of characters written.
//  *
//**********************************************************************************************************************************
    
    public static int w(Context context, String tag, String msg, boolean writeToFile, boolean append)
    {
        if (getFlagDebuggable(context))
        {
            // A plain Context uses the Context writer, and its delete branch still removes the
            // file when writeToFile is false.
            writeTextFile(context, tag, msg, writeToFile, append);
            return Log.w(getFinalTag(context, tag), msg);
        }

        return 0;
    }

    public static int w(FragmentActivity fragmentActivity, String tag, String msg, boolean writeToFile, boolean append)
    {
        if (getFlagDebuggable(fragmentActivity))
        {
            // This is the same split as for i: Context-bound gate and tag, FragmentActivity-bound
            // writer.
            writeTextFile(fragmentActivity, tag, msg, writeToFile, append);
            return Log.w(getFinalTag(fragmentActivity, tag), msg);
        }

        return 0;
    }

    public static int w(Fragment fragment, String tag, String msg, boolean writeToFile, boolean append)
    {
        if (getFlagDebuggable(fragment))
        {
            writeTextFile(fragment, tag, msg, writeToFile, append);
            return Log.w(getFinalTag(fragment, tag), msg);
        }

        return 0;
    }

    public static int w(DialogFragment dialogFragment, String tag, String msg, boolean writeToFile, boolean append)
    {
        if (getFlagDebuggable(dialogFragment))
        {
            // When the dialog is detached, the writer receives a null activity and getFilePath
            // returns null, so no file is touched.
            writeTextFile(dialogFragment, tag, msg, writeToFile, append);
            return Log.w(getFinalTag(dialogFragment, tag), msg);
        }

        return 0;
    }
    
//**********************************************************************************************************************************
//  * e() will send an error message to the log using android.util.Log.e(String tag, String msg) and return the number of characters written.
//  *
//**********************************************************************************************************************************
    
    public static int e(Context context, String tag, String msg, boolean writeToFile, boolean append)
    {
        if (getFlagDebuggable(context))
        {
            // The order is the same as for i and w: the file step first, then android.util.Log at
            // error priority.
            writeTextFile(context, tag, msg, writeToFile, append);
            return Log.e(getFinalTag(context, tag), msg);
        }

        return 0;
    }

    public static int e(FragmentActivity fragmentActivity, String tag, String msg, boolean writeToFile, boolean append)
    {
        if (getFlagDebuggable(fragmentActivity))
        {
            writeTextFile(fragmentActivity, tag, msg, writeToFile, append);
            // The error line goes to the file through the FragmentActivity writer before it
            // reaches android.util.Log.
            return Log.e(getFinalTag(fragmentActivity, tag), msg);
        }

        return 0;
    }

    public static int e(Fragment fragment, String tag, String msg, boolean writeToFile, boolean append)
    {
        if (getFlagDebuggable(fragment))
        {
            writeTextFile(fragment, tag, msg, writeToFile, append);
            return Log.e(getFinalTag(fragment, tag), msg);
        }

        return 0;
    }

    public static int e(DialogFragment dialogFragment, String tag, String msg, boolean writeToFile, boolean append)
    {
        if (getFlagDebuggable(dialogFragment))
        {
            // Through the activity, a dialog error reaches the FragmentActivity writer and its
            // timestamped line format.
            writeTextFile(dialogFragment, tag, msg, writeToFile, append);
            return Log.e(getFinalTag(dialogFragment, tag), msg);
        }

        return 0;
    }
    
//**********************************************************************************************************************************
//  * i() will send an information message to the log using android.util.Log.i(String tag, String msg) and return the number of characters written.
//  *
//**********************************************************************************************************************************
    
    public static int i(Context context, String tag, String msg, boolean writeToFile, boolean append, File fileFolderPath, String fileAppendName)
    {
        // Folder and suffix reach both the gate, which deletes that specific file when disabled,
        // and writeTextFile, so the gate and the writer act on the same path.
        if (getFlagDebuggable(context, fileFolderPath, fileAppendName))
        {
            writeTextFile(context, tag, msg, writeToFile, append, fileFolderPath, fileAppendName);
            return Log.i(getFinalTag(context, tag), msg);
        }
        
        return 0;
    }
    
    public static int i(FragmentActivity fragmentActivity, String tag, String msg, boolean writeToFile, boolean append, File fileFolderPath, String fileAppendName)
    {
        if (getFlagDebuggable(fragmentActivity, fileFolderPath, fileAppendName))
        {
            // With a custom folder, the file goes there only if that folder exists; otherwise it
            // goes to external storage.
            writeTextFile(fragmentActivity, tag, msg, writeToFile, append, fileFolderPath, fileAppendName);
            return Log.i(getFinalTag(fragmentActivity, tag), msg);
        }
        
        return 0;
    }
    
    public static int i(Fragment fragment, String tag, String msg, boolean writeToFile, boolean append, File fileFolderPath, String fileAppendName)
    {
        if (getFlagDebuggable(fragment, fileFolderPath, fileAppendName))
        {
            // Through the activity, the fragment reaches the FragmentActivity writer with the
            // caller folder and suffix.
            writeTextFile(fragment, tag, msg, writeToFile, append, fileFolderPath, fileAppendName);
            return Log.i(getFinalTag(fragment, tag), msg);
        }
        
        return 0;
    }

    public static int i(DialogFragment dialogFragment, String tag, String msg, boolean writeToFile, boolean append, File fileFolderPath, String fileAppendName)
    {
        if (getFlagDebuggable(dialogFragment, fileFolderPath, fileAppendName))
        {
            // A detached dialog passes null through, so both the gate's deletion and the write
            // find no path.
            writeTextFile(dialogFragment, tag, msg, writeToFile, append, fileFolderPath, fileAppendName);
            return Log.i(getFinalTag(dialogFragment, tag), msg);
        }
        
        return 0;
    }
    
//**********************************************************************************************************************************
//  * w() will send a warning message to the log using android.util.Log.w(String tag, String msg) and return the number of characters written.
//  *
//**********************************************************************************************************************************
    
    public static int w(Context context, String tag, String msg, boolean writeToFile, boolean append, File fileFolderPath, String fileAppendName)
    {
        if (getFlagDebuggable(context, fileFolderPath, fileAppendName))
        {
            // A Context caller passes folder and suffix to the Context writer, which honours them
            // for the delete branch.
            writeTextFile(context, tag, msg, writeToFile, append, fileFolderPath, fileAppendName);
            return Log.w(getFinalTag(context, tag), msg);
        }
        
        return 0;
    }
    
    public static int w(FragmentActivity fragmentActivity, String tag, String msg, boolean writeToFile, boolean append, File fileFolderPath, String fileAppendName)
    {
        if (getFlagDebuggable(fragmentActivity, fileFolderPath, fileAppendName))
        {
            // The warning line is written to the named file through Utilities.writeTextFile before
            // logging.
            writeTextFile(fragmentActivity, tag, msg, writeToFile, append, fileFolderPath, fileAppendName);
            return Log.w(getFinalTag(fragmentActivity, tag), msg);
        }
        
        return 0;
    }
    
    public static int w(Fragment fragment, String tag, String msg, boolean writeToFile, boolean append, File fileFolderPath, String fileAppendName)
    {
        if (getFlagDebuggable(fragment, fileFolderPath, fileAppendName))
        {
            // The gate deletes and the writer writes the same folder and suffix file.
            writeTextFile(fragment, tag, msg, writeToFile, append, fileFolderPath, fileAppendName);
            return Log.w(getFinalTag(fragment, tag), msg);
        }
        
        return 0;
    }

    public static int w(DialogFragment dialogFragment, String tag, String msg, boolean writeToFile, boolean append, File fileFolderPath, String fileAppendName)
    {
        if (getFlagDebuggable(dialogFragment, fileFolderPath, fileAppendName))
        {
            // The dialog's activity decides the package part of the file name through getFilePath.
            writeTextFile(dialogFragment, tag, msg, writeToFile, append, fileFolderPath, fileAppendName);
            return Log.w(getFinalTag(dialogFragment, tag), msg);
        }
        
        return 0;
    }
    
//**********************************************************************************************************************************
//  * e() will send an error message to the log using android.util.Log.e(String tag, String msg) and return the number of characters written.
//  *
//**********************************************************************************************************************************
    
    public static int e(Context context, String tag, String msg, boolean writeToFile, boolean append, File fileFolderPath, String fileAppendName)
    {
        if (getFlagDebuggable(context, fileFolderPath, fileAppendName))
        {
            // The last family matches i and w at error priority, with the same gate, file step and
            // tag order.
            writeTextFile(context, tag, msg, writeToFile, append, fileFolderPath, fileAppendName);
            return Log.e(getFinalTag(context, tag), msg);
        }
        
        return 0;
    }

    public static int e(FragmentActivity fragmentActivity, String tag, String msg, boolean writeToFile, boolean append, File fileFolderPath, String fileAppendName)
    {
        if (getFlagDebuggable(fragmentActivity, fileFolderPath, fileAppendName))
        {
            // An error line reaches Utilities.writeTextFile with the caller path, or that file is
            // removed when writeToFile is false.
            writeTextFile(fragmentActivity, tag, msg, writeToFile, append, fileFolderPath, fileAppendName);
            return Log.e(getFinalTag(fragmentActivity, tag), msg);
        }
        
        return 0;
    }

    public static int e(Fragment fragment, String tag, String msg, boolean writeToFile, boolean append, File fileFolderPath, String fileAppendName)
    {
        if (getFlagDebuggable(fragment, fileFolderPath, fileAppendName))
        {
            // The file path derives from the fragment's activity, and the tag from the fragment
            // class.
            writeTextFile(fragment, tag, msg, writeToFile, append, fileFolderPath, fileAppendName);
            return Log.e(getFinalTag(fragment, tag), msg);
        }
        
        return 0;
    }

    public static int e(DialogFragment dialogFragment, String tag, String msg, boolean writeToFile, boolean append, File fileFolderPath, String fileAppendName)
    {
        if (getFlagDebuggable(dialogFragment, fileFolderPath, fileAppendName))
        {
            // When the dialog is detached, nothing on disk is touched, and the caller tag is used
            // if the flag is ever on.
            writeTextFile(dialogFragment, tag, msg, writeToFile, append, fileFolderPath, fileAppendName);
            return Log.e(getFinalTag(dialogFragment, tag), msg);
        }
        
        return 0;
    }
}
