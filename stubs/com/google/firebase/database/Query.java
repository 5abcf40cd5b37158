// Stand-in for Firebase's Query (see FirebaseDatabase): listeners on one path of the in-memory tree.
package com.google.firebase.database;

import java.util.Map;

public class Query {
    final FirebaseDatabase database;
    final String path;

    Query(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(database, path);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.register(new Registration(this, listener, false, false));
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.register(new Registration(this, listener, false, true));
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        database.register(new Registration(this, listener, true, false));
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        database.unregister(listener, false);
    }

    public void removeEventListener(ChildEventListener listener) {
        database.unregister(listener, true);
    }

    /** One listener on one path, with the value it was last told about. */
    static final class Registration {
        final String path;
        final Object listener;
        final boolean children;
        final boolean single;
        private final DatabaseReference ref;
        Object last;
        boolean delivered;

        Registration(Query query, Object listener, boolean children, boolean single) {
            this.path = query.path;
            this.ref = query.getRef();
            this.listener = listener;
            this.children = children;
            this.single = single;
        }

        void fire(Object before, Object now) {
            if (!children) {
                ((ValueEventListener) listener).onDataChange(new DataSnapshot(ref, now));
                return;
            }
            ChildEventListener children = (ChildEventListener) listener;
            Map<?, ?> old = before instanceof Map ? (Map<?, ?>) before : java.util.Collections.emptyMap();
            Map<?, ?> current = now instanceof Map ? (Map<?, ?>) now : java.util.Collections.emptyMap();
            for (Map.Entry<?, ?> entry : old.entrySet()) {
                if (!current.containsKey(entry.getKey())) {
                    children.onChildRemoved(new DataSnapshot(ref.child((String) entry.getKey()), entry.getValue()));
                }
            }
            String previous = null;
            for (Map.Entry<?, ?> entry : current.entrySet()) {
                DataSnapshot child = new DataSnapshot(ref.child((String) entry.getKey()), entry.getValue());
                if (!old.containsKey(entry.getKey())) {
                    // Only added, changed and removed children are reported; Firebase also reports
                    // reordering through onChildMoved, which this stub never calls, and previous
                    // is the key before this one in the map's iteration order, not in the query's
                    // sort order.
                    children.onChildAdded(child, previous);
                } else if (!FirebaseDatabase.equal(old.get(entry.getKey()), entry.getValue())) {
                    children.onChildChanged(child, previous);
                }
                previous = (String) entry.getKey();
            }
        }
    }
}
