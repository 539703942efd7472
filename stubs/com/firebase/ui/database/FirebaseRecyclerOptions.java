/* Stand-in for FirebaseUI's FirebaseRecyclerOptions: the query, model class and optional
 * lifecycle owner for a FirebaseRecyclerAdapter. */
package com.firebase.ui.database;

import android.arch.lifecycle.LifecycleOwner;

import com.google.firebase.database.Query;

/**
 * Options are made only through Builder, whose build throws IllegalStateException until setQuery
 * has run; the model class and lifecycle owner may stay null.
 */
public final class FirebaseRecyclerOptions<T> {
    final Query query;
    final Class<T> modelClass;
    final LifecycleOwner owner;

    private FirebaseRecyclerOptions(Query query, Class<T> modelClass, LifecycleOwner owner) {
        this.query = query;
        this.modelClass = modelClass;
        this.owner = owner;
    }

    public static final class Builder<T> {
        private Query query;
        private Class<T> modelClass;
        private LifecycleOwner owner;

        public Builder<T> setQuery(Query query, Class<T> modelClass) {
            this.query = query;
            this.modelClass = modelClass;
            return this;
        }

        public Builder<T> setLifecycleOwner(LifecycleOwner owner) {
            this.owner = owner;
            return this;
        }

        public FirebaseRecyclerOptions<T> build() {
            if (query == null) throw new IllegalStateException("setQuery must be called");
            return new FirebaseRecyclerOptions<>(query, modelClass, owner);
        }
    }
}
