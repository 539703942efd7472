/*
 * Robolectric tests drive the main screen against a seeded fake database and a local mail server.
 * They cover tab titles, live group and mission counts, language restarts, the contact form,
 * finishing a game with ranking and mail, tooltips, guide launches and the rotating loading
 * dialog. Each test starts from seed, which registers gameA under keys/1234 as the parent key. The
 * click, fill and body helpers act on a view, answer the newest AlertDialog and read the first
 * received mail.
 */
package com.didi.nikimanager;

import static android.graphics.PorterDuff.Mode.SRC_IN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuffColorFilter;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.didi.nikimanager.Activities.IntroActivity;
import com.didi.nikimanager.Activities.MainActivity;
import com.didi.nikimanager.Activities.Question_4optionsEditor;
import com.didi.nikimanager.Activities.Question_MissionEditor;
import com.didi.nikimanager.Models.Group;
import com.didi.nikimanager.Utils.App;
import com.didi.nikimanager.Utils.SharedPref;
import com.google.firebase.database.FirebaseDatabase;
import com.icegreen.greenmail.util.GreenMail;

import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeUtility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProgressDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Replaced each time start runs, so tests that relaunch always read the newest instance.
     */
    private MainActivity main;

    @Before
    public void seed() {
        // Clears the fake store so no data carries over between tests; the keys/1234 entry must
        // exist, because tabsAndKeyCheck shows that removing it makes the screen finish.
        TestSupport.reset();
        TestSupport.set("keys/1234", "gameA");
        App.setParentKey("gameA");
        SharedPref.putString("parentKey", "gameA");
    }

    private void start() {
        // setup runs create, start and resume; idle then delivers queued database callbacks so the
        // views hold loaded data.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.idle();
    }

    /**
     * Clicks, lets the resulting work run, and returns the next started activity intent, or null
     * when the click started none.
     */
    private Intent click(int id) {
        main.findViewById(id).performClick();
        TestSupport.idle();
        return shadowOf(main).getNextStartedActivity();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * Collects EditText descendants depth first in child order, so index 0 is the first field in
     * the layout; fill maps its arguments onto this order.
     */
    private static List<EditText> fields(View v, List<EditText> out) {
        if (v instanceof EditText) out.add((EditText) v);
        else if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) fields(((ViewGroup) v).getChildAt(i), out);
        return out;
    }

    /**
     * Types each text into the matching field of the newest AlertDialog and presses its positive
     * button; more texts than fields throws IndexOutOfBoundsException. The field list is returned
     * so callers can check errors.
     */
    private static List<EditText> fill(String... texts) {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        List<EditText> f = fields(d.getWindow().getDecorView(), new ArrayList<EditText>());
        for (int i = 0; i < texts.length; i++) f.get(i).setText(texts[i]);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        return f;
    }

    private static String body(GreenMail mail) throws Exception {
        // Waits up to 5000 ms for one message, then decodes the first one's raw body by its
        // transfer encoding and reads it as UTF-8 so Hebrew text compares correctly.
        assertTrue(mail.waitForIncomingEmail(5000, 1));
        MimeMessage m = mail.getReceivedMessages()[0];
        return new String(MimeUtility.decode(m.getRawInputStream(), m.getEncoding()).readAllBytes(), "UTF-8");
    }

    @Test
    public void tabsAndKeyCheck() {
        start();
        ViewPager pager = main.findViewById(R.id.viewpager);
        TabLayout tabs = main.findViewById(R.id.tabs_layout);
        // Without the StartMange flag the pager opens on page 1, the manage tab.
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Niki Manager - Manage", main.getSupportActionBar().getTitle());
        tabs.getTabAt(0).select();
        assertEquals(0, pager.getCurrentItem());
        assertEquals("Niki Manager - Prep", main.getSupportActionBar().getTitle());
        // The selected tab's icon is tinted white and the other black.
        assertEquals(new PorterDuffColorFilter(Color.WHITE, SRC_IN), tabs.getTabAt(0).getIcon().getColorFilter());
        assertEquals(new PorterDuffColorFilter(Color.BLACK, SRC_IN), tabs.getTabAt(1).getIcon().getColorFilter());

        // With StartMange set and keys/1234 removed, a fresh launch opens page 0, finishes itself
        // and clears the stored parentKey.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.didi.nikimanager", 0)
                .edit().putBoolean("StartMange", true).commit();
        TestSupport.set("keys/1234", null);
        start();
        assertEquals(0, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
        assertTrue(main.isFinishing());
        assertNull(SharedPref.getString("parentKey", null));
    }

    @Test
    public void mangeCounts() {
        // Three groups and two missions should give header counts of 3 and 2.
        for (String g : new String[]{"g1", "g2", "g3"}) TestSupport.set("gameA/groups/" + g + "/groupName", g);
        TestSupport.set("gameA/missions/m1/accepted", 1L);
        TestSupport.set("gameA/missions/m2/accepted", 1L);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        main = c.get();
        TestSupport.idle();
        assertEquals("Groups - 3", text(R.id.groups));
        assertEquals("Missions - 2", text(R.id.missions));
        // The listener count before a full pause-to-resume cycle must equal the count after it, so
        // the cycle may not attach a second groups listener.
        int listeners = FirebaseDatabase.listenersForTests("gameA/groups");
        c.pause().stop().restart().start().resume();
        assertEquals(listeners, FirebaseDatabase.listenersForTests("gameA/groups"));
        // A group added after the cycle still raises the count to 4, so the remaining listener
        // stays live.
        TestSupport.set("gameA/groups/g4/groupName", "g4");
        TestSupport.idle();
        assertEquals("Groups - 4", text(R.id.groups));
    }

    @Test
    public void languageRestarts() {
        start();
        // On the first launch eng restarts into IntroActivity; on the next launch eng starts
        // nothing, while heb starts an activity and the following launch shows the Hebrew title.
        assertEquals(IntroActivity.class.getName(), click(R.id.eng).getComponent().getClassName());
        assertTrue(main.isFinishing());
        start();
        assertEquals("Niki Manager - Manage", main.getSupportActionBar().getTitle());
        assertNull(click(R.id.eng));
        assertFalse(main.isFinishing());
        assertNotNull(click(R.id.heb));
        start();
        assertEquals("ניקי מנהל - ניהול", main.getSupportActionBar().getTitle());
    }

    @Test
    public void contactMail() throws Exception {
        GreenMail mail = TestSupport.startMailServer();
        try {
            start();
            click(R.id.contact);
            // An address without @ marks the first field; a two-letter message marks the second
            // and keeps the dialog open; a valid pair closes it and sends a mail holding the
            // parent key and the text.
            assertNotNull(fill("no-at-sign", "hello").get(0).getError());
            assertNotNull(fill("me@example.org", "hi").get(1).getError());
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            fill("me@example.org", "hello there");
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            String body = body(mail);
            assertTrue(body, body.contains("gameA") && body.contains("hello there"));
        } finally {
            mail.stop();
        }
    }

    @Test
    public void finishGameRanksOnce() throws Exception {
        // g1 has 3725000 ms and a last argument of 1, g2 has 3900000 ms, g3 has no time; the fifth
        // argument holds 3, 4 and 5.
        TestSupport.set("gameA/groups/g1", new Group(null, 3725000L, "A", null, 3L, null, null, null, null, 0L, 1L));
        TestSupport.set("gameA/groups/g2", new Group(null, 3900000L, "B", null, 4L, null, null, null, null, 0L, 0L));
        TestSupport.set("gameA/groups/g3", new Group(null, null, "C", null, 5L, null, null, null, null, 0L, 0L));
        TestSupport.set("counter/num", 100L);
        TestSupport.set("counter/groups", "X");
        GreenMail mail = TestSupport.startMailServer();
        try {
            start();
            click(R.id.finishgamenow);
            // An empty name in the finish dialog writes nothing.
            fill("");
            assertNull(TestSupport.read("gameA/groups/g1/groupPlace"));

            click(R.id.finishgamenow);
            fill("Big");
            // g1's total grows by 300000 ms to 4025000, past g2's 3900000, so g2 ranks first and
            // g1 second; g3 has no time and ranks third. The shown text keeps g1's original 3725
            // s, that is 1 h 2 min 5 s.
            assertEquals(2L, TestSupport.read("gameA/groups/g1/groupPlace"));
            assertEquals(1L, TestSupport.read("gameA/groups/g2/groupPlace"));
            assertEquals(3L, TestSupport.read("gameA/groups/g3/groupPlace"));
            assertEquals(4025000L, TestSupport.read("gameA/groups/g1/totalTime"));
            assertEquals("<font color=#0288d1>1 שעות, 2 דקות ו5 שניות</font><font color=#cc0029>\nטעות אחת</font>",
                    TestSupport.read("gameA/groups/g1/totalTimeShow"));
            // counter/num gains 3 + 4 + 5 = 12, and the name is appended to counter/groups after a
            // comma.
            assertEquals(112L, TestSupport.read("counter/num"));
            assertEquals("X, Big", TestSupport.read("counter/groups"));
            String body = body(mail);
            assertTrue(body, body.contains("Big") && body.contains("חוליה:B\nכמות משתתפים:4\nמקום: 1"));

            // A second finish is refused with a toast: the counter stays 112 and no second mail
            // arrives.
            click(R.id.finishgamenow);
            fill("Big");
            assertEquals("המשחק כבר נגמר", ShadowToast.getTextOfLatestToast());
            assertEquals(112L, TestSupport.read("counter/num"));
            assertEquals(1, mail.getReceivedMessages().length);
        } finally {
            mail.stop();
        }
    }

    private void guide(int id, Class<?> editor) {
        Intent intent = click(id);
        assertEquals(editor.getName(), intent.getComponent().getClassName());
        assertEquals("startGuide", intent.getStringExtra("questionKey"));
    }

    @Test
    public void tooltipsAndGuides() {
        start();
        // A long click shows a list dialog whose first item is the tooltip text.
        main.findViewById(R.id.questions).performLongClick();
        assertEquals("Prepare the game's questions",
                ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter().getItem(0).toString());
        guide(R.id.addQueGuide, Question_4optionsEditor.class);
        guide(R.id.addMissionGuide, Question_MissionEditor.class);
    }

    @Test
    public void stuckGroupsShowsTheRotatingLoadingDialog() {
        start();
        click(R.id.stuckGroups);
        // The message comes from the gameVerifierLoad array and changes within 1500 ms of looper
        // time.
        ShadowProgressDialog dialog = shadowOf((ProgressDialog) ShadowDialog.getLatestDialog());
        List<String> sentences = Arrays.asList(main.getResources().getStringArray(R.array.gameVerifierLoad));
        CharSequence first = dialog.getMessage();
        assertTrue(sentences.contains(first.toString()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(sentences.contains(dialog.getMessage().toString()));
        assertFalse(first.equals(dialog.getMessage()));
        // Closed with back, then hidden: the messages stop.
        ((ProgressDialog) ShadowDialog.getLatestDialog()).cancel();
        main.hideProgressDialog();
        CharSequence last = dialog.getMessage();
        // Two more 1500 ms windows must leave the message as it was.
        for (int i = 0; i < 2; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
            assertEquals(last, dialog.getMessage());
        }
    }
}
