// Stand-in for Firebase's Query (the Firebase SDK is not served): the children of one node, kept by
// orderByChild(name).startAt(a).endAt(b) when the name child is a string from a to b.
package com.google.firebase.database;

import java.util.Map;
import java.util.TreeMap;

public class Query {

    final String path;
    private String orderBy, start, end;

    Query(String path) {
        this.path = path;
    }

    public Query orderByChild(String name) {
        Query query = new Query(path);
        query.orderBy = name;
        return query;
    }

    /**
     * Sets the bound on this query itself and returns it, unlike Firebase, whose startAt and endAt
     * leave the query unchanged and return a new one.
     */
    public Query startAt(String value) {
        start = value;
        return this;
    }

    public Query endAt(String value) {
        end = value;
        return this;
    }

    public String getKey() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    private Map<String, Object> children() {
        // Kept children come back in key order, not sorted by the orderBy child as in Firebase.
        Map<String, Object> kept = new TreeMap<>();
        Object node = FirebaseDatabase.getInstance().get(path);
        if (node instanceof Map) {
            for (Map.Entry<String, Object> child : ((Map<String, Object>) node).entrySet()) {
                Object v = orderBy != null && child.getValue() instanceof Map ? ((Map<?, ?>) child.getValue()).get(orderBy) : null;
                if (orderBy == null || v instanceof String && (start == null || start.compareTo((String) v) <= 0)
                        && (end == null || end.compareTo((String) v) >= 0)) {
                    kept.put(child.getKey(), child.getValue());
                }
            }
        }
        return kept;
    }

    /** Calls onDataChange once with what is there now. */
    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        Object value = FirebaseDatabase.getInstance().get(path);
        if (orderBy != null) {
            Map<String, Object> kept = children();
            value = kept.isEmpty() ? null : kept;
        }
        final DataSnapshot snapshot = new DataSnapshot(getKey(), value);
        FirebaseDatabase.post(() -> listener.onDataChange(snapshot));
    }

    /** Reports each child kept now as added, and after every later write what entered, changed or left. */
    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        Watch watch = new Watch(listener);
        FirebaseDatabase.getInstance().watches.add(watch);
        watch.update();
        return listener;
    }

    public void removeEventListener(ChildEventListener listener) {
        FirebaseDatabase.getInstance().watches.removeIf(w -> w.query() == this && w.listener == listener);
    }

    class Watch {
        final ChildEventListener listener;
        private Map<String, Object> seen = new TreeMap<>();

        Watch(ChildEventListener listener) {
            this.listener = listener;
        }

        Query query() {
            return Query.this;
        }

        void update() {
            Map<String, Object> now = children();
            for (Map.Entry<String, Object> child : now.entrySet()) {
                Object old = seen.remove(child.getKey());
                if (!child.getValue().equals(old)) {
                    post(old == null ? 0 : 1, new DataSnapshot(child.getKey(), child.getValue()));
                }
            }
            for (Map.Entry<String, Object> child : seen.entrySet()) {
                post(2, new DataSnapshot(child.getKey(), child.getValue()));
            }
            seen = now;
        }

        /** Posts an event (0 added, 1 changed, 2 removed) that a listener removed before it runs never gets. */
        private void post(final int event, final DataSnapshot snapshot) {
            FirebaseDatabase.post(() -> {
                if (!FirebaseDatabase.getInstance().watches.contains(this)) {
                    return;
                }
                if (event == 0) {
                    // The previous child's key is always null here; Firebase passes the key of the
                    // sibling before it.
                    listener.onChildAdded(snapshot, null);
                } else if (event == 1) {
                    listener.onChildChanged(snapshot, null);
                } else {
                    listener.onChildRemoved(snapshot);
                }
            });
        }
    }
}
