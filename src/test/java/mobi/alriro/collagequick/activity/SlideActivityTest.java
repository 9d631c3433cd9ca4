package mobi.alriro.collagequick.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.share.ShareActivityX;
import mobi.alriro.collagequick.view.MyPlayView;
import mobi.alriro.collagequick.view.PlayViewSurface;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * J15 slideshow maker: photos shared from another app open in the slideshow editor, one slide
 * each.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SlideActivityTest {

    @Test
    public void opensWithSharedPhotos() throws Exception {
        SlideActivity activity = open();
        assertNotNull(activity.projectX);
        assertEquals(2, activity.projectX.getVideoLayer().getChildSize());
        // the project takes the photos' shape: 400x300
        assertEquals(4f / 3f, activity.projectX.getAspectRatio(), 0.01f);
    }

    /** The share button offers the video export; its save hands the slideshow to the MP4 export. */
    @Test
    public void shareExportsTheSlideshowAsVideo() throws Exception {
        SlideActivity activity = open();
        MyPlayView view = (MyPlayView) activity.playView.getMaterialPlayView();
        // Robolectric runs no GL thread: the renderer's own callbacks are driven (PlayViewSurface).
        PlayViewSurface.create(view, 360, 480);
        PlayViewSurface.frames(view, 3);
        ShadowLooper.idleMainLooper();
        Thread.sleep(1000); // the share button drops a tap within a second of the last (XClickUtil)
        activity.findViewById(R.id.btn_share).performClick();
        ShadowLooper.idleMainLooper();
        android.app.Dialog export = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(export.isShowing());
        // the lowest size tier keeps the encoding short
        export.findViewById(R.id.btn_low_dpi).performClick();
        export.findViewById(R.id.btn_save).performClick();
        // the thumbnail is taken on the renderer's next frame
        PlayViewSurface.frames(view, 1);
        Intent started = null;
        for (int i = 0; i < 150 && started == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            for (Intent next; started == null && (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
                if (ShareActivityX.class.getName().equals(next.getComponent().getClassName())) started = next;
            }
        }
        assertNotNull(started);
        assertTrue(ShareActivityX.inputProjectX == activity.projectX);
        assertNotNull(started.getSerializableExtra("OutputConfig"));

        // The export screen encodes the slideshow into an MP4 in the media store; the editor,
        // covered, lets its GL surface go. (The export also waits for the collage editor's
        // preview, which an earlier test's editor may have left flagged as running.)
        CollageActivityX.playSurfaceRun = false;
        try (org.robolectric.android.controller.ActivityController<ShareActivityX> x =
                     Robolectric.buildActivity(ShareActivityX.class, started).setup()) {
            PlayViewSurface.destroy(view);
            android.content.ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
            String mime = null;
            for (int i = 0; i < 600 && mime == null; i++) {
                Thread.sleep(100);
                ShadowLooper.idleMainLooper();
                for (org.robolectric.shadows.ShadowContentResolver.InsertStatement insert : shadowOf(cr).getInsertStatements()) {
                    String m = insert.getContentValues() == null ? null
                            : insert.getContentValues().getAsString(android.provider.MediaStore.MediaColumns.MIME_TYPE);
                    if (m != null && m.startsWith("video/")) mime = m;
                }
            }
            assertEquals("video/mp4", mime);
        }
    }

    /** Opens the editor on two photos shared from another app, as one slide each. */
    private static SlideActivity open() throws Exception {
        ArrayList<Uri> photos = new ArrayList<>();
        photos.add(photo("a.png", Color.RED, 400, 300));
        photos.add(photo("b.png", Color.BLUE, 400, 300));
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/*")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, photos)
                .setClass(RuntimeEnvironment.getApplication(), SlideActivity.class);
        SlideActivity activity = Robolectric.buildActivity(SlideActivity.class, intent).setup().visible().get();
        for (int i = 0; i < 150 && (activity.projectX == null || activity.projectX.getVideoLayer().getChildSize() < 2); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        return activity;
    }

    /** A picture file in the app's files, as another app shares it. */
    static Uri photo(String name, int color, int w, int h) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }
}
