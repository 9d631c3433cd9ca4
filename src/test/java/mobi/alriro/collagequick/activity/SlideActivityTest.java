package mobi.alriro.collagequick.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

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
        assertNotNull(activity.projectX);
        assertEquals(2, activity.projectX.getVideoLayer().getChildSize());
        // the project takes the photos' shape: 400x300
        assertEquals(4f / 3f, activity.projectX.getAspectRatio(), 0.01f);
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
