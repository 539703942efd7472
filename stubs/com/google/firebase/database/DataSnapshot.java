/* Stand-in for Firebase Realtime Database's DataSnapshot: an unchanging view of the data at one
 * reference (for a query: the matching children, iterated in the query's order). */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final DatabaseReference ref;
    private final Object data;
    private final Query order;

    DataSnapshot(DatabaseReference ref, Object data, Query order) {
        this.ref = ref;
        this.data = data;
        this.order = order;
    }

    public boolean exists() {
        return data != null;
    }

    public String getKey() {
        return ref.getKey();
    }

    public DatabaseReference getRef() {
        return ref;
    }

    /** String, Boolean, Long, Double, a fresh Map for a node, or null. */
    public Object getValue() {
        return Data.toPlain(data);
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> valueType) {
        return (T) Data.convert(data, valueType);
    }

    public DataSnapshot child(String path) {
        return new DataSnapshot(ref.child(path), Data.get(data, Data.segs(path)), null);
    }

    @SuppressWarnings("unchecked")
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> out = new ArrayList<>();
        if (!(data instanceof Map)) return out;
        Map<String, Object> m = (Map<String, Object>) data;
        for (String k : order != null ? order.orderedKeys(m) : new ArrayList<>(m.keySet()))
            out.add(new DataSnapshot(ref.child(k), m.get(k), null));
        return Collections.unmodifiableList(out);
    }

    public long getChildrenCount() {
        return data instanceof Map ? ((Map<?, ?>) data).size() : 0;
    }

    public boolean hasChildren() {
        return getChildrenCount() > 0;
    }
}
