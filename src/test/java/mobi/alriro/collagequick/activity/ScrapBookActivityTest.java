package mobi.alriro.collagequick.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

/** J16 scrapbook: shared photos open as scraps. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScrapBookActivityTest {

    @Test
    public void opensWithSharedPhotos() throws Exception {
        ArrayList<Uri> photos = new ArrayList<>();
        photos.add(SlideActivityTest.photo("a.png", Color.RED, 400, 300));
        photos.add(SlideActivityTest.photo("b.png", Color.BLUE, 300, 400));
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/*")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, photos)
                .setClass(RuntimeEnvironment.getApplication(), ScrapBookActivity.class);
        ScrapBookActivity activity = Robolectric.buildActivity(ScrapBookActivity.class, intent).setup().visible().get();
        for (int i = 0; i < 150 && (activity.projectX == null || scraps(activity) < 2); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertNotNull(activity.projectX);
        assertEquals(2, scraps(activity));

        // a sticker picked in the sticker panel joins the page as a third framed picture
        sticker.StickerItemRes res = new sticker.StickerItemRes();
        res.setIconFileName("stickers/amoji/01.png");
        new ScrapBookActivity$28(activity).stickerItemClick(res, 0, 0);
        for (int i = 0; i < 150 && scraps(activity) < 3; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(3, scraps(activity));
    }

    /** The photos standing as scraps (framed pictures) on the page. */
    private static int scraps(ScrapBookActivity activity) {
        int n = 0;
        for (int i = 0; i < activity.projectX.getRootMaterial().getChildSize(); i++) {
            if (activity.projectX.getRootMaterial().getChild(i) instanceof app.material.PipMaterial) n++;
        }
        return n;
    }
}
