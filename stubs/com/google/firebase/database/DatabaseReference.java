/* Stand-in for Firebase Realtime Database's DatabaseReference: a path in the in-memory tree of
 * FirebaseDatabase, with writes (setValue, updateChildren, runTransaction) and push keys. */
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class DatabaseReference extends Query {
    private static long lastPushId;

    DatabaseReference(FirebaseDatabase db, List<String> path) {
        super(db, path, null, false, null);
    }

    /** A child reference; the path may contain "/", but not ".", "#", "$", "[" or "]". */
    public DatabaseReference child(String pathString) {
        if (pathString.matches(".*[.#$\\[\\]].*"))
            throw new DatabaseException("Invalid Firebase Database path: " + pathString);
        return new DatabaseReference(db, Data.concat(path, Data.segs(pathString)));
    }

    /** The last path segment, or null at the root. */
    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    /** A child with a new unique key; keys sort in creation order. */
    public DatabaseReference push() {
        long id;
        synchronized (DatabaseReference.class) {
            id = Math.max(System.currentTimeMillis() * 1000, lastPushId + 1);
            lastPushId = id;
        }
        return child(String.format("-K%019d", id));
    }

    /** Replaces the value here (null deletes it). */
    public Task<Void> setValue(Object value) {
        if (db.writesDenied) return Tasks.forException(new DatabaseException("Permission denied"));
        db.write(path, Collections.singletonMap("", value));
        return Tasks.forResult(null);
    }

    /** Sets each (relative, possibly nested) child path to its value; null deletes that child. */
    public Task<Void> updateChildren(Map<String, Object> update) {
        if (db.writesDenied) return Tasks.forException(new DatabaseException("Permission denied"));
        db.write(path, update);
        return Tasks.forResult(null);
    }

    public void runTransaction(final Transaction.Handler handler) {
        MutableData data = new MutableData(new Object[]{db.read(path)}, Collections.<String>emptyList());
        Transaction.Result result = handler.doTransaction(data);
        final boolean committed = result != null && result.success;
        if (committed) db.write(path, Collections.singletonMap("", Data.toPlain(result.data.rootValue())));
        final DataSnapshot snapshot = new DataSnapshot(this, db.read(path), null);
        FirebaseDatabase.post(new Runnable() {
            @Override
            public void run() {
                handler.onComplete(null, committed, snapshot);
            }
        });
    }
}
