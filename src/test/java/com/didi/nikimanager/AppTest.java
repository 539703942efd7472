/*
 * Checks that App.onCreate starts missionsListenerService only when a game key is stored, and that
 * it loads that key into App.
 */
package com.didi.nikimanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.didi.nikimanager.Utils.App;
import com.didi.nikimanager.Utils.SharedPref;
import com.didi.nikimanager.Utils.missionsListenerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void storedKeyStartsTheMissionsListener() {
        App app = (App) RuntimeEnvironment.getApplication();
        // Called directly so the start-up logic runs again on the same application, first with no
        // key stored.
        app.onCreate();
        assertNull(shadowOf(app).getNextStartedService());

        SharedPref.putString("parentKey", "gameA");
        // Running onCreate again picks up the key just stored, so App gets gameA and the service
        // start is recorded.
        app.onCreate();
        assertEquals("gameA", App.getParentKey());
        assertEquals(missionsListenerService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
