// Stand-in for Firebase Realtime Database (com.google.firebase.database), written for this
// project: the handler and results of DatabaseReference.runTransaction.
package com.google.firebase.database;

public class Transaction {

    public interface Handler {
        Result doTransaction(MutableData currentData);

        void onComplete(DatabaseError error, boolean committed, DataSnapshot currentData);
    }

    public static class Result {
        final boolean success;
        final Object node;

        private Result(boolean success, Object node) {
            this.success = success;
            this.node = node;
        }
    }

    public static Result success(MutableData resultData) {
        return new Result(true, resultData.node);
    }

    public static Result abort() {
        return new Result(false, null);
    }
}
