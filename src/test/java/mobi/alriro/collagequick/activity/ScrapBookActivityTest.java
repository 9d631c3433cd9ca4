package mobi.alriro.collagequick.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
        mobi.alriro.collagequick.view.VideoPlayViewX play = activity.findViewById(mobi.alriro.collagequick.R.id.video_play_view);
        // also until the player has its touch panel, which a picked sticker is selected on
        for (int i = 0; i < 150 && (activity.projectX == null || scraps(activity) < 2
                || play.getTouchView().getNowPanel() == null); i++) {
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

    /**
     * The scrapbook's shape crop (ScrapCutActivity): a picture cut to the 4:5 frame comes back
     * through the holder with the scrapbook's BG_RESULT code.
     */
    @Test
    public void scrapCutCropsToTheChosenRatio() throws Exception {
        Uri photo = SlideActivityTest.photo("cut.png", Color.GREEN, 400, 300);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScrapCutActivity.class)
                .putExtra("uri", photo.toString())
                .putExtra("ratio", ScrapBookActivity.Ratio.FOURTOFIVE.name());
        ScrapCutActivity cut = Robolectric.buildActivity(ScrapCutActivity.class, intent).setup().visible().get();
        com.isseiaoki.simplecropview.CropImageView crop = cut.findViewById(mobi.alriro.collagequick.R.id.cropImageView);
        for (int i = 0; i < 150 && crop.getCroppedBitmap() == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        holder.CroppedBitmapHolder.bitmap = null;
        cut.findViewById(mobi.alriro.collagequick.R.id.btn_sticker_right).performClick();
        assertTrue(cut.isFinishing());
        assertEquals(ScrapBookActivity.BG_RESULT, shadowOf(cut).getResultCode());
        Bitmap cropped = holder.CroppedBitmapHolder.bitmap;
        assertNotNull(cropped);
        assertEquals(4f / 5f, (float) cropped.getWidth() / cropped.getHeight(), 0.02f);
        assertEquals(Color.GREEN, cropped.getPixel(cropped.getWidth() / 2, cropped.getHeight() / 2));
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
