package mobi.alriro.collagequick.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** J4: the media picker lists the pictures of the device's media store. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaManageActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    public static final List<String> PHOTOS = new ArrayList<>();

    /** The media store: every image query answers the test's pictures (id, path, type, folder, date). */
    public static class Media extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor c = new MatrixCursor(projection);
            if (uri.toString().contains("images")) {
                for (int i = 0; i < PHOTOS.size(); i++) {
                    Object[] row = new Object[projection.length];
                    for (int j = 0; j < projection.length; j++) {
                        String col = projection[j];
                        row[j] = col.equals(MediaStore.MediaColumns._ID) ? (Object) (long) (i + 1)
                                : col.equals(MediaStore.MediaColumns.DATA) ? PHOTOS.get(i)
                                : col.equals(MediaStore.MediaColumns.MIME_TYPE) ? "image/png"
                                : col.equals(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME) ? "Camera"
                                : col.contains("date") ? (Object) (long) (1000 + i) : null;
                    }
                    c.addRow(row);
                }
            }
            return c;
        }
        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void listsTheMediaStorePictures() throws Exception {
        PHOTOS.clear();
        File dir = tmp.newFolder("DCIM", "Camera");
        for (int i = 0; i < 2; i++) {
            File f = new File(dir, "IMG_" + i + ".png");
            Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            try (FileOutputStream out = new FileOutputStream(f)) {
                b.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            PHOTOS.add(f.getAbsolutePath());
        }
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        try (ActivityController<MediaManageActivity> c = Robolectric.buildActivity(MediaManageActivity.class).setup()) {
            MediaManageActivity picker = c.get();
            // The folder list opens from the gallery button.
            picker.findViewById(mobi.alriro.collagequick.R.id.btn_down_gallery).performClick();
            // The folders are read on the picker's own thread.
            for (int i = 0; i < 50 && (picker.videoFolders == null || picker.videoFolders.isEmpty()); i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // The first entry is the "all media" total, then the Camera folder.
            assertTrue(picker.videoFolders.size() >= 2);
            assertEquals(2, picker.videoFolders.get(0).getImageNumber());
            assertEquals("Camera", picker.videoFolders.get(1).getName());
        }
    }

    /** Next with nothing selected only shows the tip: no editor opens and the picker stays. */
    @Test
    public void nextWithoutSelectionOpensNothing() {
        try (ActivityController<MediaManageActivity> c = Robolectric.buildActivity(MediaManageActivity.class).setup()) {
            MediaManageActivity picker = c.get();
            picker.findViewById(mobi.alriro.collagequick.R.id.btn_next).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            org.junit.Assert.assertNull(shadowOf(picker).getNextStartedActivity());
            org.junit.Assert.assertFalse(picker.isFinishing());
        }
    }
}
