// Stand-in for Firebase Realtime Database (com.google.firebase.database), written for this
// project: one in-process database that holds a tree of values at slash paths and starts with
// the content of firebase-seed.json on the class path (stubs/firebase-seed.json). Listeners are
// told on the main looper, once at once and again after each change to what they watch.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

/**
 * All data lives only in this process's memory, so writes are lost when the process ends and are
 * never shared with other devices, unlike the real FirebaseDatabase, which syncs a local cache
 * with the Firebase server.
 */
public class FirebaseDatabase {
    private static final String TAG = "FirebaseDatabase";
    static final String SEED_RESOURCE = "/firebase-seed.json";
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static FirebaseDatabase instance;

    private Object root;
    private final List<Registration> registrations = new ArrayList<>();
    private final Random random = new Random();
    private final int[] lastPushRandom = new int[12];
    private long lastPushTime;

    /** A listener added to a query; last is what it was last told (null until first told). */
    private static class Registration {
        final Query query;
        final Object listener;
        final boolean once;
        DataSnapshot last;

        Registration(Query query, Object listener, boolean once) {
            this.query = query;
            this.listener = listener;
            this.once = once;
        }
    }

    private FirebaseDatabase() {
        root = loadSeed();
    }

    public static synchronized FirebaseDatabase getInstance() {
        // No FirebaseApp is needed here, whereas the real getInstance uses the default FirebaseApp
        // and fails if it has not been initialized.
        if (instance == null) instance = new FirebaseDatabase();
        return instance;
    }

    public DatabaseReference getReference(String path) {
        // Any characters are accepted in the path here, while the real getReference throws
        // DatabaseException for a path containing '.', '#', '$', '[' or ']'.
        return new DatabaseReference(this, normalize(path));
    }

    static String normalize(String path) {
        StringBuilder out = new StringBuilder();
        for (String part : path.split("/")) {
            if (part.isEmpty()) continue;
            if (out.length() > 0) out.append('/');
            out.append(part);
        }
        return out.toString();
    }

    // ---- the tree ----

    synchronized Object get(String path) {
        Object node = root;
        for (String part : segments(path)) {
            if (!(node instanceof Map)) return null;
            node = ((Map<?, ?>) node).get(part);
        }
        return node;
    }

    void set(String path, Object node) {
        synchronized (this) {
            root = with(root, segments(path), 0, node);
        }
        changed();
    }

    /** A copy of node with the value at parts[i..] replaced; maps left empty disappear. */
    private static Object with(Object node, String[] parts, int i, Object value) {
        if (i == parts.length) return value;
        TreeMap<String, Object> map = Mapper.newMap();
        if (node instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) map.put((String) e.getKey(), e.getValue());
        }
        Object child = with(map.get(parts[i]), parts, i + 1, value);
        if (child == null) map.remove(parts[i]);
        else map.put(parts[i], child);
        return map.isEmpty() ? null : map;
    }

    private static String[] segments(String path) {
        return path.isEmpty() ? new String[0] : path.split("/");
    }

    synchronized String nextPushKey() {
        long now = Math.max(System.currentTimeMillis(), lastPushTime);
        if (now == lastPushTime) {
            int i = lastPushRandom.length - 1;
            while (i >= 0 && lastPushRandom[i] == 63) lastPushRandom[i--] = 0;
            if (i >= 0) lastPushRandom[i]++;
        } else {
            lastPushTime = now;
            for (int i = 0; i < lastPushRandom.length; i++) lastPushRandom[i] = random.nextInt(64);
        }
        char[] key = new char[20];
        for (int i = 7; i >= 0; i--) {
            key[i] = PUSH_CHARS.charAt((int) (now % 64));
            now /= 64;
        }
        for (int i = 0; i < lastPushRandom.length; i++) key[8 + i] = PUSH_CHARS.charAt(lastPushRandom[i]);
        return new String(key);
    }

    // ---- listeners ----

    void addListener(Query query, Object listener, boolean once) {
        final Registration r = new Registration(query, listener, once);
        synchronized (this) {
            registrations.add(r);
        }
        post(new Runnable() {
            @Override
            public void run() {
                DataSnapshot view;
                synchronized (FirebaseDatabase.this) {
                    if (!registrations.contains(r)) return;
                    view = r.query.snapshot();
                    r.last = view;
                    if (r.once) registrations.remove(r);
                }
                tell(r, null, view);
            }
        });
    }

    synchronized void removeListener(String path, Object listener) {
        for (Iterator<Registration> it = registrations.iterator(); it.hasNext(); ) {
            Registration r = it.next();
            if (r.listener == listener && r.query.path.equals(path)) it.remove();
        }
    }

    /** After a write: tells each listener whose view differs from what it was last told. */
    private void changed() {
        synchronized (this) {
            for (final Registration r : registrations) {
                if (r.last == null || r.once) continue;
                final DataSnapshot before = r.last;
                final DataSnapshot after = r.query.snapshot();
                if (same(before.node, after.node) && before.childKeys().equals(after.childKeys())) continue;
                r.last = after;
                post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (FirebaseDatabase.this) {
                            if (!registrations.contains(r)) return;
                        }
                        tell(r, before, after);
                    }
                });
            }
        }
    }

    private static boolean same(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    /** Calls the listener: the new view, or for a child listener what changed since before. */
    private void tell(Registration r, DataSnapshot before, DataSnapshot after) {
        if (r.listener instanceof ValueEventListener) {
            ((ValueEventListener) r.listener).onDataChange(after);
            return;
        }
        ChildEventListener l = (ChildEventListener) r.listener;
        List<String> oldKeys = before == null ? new ArrayList<String>() : before.childKeys();
        List<String> newKeys = after.childKeys();
        for (String key : oldKeys) {
            if (!newKeys.contains(key) && stillListening(r)) l.onChildRemoved(before.child(key));
        }
        for (int i = 0; i < newKeys.size(); i++) {
            String key = newKeys.get(i);
            String previous = i > 0 ? newKeys.get(i - 1) : null;
            int oldIndex = oldKeys.indexOf(key);
            if (!stillListening(r)) return;
            if (oldIndex < 0) {
                l.onChildAdded(after.child(key), previous);
            } else if (!same(before.child(key).node, after.child(key).node)) {
                l.onChildChanged(after.child(key), previous);
                String oldPrevious = oldIndex > 0 ? oldKeys.get(oldIndex - 1) : null;
                if (!same(previous, oldPrevious) && stillListening(r)) l.onChildMoved(after.child(key), previous);
            }
        }
    }

    private synchronized boolean stillListening(Registration r) {
        return r.once || registrations.contains(r);
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    // ---- the seed ----

    private static Object loadSeed() {
        InputStream in = FirebaseDatabase.class.getResourceAsStream(SEED_RESOURCE);
        if (in == null) {
            Log.w(TAG, SEED_RESOURCE + " not found on the class path: the database starts empty");
            return null;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
            in.close();
            return Mapper.toNode(fromJson(new JSONObject(bytes.toString("UTF-8"))));
        } catch (Exception e) {
            throw new DatabaseException("Could not read " + SEED_RESOURCE, e);
        }
    }

    private static Object fromJson(Object json) throws Exception {
        if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            Map<String, Object> map = new TreeMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, fromJson(object.get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            JSONArray array = (JSONArray) json;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) list.add(fromJson(array.get(i)));
            return list;
        }
        return json == JSONObject.NULL ? null : json;
    }
}
