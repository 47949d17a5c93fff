// Stand-in for Firebase Realtime Database (com.google.firebase.database), written for this
// project: thrown (unchecked) when a value can't be stored or converted to the requested class.
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {
    public DatabaseException(String message) {
        super(message);
    }

    public DatabaseException(String message, Throwable cause) {
        super(message, cause);
    }
}
