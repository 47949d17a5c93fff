/*
 * Pulls notification rows from a spreadsheet feed as JSON and mirrors them into the local Realm
 * store. syncData fetches and parses the text, then deserialize uses the feed's "updated" time and
 * its "entry" list to add new notices, delete all of them, or leave the store alone. Each handler
 * opens one Realm in its constructor and closes it after one sync, so it serves a single syncData
 * call.
 */
package com.mellavo.acb.data;

import android.text.TextUtils;

import com.mellavo.acb.data.model.Notification;
import com.mellavo.acb.util.AppUtils;
import com.mellavo.acb.util.SheetsUtil;
import com.mellavo.eesylib.util.EESYJsonParser;
import com.mellavo.eesylib.util.PrintException;
import com.mellavo.eesylib.util.TimeUtils;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * processes and parses json from a google sheet and syncs realm with it
 * Handles notification data
 *
 */

public class NotificationHandler {

    private static final String KEY_ENTRY = "entry";
    private static final String KEY_ID = "gsx$id";
    private static final String KEY_TIMEPOSTED = "gsx$timestamp";
    private static final String KEY_MESSAGE = "gsx$message";
    private static final String KEY_EXTRA_LINK = "gsx$link";

    private Realm realm;

    /**
     * Realm instances are bound to the thread that opens them, so create the handler on the thread
     * that will call syncData.
     */
    NotificationHandler(){
        realm = Realm.getDefaultInstance();
    }

    private void deserialize(final JSONObject jsonObject)
            throws JSONException,IllegalStateException{

        String serverUpdatedDate = EESYJsonParser.toString(jsonObject, "updated");
        final long updateTimeStamp = TimeUtils.timestampToMillis(serverUpdatedDate);

        RealmQuery<Notification> noticeRealmQuery = realm.where(Notification.class);

        int noticeCnt = noticeRealmQuery.findAll().size();

        // True when a stored notice already carries this feed update time, so an unchanged feed is
        // not imported twice.
        boolean isNotNeedUpdate = ((int)noticeRealmQuery.equalTo("timeupdated", updateTimeStamp).count() >= 1);

        boolean isEmpty = isEmpty(jsonObject);

        // An unchanged feed falls through both branches and writes nothing.
        if( !isNotNeedUpdate && !isEmpty )
        {
            final JSONArray entryList = EESYJsonParser.toJsonArray(jsonObject, KEY_ENTRY);

            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    // 7,889,238,000 ms is about 91.3 days; notices posted earlier than that are
                    // purged before new rows are added.
                    long MAX_VALIDITY = 7889238000L;

                    long cacheTimestamp = System.currentTimeMillis() - (MAX_VALIDITY);

                    RealmResults<Notification> expiredNotices = realm.where(Notification.class)
                            .lessThan("timeposted", cacheTimestamp)
                            .findAll();


                    if(!expiredNotices.isEmpty())
                    {
                        expiredNotices.deleteAllFromRealm();
                    }

                    for(int i = 0; i < entryList.length(); i++)
                    {
                        try {
                            JSONObject entry = entryList.getJSONObject(i);
                            long _id = EESYJsonParser.toLong(entry, KEY_ID);
                            String message = EESYJsonParser.toString(entry, KEY_MESSAGE);
                            String dateTimePosted = EESYJsonParser.toString(entry, KEY_TIMEPOSTED);
                            long timePosted = TimeUtils.timestampToMillis(dateTimePosted);

                            // An id of -1, an empty message or a posted time of 0 is treated as
                            // missing, and the row is skipped.
                            if(_id != -1 && !TextUtils.isEmpty(message) && timePosted != 0) {

                                Notification notice = realm.where(Notification.class)
                                        .equalTo("id", _id)
                                        .findFirst();

                                // Only unseen ids are inserted, so a stored row edited later in
                                // the sheet keeps its old text; new notices start unread and get
                                // the feed update time that the check above looks for.
                                if(AppUtils.isNoticeReceivedValid(timePosted, message) && (notice == null)) {
                                    notice = realm.createObject(Notification.class);
                                    notice.setUnread(true);
                                    String link = EESYJsonParser.toString(entry,KEY_EXTRA_LINK);
                                    notice.setNoticeInfo(_id, updateTimeStamp, timePosted, message, link);
                                }
                            }

                        } catch (Exception e) {
                            // A bad row is logged and skipped; the other rows still commit.
                            PrintException.print(NotificationHandler.class.getSimpleName(), e);
                        }
                    }
                }
            });

        } else if(noticeCnt > 0 && isEmpty ){

            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    RealmResults<Notification> notice = realm.where(Notification.class).findAll();
                    notice.deleteAllFromRealm();
                }
            });
        }

        // Closed after every branch; the finally in syncData only closes it when an exception
        // skipped this line.
        realm.close();
    }

    /**
     * False on JSON, I/O, string-index or illegal-state errors; other runtime exceptions
     * propagate, though the finally still closes the Realm.
     */
    public boolean syncData(String spreadSheetKey) {
        try
        {
            String json = SheetsUtil.getDataFromGoogleSheets(spreadSheetKey);

            JSONObject jsonObject = new JSONObject(json);

            deserialize(jsonObject);

            return true;

        } catch (JSONException |IllegalStateException |StringIndexOutOfBoundsException |IOException e) {

            e.printStackTrace();

            return false;

        } finally {

            if (!realm.isClosed()) {
                realm.close();
            }

        }

    }

    public boolean isEmpty(JSONObject jsonObject) throws JSONException {

        if(!jsonObject.has(KEY_ENTRY)){
            return true;
        }

        JSONArray jsonArray = EESYJsonParser.toJsonArray(jsonObject, KEY_ENTRY);

        return (jsonArray == null || jsonArray.length() == 0);
    }

    /**
     * True when no stored object of the class has this value in the "updateTimestamp" column; it
     * uses the handler's Realm, so call it before a sync closes that.
     */
    public boolean needsUpdate(long updateTimeStamp, final Class clazz)
    {
        RealmQuery<Notification> noticeRealmQuery = realm.where(clazz);

        return (int)noticeRealmQuery.equalTo("updateTimestamp", updateTimeStamp).count() < 1;
    }
}
