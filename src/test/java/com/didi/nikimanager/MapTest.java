/*
 * Robolectric tests cover placing a question on the map and showing placed questions as markers,
 * against a fake store seeded with question q1 of gameA, which has a number and text but no
 * coordinates. addNJ opens the placing screen for a question key, fragment finds the map fragment,
 * and markers reads the markers of the map that fragment hands back.
 */
package com.didi.nikimanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.didi.nikimanager.Map.MapActivity;
import com.didi.nikimanager.Map.MapAddNJActivity;
import com.didi.nikimanager.Utils.App;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MapTest {

    @Before
    public void seed() {
        TestSupport.reset();
        App.setParentKey("gameA");
        TestSupport.set("gameA/questions/q1/NJ", "1");
        TestSupport.set("gameA/questions/q1/question", "Where?");
    }

    private static SupportMapFragment fragment(FragmentActivity activity) {
        return (SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map);
    }

    private static List<Marker> markers(FragmentActivity activity) {
        // A one-slot array carries the map out of the callback; idle lets the callback run before
        // the markers are read, else map[0] is still null.
        final GoogleMap[] map = new GoogleMap[1];
        fragment(activity).getMapAsync(m -> map[0] = m);
        TestSupport.idle();
        return map[0].getMarkers();
    }

    private static MapAddNJActivity addNJ(String questionKey) {
        Intent intent = new Intent().putExtra("questionKey", questionKey).putExtra("name", "1");
        MapAddNJActivity activity = Robolectric.buildActivity(MapAddNJActivity.class, intent).setup().get();
        TestSupport.idle();
        return activity;
    }

    @Test
    public void tapAndSaveStoresThePlaceOnTheQuestion() {
        MapAddNJActivity activity = addNJ("q1");
        // Two taps still leave a single marker, titled with the name extra "1".
        fragment(activity).getView().performClick();
        fragment(activity).getView().performClick();
        List<Marker> markers = markers(activity);
        assertEquals(1, markers.size());
        assertEquals("1", markers.get(0).getTitle());
        LatLng place = markers.get(0).getPosition();

        // Saving writes the marker's coordinates onto q1 within 1e-9, leaves the question text
        // unchanged and closes the screen.
        activity.findViewById(R.id.saveLocation).performClick();
        TestSupport.idle();
        assertTrue(activity.isFinishing());
        assertEquals(place.latitude, (Double) TestSupport.read("gameA/questions/q1/lat"), 1e-9);
        assertEquals(place.longitude, (Double) TestSupport.read("gameA/questions/q1/lng"), 1e-9);
        assertEquals("Where?", TestSupport.read("gameA/questions/q1/question"));
    }

    @Test
    public void unsavedQuestionAndGuideAreRefused() {
        // A new question (-1) and the guide key both get the save-first toast, the screen
        // finishes, and nothing is written under that key.
        for (String key : new String[]{"-1", "startGuide"}) {
            MapAddNJActivity activity = addNJ(key);
            assertEquals(activity.getString(R.string.saveQuestionFirst), ShadowToast.getTextOfLatestToast());
            assertTrue(activity.isFinishing());
            assertNull(TestSupport.read("gameA/questions/" + key));
        }
    }

    @Test
    public void mapShowsAMarkerPerPlacedQuestionAndFollowsChanges() {
        TestSupport.set("gameA/questions/q2/NJ", "2");
        TestSupport.set("gameA/questions/q2/lat", 32.08);
        TestSupport.set("gameA/questions/q2/lng", 34.78);
        MapActivity activity = Robolectric.buildActivity(MapActivity.class).setup().get();
        // Only q2 has coordinates, so there is one marker; once q1 gets lat and lng, a second
        // marker appears without reopening the screen.
        List<Marker> markers = markers(activity);
        assertEquals(1, markers.size());
        assertEquals("2", markers.get(0).getTitle());
        assertEquals(32.08, markers.get(0).getPosition().latitude, 0);
        assertEquals(34.78, markers.get(0).getPosition().longitude, 0);

        TestSupport.set("gameA/questions/q1/lat", 31.5);
        TestSupport.set("gameA/questions/q1/lng", 35.0);
        assertEquals(2, markers(activity).size());
    }
}
