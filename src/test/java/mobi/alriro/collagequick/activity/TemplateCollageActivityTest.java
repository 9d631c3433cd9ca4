package mobi.alriro.collagequick.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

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

/**
 * J17 template collage: the two picked photos fill the template's cells, laid out between the bars,
 * the frame panel opens over them, share hands the collage on with both photos.
 */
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

        // the collage fills the room between the bars, its photos' layer as large as the background under it
        android.graphics.Rect editor = SlideActivityTest.shown(activity.findViewById(R.id.root_layout));
        android.graphics.Rect area = SlideActivityTest.shown(display);
        assertTrue(area.top > editor.top && area.height() > editor.height() / 2);
        android.graphics.Rect bg = SlideActivityTest.shown(activity.findViewById(R.id.bg_image));
        android.graphics.Rect photos = SlideActivityTest.shown(activity.findViewById(R.id.collage_view));
        assertTrue(bg.contains(photos) && photos.height() * 10 > bg.height() * 9);
        // the frame panel slides up over the collage's foot
        activity.findViewById(R.id.btn_frame).performClick();
        android.view.ViewGroup panels = activity.findViewById(R.id.content_layout);
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        android.graphics.Rect panel = SlideActivityTest.shown(panels.getChildAt(0));
        assertTrue(panel.top > area.top && panel.top < area.bottom && panel.bottom == editor.bottom);
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        activity.findViewById(R.id.btn_share).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(CroppedBitmapHolder.bitmap);
        // the picture is as wide as the export quality kept in settings
        assertEquals(SysConfig.EXPORT_SIZE, CroppedBitmapHolder.bitmap.getWidth());
        // The shared picture holds each cell's photo at the cell's place.
        Bitmap out = CroppedBitmapHolder.bitmap;
        for (int i = 0; i < 2; i++) {
            ImageLayout layout = display.getPuzzle().getLayouts().get(i);
            RectF cell = new RectF();
            layout.getShowLocationRect(cell);
            float scale = out.getWidth() / (float) ((View) layout.getParent()).getWidth();
            assertEquals("cell " + i, i == 0 ? Color.RED : Color.BLUE, out.getPixel((int) (cell.centerX() * scale), (int) (cell.centerY() * scale)));
        }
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
