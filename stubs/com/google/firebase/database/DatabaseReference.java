// Stand-in for Firebase's DatabaseReference (see FirebaseDatabase): reads and writes one path of the in-memory tree.
package com.google.firebase.database;

import java.util.Map;

public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase database, String path) {
        super(database, path);
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(database, FirebaseDatabase.join(path, pathString.replaceAll("^/+|/+$", "")));
    }

    public String getKey() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    public void setValue(Object value) {
        database.update(path, "", value);
    }

    public void updateChildren(Map<String, Object> children) {
        database.update(path, children);
    }

    /** Runs the handler on the current value and writes what it returns, as one step. */
    public void runTransaction(final Transaction.Handler handler) {
        // The handler runs once, on the calling thread, with the stored value; Firebase may run it
        // several times off the main thread, first with a cached value.
        MutableData data = new MutableData(database.get(path));
        Transaction.Result result = handler.doTransaction(data);
        if (result.isSuccess()) {
            setValue(data.getValue());
        }
        final boolean committed = result.isSuccess();
        final DataSnapshot snapshot = new DataSnapshot(this, database.get(path));
        new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                handler.onComplete(null, committed, snapshot);
            }
        });
    }

    @Override
    public String toString() {
        return "https://qtron.firebaseio.com/" + path;
    }
}
