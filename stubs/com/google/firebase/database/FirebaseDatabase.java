/* Stand-in for Firebase Realtime Database's FirebaseDatabase: one in-memory tree per process plus
 * the registered listeners. Every callback is posted to the main looper, never run inside the
 * call that caused it. Tests call FirebaseDatabase.clearForTests() to drop all data and listeners
 * listenersForTests(path) to count the listeners at a path and denyWritesForTests to refuse writes. */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    /** The whole tree (null when empty). Stored maps are never changed, only replaced. */
    private Object root;
    private final List<Reg> regs = new CopyOnWriteArrayList<>();
    /** Set by denyWritesForTests, as a rule that refuses every write would. */
    volatile boolean writesDenied;

    private static final class Reg {
        final Query query;
        final Object listener;
        final boolean once;
        Object last;

        Reg(Query query, Object listener, boolean once) {
            this.query = query;
            this.listener = listener;
            this.once = once;
        }
    }

    private FirebaseDatabase() {}

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, Collections.<String>emptyList());
    }

    /** Test helper: removes all data and all listeners (pending callbacks are dropped too). */
    public static void clearForTests() {
        synchronized (INSTANCE) {
            INSTANCE.root = null;
            INSTANCE.regs.clear();
            INSTANCE.writesDenied = false;
        }
    }

    /** Test helper: while true, setValue and updateChildren fail with "Permission denied". */
    public static void denyWritesForTests(boolean deny) {
        INSTANCE.writesDenied = deny;
    }

    /** Test helper: how many listeners are registered at the given path. */
    public static int listenersForTests(String path) {
        int n = 0;
        for (Reg reg : INSTANCE.regs) if (reg.query.path.equals(Data.segs(path))) n++;
        return n;
    }

    synchronized Object read(List<String> path) {
        return Data.get(root, path);
    }

    /** Writes each value (Java form, null deletes) at base + its key path, as one change. */
    synchronized void write(List<String> base, Map<String, ?> values) {
        Object r = root;
        for (Map.Entry<String, ?> e : values.entrySet())
            r = Data.set(r, Data.concat(base, Data.segs(e.getKey())), 0, Data.toData(e.getValue()));
        root = r;
        for (Reg reg : regs) {
            Object now = reg.query.view(root);
            if (Objects.equals(now, reg.last)) continue;
            Object prev = reg.last;
            reg.last = now;
            dispatch(reg, prev, now);
        }
    }

    synchronized void listen(Query q, Object listener, boolean once) {
        Reg reg = new Reg(q, listener, once);
        reg.last = q.view(root);
        regs.add(reg);
        dispatch(reg, null, reg.last);
    }

    synchronized void unlisten(List<String> path, Object listener) {
        for (Reg reg : regs)
            if (reg.listener == listener && reg.query.path.equals(path)) regs.remove(reg);
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    @SuppressWarnings("unchecked")
    private void dispatch(final Reg reg, Object prev, final Object now) {
        final DatabaseReference ref = reg.query.getRef();
        if (reg.listener instanceof ValueEventListener) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (!regs.contains(reg)) return;
                    if (reg.once) regs.remove(reg);
                    ((ValueEventListener) reg.listener).onDataChange(new DataSnapshot(ref, now, reg.query));
                }
            });
            return;
        }
        // Child listener: compare old and new children. Each event is {type, snapshot, previous key}.
        final Map<String, Object> a = prev instanceof Map ? (Map<String, Object>) prev : Collections.<String, Object>emptyMap();
        final Map<String, Object> b = now instanceof Map ? (Map<String, Object>) now : Collections.<String, Object>emptyMap();
        final List<Object[]> events = new ArrayList<>();
        for (String k : a.keySet())
            if (!b.containsKey(k)) events.add(new Object[]{"removed", new DataSnapshot(ref.child(k), a.get(k), null), null});
        String prevKey = null;
        for (String k : reg.query.orderedKeys(b)) {
            if (!a.containsKey(k))
                events.add(new Object[]{"added", new DataSnapshot(ref.child(k), b.get(k), null), prevKey});
            else if (!a.get(k).equals(b.get(k)))
                events.add(new Object[]{"changed", new DataSnapshot(ref.child(k), b.get(k), null), prevKey});
            prevKey = k;
        }
        if (events.isEmpty()) return;
        post(new Runnable() {
            @Override
            public void run() {
                ChildEventListener l = (ChildEventListener) reg.listener;
                for (Object[] e : events) {
                    if (!regs.contains(reg)) return;
                    DataSnapshot s = (DataSnapshot) e[1];
                    if (e[0].equals("removed")) l.onChildRemoved(s);
                    else if (e[0].equals("added")) l.onChildAdded(s, (String) e[2]);
                    else l.onChildChanged(s, (String) e[2]);
                }
            }
        });
    }
}
