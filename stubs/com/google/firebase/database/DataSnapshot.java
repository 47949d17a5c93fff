// Stand-in for Firebase Realtime Database (com.google.firebase.database), written for this
// project: an unchanging copy of the data at a path (or of a query's view of it), never null;
// exists() is false where there is no data.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final DatabaseReference ref;
    final Object node;
    private final List<String> order;

    DataSnapshot(DatabaseReference ref, Object node, List<String> order) {
        this.ref = ref;
        this.node = node;
        this.order = order;
    }

    public boolean exists() {
        return node != null;
    }

    public String getKey() {
        return ref.getKey();
    }

    /** String, Long, Double, Boolean, Map&lt;String, Object&gt;, List&lt;Object&gt; or null. */
    public Object getValue() {
        return Mapper.toPlain(node);
    }

    /** The data as an object of the class (filled through setters and fields), or null. */
    public <T> T getValue(Class<T> valueType) {
        return Mapper.toObject(node, valueType);
    }

    public DataSnapshot child(String path) {
        DatabaseReference child = ref.child(path);
        Object value = node;
        for (String part : FirebaseDatabase.normalize(path).split("/")) {
            value = value instanceof Map ? ((Map<?, ?>) value).get(part) : null;
        }
        return new DataSnapshot(child, value, null);
    }

    public boolean hasChild(String path) {
        return child(path).exists();
    }

    public boolean hasChildren() {
        return node instanceof Map;
    }

    /** The children in the query's order (by key outside a query). */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        for (String key : childKeys()) children.add(child(key));
        return children;
    }

    List<String> childKeys() {
        if (order != null) return order;
        List<String> keys = new ArrayList<>();
        if (node instanceof Map) {
            for (Object key : ((Map<?, ?>) node).keySet()) keys.add((String) key);
        }
        return keys;
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + getKey() + ", value = " + getValue() + " }";
    }
}
