/*
 * Robolectric tests that start the collage editor in two ways and check that two layout cells get
 * filled. One way is the picker's hand-over, written as JSON items into the "Tag" preferences. The
 * other is an ACTION_SEND_MULTIPLE share intent. Each test builds the activity with setup() and
 * then polls through waitFilled, because the cells are filled on the editor's task queue and not
 * during setup. Photo files and the filled-cell count come from the EditorCells helpers.
 */
package mobi.alriro.collagequick.activity;

import static mobi.alriro.collagequick.activity.EditorCells.filled;
import static mobi.alriro.collagequick.activity.EditorCells.photo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;


import com.google.gson.Gson;

import mobi.alriro.collagequick.album.ImageItemInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.concurrent.TimeUnit;

import util.UnlockChecker;

/**
 * The collage editor takes two photos the picker handed over and fills a layout's cells;
 * photos shared from another app reach it the same way.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageActivityXTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void twoPhotosFillTheLayoutCells() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        // The picker's hand-over: the selection as JSON items in the "Tag" preferences.
        UnlockChecker.putInt(app, "Tag", "gallery_video_info_number_key", 2);
        // Item keys are the shared prefix plus index 0 or 1, matching the count of 2 stored above.
        // The red and blue photos give the two cells different content.
        for (int i = 0; i < 2; i++) {
            ImageItemInfo item = new ImageItemInfo();
            item.setType(1);
            item.setPath(photo(tmp.getRoot(), "p" + i + ".png", i == 0 ? Color.RED : Color.BLUE));
            UnlockChecker.putString(app, "Tag", "gallery_select_video_info_key" + i, new Gson().toJson(item));
        }
        // The image_Number extra repeats the count of two stored in the preferences.
        Intent intent = new Intent(app, CollageActivityX.class)
                .putExtra("image_Number", 2).putExtra("templateNumber", 0);
        try (ActivityController<CollageActivityX> c = Robolectric.buildActivity(CollageActivityX.class, intent).setup()) {
            assertEquals(2, waitFilled(c.get()));
            // The layout material must exist once the cells are filled.
            assertNotNull(c.get().layoutMaterial);
        }
    }

    /** Photos shared from another app (SEND_MULTIPLE image/*) open the editor with them. */
    @Test
    public void sharedPhotosOpenTheEditor() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        java.util.ArrayList<android.net.Uri> uris = new java.util.ArrayList<>();
        uris.add(android.net.Uri.fromFile(new File(photo(tmp.getRoot(), "s0.png", Color.GREEN))));
        uris.add(android.net.Uri.fromFile(new File(photo(tmp.getRoot(), "s1.png", Color.YELLOW))));
        Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/png")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        // Resolving the share through the package manager checks that the manifest routes
        // image/png SEND_MULTIPLE to the editor. setClassName then makes the intent explicit for
        // buildActivity.
        android.content.pm.ResolveInfo target = app.getPackageManager().resolveActivity(share, 0);
        assertEquals(CollageActivityX.class.getName(), target.activityInfo.name);
        share.setClassName(app, target.activityInfo.name);
        try (ActivityController<CollageActivityX> c = Robolectric.buildActivity(CollageActivityX.class, share).setup()) {
            assertEquals(2, waitFilled(c.get()));
        }
    }

    // Waits (the layout is built on the editor's task queue) until two cells are filled.
    private static int waitFilled(CollageActivityX cx) throws InterruptedException {
        // The loop runs at most 50 rounds of a 100 ms sleep plus 100 ms of looper time, about 5 s
        // in all. It stops as soon as two cells are filled. The final count is returned so that a
        // timeout shows how many cells were filled.
        for (int i = 0; i < 50 && filled(cx) < 2; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        }
        return filled(cx);
    }
}
