// Stand-in for Firebase's Transaction (see FirebaseDatabase).
package com.google.firebase.database;

public class Transaction {

    public interface Handler {
        Result doTransaction(MutableData currentData);

        void onComplete(DatabaseError error, boolean committed, DataSnapshot currentData);
    }

    public static final class Result {
        private final boolean success;

        private Result(boolean success) {
            this.success = success;
        }

        public boolean isSuccess() {
            return success;
        }
    }

    /**
     * The argument is ignored here, unlike Firebase, where the result commits this data.
     */
    public static Result success(MutableData data) {
        return new Result(true);
    }
}
