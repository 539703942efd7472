/*
 * Robolectric tests exercise the questions list and its editors against a fake store. They cover
 * numbering, validation and saving, deletion with renumbering, the 30-question cap, Excel import,
 * replacing questions from a ready set, and the guides that type in samples. seed stores b1 to b3
 * under Barcodes/1 to 3, and a saved question takes the barcode matching its number. start writes
 * n questions and opens the list; open starts any screen with a questionKey plus the fixed extras
 * NJ 2 and Correct old.
 */
package com.didi.nikimanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Checkable;
import android.widget.ListView;
import android.widget.TextView;

import com.didi.nikimanager.Activities.*;
import com.didi.nikimanager.Utils.App;
import com.didi.nikimanager.Utils.ReposetoriesDialog;
import com.google.firebase.database.FirebaseDatabase;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class QuestionsActivityTest {
    private Activity a;

    @Before
    public void seed() {
        TestSupport.reset();
        App.setParentKey("gameA");
        for (int i = 1; i <= 3; i++) TestSupport.set("Barcodes/" + i, "b" + i);
    }

    /**
     * Question i gets number i, type i, and both ansB and correct set to y, so a 4-options editor
     * sees B as the right answer.
     */
    private void start(int questions) {
        for (int i = 1; i <= questions; i++) {
            Map<String, Object> q = new HashMap<>();
            q.put("NJ", "" + i);
            q.put("question", "Q" + i);
            q.put("type", i);
            q.put("ansB", "y");
            q.put("correct", "y");
            TestSupport.set("gameA/questions/k" + i, q);
        }
        open(QuestionsActivity.class, null);
    }

    private void open(Class<? extends Activity> c, String key) {
        // Every screen gets these NJ and Correct extras; editors that read them show 2 and old.
        a = Robolectric.buildActivity(c, new Intent().putExtra("questionKey", key).putExtra("NJ", "2")
                .putExtra("Correct", "old")).setup().get();
        TestSupport.idle();
    }

    private View row(int i) {
        RecyclerView r = a.findViewById(R.id.recycler_questions);
        // Laying out at 480x2000 binds the rows; an unbound position makes
        // findViewHolderForAdapterPosition return null.
        r.layout(0, 0, 480, 2000);
        return r.findViewHolderForAdapterPosition(i).itemView;
    }

    private void click(int id) {
        a.findViewById(id).performClick();
        TestSupport.idle();
    }

    private static void yes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
    }

    private TextView text(int id) {
        return a.findViewById(id);
    }

    private static String stored(String path) {
        // A missing node comes back as the text null.
        return String.valueOf(TestSupport.read("gameA/questions" + path));
    }

    @Test
    public void listShowsQuestionsAndOpensTheEditorOfTheirType() {
        start(0);
        assertEquals(View.VISIBLE, text(R.id.noquestions).getVisibility());
        start(3);
        // Row 2 holds a type-3 question, which opens the mission editor.
        row(2).performClick();
        assertEquals(Question_MissionEditor.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.GONE, text(R.id.noquestions).getVisibility());
        assertEquals("נ.צ 2", ((TextView) row(1).findViewById(R.id.NJ)).getText().toString());
        assertEquals("Q2", ((TextView) row(1).findViewById(R.id.question)).getText().toString());
        row(0).performClick();
        // Row 0's intent opens the 4-options editor, which fills the title and checks B because
        // correct equals ansB.
        a = Robolectric.buildActivity(Question_4optionsEditor.class, shadowOf(a).getNextStartedActivity()).setup().get();
        assertEquals("Q1", text(R.id.Quetitle).getText().toString());
        assertTrue(((Checkable) a.findViewById(R.id.ansBButton)).isChecked());
    }

    @Test
    public void editorsNumberValidateAndSave() {
        start(1);
        open(Question_4optionsEditor.class, "-1");
        // A new question gets the next number: one stored, so 2.
        assertEquals("2", text(R.id.QueNJ).getText().toString());
        text(R.id.ansA).setText("a");
        click(R.id.sendQueB);
        assertEquals("הכרחי", text(R.id.Quetitle).getError());
        text(R.id.Quetitle).setText("Why?");
        text(R.id.ansB).setText("b");
        text(R.id.ansC).setText("c");
        text(R.id.ansD).setText("d");
        click(R.id.sendQueB);
        assertEquals("לא נבחרה תשובה נכונה", ShadowToast.getTextOfLatestToast());
        // Clicking A then C leaves C as the right answer, saved as correct=c.
        click(R.id.ansAButton);
        click(R.id.ansCButton);
        // While writes are refused the editor shows a toast and stays open; once they are allowed
        // it saves with barcode b2 and finishes.
        FirebaseDatabase.denyWritesForTests(true);
        click(R.id.sendQueB);
        assertEquals("השאלה לא נשמרה", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        FirebaseDatabase.denyWritesForTests(false);
        click(R.id.sendQueB);
        assertTrue(a.isFinishing());
        assertTrue(stored("").contains("={NJ=2, ansA=a, ansB=b, ansC=c, ansD=d, barcode=b2, correct=c, question=Why?, type=1}"));

        open(Question_DetailsEditor.class, "-1");
        // Two questions are now stored, so the details editor offers 3 and requires its text.
        assertEquals("3", text(R.id.QueNJ).getText().toString());
        click(R.id.sendQueB);
        assertEquals("הכרחי", text(R.id.QueText).getError());

        TestSupport.set("gameA/questions/k1/lat", 32.5);
        open(Question_MissionEditor.class, "k1");
        // The mission editor shows the Correct extra; saving replaces correct, type and question,
        // takes NJ 2 from the extra, and keeps lat and ansB.
        assertEquals("old", text(R.id.QueText).getText().toString());
        text(R.id.QueText).setText("selfie");
        click(R.id.sendQueB);
        assertEquals("{NJ=2, ansB=y, barcode=b2, correct=selfie, lat=32.5, question=משימה, type=3}", stored("/k1"));
    }

    @Test
    public void deleteRenumbersDeleteAllAndThirtyAtMost() {
        start(3);
        row(0).findViewById(R.id.deleteButton).performClick();
        // Deleting k1 renumbers k2 and k3 to 1 and 2 and moves their barcodes to b1 and b2; their
        // types stay the same.
        yes();
        assertEquals("{k2={NJ=1, ansB=y, barcode=b1, correct=y, question=Q2, type=2}, "
                + "k3={NJ=2, ansB=y, barcode=b2, correct=y, question=Q3, type=3}}", stored(""));
        click(R.id.removeQuestions);
        // Deleting all needs two confirmations: after the first, the questions are still there.
        yes();
        assertTrue(stored("").startsWith("{k2"));
        yes();
        assertEquals("null", stored(""));
        // With 30 questions stored, adding another is refused with a toast.
        start(30);
        click(R.id.newQuestion);
        assertEquals("מקסימום 30 שאלות.. מצטערים", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void excelImportAddsARowPerQuestion() throws Exception {
        File file = File.createTempFile("questions", ".xlsx");
        file.deleteOnExit();
        XSSFWorkbook book = new XSSFWorkbook();
        Sheet sheet = book.createSheet();
        // A header row, then Q2 with correct index 3, riddle r2 and type 1, a two-cell row, and Q3
        // with correct index 1 and type 3. The expected result drops the short row, maps index 3
        // to c and 1 to e, and numbers the rows 2 and 3 with b2 and b3 after the stored Q1.
        Object[][] rows = {{"q"}, {"Q2", "a", "b", "c", "d", 3, "", "r2", 1}, {"Qx", "x"}, {"Q3", "e", "f", "g", "h", 1, "", "", 3}};
        for (int r = 0; r < rows.length; r++) {
            Row row = sheet.createRow(r);
            for (int c = 0; c < rows[r].length; c++)
                if (rows[r][c] instanceof String) row.createCell(c).setCellValue((String) rows[r][c]);
                else row.createCell(c).setCellValue((Integer) rows[r][c]);
        }
        try (FileOutputStream out = new FileOutputStream(file)) { book.write(out); }
        start(1);
        click(R.id.newQuestion);
        int sdk = Build.VERSION.SDK_INT;
        // SDK 23 during the item click makes the menu request the runtime permission; the real
        // value is restored right after.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 23);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 3, 3);
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        assertNotNull(shadowOf(a).getLastRequestedPermission());
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", pick.getType());
        // A content URI that cannot be opened adds nothing; only the real file's rows are stored.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://none/q.xlsx")));
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        TestSupport.idle();
        assertEquals("[{NJ=2, ansA=a, ansB=b, ansC=c, ansD=d, barcode=b2, correct=c, question=Q2, riddle=r2, type=1}, "
                + "{NJ=3, ansA=e, ansB=f, ansC=g, ansD=h, barcode=b3, correct=e, question=Q3, type=3}, "
                + "{NJ=1, ansB=y, correct=y, question=Q1, type=1}]",
                ((Map<?, ?>) TestSupport.read("gameA/questions")).values().toString());
    }

    @Test
    public void pickingAReadySetReplacesTheQuestions() {
        TestSupport.set("Repositories/setA/s1/NJ", "1");
        TestSupport.set("Repositories/setB/s2/NJ", "2");
        start(1);
        click(R.id.newRepository);
        a = Robolectric.buildActivity(ReposetoriesDialog.class, shadowOf(a).getNextStartedActivity()).setup().get();
        TestSupport.idle();
        ListView list = a.findViewById(R.id.repositoriesList);
        // Both sets are listed; picking position 1 replaces all questions with setB's single entry
        // and closes the screen.
        assertEquals(2, list.getCount());
        list.performItemClick(null, 1, 1);
        TestSupport.idle();
        assertEquals("{s2={NJ=2}}", stored(""));
        assertTrue(a.isFinishing());
    }

    /**
     * Each step presses the guide's action button, then lets 3 s pass for the typing it starts.
     */
    private void next(int steps) {
        for (int i = 0; i < steps; i++) {
            click(R.id.btn_action_1);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        }
    }

    @Test
    public void guidesTypeTheirSamplesAndSaveNothing() {
        open(Question_4optionsEditor.class, "startGuide");
        // Four steps fill the sample answer and riddle; one more step removes the action button.
        next(4);
        assertEquals("תשובה מספר 4", text(R.id.ansD).getText().toString());
        assertEquals("המקום בו קונים לחמניות חמות", text(R.id.QueRiddle).getText().toString());
        next(1);
        assertNull(a.findViewById(R.id.btn_action_1));
        // Sending a guide sample is refused with a toast and the editor finishes.
        click(R.id.sendQueB);
        assertEquals("זוהי שאלה לדוגמא ולא תישמר", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());

        open(Question_MissionEditor.class, "startGuide");
        assertEquals("פה נכניס את המשימה", text(R.id.textview_action).getText().toString());
        next(1);
        assertEquals("המקום בו קונים לחמניות חמות", text(R.id.QueRiddle).getText().toString());
        next(2);
        click(R.id.sendQueB);
        assertEquals("זוהי משימה לדוגמא ולא תישמר", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
        // Neither guide left any question stored.
        assertEquals("null", stored(""));
    }
}
