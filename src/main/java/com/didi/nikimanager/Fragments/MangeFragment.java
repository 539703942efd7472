/*
 * Shows the management page and keeps the groups and missions buttons labelled with live counts of
 * the children under parentKey/groups and parentKey/missions. onStart registers the page's views
 * for context menus and attaches one value listener per path. onStop detaches the listeners kept
 * in the fields, so each start must be paired with a stop.
 */
package com.didi.nikimanager.Fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.didi.nikimanager.R;
import com.didi.nikimanager.Utils.App;
import com.didi.nikimanager.Utils.IconButton;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class MangeFragment extends Fragment {
    @Nullable
    View view;
    /**
     * Captured when the fragment is created; onStart and onStop both build their paths from it, so
     * removal targets the same nodes that were listened to.
     */
    private String parentKey = App.getParentKey();
    private ValueEventListener groupsListener, missionsListener;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.frag_mangement, container, false);
        return view;
    }

    @Override
    public void onStart() {
        registerForContextMenu(view.findViewById(R.id.missions));
        registerForContextMenu(view.findViewById(R.id.groups));
        registerForContextMenu(view.findViewById(R.id.mapLayout));
        registerForContextMenu(view.findViewById(R.id.finishgamenow));
        registerForContextMenu(view.findViewById(R.id.stuckGroups));
        initCountButtons();
        super.onStart();
    }

    private void initCountButtons()
    {
        final IconButton groupsButton = (IconButton) view.findViewById(R.id.groups);
        // This local shadows the field of the same name; the field gets its value only from the
        // return of addValueEventListener below.
        ValueEventListener groupsListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                try {
                    // Each change rebuilds the label as the resource text, a dash and the child
                    // count, so three groups give text ending in - 3. The span enlarges the text
                    // from a fixed index to the end. Any exception here, such as getResources on a
                    // detached fragment, is swallowed, and the label keeps its old text.
                    SpannableString s = new SpannableString(getResources().getString(R.string.groups)+" - "+ dataSnapshot.getChildrenCount());
                    s.setSpan(new RelativeSizeSpan(1.2f), 8, s.length(), 0);
                    groupsButton.setText(s, TextView.BufferType.SPANNABLE);
                }
                catch(Exception e){}
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {}
        };
        // addValueEventListener returns the listener it was given, so the field keeps it for
        // removal in onStop. onStart adds a new pair each time.
        this.groupsListener=FirebaseDatabase.getInstance().getReference().child(parentKey+"/groups").addValueEventListener(groupsListener);

        final TextView missionsButton = (TextView) view.findViewById(R.id.missions);
        ValueEventListener missionsListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                try {
                    SpannableString s = new SpannableString(getResources().getString(R.string.missions)+" - "+ dataSnapshot.getChildrenCount());
                    // Built the same way as the groups label, with its own start index for the
                    // enlarged part.
                    s.setSpan(new RelativeSizeSpan(1.2f), 9, s.length(), 0);
                    missionsButton.setText(s, TextView.BufferType.SPANNABLE);
                }
                catch(Exception e){
                }
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {}
        };
        this.missionsListener=FirebaseDatabase.getInstance().getReference().child(parentKey+"/missions").addValueEventListener(missionsListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Removes only the listener pair most recently stored in the fields.
        FirebaseDatabase.getInstance().getReference().child(parentKey+"/groups").removeEventListener(groupsListener);
        FirebaseDatabase.getInstance().getReference().child(parentKey+"/missions").removeEventListener(missionsListener);
    }
}
