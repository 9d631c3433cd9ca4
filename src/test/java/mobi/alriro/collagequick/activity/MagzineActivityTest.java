package mobi.alriro.collagequick.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import java.io.OutputStream;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import mobi.alriro.collagequick.R;

/** J17 magazine: the picked template is downloaded from the file host and its cells laid out. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MagzineActivityTest {

    @BeforeClass
    public static void servers() {
        devserver.DevServer.start();
    }

    @AfterClass
    public static void stopServers() {
        devserver.DevServer.stop();
    }

    @Test
    public void pickedMagazineLaysOutItsCells() throws Exception {
        // the extras GalleryActivity's OK gives in magazine mode; template 2 (magzine_118) has four cells
        Intent editor = new Intent(RuntimeEnvironment.getApplication(), MagzineActivity.class)
                .putStringArrayListExtra("uris", new ArrayList<>())
                .putExtra("magzine_id", 2);
        try (ActivityController<MagzineActivity> c = Robolectric.buildActivity(MagzineActivity.class, editor)) {
            c.setup().visible();
            for (int i = 0; i < 200 && cells() < 4; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(20);
            }
            assertNotNull(MagzineActivity.projectX);
            assertEquals(4, cells());
        }
    }

    /**
     * J5/J17: the older picker in magazine mode (as the template browser opens it) takes two
     * photos from the camera; its OK opens the magazine editor, whose cells hold those photos.
     */
    @Test
    public void galleryPhotosFillTheMagazine() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Intent start = new Intent(app, GalleryActivity.class)
                .putExtra("select_id_key", 2).putExtra("max_select_pic_key", 4).putExtra("start_activity_key", 2);
        Intent editor;
        try (ActivityController<GalleryActivity> c = Robolectric.buildActivity(GalleryActivity.class, start).setup()) {
            GalleryActivity gallery = GalleryActivityTest.opened(c.get());
            for (int i = 0; i < 2; i++) {
                gallery.findViewById(R.id.btn_gallery_camera).performClick();
                Intent camera = shadowOf(gallery).getNextStartedActivity();
                Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
                try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
                    Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
                }
                shadowOf(gallery).receiveResult(camera, Activity.RESULT_OK, new Intent());
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
                Thread.sleep(2); // each shot's file name is its millisecond
            }
            GalleryActivityTest.ok(gallery);
            editor = shadowOf(gallery).getNextStartedActivity();
        }
        assertEquals(MagzineActivity.class.getName(), editor.getComponent().getClassName());
        try (ActivityController<MagzineActivity> c = Robolectric.buildActivity(MagzineActivity.class, editor)) {
            c.setup().visible();
            for (int i = 0; i < 200 && photos().size() < 2; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(20);
            }
            // Every cell holds a photo; past the second the loader repeats the last one.
            assertEquals(4, cells());
            Set<String> photos = photos();
            assertEquals(2, photos.size());
            for (String p : photos) {
                assertTrue(p, p.contains("DCIM_"));
            }
        }
    }

    /** The photos the editor's cells hold. */
    private static Set<String> photos() {
        Set<String> paths = new HashSet<>();
        for (int k = 0; k < cells(); k++) {
            BaseMaterial cell = MagzineActivity.projectX.getLayoutMaterial().getChild(k);
            if (cell.getChildSize() > 0) {
                paths.add(cell.getChild(0).getMediaPart().getMediaPath().getPath());
            }
        }
        return paths;
    }

    /** The cells of the editor's magazine layout. */
    private static int cells() {
        MyProjectX x = MagzineActivity.projectX;
        return x == null || x.getLayoutMaterial() == null ? 0 : x.getLayoutMaterial().getChildSize();
    }
}
