/*
 * Reads every child of Repositories once, shows their keys in a list and fills noRepositories when
 * there are none. A click writes the chosen child's whole value over parentKey/questions, then
 * closes the screen. The snapshots and the shown names are kept in two lists with matching
 * indexes, so a list position picks its set.
 */
package com.didi.nikimanager.Utils;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.didi.nikimanager.R;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Shown as a dialog: lists the ready question sets under Repositories. Picking one replaces the
 * game's questions with that set.
 */
public class ReposetoriesDialog extends AppCompatActivity {
    /**
     * Read when the activity is created, so the set goes to the game that was current at that
     * moment.
     */
    private String parentKey = App.getParentKey();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_repositories);
        setTitle(R.string.newRepository);
        final ListView list = findViewById(R.id.repositoriesList);
        final TextView noRepositories = findViewById(R.id.noRepositories);
        // A single read: sets added to Repositories while the dialog is open do not appear until
        // it is opened again.
        FirebaseDatabase.getInstance().getReference().child("Repositories").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Both lists are filled in the same loop, so names.get(i) is always the key of
                // sets.get(i).
                final List<DataSnapshot> sets = new ArrayList<>();
                List<String> names = new ArrayList<>();
                for (DataSnapshot snap : dataSnapshot.getChildren()) {
                    sets.add(snap);
                    names.add(snap.getKey());
                }
                // With no children, the adapter below is empty and only this label is visible.
                noRepositories.setVisibility(sets.isEmpty() ? View.VISIBLE : View.GONE);
                list.setAdapter(new ArrayAdapter<>(ReposetoriesDialog.this, android.R.layout.simple_list_item_1, names));
                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // setValue replaces the whole questions node, so any question not in the
                        // chosen set is deleted, including places added with the map.
                        FirebaseDatabase.getInstance().getReference().child(parentKey + "/questions").setValue(sets.get(position).getValue());
                        // The toast and finish do not wait for the write to complete; Firebase
                        // still sends it after the screen closes.
                        Toast.makeText(ReposetoriesDialog.this, R.string.repositoryLoaded, Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }
}
