// In-memory stand-in for Realm 4.x, written for this project (see Realm.java).
package io.realm;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The data of one configuration name: the model objects themselves, kept per class. Every Realm
 * instance of that name reads and writes the same store. A write transaction holds the store's
 * lock; its commit compares each object's fields with those at begin, then refreshes the live
 * results and calls the listeners of what changed, on the looper thread each one was made on.
 */
final class RealmStore {

    private static final Map<String, RealmStore> STORES = new HashMap<>();
    private static final Map<Class<?>, List<Field>> FIELDS = new ConcurrentHashMap<>();

    private long schemaVersion;
    private final Map<Class<?>, List<RealmObject>> tables = new LinkedHashMap<>();
    private final ReentrantLock writeLock = new ReentrantLock();
    private Map<Class<?>, List<RealmObject>> tablesBefore;
    private Map<RealmObject, Object[]> valuesBefore;
    private final List<WeakReference<RealmResults<?>>> liveResults = new ArrayList<>();
    /** Results with listeners stay reachable until their Realm closes: the app keeps no reference to some. */
    private final Set<RealmResults<?>> listened = Collections.newSetFromMap(new IdentityHashMap<RealmResults<?>, Boolean>());
    private final List<ObjectListener> objectListeners = new ArrayList<>();

    private RealmStore(long schemaVersion) {
        this.schemaVersion = schemaVersion;
    }

    /** The store of the configuration's name; a newer schema version runs the migration. */
    static synchronized RealmStore open(RealmConfiguration configuration) {
        // A second configuration with the same name is compared with the stored one only by schema
        // version. Realm throws when a file that is already open is opened with a configuration
        // that differs.
        RealmStore store = STORES.get(configuration.name);
        if (store == null) {
            store = new RealmStore(configuration.schemaVersion);
            STORES.put(configuration.name, store);
        } else if (configuration.schemaVersion < store.schemaVersion) {
            throw new IllegalArgumentException("Realm " + configuration.name + " is at schema version "
                    + store.schemaVersion + ", newer than " + configuration.schemaVersion);
        } else if (configuration.schemaVersion > store.schemaVersion) {
            if (configuration.migration == null) {
                throw new IllegalStateException("Migration is required for " + configuration.name);
            }
            configuration.migration.migrate(new DynamicRealm(store, configuration), store.schemaVersion,
                    configuration.schemaVersion);
            store.schemaVersion = configuration.schemaVersion;
        }
        return store;
    }

    /** Drops every store: the data lives as long as the application that Realm.init was given. */
    static synchronized void clearAll() {
        STORES.clear();
    }

