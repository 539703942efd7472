/* Stand-in for Firebase Realtime Database's Transaction: the handler interface and result type
 * used by DatabaseReference.runTransaction (run once, locally). */
package com.google.firebase.database;

public class Transaction {
    private Transaction() {}

    public interface Handler {
        Result doTransaction(MutableData currentData);

        void onComplete(DatabaseError error, boolean committed, DataSnapshot currentData);
    }

    public static class Result {
        final boolean success;
        final MutableData data;

        private Result(boolean success, MutableData data) {
            this.success = success;
            this.data = data;
        }
    }

    public static Result success(MutableData resultData) {
        return new Result(true, resultData);
    }
}
