/* Stand-in for Firebase Realtime Database's MutableData: a writable copy of the data at a
 * transaction's reference (or a child of it) used inside Transaction.Handler.doTransaction. */
package com.google.firebase.database;

import java.util.List;

public class MutableData {
    /** holder[0] is the transaction's whole value; path is relative to it. */
    private final Object[] holder;
    private final List<String> path;

    MutableData(Object[] holder, List<String> path) {
        this.holder = holder;
        this.path = path;
    }

    public MutableData child(String path) {
        return new MutableData(holder, Data.concat(this.path, Data.segs(path)));
    }

    public Object getValue() {
        return Data.toPlain(Data.get(holder[0], path));
    }

    public void setValue(Object value) {
        holder[0] = Data.set(holder[0], path, 0, Data.toData(value));
    }

    Object rootValue() {
        return holder[0];
    }
}
