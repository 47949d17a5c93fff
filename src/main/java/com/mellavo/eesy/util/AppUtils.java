/*
 * Static helpers used across the app's screens: navigation after login and logout, URL query
 * fragments, notice expiry checks, sync broadcast registration, syncing profile and event data
 * between Firebase and local storage, file and image sharing, and drawable recoloring. Image
 * loading is the most involved path. applyImageCache first asks imageCached to find the picture in
 * the app's in-memory byte and bitmap caches or in cache-dir files. Only on a miss does it
 * download the image, store it in memory under both .jpg and .png names, show it and write it to
 * disk in the background. Profile data flows both ways: updateProfile copies a Firebase user node
 * and its events into Realm and the content store, and updateUserEvents pushes locally stored
 * events back up. The navigation helpers clear the task stack before starting the next screen.
 */
package com.mellavo.eesy.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.belrifen.dev.listeners.FileSaveTaskListener;
import com.belrifen.dev.listeners.ImageByteArrayDownloadTaskListener;
import com.belrifen.dev.tasks.FileSaveFromByteArrayTask;
import com.belrifen.dev.tasks.ImageByteArrayDownloadTask;
import com.belrifen.dev.utilities.FormatUtility;
import com.belrifen.dev.utilities.Utilities;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.mellavo.eesy.MainApp;
import com.mellavo.eesy.R;
import com.mellavo.eesy.authentication.CodeListActivity;
import com.mellavo.eesy.authentication.WelcomeLoginActivity;
import com.mellavo.eesy.data.SyncReceiver;
import com.mellavo.eesy.data.model.DowloadingItem;
import com.mellavo.eesy.data.model.Leaflet;
import com.mellavo.eesy.data.model.MyAgenda;
import com.mellavo.eesy.data.model.Notification;
import com.mellavo.eesy.data.model.RatingAgenda;
import com.mellavo.eesy.data.model.RatingExpert;
import com.mellavo.eesy.data.model.User;
import com.mellavo.eesy.data.model.UserEvent;
import com.mellavo.eesy.database.ContentManager;
import com.mellavo.eesy.home.MainActivity;
import com.mellavo.eesy.ui.FirebaseActivity;
import com.mellavo.eesylib.util.AnalyticsUtils;
import com.mellavo.eesylib.util.AuthUtils;
import com.mellavo.eesylib.util.DebugLog;
import com.mellavo.eesylib.util.DeviceUtils;
import com.mellavo.eesylib.util.IOUtils;
import com.mellavo.eesylib.util.TimeUtils;
import com.mellavo.eesylib.util.Utils;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class AppUtils 
{
	/**
	 * Share targets for shareImage: each one pins the send intent to a single app package, and any
	 * other value falls back to the system chooser.
	 */
	public static final int VIA_FB = 1;
	public static final int VIA_TWITTER = 2;
	public static final int VIA_INSTAGRAM = 3;

	/**
	 * 7,889,238,000 ms is about 91.3 days; noticeHasntExpired compares a notice's age against it,
	 * so a notice posted 90 days ago still passes and one posted 92 days ago does not.
	 */
	public static final long NOTICE_VALIDITY = 7889238000L; // about three months in milliseconds


	/**
	 * Callbacks for applyImageCache: onImageCacheApplied fires once the image is set or found in
	 * cache, and onImageCacheFileSaved fires once downloaded bytes are written to the cache
	 * directory. On a cache hit both fire at once, before applyImageCache returns.
	 */
	public interface ApplyImageListener
	{
		void onImageCacheApplied(Context context, String imageUrl, boolean success);
		void onImageCacheFileSaved(Context context, String imageUrl, boolean success);
	}

	/**
	 * Only starts a Remote Config fetch and hands its completion to the listener; activating the
	 * fetched values is left to whoever handles that completion.
	 */
	public static void sync(Context context, FirebaseRemoteConfig firebaseRemoteConfig, OnCompleteListener<Void> listener)
	{
		long cacheExpiration = 43200000;
		FirebaseRemoteConfigSettings configSettings = firebaseRemoteConfig.getInfo().getConfigSettings();
		// Developer mode passes zero so each fetch goes to the server instead of reusing values
		// cached within the expiration window.
		if(configSettings.isDeveloperModeEnabled())
		{
			cacheExpiration = 0;
		}

		firebaseRemoteConfig.fetch(cacheExpiration).addOnCompleteListener(listener);
	}

	public static void doNotificationSync(Context context)
	{
		DeviceUtils.isOnline(context);
	}

	/**
	 * Routes to the home screen only when a non-blank event code is saved in preferences;
	 * otherwise the user is sent to choose a code. A null activity is ignored.
	 */
	public static void launchHome(Activity activity)
	{
		if(activity == null)
		{
			return;
		}

		String eventCode = PreferencesWrapper.getEventCode(activity);
		if(FormatUtility.isValidTrim(eventCode))
		{
			DebugLog.w(activity, "launchHome");
			Intent intent = new Intent(activity, MainActivity.class);
			// The clearing flags on the new intent, followed by finishAffinity, empty the back
			// stack so Back from home cannot return to the login or code screens.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent
					.FLAG_ACTIVITY_CLEAR_TASK);
			activity.startActivity(intent);

			ActivityCompat.finishAffinity(activity);
		}
		else
		{
			launchCodeList(activity);
		}
	}

	public static void launchCodeList(Activity activity)
	{
		if(activity == null)
		{
			return;
		}

		DebugLog.w(activity, "launchCodeList");

		// Leaving an event drops its push subscription, so the device stops receiving that event's
		// topic messages. This only happens when the activity is a FirebaseActivity whose loaded
		// event has a non-empty topic.
		if(activity instanceof FirebaseActivity && ((FirebaseActivity) activity).event != null &&
				((FirebaseActivity) activity).event.notifTopic != null && !((FirebaseActivity) activity).event
				.notifTopic.contentEquals(""))
		{
			String notifTopic = ((FirebaseActivity) activity).event.notifTopic;
			FirebaseMessaging.getInstance().unsubscribeFromTopic(notifTopic);
			DebugLog.w(activity, "launchCodeList notifTopic:" + notifTopic + "***");
		}

		// Same stack-clearing pattern as launchHome, so the code list becomes the only screen
		// left.
		Intent intent = new Intent(activity, CodeListActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent
				.FLAG_ACTIVITY_CLEAR_TASK);
		activity.startActivity(intent);

		ActivityCompat.finishAffinity(activity);
	}

	/**
	 * Formats an int through the String overload; for example, 5 with lastParam true gives "=5".
	 */
	public static String appendUrlValue(int value, boolean lastParam) throws UnsupportedEncodingException
	{
		return appendUrlValue(String.valueOf(value), lastParam);
	}

	/**
	 * Builds the "=value" half of a query pair, with the caller writing the key before it. Null or
	 * empty becomes "none". The value is trimmed and then form-encoded, and "&" is appended unless
	 * this is the last parameter, so "New York " with lastParam false gives "=New+York&". A
	 * whitespace-only value is not empty, so it trims to nothing and yields "=&".
	 */
	public static String appendUrlValue(String value, boolean lastParam) throws UnsupportedEncodingException
	{
		if(TextUtils.isEmpty(value))
		{
			value = "none";
		}
		String strUrl = "=" + URLEncoder.encode(value.trim(), "UTF-8");
		if(!lastParam)
		{
			strUrl += "&";
		}

		return strUrl;
	}

	/**
	 * The age is measured in milliseconds; a posting time in the future gives a negative
	 * difference and counts as not expired.
	 */
	private static boolean noticeHasntExpired(long timePosted)
	{
		long timeNow = System.currentTimeMillis();

		long timeDiff = (timeNow - timePosted);
		return timeDiff <= NOTICE_VALIDITY;
	}

	/**
	 * A notice counts as valid only when it is within NOTICE_VALIDITY and also has a non-empty
	 * header.
	 */
	public static boolean isNoticeReceivedValid(long timePosted, String header)
	{
		return (noticeHasntExpired(timePosted) && !TextUtils.isEmpty(header));
	}

	/**
	 * Registers a SyncReceiver for the sync service's broadcast action and returns it. The caller
	 * must keep the receiver and pass it to unregisterSyncListener before the context goes away,
	 * or Android reports the receiver as leaked.
	 */
	public static SyncReceiver registerSyncListener(Context context, SyncReceiver.SyncCallback callback)
	{
		SyncReceiver syncReceiver = new SyncReceiver(callback);

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.mellavo.eesy.data.SyncService.FILTER_ACTION");
		context.registerReceiver(syncReceiver, intentFilter);

		return syncReceiver;
	}

	/**
	 * Null-safe and repeatable: unregisterReceiver throws IllegalArgumentException for a receiver
	 * that is not registered, and the exception is swallowed, so a second call does nothing.
	 */
	public static void unregisterSyncListener(Context context, SyncReceiver syncReceiver)
	{
		if(syncReceiver != null)
		{
			try
			{
				context.unregisterReceiver(syncReceiver);
			}
			catch(Exception e)
			{}
		}
	}

	/**
	 * Copies a Firebase user node into local storage. Each listed child is read as a String, so a
	 * non-string value there would make the cast throw. The node's events go into the content
	 * store and the profile goes into Realm through User.updateUserLocal.
	 */
	public static void updateProfile(final FirebaseActivity activity, final Realm realm, final DataSnapshot dataSnapshot)
	{
		DebugLog.w(activity, "updateProfile dataSnapshot:" + (dataSnapshot != null ? dataSnapshot.toString() : "NULL") + "***");

		String firstName = (String) dataSnapshot.child("firstName").getValue();
		String lastName = (String) dataSnapshot.child("lastName").getValue();
		String emailAdd = (String) dataSnapshot.child("email").getValue();
		String company = (String) dataSnapshot.child("company").getValue();
		String jobTitle = (String) dataSnapshot.child("jobTitle").getValue();
		String contactNo = (String) dataSnapshot.child("contactNumber").getValue();
		String speakerId = (String) dataSnapshot.child("speakerId").getValue();
		String projectId = (String) dataSnapshot.child("projectId").getValue();
		String userId = (String) dataSnapshot.child("userId").getValue();

		DebugLog.w(activity, "updateProfile firstName:" + (firstName != null ? firstName : "NULL") +
				"|lastName:" + (lastName != null ? lastName : "NULL") +
				"|emailAdd:" + (emailAdd != null ? emailAdd : "NULL") +
				"|company:" + (company != null ? company : "NULL") +
				"|jobTitle:" + (jobTitle != null ? jobTitle : "NULL") +
				"|contactNo:" + (contactNo != null ? contactNo : "NULL") +
				"|speakerId:" + (speakerId != null ? speakerId : "NULL") +
				"|projectId:" + (projectId != null ? projectId : "NULL") +
				"|userId:" + (userId != null ? userId : "NULL") +
				"***");

		// Each event child is parsed and its start and end timestamps are converted to epoch
		// millis before insertion. All inserts are skipped when the content manager cannot be
		// opened or the events node is empty.
		if(dataSnapshot.hasChild("events"))
		{
			DataSnapshot eventsSnapshot = dataSnapshot.child("events");
			ContentManager contentManager = ((MainApp) activity.getApplication()).openContentManager();
			if(eventsSnapshot.hasChildren() && contentManager != null)
			{
				for(DataSnapshot eventSnapshot : eventsSnapshot.getChildren())
				{
					UserEvent userEvent = UserEvent.parse(eventSnapshot);
					String eventCode = userEvent.eventCode;
					String eventName = userEvent.eventName;
					String startDate = userEvent.startDate;
					String endDate = userEvent.endDate;

					long startTimeInMillis = TimeUtils.timestampToMillis(startDate);
					long endTimeInMillis = TimeUtils.timestampToMillis(endDate);
					DebugLog.w(activity, "updateProfile userEvent:" + eventCode + "|" + eventName + "|" + startDate +
							"|" + startTimeInMillis + "|" + endTimeInMillis + "***");

					contentManager.insertUserEvent(activity, eventCode, eventName, startTimeInMillis, endTimeInMillis);
				}
			}
		}

		// A node without a valid userId falls back to the signed-in Firebase user's uid, so the
		// activity's authUtils must have a current user at this point.
		if(!FormatUtility.isValid(userId))
		{
			userId = activity.authUtils.getCurrentUser().getUid();
		}

		User.updateUserLocal(activity, realm, firstName, lastName, emailAdd, company, jobTitle, contactNo, speakerId,
				userId, null);
	}

	/**
	 * The reverse of the events part of updateProfile: reads every locally stored user event,
	 * turns its millis back into "yyyy-MM-dd'T'HH:mmZ" strings and writes each one to the
	 * signed-in user's Firebase node. Writes are fire-and-forget; the completion listener only
	 * logs.
	 */
	public static void updateUserEvents(final Activity activity, AuthUtils authUtils)
	{
		ContentManager contentManager = ((MainApp) activity.getApplication()).openContentManager();
		Cursor cursor = null;

		if(contentManager != null)
		{
			cursor = contentManager.selectAllUserEvents();
		}

		if(cursor != null && cursor.getCount() > 0)
		{
			// The cursor is walked by absolute position, so each row is read once regardless of
			// where the cursor started.
			for(int i = 0; i < cursor.getCount(); i++)
			{
				cursor.moveToPosition(i);

				String eventCode = cursor.getString(cursor.getColumnIndex("user_event_code"));
				String eventName = cursor.getString(cursor.getColumnIndex("user_event_name"));
				long startDateInMillis = cursor.getLong(cursor.getColumnIndex("user_event_start_time"));
				long endDateInMillis = cursor.getLong(cursor.getColumnIndex("user_event_end_time"));
				String startDate = TimeUtils.getFormattedDate(startDateInMillis, "yyyy-MM-dd'T'HH:mmZ");
				String endDate = TimeUtils.getFormattedDate(endDateInMillis, "yyyy-MM-dd'T'HH:mmZ");

				UserEvent userEvent = new UserEvent(eventCode, eventName, startDate, endDate);

				PreferencesWrapper.getStub(activity);
				String firebaseUserId = null;
				if(authUtils.getCurrentUser() != null)
				{
					firebaseUserId = authUtils.getCurrentUser().getUid();
				}
				DebugLog.w(activity, "eventOutput firebaseUserId:" + (firebaseUserId != null ? firebaseUserId :
						"NULL") + "|userEvent:" + userEvent.printObject() + "***");


				// With nobody signed in, the event is only logged, not uploaded.
				if(firebaseUserId != null)
				{
					User.addUserEvent(firebaseUserId, userEvent, new DatabaseReference.CompletionListener()
					{
						@Override
						public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference)
						{
							DebugLog.w(activity, "onComplete databaseReference:" + (databaseReference != null ?
									databaseReference.getKey() : "NULL") + "|databaseError:" + (databaseError != null
									? databaseError.getMessage() : "NULL") + "***");
						}
					});
				}
			}
		}

		// Closed after the loop whenever a cursor was returned, including an empty one.
		if(cursor != null)
		{
			cursor.close();
		}
	}

	/**
	 * Logout cleanup runs in this order: preferences, the content store's tables, default Realm
	 * data, the user Realm, the cache directory, and finally a fresh welcome screen. A failure in
	 * any database step is printed and the remaining database steps are skipped, but cache
	 * deletion and navigation still run.
	 */
	public static void doPostLogout(Activity activity)
	{
		DebugLog.w(activity, "doPostLogout");

		PreferencesWrapper.clearAllOnLogout(activity);
		int rowsAffected = 0;
		try
		{
			ContentManager contentManager = ((com.mellavo.eesy.MainApp) activity.getApplication()).openContentManager();
			if(contentManager != null)
			{
				rowsAffected += contentManager.deleteAllLocalData();
			}

			DebugLog.w(activity, "doPostLogout deleteAllLocalData rowsAffected:" + rowsAffected + "|contentManager:" + (
					contentManager != null ? "OKAY" : "NULL") + "***");

			Realm realm = Realm.getDefaultInstance();
				RealmResults<MyAgenda> myAgendaList = realm.where(MyAgenda.class).findAll();
			// Analytics removal events are sent for each saved agenda item before the transaction
			// below, because the deleteAllFromRealm calls there empty these live results.
			for(MyAgenda myAgenda : myAgendaList)
			{
				AnalyticsUtils.sendEvent("remove_from_mysched", "item_name", myAgenda.getId());
			}
			// All local model tables are cleared in one transaction, so either every deletion
			// takes effect or none does.
			realm.executeTransaction(new Realm.Transaction()
			{
				@Override
				public void execute(Realm realm)
				{
					RealmResults<RatingAgenda> ratingAgendas = realm.where(RatingAgenda.class).findAll();
					RealmResults<RatingExpert> ratingExperts = realm.where(RatingExpert.class).findAll();
					RealmResults<Leaflet> leaflets = realm.where(Leaflet.class).findAll();
					RealmResults<Notification> notifications = realm.where(Notification.class).findAll();
					RealmResults<DowloadingItem> downloadingItems = realm.where(DowloadingItem.class).findAll();

					RealmResults<MyAgenda> myAgendaList = realm.where(MyAgenda.class).findAll();
					myAgendaList.deleteAllFromRealm();

					ratingAgendas.deleteAllFromRealm();
					ratingExperts.deleteAllFromRealm();
					notifications.deleteAllFromRealm();
					leaflets.deleteAllFromRealm();
					downloadingItems.deleteAllFromRealm();
				}
			});
			realm.close();

			// Users are kept in a separate Realm configuration, so they are cleared through their
			// own instance and transaction, which is closed afterwards.
			Realm userRealm = Realm.getInstance(MainApp.getUserRealmConfiguration());
			userRealm.executeTransaction(new Realm.Transaction()
			{
				@Override
				public void execute(Realm realm)
				{
					RealmResults<User> users = realm.where(User.class).findAll();
					users.deleteAllFromRealm();
				}
			});
			userRealm.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		IOUtils.deleteCache(activity);

		// finishAffinity closes this task's activities; the welcome screen is then started with
		// stack-clearing flags so nothing from the logged-in session remains reachable.
		activity.finishAffinity();

		Intent intent = new Intent(activity, WelcomeLoginActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent
				.FLAG_ACTIVITY_CLEAR_TASK);
		activity.startActivity(intent);

		activity.finish();
	}


	/**
	 * Sends an image file with optional caption text, aimed at the app chosen by via or at the
	 * chooser.
	 */
	public static void shareImage(Context context, String filePath, String textFacebook, int via)
	{
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);

		File file = new File(filePath);
		Uri uri;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
		{
			uri = FileProvider.getUriForFile(context, "com.mellavo.eesy.provider", file);
		}
		else
		{
			uri = Uri.fromFile(file);
		}

		intent.putExtra(Intent.EXTRA_STREAM, uri);

		// A wildcard image type lets the target accept the file whatever its image format.
		intent.setType("image/*");
		if(!TextUtils.isEmpty(textFacebook))
		{
			intent.putExtra(Intent.EXTRA_TEXT, textFacebook);
		}

		switch(via)
		{
			case VIA_FB:
				intent.setPackage("com.facebook.katana");
				Utils.launchIntent(context, intent);
				break;

			case VIA_TWITTER:
				intent.setPackage("com.twitter.android");
				Utils.launchIntent(context, intent);
				break;

			case VIA_INSTAGRAM:
				intent.setPackage("com.instagram.android");
				Utils.launchIntent(context, intent);
				break;

			default:
				Utils.launchIntentChooser(context, intent);
				break;
		}
	}

	/**
	 * Posts through the Facebook SDK rather than an intent. The file is decoded to a full bitmap
	 * in memory, and the text is passed as the hashtag, not as a caption.
	 */
	public static void shareNativeFb(Activity activity, String filePath, String text)
	{
		Bitmap bitmap = BitmapFactory.decodeFile(filePath);

		SharePhoto photo = new SharePhoto
				.Builder()
				.setBitmap(bitmap)
				.build();

		ShareHashtag hashtag = new ShareHashtag
				.Builder()
				.setHashtag(text)
				.build();

		SharePhotoContent content = new SharePhotoContent
				.Builder()
				.setShareHashtag(hashtag)
				.addPhoto(photo)
				.build();

		ShareDialog shareDialog = new ShareDialog(activity);
		shareDialog.show(content, ShareDialog.Mode.AUTOMATIC); // Show facebook ShareDialog
	}

	/**
	 * Shares any existing file through the chooser, with a MIME type worked out from its URI; a
	 * missing file shows a toast instead.
	 */
	public static void shareFile(Context context, final File file)
	{
		if(file.exists())
		{
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_SEND);
			final Uri uri;
	        // Same API 24 content URI rule as shareImage.
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
			{
                uri = FileProvider.getUriForFile(context, "com.mellavo.eesy.provider", file);
            } else {
                uri = Uri.fromFile(file);
            }

			intent.putExtra(Intent.EXTRA_STREAM, uri);
			String mime = IOUtils.getMimeType(uri, context);
			intent.setType(mime);
			Utils.launchIntentChooser(context, intent);
		} else
		{
			Toast.makeText(context, context.getString(R.string.error_file_not_exist), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Opens an existing file in a viewer app; a missing file shows the same toast as shareFile.
	 */
	public static void openFile(File file, Context context) {
		if(file.exists())
		{
			Intent intent = new Intent(Intent.ACTION_VIEW);
			final Uri uri;
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
			{
                uri = FileProvider.getUriForFile(context, "com.mellavo.eesy.provider", file);
            } else {
                uri = Uri.fromFile(file);
            }

			String mime = IOUtils.getMimeType(uri, context);
			intent.setDataAndType(uri, mime);
			// Grants the viewer read access to the content URI; without this, the receiving app
			// cannot open a FileProvider URI.
			intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			Utils.launchIntent(context, intent);
		} else
		{
			Toast.makeText(context, context.getString(R.string.error_file_not_exist), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Asks the user to rate the app. Rate opens the store listing for this package, and the
	 * negative button only dismisses the dialog.
	 */
	public static void doShowRateApp(final Activity activity)
	{
		if(activity == null)
		{
			return;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("Rate EESY App");
		builder.setMessage("If you enjoy using EESY App, would you mind taking a moment to rate it? It won't take more " +
				"than a minute. Thanks for your support!");

		builder.setPositiveButton("Rate", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				final String PLAY_PACKAGE = activity.getApplication().getPackageName();

				if(PLAY_PACKAGE == null || PLAY_PACKAGE.trim().contentEquals(""))
				{
					return;
				}

				// The market: scheme opens the Play Store app. If no app handles it, startActivity
				// throws and the web listing URL is opened instead.
				try
				{
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + PLAY_PACKAGE));
					activity.startActivity(intent);
				}
				catch(Exception e)
				{
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play" +
							".google.com/store/apps/details?id=" + PLAY_PACKAGE));
					activity.startActivity(intent);
				}
			}
		});

		builder.setNegativeButton("No, thanks", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});

		builder.show();
	}

	public static boolean imageCached(Context context, String imageUrl, ImageView imageView)
	{
		return imageCached(context, imageUrl, imageView, false);
	}

	/**
	 * Tries to show the image for a URL from local caches only, without downloading, and returns
	 * true at the first source that matches. The order is: in-memory bitmap as .jpg then .png,
	 * cached bytes as .jpg then .png, then the .jpg and .png files in the cache dir. Filenames are
	 * derived from the URL with each extension, so one URL has two candidate keys.
	 */
	public static boolean imageCached(Context context, String imageUrl, ImageView imageView, boolean downsize)
	{
		DebugLog.w(context, "imageCached imageUrl:" + (FormatUtility.isValidTrim(imageUrl) ? imageUrl : "NULL") +
				"|imageView:" + (imageView != null ? "OKAY" : "NULL") + "|downsized:" + downsize + "***");

		if(FormatUtility.isValidTrim(imageUrl))
		{
			String filename = FormatUtility.getFilenameFromUrl(imageUrl, ".jpg");
			String filenamePNG = FormatUtility.getFilenameFromUrl(imageUrl, ".png");
			// Bitmaps are always looked up in the full-size cache, while the bytes use the
			// downsize flag.
			Bitmap preBitmap = ((MainApp) context.getApplicationContext()).getCachedBitmap(false, filename);
			Bitmap preBitmapPNG = ((MainApp) context.getApplicationContext()).getCachedBitmap(false, filenamePNG);
			byte[] imageData = ((MainApp) context.getApplicationContext()).getCachedByte(downsize, filename);
			byte[] imageDataPNG = ((MainApp) context.getApplicationContext()).getCachedByte(downsize, filenamePNG);


			Bitmap bitmap = preBitmap;
			Bitmap bitmapPNG = preBitmapPNG;
			// When downsizing, the full-size bitmaps are replaced by sampled decodes of the cached
			// bytes, so a hit needs bytes in the downsized cache and a full-size bitmap alone is
			// not enough.
			if(downsize)
			{
				bitmap = Utilities.bitmapDecodeSampled(imageData, 64);
				bitmapPNG = Utilities.bitmapDecodeSampled(imageDataPNG, 64);
			}
			File file = new File(context.getCacheDir(), filename);
			File filePNG = new File(context.getCacheDir(), filenamePNG);

			DebugLog.w(context, "imageCached filename:" + (FormatUtility.isValidTrim(filename) ? filename : "NULL") +
					"|filenamePNG:" + (FormatUtility.isValidTrim(filenamePNG) ? filenamePNG : "NULL") +
					"|bitmap:" + (bitmap != null ? "OKAY" : "NULL") +
					"|bitmapPNG:" + (bitmapPNG != null ? "OKAY" : "NULL") +
					"|imageData:" + (imageData != null ? imageData.length : "NULL") +
					"|imageDataPNG:" + (imageDataPNG != null ? imageDataPNG.length : "NULL") +
					"|file:" + (file.exists() ? file.getPath() + "===" + file.length() : "DNE") +
					"|filePNG:" + (filePNG.exists() ? file.getPath() + "===" + file.length() : "DNE") +
					"***");


			if(bitmap != null)
			{
				if(imageView != null)
				{
					imageView.setImageBitmap(bitmap);
				}

				return true;
			}
			else if(bitmapPNG != null)
			{
				if(imageView != null)
				{
					imageView.setImageBitmap(bitmapPNG);
				}

				return true;
			}
			else if(imageData != null && imageData.length > 0)
			{
				Bitmap imageBitmap;
				if(downsize)
				{
					imageBitmap = Utilities.bitmapDecodeSampled(imageData, 64);
				}
				else
				{
					imageBitmap = Utilities.getBitmapFromByteArray(imageData);
				}

				if(imageView != null)
				{
					imageView.setImageBitmap(imageBitmap);
				}

				return true;
			}
			else if(imageDataPNG != null && imageDataPNG.length > 0)
			{
				Bitmap imageBitmap;
				if(downsize)
				{
					imageBitmap = Utilities.bitmapDecodeSampled(imageDataPNG, 64);
				}
				else
				{
					imageBitmap = Utilities.getBitmapFromByteArray(imageDataPNG);
				}

				if(imageView != null)
				{
					imageView.setImageBitmap(imageBitmap);
				}

				return true;
			}
			else if(file.exists())
			{
				Bitmap bitmapFromFile;
				if(downsize)
				{
					bitmapFromFile = Utilities.bitmapDecodeSampled(file, 64);
				}
				else
				{
					bitmapFromFile = Utilities.getBitmapFromFile(file);
				}
				byte[] data = Utilities.getByteArrayFromBitmap(bitmapFromFile);

				if(bitmapFromFile != null && imageView != null)
				{
					imageView.setImageBitmap(bitmapFromFile);
				}

				DebugLog.w(context, "imageCached filename:" + (FormatUtility.isValidTrim(filename) ? filename :
						"NULL") + "|bitmapFromFile:" + (
						bitmapFromFile != null ? "OKAY" : "NULL") + "|file:" + (file.exists() ? file.getPath() +
						"===" + file.length() : "DNE") + "***");

				((MainApp) context.getApplicationContext()).addCachedByte(downsize, filename, data);
				((MainApp) context.getApplicationContext()).addCachedBitmap(downsize, filename, bitmapFromFile);
				return true;
			}
			else if(filePNG.exists())
			{
				Bitmap bitmapFromFile;
				if(downsize)
				{
					bitmapFromFile = Utilities.bitmapDecodeSampled(filePNG, 64);
				}
				else
				{
					bitmapFromFile = Utilities.getBitmapFromFile(filePNG);
				}
				byte[] data = Utilities.getByteArrayFromBitmap(bitmapFromFile);

				if(bitmapFromFile != null && imageView != null)
				{
					imageView.setImageBitmap(bitmapFromFile);
				}

				DebugLog.w(context, "imageCached filenamePNG:" + (FormatUtility.isValidTrim(filenamePNG) ?
						filenamePNG : "NULL") + "|bitmapFromFile:" + (bitmapFromFile != null ? "OKAY" : "NULL") +
						"|filePNG:" + (filePNG.exists() ? file.getPath() + "===" + file.length() : "DNE") + "***");


				((MainApp) context.getApplicationContext()).addCachedByte(downsize, filename, data);
				((MainApp) context.getApplicationContext()).addCachedBitmap(downsize, filename, bitmapFromFile);
				return true;
			}
		}

		// Reached when the URL is blank or no cache or file holds the image.
		return false;
	}

	public static boolean applyImageCache(Context context, String imageUrl, ImageView imageView, int imageResDefault)
	{
		// Convenience form: a placeholder resource, full-size decoding and no listener.
		return applyImageCache(context, imageUrl, imageView, imageResDefault, false, null);
	}

	public static boolean applyImageCache(Context context, String imageUrl, ImageView imageView, boolean downsize)
	{
		// -1 means no placeholder, because only positive resource ids are applied below.
		return applyImageCache(context, imageUrl, imageView, -1, downsize, null);
	}

	public static boolean applyImageCache(final Context context, final String imageUrl, final ImageView imageView,
										  final ApplyImageListener listener)
	{
		return applyImageCache(context, imageUrl, imageView, -1, false, listener);
	}

	/**
	 * Shows the image for imageUrl, downloading it on a cache miss. Returns true only for a cache
	 * hit. False means the URL is blank, or the placeholder (if any) is shown while a download
	 * runs.
	 */
	public static boolean applyImageCache(final Context context, final String imageUrl, final ImageView imageView,
	                                      final int imageResDefault, final boolean downsize, final ApplyImageListener listener)
	{
		DebugLog.w(context, "applyImageCache imageUrl:" + (FormatUtility.isValidTrim(imageUrl) ? imageUrl : "NULL") +
				"|imageView:" + (
				imageView != null ? "OKAY" : "NULL") + "***");

		boolean success = imageCached(context, imageUrl, imageView, downsize);

		if(!success)
		{
			// On a miss, the placeholder is set first so the view does not keep its previous image
			// while the download runs.
			if(imageView != null && imageResDefault > 0)
			{
				imageView.setImageResource(imageResDefault);
			}

			if(FormatUtility.isValidTrim(imageUrl))
			{
				ImageByteArrayDownloadTask task = new ImageByteArrayDownloadTask(context, imageView, null, null, new
						ImageByteArrayDownloadTaskListener()
				{
					@Override
					public void onImageByteArrayDownloadCompleted(final Context context, final ImageView imageView,
																  final ProgressBar progressBar, final View[] views,
																  final long controlId, final int type,
																  final boolean flag, final String imageUrl,
																  final byte[] downloadedData)
					{
						// Runs when the download finishes. The bytes and bitmap are stored under
						// both the .jpg and .png names, so the next imageCached call finds them
						// whichever key it checks first.
						final Bitmap imageBitmap = downsize ? Utilities.bitmapDecodeSampled(downloadedData, 64)
								: Utilities.getBitmapFromByteArray(downloadedData);
						final String filename = FormatUtility.getFilenameFromUrl(imageUrl, ".jpg");
						final String filenamePNG = FormatUtility.getFilenameFromUrl(imageUrl, ".png");

						DebugLog.w(context, "onImageByteArrayDownloadCompleted imageUrl:" + (imageUrl != null ?
								imageUrl : "NULL") + "|imageBitmap:" + (imageBitmap != null ? "OKAY" : "NULL") +
								"|filename:" + (FormatUtility.isValidTrim(filename) ? filename : "NULL") +
								"|filenamePNG:" + (FormatUtility.isValidTrim(filenamePNG) ? filenamePNG : "NULL") +
								"***");

						((MainApp) context.getApplicationContext()).addCachedByte(downsize, filename, downloadedData);
						((MainApp) context.getApplicationContext()).addCachedBitmap(downsize, filename, imageBitmap);

						((MainApp) context.getApplicationContext()).addCachedByte(downsize, filenamePNG, downloadedData);
						((MainApp) context.getApplicationContext()).addCachedBitmap(downsize, filenamePNG, imageBitmap);

						final File imageFile = new File(context.getCacheDir(), filename);
						final File imageFilePNG = new File(context.getCacheDir(), filenamePNG);

						if(imageView != null && imageBitmap != null)
						{
							imageView.setImageBitmap(imageBitmap);
						}
						else if(imageView != null && Utilities.bitmapDecodeSampled(downloadedData, 1080) != null)
						{
							Bitmap newBitmap = Utilities.bitmapDecodeSampled(downloadedData, 1080);
							if(newBitmap != null)
							{
								imageView.setImageBitmap(newBitmap);
							}
							else if(imageFile.exists() && Utilities.bitmapDecodeSampled(imageFile, 1080) != null)
							{
								Bitmap newerBitmap = Utilities.bitmapDecodeSampled(imageFile, 1080);
								imageView.setImageBitmap(newerBitmap);
							}
							else if(imageFilePNG.exists() && Utilities.bitmapDecodeSampled(imageFilePNG, 1080) != null)
							{
								Bitmap newerBitmap = Utilities.bitmapDecodeSampled(imageFilePNG, 1080);
								imageView.setImageBitmap(newerBitmap);
							}
						}

						// Reported as applied with true whether or not a bitmap could be decoded.
						if(listener != null)
						{
							listener.onImageCacheApplied(context, imageUrl, true);
						}

						// The downloaded bytes are then written to the .jpg cache file on the
						// thread pool. The saved callback always passes true, and since this task
						// starts after onImageCacheApplied, it fires after that callback.
						FileSaveFromByteArrayTask task = new FileSaveFromByteArrayTask(context, new
								FileSaveTaskListener()
						{
							@Override
							public void onFileSaveCompleted(Context context, long controlId, int type, File file, boolean
									success)
							{
								DebugLog.w(context, "onFileSaveCompleted file:" + (file != null && file.exists() ?
												file.getPath() + "===" + file.length() : "NULL") +
										"***");

								if(listener != null)
								{
									listener.onImageCacheFileSaved(context, imageUrl, true);
								}
							}
						}, null, -1L, -1, false, "", downloadedData);
						task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, imageFile);
					}
				}, null, -1L, -1, false, false, "");
				// executeOnExecutor with the thread pool avoids AsyncTask's default serial
				// executor, so several images can download in parallel instead of queueing behind
				// one another.
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, imageUrl);
			}
		}
		else
		{
			// Cache hit: both callbacks fire synchronously with true.
			if(listener != null)
			{
				listener.onImageCacheApplied(context, imageUrl, success);
				listener.onImageCacheFileSaved(context, imageUrl, success);
			}
		}

		return success;
	}

	/**
	 * The default colors come from the app's primary and secondary color resources.
	 */
	public static void applyDrawableBackground(Activity activity, Drawable drawable)
	{
		applyDrawableBackground(activity, drawable, activity.getResources().getColor(R.color.primaryColor),
				activity.getResources().getColor(
				R.color.secondaryColor));
	}

	/**
	 * Recolors a drawable in place according to its concrete type; drawables of any other type are
	 * only logged and left unchanged.
	 */
	public static void applyDrawableBackground(Activity activity, Drawable drawable, int primaryColor,
											   int secondaryColor)
	{
		int[] drawableStates = drawable.getState();
		DebugLog.w(activity, "drawableStateLength:" + drawableStates.length + "***");
		for(int i = 0; i < drawableStates.length; i++)
		{
			DebugLog.w(activity, "drawableState:" + drawableStates[i] + "|state_enabled:" + android.R.attr.state_enabled +
			"|state_multiline:" + android.R.attr.state_multiline +
			"***");
		}

		// RippleDrawable exists only from API 21, hence the version check before the instanceof.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && drawable instanceof RippleDrawable)
		{
			DebugLog.w(activity, "RippleDrawable drawable");
			RippleDrawable rippleDrawable = (RippleDrawable) drawable;
			// mutate gives this drawable its own state, so recoloring does not change other views
			// that share the same drawable state.
			rippleDrawable.mutate();

			int list1 = primaryColor;
			int list2 = primaryColor;
			int list3 = secondaryColor;
			int list4 = secondaryColor;
			int list5 = primaryColor;
			int list6 = secondaryColor;
			int list7 = primaryColor;

			// ColorStateList returns the color of the first state set that matches the view's
			// state, so order decides: a checked view gets primary, otherwise an enabled one gets
			// primary, otherwise a disabled one gets secondary.
			int[][] stateList = {
					new int[]{android.R.attr.state_checked},
					new int[]{android.R.attr.state_enabled},
					new int[]{-android.R.attr.state_enabled},
					new int[]{android.R.attr.state_pressed},
					new int[]{-android.R.attr.state_pressed},
					new int[]{android.R.attr.state_selected},
					new int[]{-android.R.attr.state_selected}
					};

			int[] colorStateList = {
					list1, list2, list3, list4, list5, list6, list7
			};

			ColorStateList colorStateList1 = new ColorStateList(stateList, colorStateList);

			rippleDrawable.setColor(colorStateList1);
			rippleDrawable.setTintList(colorStateList1);
		}

		// Shape, gradient and plain color drawables take only the primary color. These are
		// separate ifs, so each type is handled by its own block.
		if(drawable instanceof ShapeDrawable)
		{
			DebugLog.w(activity, "ShapeDrawable drawable");
			ShapeDrawable shapeDrawable = (ShapeDrawable) drawable;
			shapeDrawable.getPaint().setColor(primaryColor);
		}

		if(drawable instanceof GradientDrawable)
		{
			DebugLog.w(activity, "GradientDrawable drawable");
			GradientDrawable gradientDrawable = (GradientDrawable) drawable;
			gradientDrawable.setColor(primaryColor);
		}

		if(drawable instanceof ColorDrawable)
		{
			DebugLog.w(activity, "ColorDrawable drawable");
			ColorDrawable colorDrawable = (ColorDrawable) drawable;
			colorDrawable.setColor(primaryColor);
		}
	}
}
