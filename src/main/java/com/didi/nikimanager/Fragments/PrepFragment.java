/*
 * Inflates the preparation layout and, each time the fragment starts, registers the questions,
 * contact, eng and heb buttons for a context menu, so a long press on one of them builds a menu.
 */
package com.didi.nikimanager.Fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.didi.nikimanager.R;

/**
 * The preparation screen: questions, the guides, contact and the language buttons. Their clicks
 * are handled by MainActivity through android:onClick.
 */
public class PrepFragment extends Fragment {
    @Nullable
    View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in a field because onStart looks the buttons up in it; onCreateView runs before
        // onStart, so it is set by then.
        view = inflater.inflate(R.layout.frag_prep, container, false);
        return view;
    }

    @Override
    public void onStart() {
        registerForContextMenu(view.findViewById(R.id.questions));
        registerForContextMenu(view.findViewById(R.id.contact));
        registerForContextMenu(view.findViewById(R.id.eng));
        registerForContextMenu(view.findViewById(R.id.heb));
        super.onStart();
    }
}
