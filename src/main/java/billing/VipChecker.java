/*
 * Answers whether the user is VIP through a shared, lazily created checker. It asks
 * fallbackBilling first, then primaryBilling, and answers false when neither is set.
 */
package billing;

import android.content.Context;

public class VipChecker {

    private Context context;
    private BillingManager primaryBilling;
    private BillingManager fallbackBilling;
    private static VipChecker INSTANCE = null;

    private VipChecker(Context context) {
        this.context = context;
    }

    /**
     * The context from the first call is kept; contexts passed on later calls are ignored.
     */
    public static VipChecker getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new VipChecker(context);
        }
        return INSTANCE;
    }

    public boolean isVip() {
        if (fallbackBilling != null)
            return fallbackBilling.isVipUser();
        if (primaryBilling != null)
            return primaryBilling.isVipUser();
        return false;
    }


}
