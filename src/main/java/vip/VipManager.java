package vip;

import android.content.Context;

import billing.BillingController;

/**
 * Answers whether the user has paid, for the screens that hide ads and the watermark or open
 * paid material. The answer is the store's, as BillingController holds it.
 */
public class VipManager {

    private static VipManager instance;

    private VipManager() {
    }

    /** The same object as getInstance(); the context is not needed. */
    public static VipManager getInstance(Context context) {
        return getInstance();
    }

    public static synchronized VipManager getInstance() {
        if (instance == null) {
            instance = new VipManager();
        }
        return instance;
    }

    /** True only while the billing backend reports a paid user. */
    public boolean isVip() {
        return BillingController.getInstance().isVipUser();
    }
}
