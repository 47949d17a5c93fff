/*
 * Keeps locally stored notifications in step with a remote JSON feed of entries. syncData
 * downloads the feed text, parses it and passes it to deserialize. deserialize compares the feed's
 * "updated" time with the update time stored on local notices. For a new, non-empty feed it works
 * inside one Realm transaction: it drops notices older than the validity window and inserts
 * entries whose ids are new. An empty feed instead wipes every stored notice, and the Realm opened
 * in the constructor is closed when deserialize ends, so each handler serves one sync.
 */
package com.mellavo.eesy.data;

import android.text.TextUtils;

import com.mellavo.eesy.data.model.Notification;
import com.mellavo.eesy.util.AppUtils;
import com.mellavo.eesy.util.SheetsUtil;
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

public class NotificationHandler {

    private static final String KEY_ENTRY = "entry";
    private static final String KEY_ID ="gsx$id";
    private static final String KEY_MESSAGE="gsx$message";
    private static final String	KEY_TIMEPOSTED="gsx$timestamp";
    private static final String	KEY_EXTRA_LINK="gsx$link";


    private Realm realm;


    NotificationHandler() {
        realm = Realm.getDefaultInstance();
    }


    private void deserialize(JSONObject jsonObject) throws JSONException, IllegalStateException {
        try {

        long modTime = TimeUtils.timestampToMillis(EESYJsonParser.toString(jsonObject, "updated"));
        //check if there's new data
        RealmQuery<Notification> noticeRealmQuery = realm.where(Notification.class);


        // Counted before equalTo because equalTo narrows this same query object, so a count taken
        // afterwards would include only the matching notices.
        final int noticeCnt = noticeRealmQuery.findAll().size();

        // Each notice stores the feed update time it arrived with, so a match means this feed
        // version was applied already. Example: the first sync with updated=T stores notices with
        // timeupdated=T, and a later sync that sees T again counts at least 1 and skips.
        final int countData = (int) noticeRealmQuery.equalTo("timeupdated", modTime).count();

        final boolean needsUpdate = countData < 1;
        final boolean isEmpty = isEmpty(jsonObject);

        // A non-empty feed that was already applied fails both conditions and leaves storage
        // untouched.
        if(needsUpdate && isEmpty==false){
            final JSONArray entryList = EESYJsonParser.toJsonArray(jsonObject, KEY_ENTRY);
            // update data when there is new
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {

                    // notices posted more than about three months ago are dropped
                    long minValidity = System.currentTimeMillis() - 7889238000L;

                    RealmResults<Notification> oldNotices= realm.where(Notification.class)
                            .lessThan("timeposted",minValidity)
                            .findAll();

                    if(oldNotices.isEmpty()==false){
                        oldNotices.deleteAllFromRealm();
                    }

                    for(int i=0;i<entryList.length();i++){
                        try{
                            JSONObject entry = entryList.getJSONObject(i);


                            long id = EESYJsonParser.toLong(entry,KEY_ID);
                            String header = EESYJsonParser.toString(entry,KEY_MESSAGE);
                            long timestamp = TimeUtils.timestampToMillis(EESYJsonParser.toString(entry, KEY_TIMEPOSTED));


                            // An entry is kept only when all three checks pass: its id is not -1,
                            // its message is non-empty and its posted time is not 0.
                            if(id != -1L && TextUtils.isEmpty(header)==false && timestamp != 0L) {

                                // check if there's an existing
                                Notification item = realm.where(Notification.class).equalTo("id", id).findFirst();

                                boolean isValid = AppUtils.isNoticeReceivedValid(timestamp,header);


                                // An id that is already stored is left as is, even if its feed
                                // text differs, and new ids are created marked unread.
                                if(isValid && item==null){
                                    item = realm.createObject(Notification.class);
                                    item.setUnread(true);


                                    String extraLink = EESYJsonParser.toString(entry,KEY_EXTRA_LINK);

                                    item.setNoticeInfo(id, modTime, timestamp, header,extraLink);
                                }
                            }
                        }catch(Exception e){
                            PrintException.print(NotificationHandler.class.getSimpleName(),e);
                        }
                    }

                }
            });
            // if the data from responses is empty, delete all local data
        } else if (noticeCnt > 0 && isEmpty) {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    RealmResults<Notification> notices = realm.where(Notification.class).findAll();
                    notices.deleteAllFromRealm();
                }
            });

        }

        } finally {
            // After this the handler's Realm is closed, including for needsUpdate.
            realm.close();
        }
    }

    /**
     * Returns true only when download, parsing and deserialize finish without one of the caught
     * exceptions; any other runtime exception propagates to the caller.
     */
    public boolean syncData(String url){

            boolean isSuccess = false;

            try {
                String jsonResult = SheetsUtil.getDataFromGoogleSheets(url);

                JSONObject jsonObject = new JSONObject (jsonResult);
                deserialize(jsonObject);

                isSuccess = true;
            } catch (JSONException | IllegalStateException | StringIndexOutOfBoundsException | IOException e) {

                e.printStackTrace();

                isSuccess = false;
            }

            return isSuccess;
    }

    public boolean isEmpty(JSONObject jsonObject) throws JSONException {
        if(jsonObject.has(KEY_ENTRY)==false){
            return true;
        }else{
            JSONArray entry = EESYJsonParser.toJsonArray(jsonObject, KEY_ENTRY);
            if(entry!=null && entry.length()!=0){
                return false;
            }else{
                return true;
            }
        }


    }

    /**
     * Works for any model class with an updateTimestamp field: returns true when no stored row
     * carries exactly serverUpdateMillis.
     */
    public boolean needsUpdate(long serverUpdateMillis, Class cls) {
        RealmQuery query = realm.where(cls);

        int countData = (int) query.equalTo("updateTimestamp", serverUpdateMillis).count();

        return countData < 1;
    }
}
