package com.didi.nikimanager.Map;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.didi.nikimanager.R;
import com.didi.nikimanager.Utils.App;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.database.FirebaseDatabase;

import java.util.HashMap;

/**
 * Places one question's NJ on the map. Extras: questionKey, and name (the NJ) as the marker's
 * title. A tap moves the marker; saving writes lat and lng onto the question.
 */
public class MapAddNJActivity extends AppCompatActivity implements OnMapReadyCallback {
    private String parentKey = App.getParentKey();
    private String questionKey;
    private Marker marker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        questionKey = getIntent().getStringExtra("questionKey");
        // A question gets its key only when it is saved ("-1" until then), and a guide's
        // "startGuide" is no question and never saves, so neither has anything to place.
        if ("-1".equals(questionKey) || "startGuide".equals(questionKey)) {
            Toast.makeText(this, R.string.saveQuestionFirst, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        setContentView(R.layout.activity_map_add_nj);
        setTitle(getString(R.string.addToMap) + ": " + getIntent().getStringExtra("name"));
        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
    }

    @Override
    public void onMapReady(final GoogleMap googleMap) {
        googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                if (marker != null)
                    marker.remove();
                marker = googleMap.addMarker(new MarkerOptions().position(latLng).title(getIntent().getStringExtra("name")));
            }
        });
    }

    public void saveLocation(View view) {
        if (marker == null) {
            Toast.makeText(this, R.string.tapToPlace, Toast.LENGTH_SHORT).show();
            return;
        }
        HashMap<String, Object> place = new HashMap<>();
        place.put("lat", marker.getPosition().latitude);
        place.put("lng", marker.getPosition().longitude);
        FirebaseDatabase.getInstance().getReference().child(parentKey + "/questions").child(questionKey).updateChildren(place);
        finish();
    }
}
