/*
 * Checks and requests Android runtime permissions for a FragmentActivity, with one has/ask method
 * pair per permission, every pair written to the same shape. A has method returns true when the
 * permission is granted or the device runs below Android M, where permissions are granted at
 * install time. An ask method does the same check, but when the check fails it starts the system
 * request and returns false. A false from an ask method means the dialog was launched, not that
 * the user refused; the answer arrives later in the activity's onRequestPermissionsResult with the
 * given code. A null activity makes both kinds of method return false.
 */
package com.belrifen.dev.wrappers;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.FragmentActivity;

/**
 * checkSelfPermission and requestPermissions exist only from Android M, and every call to them in
 * this class sits behind an SDK_INT >= M check.
 */
@SuppressLint("NewApi")
public class PermissionFunctions {

    //CALL PERMISSION
    public static boolean hasCallPermission(FragmentActivity context) {
        // The has methods return false in only two cases: a null activity and a check that does
        // not return GRANTED.
        if (context == null)
            return false;
        try {
            // Below M the whole block is skipped and the method returns true.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int permissionConfirmation = context.checkSelfPermission(android.Manifest.permission.CALL_PHONE);
                // checkSelfPermission answers GRANTED or DENIED, so any answer other than GRANTED
                // counts as missing.
                if (permissionConfirmation != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        catch(Exception e) {
            // After a thrown exception is logged, control falls through to return true, so in that
            // case the permission is reported as held.
            PrintException.print(context, e);
        }
        return true;
    }

    /**
     * Callers use the result as a gate: true means proceed now; false means wait for
     * onRequestPermissionsResult with this code, where the user's answer arrives.
     */
    public static boolean askCallPermission(FragmentActivity context, int code) {
        if (context == null)
            return false;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int permissionConfirmation = context.checkSelfPermission(android.Manifest.permission.CALL_PHONE);
                if (permissionConfirmation != PackageManager.PERMISSION_GRANTED) {
                    // requestPermissions returns at once, and the system dialog appears over this
                    // activity afterwards.
                    context.requestPermissions(new String[]{android.Manifest.permission.CALL_PHONE}, code);
                    // This false only signals a pending request, so callers should not treat it as
                    // a refusal or ask again straight away.
                    return false;
                }
            }
        }
        catch(Exception e) {
            // As in the has methods, an exception leads to a return of true.
            PrintException.print(context, e);
        }
        return true;
    }

