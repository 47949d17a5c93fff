package com.belrifen.dev.utilities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.RemoteException;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.format.Formatter;
import android.view.View;
import android.view.WindowManager.LayoutParams;

import com.belrifen.dev.wrappers.DebugLog;
import com.belrifen.dev.wrappers.PrintException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

@SuppressWarnings( "deprecation" )
public class HardwareUtility
{


    /**
     * AddNativeContact() adds a new native contact to the
     * default Android contact list.
     * 
     * Valid contact attributes are:
     *  - First Name (String, nullable)
     *  - Last Name (String, nullable)
     *  - Phone Number (String, nullable)
     *  - E-Mail Address (String, nullable)
     *  - Photo (Bitmap, nullable)
     * 
     * If all parameters are null, only an empty
     * raw contact is added.
     * 
     * Required permissions:
     * 
     *  - Manifest.permission.WRITE_CONTACTS
     *
     */
    public static void addNativeContact( final Context context, final String firstName
                                       , final String lastName, final String phoneNumber
                                       , final String emailAddress
                                       , final Bitmap photo )
    {
        DebugLog.w( context,"addNativeContact firstName:"+(firstName!=null?firstName:"NULL")
                                                +"|lastName:"+(lastName!=null?lastName:"NULL")
                                                +"|phoneNumber:"+(phoneNumber!=null?phoneNumber:"NULL")
                                                +"|emailAddress:"+(emailAddress!=null?emailAddress:"NULL")
                                                +"|bitmap:"+(photo!=null?"OK":"NULL")
                                                +"***" );
        if ( context == null )
        {
            return;
        }
        if ( context.getApplicationContext() == null )
        {
            return;
        }
        
        try
        {
            final ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
            // Operation index 0 creates the raw contact. Every data row below links to its id
            // through withValueBackReference(..., 0), so this insert must stay first in the list.
            ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
                    .withValue(RawContacts.ACCOUNT_TYPE, null)
                    .withValue(RawContacts.ACCOUNT_NAME, null)
                    .build());
            
            // The name row is written only when both names are given; a first name alone or a last
            // name alone is silently dropped.
            if ( firstName != null && lastName != null)
            {
                ops.add(ContentProviderOperation.newInsert(
                        ContactsContract.Data.CONTENT_URI)                
                        .withValueBackReference(
                                ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, 0)
                        .withValue(Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                        
                        .withValue(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, firstName)
                        .withValue(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, lastName)
                        .build());                
            }
            // Only the characters + and 0-9 are accepted after trimming. A number with spaces,
            // dashes or brackets, such as "555-1234", is skipped without any error.
            if (    phoneNumber != null 
                    &&
                    phoneNumber.trim().matches("[+0-9]+")
               )
            {
                ops.add(ContentProviderOperation.newInsert(
                        ContactsContract.Data.CONTENT_URI)    
                        .withValueBackReference(
                                       ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 0)
                        .withValue(Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, phoneNumber.trim())
                        .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_HOME)
                        .build());
            }
            if (    emailAddress != null
                    &&
                    emailAddress.trim().matches("[A-Za-z0-9._+]+@([A-Za-z0-9]+\\.){1,3}[A-Za-z]{2,12}") 
               )
            {
                ops.add(ContentProviderOperation.newInsert(
                        ContactsContract.Data.CONTENT_URI)    
                        .withValueBackReference(
                                       ContactsContract.CommonDataKinds.Email.RAW_CONTACT_ID, 0)
                        .withValue(Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.Email.DATA, emailAddress.trim())
                        .withValue(ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_HOME)
                        .build());
            }
            if ( photo != null )
            {
                ops.add(ContentProviderOperation.newInsert(
                        ContactsContract.Data.CONTENT_URI)    
                        .withValueBackReference(
                                       ContactsContract.CommonDataKinds.Photo.RAW_CONTACT_ID, 0)
                        .withValue(Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.Photo.PHOTO, Utilities.getByteArrayFromBitmap(photo, CompressFormat.JPEG))
                        .build());                
            }
            
            // The whole list is applied as a single batch, so the raw contact and its data rows
            // are submitted together. Any exception is only printed and never reported back to the
            // caller.
            context.getApplicationContext().getContentResolver()
                                           .applyBatch(ContactsContract.AUTHORITY, ops);
        }
        catch ( SecurityException se ) 
        {
            PrintException.print( context, se );
        } 
        catch ( Exception e )
        {
            PrintException.print( context, e );
        }
    }    
  
    
    
    
    /**
     * EditNativeContact() edits an existing native 
     * contact in the Android native contact list.
     * 
     * Valid contact attributes are:
     *  - First Name (String, nullable)
     *  - Last Name (String, nullable)
     *  - Phone Number (String, nullable)
     *  - E-Mail Address (String, nullable)
     *  - Photo (Bitmap, nullable)
     *  
     *  To determine the contactId, call 
     *  HardwareUtility.searchNativeContact().
     * 
     * If any parameter is null, the affected
     * attribute is left untouched.
     * 
     * Required permissions:
     * 
     *  - Manifest.permission.WRITE_CONTACTS
     * 
     */
    public static void editNativeContact( final Context context, final int contactId
                                        , final String firstName, final String lastName
                                        , final String phoneNumber, final String emailAddress
                                        , final Bitmap photo )
    {
        DebugLog.w( context,"editNativeContact contactId:"+contactId
                                                +"|firstName:"+(firstName!=null?firstName:"NULL")
                                                +"|lastName:"+(lastName!=null?lastName:"NULL")
                                                +"|phoneNumber:"+(phoneNumber!=null?phoneNumber:"NULL")
                                                +"|emailAddress:"+(emailAddress!=null?emailAddress:"NULL")
                                                +"|bitmap:"+(photo!=null?"OK":"NULL")
                                                +"***" );
        if ( context == null )
        {
            return;
        }
        if ( context.getApplicationContext() == null )
        {
            return;
        }
        
        try
        {
            final ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
            
            // As with adding a contact, the name is changed only when both parts are non-null.
            if ( firstName != null && lastName != null)
            {
                // The update targets rows by contact id and MIME type. If the contact has no row
                // of this type, nothing is updated and no row is inserted; if it has several, all
                // of them receive the same value.
                final String where = ContactsContract.Data.CONTACT_ID + "= ? AND " + ContactsContract.Data.MIMETYPE + "= ?";
                final String[] selectorArgs = new String[]{String.valueOf(contactId), ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE };
                final ContentProviderOperation operation = ContentProviderOperation
                                                            .newUpdate(ContactsContract.Data.CONTENT_URI)
                                                            .withSelection(where, selectorArgs)
                                                            .withValue(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, firstName)
                                                            .withValue(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, lastName)
                                                            .build();
                ops.add( operation );
            }
            // A number that fails the +/digit pattern leaves the stored phone number untouched
            // rather than failing the edit.
            if (    phoneNumber != null 
                    && 
                    phoneNumber.trim().matches("[+0-9]+")
               )
            {
                final String where = ContactsContract.Data.CONTACT_ID + "= ? AND " + ContactsContract.Data.MIMETYPE + "= ?";
                final String[] selectorArgs = new String[]{String.valueOf(contactId), ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE };
                final ContentProviderOperation operation = ContentProviderOperation
                                                            .newUpdate(ContactsContract.Data.CONTENT_URI)
                                                            .withSelection(where, selectorArgs)
                                                            .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, phoneNumber.trim())
                                                            .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_HOME)
                                                            .build();
                ops.add( operation );
            }
            if (   emailAddress != null
                   &&
                   emailAddress.trim().matches("[A-Za-z0-9._+]+@([A-Za-z0-9]+\\.){1,3}[A-Za-z]{2,12}") 
               )
            {
                final String where = ContactsContract.Data.CONTACT_ID + "= ? AND " + ContactsContract.Data.MIMETYPE + "= ?";
                final String[] selectorArgs = new String[]{String.valueOf(contactId), ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE };
                final ContentProviderOperation operation = ContentProviderOperation
                                                            .newUpdate(ContactsContract.Data.CONTENT_URI)
                                                            .withSelection(where, selectorArgs)
                                                            .withValue(ContactsContract.CommonDataKinds.Email.DATA, emailAddress.trim())
                                                            .withValue(ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_HOME)
                                                            .build();
                ops.add( operation );
            }
            if ( photo != null )
            {
                final String where = ContactsContract.Data.CONTACT_ID + "= ? AND " + ContactsContract.Data.MIMETYPE + "= ?";
                final String[] selectorArgs = new String[]{String.valueOf(contactId), ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE };
                final ContentProviderOperation operation = ContentProviderOperation
                                                            .newUpdate(ContactsContract.Data.CONTENT_URI)
                                                            .withSelection(where, selectorArgs)
                                                            .withValue(ContactsContract.CommonDataKinds.Photo.PHOTO, Utilities.getByteArrayFromBitmap(photo, CompressFormat.JPEG))
                                                            .build();
                ops.add( operation );
            }
            
            // An empty list is still applied when no field qualifies.
            context.getApplicationContext().getContentResolver()
                                           .applyBatch(ContactsContract.AUTHORITY, ops);
        }
        catch ( RemoteException re )
        {
            PrintException.print( context, re );
        } 
        catch ( OperationApplicationException oae ) 
        {
            PrintException.print( context, oae );
        } 
        catch ( SecurityException se ) 
        {
            PrintException.print( context, se );
        } 
        catch ( Exception e )
        {
            PrintException.print( context, e );
        }
    }   
    
    
    
    /**
     * SearchNativeContact() searches for an existing native 
     * contact in the Android native contact list.
     *
     * To search for a contact, only the phoneNumber parameter is used.
     * The phoneNumber must be in standard format, meaning
     * an optional starting plus-sign followed only numbers.
     * 
     * This method returns the contactId of the first match, which is
     * the native key for each contact. This contactId can be used for the other
     * contact method like EditNativeContact().
     * 
     * A return value of -1 is returned if the phoneNumber is not in the
     * correct format, no contact was found or an error occurred. 
     * 
     * Required permissions:
     * 
     *  - Manifest.permission.READ_CONTACTS
     * 
     */
    public static int searchNativeContact( final Context context, final String phoneNumber )
    {
        DebugLog.w( context,"searchNativeContact phoneNumber:"+(phoneNumber!=null?phoneNumber:"NULL")
                                                +"***" );
        
        // -1 is also the result for a null or badly formatted number, a null cursor, no match, or
        // any caught exception.
        int contactId = -1; // -1 means no contact was found.
        if ( context == null )
        {
            return contactId;
        }
        if ( context.getApplicationContext() == null )
        {
            return contactId;
        }
        
        try
        {
            // This method only permits searches for phone numbers.
            // No other attributes are permitted for searches.
            if (   phoneNumber != null 
                   && 
                   phoneNumber.trim().matches("[+0-9]+")
               )
            {
                // Search via these attributes.
                final String needles[] = new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME };

                // NOTE:   A cursor is where the search results are stored.
                final Uri uri =   Uri.withAppendedPath( ContactsContract.PhoneLookup.CONTENT_FILTER_URI
                                                      , Uri.encode(phoneNumber.trim()) ); 
                final Cursor cursor = context.getApplicationContext()
                        .getContentResolver().query(uri, needles, null, null, null);
                // Only the first row is returned. The loop below only logs every match and does
                // not change the result. The cursor is not closed on any path.
                if ( cursor != null && cursor.getCount() > 0 ) // If found in address book, then show name. 
                {
                    cursor.moveToFirst();
                    // getColumnIndex() returns -1 for a missing column; both columns requested in
                    // the projection are expected to be present in the result.
                    final int foundContactId = cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                    final String displayName = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    
                    DebugLog.w( context,"searchNativeContact cursorCount:"+cursor.getCount()
                                                +"|contactId:"+foundContactId
                                                +"|displayName:"+displayName
                                                +"***" );
                    for ( int i = 0; i < cursor.getCount(); ++i )
                    {
                        cursor.moveToPosition(i);
                        final int contactId2 = cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                        final String displayName2 = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

                        DebugLog.w( context,"searchNativeContact contactId:"+contactId2+"|displayName:"+displayName2+"***" );
                    }   
                    return foundContactId;
                }
            } 
        }
        catch ( SecurityException se ) 
        {
            PrintException.print( context, se );
        } 
        catch ( Exception e )
        {
            PrintException.print( context, e );
        }
        
        return contactId;
    }
    
 
    
    /**
     * Returns the model name of the end user device.
     */
    public static String getDeviceName( final Context context )
    {
        return android.os.Build.MODEL;
    }
    
    
    
    /**
     * Returns the Android ID of this device.
     * 
     * Note: The value may change if a factory reset 
     * is performed on the device.
     *
     */
    public static String getDeviceId( final Context context )
    {
        // Does not guard against a null context, unlike most methods in this class.
        return android.provider.Settings.Secure.getString( context.getApplicationContext().getContentResolver()
                                                         , android.provider.Settings.Secure.ANDROID_ID);
    }
    
    
    
    /**
     * The Internet Protocol (IP) address for this 
     * particular device on its Wifi connection.
     * 
     * The method returns an empty string if no
     * Wifi connection info is available.
     */
    public static String getIpAddress( final Context context )
    {
        final WifiManager wifiMgr = ( WifiManager )context.getApplicationContext().getSystemService( Context.WIFI_SERVICE );
        final WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
        if ( wifiInfo != null )
        {
            return Formatter.formatIpAddress( wifiInfo.getIpAddress() );
        }
        return "";
    }
    
    
    
    /**
     * DeviceMACAddress() returns this WIFI device MAC address,
     * which is a unique hardware ID.
     */
    public static String getDeviceMACAddress( final Context context )
    {
        String value = "";
        
        // The MAC address is read from the sysfs node of the wlan0 interface; it is whatever
        // readTextFile returns for that file, including any trailing newline.
        value = Utilities.readTextFile( context
                                      , new File( "/sys/class/net/wlan0/address" ) );
        
        return value;
    }
    
    
    
    /**
     * getDeviceMACAddressViaWifi() returns the device Wifi MAC Address
     * as reported by the WifiManager connection info.
     * 
     * Return empty string if an error occurred.
     */
    public static String getDeviceMACAddressViaWifi( final Context context )
    {
        String address = "";
        
        if ( context == null )
        {
            return address;
        }
        if ( context.getApplicationContext() == null )
        {
            return address;
        }
        
        final WifiManager wifiMgr = ( WifiManager )context.getApplicationContext()
                                                          .getSystemService( Context.WIFI_SERVICE );
        
        final WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
        
        if ( wifiInfo != null )
        {
            final String mac = wifiInfo.getMacAddress();
            if ( mac != null )
            {
                address = mac;
            }
        }
        
        return address;
    }
    
    

    /**
     * EnableMobileData() enables the turning on/off of the mobile data access
     * for 4G/3G/EDGE/GSM data service in settings (not the network state or connection, 
     * which could already be off even if the service is on). 
     * 
     * This method is not officially public on Android, so its access is via reflection.
     * 
     * Make sure when calling this to confirm with the user 
     * that network charges may be applied.
     */
    public static boolean enableMobileData( final Context context, final boolean turnDataOn )
    {
        if ( context == null )
        {
            return false;
        }
        if ( context.getApplicationContext() == null )
        {
            return false;
        }
        
        try
        {
            final ConnectivityManager newManager = ( ConnectivityManager )context.getApplicationContext().getSystemService( Context.CONNECTIVITY_SERVICE );
            
            // The hidden service object is reached through the mService field of the concrete
            // ConnectivityManager class. If that field or the setMobileDataEnabled(boolean) method
            // is missing on this platform build, the exception is caught below and false is
            // returned.
            final Field managerField = Class.forName( newManager.getClass().getName() ).getDeclaredField("mService");
            managerField.setAccessible(true);
            final Object newService = managerField.get( newManager );
            
            final Class<?> newServiceClass = Class.forName( newService.getClass().getName() );
            final Method setMobileDataEnabledMethod = newServiceClass.getDeclaredMethod( "setMobileDataEnabled"
                                                                           , boolean.class );
            setMobileDataEnabledMethod.setAccessible(true);

            setMobileDataEnabledMethod.invoke( newService, turnDataOn );
            
            // True means only that the reflected call returned without throwing; it does not
            // confirm the data setting actually changed.
            return true;
        }
        catch ( ClassNotFoundException cnfe )
        {
            PrintException.print( context, cnfe );
        }
        catch ( NoSuchFieldException nsfe )
        {
            PrintException.print( context, nsfe );
        }
        catch ( IllegalAccessException iae )
        {
            PrintException.print( context, iae );
        }
        catch ( IllegalArgumentException iae )
        {
            PrintException.print( context, iae );
        }
        catch ( NoSuchMethodException nsme )
        {
            PrintException.print( context, nsme );
        }
        catch ( InvocationTargetException ite )
        {
            PrintException.print( context, ite );
        }
        
        return false;
    }
    

    
    /**
     * enableBluetooth() prompts the user with a
     * device system dialog to enable the Bluetooth radio.
     * 
     * The given requestCode is passed back to 
     * onActivityResult() of the supplied Activity.
     */
    public static void enableBluetooth( final Activity activity, final int requestCode )
    {
        if ( activity == null )
        {
            return;
        }
        final Intent intent = new Intent( BluetoothAdapter.ACTION_REQUEST_ENABLE );
        activity.startActivityForResult( intent, requestCode );
    }
    
    
    
    /**
     * enableWifiTethering() switches the WIFI Tethering
     * service for the device. 
     * 
     * This is a similar method and behavior to 
     * the Settings -> 'Mobile Hotspot' or 'Wifi Hotspot' checkbox. 
     * 
     * This method does not do any prompting and always changes the system settings
     * without user confirmation. Reflection is used because
     * this is a non-public method of Android.
     * 
     * If there is an error or setting was not
     * changed the method false is returned, else true.
     */
    public static boolean enableWifiTethering( final Context context )
    {
        if ( context == null )
        {
            return false;
        }
        if ( context.getApplicationContext() == null )
        {
            return false;
        }
        
        try
        {
            final WifiManager wifimanager = (WifiManager)context.getApplicationContext().getSystemService( Context.WIFI_SERVICE );
            
            // If Wifi on, disable Wifi. 
            if ( wifimanager.isWifiEnabled() )
            {
                wifimanager.setWifiEnabled( false ); 
            }
            
            Method wmMethod = null;
            // getMethod() finds only public methods, including inherited ones, so a non-public
            // setWifiApEnabled raises NoSuchMethodException, which is caught below.
            wmMethod = wifimanager.getClass().getMethod( "setWifiApEnabled"
                                                       , WifiConfiguration.class
                                                       , boolean.class );
            // The hotspot is requested on only when Wi-Fi reads as off after the step above. The
            // null configuration argument asks the platform to use its stored hotspot
            // configuration. The cast unboxes the reflected Boolean result.
            return ( (Boolean)wmMethod.invoke( wifimanager
                                             , null, wifimanager.isWifiEnabled() == false ) );
        }
        catch ( NoSuchMethodException nsme )
        {
            PrintException.print( context, nsme );
        }
        catch ( IllegalArgumentException iae )
        {
            PrintException.print( context, iae );
        }       
        catch ( IllegalAccessException iae )
        {
            PrintException.print( context, iae );
        }       
        catch ( InvocationTargetException ite )
        {
            PrintException.print( context, ite );
        }
        
        return false;
    }
    
    
    
    /**
     * enablePromptLocationServices predefined call to bring up service dialog.
     */
    public static void enablePromptLocationServices( final Context context )
    {
        if ( context == null )
        {
            return;
        }
        
        final Intent intent = new Intent( Settings.ACTION_LOCATION_SOURCE_SETTINGS );
        context.startActivity( intent );
    }
    
    
    
    /**
     * isWifiTetheringEnabled() returns true if the WIFI
     * tethering is is enabled for the device.
     * 
     *  If there is an error or not enabled false is returned
     *
     */
    @SuppressWarnings( "boxing" )
    public static boolean isWifiTetheringEnabled( final Context context )
    {
        if ( context == null )
        {
            return false;
        }
        if ( context.getApplicationContext() == null )
        {
            return false;
        }
        
        final WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService( Context.WIFI_SERVICE );
        // Scans the declared methods of the concrete class by name and invokes the first
        // isWifiApEnabled that is found. If invoking it fails, the scan continues, and the method
        // falls back to false when no match succeeds.
        final Method[] methods = wifi.getClass().getDeclaredMethods();
        for ( final Method method: methods )
        {
            if (method.getName().equals("isWifiApEnabled")) 
            {
               try
               {
                return (Boolean)method.invoke( wifi );
               }
               catch ( IllegalArgumentException iae )
               {
                 PrintException.print( context, iae );
               }
               catch ( IllegalAccessException iae )
               {
                 PrintException.print( context, iae );
               }
               catch ( InvocationTargetException ite )
               {
                 PrintException.print( context, ite );
               }
            }
        }
        
        return false;
    }
    
    
    
    /**
     * isCameraAvailable() returns true if
     * the device has a camera.
     * 
     * If there is an error or no camera, then
     * false is returned.
     */
    public static boolean isCameraAvailable( final Context context )
    {
        if ( context == null )
        {
            return false;
        }
        if ( context.getApplicationContext() == null )
        {
            return false;
        }
        
        return context.getApplicationContext().getPackageManager()
                                                     .hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }
    
    
    
    /**
     * isBluetoothSupported() returns true if the
     * device has the Bluetooth radio. 
     * 
     * If there is an error, then false is returned.
     * 
     */
    @SuppressLint("NewApi") // Suppress incorrect warnings for this method.
    public static boolean isBluetoothSupported( final Context context )
    {
        if ( context == null )
        {
            return false;
        }
        if ( context.getApplicationContext() == null )
        {
            return false;
        }
        
        final BluetoothManager bluetoothManager = ( BluetoothManager )context.getApplicationContext().getSystemService( Context.BLUETOOTH_SERVICE );
        // getSystemService() returns null on devices without Bluetooth service.
        if ( bluetoothManager != null && bluetoothManager.getAdapter() != null )
        {
            return true;
        }
        
        return false;
    }

    
    
    /**
     * isBluetoothEnabled() returns true if the
     * device has the Bluetooth radio has hardware
     * available and turned on.
     * 
     * If there is an error or Bluetooth not 
     * supported, then false is returned.
     * 
     */
    @SuppressLint("NewApi") // Suppress incorrect warnings for this method.
    public static boolean isBluetoothEnabled( final Context context )
    {
        if ( context == null )
        {
            return false;
        }
        if ( context.getApplicationContext() == null )
        {
            return false;
        }
        
        final BluetoothManager bluetoothManager = ( BluetoothManager )context.getApplicationContext()
                                                      .getSystemService( Context.BLUETOOTH_SERVICE );
        final BluetoothAdapter bluetoothAdapter = bluetoothManager != null ? bluetoothManager.getAdapter() : null;
        if ( bluetoothAdapter != null )
        {
            return bluetoothAdapter.isEnabled();
        }
        
        return false;
    }

    
    
    /**
     * isBluetoothLESupported() returns true if the
     * Bluetooth radio is the low power mode is available on
     * the device.
     * 
     * Returns false if error or not supported.
     */
    @SuppressLint( "InlinedApi" )
    public static boolean isBluetoothLESupported( final Context context )
    {
        if ( context == null )
        {
            return false;
        }
        if ( context.getApplicationContext() == null )
        {
            return false;
        }
        
        return context.getApplicationContext().getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }
    
    
    
    /**
     * isInternetAvailable() returns true if there is 
     * any Internet connection.
     * 
     * For more granularity, use the other methods here
     * like isWifiConnected() or isMobileDataConnected().
     * 
     */
    public static boolean isInternetAvailable( final Context context )
    {
        if ( context == null )
        {
            return false;
        }
        if ( context.getApplicationContext() == null )
        {
            return false;
        }
        
        boolean isAvailable = false;
        
        final ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getApplicationContext()
                           .getSystemService(Context.CONNECTIVITY_SERVICE);
        final android.net.NetworkInfo wifi = connectivityManager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        final android.net.NetworkInfo mobile = connectivityManager
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        final android.net.NetworkInfo otherNetwork = connectivityManager
                .getActiveNetworkInfo();

        // Reports true when any of the Wi-Fi, mobile or active network entries is connected; this
        // reflects link state, not actual reachability of the Internet.
        if ( (   wifi != null
                 &&
                 wifi.isConnected()
             )
             ||
             ( mobile != null 
               && 
               mobile.isConnected()
             )
             ||
             (   otherNetwork != null
                 &&
                 otherNetwork.isConnected()
             ) 
           )
        {
            isAvailable = true;
        }
        
        return isAvailable;
    }
    

    
    /**
     * isWifiEnabled() returns the result of the
     * non-public WifiManager.isWifiApEnabled(),
     * called via reflection.
     * 
     * If there is an error, then false is returned.
     * 
     */
    public static boolean isWifiEnabled( final Context context )
    {
        if ( context == null )
        {
            return false;
        }
        if ( context.getApplicationContext() == null )
        {
            return false;
        }
        
        try
        {
            final WifiManager wifimanager = (WifiManager)context.getApplicationContext().getSystemService( Context.WIFI_SERVICE );
            // getDeclaredMethod() looks only at the concrete class of the manager instance, not
            // its superclasses; setAccessible lets a non-public method be invoked.
            final Method wmMethod = wifimanager.getClass().getDeclaredMethod("isWifiApEnabled");
            wmMethod.setAccessible(true);
            return (Boolean)wmMethod.invoke( wifimanager );
        }
        catch ( NoSuchMethodException nsme )
        {
            PrintException.print( context, nsme );
        }
        catch ( IllegalAccessException iae )
        {
            PrintException.print( context, iae );
        }
        catch ( IllegalArgumentException iae )
        {
            PrintException.print( context, iae );
        }
        catch ( InvocationTargetException ite )
        {
            PrintException.print( context, ite );
        }
        
        return false;
    }
    
    

    /**
     * Returns true if wifi is connected to wifi network.
     */
    public static boolean isWifiConnected( final Context context )
    {
        if ( context == null )
        {
            return false;
        }
        if ( context.getApplicationContext() == null )
        {
            return false;
        }
        
        final ConnectivityManager connManager = (ConnectivityManager)context.getApplicationContext().getSystemService( Context.CONNECTIVITY_SERVICE );
        final NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if ( mWifi != null )
        {
            return mWifi.isConnected();
        }
        
        return false;
    }
    
    
    
    /**
     * Returns true if mobile data is connected. This is 4G/3G/EDGE/GSM.
     * Note: This is not the same as turning on the mobile data service
     *       via enableMobileData(). Meaning, this can return false
     *       even if the service is on, but the device is not connected
     *       to any data network.
     */
    public static boolean isMobileDataConnected( final Context context )
    {
        if ( context == null )
        {
            return false;
        }
        if ( context.getApplicationContext() == null )
        {
            return false;
        }
        
        final ConnectivityManager connManager = (ConnectivityManager)context.getApplicationContext().getSystemService( Context.CONNECTIVITY_SERVICE );
        final NetworkInfo mMobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if ( mMobile != null )
        {
            return mMobile.isConnected();
        }
        
        return false;
    }
    
    
    
    /**
     * isBluetoothTetheringConnected() returns
     * true if the device's Bluetooth tethering
     * service is available and tethered.
     * 
     * Does not check for Bluetooth turned ON/OFF.
     * 
     * Return false if error or not supported.
     */
    @SuppressLint( "InlinedApi" )
    public static boolean isBluetoothTetheringConnected( final Context context )
    {
        if ( context == null )
        {
            return false;
        }
        if ( context.getApplicationContext() == null )
        {
            return false;
        }
        
        // Bluetooth network info is queried only from HONEYCOMB_MR2 onward; earlier builds always
        // report false.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2 ) // Bluetooth 
        {
            final ConnectivityManager connManager = (ConnectivityManager)context.getApplicationContext().getSystemService( Context.CONNECTIVITY_SERVICE );
            final NetworkInfo mBluetooth = connManager.getNetworkInfo( ConnectivityManager.TYPE_BLUETOOTH );
            if ( mBluetooth != null )
            {
                return mBluetooth.isConnected();
            }
        }
        
        return false;
    }
   
    
    
    /**
     * isNetworkConnected() returns true if the device's
     * active network is currently connected.
     * 
     * This includes the following connection types:
     * 
     * - WIFI
     * - Bluetooth
     * - Mobile (3G,4G,EDGE,etc radio)
     * - etc
     * 
     */
    public static boolean isNetworkConnected( final Context context )
    {
        if ( context == null )
        {
            return false;
        }
        if ( context.getApplicationContext() == null )
        {
            return false;
        }
        
        final ConnectivityManager connectivityManager =
                (ConnectivityManager)context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if ( networkInfo != null )
        {
            return networkInfo.isConnected();
        }
        
        return false;
    }
    
    
    
    /**
     * isLocationServicesEnabled() returns true if the
     * device's GPS location provider is enabled.
     * 
     */
    public static boolean isLocationServicesEnabled( final Context context )
    {
        if ( context == null )
        {
            return false;
        }
        if ( context.getApplicationContext() == null )
        {
            return false;
        }
        
        return ((LocationManager)context.getApplicationContext()
                           .getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER);
    }
    
    

    /**
     * isLocationProviderEnabled() returns true if the
     * network location provider is enabled on the device.
     *  
     * This method works only for older Android devices,
     * and returns false for KitKat and up.
     * 
     */
    public static boolean isLocationProviderEnabled( final Context context )
    {
        if ( context == null )
        {
            return false;
        }
        if ( context.getApplicationContext() == null )
        {
            return false;
        }
        
        // Below KitKat, the network provider is queried through the secure settings; on KitKat and
        // later this always returns false without checking.
        if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT ) // < KitKat
        {
            return Settings.Secure.isLocationProviderEnabled
                            (  context.getApplicationContext()
                                      .getContentResolver()
                             , LocationManager.NETWORK_PROVIDER
                            );
        }
        
        return false;
    }    
    
    
    
    /**
     * Returns true if the device's external storage is present and writable.
     */
    public static boolean isStorageWritable()
    {
        boolean mExternalStorageWriteable = false;
        
        final String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) 
        {
            // We can read and write the media
            mExternalStorageWriteable = true;
        } 
        else
        if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) 
        {
            // We can only read the media
            mExternalStorageWriteable = false;
        } 
        else 
        {
            // Something else is wrong. It may be one of many other states, but all we need
            //  to know is we can neither read nor write
            mExternalStorageWriteable = false;
        }
        
        return mExternalStorageWriteable;
    }

    
    
    /**
     * takePhoto() takes a camera photo and saves
     * it to the file imageFile with mobile camera application.
     * 
     * If there is a camera available on the device, 
     * then the EXTRA_OUTPUT=imageFile is set and returned via
     * the activity.onActivityResult(requestCode) when completed.
     * 
     * isCameraAvailable() must be true to use this method.
     * 
     */
    public static void takePhoto( final Activity activity, final int requestCode, final File imageFile  )
    {
        takePhoto( activity, requestCode, Uri.fromFile( imageFile ) );
    }

    

    /**
     * Same as takePhoto( activity, requestCode, imageFile ) 
     * but accepts an imageFileURI, not just a file.
     * 
     * Note: The imageFileURI should contain a file path.
     *       For example, something from Uri.fromFile( imageFile ) 
     *       or Uri.parse( filePath ).
     */
    public static void takePhoto( final Activity activity, final int requestCode, final Uri imageFileURI  )
    {
        if ( activity == null )
        {
            return;
        }
        
        // A missing camera makes this call do nothing, so no result arrives in onActivityResult().
        if ( isCameraAvailable( activity ) )
        {
            final Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
            cameraIntent.putExtra( MediaStore.EXTRA_OUTPUT, imageFileURI );
            activity.startActivityForResult( cameraIntent, requestCode );
        }
    }    
    

    
    /**
     * screenshot() saves the screendump of view's
     * content into a image file named 
     * screenshotFilename in the folder 
     * destinationFolder for optional compressFormat & quality.
     * 
     * If destinationFolder does not exist, it is created.
     * 
     * Method returns true on success; it returns false if an
     * error occured saving or on error.
     * 
     */
    public static boolean screenshot( final View view, final File destinationFolder
                                      , final String screenshotFilename
                                      , final CompressFormat compressFormat, final int quality )
    {
        // The result of mkdirs() is ignored; if the folder could not be created, opening the file
        // below fails with FileNotFoundException and false is returned.
        if ( destinationFolder.exists() == false )
        {
            destinationFolder.mkdirs();
        }
        
        return screenshot( view, new File( destinationFolder, screenshotFilename )
                                , compressFormat, quality );
    }
    
    
    
    /**
     * screenshot() saves the screendump of view's
     * content into the file destinationFile for optional
     * compressFormat and quality support.
     * 
     * If compressFormat is null, PNG at quality 100 is used.
     * 
     * Return true on success, else false for error.
     * 
     */
    public static boolean screenshot( final View view, final File destinationFile, final CompressFormat compressFormat, final int quality )
    {
        if ( view != null )
        {
            // The drawing cache exists only while it is enabled, so the bitmap is copied before
            // caching is turned off again. A view with zero width or height has no cache, and
            // then there is no bitmap.
            view.setDrawingCacheEnabled(true);
            final Bitmap bitmap = view.getDrawingCache() != null ? Bitmap.createBitmap( view.getDrawingCache() ) : null;
            view.setDrawingCacheEnabled(false);
            
            if ( bitmap != null )
            {
                try 
                {
                    // Only FileNotFoundException is caught. The stream is never closed, so whether
                    // the data is flushed depends on the stream being finalized.
                    final OutputStream outStream = new FileOutputStream( destinationFile );
                    if ( compressFormat == null )
                    {
                        // With no format given, PNG at quality 100 is used and the quality
                        // argument is ignored.
                        return bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
                    }
                    else
                    {
                        return bitmap.compress(compressFormat, quality, outStream);
                    }
                } 
                catch ( FileNotFoundException fnfe ) 
                {
                    PrintException.print( view.getContext(), fnfe );
                }
            }
        }
        
        return false;
    }
    
    
    
    /**
     * getScreenBrightness() returns 
     * the current display brightness.
     * 
     * ALGORITHM:
     *  - Converts the 255 brightness to a 0.0-1.00 
     *    brightness scale for use in Android development.
     * 
     * Return negative on error.
     */
    public static float getScreenBrightness( final Activity activity )
    {
        if ( activity == null )
        {
            return ( -1.0f );
        }
        
        // This starting value is always replaced by the setting or discarded when the lookup
        // fails.
        int currentBrightness = 255;         // In 0-255 scale.
        
        try
        {
            currentBrightness = android.provider.Settings.System.getInt( activity.getContentResolver()
                                                                         , android.provider.Settings.System.SCREEN_BRIGHTNESS );
        }
        catch ( Settings.SettingNotFoundException e )
        {
            PrintException.print( activity, e );
            return ( -1.0f );
        }
        
        // Converts the 0-255 setting to the 0.0-1.0 scale used by window attributes: 128 becomes
        // 128/255, about 0.502.
        final float oldBrightness = (float)currentBrightness / (float)255;
        
        return oldBrightness;
    }
    
    
    
    /**
     * setScreenBrightness() sets  
     * the current display brightness of the screen.
     * 
     * Expected input is only a value
     * in the range 0.00f and 1.00f where 1.0f is
     * the full brightness of the device display
     * and 0.0f is dimmest. If the value 
     * equals -2.0f then this turns ON the display 
     * auto brightness adjust mode.
     * 
     * Returns the former brightness of the LCD as a 0.00f
     * to 1.00f range. Set to negative on error.
     * 
     */
    public static float setScreenBrightness( final Activity activity, final float brightness )
    {
        if ( activity == null )
        {
            return ( -1.0f );
        }
        
        // The previous value is read before anything is changed so it can be returned to the
        // caller; if it cannot be read, the new brightness is still applied and the return value
        // is -1.
        final float oldBrightness = getScreenBrightness( activity );
        
        final LayoutParams layout = activity.getWindow().getAttributes();
        layout.screenBrightness = brightness;
        activity.getWindow().setAttributes(layout);
       
        // Brightness is applied twice: the window attribute above affects only this activity,
        // while the Settings.System writes below change the device-wide setting, which needs the
        // WRITE_SETTINGS permission; a failure there is caught and reported as -1 even though the
        // window change has already taken effect.
        final ContentResolver contentResolver = activity.getContentResolver();
        if ( contentResolver != null )
        {
            try
            {
                // -2.0f is the single sentinel for automatic mode; any other value, including
                // out-of-range ones, is written as a manual level and switches auto-brightness
                // off.
                if ( brightness != -2.0f )
                {
                    // Maps the 0.0-1.0 scale onto the 0-255 system scale, truncating toward zero:
                    // 0.5f gives (int)127.5 = 127 and 1.0f gives 255. A negative value other than
                    // -2.0f is written through unscaled, so -1.0f is stored as -1.
                    android.provider.Settings.System.putInt(  contentResolver
                                                            , android.provider.Settings.System.SCREEN_BRIGHTNESS
                                                            , (int)(brightness>=0?(255*brightness):brightness) );
                    // Turn off auto-brightness mode.
                    android.provider.Settings.System.putInt(  contentResolver
                            , android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE
                            , android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL );
                }
                else
                if ( brightness == -2.0f ) // Turn auto-brightness mode on.
                {
                    android.provider.Settings.System.putInt(  contentResolver
                            , android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE
                            , android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
                }
                
                return oldBrightness;
            }
            catch ( Exception e )
            {
                PrintException.print( activity, e );
                return ( -1.0f );
            }
        }
        
        return ( -1.0f );
    }
    
    
    
    /**
     * playSoundFile() plays the given sound file
     * once, if it exists.
     */
    public static void playSoundFile( final Context context, final File soundFile )
    {
        try
        {
            if ( soundFile != null && soundFile.exists() )
            {
                // The player releases itself on completion. If start() succeeds but playback never
                // completes, the player is never released.
                final MediaPlayer mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource( soundFile.getAbsolutePath() );
                mediaPlayer.prepare();
                mediaPlayer.start();
                // The listener is registered after start(); for a very short clip this relies on
                // completion being delivered later on the listener's thread.
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() 
                {
                    @Override
                    public void onCompletion( final MediaPlayer mp ) 
                    {
                        mp.release();
                    }
                });
                         
                mediaPlayer.setLooping( false );
            }
        }
        catch ( IllegalArgumentException iae ) 
        {
            PrintException.print( context, iae );
        } 
        catch ( SecurityException se ) 
        {
            PrintException.print( context, se );
        } 
        catch ( IllegalStateException ise ) 
        {
            PrintException.print( context, ise );
        } 
        catch ( IOException ioe ) 
        {
            PrintException.print( context, ioe );
        }
    }
    
    

    /**
     * playSoundAsset() plays the app asset file
     * at the path soundPath, relative to the assets folder.
     */
    public static void playSoundAsset( final Context context, final String soundPath )
    {
        if ( context == null )
        {
            return;
        }
        if ( context.getApplicationContext() == null )
        {
            return;
        }
        
        try
        {
            final AssetManager assets = context.getApplicationContext().getAssets();
            // openFd() works only for assets stored uncompressed in the package, and throws
            // IOException for compressed ones. The descriptor is not closed here.
            final AssetFileDescriptor fileDescriptor = assets.openFd( soundPath );
            final MediaPlayer mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource( fileDescriptor.getFileDescriptor()
                    , fileDescriptor.getStartOffset()
                    , fileDescriptor.getLength());
                         
            mediaPlayer.prepare();
            mediaPlayer.start();
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() 
            {
                @Override
                public void onCompletion( final MediaPlayer mp ) 
                {
                    mp.release();
                }
            });
                         
            mediaPlayer.setLooping( false );
        }
        catch ( IllegalArgumentException iae ) 
        {
            PrintException.print( context, iae );
        } 
        catch ( IllegalStateException ise ) 
        {
            PrintException.print( context, ise );
        } 
        catch ( IOException ioe ) 
        {
            PrintException.print( context, ioe );
        }
    }
    
    

    /**
     * vibrate() activates the device vibrator for 
     * the given time in milliseconds (not seconds.)
     * 
     * REQUIRED PERMISSION(s):
     * 
     *  android.permission.VIBRATE 
     * 
     */
    public static void vibrate( final Context context, final long milliseconds )
    {
        if ( context == null )
        {
            return;
        }
        if ( context.getApplicationContext() == null )
        {
            return;
        }
        
        final Vibrator vibrator = (Vibrator)context.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
        // Requires the VIBRATE permission; without it, the SecurityException is not caught here.
        vibrator.vibrate( milliseconds );    
    }
    
}
