/*
 * Runs the GIPHY picker in a Robolectric FragmentActivity, with DevServer started before and
 * stopped after the test. The test shows the dialog through GifInstance and waits for the dialog's
 * first RecyclerView to fill. It lays that list out at 1080x1920 so row 0 has a view to click,
 * then waits for the pick callback. Finally it checks the shared state the pick leaves:
 * WhetherShowGif.ShowGif true and one GifStickerRes in GifSwap.resList whose file is non-empty.
 */
package com.fentalix.giphy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalix.giphy.utils.GifInstance;
import com.fentalix.giphy.utils.GifSwap;
import com.fentalix.giphy.utils.WhetherShowGif;

import devserver.DevServer;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import mobi.alriro.ffplayerlib.resource.GifStickerRes;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The editors' GIPHY entry: the picker lists the stand-in's stickers and a picked one is downloaded as a sticker. */
@RunWith(RobolectricTestRunner.class)
public class GifInstanceTest {

    @Before
    public void setUp() {
        DevServer.start();
    }

    @After
    public void tearDown() {
        DevServer.stop();
    }

    /**
     * Idles the main looper and sleeps 50 ms, up to 200 times or about 10 seconds, until the
     * condition holds. A last idle runs anything posted after the final check, before the
     * assertion.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }

    // The first RecyclerView under the view.
    private static RecyclerView list(View view) {
        // Depth-first search: a view that is itself a RecyclerView is returned at once. Otherwise
        // children are searched in order and the first match wins, with null when none is found.
        if (view instanceof RecyclerView) return (RecyclerView) view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                RecyclerView found = list(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void pickedGifBecomesSticker() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AtomicInteger picked = new AtomicInteger();
        // The static flag is reset to false first, so the later assertTrue shows that this pick
        // set it.
        WhetherShowGif.ShowGif = false;
        GifInstance.getInstance().init(activity);
        GifInstance.getInstance().show(activity.getSupportFragmentManager(), picked::incrementAndGet);
        // One idle lets the dialog's fragment transaction run, so findFragmentByTag can find it.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("giphy_dialog");
        RecyclerView results = list(dialog.getView());
        // trending: every sticker of the stand-in
        await(() -> results.getAdapter().getItemCount() > 0);
        // Measures and lays out the list at exactly 1080x1920 so it creates its row views.
        // findViewByPosition(0) below needs row 0 attached before it can be clicked.
        results.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        results.layout(0, 0, 1080, 1920);
        results.getLayoutManager().findViewByPosition(0).performClick();

        await(() -> picked.get() == 1);
        assertTrue(WhetherShowGif.ShowGif);
        // GifSwap.resList is static and holds the picked sticker; exactly one entry is expected
        // after one pick.
        assertEquals(1, GifSwap.resList.size());
        GifStickerRes sticker = (GifStickerRes) GifSwap.resList.get(0);
        assertTrue(new File(sticker.getGifPath()).length() > 0);
    }
}
