/*
 * A single Robolectric test checks that the missions listener service posts a notification when a
 * mission appears under gameA, and that opening the missions screen removes it again.
 */
package com.didi.nikimanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.didi.nikimanager.Activities.MissionsActivity;
import com.didi.nikimanager.Utils.App;
import com.didi.nikimanager.Utils.SharedPref;
import com.didi.nikimanager.Utils.missionsListenerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MissionsListenerServiceTest {

    @Test
    public void newMissionNotifiesAndMissionsScreenClearsIt() {
        TestSupport.reset();
        App.setParentKey("gameA");
        SharedPref.putString("parentKey", "gameA");
        // With no missions stored, creating the service and draining its work must post nothing.
        Robolectric.buildService(missionsListenerService.class).create();
        Context app = RuntimeEnvironment.getApplication();
        ShadowNotificationManager notifications =
                shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        TestSupport.idle();
        assertEquals(0, notifications.size());

        // Adding m1 after the service has started is what should trigger the notification.
        TestSupport.set("gameA/missions/m1", Collections.singletonMap("key", "m1"));
        TestSupport.idle();
        // The notification is looked up by id 0; its content intent opens MissionsActivity.
        Notification n = notifications.getNotification(0);
        assertNotNull(n);
        assertEquals(MissionsActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

        // Setting up the missions screen alone cancels notification 0.
        Robolectric.buildActivity(MissionsActivity.class).setup();
        assertNull(notifications.getNotification(0));
    }
}
