/*
 * Checks the billing singleton's VIP answer in two ways. Started on the test application, it loads
 * the Play Billing backend and reports a user who has not paid. With a stub backend forced into
 * its private primaryBilling field, it reports a VIP user. Both tests expect VipManager to give
 * the same answer as the controller. The reflection helper serves both the paid test and the
 * cleanup, and the cleanup runs after every test because the controller is one shared instance.
 */
package billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;

import vip.VipManager;

/** Without the store a new user stays unpaid; only a paid backend makes the user VIP. */
@RunWith(RobolectricTestRunner.class)
public class BillingControllerTest {

    /**
     * Puts primaryBilling back to null, so the paid stub set by one test does not carry over to
     * the next through the shared instance.
     */
    @After
    public void forget() throws Exception {
        setPrimary(null);
    }

    @Test
    public void newUserIsNotVip() {
        BillingController controller = BillingController.getInstance();
        // No listener is passed. Idling the main looper afterwards runs any startup work posted
        // there before the checks read the state.
        controller.startBilling(RuntimeEnvironment.getApplication(), null);
        ShadowLooper.idleMainLooper();

        assertNotNull("the Play Billing backend is loaded", controller.getBilling());
        assertEquals(BillingType.GOOGLE_BILLING, controller.getBillingType());
        assertFalse(controller.isVipUser());
        assertFalse(VipManager.getInstance().isVip());
    }

    @Test
    public void paidStateMakesVip() throws Exception {
        setPrimary(new PaidBilling());
        assertTrue(BillingController.getInstance().isVipUser());
        assertTrue(VipManager.getInstance().isVip());
    }

    /**
     * Writes straight into the private field without going through startBilling, so the paid case
     * needs no store connection.
     */
    private static void setPrimary(BillingManager billing) throws Exception {
        Field field = BillingController.class.getDeclaredField("primaryBilling");
        field.setAccessible(true);
        field.set(BillingController.getInstance(), billing);
    }

    /** Test-only backend that reports a paid user. */
    private static class PaidBilling implements BillingManager {
        public String getMonthlyPrice() { return null; }
        public String getPremiumPrice() { return null; }
        public String getYearPrice() { return null; }
        public boolean isSupportDevice() { return true; }
        public boolean isVipUser() { return true; }
        public void onClickBuyMonthly(Activity activity) { }
        public void onClickBuyPremium(Activity activity) { }
        public void onClickBuyYear(Activity activity) { }
        public void onClickRestore() { }
        public void initBill(Context context) { }
        public void setListener(BillingListener listener) { }
        public void endConnection() { }
        public void startConnection() { }
    }
}
