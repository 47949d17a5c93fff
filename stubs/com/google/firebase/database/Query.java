// Stand-in for Firebase Realtime Database (com.google.firebase.database), written for this
// project: a view of the children at a path, ordered by a child's value (Firebase order:
// null < false < true < numbers < strings < objects, ties by key) and cut by startAt/endAt.
// Without orderByChild the view is the whole value at the path, children in key order.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Query {
    final FirebaseDatabase database;
    final String path;
    private final String orderBy;
    private final Object[] start;
    private final Object[] end;

    Query(FirebaseDatabase database, String path, String orderBy, Object[] start, Object[] end) {
        this.database = database;
        this.path = path;
        this.orderBy = orderBy;
        this.start = start;
        this.end = end;
    }

    public Query orderByChild(String childPath) {
        return new Query(database, path, FirebaseDatabase.normalize(childPath), start, end);
    }

    /** Children from (value, key) on, in the order of orderByChild. */
    public Query startAt(String value, String key) {
        return new Query(database, path, orderBy, new Object[]{value, key}, end);
    }

    /** Children up to (value, key), in the order of orderByChild. */
    public Query endAt(String value, String key) {
        return new Query(database, path, orderBy, start, new Object[]{value, key});
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.addListener(this, listener, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.addListener(this, listener, true);
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        database.addListener(this, listener, false);
        return listener;
    }

    /** Removes the listener from every query at this path; an unknown listener is ignored. */
    public void removeEventListener(ValueEventListener listener) {
        database.removeListener(path, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        database.removeListener(path, listener);
    }

    public String getPath() {
        return "/" + path;
    }

    DatabaseReference ref() {
        return new DatabaseReference(database, path);
    }

    /** The current view of this query. */
    DataSnapshot snapshot() {
        Object node = database.get(path);
        if (orderBy == null || !(node instanceof Map)) return new DataSnapshot(ref(), node, null);
        List<Map.Entry<String, Object>> children = new ArrayList<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) {
            @SuppressWarnings("unchecked")
            Map.Entry<String, Object> child = (Map.Entry<String, Object>) e;
            if ((start == null || compare(child, start) >= 0) && (end == null || compare(child, end) <= 0)) {
                children.add(child);
            }
        }
        Collections.sort(children, new Comparator<Map.Entry<String, Object>>() {
            @Override
            public int compare(Map.Entry<String, Object> a, Map.Entry<String, Object> b) {
                return Query.this.compare(a, new Object[]{orderValue(b.getValue()), b.getKey()});
            }
        });
        TreeMap<String, Object> kept = Mapper.newMap();
        List<String> order = new ArrayList<>();
        for (Map.Entry<String, Object> child : children) {
            kept.put(child.getKey(), child.getValue());
            order.add(child.getKey());
        }
        return new DataSnapshot(ref(), kept.isEmpty() ? null : kept, order);
    }

    private int compare(Map.Entry<String, Object> child, Object[] bound) {
        int c = Mapper.compareValues(orderValue(child.getValue()), bound[0]);
        return c != 0 ? c : Mapper.KEY_ORDER.compare(child.getKey(), (String) bound[1]);
    }

    private Object orderValue(Object child) {
        for (String part : orderBy.split("/")) {
            if (!(child instanceof Map)) return null;
            child = ((Map<?, ?>) child).get(part);
        }
        return child;
    }
}
