/*
 * Tests the cutout screen under Robolectric with native graphics: each test shares a solid red
 * PNG, picks a cutout mode, taps cutout, then checks the result code, the "isRect" extra and the
 * saved sticker's pixels. openShared, waitForResult and sticker are called in that order.
 * openShared and waitForResult both poll, because loading and saving finish only after main-looper
 * tasks run.
 */
package mobi.alriro.collagequick.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import cache.CachePathProvider;
import mobi.alriro.collagequick.R;
import mobi.alriro.cutoutlayout.view.CropImageView;

/**
 * Cutout sticker: a picture shared from another app is cut out as a rectangle or along a
 * shape; the screen answers 4097 with the sticker's file name (imageUri) in the scrapbook's cache.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CutoutActivityTest {

    @Test
    public void rectangleCutoutReturnsSticker() throws Exception {
        CutoutActivity activity = openShared();
        activity.findViewById(R.id.btn_cutout).performClick();
        Intent result = waitForResult(activity);

        // The rectangle path reports 1 here; the shape test expects 0, and -1 would mean the extra
        // is missing.
        assertEquals(1, result.getIntExtra("isRect", -1));
        Bitmap sticker = sticker(activity, result);
        // The shared picture is 300 by 200, so equal sides mean the crop was squared rather than
        // the whole picture kept.
        assertEquals(sticker.getWidth(), sticker.getHeight());
        assertEquals(Color.RED, sticker.getPixel(0, 0));
    }

    @Test
    public void shapeCutoutLeavesCornersClear() throws Exception {
        CutoutActivity activity = openShared();
        activity.findViewById(R.id.btn_shape).performClick();
        ViewGroup shapes = activity.findViewById(R.id.cutout_content);
        // the shape strip's first icon: shape/path/1.xml
        ViewGroup row = (ViewGroup) ((ViewGroup) ((ViewGroup) shapes.getChildAt(0)).getChildAt(0)).getChildAt(0);
        row.getChildAt(0).performClick();
        CropImageView crop = activity.findViewById(R.id.crop_image_view);
        // The tap on the icon is what switches the crop to a shape, so this check guards the
        // cutout below.
        assertEquals(CropImageView.CropShape.SHAPE, crop.getCropShape());

        activity.findViewById(R.id.btn_cutout).performClick();
        Intent result = waitForResult(activity);

        assertEquals(0, result.getIntExtra("isRect", -1));
        Bitmap sticker = sticker(activity, result);
        // Outside the shape the sticker is transparent, while the centre keeps the picture's red.
        assertEquals(0, Color.alpha(sticker.getPixel(0, 0)));
        assertEquals(Color.RED, sticker.getPixel(sticker.getWidth() / 2, sticker.getHeight() / 2));
    }

    /** Opens the screen the way another app's "share to" does, with a red picture. */
    private static CutoutActivity openShared() throws Exception {
        File png = new File(RuntimeEnvironment.getApplication().getFilesDir(), "shared.png");
        // A solid colour makes any kept pixel red, so pixel checks do not depend on where the crop
        // falls.
        Bitmap red = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(png)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(Intent.ACTION_SEND).setType("image/png")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(png))
                .setClass(RuntimeEnvironment.getApplication(), CutoutActivity.class);
        CutoutActivity activity = Robolectric.buildActivity(CutoutActivity.class, intent).setup().visible().get();
        CropImageView crop = activity.findViewById(R.id.crop_image_view);
        // Up to 100 tries of 20 ms, about two seconds; the sleep gives other work time, and idling
        // runs tasks queued on the main looper, which does not run on its own here.
        for (int i = 0; i < 100 && crop.getImageBitmap() == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // If the picture never loads, the test fails here rather than on a later click.
        assertNotNull("the shared picture loaded", crop.getImageBitmap());
        return activity;
    }

    private static Intent waitForResult(CutoutActivity activity) throws InterruptedException {
        // The screen finishes once the sticker is saved; the same two-second budget applies before
        // the assertion below fails.
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(activity.isFinishing());
        assertEquals(CutoutActivity.DIY_STICKER_RESULT, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent();
    }

    /** The sticker file the scrapbook reads back from its cache. */
    private static Bitmap sticker(CutoutActivity activity, Intent result) {
        String name = result.getStringExtra("imageUri");
        // The name is read relative to the scrapbook's cache folder, not as a full path.
        assertTrue(name.startsWith("cutout_") && name.endsWith(".png"));
        File file = new File(CachePathProvider.getCachePath(activity), name);
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        assertNotNull(bitmap);
        return bitmap;
    }
}
