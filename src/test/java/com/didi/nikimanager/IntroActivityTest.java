/*
 * Tests the intro's key slide with three inputs: a code stored under keys, an unknown code, and a
 * code saved earlier. For the known code, the test follows the path through SplashActivity to
 * MainActivity. seed stores keys/1234 with the value gameA, so typing 1234 resolves to that game.
 */
package com.didi.nikimanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.didi.nikimanager.Activities.IntroActivity;
import com.didi.nikimanager.Activities.MainActivity;
import com.didi.nikimanager.Activities.SplashActivity;
import com.didi.nikimanager.Utils.App;
import com.didi.nikimanager.Utils.SharedPref;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

    @Before
    public void seed() {
        TestSupport.reset();
        TestSupport.set("keys/1234", "gameA");
    }

    /**
     * Each click is followed by idle, so one digit's work completes before the next digit.
     */
    private static void press(IntroActivity activity, int... ids) {
        for (int id : ids) {
            activity.findViewById(id).performClick();
            TestSupport.idle();
        }
    }

    @Test
    public void launcherTakesTheKeyAndOpensMain() {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        System.out.println("Launcher: " + intro.getClass().getSimpleName());
        // The fourth digit triggers the lookup. Then the field is locked, both forms of the key
        // are saved, shuffle is set on for gameA and the intro finishes.
        press(intro, R.id.num1, R.id.num2, R.id.num3, R.id.num4);

        EditText code = intro.findViewById(R.id.CodeEntryEditText);
        assertEquals("1234", code.getText().toString());
        assertFalse(code.isEnabled());
        assertEquals("gameA", SharedPref.getString("parentKey", null));
        assertEquals("1234", SharedPref.getString("parentKeyNumeric", null));
        assertEquals(Boolean.TRUE, TestSupport.read("gameA/shuffle"));
        assertTrue(intro.isFinishing());

        Intent toSplash = shadowOf(intro).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), toSplash.getComponent().getClassName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, toSplash).setup().get();
        System.out.println("Then: " + splash.getClass().getSimpleName());
        // Advancing the main looper by one second runs whatever SplashActivity has scheduled
        // within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent toMain = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        // By then SplashActivity has loaded the saved key into App.
        assertEquals("gameA", App.getParentKey());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
        TestSupport.idle();
        System.out.println("Then: " + main.getClass().getSimpleName() + " \"" + main.getSupportActionBar().getTitle() + "\"");
        assertFalse(main.isFinishing());
    }

    @Test
    public void unknownCodeHoldsTheSlideAndDeleteDropsADigit() {
        // The controller is kept so the test can drive the lifecycle later.
        ActivityController<IntroActivity> c = Robolectric.buildActivity(IntroActivity.class).setup();
        IntroActivity intro = c.get();
        // 9999 is not under keys, so the slide shows a toast, keeps next disabled, does not finish
        // on next, and stores no key.
        press(intro, R.id.num9, R.id.num9, R.id.num9, R.id.num9);
        assertEquals("מפתח המשחק לא נמצא", ShadowToast.getTextOfLatestToast());
        View next = intro.getWindow().getDecorView().findViewWithTag("intro_next");
        assertFalse(next.isEnabled());
        next.performClick();
        assertFalse(intro.isFinishing());
        assertNull(SharedPref.getString("parentKey", null));

        // After a full stop and restart, the delete button still works on the same field: it drops
        // the last digit and unlocks the field.
        c.pause().stop().restart().start().resume();
        press(intro, R.id.deleteInput);
        EditText code = intro.findViewById(R.id.CodeEntryEditText);
        assertEquals("999", code.getText().toString());
        assertTrue(code.isEnabled());
        // One lookup for the restarted slide, answered after the intro is left.
        int toasts = ShadowToast.shownToastCount();
        intro.findViewById(R.id.num9).performClick();
        c.pause().stop().destroy();
        TestSupport.idle();
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
    }

    @Test
    public void savedCodeFillsInLocksAndEndsTheIntro() {
        // Both forms of the key are stored beforehand, as a finished earlier entry would leave
        // them.
        SharedPref.putString("parentKey", "gameA");
        SharedPref.putString("parentKeyNumeric", "1234");
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        EditText code = intro.findViewById(R.id.CodeEntryEditText);
        // The saved code is shown and locked at once, and next is enabled without any lookup.
        assertEquals("1234", code.getText().toString());
        assertFalse(code.isEnabled());
        View next = intro.getWindow().getDecorView().findViewWithTag("intro_next");
        assertTrue(next.isEnabled());
        next.performClick();
        assertTrue(intro.isFinishing());
        assertEquals(SplashActivity.class.getName(),
                shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
    }
}
