/* Stand-in for FirebaseUI's FirebaseRecyclerAdapter: while listening, keeps the query's children
 * (in query order, parsed with DataSnapshot.getValue(Class)) and refreshes the RecyclerView.
 * With a lifecycle owner it listens from ON_START to ON_STOP. */
package com.firebase.ui.database;

import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.support.v7.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

public abstract class FirebaseRecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private final FirebaseRecyclerOptions<T> options;
    private final List<DataSnapshot> snapshots = new ArrayList<>();
    private final List<T> items = new ArrayList<>();
    private boolean listening;

    private final ValueEventListener listener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot snapshot) {
            // Every change rebuilds the whole list and calls notifyDataSetChanged, where
            // FirebaseUI listens per child and sends item insert, change, move and remove
            // notifications.
            snapshots.clear();
            items.clear();
            for (DataSnapshot child : snapshot.getChildren()) {
                snapshots.add(child);
                items.add(child.getValue(options.modelClass));
            }
            notifyDataSetChanged();
        }

        // Errors are dropped in this stub; FirebaseUI passes them to the adapter's overridable
        // onError.
        @Override
        public void onCancelled(DatabaseError error) {
        }
    };

    public FirebaseRecyclerAdapter(FirebaseRecyclerOptions<T> options) {
        this.options = options;
        if (options.owner != null) {
            options.owner.getLifecycle().addObserver(new GenericLifecycleObserver() {
                @Override
                public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                    if (event == Lifecycle.Event.ON_START) startListening();
                    else if (event == Lifecycle.Event.ON_STOP) stopListening();
                    else if (event == Lifecycle.Event.ON_DESTROY) source.getLifecycle().removeObserver(this);
                }
            });
        }
    }

    public void startListening() {
        if (listening) return;
        listening = true;
        options.query.addValueEventListener(listener);
    }

    public void stopListening() {
        if (!listening) return;
        listening = false;
        options.query.removeEventListener(listener);
        snapshots.clear();
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public T getItem(int position) {
        return items.get(position);
    }

    public DatabaseReference getRef(int position) {
        return snapshots.get(position).getRef();
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        onBindViewHolder(holder, position, getItem(position));
    }

    protected abstract void onBindViewHolder(VH holder, int position, T model);
}
