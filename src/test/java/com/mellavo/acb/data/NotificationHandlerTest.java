/*
 * Serves a sheets-style notices feed from a local HTTP server and checks what
 * NotificationHandler.syncData leaves in the default Realm. setUp starts the server on a free port
 * and opens the realm, each test sets the feed string before syncing, and tearDown stops the
 * server and closes the realm. The feed helper builds entries of id, message and posting time,
 * plus an update time. A live query of unread notices with a change listener stands in for the
 * schedule's badge count.
 */
package com.mellavo.acb.data;

import com.mellavo.acb.AppTestSupport;
import com.mellavo.acb.data.model.Notification;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmResults;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The notices feed synced into the default realm, and the unread count the schedule's badge shows. */
public class NotificationHandlerTest extends AppTestSupport {

    private static final long HOUR = 3600000L;

    private HttpServer server;
    private String url;
    /**
     * The server's handler thread reads this string while the test thread writes it, so it is
     * volatile.
     */
    private volatile String feed;
    private Realm realm;

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the system pick a free port, and a backlog of 0 uses the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // Every request is answered with the current feed and an exact length, so feed
                // must be set before syncData is called.
                byte[] body = feed.getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        });
        server.start();
        // The context "/" matches any path, so the sheets-shaped path and query only matter to the
        // code that reads them.
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/feeds/list/key/1/public/values?alt=json";
        realm = Realm.getDefaultInstance();
    }

    @After
    public void tearDown() {
        server.stop(0);
        realm.close();
    }

    private static JSONObject cell(Object value) throws JSONException {
        // A sheet cell is an object whose "$t" holds its text, so cell(1) gives {"$t":"1"}.
        return new JSONObject().put("$t", String.valueOf(value));
    }

    private static String time(long millis) {
        // Times are written with milliseconds and a literal Z, using the default time zone.
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault()).format(new Date(millis));
    }

    /** A sheet feed as the sheets server sends it; each entry is {id, message, posted millis}. */
    private static String feed(long updated, Object[]... entries) throws JSONException {
        JSONArray list = new JSONArray();
        for (Object[] e : entries) {
            list.put(new JSONObject().put("gsx$id", cell(e[0])).put("gsx$message", cell(e[1]))
                    .put("gsx$timestamp", cell(time((Long) e[2]))).put("gsx$link", cell("")));
        }
        JSONObject body = new JSONObject().put("updated", cell(time(updated)));
        // With no entries the "entry" key is left out completely, which is how the empty-feed test
        // sends a feed with only an update time.
        if (entries.length > 0) {
            body.put("entry", list);
        }
        return new JSONObject().put("version", "1.0").put("feed", body).toString();
    }

    @Test
    public void syncStoresNewValidNoticesAsUnreadOnce() throws JSONException {
        long now = System.currentTimeMillis();
        // A one-element array lets the anonymous listener write the count; -1 means it never ran.
        final int[] badge = {-1};
        RealmResults<Notification> unread = realm.where(Notification.class).equalTo("isUnRead", true).findAll();
        unread.addChangeListener(new RealmChangeListener<RealmResults<Notification>>() {
            @Override
            public void onChange(RealmResults<Notification> element) {
                badge[0] = element.size();
            }
        });

        // Only entries 1 and 2 are kept: entry 3 has an empty message and entry 4 was posted 100
        // days ago.
        feed = feed(now - HOUR,
                new Object[]{1, "Welcome", now - 2 * HOUR},
                new Object[]{2, "Lunch is served", now - 3 * HOUR},
                new Object[]{3, "", now - 3 * HOUR},
                new Object[]{4, "Last year's notice", now - 100 * 24 * HOUR});
        assertTrue(new NotificationHandler().syncData(url));

        // The listener saw two unread notices, as the badge would.
        assertEquals(2, badge[0]);
        assertEquals(2, realm.where(Notification.class).count());

        // the same feed again is already applied
        assertTrue(new NotificationHandler().syncData(url));
        // A repeated sync neither adds rows nor changes their unread flags.
        assertEquals(2, realm.where(Notification.class).equalTo("isUnRead", true).count());
    }

    @Test
    public void anEmptyFeedClearsTheNotices() throws JSONException {
        long now = System.currentTimeMillis();
        // This feed is dated two hours ago, and the empty one below is dated one hour ago, so the
        // empty one is newer.
        feed = feed(now - 2 * HOUR, new Object[]{1, "Welcome", now - 3 * HOUR});
        new NotificationHandler().syncData(url);
        assertEquals(1, realm.where(Notification.class).count());

        feed = feed(now - HOUR);
        assertTrue(new NotificationHandler().syncData(url));

        // A newer feed without entries removes every stored notice.
        assertEquals(0, realm.where(Notification.class).count());
    }
}
