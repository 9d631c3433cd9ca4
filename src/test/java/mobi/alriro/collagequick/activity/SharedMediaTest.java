/*
 * Robolectric tests that open each editor with a share intent, as another app would send it, and
 * check how many pictures the editor's project ends up holding. share writes colour-filled PNGs
 * into the app's files directory. It addresses them as content uris under AUTHORITY, which the
 * nested Files provider serves, and it asserts that the manifest's filters offer the share to the
 * target before making the intent explicit. Each test builds the editor with that intent and calls
 * waitFor, which runs the main looper until the project shows the expected count. It then asserts
 * the exact count, using filled or scraps to count.
 */
package mobi.alriro.collagequick.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;
import mobi.alriro.collagequick.R;
import mobi.alriro.cutoutlayout.view.CropImageView;

/**
 * Pictures shared from another app. Each share intent reaches its editor through the
 * manifest's filters, with content uris another app's provider serves, and the editor builds its
 * project from them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SharedMediaTest {

    /**
     * setUp registers Files under this authority, so the content uris share builds resolve through
     * the content resolver to that provider.
     */
    static final String AUTHORITY = "com.example.gallery.files";

    /** Another app's files: content://AUTHORITY/name answers the file's path (_data) and its bytes. */
    public static class Files extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Whatever projection or selection is asked for, the answer is one row with only the
            // DATA column, holding the backing file's path.
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
            c.addRow(new Object[]{file(uri).getPath()});
            return c;
        }
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            // Opened read-only; a uri whose file share did not write throws FileNotFoundException.
            return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.MODE_READ_ONLY);
        }
        @Override public String getType(Uri uri) { return "image/png"; }
        /**
         * Write operations are no-ops: nothing is inserted, deleted or updated.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    static File file(Uri uri) {
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), uri.getLastPathSegment());
    }

    /** The magazine editor downloads its template from the file host. */
    @BeforeClass
    public static void servers() {
        // Started once for the whole class and stopped in stop after the last test.
        devserver.DevServer.start();
    }

    @AfterClass
    public static void stop() {
        devserver.DevServer.stop();
    }

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(Files.class, AUTHORITY);
        // Clears the collage MultipleProjectManage holds, so no test starts with a project an
        // earlier one left.
        mobi.alriro.collagequick.application.MultipleProjectManage.getMultipleCollage().destroy();
    }

    /** A share of n pictures (SEND for one, SEND_MULTIPLE for more) that the manifest offers to target. */
    private static Intent share(Class<?> target, int n) throws Exception {
        ArrayList<Uri> uris = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            Uri uri = Uri.parse("content://" + AUTHORITY + "/shared_" + i + ".png");
            Bitmap b = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
            // Picture 0 is red and any others are blue, each 400x300.
            b.eraseColor(i == 0 ? Color.RED : Color.BLUE);
            try (FileOutputStream out = new FileOutputStream(file(uri))) {
                b.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            uris.add(uri);
        }
        // One picture goes as SEND with a single stream uri. With n = 2 it is SEND_MULTIPLE with a
        // two-uri list.
        Intent share = n == 1 ? new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, uris.get(0))
                : new Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        share.setType("image/png");
        boolean offered = false;
        // Resolves the implicit intent against the manifest. The assertion fails unless one match
        // is the target class.
        for (ResolveInfo app : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(share, 0)) {
            offered |= app.activityInfo.name.equals(target.getName());
        }
        assertTrue(target.getSimpleName() + " takes the share", offered);
        // Only after that check is the intent made explicit, so buildActivity opens exactly the
        // target.
        return share.setClassName(RuntimeEnvironment.getApplication(), target.getName());
    }

    /** Runs the main looper (the editors build on their own threads) until done or ~6 s. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 300 rounds of a 20 ms sleep and a 50 ms looper advance. It returns early once
        // done holds and never fails by itself; callers assert afterwards.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
    }

    /** The children of a material that hold something (filled cells, placed scraps). */
    private static int filled(BaseMaterial parent) {
        int n = 0;
        // A null parent counts 0. A child counts when it has children of its own: three cells, two
        // holding a picture, give 2.
        for (int i = 0; parent != null && i < parent.getChildSize(); i++) {
            n += parent.getChild(i).getChildSize() > 0 ? 1 : 0;
        }
        return n;
    }

    @Test
    public void collageTakesSharedPhotos() throws Exception {
        try (ActivityController<CollageActivityX> c = Robolectric.buildActivity(CollageActivityX.class, share(CollageActivityX.class, 2)).setup()) {
            CollageActivityX cx = c.get();
            waitFor(() -> filled(cx.layoutMaterial) >= 2);
            // Exactly 2 is asserted after waiting for at least 2, so an extra filled cell also
            // fails.
            assertEquals(2, filled(cx.layoutMaterial));
        }
    }

    /** A multiple share that carries no stream list opens the collage editor, with no photo in it. */
    @Test
    public void collageTakesAMultipleShareWithoutStreams() throws Exception {
        // No EXTRA_STREAM is added, and the class is set directly, skipping share's manifest
        // check.
        Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/png")
                .setClassName(RuntimeEnvironment.getApplication(), CollageActivityX.class.getName());
        try (ActivityController<CollageActivityX> c = Robolectric.buildActivity(CollageActivityX.class, share).setup()) {
            CollageActivityX cx = c.get();
            waitFor(() -> cx.layoutMaterial != null);
            // The editor must have built its layout and must not be finishing, that is, it did not
            // close on the empty share.
            assertTrue(cx.layoutMaterial != null && !cx.isFinishing());
            assertEquals(0, filled(cx.layoutMaterial));
        }
    }

    @Test
    public void slideshowTakesSharedPhotos() throws Exception {
        // visible() attaches the activity's window so its views are laid out.
        try (ActivityController<SlideActivity> c = Robolectric.buildActivity(SlideActivity.class, share(SlideActivity.class, 2)).setup().visible()) {
            SlideActivity slide = c.get();
            // projectX stays null until the editor has built its project, so it is checked before
            // the video layer is read.
            waitFor(() -> slide.projectX != null && slide.projectX.getVideoLayer().getChildSize() >= 2);
            assertEquals(2, slide.projectX.getVideoLayer().getChildSize());
        }
    }

    @Test
    public void scrapbookTakesSharedPhotos() throws Exception {
        try (ActivityController<ScrapBookActivity> c = Robolectric.buildActivity(ScrapBookActivity.class, share(ScrapBookActivity.class, 2)).setup().visible()) {
            ScrapBookActivity scrap = c.get();
            waitFor(() -> scrap.projectX != null && scraps(scrap) >= 2);
            assertEquals(2, scraps(scrap));
        }
    }

    private static int scraps(ScrapBookActivity activity) {
        int n = 0;
        // Only PipMaterial children of the root are counted; other root children are skipped.
        for (int i = 0; i < activity.projectX.getRootMaterial().getChildSize(); i++) {
            n += activity.projectX.getRootMaterial().getChild(i) instanceof app.material.PipMaterial ? 1 : 0;
        }
        return n;
    }

    /** The magazine opens on its first template (one cell), with both shared photos among its inputs. */
    @Test
    public void magazineTakesSharedPhotos() throws Exception {
        try (ActivityController<MagzineActivity> c = Robolectric.buildActivity(MagzineActivity.class, share(MagzineActivity.class, 2)).setup().visible()) {
            // projectX is read as a static field of MagzineActivity here, not from the instance.
            waitFor(() -> MagzineActivity.projectX != null && filled(MagzineActivity.projectX.getLayoutMaterial()) >= 1);
            assertEquals(1, filled(MagzineActivity.projectX.getLayoutMaterial()));
            // The private inputMaterials list is read by reflection: it holds both shared pictures
            // though the first template fills one cell.
            assertEquals(2, ((java.util.List<?>) ReflectionHelpers.getField(c.get(), "inputMaterials")).size());
        }
    }

    @Test
    public void cutoutTakesASharedPhoto() throws Exception {
        // One picture, so the share is a SEND with a single stream.
        try (ActivityController<CutoutActivity> c = Robolectric.buildActivity(CutoutActivity.class, share(CutoutActivity.class, 1)).setup().visible()) {
            CropImageView crop = c.get().findViewById(R.id.crop_image_view);
            waitFor(() -> crop.getImageBitmap() != null);
            assertNotNull(crop.getImageBitmap());
        }
    }
}
