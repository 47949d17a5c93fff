package com.belrifen.dev.utilities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Telephony;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.Toast;

import com.belrifen.dev.listeners.AlertDialogListener;
import com.belrifen.dev.listeners.CopyAssetFolderTaskListener;
import com.belrifen.dev.listeners.ProgressListener;
import com.belrifen.dev.wrappers.DebugLog;
import com.belrifen.dev.wrappers.PermissionFunctions;
import com.belrifen.dev.wrappers.PrintException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Utility functions aggregate.
 */
public class Utilities {

	public static final int DECODE_MODE_BLOB = 103;
	public static final int DECODE_MODE_FILE = 102;
	public static final int DECODE_MODE_RESOURCE = 101;
	public static final int DECODE_MODE_URI = 104;
	public static final int SHARE_VIA_FACEBOOK = 111;
	public static final int SHARE_VIA_INSTAGRAM = 113;
	public static final int SHARE_VIA_TWITTER = 112;

	/**
	 * Get if application is in debug mode
	 * @param context
	 * @return true if application is debuggable (not a release APK)
	 */
	public static boolean getApplicationDebuggable(Context context) {
		if(context == null) {
			return false;
		}
		if(context.getApplicationContext() == null) return false;
		// A flag from the installed package rather than the build type, so a release build marked
		// debuggable also returns true.
		return (0 != (context.getApplicationContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
	}

	/**
	 * @param context
	 * @return get application package name
	 */
	public static String getApplicationPackageName(Context context) {
		if(context == null) return "";
		if(context.getApplicationContext() == null) return "";
		return context.getApplicationContext().getPackageName();
	}

	/**
	 * @param context
	 * @return get application package resource path
	 */
	public static String getApplicationPackageResourcePath(Context context) {
		if(context == null) return "";
		if(context.getApplicationContext() == null) return "";
		return context.getApplicationContext().getPackageResourcePath();
	}

	/**
	 * @param context
	 * @return application version code defined in manifest
	 */
	public static int getApplicationVersionCode(Context context) {
		if(context == null) { return -1; }
		if(context.getApplicationContext() == null) return -1;
		try {
			// Looks up this app's own package; flags 0 requests no extra package data.
			final PackageInfo pInfo = context.getApplicationContext().getPackageManager().getPackageInfo(getApplicationPackageName(context), 0);
			return pInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			PrintException.print(context, e);
		}
		return -1;
	}

	/**
	 * @param context
	 * @return application version name
	 */
	public static String getApplicationVersionName(Context context) {
		if(context == null) { return ""; }
		if(context.getApplicationContext() == null) return "";
		try {
			final PackageInfo pInfo = context.getApplicationContext().getPackageManager().getPackageInfo(getApplicationPackageName(context), 0);
			return pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			PrintException.print(context, e);
		}
		return "";
	}

	/**
	 * Copy string to clipboard
	 * @param context
	 * @param clipboard
	 */
	public static void copyTextToClipboard(Context context, String clipboard) {
		if(context == null) { return; }
		if(context.getApplicationContext() == null) return;
		// Gets a handle to the clipboard service.
		if(android.os.Build.VERSION.SDK_INT >= 11) {
			android.content.ClipboardManager clipboardManager = (android.content.ClipboardManager) context.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
			android.content.ClipData clip = android.content.ClipData.newPlainText("Copied Text", clipboard);
			// Set the clipboard's primary clip.
			clipboardManager.setPrimaryClip(clip);
		} else {
			android.text.ClipboardManager clipboardManager = (android.text.ClipboardManager) context.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
			clipboardManager.setText(clipboard);
		}
	}

	/**
	 * Get string from clipboard
	 * 
	 * @param context
	 * @return string on clipboard if available, otherwise empty string or null
	 */
	public static String getTextFromClipboard(Context context) {
		if(context == null) { return ""; }
		if(context.getApplicationContext() == null) return "";

		if(android.os.Build.VERSION.SDK_INT >= 11) {
			android.content.ClipboardManager clipboardManager = (android.content.ClipboardManager) context.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
			if ((clipboardManager != null) && clipboardManager.getText() != null) {
				return clipboardManager.getText().toString();
			}
		} else {
			android.text.ClipboardManager clipboardManager = (android.text.ClipboardManager) context.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
			if ((clipboardManager != null) && clipboardManager.getText() != null) {
				return clipboardManager.getText().toString();
			}
		}
		// Reached when the clipboard is empty or unavailable, so callers must handle both null and
		// empty string.
		return null;
	}

    /**
     * Create application folder.
     *
     * @param context
     * @param folderName Name of folder.
     *
     * @return folder if storage is writable, otherwise null.
     */
    public static File getAppFolder(Context context, String folderName) {
        if (HardwareUtility.isStorageWritable()) {
            // Builds a path on shared external storage; mkdirs result is ignored, so the folder is
            // returned even if it could not be created.
            File folder = new File(Environment.getExternalStorageDirectory() + "/" + folderName);
            folder.mkdirs();
            DebugLog.w(context, "getAppFolder folderPath:" + folder.getPath() + "***");
            return folder;
        } else {
            return null;
        }
    }

    /**
     * Iterate through files within a directory and delete any files older than daysToExpireFromToday.
     *
     * @param fileDirectory         Directory on device to parse files.
     * @param daysToExpireFromToday Number of days for files to expire on.
     * @return status for every file deleted. Returns empty string if no files deleted.
     */
    public static String deleteOldCachedFiles(File fileDirectory, int daysToExpireFromToday) {
        return deleteOldCachedFiles(fileDirectory, daysToExpireFromToday, 0);
    }

    /**
     * Iterate through files within a directory and delete any files older than daysToExpireFromToday
     * or newer than daysToDeleteFromToday.
     *
     * @param fileDirectory           Directory on device to parse files.
     * @param daysToExpireFromToday   Number of days for files to expire on.
     * @param daysToDeleteFromToday   Files younger than this number of days are deleted.
     * @return status for every file deleted. Returns empty string if no files deleted.
     */
    public static String deleteOldCachedFiles(File fileDirectory, int daysToExpireFromToday, int daysToDeleteFromToday) {
        StringBuilder sb = new StringBuilder();

        if (fileDirectory != null && fileDirectory.isDirectory()) {
            File[] files = fileDirectory.listFiles();
            // listFiles returns null when the directory cannot be read; nothing is deleted then.
            for (File file : (files != null) ? files : new File[0]) {
                if (file != null) {
                    long date = file.lastModified();
                    // lastModified returns 0 when the time is unknown or the file is missing; such
                    // files are never deleted.
                    if (0 < date) {
                        Date last = new Date(date);
                        Date today = new Date(System.currentTimeMillis());

                        long diffInMs = today.getTime() - last.getTime();

                        // Whole days elapsed, truncated: 86,400,000 ms per day, so 47 hours counts
                        // as 1 day.
                        long diffInDay = diffInMs / (24 * 60 * 60 * 1000);

                        /*
                         daysToExpireFromToday -> sets a max number of days to keep files
                         daysToDeleteFromToday -> files younger than this are removed
                         */

                        if (diffInDay > daysToExpireFromToday) {
                            //delete file over daysToExpire
                            if (sb.toString().length() > 0) {
                                sb.append('\n');
                            }

                            sb.append("Deleting old cached file:" + file.getPath() + "," + last.toString() + "***");

                            // The outcome of delete is not checked; the log line is added whether
                            // or not the file was removed.
                            file.delete();
                        }

                        // With the default of 0 this never matches, since the day difference
                        // cannot be negative unless a file is dated in the future.
                        if (diffInDay < daysToDeleteFromToday) {
                            //delete files younger than daysToDeleteFromToday
                            if (sb.toString().length() > 0) {
                                sb.append('\n');
                            }

                            sb.append("Deleting recently cached file:" + file.getPath() + "," + last.toString() + "***");
                            file.delete();
                        }
                    }
                }
            }
        }

        return sb.toString();
    }

	/**
	 * Check if there is an application that can handle intent.
	 * 
	 * @param context
	 * @param intent
	 * @return true if there is an application that can handle intent, otherwise false.
	 */
	public static boolean isIntentAvailable(Context context, Intent intent) {
		final PackageManager packageManager = context.getPackageManager();
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		// MATCH_DEFAULT_ONLY limits the query to activities that accept the default category,
		// matching what startActivity will resolve.
		return list.size() > 0;
	}

	/**
	 * Start intent if there is an application that can handle the intent.
	 * 
	 * @param context
	 * @param intent
	 */
	public static void startIntent(Context context, Intent intent) {
		if (Utilities.isIntentAvailable(context, intent)) {
			context.startActivity(intent);
		}
		else {
			Toast.makeText(context, "No application available to handle action.", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Start intent if there is an application that can handle the intent.
	 * 
	 * @param activity
	 * @param intent
	 */
	public static void startIntent(Activity activity, Intent intent) {
		if (Utilities.isIntentAvailable(activity, intent)) {
			activity.startActivity(intent);
		}
		else {
			Toast.makeText(activity, "No application available to handle action.", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Requires android 4.4 (KitKat) (API 19)
	 *
	 * Utility function for User Interface to allow User to select Default SMS App.
	 * 
	 * @param context
	 */
	@SuppressLint("InlinedApi")
	public static void selectDefaultSMSApp(final Context context) {
		if(context == null) { return; }
		// The Handler binds to the calling thread's Looper, so this must be called from a thread
		// that has one, such as the main thread; the change is requested 550 ms later.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				final Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
				// Passes the MMS data type in place of a package name, so the system picker gets no
				// real app to suggest and the user chooses.
				intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, "application/vnd.wap.mms-message" /* hidden Telephony.Sms.Intents.MMS_DATA_TYPE, absent from API 35 */);
				Utilities.startIntent(context, intent);
			}
		}, 550);
	}

	/**
	 * Requires android 4.4 (KitKat) (API 19)
	 *
	 * Request that this application be set as the default sms app.
	 * 
	 * @param context
	 */
	@SuppressLint("InlinedApi")
	public static void setDefaultSMSApp(final Context context) {
		if(context == null) { return; }
		new Handler().postDelayed(new Runnable() {
			public void run() {
				final Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
				intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, Utilities.getApplicationPackageName(context));
				Utilities.startIntent(context, intent);
			}
		}, 550);
	}

	/**
	 * Requires android 4.4 (KitKat) (API 19)
	 *
	 * Check if this app is default app for SMS if not, let the user select the default app.
	 * 
	 * @param context
	 */
	@SuppressLint("NewApi")
	public static void determineDefaultSMSApp(Context context) {
		if(context == null) { return; }
		if(context.getApplicationContext() == null) return;

		// getDefaultSmsPackage can return null when no default SMS app is set, which counts as
		// not being the default.
		if (Utilities.getApplicationPackageName(context).equals(Telephony.Sms.getDefaultSmsPackage(context.getApplicationContext())) == false) {
			Utilities.selectDefaultSMSApp(context);
		}
	}

	/**
	 * Start an intent to open a native email client.
	 *
	 * @param activity
	 * @param emailAddress
	 * @param emailSubject
	 * @param emailContent
	 */
	public static void composeEmail(Activity activity, String emailAddress, String emailSubject, String emailContent) {
		composeEmail(activity, emailAddress, emailSubject, emailContent, "Choose Email Client");
	}

	/**
	 * Start an intent to open a native email client.
	 *
	 * @param activity
	 * @param emailAddress
	 * @param emailSubject
	 * @param emailContent
	 * @param intentTitle
	 */
	public static void composeEmail(Activity activity, String emailAddress, String emailSubject, String emailContent, String intentTitle) {
		DebugLog.w(activity, "composeEmail emailAddress:" + ((emailAddress != null) ? emailAddress : "NULL")
				+ "|subject:" + ((emailSubject != null) ? emailSubject : "NULL")
				+ "|body:" + ((emailContent != null) ? emailContent : "NULL")
				+ "|intentTitle:" + ((intentTitle != null) ? intentTitle : "NULL") + "***");

		// A single recipient; a null address still produces a one-element array.
		final String[] emailAddresses = { emailAddress };
		final Intent intent = new Intent(Intent.ACTION_SENDTO);
		// The mailto data with ACTION_SENDTO restricts the chooser to email clients.
		intent.setData(Uri.parse("mailto:"));
		intent.putExtra(Intent.EXTRA_EMAIL, emailAddresses);
		if(FormatUtility.isValidTrim(emailSubject)) {
			intent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
		}
		if(FormatUtility.isValidTrim(emailContent)) {
			intent.putExtra(Intent.EXTRA_TEXT, emailContent);
		}
		activity.startActivity(Intent.createChooser(intent, intentTitle));
	}

    /**
     * Open address of browser.
     * Note: Make sure to the correct url.
     *
     * @param activity
     * @param url
     */
    public static void openUrlInBrowser(Activity activity, String url) {
        if(activity == null) { return; }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startIntent(activity, intent);
        } catch (Exception e) {
            PrintException.print(activity, e);
        }
    }

    /**
     * Open text file if available.
     *
     * @param activity
     * @param file Text file to open.
     */
    public static void openTextFile(Activity activity, File file) {
        if(activity == null) { return; }
        if (file != null && file.exists()) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(getFileUri(activity, file), "text/html");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startIntent(activity, intent);
            } catch (Exception e) {
                PrintException.print(activity, e);
            }
        }
    }

