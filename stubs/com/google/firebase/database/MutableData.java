// Stand-in for Firebase Realtime Database (com.google.firebase.database), written for this
// project: the value a Transaction.Handler reads and replaces.
package com.google.firebase.database;

public class MutableData {
    Object node;

    MutableData(Object node) {
        this.node = node;
    }

    public <T> T getValue(Class<T> valueType) {
        return Mapper.toObject(node, valueType);
    }

    public void setValue(Object value) {
        node = Mapper.toNode(value);
    }
}
