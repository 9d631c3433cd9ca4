package mobi.alriro.collagequick.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import holder.CroppedBitmapHolder;
import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.view.DisplayCollageView;
import mobi.alriro.lib.collage.core.ImageLayout;

/** J17 template collage: the two picked photos fill the template's cells, share hands the collage on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TemplateCollageActivityTest {

    @Test
    public void photosFillTemplateAndShare() throws Exception {
        ArrayList<Uri> uris = new ArrayList<>();
        uris.add(SlideActivityTest.photo("t1.png", Color.RED, 400, 300));
        uris.add(SlideActivityTest.photo("t2.png", Color.BLUE, 300, 400));
        ArrayList<String> strings = new ArrayList<>();
        for (Uri u : uris) strings.add(u.toString());
        // the extras GalleryActivity's OK button gives in collage mode
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TemplateCollageActivity.class)
                .putStringArrayListExtra("uris", strings)
                .putParcelableArrayListExtra("uriList", uris)
                .putExtra("image_Number", 2);
        TemplateCollageActivity activity = Robolectric.buildActivity(TemplateCollageActivity.class, intent)
                .setup().visible().get();
        DisplayCollageView display = activity.findViewById(R.id.display_collage);
        for (int i = 0; i < 200 && loaded(display) < 2; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertEquals(2, loaded(display));
        Bitmap first = display.getPuzzle().getLayouts().get(0).getmBitmap();
        assertEquals(Color.RED, first.getPixel(first.getWidth() / 2, first.getHeight() / 2));

        activity.findViewById(R.id.btn_share).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(CroppedBitmapHolder.bitmap);
        // the picture is as wide as the export quality kept in settings
        assertEquals(SysConfig.EXPORT_SIZE, CroppedBitmapHolder.bitmap.getWidth());
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals("mobi.alriro.collagequick.share.ShareActivity", share.getComponent().getClassName());
    }

    /** Cells of the collage holding a picture. */
    private static int loaded(DisplayCollageView display) {
        if (display.getPuzzle() == null) return 0;
        int n = 0;
        List<ImageLayout> layouts = display.getPuzzle().getLayouts();
        for (ImageLayout l : layouts) if (l.getmBitmap() != null) n++;
        return n;
    }
}
