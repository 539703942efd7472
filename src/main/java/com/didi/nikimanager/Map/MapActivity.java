/*
 * Keeps a map of the current game's placed questions. onCreate points a reference at
 * parentKey/questions and requests the map. The value listener is attached only once the map is
 * ready, so drawing never runs without a map. Each change clears the map and adds one marker for
 * each question that holds both lat and lng. onDestroy detaches the listener.
 */
package com.didi.nikimanager.Map;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.didi.nikimanager.R;
import com.didi.nikimanager.Utils.App;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

/**
 * Shows a marker, titled by its NJ, for every question of the game that has a place.
 */
public class MapActivity extends AppCompatActivity implements OnMapReadyCallback {
    /**
     * Read once, when the activity is created, so a game key set later does not change an open
     * map.
     */
    private String parentKey = App.getParentKey();
    private DatabaseReference mQuestionsReference;
    private ValueEventListener questionsListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        setTitle(R.string.map);
        mQuestionsReference = FirebaseDatabase.getInstance().getReference().child(parentKey + "/questions");
        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
    }

    @Override
    public void onMapReady(final GoogleMap googleMap) {
        questionsListener = mQuestionsReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Clearing before redrawing makes every snapshot draw the full set, so a deleted
                // or moved place leaves no old marker behind.
                googleMap.clear();
                for (DataSnapshot snap : dataSnapshot.getChildren()) {
                    if (snap.child("lat").exists() && snap.child("lng").exists()) {
                        // Firebase returns whole numbers as Long and others as Double, so going
                        // through Number reads both; a lat stored as 32 comes back as a Long.
                        LatLng place = new LatLng(((Number) snap.child("lat").getValue()).doubleValue(),
                                ((Number) snap.child("lng").getValue()).doubleValue());
                        // String.valueOf gives the text "null" for a question without an NJ
                        // instead of throwing.
                        googleMap.addMarker(new MarkerOptions().position(place).title(String.valueOf(snap.child("NJ").getValue())));
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // questionsListener is still null if the map never became ready, and then there is nothing
        // to detach.
        if (questionsListener != null)
            mQuestionsReference.removeEventListener(questionsListener);
    }
}
