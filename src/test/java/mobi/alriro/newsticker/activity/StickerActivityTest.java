/*
 * Walks the app's own navigation from HomeActivity's sticker button, through
 * MoreStickersActivity's emoji category, to StickerActivity. Each Intent that Robolectric records
 * is handed to the next buildActivity by hand. Paid status comes from BillingController's private
 * primaryBilling field, which is replaced by reflection with a Proxy whose boolean methods all
 * return true. The field is set back to null after every test so that each test starts as a new
 * user. The locked case checks the lock, the unlock offer and that confirming picks nothing; the
 * paid case checks where the tick sits, the picked file name and the OK result.
 */
package mobi.alriro.newsticker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import billing.BillingController;
import billing.BillingManager;
import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.activity.HomeActivity;
import mobi.alriro.collagequick.activity.MoreStickersActivity;
import mobi.alriro.newsticker.resources.res.BannerRes;
import mobi.alriro.newsticker.type.StickerTypeEnum;
import pa.StickerData;

/** From the home's sticker store: a store sticker stays locked for a new user; a paid user picks it and gets it back. */
@RunWith(RobolectricTestRunner.class)
public class StickerActivityTest {

    @After
    public void forget() throws Exception {
        // Putting null back removes the paid backend so that it cannot reach the next test.
        setPrimary(null);
    }

    @Test
    public void lockedStickerStaysLockedForNewUser() {
        StickerActivity activity = open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sticker_store_lock).getVisibility());

        tapFirstSticker(activity);
        assertNotNull("the unlock offer pops up", activity.getSupportFragmentManager().findFragmentByTag("unlock_sticker"));

        activity.findViewById(R.id.sticker_store_ok).performClick();
        // StickerData.stickers is a static list, and an empty list means nothing was handed back.
        assertTrue(StickerData.stickers.isEmpty());
    }

    @Test
    public void paidUserPicksSticker() throws Exception {
        // Every boolean-returning BillingManager method answers true and every other method
        // returns null, so each check made through it reads as paid.
        setPrimary((BillingManager) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{BillingManager.class},
                (proxy, method, args) -> method.getReturnType() == boolean.class ? Boolean.TRUE : null));
        StickerActivity activity = open();
        assertEquals(View.GONE, activity.findViewById(R.id.sticker_store_lock).getVisibility());

        tapFirstSticker(activity);
        // the picked sticker's tick shows within its cell
        View cell = ((GridView) activity.findViewById(R.id.sticker_store_grid)).getChildAt(0);
        View tick = cell.findViewById(R.id.item_selected);
        // The tick must be shown and have a width, and its right edge must not pass the cell's
        // width, so it sits inside the cell.
        assertTrue(tick.isShown() && tick.getWidth() > 0 && tick.getRight() <= cell.getWidth());
        activity.findViewById(R.id.sticker_store_ok).performClick();

        assertEquals(1, StickerData.stickers.size());
        // The first emoji in the grid is the one picked, so its image file comes back.
        assertEquals("stickers/emoji/001.png", StickerData.stickers.get(0).getImageFileName());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    // The store's emoji category, reached from the home's sticker store button.
    private static StickerActivity open() {
        Intent start;
        // try-with-resources closes the home controller once its started Intent has been read.
        try (ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup()) {
            home.get().findViewById(R.id.btn_home_stickers).performClick();
            start = Shadows.shadowOf(home.get()).getNextStartedActivity();
        }
        MoreStickersActivity more = Robolectric.buildActivity(MoreStickersActivity.class, start).setup().get();
        GridView categories = more.findViewById(R.id.merge_view);
        int emoji = 0;
        while (((BannerRes) categories.getAdapter().getItem(emoji)).getTypeEnum() != StickerTypeEnum.EMOJI) emoji++;
        categories.performItemClick(null, emoji, emoji);
        // StickerActivity is started for a result, which is why the paid test can read RESULT_OK
        // from it.
        Intent intent = Shadows.shadowOf(more).getNextStartedActivityForResult().intent;
        StickerActivity activity = Robolectric.buildActivity(StickerActivity.class, intent).setup().get();
        // Running the main looper lets any work posted during setup finish before the test looks
        // at the views.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static void tapFirstSticker(StickerActivity activity) {
        GridView grid = activity.findViewById(R.id.sticker_store_grid);
        assertTrue("the emoji category lists its stickers", grid.getAdapter().getCount() > 0);
        // The click is at position 0 with id 0 and no view, which picks the first sticker.
        grid.performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
    }

    /** A test-only billing backend (as in BillingControllerTest) stands for the store's answer. */
    private static void setPrimary(BillingManager billing) throws Exception {
        Field field = BillingController.class.getDeclaredField("primaryBilling");
        // The field is private, so it has to be opened before it can be set.
        field.setAccessible(true);
        field.set(BillingController.getInstance(), billing);
    }
}