    /** The persisted fields of a model class: its own and its superclasses' below RealmObject. */
    static List<Field> fields(Class<?> clazz) {
        List<Field> fields = FIELDS.get(clazz);
        if (fields == null) {
            fields = new ArrayList<>();
            for (Class<?> c = clazz; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    // Only static and transient fields are left out, so a field marked @Ignore is
                    // kept, compared at commit and restored on cancel. Realm does not store such
                    // fields.
                    if (!Modifier.isStatic(f.getModifiers()) && !Modifier.isTransient(f.getModifiers())) {
                        f.setAccessible(true);
                        fields.add(f);
                    }
                }
            }
            FIELDS.put(clazz, fields);
        }
        return fields;
    }

    static Field field(Class<?> clazz, String name) {
        for (Field f : fields(clazz)) {
            if (f.getName().equals(name)) {
                return f;
            }
        }
        throw new IllegalArgumentException("Field '" + name + "' does not exist in " + clazz.getSimpleName());
    }

    static Object read(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object[] values(RealmObject object) {
        List<Field> fields = fields(object.getClass());
        Object[] values = new Object[fields.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = read(fields.get(i), object);
        }
        return values;
    }

    synchronized Set<Class<?>> classes() {
        return new LinkedHashSet<>(tables.keySet());
    }

    /**
     * Every Realm instance and thread gets the very same model objects here. Realm gives each
     * thread its own objects and throws when they are accessed from another thread.
     */
    synchronized List<RealmObject> rows(Class<?> clazz) {
        List<RealmObject> table = tables.get(clazz);
        return table == null ? new ArrayList<RealmObject>() : new ArrayList<>(table);
    }

    synchronized void register(RealmResults<?> results) {
        liveResults.add(new WeakReference<RealmResults<?>>(results));
    }

    synchronized void hold(RealmResults<?> results) {
        listened.add(results);
    }

    synchronized void addObjectListener(RealmObject object, RealmChangeListener<?> listener) {
        objectListeners.add(new ObjectListener(object, listener));
    }

    /** Ends the object's listeners: the given one, or all when it is null. */
    synchronized void removeObjectListeners(RealmObject object, RealmChangeListener<?> listener) {
        for (Iterator<ObjectListener> it = objectListeners.iterator(); it.hasNext(); ) {
            ObjectListener objectListener = it.next();
            if (objectListener.object == object && (listener == null || objectListener.listener == listener)) {
                it.remove();
            }
        }
    }

    void checkInTransaction() {
        if (!writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }

    synchronized <E> E create(Class<E> clazz) {
        // A class with a primary key is created like any other class here. Realm's createObject
        // without a key value throws for such a class.
        checkInTransaction();
        E object;
        try {
            java.lang.reflect.Constructor<E> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            object = constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Could not create an object of " + clazz.getName(), e);
        }
        RealmObject managed = (RealmObject) object;
        managed.store = this;
        List<RealmObject> table = tables.get(clazz);
        if (table == null) {
            table = new ArrayList<>();
            tables.put(clazz, table);
        }
        table.add(managed);
        return object;
    }

    synchronized void remove(RealmObject object) {
        checkInTransaction();
        List<RealmObject> table = tables.get(object.getClass());
        // by identity: models may override equals
        for (Iterator<RealmObject> it = table == null ? null : table.iterator(); it != null && it.hasNext(); ) {
            if (it.next() == object) {
                it.remove();
            }
        }
        object.removed = true;
    }

    void begin() {
        if (writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("The Realm is already in a write transaction.");
        }
        writeLock.lock();
        synchronized (this) {
            tablesBefore = new HashMap<>();
            valuesBefore = new IdentityHashMap<>();
            for (Map.Entry<Class<?>, List<RealmObject>> e : tables.entrySet()) {
                tablesBefore.put(e.getKey(), new ArrayList<>(e.getValue()));
                for (RealmObject o : e.getValue()) {
                    valuesBefore.put(o, values(o));
                }
            }
        }
    }

    void commit() {
        checkInTransaction();
        Set<Class<?>> changedClasses = new LinkedHashSet<>();
        Set<RealmObject> changedObjects = Collections.newSetFromMap(new IdentityHashMap<RealmObject, Boolean>());
        synchronized (this) {
            for (Map.Entry<Class<?>, List<RealmObject>> e : tables.entrySet()) {
                for (RealmObject o : e.getValue()) {
                    Object[] before = valuesBefore.get(o);
                    if (before == null || !Arrays.equals(before, values(o))) {
                        changedClasses.add(e.getKey());
                        changedObjects.add(o);
                    }
                }
            }
            for (RealmObject o : valuesBefore.keySet()) {
                if (o.removed) {
                    changedClasses.add(o.getClass());
                    changedObjects.add(o);
                }
            }
            tablesBefore = null;
            valuesBefore = null;
        }
        writeLock.unlock();
        notifyChanges(changedClasses, changedObjects);
    }

    void cancel() {
        checkInTransaction();
        synchronized (this) {
            for (List<RealmObject> table : tables.values()) {
                for (RealmObject o : table) {
                    if (!valuesBefore.containsKey(o)) {
                        o.removed = true;
                    }
                }
            }
            tables.clear();
            tables.putAll(tablesBefore);
            for (Map.Entry<RealmObject, Object[]> e : valuesBefore.entrySet()) {
                List<Field> fields = fields(e.getKey().getClass());
                for (int i = 0; i < fields.size(); i++) {
                    try {
                        fields.get(i).set(e.getKey(), e.getValue()[i]);
                    } catch (IllegalAccessException ex) {
                        throw new IllegalStateException(ex);
                    }
                }
                e.getKey().removed = false;
            }
            tablesBefore = null;
            valuesBefore = null;
        }
        writeLock.unlock();
    }

    /**
     * Refreshes the live results of the changed classes, then calls their listeners and those of
     * the changed objects: at once for this thread (or a thread without a looper), else posted to
     * the looper of the thread that made them.
     */
    private void notifyChanges(Set<Class<?>> changedClasses, Set<RealmObject> changedObjects) {
        if (changedClasses.isEmpty()) {
            return;
        }
        Looper mine = Looper.myLooper();
        Map<Looper, List<Runnable>> refreshes = new LinkedHashMap<>();
        Map<Looper, List<Runnable>> calls = new LinkedHashMap<>();
        synchronized (this) {
            for (Iterator<WeakReference<RealmResults<?>>> it = liveResults.iterator(); it.hasNext(); ) {
                final RealmResults<?> results = it.next().get();
                if (results == null || !results.isValid()) {
                    it.remove();
                    listened.remove(results);
                } else if (changedClasses.contains(results.clazz)) {
                    add(refreshes, results.looper, mine, new Runnable() {
                        @Override
                        public void run() {
                            results.refresh();
                        }
                    });
                    add(calls, results.looper, mine, new Runnable() {
                        @Override
                        public void run() {
                            results.callListeners();
                        }
                    });
                }
            }
            for (Iterator<ObjectListener> it = objectListeners.iterator(); it.hasNext(); ) {
                ObjectListener listener = it.next();
                if (listener.realm != null && listener.realm.isClosed()) {
                    it.remove();
                } else if (changedObjects.contains(listener.object)) {
                    add(calls, listener.looper, mine, listener);
                }
            }
        }
        Set<Looper> loopers = new LinkedHashSet<>(refreshes.keySet());
        loopers.addAll(calls.keySet());
        for (Looper looper : loopers) {
            final List<Runnable> todo = new ArrayList<>();
            if (refreshes.containsKey(looper)) {
                todo.addAll(refreshes.get(looper));
            }
            if (calls.containsKey(looper)) {
                todo.addAll(calls.get(looper));
            }
            Runnable all = new Runnable() {
                @Override
                public void run() {
                    for (Runnable r : todo) {
                        r.run();
                    }
                }
            };
            if (looper == mine) {
                all.run();
            } else {
                new Handler(looper).post(all);
            }
        }
    }

    private static void add(Map<Looper, List<Runnable>> map, Looper looper, Looper mine, Runnable r) {
        // A listener added on a thread without a looper is run on the committing thread here.
        // Realm refuses to add change listeners on a thread without a looper and throws instead.
        Looper key = looper == null ? mine : looper;
        List<Runnable> list = map.get(key);
        if (list == null) {
            list = new ArrayList<>();
            map.put(key, list);
        }
        list.add(r);
    }

    /** A listener on one object; it ends when the Realm instance that handed the object out closes. */
    private static final class ObjectListener implements Runnable {
        final RealmObject object;
        final Realm realm;
        final Looper looper = Looper.myLooper();
        final RealmChangeListener<?> listener;

        ObjectListener(RealmObject object, RealmChangeListener<?> listener) {
            this.object = object;
            this.realm = object.realm;
            this.listener = listener;
        }

        @Override
        @SuppressWarnings("unchecked")
        public void run() {
            if (realm == null || !realm.isClosed()) {
                ((RealmChangeListener<Object>) listener).onChange(object);
            }
        }
    }
}
