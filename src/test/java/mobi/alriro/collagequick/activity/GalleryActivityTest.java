package mobi.alriro.collagequick.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.Arrays;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.album.MediaManageActivityTest;

/**
 * The older picker, opened as the home-screen widget's buttons do, takes photos from the
 * camera through the FileProvider and hands them to the template collage or scrapbook editor.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryActivityTest {

    @Test
    public void cameraPhotoGoesToTheCollage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Intent widget = new Intent(app, GalleryActivity.class).putExtra("start_activity_key", 1);
        try (ActivityController<GalleryActivity> c = Robolectric.buildActivity(GalleryActivity.class, widget).setup()) {
            GalleryActivity gallery = opened(c.get());
            // the camera permission it asks for is one the app declares (an undeclared one is refused)
            assertTrue(Arrays.asList(app.getPackageManager().getPackageInfo(app.getPackageName(),
                    PackageManager.GET_PERMISSIONS).requestedPermissions).contains(Manifest.permission.CAMERA));
            shoot(gallery);
            ok(gallery);
            Intent editor = shadowOf(gallery).getNextStartedActivity();
            assertEquals(TemplateCollageActivity.class.getName(), editor.getComponent().getClassName());
            assertEquals(1, editor.getIntExtra("image_Number", 0));
        }
    }

    /**
     * With a photo in the media store: the widget's collage button opens the gallery, whose
     * page lays out the photo's cell; tapping it picks the photo for the collage.
     */
    @Test
    public void storePhotoGoesToTheCollage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File photo = new File(app.getFilesDir(), "store.png");
        try (OutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MediaManageActivityTest.PHOTOS.clear();
        MediaManageActivityTest.PHOTOS.add(photo.getAbsolutePath());
        Robolectric.setupContentProvider(MediaManageActivityTest.Media.class, MediaStore.AUTHORITY);
        Intent widget = new Intent(app, GalleryActivity.class).putExtra("start_activity_key", 1);
        try (ActivityController<GalleryActivity> c = Robolectric.buildActivity(GalleryActivity.class, widget).setup()) {
            GalleryActivity gallery = opened(c.get());
            shadowOf(Looper.getMainLooper()).idle();
            GridView grid = (GridView) ((ViewPager) gallery.findViewById(R.id.pager)).getChildAt(0);
            View cell = grid.getChildAt(0);
            assertTrue(cell.getWidth() > 0 && cell.getHeight() > 0);
            grid.performItemClick(cell, 0, grid.getItemIdAtPosition(0));
            ok(gallery);
            Intent editor = shadowOf(gallery).getNextStartedActivity();
            assertEquals(TemplateCollageActivity.class.getName(), editor.getComponent().getClassName());
            assertEquals(1, editor.getIntExtra("image_Number", 0));
        }
    }

    /** Takes a photo: the camera app writes its picture into the FileProvider address it was given. */
    static void shoot(GalleryActivity gallery) throws Exception {
        gallery.findViewById(R.id.btn_gallery_camera).performClick();
        Intent camera = shadowOf(gallery).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = gallery.getContentResolver().openOutputStream(output)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(gallery).receiveResult(camera, Activity.RESULT_OK, new Intent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Thread.sleep(2); // each shot's file name is its millisecond
    }

    /**
     * The widget's scrapbook button opens the gallery; its two photos become the
     * scrapbook's two framed pictures.
     */
    @Test
    public void photosGoToTheScrapbook() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Intent widget = new Intent(app, GalleryActivity.class).putExtra("start_activity_key", 4);
        Intent editor;
        try (ActivityController<GalleryActivity> c = Robolectric.buildActivity(GalleryActivity.class, widget).setup()) {
            GalleryActivity gallery = opened(c.get());
            shoot(gallery);
            shoot(gallery);
            ok(gallery);
            editor = shadowOf(gallery).getNextStartedActivity();
        }
        assertEquals(ScrapBookActivity.class.getName(), editor.getComponent().getClassName());
        try (ActivityController<ScrapBookActivity> c = Robolectric.buildActivity(ScrapBookActivity.class, editor).setup().visible()) {
            ScrapBookActivity scrap = c.get();
            int scraps = 0;
            for (int i = 0; i < 150 && scraps < 2; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
                scraps = 0;
                for (int k = 0; scrap.projectX != null && k < scrap.projectX.getRootMaterial().getChildSize(); k++) {
                    scraps += scrap.projectX.getRootMaterial().getChild(k) instanceof app.material.PipMaterial ? 1 : 0;
                }
            }
            assertEquals(2, scraps);
        }
    }

    /** The gallery once its folder tabs (and the selected strip) are up: the folders are read off the main thread. */
    static GalleryActivity opened(GalleryActivity gallery) throws InterruptedException {
        ViewPager tabs = gallery.findViewById(R.id.pager);
        for (int i = 0; i < 100 && tabs.getAdapter() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return gallery;
    }

    /** Taps OK; the previous test's OK tap may be under a second old, which the double-tap guard drops. */
    static void ok(GalleryActivity gallery) throws InterruptedException {
        Thread.sleep(1000);
        gallery.findViewById(R.id.gallery_next).performClick();
    }

    /** With nothing picked the OK button stays hidden; at the limit the camera does not open again. */
    @Test
    public void okHiddenWhenEmptyAndCameraClosedAtTheLimit() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Intent single = new Intent(app, GalleryActivity.class).putExtra("start_activity_key", 1).putExtra("max_select_pic_key", 1);
        try (ActivityController<GalleryActivity> c = Robolectric.buildActivity(GalleryActivity.class, single).setup()) {
            GalleryActivity gallery = opened(c.get());
            assertNotEquals(View.VISIBLE, gallery.findViewById(R.id.gallery_next).getVisibility());
            shoot(gallery);
            assertEquals(View.VISIBLE, gallery.findViewById(R.id.gallery_next).getVisibility());

            gallery.findViewById(R.id.btn_gallery_camera).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(shadowOf(gallery).getNextStartedActivity());
            assertTrue(ShadowToast.getTextOfLatestToast().contains("1"));
        }
    }
}
