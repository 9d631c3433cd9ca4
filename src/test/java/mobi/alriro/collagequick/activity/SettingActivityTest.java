/*
 * Robolectric tests that reach the settings screen the way a user does, through the launcher's
 * home screen, rather than building SettingActivity directly. openFromHome starts HomeActivity
 * with the package's launch intent and clicks a home button. next then builds whichever activity
 * that click queued. This lets each test also check which screen the button opens. The tests click
 * rows on the settings screen and check what results: the cache file gone with its toast, the
 * export size stored and set in the static config, and the legal pages' texts.
 */
package mobi.alriro.collagequick.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import mobi.alriro.collagequick.R;
import mobi.alriro.ffplayerlib.player.AppContext;
import util.UnlockChecker;

/** Settings, reached from the home screen, clear the cache, open the legal pages and keep the export quality. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /** Starts the launcher, taps the home button and returns the screen it opened. */
    static Activity openFromHome(int buttonId) {
        Application app = RuntimeEnvironment.getApplication();
        // The manifest's launch intent is passed, so HomeActivity receives the same intent a
        // launcher tap would give it.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, launch).setup().get();
        home.findViewById(buttonId).performClick();
        return next(home);
    }

    /** Builds the activity the given one started last. */
    static Activity next(Activity from) {
        // Robolectric's getNextStartedActivity takes the oldest queued start and removes it, so
        // two clicks followed by two calls read each start in turn. If nothing was started it
        // returns null, and the next line fails with a NullPointerException.
        Intent started = shadowOf(from).getNextStartedActivity();
        try {
            // asSubclass throws ClassCastException when the named class is not an Activity, so
            // only activities reach buildActivity.
            Class<? extends Activity> type = Class.forName(started.getComponent().getClassName())
                    .asSubclass(Activity.class);
            return Robolectric.buildActivity(type, started).setup().get();
        } catch (ClassNotFoundException e) {
            // Wrapped as an AssertionError so the test fails without callers declaring the checked
            // exception.
            throw new AssertionError(e);
        }
    }

    @Test
    public void clearCacheEmptiesTheTempFolder() throws Exception {
        Activity settings = openFromHome(R.id.btn_home_settings);
        assertEquals(SettingActivity.class, settings.getClass());
        // A file is placed in the .tmpb folder under the cache path first, so the clear button has
        // something to delete.
        File tmp = new File(AppContext.cachePath + "/.tmpb");
        tmp.mkdirs();
        File cached = new File(tmp, "frame.png");
        cached.createNewFile();

        settings.findViewById(R.id.setting_btn_clear).performClick();
        // Polls at most 100 times, each a 50 ms sleep plus a main-looper idle, so about 5 s. It
        // stops at the first toast; the asserts below run either way.
        for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertFalse(cached.exists());
        assertEquals(settings.getString(R.string.clean_cache_completed), ShadowToast.getTextOfLatestToast());
    }

    /** The export quality row opens the picker over settings; the size picked is kept in export_size and exports use it. */
    @Test
    public void exportQualityChoiceIsKept() {
        Activity settings = openFromHome(R.id.btn_home_settings);
        View picker = settings.findViewById(R.id.quality_layout);
        settings.findViewById(R.id.setting_btn_quality).performClick();
        ShadowLooper.idleMainLooper();
        // A width above zero shows the picker was laid out, not only marked visible.
        assertTrue(picker.isShown() && settings.findViewById(R.id.radio_middle).getWidth() > 0);
        settings.findViewById(R.id.radio_middle).performClick();
        // The choice is stored as soon as the radio is clicked, before the picker is closed.
        assertEquals(SysConfig.MIDDLE, UnlockChecker.getInt(settings, "export_size", "size"));
        assertEquals(SysConfig.MIDDLE, SysConfig.EXPORT_SIZE);
        // Cancel only hides the picker; the stored size checked above stays.
        settings.findViewById(R.id.btn_quality_cancel).performClick();
        assertFalse(picker.isShown());
    }

    @Test
    public void legalPagesOpen() {
        Activity settings = openFromHome(R.id.btn_home_settings);
        settings.findViewById(R.id.setting_btn_privacy_policy).performClick();
        // Reads the intent the privacy click queued; the terms click below queues the next one.
        Activity privacy = next(settings);
        assertEquals(settings.getString(R.string.privacy_policy),
                ((TextView) privacy.findViewById(R.id.tv_title)).getText().toString());

        settings.findViewById(R.id.setting_btn_terms_of_use).performClick();
        Activity terms = next(settings);
        assertEquals(settings.getString(R.string.terms_of_use_content),
                ((TextView) terms.findViewById(R.id.tv_content)).getText().toString());
    }
}
