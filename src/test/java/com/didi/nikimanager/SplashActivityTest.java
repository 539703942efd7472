/*
 * Drives SplashActivity under Robolectric. seed() empties the database, clears App's game key and
 * maps key 1234 to gameA, and each test then types codes into the latest dialog through enter().
 * The first test checks that rejected codes leave a dialog showing, give a toast and store
 * nothing. It also checks that 1234 stores gameA in SharedPref and App, sets gameA/shuffle to true
 * and starts MainActivity once the looper has run a further second. The second test checks that an
 * existing shuffle value is left as it is.
 */
package com.didi.nikimanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.EditText;

import com.didi.nikimanager.Activities.MainActivity;
import com.didi.nikimanager.Activities.SplashActivity;
import com.didi.nikimanager.Utils.App;
import com.didi.nikimanager.Utils.SharedPref;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Before
    public void seed() {
        // Reset comes first so that database contents or a key left in App by an earlier test
        // cannot leak into this one.
        TestSupport.reset();
        TestSupport.set("keys/1234", "gameA");
    }

    /** Types code into the open key dialog and presses its button. */
    private static void enter(String code) {
        // The most recently shown dialog is used, so after a rejected code the assertion below
        // fails if no dialog is showing to ask again.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((EditText) ((ViewGroup) dialog.findViewById(R.id.custom)).getChildAt(0)).setText(code);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the posted database callbacks and toasts, so the caller's assertions see
        // their results.
        TestSupport.idle();
    }

    @Test
    public void dialogAsksAgainUntilAKnownCodeThenOpensMain() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        enter("");
        assertEquals("אנא הכנס מפתח משחק תקין", ShadowToast.getTextOfLatestToast());
        enter("9999");
        assertEquals("מפתח המשחק לא נמצא", ShadowToast.getTextOfLatestToast());
        // 12.4 is numeric but not a whole number, so it gets the invalid-key toast rather than the
        // not-found one.
        enter("12.4");
        assertEquals("אנא הכנס מפתח משחק תקין", ShadowToast.getTextOfLatestToast());
        // None of the three rejected codes may store a key or start an activity.
        assertNull(SharedPref.getString("parentKey", null));
        assertNull(shadowOf(splash).getNextStartedActivity());

        enter("1234");
        assertEquals("gameA", SharedPref.getString("parentKey", null));
        assertEquals("gameA", App.getParentKey());
        assertEquals(Boolean.TRUE, TestSupport.read("gameA/shuffle"));
        // Advances the main looper clock by a second so that delayed posts run before
        // MainActivity's start is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(MainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void existingShuffleIsKept() {
        // Seeded as false before the activity starts, so reading false back shows the splash did
        // not replace an existing flag with true.
        TestSupport.set("gameA/shuffle", false);
        Robolectric.buildActivity(SplashActivity.class).setup();
        enter("1234");
        assertEquals(Boolean.FALSE, TestSupport.read("gameA/shuffle"));
    }
}
