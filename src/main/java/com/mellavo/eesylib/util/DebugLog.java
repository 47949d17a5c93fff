/*
 * Wraps android.util.Log so that messages can also be written to a text file, and bundles the file
 * and date helpers that path uses. Each i, w and e overload taking a Context, Fragment or
 * DialogFragment checks getFlagDebuggable, then calls the private writeTextFile, and only then
 * sends the message to Log. That private writeTextFile finds the file through getFilePath, stamps
 * the entry with getFormattedDate and a tag from getFinalTag, and either writes or deletes the
 * file. Fragment overloads act through the host activity, so a detached fragment behaves like a
 * null context. The class has no fields, and every call recomputes the path and the tag.
 */
package com.mellavo.eesylib.util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DebugLog {

    /**
     * Returns "" for a null context, so names built from it lose their prefix: writeTextFile(null,
     * dir, text, append) targets a file named ".txt".
     */
    public static String getApplicationPackageName(Context context) {
        if (context == null) return "";
        return context.getPackageName();
    }
    //
    // File writing helpers
    //
    public static boolean writeTextFile(Context context, File directory, String text, boolean append) {
        // The file is named after the package, e.g. package com.example.app gives
        // com.example.app.txt inside directory.
        return writeTextFile(context, directory, getApplicationPackageName(context) + ".txt", text, append);
    }
    public static boolean writeTextFile(Context context, String directory, String filename, String text, boolean append) {
        return writeTextFile(context, new File(directory), filename, text, append);
    }
    public static boolean writeTextFile(Context context, File directory, String filename, String text, boolean append) {
        try {
            // mkdirs also creates missing parents, but its result is not checked. A directory that
            // cannot be created only shows up as the FileNotFoundException caught by the File
            // overload, which then returns false.
            if (!directory.exists()) {
                directory.mkdirs();
            }
            File file = new File(directory, filename);
            return writeTextFile(file, text, append);
        } catch(NullPointerException e) {
            PrintException.print(context, e);
        }
        return false;
    }
    /**
     * Writes text in the platform default charset. With append true the text goes after the
     * existing contents; with false it replaces them; a missing file is created. Returns true only
     * when write, flush and close all succeed. A null file, a path that cannot be opened, or any
     * IOException gives false, with the stack trace printed. Text must not be null: write(null)
     * throws NullPointerException, and this method does not catch it.
     */
    public static boolean writeTextFile(File file, String text, boolean append) {
        if (file != null) {
            FileOutputStream fout = null;
            try {
                fout = new FileOutputStream(file, append);
                OutputStreamWriter oStreamWriter = new OutputStreamWriter(fout);
                oStreamWriter.write(text);
                oStreamWriter.flush();
                // If write throws, the stream is closed in the finally block. The call returns
                // false.
                oStreamWriter.close();
                return true;
            } catch(FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // fout is closed even after the writer has already closed it. Closing a closed
                // FileOutputStream does nothing, so the pending return true still goes through.
                if (fout != null) {
                    try {
                        fout.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return false;
    }
    /**
     * Only MEDIA_MOUNTED counts as writable; read-only mounts and every other state, such as
     * removed or unmounted, give false.
     */
    public static boolean isStorageWritable() {
        boolean isExternalStorageWritable = false;
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            isExternalStorageWritable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            isExternalStorageWritable = false;
        } else {
            isExternalStorageWritable = false;
        }
        return isExternalStorageWritable;
    }
    //
    // Date Functions
    //
    public static int getFormattedDate(long millisDate) { // yyyyMMdd
        // The eight-digit yyyyMMdd text is parsed as an int, so dates compare as numbers: year *
        // 10000 + month * 100 + day, well below Integer.MAX_VALUE for four-digit years.
        return Integer.valueOf(getFormattedDate(millisDate, "yyyyMMdd")).intValue();
    }
    /**
     * Both zones passed on are null, so the text uses the device's default time zone and locale.
     */
    public static String getFormattedDate(long millisDate, String strFormat) {
        return getFormattedDate(millisDate, null, null, strFormat);
    }
    /**
     * setTimeInMillis fixes the instant. The text comes from the Calendar overload, which formats
     * in timezoneTo, or in the default zone when timezoneTo is null.
     */
    public static String getFormattedDate(long millisDate, TimeZone timezoneFrom, TimeZone timezoneTo, String strFormat) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millisDate);
        if (timezoneFrom != null) {
            calendar.setTimeZone(timezoneFrom);
        }
        return getFormattedDate(calendar, timezoneTo, strFormat);
    }
    /**
     * Same as the millisecond overload but starts from a Date. A null dateFrom makes
     * Calendar.setTime throw NullPointerException, which is not caught here.
     */
    public static String getFormattedDate(Date dateFrom, TimeZone timezoneFrom, TimeZone timezoneTo, String strFormat) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(dateFrom);
        if (timezoneFrom != null) {
            calendar.setTimeZone(timezoneFrom);
        }
        return getFormattedDate(calendar, timezoneTo, strFormat);
    }
    /**
     * A new SimpleDateFormat is built on each call, so no formatter is shared between threads. An
     * invalid pattern makes the constructor throw IllegalArgumentException and a null pattern
     * throws NullPointerException; neither is caught.
     */
    public static String getFormattedDate(Calendar calendar, TimeZone timezoneTo, String strFormat) {
        if (calendar == null) return null;
        SimpleDateFormat dateFormatter = new SimpleDateFormat(strFormat);
        if (timezoneTo != null) {
            dateFormatter.setTimeZone(timezoneTo);
        }
        return dateFormatter.format(calendar.getTime());
    }
    /**
     * Formats the Date directly with no Calendar step. Returns null for a null date; a null
     * timezoneTo keeps the default zone.
     */
    public static String getFormattedDate(Date dateFrom, TimeZone timezoneTo, String strFormat) {
        if (dateFrom == null) return null;
        SimpleDateFormat dateFormatter = new SimpleDateFormat(strFormat);
        if (timezoneTo != null) {
            dateFormatter.setTimeZone(timezoneTo);
        }
        return dateFormatter.format(dateFrom);
    }
    /**
     * Parses strDate with strFormat in the given zone and returns the Date. On a ParseException,
     * or a NullPointerException from a null string or pattern, it returns null and passes the
     * exception to PrintException.print. DateFormat.parse(String) reads from the start of the text
     * and ignores any trailing characters.
     */
    public static Date getFormattedDate(Context context, TimeZone timezone, String strDate, String strFormat) {
        Date date = null;
        try {
            SimpleDateFormat dateFormatter = new SimpleDateFormat(strFormat);
            dateFormatter.setTimeZone(timezone);
            date = dateFormatter.parse(strDate);
        } catch (ParseException e) {
            PrintException.print(context, e);
        } catch(NullPointerException e) {
            PrintException.print(context, e);
        }
        return date;
    }
    /**
     * Picks path when it exists, otherwise the external storage root when isStorageWritable is
     * true. Returns null for a null context or when neither directory is usable. Example: package
     * com.example.app with filemask " err " gives com.example.app_err.txt; a null or blank mask
     * gives com.example.app.txt.
     */
    private static File getFilePath(Context context, File path, String filemask) {
        File file = null;
        if (context == null) return file;
        try {
            File fPath = null;
            if (path != null && path.exists()) fPath = path;
            else if (isStorageWritable()) fPath = Environment.getExternalStorageDirectory();
            if (fPath != null && fPath.exists()) {
                String filename = getApplicationPackageName(context) + (((filemask == null) || filemask.trim().contentEquals("")) ? "" : "_" + filemask.trim()) + ".txt";
                // An empty package name with no mask would leave just ".txt", so app.txt is used
                // instead. With a mask such as "err", the name stays "_err.txt".
                if ((filename == null) || filename.trim().contentEquals(".txt")) {
                    filename = "app.txt";
                }
                file = new File(fPath, filename);
            }
        } catch(NullPointerException e) {
            // The exception is swallowed and null is returned. The stack trace is printed only
            // when the debuggable flag is set.
            if (getFlagDebuggable(context)) {
                e.printStackTrace();
            }
        }
        return file;
    }
    /**
     * Derives the tag from the caller's class rather than from tag: the class name with the
     * package name and the dot after it removed. E.g. class com.example.app.ui.MainActivity in
     * package com.example.app gives ui.MainActivity. tag is used, trimmed, only when that result
     * is empty. Without a context, tag is returned untrimmed, or "" when it is null.
     */
    private static String getFinalTag(Context context, String tag) {
        String _tag = tag;
        if (context == null) return ((_tag == null) ? "" : _tag);
        if (context.getClass() == null) return ((_tag == null) ? "" : _tag);
        if (context.getClass().getName() == null) return ((_tag == null) ? "" : _tag);
        _tag = context.getClass().getName().replaceAll(getApplicationPackageName(context) + ".", "");
        if ((_tag == null) || _tag.trim().contentEquals("")) _tag = ((tag == null) ? "" : tag.trim());
        return _tag;
    }
    /**
     * Same rule for a Fragment, using the fragment's own class name and its activity's package. A
     * fragment with no activity gets tag as given.
     */
    private static String getFinalTag(android.support.v4.app.Fragment fragment, String tag) {
        String _tag = tag;
        if ((fragment == null) || (fragment.getActivity() == null)) return ((_tag == null) ? "" : _tag);
        if (fragment.getClass() == null) return ((_tag == null) ? "" : _tag);
        if (fragment.getClass().getName() == null) return ((_tag == null) ? "" : _tag);
        _tag = fragment.getClass().getName().replaceAll(getApplicationPackageName(fragment.getActivity()) + ".", "");
        if ((_tag == null) || _tag.trim().contentEquals("")) _tag = ((tag == null) ? "" : tag.trim());
        return _tag;
    }
    /**
     * Mirrors the Fragment variant for DialogFragment arguments.
     */
    private static String getFinalTag(android.support.v4.app.DialogFragment fragment, String tag) {
        String _tag = tag;
        if ((fragment == null) || (fragment.getActivity() == null)) return ((_tag == null) ? "" : _tag);
        if (fragment.getClass() == null) return ((_tag == null) ? "" : _tag);
        if (fragment.getClass().getName() == null) return ((_tag == null) ? "" : _tag);
        _tag = fragment.getClass().getName().replaceAll(getApplicationPackageName(fragment.getActivity()) + ".", "");
        if ((_tag == null) || _tag.trim().contentEquals("")) _tag = ((tag == null) ? "" : tag.trim());
        return _tag;
    }
    /**
     * Passes the host activity on, or null when there is none, with no path and no mask, so
     * getFilePath uses its fallback directory.
     */
    private static void writeTextFile(android.support.v4.app.Fragment fragment, String tag, String message, boolean debuggingWriteToFile, boolean debuggingWriteToFileAppend) {
        writeTextFile((fragment == null) ? null : fragment.getActivity(), tag, message, debuggingWriteToFile, debuggingWriteToFileAppend, null, null);
    }
    private static void writeTextFile(android.support.v4.app.DialogFragment fragment, String tag, String message, boolean debuggingWriteToFile, boolean debuggingWriteToFileAppend) {
        writeTextFile((fragment == null) ? null : fragment.getActivity(), tag, message, debuggingWriteToFile, debuggingWriteToFileAppend, null, null);
    }
    private static void writeTextFile(Context context, String tag, String message, boolean debuggingWriteToFile, boolean debuggingWriteToFileAppend) {
        writeTextFile(context, tag, message, debuggingWriteToFile, debuggingWriteToFileAppend, null, null);
    }
    private static void writeTextFile(android.support.v4.app.Fragment fragment, String tag, String message, boolean debuggingWriteToFile, boolean debuggingWriteToFileAppend, File path, String filemask) {
        writeTextFile((fragment == null) ? null : fragment.getActivity(), tag, message, debuggingWriteToFile, debuggingWriteToFileAppend, path, filemask);
    }
    private static void writeTextFile(android.support.v4.app.DialogFragment fragment, String tag, String message, boolean debuggingWriteToFile, boolean debuggingWriteToFileAppend, File path, String filemask) {
        writeTextFile((fragment == null) ? null : fragment.getActivity(), tag, message, debuggingWriteToFile, debuggingWriteToFileAppend, path, filemask);
    }
    /**
     * The file is resolved before debuggingWriteToFile is checked because both branches need it.
     * True writes one entry; false deletes any existing file at that path. So every Context,
     * Fragment or DialogFragment overload of i, w or e that does not ask for file writing removes
     * an existing log file at the default location.
     */
    private static void writeTextFile(Context context, String tag, String message, boolean debuggingWriteToFile, boolean debuggingWriteToFileAppend, File path, String filemask) {
        File file = getFilePath(context, path, filemask);
        if (debuggingWriteToFile) {
            // Each entry is a newline, the current time as yyyy.MM.dd HH:mm:ss in the default
            // zone, the derived tag and the message, joined by ": ". Appended entries therefore
            // sit one per line after a leading blank line. A null file makes the write return
            // false, and that result is ignored.
            String text = "\n" + getFormattedDate(System.currentTimeMillis(), "yyyy.MM.dd HH:mm:ss") + ": " + getFinalTag(context, tag) + ": " + message;
            writeTextFile(file, text, debuggingWriteToFileAppend);
        } else if (file != null) {
            if (file.exists()) {
                file.delete();
            }
        }
    }
    public static boolean deleteWrittenFile(Context context, File path) {
        return deleteWrittenFile(context, path, null);
    }
    /**
     * Deletes the file that getFilePath resolves for path and filemask. Returns true only when
     * such a file existed and File.delete succeeded; a null context or a missing file gives false.
     */
    public static boolean deleteWrittenFile(Context context, File path, String filemask) {
        File file = getFilePath(context, path, filemask);
        if (file != null) {
            if (file.exists()) {
                return file.delete();
            }
        }
        return false;
    }
    public static boolean getFlagDebuggable() { // Always Debugging
    	return true;
    }
    /**
     * Fragment and DialogFragment forms check through the host activity, or null when detached.
     */
    public static boolean getFlagDebuggable(android.support.v4.app.Fragment fragment) {
        return getFlagDebuggable((fragment == null) ? null : fragment.getActivity());
    }
    public static boolean getFlagDebuggable(android.support.v4.app.DialogFragment fragment) {
        return getFlagDebuggable((fragment == null) ? null : fragment.getActivity());
    }
    public static boolean getFlagDebuggable(Context context) {
        return getFlagDebuggable(context, null);
    }
    /**
     * A null path makes getFilePath fall back to the external storage root.
     */
    public static boolean getFlagDebuggable(Context context, String filemask) {
        return getFlagDebuggable(context, null, filemask);
    }
    public static boolean getFlagDebuggable(android.support.v4.app.Fragment fragment, File path, String filemask) {
        return getFlagDebuggable((fragment == null) ? null : fragment.getActivity(), path, filemask);
    }
    public static boolean getFlagDebuggable(android.support.v4.app.DialogFragment fragment, File path, String filemask) {
        return getFlagDebuggable((fragment == null) ? null : fragment.getActivity(), path, filemask);
    }
    /**
     * When the flag is false, the log file for path and filemask is deleted before the flag is
     * returned, so callers that then skip writing leave no file behind.
     */
    public static boolean getFlagDebuggable(Context context, File path, String filemask) {
        boolean debugLog = getFlagDebuggable();
        if (!debugLog) {
            deleteWrittenFile(context, path, filemask);
        }
        return debugLog;
    }
    /**
     * Tag-only forms skip the file and getFinalTag, and a null tag becomes "". They return Log's
     * count of bytes written, or 0 when the flag is false.
     */
    public static int i(String tag, String message) {
        return (getFlagDebuggable()) ? Log.i(((tag == null) ? "" : tag), message) : 0;
    }
    public static int w(String tag, String message) {
        return (getFlagDebuggable()) ? Log.w(((tag == null) ? "" : tag), message) : 0;
    }
    public static int e(String tag, String message) {
        return (getFlagDebuggable()) ? Log.e(((tag == null) ? "" : tag), message) : 0;
    }
    /**
     * Two-argument forms pass a null tag, so the tag comes from the caller's class through
     * getFinalTag, or is "" when that is empty or there is no context.
     */
    public static int i(android.content.Context context, String message) {
        return i(context, null, message);
    }
    public static int i(android.support.v4.app.Fragment fragment, String message) {
        return i(fragment, null, message);
    }
    public static int i(android.support.v4.app.DialogFragment fragment, String message) {
        return i(fragment, null, message);
    }
    public static int w(android.content.Context context, String message) {
        return w(context, null, message);
    }
    public static int w(android.support.v4.app.Fragment fragment, String message) {
        return w(fragment, null, message);
    }
    public static int w(android.support.v4.app.DialogFragment fragment, String message) {
        return w(fragment, null, message);
    }
    public static int e(android.content.Context context, String message) {
        return e(context, null, message);
    }
    public static int e(android.support.v4.app.Fragment fragment, String message) {
        return e(fragment, null, message);
    }
    public static int e(android.support.v4.app.DialogFragment fragment, String message) {
        return e(fragment, null, message);
    }
    /**
     * These pass false for file writing, which is not neutral: the private writeTextFile then
     * removes an existing file at the default location.
     */
    public static int i(android.content.Context context, String tag, String message) {
        return i(context, tag, message, false, false);
    }
    public static int i(android.support.v4.app.Fragment fragment, String tag, String message) {
        return i(fragment, tag, message, false, false);
    }
    public static int i(android.support.v4.app.DialogFragment fragment, String tag, String message) {
        return i(fragment, tag, message, false, false);
    }
    public static int w(android.content.Context context, String tag, String message) {
        return w(context, tag, message, false, false);
    }
    public static int w(android.support.v4.app.Fragment fragment, String tag, String message) {
        return w(fragment, tag, message, false, false);
    }
    public static int w(android.support.v4.app.DialogFragment fragment, String tag, String message) {
        return w(fragment, tag, message, false, false);
    }
    public static int e(android.content.Context context, String tag, String message) {
        return e(context, tag, message, false, false);
    }
    public static int e(android.support.v4.app.Fragment fragment, String tag, String message) {
        return e(fragment, tag, message, false, false);
    }
    public static int e(android.support.v4.app.DialogFragment fragment, String tag, String message) {
        return e(fragment, tag, message, false, false);
    }
    /**
     * The file step runs before Log.i. The file and logcat get the same tag because both use
     * getFinalTag on this context. Returns Log.i's result, or 0 when the flag is false.
     */
    public static int i(android.content.Context context, String tag, String message, boolean debuggingWriteToFile, boolean debuggingWriteToFileAppend) {
        if (getFlagDebuggable(context)) {
            writeTextFile(context, tag, message, debuggingWriteToFile, debuggingWriteToFileAppend);
            return Log.i(getFinalTag(context, tag), message);
        }
        return 0;
    }
    /**
     * The file entry is tagged from the host activity's class, because the private writeTextFile
     * receives only the activity, while Log.i gets the fragment's class name. E.g. a ListFragment
     * inside MainActivity, both in the package root, shows MainActivity in the file and
     * ListFragment in logcat.
     */
    public static int i(android.support.v4.app.Fragment fragment, String tag, String message, boolean debuggingWriteToFile, boolean debuggingWriteToFileAppend) {
        if (getFlagDebuggable(fragment)) {
            writeTextFile(fragment, tag, message, debuggingWriteToFile, debuggingWriteToFileAppend);
            return Log.i(getFinalTag(fragment, tag), message);
        }
        return 0;
    }
    public static int i(android.support.v4.app.DialogFragment fragment, String tag, String message, boolean debuggingWriteToFile, boolean debuggingWriteToFileAppend) {
        if (getFlagDebuggable(fragment)) {
            writeTextFile(fragment, tag, message, debuggingWriteToFile, debuggingWriteToFileAppend);
            return Log.i(getFinalTag(fragment, tag), message);
        }
        return 0;
    }
    /**
     * Warning level; same file and tag handling as the matching i overload.
     */
    public static int w(android.content.Context context, String tag, String message, boolean debuggingWriteToFile, boolean debuggingWriteToFileAppend) {
        if (getFlagDebuggable(context)) {
            writeTextFile(context, tag, message, debuggingWriteToFile, debuggingWriteToFileAppend);
            return Log.w(getFinalTag(context, tag), message);
        }
        return 0;
    }
    public static int w(android.support.v4.app.Fragment fragment, String tag, String message, boolean debuggingWriteToFile, boolean debuggingWriteToFileAppend) {
        if (getFlagDebuggable(fragment)) {
            writeTextFile(fragment, tag, message, debuggingWriteToFile, debuggingWriteToFileAppend);
            return Log.w(getFinalTag(fragment, tag), message);
        }
        return 0;
    }
    public static int w(android.support.v4.app.DialogFragment fragment, String tag, String message, boolean debuggingWriteToFile, boolean debuggingWriteToFileAppend) {
        if (getFlagDebuggable(fragment)) {
            writeTextFile(fragment, tag, message, debuggingWriteToFile, debuggingWriteToFileAppend);
            return Log.w(getFinalTag(fragment, tag), message);
        }
        return 0;
    }
    public static int e(android.content.Context context, String tag, String message, boolean debuggingWriteToFile, boolean debuggingWriteToFileAppend) {
        if (getFlagDebuggable(context)) {
            writeTextFile(context, tag, message, debuggingWriteToFile, debuggingWriteToFileAppend);
            return Log.e(getFinalTag(context, tag), message);
        }
        return 0;
    }
    public static int e(android.support.v4.app.Fragment fragment, String tag, String message, boolean debuggingWriteToFile, boolean debuggingWriteToFileAppend) {
        if (getFlagDebuggable(fragment)) {
            writeTextFile(fragment, tag, message, debuggingWriteToFile, debuggingWriteToFileAppend);
            return Log.e(getFinalTag(fragment, tag), message);
        }
        return 0;
    }
    public static int e(android.support.v4.app.DialogFragment fragment, String tag, String message, boolean debuggingWriteToFile, boolean debuggingWriteToFileAppend) {
        if (getFlagDebuggable(fragment)) {
            writeTextFile(fragment, tag, message, debuggingWriteToFile, debuggingWriteToFileAppend);
            return Log.e(getFinalTag(fragment, tag), message);
        }
        return 0;
    }
    /**
     * Seven-argument forms also choose the directory and file mask. getFlagDebuggable receives the
     * same two, so a false flag deletes the very file that would otherwise be written.
     */
    public static int i(android.content.Context context, String tag, String message, boolean debuggingWriteToFile, boolean debuggingWriteToFileAppend, File path, String filemask) {
        if (getFlagDebuggable(context, path, filemask)) {
            writeTextFile(context, tag, message, debuggingWriteToFile, debuggingWriteToFileAppend, path, filemask);
            return Log.i(getFinalTag(context, tag), message);
        }
        return 0;
    }
    /**
     * As in the five-argument Fragment form, the file entry carries the activity's class while
     * Log.i gets the fragment's.
     */
    public static int i(android.support.v4.app.Fragment fragment, String tag, String message, boolean debuggingWriteToFile, boolean debuggingWriteToFileAppend, File path, String filemask) {
        if (getFlagDebuggable(fragment, path, filemask)) {
            writeTextFile(fragment, tag, message, debuggingWriteToFile, debuggingWriteToFileAppend, path, filemask);
            return Log.i(getFinalTag(fragment, tag), message);
        }
        return 0;
    }
    public static int i(android.support.v4.app.DialogFragment fragment, String tag, String message, boolean debuggingWriteToFile, boolean debuggingWriteToFileAppend, File path, String filemask) {
        if (getFlagDebuggable(fragment, path, filemask)) {
            writeTextFile(fragment, tag, message, debuggingWriteToFile, debuggingWriteToFileAppend, path, filemask);
            return Log.i(getFinalTag(fragment, tag), message);
        }
        return 0;
    }
    public static int w(android.content.Context context, String tag, String message, boolean debuggingWriteToFile, boolean debuggingWriteToFileAppend, File path, String filemask) {
        if (getFlagDebuggable(context, path, filemask)) {
            writeTextFile(context, tag, message, debuggingWriteToFile, debuggingWriteToFileAppend, path, filemask);
            return Log.w(getFinalTag(context, tag), message);
        }
        return 0;
    }
    public static int w(android.support.v4.app.Fragment fragment, String tag, String message, boolean debuggingWriteToFile, boolean debuggingWriteToFileAppend, File path, String filemask) {
        if (getFlagDebuggable(fragment, path, filemask)) {
            writeTextFile(fragment, tag, message, debuggingWriteToFile, debuggingWriteToFileAppend, path, filemask);
            return Log.w(getFinalTag(fragment, tag), message);
        }
        return 0;
    }
    public static int w(android.support.v4.app.DialogFragment fragment, String tag, String message, boolean debuggingWriteToFile, boolean debuggingWriteToFileAppend, File path, String filemask) {
        if (getFlagDebuggable(fragment, path, filemask)) {
            writeTextFile(fragment, tag, message, debuggingWriteToFile, debuggingWriteToFileAppend, path, filemask);
            return Log.w(getFinalTag(fragment, tag), message);
        }
        return 0;
    }
    /**
     * Error level, otherwise the same as the seven-argument i for a Context.
     */
    public static int e(android.content.Context context, String tag, String message, boolean debuggingWriteToFile, boolean debuggingWriteToFileAppend, File path, String filemask) {
        if (getFlagDebuggable(context, path, filemask)) {
            writeTextFile(context, tag, message, debuggingWriteToFile, debuggingWriteToFileAppend, path, filemask);
            return Log.e(getFinalTag(context, tag), message);
        }
        return 0;
    }
    public static int e(android.support.v4.app.Fragment fragment, String tag, String message, boolean debuggingWriteToFile, boolean debuggingWriteToFileAppend, File path, String filemask) {
        if (getFlagDebuggable(fragment, path, filemask)) {
            writeTextFile(fragment, tag, message, debuggingWriteToFile, debuggingWriteToFileAppend, path, filemask);
            return Log.e(getFinalTag(fragment, tag), message);
        }
        return 0;
    }
    /**
     * DialogFragment form: the file entry is tagged with the host activity's class, Log.e with the
     * dialog's class.
     */
    public static int e(android.support.v4.app.DialogFragment fragment, String tag, String message, boolean debuggingWriteToFile, boolean debuggingWriteToFileAppend, File path, String filemask) {
        if (getFlagDebuggable(fragment, path, filemask)) {
            writeTextFile(fragment, tag, message, debuggingWriteToFile, debuggingWriteToFileAppend, path, filemask);
            return Log.e(getFinalTag(fragment, tag), message);
        }
        return 0;
    }
}
