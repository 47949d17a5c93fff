// Stand-in for Firebase Realtime Database (com.google.firebase.database), written for this
// project: a path in the in-process database (see FirebaseDatabase). Writes apply at once;
// completion callbacks and tasks finish on the main looper.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class DatabaseReference extends Query {

    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }

    DatabaseReference(FirebaseDatabase database, String path) {
        super(database, path, null, null, null);
    }

    public DatabaseReference child(String pathString) {
        String child = FirebaseDatabase.normalize(pathString);
        return new DatabaseReference(database, path.isEmpty() ? child : path + "/" + child);
    }

    /** The last part of the path; null at the root. */
    public String getKey() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    /** A new child with a unique key that sorts after the keys pushed before it. */
    public DatabaseReference push() {
        return child(database.nextPushKey());
    }

    /** Stores value (null removes it): maps, lists, String, numbers, Boolean or an object's getters and public fields. */
    public Task<Void> setValue(Object value) {
        database.set(path, Mapper.toNode(value));
        final TaskCompletionSource<Void> done = new TaskCompletionSource<>();
        FirebaseDatabase.post(new Runnable() {
            @Override
            public void run() {
                done.setResult(null);
            }
        });
        return done.getTask();
    }

    public void setValue(Object value, final CompletionListener listener) {
        database.set(path, Mapper.toNode(value));
        FirebaseDatabase.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(null, DatabaseReference.this);
            }
        });
    }

    /**
     * Runs the handler on the current value; if it returns Transaction.success the data it holds
     * is stored. onComplete then gets committed and the value now stored.
     */
    public void runTransaction(final Transaction.Handler handler) {
        FirebaseDatabase.post(new Runnable() {
            @Override
            public void run() {
                MutableData data = new MutableData(database.get(path));
                Transaction.Result result;
                try {
                    result = handler.doTransaction(data);
                } catch (RuntimeException e) {
                    handler.onComplete(new DatabaseError(e.toString(), "User code called from the Transaction.Handler threw an exception"), false, null);
                    return;
                }
                if (result.success) database.set(path, result.node);
                handler.onComplete(null, result.success, snapshot());
            }
        });
    }

    /** Nothing to do: all data is local. */
    public void keepSynced(boolean keepSynced) {
    }

    @Override
    public String toString() {
        return "DatabaseReference(" + getPath() + ")";
    }
}
