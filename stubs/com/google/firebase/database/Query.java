/* Stand-in for Firebase Realtime Database's Query: a path plus an optional order (by child or by
 * value; by key otherwise) and an optional equalTo filter, with listener registration. */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Query {
    final FirebaseDatabase db;
    final List<String> path;
    /** null: order by key; empty list: order by value; otherwise: order by that child path. */
    private final List<String> orderBy;
    private final boolean filtered;
    private final Object equalTo;

    Query(FirebaseDatabase db, List<String> path, List<String> orderBy, boolean filtered, Object equalTo) {
        this.db = db;
        this.path = Collections.unmodifiableList(new ArrayList<>(path));
        this.orderBy = orderBy;
        this.filtered = filtered;
        this.equalTo = equalTo;
    }

    public Query orderByChild(String child) {
        return new Query(db, path, Data.segs(child), filtered, equalTo);
    }

    public Query orderByValue() {
        return new Query(db, path, Collections.<String>emptyList(), filtered, equalTo);
    }

    public Query equalTo(String value) {
        return new Query(db, path, orderBy, true, value);
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(db, path);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        db.listen(this, listener, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        db.listen(this, listener, true);
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        db.listen(this, listener, false);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        if (listener != null) db.unlisten(path, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        if (listener != null) db.unlisten(path, listener);
    }

    /** The data this query sees in the given tree: the node at path, filtered by equalTo. */
    @SuppressWarnings("unchecked")
    Object view(Object root) {
        Object d = Data.get(root, path);
        if (!filtered) return d;
        if (!(d instanceof Map)) return null;
        TreeMap<String, Object> m = Data.newMap();
        for (Map.Entry<String, Object> e : ((Map<String, Object>) d).entrySet()) {
            Object v = orderBy == null ? e.getKey() : Data.get(e.getValue(), orderBy);
            if (Data.compareValues(v, equalTo) == 0) m.put(e.getKey(), e.getValue());
        }
        return m.isEmpty() ? null : m;
    }

    /** The keys of the given children in this query's order. */
    List<String> orderedKeys(final Map<String, Object> children) {
        List<String> keys = new ArrayList<>(children.keySet());
        if (orderBy != null) {
            Collections.sort(keys, new Comparator<String>() {
                @Override
                public int compare(String a, String b) {
                    int c = Data.compareValues(Data.get(children.get(a), orderBy), Data.get(children.get(b), orderBy));
                    return c != 0 ? c : Data.KEY_ORDER.compare(a, b);
                }
            });
        }
        return keys;
    }
}
