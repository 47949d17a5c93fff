// In-memory stand-in for Realm 4.x, written for this project (see Realm.java).
package io.realm;

import android.os.Looper;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The objects a query found, refreshed after every commit that changes their class (on the
 * looper thread it was made on). Each refresh replaces the list, so an iteration goes over the
 * objects as they were when it began, even if the loop changes them.
 */
public class RealmResults<E extends RealmModel> extends AbstractList<E> {

    final Realm realm;
    final Class<E> clazz;
    final Looper looper = Looper.myLooper();
    private final List<RealmQuery.Condition> conditions;
    private final String[] sortFields;
    private final Sort[] sortOrders;
    private volatile List<E> rows;
    private final List<RealmChangeListener<RealmResults<E>>> listeners = new CopyOnWriteArrayList<>();

    RealmResults(Realm realm, Class<E> clazz, List<RealmQuery.Condition> conditions, String[] sortFields, Sort[] sortOrders) {
        this.realm = realm;
        this.clazz = clazz;
        this.conditions = new ArrayList<>(conditions);
        this.sortFields = sortFields;
        this.sortOrders = sortOrders;
        this.rows = RealmQuery.run(realm, clazz, this.conditions, sortFields, sortOrders);
        realm.store.register(this);
    }

    void refresh() {
        if (!realm.isClosed()) {
            rows = RealmQuery.run(realm, clazz, conditions, sortFields, sortOrders);
        }
    }

    void callListeners() {
        for (RealmChangeListener<RealmResults<E>> listener : listeners) {
            if (realm.isClosed()) {
                return;
            }
            listener.onChange(this);
        }
    }

    @Override
    public E get(int location) {
        return rows.get(location);
    }

    @Override
    public int size() {
        return rows.size();
    }

    @Override
    public Iterator<E> iterator() {
        return Collections.unmodifiableList(rows).iterator();
    }

    /** False once the Realm instance it came from is closed. */
    public boolean isValid() {
        return !realm.isClosed();
    }

    /** Deletes every object of these results; must run inside a transaction. */
    public boolean deleteAllFromRealm() {
        realm.checkOpen();
        realm.store.checkInTransaction();
        List<E> deleted = rows;
        rows = new ArrayList<>();
        for (E object : deleted) {
            if (!((RealmObject) object).removed) {
                realm.store.remove((RealmObject) object);
            }
        }
        return !deleted.isEmpty();
    }

    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Listener should not be null");
        }
        realm.checkOpen();
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        realm.store.hold(this);
    }

    public void removeChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Listener should not be null");
        }
        listeners.remove(listener);
    }

    public void removeAllChangeListeners() {
        listeners.clear();
    }
}
