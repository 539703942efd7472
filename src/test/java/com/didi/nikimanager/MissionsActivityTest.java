/*
 * Robolectric tests cover the missions list: the empty-state text, image loading into reused rows,
 * accepting and rejecting, the storage permission flow with listener cleanup, and downloading a
 * stored image. mission writes one mission with its key, url and storage path under gameA. row
 * waits for layout and returns a list child. waitHidden polls until a row's progress bar is gone,
 * because Glide finishes decoding off the main thread.
 */
package com.didi.nikimanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.didi.nikimanager.Activities.MissionsActivity;
import com.didi.nikimanager.Utils.App;
import com.didi.nikimanager.Utils.SharedPref;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MissionsActivityTest {
    /**
     * A fresh folder per test holds the PNG files and the fake storage root.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void seed() {
        TestSupport.reset();
        App.setParentKey("gameA");
        SharedPref.putString("parentKey", "gameA");
    }

    /**
     * The mission is written as one map, so listeners see a single change carrying all three
     * fields.
     */
    private static void mission(String key, String url, String urlStorage) {
        Map<String, Object> m = new HashMap<>();
        m.put("key", key);
        m.put("url", url);
        m.put("urlStorage", urlStorage);
        TestSupport.set("gameA/missions/" + key, m);
    }

    /** A mission row once the list is laid out. */
    private static View row(MissionsActivity activity, int i) {
        // 100 ms of looper time lets the RecyclerView lay out; getChildAt returns null if row i is
        // not on screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        RecyclerView list = activity.findViewById(R.id.recycler_missions);
        return list.getChildAt(i);
    }

    /** Glide decodes on its own threads and then posts to the main looper. */
    private static void waitHidden(View bar) throws InterruptedException {
        // Polls every 20 ms for at most 10 s and drains the main looper each time, then fails if
        // the bar still shows.
        for (long end = System.currentTimeMillis() + 10000; bar.getVisibility() != View.GONE
                && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            TestSupport.idle();
        }
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void listShowsEachMissionWithItsImage() throws Exception {
        MissionsActivity empty = Robolectric.buildActivity(MissionsActivity.class).setup().get();
        TestSupport.idle();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.nomissions).getVisibility());

        // Two PNGs, 20x10 and 20x20: the first has a 2:1 ratio and the second is square.
        File[] png = {tmp.newFile("m1.png"), tmp.newFile("m2.png")};
        for (int i = 0; i < 2; i++)
            try (FileOutputStream out = new FileOutputStream(png[i])) {
                Bitmap.createBitmap(20, 10 + 10 * i, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        mission("m1", png[0].getAbsolutePath(), "missions/-m1.png");
        MissionsActivity activity = Robolectric.buildActivity(MissionsActivity.class).setup().get();
        View row = row(activity, 0);
        assertEquals(View.GONE, activity.findViewById(R.id.nomissions).getVisibility());
        View bar = row.findViewById(R.id.missionPB);
        waitHidden(bar);
        ImageView image = row.findViewById(R.id.missionIV);
        // the 20x10 PNG, decoded and fitted to the row's width
        assertTrue(image.getDrawable() instanceof BitmapDrawable);
        assertEquals(image.getWidth(), image.getDrawable().getIntrinsicWidth());
        // Fitting to the row's width keeps the 2:1 ratio, so the height is half the width.
        assertEquals(image.getWidth() / 2, image.getDrawable().getIntrinsicHeight());

        TestSupport.set("gameA/missions/m1/accepted", 1); // a change binds the row again
        // The same bar comes back, so waiting on it covers the load started by the rebind.
        assertEquals(bar, row(activity, 0).findViewById(R.id.missionPB));
        waitHidden(bar);
        assertTrue(image.getDrawable() instanceof BitmapDrawable);

        // the row, reused for another mission, loads that mission's square image
        TestSupport.set("gameA/missions/m1", null);
        mission("m2", png[1].getAbsolutePath(), "missions/-m2.png");
        // The same row view now shows m2, so the image must be square and not m1's 2:1 one.
        assertEquals(row, row(activity, 0));
        waitHidden(bar);
        assertEquals(image.getDrawable().getIntrinsicWidth(), image.getDrawable().getIntrinsicHeight());

        // Clicks toggle the width between 1000 and -1, the value of MATCH_PARENT.
        image.performClick();
        assertEquals(1000, image.getLayoutParams().width);
        image.performClick();
        assertEquals(-1, image.getLayoutParams().width);
    }

    @Test
    public void acceptAndRejectWriteTheFlag() {
        // With url set to none there is no image to load; only the flag buttons are checked.
        mission("m1", "none", "missions/-m1.png");
        View row = row(Robolectric.buildActivity(MissionsActivity.class).setup().get(), 0);
        row.findViewById(R.id.accepted).performClick();
        // Accept writes 1 and reject overwrites it with -1.
        assertEquals(1L, TestSupport.read("gameA/missions/m1/accepted"));
        row.findViewById(R.id.unaccepted).performClick();
        assertEquals(-1L, TestSupport.read("gameA/missions/m1/accepted"));
    }

    @Test
    public void deniedPermissionIsAskedAgainOnlyWhileAllowedAndLeavingDropsTheListener() {
        ActivityController<MissionsActivity> c = Robolectric.buildActivity(MissionsActivity.class).setup();
        MissionsActivity activity = c.get();
        String[] write = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        int[] denied = {PackageManager.PERMISSION_DENIED};
        // The request made at launch is kept so later checks can tell whether a new request was
        // made.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // An empty result and a denial with no rationale both leave the last request unchanged; a
        // denial while rationale is allowed asks again.
        activity.onRequestPermissionsResult(1, new String[0], new int[0]); // interrupted
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(write[0], false);
        activity.onRequestPermissionsResult(1, write, denied); // never ask again
        assertSame(asked, shadowOf(activity).getLastRequestedPermission());
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(write[0], true);
        activity.onRequestPermissionsResult(1, write, denied);
        assertNotSame(asked, shadowOf(activity).getLastRequestedPermission());
        // Destroying the screen must remove every missions listener.
        c.pause().stop().destroy();
        assertEquals(0, FirebaseDatabase.listenersForTests("gameA/missions"));
    }

    @Test
    public void downloadCopiesTheStoredImage() throws Exception {
        // Points the fake storage at the temp folder; the property is cleared in finally so later
        // tests don't see it.
        System.setProperty("firebase.storage.dir", tmp.getRoot().getPath());
        try {
            File stored = new File(tmp.getRoot(), "YOUR_PROJECT_ID.appspot.com/missions/-m1.png");
            stored.getParentFile().mkdirs();
            Files.write(stored.toPath(), new byte[]{1, 2, 3});
            mission("m1", "none", "missions/-m1.png");
            MissionsActivity activity = Robolectric.buildActivity(MissionsActivity.class).setup().get();

            // Download copies the 3 stored bytes to niki/-m1.png in external storage, the file
            // name from urlStorage, and shows the Hebrew success toast.
            row(activity, 0).findViewById(R.id.download).performClick();
            TestSupport.idle();
            assertEquals(3, new File(Environment.getExternalStorageDirectory(), "niki/-m1.png").length());
            assertEquals("התמונה ירדה בהצלחה", ShadowToast.getTextOfLatestToast());
        } finally {
            System.clearProperty("firebase.storage.dir");
        }
    }
}
