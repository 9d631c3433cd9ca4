package mobi.alriro.lib.rate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import mobi.alriro.collagequick.R;

/** The rate prompt comes up once the use limit is reached, and liking the app leads to the store's review. */
@RunWith(RobolectricTestRunner.class)
public class RateAgentTest {

    @Test
    public void likeOpensReviewFlowOrMarket() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RateAgent.setLimit(1);
        assertTrue(RateAgent.active(activity, new FeedbackHandler() { }));

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        dialog.findViewById(R.id.rate_good_review_rl).performClick();
        ShadowLooper.idleMainLooper();

        // Without the store here the review flow fails and the market link opens instead.
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertTrue(RateAgent.rateAlready(activity));
        assertNotNull(market);
        assertEquals("market://details?id=" + activity.getPackageName(), String.valueOf(market.getData()));
    }
}