    /**
     * Open video file if available.
     *
     * @param activity
     * @param file Video file to open.
     */
	public static void openVideoFile(Activity activity, File file) {
		if(activity == null) { return; }
		if (file != null && file.exists()) {
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(getFileUri(activity, file), "video/*");
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				startIntent(activity, intent);
			} catch (Exception e) {
				PrintException.print(activity, e);
			}
		}
	}

	private static Uri getFileUri(Context context, File file) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			return FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
		}
		return Uri.fromFile(file);
	}

    /**
     * Open Google Play Link for App Package Name.
     * 
     * @param activity Activity to start intent with.
     * @param requestCode
     * @param appPackageName
     */
    public static void openGooglePlayAppLink(Activity activity, int requestCode, String appPackageName) {
        if(activity == null) { return; }
        // The package name is appended to the Play store link without encoding.
        if (appPackageName != null && !appPackageName.trim().contentEquals("")) {
            try {
                // The market scheme opens the Play store app; when starting it throws, the same
                // listing is opened over https.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
                activity.startActivityForResult(intent, requestCode);
            } catch (Exception e) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
                activity.startActivityForResult(intent, requestCode);
            }
        }
    }

    /**
     * Open HTML file if available.
     *
     * @param activity
     * @param file Html file to open.
     */
	public static void openHtmlFile(Activity activity, File file) {
		if(activity == null) { return; }
		if (file != null && file.exists()) {
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.addCategory(Intent.CATEGORY_BROWSABLE);
				// This MIME type with the browsable category targets browsers rather than generic
				// HTML viewers.
				intent.setDataAndType(getFileUri(activity, file), "application/x-webarchive-xml");
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				startIntent(activity, intent);
			} catch (Exception e) {
				PrintException.print(activity, e);
			}
		}
	}

    /**
     * Open PDF file if available or prompt to download Adobe PDF Reader application from Google play.
     */
	public static void openPDFFile(final Activity activity, File file) {
		if(activity == null) { return; }
		if (file != null && file.exists()) {
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(getFileUri(activity, file), "application/pdf");
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				// startActivity throws when nothing handles the intent, so the download prompt
				// below appears when no viewer is installed.
				activity.startActivity(intent);
			} catch (Exception e) {
				PrintException.print(activity, e);
                ViewUtility.showAlertbox(activity, "Download Application", "Application to view this document is not available. Download Adobe PDF Reader from Google Play?",
                        -1, "Download", "Cancel", new AlertDialogListener() {
                            @Override
                            public void onAlertboxNeutralButtonClick(int requestCode, Object returnObject) {
                            }

                            @Override
                            public void onAlertboxPositiveButtonClick(int requestCode, Object returnObject) {
                                Utilities.openUrlInBrowser(activity, "market://details?id=com.adobe.reader");
                            }

                            @Override
                            public void onAlertboxNegativeButtonClick(int requestCode, Object returnObject) {

                            }

                            @Override
                            public void onAlertboxMultiChoiceClick(int requestCode, int position, boolean isChecked, Object returnObject) {

                            }
                        }, null).show();
			}
		}
	}

    /**
     * Determine mime type and open file if available.
     *
     * @param activity
     * @param file
     */
	public static void openRandomFile(Activity activity, File file) {
		if(activity == null) { return; }
		if (file != null && file.exists()) {
			try {
				MimeTypeMap myMime = MimeTypeMap.getSingleton();
				final Intent intent = new Intent(Intent.ACTION_VIEW);

				// getFileExtensionFromUrl returns an empty string for names with characters it
				// rejects, which leads to the wildcard type.
				final String choice = MimeTypeMap.getFileExtensionFromUrl(file.getName());
				String type = myMime.getMimeTypeFromExtension(choice);
				if(type == null) { type = "*/*"; }

				intent.setDataAndType(getFileUri(activity, file), type);
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				startIntent(activity, intent);
			} catch (Exception e) {
				PrintException.print(activity, e);
			}
		}
	}

    /**
     * Start an intent to open social media application with message and/or file attachment if either parameter is not null.
     *
     * @param activity
     * @param message
     * @param file
     * @param socialMedia
     */
	public static void socialMediaShare(Activity activity, String message, File file, int socialMedia) {
		if(activity == null) { return; }

        DebugLog.w(activity, "socialMediaShare message:" + ((message != null) ? message : "NULL")
                + "|file:" + ((file != null && file.exists()) ? file.getPath() : "DNE") + "***");

		Intent intent = new Intent(Intent.ACTION_SEND);
		if(FormatUtility.isValidTrim(message)) {
			intent.putExtra(Intent.EXTRA_TEXT, message);
		}
		if(file != null && file.exists()) {
		    Uri uri;
			// From API 24, file URIs exposed to other apps are rejected, so a content URI from the
			// FileProvider with this authority is used; the manifest must declare the same
			// authority.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(activity, "com.belrifen.dev.provider", file);
            } else {
                uri = Uri.fromFile(file);
            }
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            // Without a file no type is set, and a text-only share relies on the target app
            // accepting an untyped intent.
            intent.setType(getMimeType(activity, uri));
        }
		switch(socialMedia) {
		case SHARE_VIA_FACEBOOK:
			intent.setPackage("com.facebook.katana");
			break;
		case SHARE_VIA_TWITTER:
			intent.setPackage("com.twitter.android");
			break;
		case SHARE_VIA_INSTAGRAM:
			intent.setPackage("com.instagram.android");
			break;
		// Unknown share targets do nothing instead of opening a generic chooser.
		default:
			return;
		}
		startIntent(activity, intent);
	}

	/**
	 * @param context
	 * @param uri
	 * @return
	 */
	public static String getMimeType(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
		String mimeType = null;
        // getScheme returns null for relative URIs, which would throw here.
        if (context != null && uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
            ContentResolver cr = context.getContentResolver();
            mimeType = cr.getType(uri);
            return mimeType;
        } else {
            String fileExtension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
            // Extension lookup is case sensitive, so it is lowercased; an unmatched extension
            // yields null.
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension.toLowerCase());
            return mimeType;
        }
	}

    /***
     * Get Absolute path from URI
     *
     * @param context
     * @param contentUri Content URI of image... Data of image at the provided URI not needed
     * @return
     */
    @SuppressLint("NewApi")
    public static String getMediaRealPathFromURI(Context context, Uri contentUri) {
        if (context == null) {
            return null;
        }

        if (android.os.Build.VERSION.SDK_INT >= 11) {
            final String column = MediaStore.Video.Media.DATA;
            final String[] projection = { column };
            CursorLoader loader = new CursorLoader(context, contentUri, projection, null, null, null);

            // Runs the query synchronously on the calling thread.
            final Cursor cursor = loader.loadInBackground();

            // A null cursor or an empty result yields no path.
            if (cursor == null) {
                return null;
            }

            final String path = cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex(column)) : null;

            cursor.close();

            return path;
        } else {
            return null;
        }
    }

	private static int getResourceIdFromString(Context context, Class resourceClass, String resourceFilenameString) {
		int resourceId = -1;
		try {
			Field field = resourceClass.getField(resourceFilenameString);
			// Reads a static int field, so null is the instance for a resource class such as
			// R.drawable.
			resourceId = field.getInt(null);
		} catch (NoSuchFieldException e) {
			PrintException.print(context, e);
		} catch (IllegalArgumentException e) {
			PrintException.print(context, e);
		} catch (IllegalAccessException e) {
			PrintException.print(context, e);
		}
		return resourceId;
	}

	/**
	 * Write text file to external directory at folderPath & filename.
	 * 
	 * @param folderPath  Folder path created (including all parent folders) if needed.
	 * @param filename The name of the file to open.
	 * @param content  The String to write to the file.
	 * @param append Whether to append data to the file if it exists.
	 *
	 * @return true if write was successful otherwise false.
	 */
	public static boolean writeTextFile(FragmentActivity activity, String folderPath, String filename, String content, boolean append) {
		// Permission is checked again in each overload this calls; a false result may mean the
		// request dialog was only just shown.
		if(android.os.Build.VERSION.SDK_INT >= 23) {
            // Android 6.0 or higher requires runtime permission checks.
            if(PermissionFunctions.askWriteExternalStoragePermission(activity, 0) == false) {
                return false;
            }
        }

        File folder = new File(folderPath);

		return writeTextFile(activity, folder, filename, content, append);
	}

	/**
	 * Write text file to external directory at folderPath & filename.
	 * 
	 * @param folder  Folder path created (including all parent folders) if needed.
	 * @param filename The name of the file to open.
	 * @param content  The String to write to the file.
	 * @param append Whether to append data to the file if it exists.
	 *
	 * @return true if write was successful otherwise false.
	 */
	public static boolean writeTextFile(FragmentActivity activity, File folder, String filename, String content, boolean append) {
        if(android.os.Build.VERSION.SDK_INT >= 23) {
            // Android 6.0 or higher requires runtime permission checks.
            if(PermissionFunctions.askWriteExternalStoragePermission(activity, 0) == false) {
                return false;
            }
        }

		try {

			if (folder.exists() == false) {
				// The mkdirs result is ignored; a failed creation surfaces as a failed open in the
				// next overload.
				folder.mkdirs();
			}
			File file = new File(folder, filename);

			return writeTextFile(activity, file, content, append);

		} catch (NullPointerException e) {
			PrintException.print(activity, e);
		}

		return false;
	}

    /**
	 * Write text file to external directory at folderPath & filename.
	 * 
	 * @param file
	 * @param content  The String to write to the file.
	 * @param append Whether to append data to the file if it exists.
	 *
	 * @return true if write was successful otherwise false.
	 */
	public static boolean writeTextFile(FragmentActivity activity, File file, String content, boolean append) {
        if(android.os.Build.VERSION.SDK_INT >= 23) {
            // Android 6.0 or higher requires runtime permission checks.
            if(PermissionFunctions.askWriteExternalStoragePermission(activity, 0) == false) {
                return false;
            }
        }

		if (file != null) {

			try {
				// Opening for write creates the file but not its parent folders.
				OutputStream outputStream = new FileOutputStream(file, append);

				return write(outputStream, content);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}

		return false;
	}

	/**
     * Write stream to text file.
     *
	 * @param outputStream
	 * @param content
	 * @return
	 */
	public static boolean write(OutputStream outputStream, String content) {
		try {
			// Uses the platform default charset, and closing the writer also closes the stream the
			// caller passed in.
			final OutputStreamWriter outputStreamWriter = new OutputStreamWriter(outputStream);
			outputStreamWriter.write(content);
			outputStreamWriter.flush();

			outputStreamWriter.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			try {
				outputStream.close();
			} catch (IOException closeException) {
				closeException.printStackTrace();
			}
		}

		return false;
	}

	/**
	 * Read text file from external directory.  Remember to add request <uses-permission android:name="android.permission.READ_EXTERNAL_STORAGE" /> to manifest.
	 * 
	 * @param context
	 * @param folder File path to read from.
	 * @param filename The name of the file to open.
	 *
	 * @return String read from file if readable, otherwise null.
	 */
	public static String readTextFile(Context context, File folder, String filename) {
        if (folder.exists() == false) {
            return null;
        }
        File file = new File(folder, filename);

        return readTextFile(context, file);
    }

	public static String readTextFile(Context context, File file) {

		if (file.exists()) {
			try {

				// The reader opened here is closed by readBufferedReader.
				return readBufferedReader(context, new FileReader(file));
			} catch (FileNotFoundException e) {
				PrintException.print(context, e);
			}
		}

		return null;
	}

	/**
	 * Read text file from assets directory.
	 * 
	 * @param context
	 * @param assetPath
	 * @param listener Optional ProgressListener if greater progress display granularity from byte streaming is required.
	 * @return string if read from assets successful, otherwise null.
	 */
	public static String readAssetFile(Context context, String assetPath, ProgressListener listener) {
		if(context == null) { return null; }
		if(context.getApplicationContext() == null) return null;

		try {
			// The asset stream is closed by copyStreams through readStreamString.
			InputStream inputStream = context.getApplicationContext().getAssets().open(assetPath);

			return readStreamString(context, inputStream, listener);

		} catch (IOException e) {
			PrintException.print(context, e);
		} catch (Exception e) {
			PrintException.print(context, e);
		}
		return null;
	}

	/**
	 * Read text file from raw resources directory.
	 * 
	 * @param context
	 * @param rawResourceId
	 * @param listener Optional ProgressListener if greater progress display granularity from byte streaming is required.
	 *
	 * @return
	 */
	public static String readRawFile(Context context, int rawResourceId, ProgressListener listener) {

        if(context == null) { return null; }
        if(context.getApplicationContext() == null) return null;

        try {
            InputStream inputStream = context.getApplicationContext().getResources().openRawResource(rawResourceId);

			return readStreamString(context, inputStream, listener);

		} catch (Resources.NotFoundException e) {
            PrintException.print(context, e);
        }
        return null;
	}

	/**
	 * Read text file from file directory.
	 * 
	 * @param context
	 * @param file
	 * @param listener Optional ProgressListener if greater progress display granularity from byte streaming is required.
	 *
	 * @return
	 */
	public static String readFile(Context context, File file, ProgressListener listener) {

        try {
			FileInputStream inputStream = new FileInputStream(file);

			return readStreamString(context, inputStream, listener);

		} catch (FileNotFoundException e) {
			PrintException.print(context, e);
        }
        return null;
	}

	/**
	 * Read byte[] content from url data stream.  Remember to add <uses-permission android:name="android.permission.INTERNET"></uses-permission> to manifest.
	 * 
	 * @param context
	 * @param url
	 * @param listener Optional ProgressListener if greater progress display granularity from byte streaming is required.
	 * @return
	 */
	public static byte[] readStreamByteArrayFromUrl(Context context, String url, ProgressListener listener) {
        DebugLog.w(context, "readStreamByteArrayFromUrl url:" + ((url != null) ? url : "NULL") + "***");

        HttpURLConnection urlConnection = null;
        try {
	    	// A null or malformed url throws here and the method returns null after logging.
	    	URL urlObject = new URL(url);
	    	urlConnection = (HttpURLConnection) urlObject.openConnection();
			urlConnection.connect();
			int responseCode = urlConnection.getResponseCode();
			String responseMessage = urlConnection.getResponseMessage();
			String disposition = urlConnection.getHeaderField("Content-Disposition");
			String contentType = urlConnection.getContentType();
			int contentLength = urlConnection.getContentLength();

			DebugLog.w(context, "readStreamByteArrayFromUrl responseCode:" + responseCode + "|responseMessage:" + responseMessage
					+ "|disposition:" + disposition
					+ "|contentType:" + contentType
					+ "|contentLength:" + contentLength
					+ "***");

			// Any non-200 status, including redirects that were not followed, returns null; the
			// error body is only logged.
			if (responseCode != HttpURLConnection.HTTP_OK) {
				if(urlConnection.getErrorStream() != null) {
					InputStream inputStream = urlConnection.getErrorStream();
					Reader reader = new InputStreamReader(inputStream);
					String resultString = readBufferedReader(context, reader);
					DebugLog.w(context, "readStreamByteArrayFromUrl resultString:" + resultString + "***");
				}
				return null;
			}

            InputStream inputStream = urlConnection.getInputStream();
			InputStream urlStream = new BufferedInputStream(inputStream);

			DebugLog.w(context, "readStreamByteArrayFromUrl urlStream:" + ((inputStream != null) ? inputStream.available() : "NULL")
					+ "|inputStream:" + urlStream.available()
					+ "|disposition:" + disposition
					+ "|contentType:" + contentType
					+ "|contentLength:" + contentLength
					+ "|url:" + url
					+ "***");

            return readStreamByteArray(context, urlStream, listener);

		} catch (MalformedURLException e) {
            PrintException.print(context, e);
        } catch (IOException e) {
            PrintException.print(context, e);
        } catch (Exception e) {
            PrintException.print(context, e);
        } finally {
            // Disconnecting in finally releases the connection on every path, after the body has
            // already been read into memory.
            if(urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        return null;
	}

	/**
     * Convert stream to byte[]
     *
	 * @param context
	 * @param inputStream
	 * @param listener Optional ProgressListener if greater progress display granularity from byte streaming is required.
	 *
	 * @return byte[] if stream is readable, otherwise null.
	 */
	public static byte[] readStreamByteArray(Context context, InputStream inputStream, ProgressListener listener) {
		ByteArrayOutputStream byteArrayOutputStream = readStream(context, inputStream, listener);
		if (byteArrayOutputStream != null) {
			return byteArrayOutputStream.toByteArray();
		}

		return null;
	}

	/**
     * Convert stream to String
     *
	 * @param context
	 * @param inputStream
	 * @param listener Optional ProgressListener if greater progress display granularity from byte streaming is required.
	 * @return
	 */
	public static String readStreamString(Context context, InputStream inputStream, ProgressListener listener) {
		ByteArrayOutputStream byteArrayOutputStream = readStream(context, inputStream, listener);
		if (byteArrayOutputStream != null) {
			// Bytes are decoded with the platform default charset; an unreadable stream yields an
			// empty string rather than null.
			return byteArrayOutputStream.toString();
		}

		return "";
	}

	/**
     * Read from InputStream and write to ByteArrayOutputStream.
     *
	 * @param context
	 * @param inputStream
	 * @param listener Optional ProgressListener if greater progress display granularity from byte streaming is required.
	 * 
	 * @return ByteArrayOutputStream if InputStream is readable, otherwise null.
	 */
	public static ByteArrayOutputStream readStream(Context context, InputStream inputStream, ProgressListener listener) {

		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		OutputStream bufferedOutputStream = new BufferedOutputStream(outputStream);

		DebugLog.w(context, "readStream outputStream:" + bufferedOutputStream.hashCode() + "***");

		// The buffered wrapper is closed by copyStreams, which flushes it into outputStream before
		// the byte array is returned.
		if (copyStreams(context, inputStream, bufferedOutputStream, listener)) {
			return outputStream;
		}
		return null;
	}

	/**
     * Convenience method that calls readBufferedReader() with Reader and defaulting to readBufferedReader() buffer size.
     *
	 * @param context
	 * @param reader
	 * @return
	 */
	public static String readBufferedReader(Context context, Reader reader) {
		return readBufferedReader(context, reader, -1);
	}

	/**
	 * Read incoming reader into string
	 * 
	 * @param context
	 * @param reader
	 * @param defaultBufferSize Set to -1 to use default possibly small buffer length.
	 * @return
	 */
	public static String readBufferedReader(Context context, Reader reader, int defaultBufferSize) {

		BufferedReader bufferedReader;
		if (defaultBufferSize > 0) {
			bufferedReader = new BufferedReader(reader, defaultBufferSize);
		} else {
			bufferedReader = new BufferedReader(reader);
		}

		StringBuilder stringBuilder = new StringBuilder();
		try {
            //read line by line
            String line;
            // readLine strips line endings, and every line including the last is followed by a
            // newline, so the result always ends with one unless empty; CRLF input comes back as
            // LF.
            while ((line = bufferedReader.readLine()) != null) {
				stringBuilder.append(line);
				stringBuilder.append('\n');
			}
		} catch (IOException e) {
			PrintException.print(context, e);
		} finally {
			// The reader passed in is closed here through the buffered wrapper, so callers must
			// not reuse it.
			try {
				bufferedReader.close();
			} catch (IOException e) {
				PrintException.print(context, e);
			}
		}
		return stringBuilder.toString();
	}

	/**
	 * Write to file via writer.
	 * 
	 * @param context
	 * @param writer
	 * @param content
	 */
	public static void writeBufferedWriter(Context context, Writer writer, String content) {
		BufferedWriter bufferedWriter = new BufferedWriter(writer);
		try {
			bufferedWriter.write(content);
		} catch (IOException e) {
			PrintException.print(context, e);
		} finally {
			try {
				// Flush and close run even after a failed write, and closing also closes the
				// caller's writer.
				bufferedWriter.flush();
				bufferedWriter.close();
			} catch (IOException e) {
				PrintException.print(context, e);
			}
		}
	}

    /**
     * Copy asset to destination folder with file name.
     *
     * @param context
     * @param assetPath
     * @param destinationFolder
     * @param destinationFileName
     * @param listener
     * @param overWrite
     * @return
     */
	public static boolean copyAssetFile(Context context, String assetPath, File destinationFolder, String destinationFileName, ProgressListener listener, boolean overWrite) {
		final File destinationFile = new File(destinationFolder, destinationFileName);
		return copyAssetFile(context, assetPath, destinationFile, listener, overWrite);
	}

	/**
	 * Copy asset to destination folder with file name.
	 * 
	 * @param context
	 * @param assetPath
	 * @param destinationFolderPath
	 * @param destinationFileName
	 * @param listener Optional ProgressListener if greater progress display granularity from byte streaming is required.
	 * @param overWrite Set true to overwrite an existing file.
	 * @return
	 */
	public static boolean copyAssetFile(Context context, String assetPath, String destinationFolderPath, String destinationFileName, ProgressListener listener, boolean overWrite) {
		File destinationFolder = new File(destinationFolderPath);
		if(destinationFolder.exists() == false) {
			destinationFolder.mkdirs();
		}

		File outputFile = new File(destinationFolderPath, destinationFileName);
		return copyAssetFile(context, assetPath, outputFile, listener, overWrite);
	}

	/**
	 * Copy asset to destination file.
	 * 
	 * @param context
	 * @param assetPath
	 * @param destinationFile
	 * @param listener Optional ProgressListener if greater progress display granularity from byte streaming is required.
	 * @param overWrite Set true to overwrite an existing file.
	 * @return
	 */
	public static boolean copyAssetFile(Context context, String assetPath, File destinationFile, ProgressListener listener, boolean overWrite) {

		if(context == null) { return false; }
		if(context.getApplicationContext() == null) return false;

		try {
			// Refuses to replace an existing file unless overWrite is set, and reports that as
			// false.
			if (overWrite == false && destinationFile.exists()) {
				return false;
			}

			InputStream inputStream = context.getApplicationContext().getAssets().open(assetPath);
			OutputStream outputStream = new FileOutputStream(destinationFile);

			return copyStreams(context, inputStream, outputStream, listener);

		} catch (FileNotFoundException e) {
			PrintException.print(context, e);
		} catch (IOException e) {
			PrintException.print(context, e);
		}

		return false;
	}

	/**
	 * Copy assets folder and files recursively.
	 * 
	 * @param context
	 * @param assetFolder
	 * @param destinationFolder
	 * @param listener
	 * @param overWrite
	 *
	 * @return true if copy was successful, otherwise false.
	 */
	public static boolean copyAssetFolder(Context context, File assetFolder, File destinationFolder, CopyAssetFolderTaskListener listener, boolean overWrite) {

		if(context == null) { return false; }
		if(context.getApplicationContext() == null) return false;

		boolean childFilesSuccessful = true;

		AssetManager assetManager = null;
		InputStream inputStream = null;
		FileOutputStream fileOutputStream = null;

		try {
			assetManager = context.getApplicationContext().getAssets();
			// An empty list means the path is a file or does not exist; both are treated as
			// nothing to copy.
			String[] assetList = assetManager.list(assetFolder.getPath());

			if (assetList == null || assetList.length == 0) {
				return false;
			}

			// An empty path would resolve to the working directory, so it is rejected.
			if (destinationFolder.getPath().contentEquals("")) {
				return false;
			}

			//Make sure destination exists
			if (destinationFolder.exists() == false) {
				// mkdir creates only the last level; parent folders must already exist.
				destinationFolder.mkdir();
			}

			for (String assetFileName : assetList) {
				File assetFile = new File(assetFolder, assetFileName);
				File outputFile = new File(destinationFolder, assetFileName);

				//assetList is always greater than 0 on folders
				if (assetManager.list(assetFile.getPath()).length > 0) {
					// Assets is a folder
					if (outputFile.exists() == false) {
						outputFile.mkdir();
					}

					// A failure inside a subfolder also fails this folder's return value.
					if (copyAssetFolder(context, assetFile, outputFile, listener, overWrite) == false) {
						childFilesSuccessful = false;
					}

				} else {
					// Assets is a file
					// Skip if already exists and no overWrite requested
					if (overWrite == false && outputFile.exists() == true) {
						if(listener != null) {
							listener.onAssetCopied("");
						}

						continue;
					}

					inputStream = assetManager.open(assetFile.getPath());

					//does file already exist (and overWrite is true)
					if (outputFile.exists() == true) {

						//check if file sizes are equal (additional overWrite check)
						int inputSize = inputStream.available();
						int outputSize = (int) outputFile.length();

						if (outputFile.exists() && (inputSize == outputSize)) {
							//file sizes are equal
							//close any streams
							inputStream.close();

							//skip if file size is not different
							continue;
						}
					}

					try {
						fileOutputStream = new FileOutputStream(outputFile);
					}
					catch (Exception e) {
						// If the external destination cannot be opened, the file is written under
						// the same name to the app's private files directory instead.
						fileOutputStream = context.openFileOutput(assetFileName, Context.MODE_PRIVATE);
					}

					// Copy buffer of 8 MB, allocated again for each file.
					byte[] buffer = new byte[8 * 1024 * 1024];//8 mb
					int length;
					// Each pair of streams is closed after its file is copied; finally closes a
					// pair left open by a failure.
					while ((length = inputStream.read(buffer)) != -1) {
						fileOutputStream.write(buffer, 0, length);
					}
					fileOutputStream.close();
					fileOutputStream = null;
					inputStream.close();
					inputStream = null;

					if(listener != null) {
						listener.onAssetCopied(outputFile.getPath());
					}
				}
			}
		} catch (Exception e) {
			childFilesSuccessful = false;
			PrintException.print(context, e);
		} finally {
			try {
				if(fileOutputStream != null) fileOutputStream.close();
				if(inputStream != null) inputStream.close();
			} catch (Exception e) {
				childFilesSuccessful = false;
				PrintException.print(context, e);
			}
		}
		return childFilesSuccessful;
	}

	/**
	 * Copy raw resource file to destination folder with file name.
	 * 
	 * @param context
	 * @param rawResourceId
	 * @param destinationFolder
	 * @param destinationFileName
	 * @param listener Optional ProgressListener if greater progress display granularity from byte streaming is required.
	 * @param overWrite Set true to overwrite an existing file.
	 * @return
	 */
	public static boolean copyRawFile(Context context, int rawResourceId, File destinationFolder, String destinationFileName, ProgressListener listener, boolean overWrite) {
		File outputFile = new File(destinationFolder, destinationFileName);

		return copyRawFile(context, rawResourceId, outputFile, listener, overWrite);
	}

	/**
	 * Copy raw resource file to destination folder with file name.
	 * 
	 * @param context
	 * @param rawResourceId
	 * @param directoryPath
	 * @param fileName
	 * @param listener Optional ProgressListener if greater progress display granularity from byte streaming is required.
	 * @param overWrite Set true to overwrite an existing file.
	 * @return
	 */
	public static boolean copyRawFile(Context context, int rawResourceId, String directoryPath, String fileName, ProgressListener listener, boolean overWrite) {
		File destinationFolder = new File(directoryPath);
		if (destinationFolder.exists() == false) {
			destinationFolder.mkdirs();
		}

		File outputFile = new File(directoryPath, fileName);

		return copyRawFile(context, rawResourceId, outputFile, listener, overWrite);
	}

	/**
	 * Copy raw resource file to destination file.
	 * 
	 * @param context
	 * @param rawResourceId
	 * @param destinationFile
	 * @param listener Optional ProgressListener if greater progress display granularity from byte streaming is required.
	 * @param overWrite Set true to overwrite an existing file.
	 * @return
	 */
	public static boolean copyRawFile(Context context, int rawResourceId, File destinationFile, ProgressListener listener, boolean overWrite) {
		if(context == null) { return false; }
		if(context.getApplicationContext() == null) return false;

		try {
			if (overWrite == false && destinationFile.exists()) {
				return false;
			}

			InputStream inputStream = context.getApplicationContext().getResources().openRawResource(rawResourceId);

			OutputStream outputStream = new FileOutputStream(destinationFile);

			return copyStreams(context, inputStream, outputStream, listener);

		} catch (Resources.NotFoundException e) {
			PrintException.print(context, e);
		} catch (FileNotFoundException e) {
			PrintException.print(context, e);
		}

		return false;
	}

	/**
	 * Copy Uri to destination file.
	 *  
	 * @param context
	 * @param uri The content URI whose data is to be copied.
	 * @param destinationFile The file destination for the copied file.
	 * @param listener Optional ProgressListener if greater progress display granularity from byte streaming is required.
	 * @param overWrite Whether to overwrite file if existing destination file
	 * @return true if successful, otherwise false.
	 */
	public static boolean copyUriFile(Context context, Uri uri, File destinationFile, ProgressListener listener, boolean overWrite) {

		if(context == null) { return false; }
		if(context.getApplicationContext() == null) return false;

		// if file does not exists and overwrite is false, continue
		if (overWrite == false && destinationFile.exists()) {
			return false;
		}

		try {
			InputStream inputStream = context.getApplicationContext().getContentResolver().openInputStream(uri);
			// false truncates any existing destination instead of appending.
			OutputStream outputStream = new BufferedOutputStream(new FileOutputStream(destinationFile, false));

			return copyStreams(context, inputStream, outputStream, listener);
		} catch (FileNotFoundException e) {
			PrintException.print(context, e);
		}

		return false;
	}

	/**
	 * Read inputStream and write outputStream.
	 * 
	 * @param context
	 * @param inputStream
	 * @param outputStream
	 * @param listener Optional ProgressListener if greater progress display granularity from byte streaming is required.
	 * @return true if streams were read and written successfully.
	 */
	public static boolean copyStreams(Context context, InputStream inputStream, OutputStream outputStream, ProgressListener listener) {

		return copyStreams(context, inputStream, outputStream, listener, true);
	}

	/**
     * Copy inputStream to outputStream.
     *
     * @param context
     * @param inputStream
     * @param outputStream
     * @param listener Optional ProgressListener if greater progress display granularity from byte streaming is required.
     * @param closeStreams Close inputStream and outputStream if set true.
     *
     * @return true if streams were read and written successfully.
     */
	public static boolean copyStreams(Context context, InputStream inputStream, OutputStream outputStream, ProgressListener listener, boolean closeStreams) {
		// Starts true and becomes false on any read, write or close failure; a failed close alone
		// also reports failure.
		boolean complete = true;
		try {
			long total = 0;
			int count;

			// available() is only an estimate of bytes readable without blocking, so fileLength is
			// a hint for the listener, not the real total; it can be 0 for network or content
			// streams.
			long fileLength = inputStream.available();

            byte data[] = new byte[1024 * 16];
			DebugLog.w(context, "copyStreams inputStream:" + fileLength + "***");

			while ((count = inputStream.read(data)) != -1) {
				outputStream.write(data, 0, count);
				total += count;

				if(listener != null) {
					listener.onProgress(total, fileLength);
				}
			}

		} catch (IOException e) {
			complete = false;
			PrintException.print(context, e);
		} finally {
			try {
				if (closeStreams && inputStream != null) {
					inputStream.close();
				}
				if (closeStreams && outputStream != null) {
					outputStream.close();
				}
			} catch (IOException e) {
				complete = false;
				PrintException.print(context, e);
			}
		}

		// onComplete fires only when this call owns and closed the streams, so callers that pass
		// closeStreams false must report completion themselves.
		if (closeStreams && listener != null) {
			listener.onComplete(context, complete);
		}

		return complete;
	}

	/**
     * Create zip file from files.
     *
	 * @param context
	 * @param files
	 * @param destinationFile
	 * @param listener Optional ProgressListener if greater progress display granularity from byte streaming is required.
	 * @return
	 */
	public static boolean zip(Context context, File[] files, File destinationFile, ProgressListener listener) {

		InputStream inputStream = null;
		FileOutputStream fileOutputStream = null;
		BufferedInputStream bufferedInputStream = null;
		ZipOutputStream zipOutputStream = null;
		boolean complete = false;

		try {
			int total = 0;
			float fileSize = 0;
			int count;

			fileOutputStream = new FileOutputStream(destinationFile);
			zipOutputStream = new ZipOutputStream(new BufferedOutputStream(fileOutputStream));

			byte data[] = new byte[1024];

			// This first pass only sums the estimated sizes to give the listener a total; each
			// opened stream is closed once measured.
			for (int i = 0; i < files.length; i++) {
				inputStream = new FileInputStream(files[i]);

				fileSize += inputStream.available();
				inputStream.close();
			}

			// Each file becomes a flat entry named only by its file name, so two inputs with the
			// same name in different folders produce duplicate entries.
			for (int i = 0; i < files.length; i++) {
				inputStream = new FileInputStream(files[i]);
				bufferedInputStream = new BufferedInputStream(inputStream);
				ZipEntry zipEntry = new ZipEntry(files[i].getName());
				zipOutputStream.putNextEntry(zipEntry);

				while((count = bufferedInputStream.read(data)) != -1) {
					zipOutputStream.write(data, 0, count);
					total += count;
					if(listener != null) {
						listener.onProgress(total, fileSize);
					}

				}
				bufferedInputStream.close();
			}
			complete = true;
		} catch (FileNotFoundException e) {
			PrintException.print(context, e);
		} catch (IOException e) {
			PrintException.print(context, e);
		} catch (IllegalArgumentException e) {
			PrintException.print(context, e);
		} catch (Exception e) {
			PrintException.print(context, e);
		} finally {
			try {
				if(inputStream != null) inputStream.close();
				// The zip stream must be finished before the underlying file stream is closed.
				if(zipOutputStream != null) zipOutputStream.close();
				if(fileOutputStream != null) fileOutputStream.close();
				if(bufferedInputStream != null) bufferedInputStream.close();

				if(listener != null) {
					listener.onComplete(context, complete);
				}

				// Returning from finally reports whether every file was copied, once the closes
				// succeed.
				return complete;
			} catch (IOException e) {
				PrintException.print(context, e);
			}
		}

		// Reached only when closing a stream threw.
		if(listener != null) {
			listener.onComplete(context, false);
		}

		return false;
	}

	/**
	 * Save byte[] to file.
	 * 
	 * @param context
	 * @param data
	 * @param destinationFile
	 * @param listener Optional ProgressListener if greater progress display granularity from byte streaming is required.
	 * @param overWrite Set true to overwrite an existing file.
	 * @return
	 */
	public static boolean saveFile(Context context, byte[] data, File destinationFile, ProgressListener listener, boolean overWrite) {
		if(data == null) {
			return false;
		}

		// if file does not exists and overwrite is false, continue
		if (overWrite == false && destinationFile.exists()) {
			return false;
		}

		try {
			InputStream inputStream = new ByteArrayInputStream(data);

			OutputStream outputStream = new FileOutputStream(destinationFile);

			return copyStreams(context, inputStream, outputStream, listener);

		} catch (Resources.NotFoundException e) {
			PrintException.print(context, e);
		} catch (FileNotFoundException e) {
			PrintException.print(context, e);
		} catch (Exception e) {
			PrintException.print(context, e);
		}

		return false;
	}

	/**
	 * Copy sourceFile to destinationFile.
	 *
	 * @param context
	 * @param sourceFile
	 * @param destinationFile
	 * @param listener Optional ProgressListener if greater progress display granularity from byte streaming is required.
	 * @param overWrite Overwrite existing file at destination if true.
	 * @return
	 */
	public static boolean copyFile(Context context, File sourceFile, File destinationFile, ProgressListener listener, boolean overWrite) {

		if(sourceFile != null && sourceFile.exists()) {
			if (overWrite == false && destinationFile.exists()) {
				return false;
			}

			try {
				InputStream inputStream = new FileInputStream(sourceFile);

				OutputStream outputStream = new FileOutputStream(destinationFile);

				return Utilities.copyStreams(context, inputStream, outputStream, listener);

			} catch (FileNotFoundException e) {
				PrintException.print(context, e);
			}
		}

		return false;
	}

	/**
	 * Synchronous file upload to server.
	 * 
	 * @param context
	 * @param urlString
	 * @param filePath
	 * @param listener Optional ProgressListener if greater progress display granularity from byte streaming is required.
	 * @return String response from server if successful, otherwise null;
	 */
	public static String uploadFile(Context context, String urlString, String filePath, ProgressListener listener) {
		File sourceFile = new File(filePath);
		
		// Only regular files are uploaded; folders and missing paths are logged and return null.
		if(sourceFile.exists() && sourceFile.isFile()) {
			return HttpUtility.uploadFile(context, urlString, sourceFile, listener);
		}
		else {
			DebugLog.e(context, "Source file does not exist.");
		}

		return null;
	}

	/***
	 * Set image view size using density independent pixels without changing the image resource.
	 * 
	 * @param context
	 * @param imageView ImageView object to resize.
	 * @param defaultImageHeight Height in dp
	 * @param defaultImageWidth Width in dp
	 */
	public static void setImageScaleIndependentDensity(Context context, ImageView imageView, int defaultImageHeight, int defaultImageWidth) {
		if(context == null) { return; }
		if(context.getApplicationContext() == null) return;

		float scale = context.getApplicationContext().getResources().getDisplayMetrics().density;

		imageView.setAdjustViewBounds(true);
		// dp to px: 48 dp at density 2.0 gives 96 px. Equal min and max make the size fixed.
		imageView.setMaxHeight((int) (defaultImageHeight * scale));
		imageView.setMaxWidth((int) (defaultImageWidth * scale));
		imageView.setMinimumHeight((int) (defaultImageHeight * scale));
		imageView.setMinimumWidth((int) (defaultImageWidth * scale));
	}

	/**
	 * Get drawable resource id from file name, with .png, .jpg and .jpeg extensions removed.
	 * @param context
	 * @param drawableResourceClass Pass - R.drawable.class
	 * @param drawableResourceFilenameString File name string
	 *
	 * @return -1 if not available, otherwise id to drawable resource.
	 */
	public static int getImageResourceIdFromString(Context context, Class drawableResourceClass, String drawableResourceFilenameString) {
		// Removes each extension wherever it appears in the name, not only at the end.
		String drawableResourceName = drawableResourceFilenameString.replace(".png", "");
		drawableResourceName = drawableResourceName.replace(".jpg", "");
		drawableResourceName = drawableResourceName.replace(".jpeg", "");

		return getResourceIdFromString(context, drawableResourceClass, drawableResourceName);
	}

	/**
	 * Scale byte[] into a bitmap representation.
	 * 
	 * @param imageData byte[] source data to scale.
	 * @param scaleValue Ratio value for scaling width and height.
	 *
	 * @return
	 */
	public static Bitmap bitmapScale(byte[] imageData, int scaleValue) {
		return bitmapScale(imageData, scaleValue, scaleValue);
	}

	/**
	 * Scale byte[] into a bitmap representation.
	 * 
	 * @param imageData byte[]
	 * @param widthScale Ratio value scale width.
	 * @param heightScale Ratio value scale height.
	 *
	 * @return
	 */
	public static Bitmap bitmapScale(byte[] imageData, int widthScale, int heightScale) {
		if (imageData != null) {
			Bitmap resizedBitmap = getBitmapFromByteArray(imageData);
			return bitmapScale(resizedBitmap, widthScale, heightScale);
		}
		return null;
	}

	/**
	 * Scale Bitmap into a resized Bitmap representation.
	 * 
	 * @param originalBitmap Bitmap
	 * @param scaleValue Ratio value for scaling width and height.
	 *
	 * @return
	 */
	public static Bitmap bitmapScale(Bitmap originalBitmap, int scaleValue) {
		return bitmapScale(originalBitmap, scaleValue, scaleValue);
	}

	/**
	 * Scale Bitmap into a resized Bitmap representation.
	 * 
	 * @param originalBitmap Bitmap
	 * @param widthScale Ratio value scale width.
	 * @param heightScale Ratio value scale height.
	 *
	 * @return
	 */
	public static Bitmap bitmapScale(Bitmap originalBitmap, int widthScale, int heightScale) {
		if (originalBitmap != null) {
			int width = originalBitmap.getWidth();
			int height = originalBitmap.getHeight();

			// Integer division: a 1001 px width with scale 2 gives 500; a scale of 0 throws.
			Bitmap resizedBitmap = Bitmap.createScaledBitmap(originalBitmap, width / widthScale, height / heightScale, false);

			return resizedBitmap;
		}
		return null;
	}



	/**
	 * Resize byte[] into a resized Bitmap representation.
	 * 
	 * @param imageData byte[] source data to resize.
	 * @param resizeValue Pixel width and height.
	 *
	 * @return
	 */
	public static Bitmap bitmapResize(byte[] imageData, int resizeValue) {
		return bitmapResize(imageData, resizeValue, resizeValue);
	}

	/**
	 * Scale byte[] into a resized Bitmap representation.
	 * 
	 * @param imageData byte[] source data to scale.
	 * @param resizeWidth Size in pixels width.
	 * @param resizeHeight Size in pixels height.
	 *
	 * @return
	 */
	public static Bitmap bitmapResize(byte[] imageData, int resizeWidth, int resizeHeight) {
		if (imageData != null) {
			Bitmap resizedBitmap = getBitmapFromByteArray(imageData);

			return bitmapResize(resizedBitmap, resizeWidth, resizeHeight);
		}
		return null;
	}

	/**
	 * Scale Bitmap into a resized Bitmap representation.
	 * 
	 * @param originalBitmap Bitmap
	 * @param resizeValue Pixel width and height.
	 *
	 * @return
	 */
	public static Bitmap bitmapResize(Bitmap originalBitmap, int resizeValue) {
		return bitmapResize(originalBitmap, resizeValue, resizeValue);
	}

	/**
	 * Scale Bitmap into a resized Bitmap representation.
	 * 
	 * @param originalBitmap Bitmap
	 * @param resizeWidth Size in pixels width.
	 * @param resizeHeight Size in pixels height.
	 *
	 * @return
	 */
	public static Bitmap bitmapResize(Bitmap originalBitmap, int resizeWidth, int resizeHeight) {
		if (originalBitmap != null) {
			// Resize the bitmap without filtering.
			return Bitmap.createScaledBitmap(originalBitmap, resizeWidth, resizeHeight, false);
		}
		return null;
	}

	/**
	 * Scale byte[] into a resized Bitmap representation.
	 * 
	 * @param imageData byte[] source data to scale.
	 * @param resizeFactor Percent value. Use 1.0 for 100%, 0.5 for 50%, .25 for 25%, etc.
	 *
	 * @return
	 */
	public static Bitmap bitmapResizeByFactor(byte[] imageData, double resizeFactor) {
		return bitmapResizeByFactor(imageData, resizeFactor, resizeFactor);
	}

	/**
	 * Scale byte[] into a resized Bitmap representation.
	 * 
	 * @param imageData byte[] source data to scale.
	 * @param resizeWidthFactor Percent factor to scale width. Use 1.0 for 100%, 0.5 for 50%, .25 for 25%, etc.
	 * @param resizeHeightFactor Percent factor to scale height. Use 1.0 for 100%, 0.5 for 50%, .25 for 25%, etc.
	 *
	 * @return
	 */
	public static Bitmap bitmapResizeByFactor(byte[] imageData, double resizeWidthFactor, double resizeHeightFactor) {
		if (imageData != null) {
			Bitmap resizedBitmap = getBitmapFromByteArray(imageData);

			return bitmapResizeByFactor(resizedBitmap, resizeWidthFactor, resizeHeightFactor);
		}
		return null;
	}

	/**
	 * Scale Bitmap into a resized Bitmap representation.
	 * 
	 * @param originalBitmap Bitmap
	 * @param resizeFactor Percent value. Use 1.0 for 100%, 0.5 for 50%, .25 for 25%, etc.
	 *
	 * @return
	 */
	public static Bitmap bitmapResizeByFactor(Bitmap originalBitmap, double resizeFactor) {
		return bitmapResizeByFactor(originalBitmap, resizeFactor, resizeFactor);
	}

	/**
	 * Scale Bitmap into a resized Bitmap representation.
	 * 
	 * @param originalBitmap Bitmap
	 * @param resizeWidthFactor Percent value to scale width. Use 1.0 for 100%, 0.5 for 50%, .25 for 25%, etc.
	 * @param resizeHeightFactor Percent value to scale height. Use 1.0 for 100%, 0.5 for 50%, .25 for 25%, etc.
	 *
	 * @return
	 */
	public static Bitmap bitmapResizeByFactor(Bitmap originalBitmap, double resizeWidthFactor, double resizeHeightFactor) {
		// A byte array that fails to decode reaches this method as null.
		if (originalBitmap == null) {
			return null;
		}
		double width = originalBitmap.getWidth();
		double height = originalBitmap.getHeight();
		// Multiplying by 100 and dividing back cancels out, so this equals factor times size,
		// truncated: 0.25 of 1023 px gives 255.
		int resizeWidth = (int) (((100.0 * resizeWidthFactor) * width) / 100.0);
		int resizeHeight = (int) (((100.0 * resizeHeightFactor) * height) / 100.0);
		return bitmapResize(originalBitmap, resizeWidth, resizeHeight);
	}

	/**
	 * Calculate best sample size for using BitmapFactory to decode a scaled image at a given size.
	 * 
	 * @param options Input BitmapFactory options of the target decode.
	 * @param requiredWidth The desired width for decoded image.
	 * @param requiredHeight The desired height for decoded image.
	 *
	 * @return smallest inSampleSize value that is a power of 2 and brings the height or width down to the requested height or width.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int requiredWidth, int requiredHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		// Doubles inSampleSize while both sampled dimensions still exceed the request, so the
		// result leaves at least one side at or above its target. Example: a 4000x3000 image asked
		// for 500x500 gives 4000/8=500, which is not greater than 500, so the loop stops at 8. The
		// check against zero stops the loop if repeated doubling ever overflows to 0.
		while ((inSampleSize != 0) && ((height / inSampleSize) > requiredHeight) && ((width / inSampleSize) > requiredWidth)) {
			inSampleSize *= 2;
		}

		return inSampleSize;
	}

	/**
	 * Decode and sample down resource to specified height and width.
	 * 
	 * @param resources System resources.
	 * @param resourceId Drawable resource id for image.
	 * @param required Width and height of target image.
	 *
	 * @return a Bitmap of required width and height based on the input resource file.
	 */
	public static Bitmap bitmapDecodeSampled(Resources resources, int resourceId, int required) {
		return bitmapDecodeSampled(resources, resourceId, required, required);
	}

	/**
	 * Decode and sample down resource to specified height and width.
	 * 
	 * @param resources System resources.
	 * @param resourceId Drawable resource id for image.
	 * @param requiredWidth Width of target image.
	 * @param requiredHeight Height of target image.
	 *
	 * @return a Bitmap of required width and height based on the input resource file.
	 */
	public static Bitmap bitmapDecodeSampled(Resources resources, int resourceId, int requiredWidth, int requiredHeight) {
		return bitmapDecodeSampled(null, DECODE_MODE_RESOURCE, null, null, null, resources, resourceId, requiredWidth, requiredHeight);
	}

	/**
	 * Decode and sample down file to specified height and width.
	 * 
	 * @param file File with path to decode image from.
	 * @param required Width and height of target image.
	 *
	 * @return a Bitmap of required width and height based on the input resource file.
	 */
	public static Bitmap bitmapDecodeSampled(File file, int required) {
		return bitmapDecodeSampled(file, required, required);
	}

	/**
	 * Decode and sample down file to specified height and width.
	 * 
	 * @param file File with path to decode image from.
	 * @param requiredWidth Width of target image.
	 * @param requiredHeight Height of target image.
	 *
	 * @return a Bitmap of required width and height based on the input resource file.
	 */
	public static Bitmap bitmapDecodeSampled(File file, int requiredWidth, int requiredHeight) {
		return bitmapDecodeSampled(null, DECODE_MODE_FILE, null, file, null, null, -1, requiredWidth, requiredHeight);
	}

	/**
	 * Decode and sample down file to specified height and width.
	 * 
	 * @param context Application context.
	 * @param uri Uri with path to decode image from.
	 * @param requiredWidth Width of target image.
	 * @param requiredHeight Height of target image.
	 *
	 * @return a Bitmap of required width and height based on the input resource file.
	 */
	public static Bitmap bitmapDecodeSampled(Context context, Uri uri, int requiredWidth, int requiredHeight) {
		return bitmapDecodeSampled(context, DECODE_MODE_URI, null, null, uri, null, -1, requiredWidth, requiredHeight);
	}

	/**
	 * Decode and sample down byte array to specified height and width.
	 * 
	 * @param imageData byte array to decode.
	 * @param required Width and height of target image.
	 *
	 * @return a Bitmap of required width and height based on the input resource file.
	 */
	public static Bitmap bitmapDecodeSampled(byte[] imageData, int required) {
		return bitmapDecodeSampled(imageData, required, required);
	}

	/**
	 * Decode and sample down byte array to specified height and width.
	 * 
	 * @param imageData byte array to decode.
	 * @param requiredWidth Width of target image.
	 * @param requiredHeight Height of target image.
	 *
	 * @return a Bitmap of required width and height based on the input resource file.
	 */
	public static Bitmap bitmapDecodeSampled(byte[] imageData, int requiredWidth, int requiredHeight) {
		return bitmapDecodeSampled(null, DECODE_MODE_BLOB, imageData, null, null, null, -1, requiredWidth, requiredHeight);
	}

	/**
	 * Internal function to handle individual use cases.
	 * 
	 * @param context
	 * @param decodeMode Contains value for the decode source.
	 * @param imageData
	 * @param file
	 * @param uri
	 * @param resources
	 * @param resourceId
	 * @param requiredWidth Width of target image.
	 * @param requiredHeight Height of target image.
	 *
	 * @return
	 */
	public static Bitmap bitmapDecodeSampled(Context context, int decodeMode, byte[] imageData, File file, Uri uri, Resources resources, int resourceId, int requiredWidth, int requiredHeight) {
		try {
			// First decode with inJustDecodeBounds=true to check dimensions
			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			// The first pass only fills outWidth and outHeight; when the source is absent those
			// stay at their defaults and the sample size comes out as 1.
			switch (decodeMode) {
				case DECODE_MODE_RESOURCE:
					BitmapFactory.decodeResource(resources, resourceId, options);
					break;
				case DECODE_MODE_FILE:
					if (file != null && file.exists()) {
						BitmapFactory.decodeFile(file.getAbsolutePath(), options);
					}
					break;
				case DECODE_MODE_BLOB:
					if (imageData != null) {
						BitmapFactory.decodeByteArray(imageData, 0, imageData.length, options);
					}
					break;
				case DECODE_MODE_URI:
					if (context != null && uri != null) {
						// The Uri stream is opened twice, once per pass, because the bounds pass
						// consumes it.
						InputStream fileInputStream = context.getContentResolver().openInputStream(uri);
						BitmapFactory.decodeStream(fileInputStream, null, options);
						fileInputStream.close();
					}
					break;
			}

			// Calculate inSampleSize
			options.inSampleSize = Utilities.calculateInSampleSize(options, requiredWidth, requiredHeight);

			// Decode bitmap with inSampleSize set
			options.inJustDecodeBounds = false;
			// Second pass decodes the pixels with the sample size from the bounds pass;
			// inJustDecodeBounds must be false before this switch or no bitmap is returned.
			switch (decodeMode) {
				case DECODE_MODE_RESOURCE:
					return BitmapFactory.decodeResource(resources, resourceId, options);
				// When the file is null or missing, this case falls through into the blob case,
				// whose mode check fails, and control reaches the Uri decode below with whatever
				// context and uri were passed.
				case DECODE_MODE_FILE:
					if (file != null && file.exists()) {
						return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
					}
					// falls through
				case DECODE_MODE_BLOB:
					if (decodeMode == DECODE_MODE_BLOB && imageData != null) {
						return BitmapFactory.decodeByteArray(imageData, 0, imageData.length, options);
					}
					break;
				case DECODE_MODE_URI:
					break;
				default:
					return null;
			}
			// Uri decode, also reached when file or blob decoding was not possible
			if (context != null && uri != null) {
				InputStream fileInputStream = context.getContentResolver().openInputStream(uri);
				Bitmap bitmap = BitmapFactory.decodeStream(fileInputStream, null, options);
				fileInputStream.close();
				return bitmap;
			}
		} catch (FileNotFoundException e) {
			PrintException.print(context, e);
		} catch (IOException e) {
			PrintException.print(context, e);
		}
		return null;
	}

	/**
	 * Compress bitmap to target file.
	 * 
	 * @param context Application context.
	 * @param bitmap The bitmap to save.
	 *
	 * @param destinationFile The compressed bitmap file.
	 * @return true if the bitmap was compressed and false if it was not successful.
	 */
	public static boolean bitmapCompress(Context context, Bitmap bitmap, File destinationFile) {
		return bitmapCompress(context, bitmap, Bitmap.CompressFormat.PNG, 100, destinationFile);
	}

	/**
	 * Compress bitmap to target file.
	 * 
	 * @param context Application context.
	 * @param bitmap The bitmap to save.
	 *
	 * @param quality Hint to the compressor, 0-100.  0 meaning compress for small size, 100 meaning compress for max quality.  Some codecs do not support quality value and ignore it. For PNG, the quality value is ignored.
	 * @param destinationFile The compressed bitmap file.
	 * @return true if the bitmap was compressed and false if it was not successful.
	 */
	public static boolean bitmapCompress(Context context, Bitmap bitmap, int quality, File destinationFile) {
		return bitmapCompress(context, bitmap, Bitmap.CompressFormat.JPEG, quality, destinationFile);
	}

	/**
	 * Compress bitmap to target file.
	 * 
	 * @param context Application context.
	 * @param bitmap The bitmap to save.
	 *
	 * @param compressFormat The image format to use. Useful to supply if specific encoder is required to support transparency.
	 *
	 * @param quality Hint to the compressor, 0-100.  0 meaning compress for small size, 100 meaning compress for max quality.  Some codecs do not support quality value and ignore it. For PNG, the quality value is ignored.
	 * @param destinationFile The compressed bitmap file.
	 * @return true if the bitmap was compressed and false if it was not successful.
	 */
	public static boolean bitmapCompress(Context context, Bitmap bitmap, Bitmap.CompressFormat compressFormat, int quality, File destinationFile) {
		if (bitmap != null) {
			try {
				OutputStream outputStream = new FileOutputStream(destinationFile);

				// The file stream is closed after compression.
				boolean compressed = bitmap.compress(compressFormat, quality, outputStream);
				outputStream.close();
				return compressed;
			} catch (IOException e) {
				PrintException.print(context, e);
			}
		}

		return false;
	}

	/**
	 * Convert Bitmap to byte array.
	 * 
	 * @param bitmap The bitmap to save.
	 *
	 * @return
	 */
	public static byte[] getByteArrayFromBitmap(Bitmap bitmap) {
		return getByteArrayFromBitmap(bitmap, Bitmap.CompressFormat.PNG);
	}

	/**
	 * Convert Bitmap to byte array.
	 * 
	 * @param bitmap The bitmap to save.
	 *
	 * @param compressFormat The image format to use. Useful to supply if specific encoder is required to support transparency.
	 *
	 * @return
	 */
	public static byte[] getByteArrayFromBitmap(Bitmap bitmap, Bitmap.CompressFormat compressFormat) {
		return getByteArrayFromBitmap(bitmap, compressFormat, 100);
	}

	/**
	 * Convert Bitmap to byte array.
	 * 
	 * @param bitmap The bitmap to save.
	 *
	 * @param compressFormat The image format to use. Useful to supply if specific encoder is required to support transparency.
	 *
	 * @param quality Hint to the compressor, 0-100.  0 meaning compress for small size, 100 meaning compress for max quality.  Some codecs do not support quality value and ignore it. For PNG, the quality value is ignored.
	 * @return
	 */
	public static byte[] getByteArrayFromBitmap(Bitmap bitmap, Bitmap.CompressFormat compressFormat, int quality) {
		if (bitmap != null) {
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			// The compress result is ignored, so a failed encode returns whatever bytes were
			// written, possibly an empty array.
			bitmap.compress(compressFormat, quality, stream);

			return stream.toByteArray();
		}
		return null;
	}

	/**
	 * Create Bitmap from byte array.
	 * 
	 * @param data byte array to construct Bitmap object from.
	 *
	 * @return Bitmap if data does contain an image, otherwise null.
	 */
	public static Bitmap getBitmapFromByteArray(byte[] data) {
		if (data != null) {
			return BitmapFactory.decodeByteArray(data, 0, data.length);
		}
		return null;
	}

	/**
	 * Create Bitmap from resource.
	 * 
	 * @param context Application context.
	 * @param resourceId Drawable resource id to be used to construct Bitmap object from.
	 *
	 * @return Bitmap from resource if data does contain an image, otherwise null.
	 */
	public static Bitmap getBitmapFromResource(Context context, int resourceId) {
		if(context == null) { return null; }
		if(context.getApplicationContext() == null) return null;

		return BitmapFactory.decodeResource(context.getApplicationContext().getResources(), resourceId);
	}

	/**
	 * Create Bitmap from file.
	 * 
	 * @param file File to construct Bitmap object from.
	 *
	 * @return Bitmap from file if data does contain an image, otherwise null.
	 */
	public static Bitmap getBitmapFromFile(File file) {
		if (file != null && file.exists()) {
			return BitmapFactory.decodeFile(file.getAbsolutePath());
		}
		return null;
	}

	/**
	 * Create Bitmap from asset.
	 * 
	 * @param context Application context.
	 * @param assetPath Asset path to load image from.
	 *
	 * @return Bitmap from asset if data does contain an image, otherwise null.
	 */
	public static Bitmap getBitmapFromAsset(Context context, String assetPath) {
		if(context == null) { return null; }
		if(context.getApplicationContext() == null) return null;

		try {
			InputStream inputStream = context.getApplicationContext().getAssets().open(assetPath);

			Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
			inputStream.close();
			return bitmap;

		} catch (IOException e) {
			PrintException.print(context, e);
		}

		return null;
	}

	/**
	 * Create Bitmap from Uri.
	 * 
	 * @param context Application context.
	 * @param uri The object location in Uri form.
	 *
	 * @return Bitmap from Uri if data does contain an image, otherwise null.
	 */
	public static Bitmap getBitmapFromUri(Context context, Uri uri) {
		if(context == null) { return null; }
		if(context.getApplicationContext() == null) return null;

		try {
			InputStream inputStream = context.getApplicationContext().getContentResolver().openInputStream(uri);

			Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
			if (inputStream != null) {
				inputStream.close();
			}
			return bitmap;

		} catch (IOException e) {
			PrintException.print(context, e);
		}

		return null;
	}

	/**
	 * Create Bitmap from URL.
	 * 
	 * @param context Application context.
	 * @param url Address of location to load image from.
	 *
	 * @return Bitmap from URL if data does contain an image, otherwise null.
	 */
	public static Bitmap getBitmapFromUrl(Context context, String url, ProgressListener listener) {
		byte[] imageData = readStreamByteArrayFromUrl(context, url, listener);
		return getBitmapFromByteArray(imageData);
	}

	/**
	 * INTERNET permission required! Set in manifest to use this function.
	 * 	<uses-permission android:name="android.permission.INTERNET" />
	 *
	 * GET Bitmap object: Download bitmap if not found locally, otherwise return existing local file bitmap.
	 * Naming structure for local cache is md5 of url string.
	 *
	 * @param context Application context.
	 * @param url Address of location to load image from.
	 * @param destinationDirectory The local cache directory.
	 * @param width Target width of requested bitmap.
	 * @param height Target height of requested bitmap.
	 * @param listener Optional ProgressListener if greater progress display granularity from byte streaming is required.
	 *
	 * @return Bitmap if data does contain an image, otherwise null.
	 */
	public static Bitmap getBitmapFromUrlToFile(Context context, String url, File destinationDirectory, int width, int height, ProgressListener listener) {
		// The cache file is named by the hash of the url, so the same url always maps to the same
		// local file.
		String localName = FormatUtility.md5(url);

		try {
			File file = new File(destinationDirectory, localName);

			//Load preferred sample greater or equal to device pixel size.
			Bitmap bitmap = bitmapDecodeSampled(file, width, height);

			if(bitmap != null) {
				return bitmap;
			}
			else {

				boolean success = HttpUtility.downloadFile(context, url, file, listener);

				if(success) {
					return bitmapDecodeSampled(file, width, height);
				} else {
					return null;
				}

			}

		} catch (NullPointerException e) {
			PrintException.print(context, e);
		}
		return null;
	}

	/**
	 * Create JPEG file from drawable resource id.
	 * 
	 * @param context Application context.
	 * @param resourceId Drawable resource id to be used to construct Bitmap object from.
	 * @param destinationFile Target file to save drawable resource to.
	 * @param overWrite Overwrite existing file at destination if true.
	 * @return true if image was successfully copied, otherwise false.
	 */
	public static boolean copyImageResourceFile(Context context, int resourceId, File destinationFile, boolean overWrite) {
		if(context == null) { return false; }
		if(context.getApplicationContext() == null) return false;

		if (overWrite == false && destinationFile.exists()) {
			return false;
		}

		Bitmap bitmap = BitmapFactory.decodeResource(context.getApplicationContext().getResources(), resourceId);

		// Always saved as JPEG at quality 100, so transparency in the drawable is lost.
		return Utilities.bitmapCompress(context, bitmap, 100, destinationFile);
	}

	/**
	 * Get orientation of bitmap located at a file URI for rotation and calling of rotateBitmap on load when device logic doesn't support auto.
	 * 
	 * @param context Application context.
	 * @param imageUri
	 *
	 * @return orientation of image if available, otherwise -1.
	 */
	@SuppressWarnings("unused")
	public static int getImageOrientation(Context context, Uri imageUri) {
		// getPath is only a file system path for file URIs; content URIs give a path that
		// ExifInterface cannot open.
		String imagePath = (imageUri != null) ? imageUri.getPath() : null;
		DebugLog.w(context, "getImageOrientation uri:" + ((imagePath != null) ? imagePath : "NULL") + "***");
		return getImageOrientation(context, imagePath);
	}

	/**
	 * Get orientation of bitmap located in a file for rotation and calling of rotateBitmap on load when device logic doesn't support auto.
	 *
	 * @param context Application context.
	 * @param imageFile
	 *
	 * @return orientation of image if available, otherwise -1.
	 */
	public static int getImageOrientation(Context context, File imageFile) {
		DebugLog.w(context, "getImageOrientation file:" + (((imageFile != null) && imageFile.exists()) ? imageFile.getPath() : "NULL") + "***");
		return (((imageFile != null) && imageFile.exists())) ? getImageOrientation(context, imageFile.getAbsolutePath()) : -1;
	}

	/**
	 * Get orientation of bitmap located at a path for rotation and calling of rotateBitmap on load when device logic doesn't support auto.
	 * 
	 * @param context Application context.
	 * @param imagePath
	 *
	 * @return orientation of image if available, otherwise -1.
	 */
	public static int getImageOrientation(Context context, String imagePath) {
		DebugLog.w(context, "getImageOrientation path:" + ((imagePath != null) ? imagePath : "NULL") + "***");
		if (imagePath != null) {
			try {
				ExifInterface exifInterface = new ExifInterface(imagePath);
				// Returns the EXIF orientation constant, not degrees; callers must map it before
				// calling rotateBitmap.
				return exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
			} catch (IOException e) {
				PrintException.print(context, e);
				return -1;
			} catch (Exception e) {
				PrintException.print(context, e);
				return -1;
			}
		}
		return -1;
	}

	/**
	 * Apply rotation to bitmap.
	 * 
	 * @param source Bitmap to rotate by degrees.
	 * @param rotationInDegrees Degrees to rotate bitmap in a clockwise direction (0, 90, 180, 270)
	 *
	 * @return rotated bitmap.
	 */
	public static Bitmap rotateBitmap(Bitmap source, int rotationInDegrees) {
		Matrix matrix = new Matrix();

		if (rotationInDegrees != 0) {
			matrix.preRotate(rotationInDegrees);
		}

		// Filtering is on, so rotated pixels are smoothed; a zero rotation still returns a new
		// copy.
		return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
	}

	/**
	 * Scan the file with the media scanner so new images show up in the gallery.
	 * 
	 * @param context Application context.
	 * @param file The file that will be available in the phones gallery upon completion of scan.
	 */
	public static void refreshGalleryImages(final Context context, File file) {
		if(context == null) { return; }

		DebugLog.w(context, "refreshGalleryImages file:" + (((file != null) && file.exists()) ? file.getPath() : "DNE") + "***");
		// A null file throws here even though the log line above allows for null.
		MediaScannerConnection.scanFile(context, new String[] { file.getAbsolutePath() }, null, new MediaScannerConnection.OnScanCompletedListener() {
			@Override
			public void onScanCompleted(String path, Uri uri) {
				DebugLog.w(context, "onScanCompleted path:" + path + "|uri:" + ((uri != null) ? uri.getPath() : "NULL") + "***");
			}
		});
	}

	/**
	 * Clear out all files then remove the folder recursively.
	 * 
	 * @param context Application context.
	 * @param files
	 */
	public static void deleteFolder(Context context, File files) {
		File[] fileList = files.listFiles();
		if (fileList != null && fileList.length > 0) {
			for (File file : fileList) {
				// Files are deleted first and subfolders recursively, so each folder is empty
				// before its own delete.
				if ((file != null) && !file.isDirectory() && file.exists()) {
					boolean success = file.delete();
					DebugLog.w(context, "isFileDeleted:" + success + "|file:" + file.getPath() + "***");
				} else if ((file != null) && file.isDirectory()) {
					deleteFolder(context, file);
				}
			}
		}
		// The folder is listed again and removed only if empty, so a file that failed to delete
		// leaves the folder in place.
		fileList = files.listFiles();
		if (fileList != null && fileList.length == 0) {
			boolean success = files.delete();
			DebugLog.w(context, "isFileDeleted:" + success + "|directory:" + files.getPath() + "***");
		}
	}

}
