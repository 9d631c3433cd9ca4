package mobi.alriro.collagequick.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import billing.BillingController;
import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.album.MediaManageActivityTest;
import mobi.alriro.collagequick.widget.NoGooglePlayDialog;

/** The Pro screen offers the plans, and buying without the store leaves the user unpaid. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RecommendProActivityTest {

    @Test
    public void buyingWithoutStoreStaysUnpaid() {
        // Home -> settings -> free trial opens the Pro screen.
        Activity settings = SettingActivityTest.openFromHome(R.id.btn_home_settings);
        assertTrue(MediaManageActivityTest.belowBar(settings, R.id.btn_free_trial));
        settings.findViewById(R.id.btn_free_trial).performClick();
        Activity pro = SettingActivityTest.next(settings);
        assertTrue(pro instanceof RecommendProActivity);
        ShadowLooper.idleMainLooper();
        // No store answers with prices, so the screen shows its own.
        assertTrue(((TextView) pro.findViewById(R.id.tv_month)).getText().toString().startsWith("$1.99"));
        // The three plans show on a phone's screen, sized, and no action bar covers them.
        for (int id : new int[]{R.id.btn_month, R.id.btn_year, R.id.btn_one_time}) {
            assertTrue(MediaManageActivityTest.belowBar(pro, id));
        }

        pro.findViewById(R.id.btn_month).performClick();
        ShadowLooper.idleMainLooper();

        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue("says the store is missing", shown instanceof NoGooglePlayDialog);
        assertFalse(BillingController.getInstance().isVipUser());
        assertFalse(pro.isFinishing());

        pro.findViewById(R.id.tv_privacy_policy).performClick();
        assertTrue(shadowOf(pro).getNextStartedActivity().getComponent().getClassName()
                .endsWith("PrivacyPolicyActivity"));
    }
}