    //CAMERA PERMISSION
    public static boolean hasCameraPermission(FragmentActivity context) {
        // Same structure as the CALL_PHONE pair, applied to CAMERA.
        if (context == null)
            return false;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int permissionConfirmation = context.checkSelfPermission(Manifest.permission.CAMERA);
                if (permissionConfirmation != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        catch(Exception e) {
            PrintException.print(context, e);
        }
        return true;
    }

    /**
     * Requests CAMERA when it is missing; the code lets onRequestPermissionsResult tell this
     * request apart from others.
     */
    public static boolean askCameraPermission(FragmentActivity context, int code) {
        if (context == null)
            return false;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int permissionConfirmation = context.checkSelfPermission(Manifest.permission.CAMERA);
                if (permissionConfirmation != PackageManager.PERMISSION_GRANTED) {
                    context.requestPermissions(new String[]{Manifest.permission.CAMERA}, code);
                    return false;
                }
            }
        }
        catch(Exception e) {
            PrintException.print(context, e);
        }
        return true;
    }

    //LOCATION PERMISSION
    public static boolean hasLocationPermission(FragmentActivity context) {
        // Location here means ACCESS_FINE_LOCATION only; coarse location is neither checked nor
        // requested.
        if (context == null)
            return false;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int permissionConfirmation = context.checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION);
                if (permissionConfirmation != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        catch(Exception e) {
            PrintException.print(context, e);
        }
        return true;
    }

    /**
     * Requests fine location when it is missing; the same code comes back in
     * onRequestPermissionsResult.
     */
    public static boolean askLocationPermission(FragmentActivity context, int code) {
        if (context == null)
            return false;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int permissionConfirmation = context.checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION);
                if (permissionConfirmation != PackageManager.PERMISSION_GRANTED) {
                    context.requestPermissions(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, code);
                    return false;
                }
            }
        }
        catch(Exception e) {
            PrintException.print(context, e);
        }
        return true;
    }

    //RECORD_AUDIO PERMISSION
    public static boolean hasRecordAudioPermission(FragmentActivity context) {
        // Checks RECORD_AUDIO with the same null, version and exception handling as the other has
        // methods.
        if (context == null)
            return false;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int permissionConfirmation = context.checkSelfPermission(android.Manifest.permission.RECORD_AUDIO);
                if (permissionConfirmation != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        catch(Exception e) {
            PrintException.print(context, e);
        }
        return true;
    }

    /**
     * Requests RECORD_AUDIO when it is missing; true means recording can start without waiting.
     */
    public static boolean askRecordAudioPermission(FragmentActivity context, int code) {
        if (context == null)
            return false;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int permissionConfirmation = context.checkSelfPermission(android.Manifest.permission.RECORD_AUDIO);
                if (permissionConfirmation != PackageManager.PERMISSION_GRANTED) {
                    context.requestPermissions(new String[]{android.Manifest.permission.RECORD_AUDIO}, code);
                    return false;
                }
            }
        }
        catch(Exception e) {
            PrintException.print(context, e);
        }
        return true;
    }

    //READ_CONTACTS PERMISSION
    public static boolean hasReadContactsPermission(FragmentActivity context) {
        // Checks READ_CONTACTS alone; WRITE_CONTACTS has its own pair below and is not covered
        // here.
        if (context == null)
            return false;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int permissionConfirmation = context.checkSelfPermission(android.Manifest.permission.READ_CONTACTS);
                if (permissionConfirmation != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        catch(Exception e) {
            PrintException.print(context, e);
        }
        return true;
    }

    /**
     * Requests READ_CONTACTS only, so a caller that also writes contacts must run the
     * WRITE_CONTACTS request as well.
     */
    public static boolean askReadContactsPermission(FragmentActivity context, int code) {
        if (context == null)
            return false;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int permissionConfirmation = context.checkSelfPermission(android.Manifest.permission.READ_CONTACTS);
                if (permissionConfirmation != PackageManager.PERMISSION_GRANTED) {
                    context.requestPermissions(new String[]{android.Manifest.permission.READ_CONTACTS}, code);
                    return false;
                }
            }
        }
        catch(Exception e) {
            PrintException.print(context, e);
        }
        return true;
    }

    //READ_SMS PERMISSION
    public static boolean hasReadSmsPermission(FragmentActivity context) {
        // Checks READ_SMS with the same rules as the other has methods.
        if (context == null)
            return false;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int permissionConfirmation = context.checkSelfPermission(android.Manifest.permission.READ_SMS);
                if (permissionConfirmation != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        catch(Exception e) {
            PrintException.print(context, e);
        }
        return true;
    }

    /**
     * Requests READ_SMS when it is missing; false means the answer is still pending.
     */
    public static boolean askReadSmsPermission(FragmentActivity context, int code) {
        if (context == null)
            return false;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int permissionConfirmation = context.checkSelfPermission(android.Manifest.permission.READ_SMS);
                if (permissionConfirmation != PackageManager.PERMISSION_GRANTED) {
                    context.requestPermissions(new String[]{android.Manifest.permission.READ_SMS}, code);
                    return false;
                }
            }
        }
        catch(Exception e) {
            PrintException.print(context, e);
        }
        return true;
    }

    //WRITE_CONTACTS PERMISSION
    public static boolean hasWriteContactsPermission(FragmentActivity context) {
        // Checks WRITE_CONTACTS on its own, independently of READ_CONTACTS.
        if (context == null)
            return false;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int permissionConfirmation = context.checkSelfPermission(android.Manifest.permission.WRITE_CONTACTS);
                if (permissionConfirmation != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        catch(Exception e) {
            PrintException.print(context, e);
        }
        return true;
    }

    /**
     * Requests WRITE_CONTACTS when it is missing, with the caller's code.
     */
    public static boolean askWriteContactsPermission(FragmentActivity context, int code) {
        if (context == null)
            return false;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int permissionConfirmation = context.checkSelfPermission(android.Manifest.permission.WRITE_CONTACTS);
                if (permissionConfirmation != PackageManager.PERMISSION_GRANTED) {
                    context.requestPermissions(new String[]{android.Manifest.permission.WRITE_CONTACTS}, code);
                    return false;
                }
            }
        }
        catch(Exception e) {
            PrintException.print(context, e);
        }
        return true;
    }

    //WRITE_EXTERNAL_STORAGE PERMISSION
    public static boolean hasWriteExternalStoragePermission(FragmentActivity context) {
        // Checks WRITE_EXTERNAL_STORAGE; below M it is reported as held.
        if (context == null)
            return false;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int permissionConfirmation = context.checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (permissionConfirmation != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        catch(Exception e) {
            PrintException.print(context, e);
        }
        return true;
    }

    /**
     * Requests WRITE_EXTERNAL_STORAGE when it is missing; the code returns in
     * onRequestPermissionsResult.
     */
    public static boolean askWriteExternalStoragePermission(FragmentActivity context, int code) {
        if (context == null)
            return false;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int permissionConfirmation = context.checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (permissionConfirmation != PackageManager.PERMISSION_GRANTED) {
                    context.requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, code);
                    return false;
                }
            }
        }
        catch(Exception e) {
            PrintException.print(context, e);
        }
        return true;
    }

}
