/*
 * Runs under Robolectric with the application context and checks two groups of helpers only
 * through their results. The density conversions are pinned at xhdpi. Preference values are
 * written through one helper class and then read back, removed and tested as an unlock flag
 * through other classes, so these classes must keep agreeing on the file name and the key.
 */
package util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import mobi.alriro.collagequick.utils.PreferencesUtil;

/** The rules of the shared helpers: dp conversion by density, and the hand-off through preferences. */
@RunWith(RobolectricTestRunner.class)
public class CommonHelpersTest {

    /**
     * The xhdpi qualifier fixes the display density at 2, and every expected value below is worked
     * out from it.
     */
    @Test
    @Config(qualifiers = "xhdpi")
    public void dpConvertsWithTheDisplayDensity() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(2f, DensityUtils.getDensity(context), 0f);
        assertEquals(20, DensityUtils.dp2px(context, 10));
        // 1.25 dp times 2 is 2.5 px, and the test expects 3, so the conversion rounds a half up
        // rather than truncating.
        assertEquals(3, DensityUtils.dip2px(context, 1.25f));
        assertEquals(10, DensityUtils.px2dip(context, 20));
        assertEquals(8, DensityUtil.dpToPx(context, 4));
    }

    @Test
    public void pickedMediaTravelFromPickerToEditorThroughPreferences() {
        Context context = RuntimeEnvironment.getApplication();
        // The picker writes the count and each item; the editor reads them under other helper names.
        UnlockChecker.putInt(context, "Tag", "gallery_video_info_number_key", 1);
        UnlockChecker.putString(context, "Tag", "gallery_select_video_info_key0", "{\"path\":\"/a.jpg\"}");
        assertEquals(1, PreferenceUtil.getInt(context, "Tag", "gallery_video_info_number_key"));
        assertEquals("{\"path\":\"/a.jpg\"}", PreferencesUtil.get(context, "Tag", "gallery_select_video_info_key0"));
        PreferenceUtil.remove(context, "Tag", "gallery_video_info_number_key");
        // Once the key is removed, the int reads as 0, the default for a missing entry.
        assertEquals(0, UnlockChecker.readInt(context, "Tag", "gallery_video_info_number_key"));
    }

    @Test
    public void aFeatureIsUnlockedOnlyOnceMarked() {
        Context context = RuntimeEnvironment.getApplication();
        assertFalse(UnlockChecker.isUnlocked(context, "menu", "sticker_pack"));
        UnlockChecker.putValue(context, "menu", "sticker_pack", "0");
        // Only the value "1" unlocks the feature; "0" written under the same key still counts as
        // locked.
        assertFalse(UnlockChecker.isUnlocked(context, "menu", "sticker_pack"));
        UnlockChecker.put(context, "menu", "sticker_pack", "1");
        assertTrue(UnlockChecker.isUnlocked(context, "menu", "sticker_pack"));
    }
}
