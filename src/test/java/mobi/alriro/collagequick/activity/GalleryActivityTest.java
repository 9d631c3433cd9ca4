package mobi.alriro.collagequick.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.OutputStream;
import java.time.Duration;

import mobi.alriro.collagequick.R;

/**
 * J5: the older picker, opened as the home-screen widget's collage button does, takes a photo
 * from the camera through the FileProvider and hands it to the template collage editor.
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
            GalleryActivity gallery = c.get();
            gallery.findViewById(R.id.btn_gallery_camera).performClick();
            Intent camera = shadowOf(gallery).getNextStartedActivity();
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
            // The camera app writes its picture into the FileProvider address it was given.
            Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            shadowOf(gallery).receiveResult(camera, Activity.RESULT_OK, new Intent());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

            gallery.findViewById(R.id.gallery_next).performClick();
            Intent editor = shadowOf(gallery).getNextStartedActivity();
            assertEquals(TemplateCollageActivity.class.getName(), editor.getComponent().getClassName());
            assertEquals(1, editor.getIntExtra("image_Number", 0));
        }
    }
}
