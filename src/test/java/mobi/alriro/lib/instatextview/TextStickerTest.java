/*
 * Three Robolectric tests with native graphics cover the text-sticker stack. The first renders a
 * two-line TextDrawer, in an asset font with a red fill and a blue border, into a
 * StickerCanvasView and counts the exact red and blue pixels of the result. The second starts
 * DevServer, downloads the texture groups and then reloads the text textures from them. The third
 * sends a drag, a second finger going down and up, and a further drag, then checks that the
 * sticker's centre followed only the first finger. The canvas views are measured and laid out by
 * hand at 600 x 400 because no window lays them out.
 */
package mobi.alriro.lib.instatextview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import mobi.alriro.lib.instatextview.text.TextDrawer;
import mobi.alriro.lib.instatextview.textview.ShowTextStickerView;
import mobi.alriro.lib.sticker.core.StickerRenderable;
import mobi.alriro.lib.sticker.view.StickerCanvasView;
import mobi.alriro.systextlib.src.FontRes;
import mobi.alriro.systextlib.src.TextFontManager;
import mobi.alriro.systextlib.src.TextTextureManager;
import mobi.alriro.systextlib.src.TextureGroupManager;

import devserver.DevServer;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** A text sticker draws its text, in an asset font with its colour and stroke, onto the sticker canvas. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextStickerTest {

    @Test
    public void textStickerDrawsItsText() {
        Context context = RuntimeEnvironment.getApplication();
        // The font is looked up by its asset path, and a null result means it is not in the
        // manager's list.
        FontRes font = TextFontManager.getInstance(context).getRes("font/01_arial_bold.ttf");
        assertNotNull("the asset font is listed", font);
        assertNotNull(font.getFontTypeface());

        TextDrawer drawer = new TextDrawer(context, "Hello\nworld");
        drawer.setTypeface(font.getFontTypeface());
        drawer.setTextSize(48);
        drawer.setColor(Color.RED);
        drawer.setBorder(3, Color.BLUE);

        StickerCanvasView canvasView = new StickerCanvasView(context);
        canvasView.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        canvasView.layout(0, 0, 600, 400);
        canvasView.startRender();
        ShowTextStickerView showTextView = new ShowTextStickerView(context);
        showTextView.setStickerCanvasView(canvasView);
        // Adding the drawer places it on the canvas as a sticker, and the count confirms there is
        // exactly one.
        showTextView.addTextView(drawer);
        assertEquals(1, showTextView.getStickerCount());

        Bitmap bitmap = canvasView.getResultBitmap();
        int red = 0, blue = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int p = bitmap.getPixel(x, y);
                // Only exact ARGB matches are counted, so anti-aliased edge pixels that blend red
                // and blue do not count. Reaching 100 of each needs solid filled and stroked
                // areas.
                if (p == Color.RED) red++;
                if (p == Color.BLUE) blue++;
            }
        }
        assertTrue("the letters are filled in the text colour", red > 100);
        assertTrue("the letters carry their stroke", blue > 100);
        // The "\n" gives two lines, so the content rect must be taller than one line's text size
        // of 48.
        assertTrue(drawer.getTextContentRect().height() > drawer.getTextSize());
    }

    @Test
    public void textureGroupsDownloadFromTheMaterialHost() throws Exception {
        DevServer.start();
        Context context = RuntimeEnvironment.getApplication();
        TextureGroupManager groups = TextureGroupManager.getInstance(context);
        assertTrue(groups.getCount() > 0);
        CountDownLatch done = new CountDownLatch(1);
        // download reports through a callback, and the latch lets the test wait up to 20 s for it.
        groups.download(done::countDown);
        assertTrue(done.await(20, TimeUnit.SECONDS));
        assertTrue(groups.isFileDownloaded(groups.getRes(0)));

        TextTextureManager textures = TextTextureManager.getInstance(context);
        // The texture count of 2 is expected only after the groups above have downloaded.
        textures.retryLoadTexture(null);
        assertEquals(2, textures.getCount());
        Bitmap texture = ((mobi.alriro.lib.instatextview.resource.TextureRes) textures.getRes(0)).getLocalImageBitmap();
        assertNotNull(texture);
    }

    @Test
    public void stickerKeepsItsPlaceWhenOneFingerOfAPinchLifts() {
        Context context = RuntimeEnvironment.getApplication();
        StickerCanvasView canvasView = new StickerCanvasView(context);
        canvasView.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        canvasView.layout(0, 0, 600, 400);
        ShowTextStickerView showTextView = new ShowTextStickerView(context);
        showTextView.setStickerCanvasView(canvasView);
        TextDrawer drawer = new TextDrawer(context, "Hello world");
        drawer.setTextSize(48);
        showTextView.addTextView(drawer);
        // The current sticker is the one just added, so its centre is where the touches below
        // land.
        StickerRenderable sticker = canvasView.getCurrentStickerRenderable();
        float[] c = sticker.getCanvasCentre();

        // Drag 20 px, add a second finger, lift it, and drag the first one 10 px more.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        touch(canvasView, MotionEvent.ACTION_DOWN, c[0], c[1]);
        touch(canvasView, MotionEvent.ACTION_MOVE, c[0] + 20, c[1]);
        touch(canvasView, MotionEvent.ACTION_POINTER_DOWN | second, c[0] + 20, c[1], c[0] + 20, c[1] + 100);
        // After the second finger lifts, the first finger's next move must carry the drag on from
        // +20 to +30 without a jump; the check allows 0.5 px.
        touch(canvasView, MotionEvent.ACTION_POINTER_UP | second, c[0] + 20, c[1], c[0] + 20, c[1] + 100);
        touch(canvasView, MotionEvent.ACTION_MOVE, c[0] + 30, c[1]);

        assertEquals(c[0] + 30, sticker.getCanvasCentre()[0], 0.5f);
    }

    /**
     * Builds a multi-pointer event from (x, y) pairs, giving each pointer its index as its id.
     */
    private static void touch(View view, int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // The down and event times are 0, the meta and button states are 0 and the x and y
        // precision is 1. The view's onTouchEvent is called directly rather than through dispatch.
        view.onTouchEvent(MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }
}
