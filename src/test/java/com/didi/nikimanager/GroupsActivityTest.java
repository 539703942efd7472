/*
 * Robolectric tests for the groups list and for a single group's screen. Data is written and read
 * through TestSupport, and TestSupport.idle is called after each action before anything is
 * checked. The helpers do five jobs: seed groups under gameA/groups, start GroupsActivity, lay out
 * a RecyclerView so its rows exist, read one column across every row, and answer the latest
 * AlertDialog. The tests cover row order and labels, automatic finishing with mail, the shuffle
 * toggle, and the group screen's colours, messages, removal and missing-key failure.
 */
package com.didi.nikimanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.didi.nikimanager.Activities.GroupsActivity;
import com.didi.nikimanager.Activities.SpecificGroupActivity;
import com.didi.nikimanager.Models.Group;
import com.didi.nikimanager.Models.Question;
import com.didi.nikimanager.Utils.App;
import com.didi.nikimanager.Utils.SharedPref;
import com.icegreen.greenmail.util.GreenMail;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class GroupsActivityTest {
    /**
     * A fixed start time keeps the formatted dates predictable; finish times are written as T plus
     * offsets in milliseconds.
     */
    static final long T = 1_700_000_000_000L;
    static final int OK = AlertDialog.BUTTON_POSITIVE;

    @Before
    public void seed() {
        // Every test starts from an empty store and with the game key gameA, so all the paths
        // below live under gameA.
        TestSupport.reset();
        App.setParentKey("gameA");
    }

    static void group(String key, String name, Long finish, Long place, Question... qs) {
        // The fixed fields appear in the rows as currentNJ 3, progress 2/5 and wrongAnswers 1, and
        // T is the start time. With no questions given, null is stored instead of an empty list.
        TestSupport.set("gameA/groups/" + key, new Group("3", finish, name, place, 4L, null, null, "2/5",
                qs.length > 0 ? new java.util.ArrayList<>(Arrays.asList(qs)) : null, T, 1L));
    }

    static GroupsActivity start() {
        // setup runs the activity up to resumed, and idle then lets the first data reach the list.
        GroupsActivity a = Robolectric.buildActivity(GroupsActivity.class).setup().get();
        TestSupport.idle();
        return a;
    }

    static View row(android.app.Activity a, int list, int i) {
        RecyclerView r = a.findViewById(list);
        // A RecyclerView creates no child views until it is laid out. At 480 by 4000 pixels it is
        // tall enough for every row these tests add.
        r.measure(0, 0);
        r.layout(0, 0, 480, 4000);
        return r.getChildAt(i);
    }

    /** Per row: the view's text, or "+" if shown, "-" if hidden. */
    static String col(GroupsActivity a, int id) {
        StringBuilder s = new StringBuilder();
        // The loop stops at the first missing child, just after the last row; with three rows the
        // result has three comma-ended entries, such as "+,+,-,".
        for (int i = 0; row(a, R.id.recycler_groups, i) != null; i++) {
            View v = row(a, R.id.recycler_groups, i).findViewById(id);
            s.append(v.getVisibility() != View.VISIBLE ? "-" : v instanceof TextView ? ((TextView) v).getText() : "+").append(",");
        }
        return s.toString();
    }

    /** Types text into the latest dialog's edit field and presses a button. */
    static void answer(String text, int button) {
        // This expects the dialog's custom container to hold the EditText as its first child.
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) d.findViewById(R.id.custom)).getChildAt(0)).setText(text);
        d.getButton(button).performClick();
        TestSupport.idle();
    }

    static String autoFinish(GroupsActivity a, String name, int button) {
        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_finish_game_automatic));
        answer(name, button);
        // The stored name sits under a preference key that starts with the game key; a null result
        // means no name is stored.
        return SharedPref.getString("gameAautoFinishGameBigGroupName", null);
    }

    @Test
    public void rowsInPlaceOrderMedalsOnlyForPlacedFinishedAndNoGroupsLabel() {
        // With no groups, the label is shown and finishing the game only shows a toast.
        GroupsActivity a = start();
        TextView none = a.findViewById(R.id.nogroups);
        assertEquals(View.VISIBLE, none.getVisibility());
        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_finish_game));
        assertEquals("אין קבוצות", ShadowToast.getTextOfLatestToast());

        // Ant and Bee have finished, with places 1 and 2; Cat has place 3 but no finish time. The
        // rows come out in place order: Ant, Bee, Cat.
        group("a", "Bee", T + 60000, 2L);
        group("b", "Cat", null, 3L);
        group("c", "Ant", T + 60000, 1L);
        TestSupport.idle();
        assertEquals(View.GONE, none.getVisibility());
        assertEquals("Ant,Bee,Cat,", col(a, R.id.groupName));
        assertEquals("3,3,3,2/5,2/5,2/5,1,1,1,", col(a, R.id.currentNJ) + col(a, R.id.progress) + col(a, R.id.wrongAnswers));
        // The trailing comma in the pattern matches the separator that col adds. All three rows
        // show the start time, while Cat's finish time is hidden, which gives e, e and then a
        // dash.
        SimpleDateFormat f = new SimpleDateFormat("dd/MM HH:mm,");
        String s = f.format(new Date(T)), e = f.format(new Date(T + 60000));
        assertEquals(s + s + s + e + e + "-,", col(a, R.id.startTime) + col(a, R.id.finishTime));
        // Cat's place and medal are hidden even though it has place 3, because it has not
        // finished.
        assertEquals("מקום 1,מקום 2,-,", col(a, R.id.groupPlace));
        assertEquals("+,+,-,", col(a, R.id.medal));
        // finishing a ranked game is refused, and the list stays
        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_finish_game));
        answer("X", OK);
        assertEquals("המשחק כבר נגמר", ShadowToast.getTextOfLatestToast());
        assertEquals("Ant,Bee,Cat,", col(a, R.id.groupName));

        // Removing the whole groups node empties the list and brings the label back.
        TestSupport.set("gameA/groups", null);
        TestSupport.idle();
        assertEquals(View.VISIBLE, none.getVisibility());
    }

    @Test
    public void autoFinishNameStoredThenGameRankedAndMailedWhenAllFinish() throws Exception {
        // A local mail server catches the results mail; finally stops it even when an assertion
        // fails.
        GreenMail mail = TestSupport.startMailServer();
        try {
            // Bee finished at T plus 10 minutes, and Ant has not finished, so no places can be
            // given yet.
            group("a", "Bee", T + 600000, null);
            group("b", "Ant", null, null);
            GroupsActivity a = start();
            // An empty name clears the stored value, and so does the negative button. Each later
            // "Alpha" with OK stores it again, so it is stored at the end.
            assertEquals("Alpha", autoFinish(a, "Alpha", OK));
            assertNull(autoFinish(a, "", OK));
            autoFinish(a, "Alpha", OK);
            assertNull(autoFinish(a, "Alpha", AlertDialog.BUTTON_NEGATIVE));
            autoFinish(a, "Alpha", OK);
            // No place is given while Ant is still unfinished.
            assertNull(TestSupport.read("gameA/groups/a/groupPlace"));

            // Ant finishes at T plus 5 minutes, before Bee. Once every group has finished, the
            // game is ranked: Ant gets place 1, Bee gets place 2, and one mail is sent whose
            // subject carries the stored name.
            TestSupport.set("gameA/groups/b/finishTime", T + 300000);
            TestSupport.idle();
            assertEquals("2 1", TestSupport.read("gameA/groups/a/groupPlace") + " " + TestSupport.read("gameA/groups/b/groupPlace"));
            assertTrue(mail.waitForIncomingEmail(5000, 1));
            assertTrue(mail.getReceivedMessages()[0].getSubject().contains("Alpha"));
            assertEquals("Ant,Bee,", col(a, R.id.groupName));
        } finally {
            mail.stop();
        }
    }

    @Test
    public void shuffleItemTogglesStoredValueAndContactStartsMail() {
        TestSupport.set("gameA/shuffle", true);
        GroupsActivity a = start();
        Menu menu = ((Toolbar) a.findViewById(R.id.action_bar)).getMenu();
        // Item 3 is the shuffle item here, and it starts checked because gameA/shuffle is true.
        assertTrue(menu.getItem(3).isChecked());
        // Each selection flips both the stored value and the check mark, so two selections return
        // to the start.
        a.onOptionsItemSelected(menu.findItem(R.id.action_shuffle));
        assertEquals(false, TestSupport.read("gameA/shuffle"));
        assertFalse(menu.getItem(3).isChecked());
        a.onOptionsItemSelected(menu.findItem(R.id.action_shuffle));
        assertEquals(true, TestSupport.read("gameA/shuffle"));
        assertTrue(menu.getItem(3).isChecked());

        a.onOptionsItemSelected(menu.findItem(R.id.action_didi));
        // The contact item opens a mail intent whose data is just "mailto:".
        assertEquals("mailto:", shadowOf(a).getNextStartedActivity().getDataString());
    }

    static Question q(String nj, Boolean answer) {
        Question q = new Question();
        q.NJ = nj;
        q.answer = answer;
        return q;
    }

    @Test
    public void rowOpensGroupWithColouredQuestionsThenMessageAndRemove() {
        // g1's questions are answered right, answered wrong and unanswered; g2 has no questions.
        group("g1", "Bee", null, null, q("1", true), q("2", false), q("3", null));
        group("g2", "Cat", null, null);
        GroupsActivity groups = start();
        row(groups, R.id.recycler_groups, 0).performClick();
        // The group screen is built from the exact intent the list started, so it receives the
        // same extras.
        SpecificGroupActivity a = Robolectric.buildActivity(SpecificGroupActivity.class,
                shadowOf(groups).getNextStartedActivity()).setup().get();
        TestSupport.idle();
        // The expected backgrounds, in row order: green for a right answer, red for a wrong one,
        // gray for an unanswered question.
        int[] colours = {ContextCompat.getColor(a, R.color.AlphaGreen), ContextCompat.getColor(a, R.color.AlphaRed), Color.GRAY};
        for (int i = 0; i < 3; i++)
            assertEquals(colours[i], ((ColorDrawable) row(a, R.id.recycler_questions, i).getBackground()).getColor());
        assertEquals(View.GONE, row(a, R.id.recycler_questions, 2).findViewById(R.id.answer).getVisibility());
        // Questions are stored as a list, so index 2 is the third one; answering it shows its
        // answer view on the open screen.
        TestSupport.set("gameA/groups/g1/questions/2/answer", true);
        TestSupport.idle();
        assertEquals(View.VISIBLE, row(a, R.id.recycler_questions, 2).findViewById(R.id.answer).getVisibility());

        String fcm = "fcmTransfer/gameA/g1";
        a.findViewById(R.id.sendMsg).performClick();
        // An empty message writes nothing, while "Hi" writes the text under data with type
        // notification.
        answer("", OK);
        assertNull(TestSupport.read(fcm));
        a.findViewById(R.id.sendMsg).performClick();
        answer("Hi", OK);
        assertEquals("{data=Hi, type=notification}", TestSupport.read(fcm).toString());

        a.findViewById(R.id.removeGroup).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(OK).performClick();
        TestSupport.idle();
        // Confirming removal writes an entry of type delete on the same path and closes the group
        // screen.
        assertEquals("delete", ((Map<?, ?>) TestSupport.read(fcm)).get("type"));
        assertTrue(a.isFinishing());
        // a group with no questions still closes the progress dialog
        row(groups, R.id.recycler_groups, 1).performClick();
        Robolectric.buildActivity(SpecificGroupActivity.class, shadowOf(groups).getNextStartedActivity()).setup();
        TestSupport.idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void groupScreenWithoutGroupKeyFailsAtOnce() {
        // With no group key in the intent, setup fails at once with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class,
                () -> Robolectric.buildActivity(SpecificGroupActivity.class).setup());
    }
}
