/*
 * Routes billing queries and purchase actions to a BillingManager through one lazily created
 * shared controller. startBilling must run first: with no manager yet it asks a new BillingLoader
 * to build the primary one, and later calls only re-attach the listener. Each price, support, VIP,
 * buy and restore call prefers fallbackBilling, then primaryBilling, and gives null, false or
 * nothing when neither exists. startConnection and disconnect act on primaryBilling only.
 */
package billing;

import android.app.Activity;
import android.content.Context;

public class BillingController {

    /**
     * Shared controller, created by the first getInstance or initInstance call and kept in this
     * static field afterwards.
     */
    private static BillingController INSTANCE = null;
    /**
     * Set by startBilling; until then getBillingType returns null.
     */
    private BillingLoader loader;
    private BillingManager primaryBilling;
    private BillingManager fallbackBilling;

    private BillingController() {
    }

    public static BillingController getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new BillingController();
        }
        return INSTANCE;
    }

    /**
     * Same as getInstance; the context argument is not used.
     */
    public static BillingController initInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new BillingController();
        }
        return INSTANCE;
    }

    /**
     * Stays null before startBilling, and also when the loader failed to build a manager.
     */
    public BillingType getBillingType() {
        if (loader != null) {
            return loader.getBillingType();
        }
        return null;
    }

    public void disconnect() {
        if (primaryBilling != null)
            primaryBilling.endConnection();
    }


    public BillingManager getBilling() {
        return primaryBilling;
    }


    /**
     * Prices, support and VIP checks share one order: fallback first, then primary. With neither
     * set, prices are null and checks are false.
     */
    public String getMonthlyPrice() {
        if (fallbackBilling != null)
            return fallbackBilling.getMonthlyPrice();
        else if (primaryBilling != null) {
            return primaryBilling.getMonthlyPrice();
        }
        return null;
    }

    public String getPremiumPrice() {
        if (fallbackBilling != null)
            return fallbackBilling.getPremiumPrice();
        else if (primaryBilling != null) {
            return primaryBilling.getPremiumPrice();
        }
        return null;
    }

    public String getYearPrice() {
        if (fallbackBilling != null)
            return fallbackBilling.getYearPrice();
        else if (primaryBilling != null) {
            return primaryBilling.getYearPrice();
        }
        return null;
    }


    public boolean isSupportDevice() {
        if (fallbackBilling != null)
            return fallbackBilling.isSupportDevice();
        else if (primaryBilling != null) {
            return primaryBilling.isSupportDevice();
        }
        return false;
    }

    public boolean isVipUser() {
        if (fallbackBilling != null)
            return fallbackBilling.isVipUser();
        else if (primaryBilling != null) {
            return primaryBilling.isVipUser();
        }
        return false;
    }


    /**
     * Purchase and restore calls are silently dropped when no manager exists, so startBilling must
     * come first.
     */
    public void buyMonthly(Activity activity) {
        if (fallbackBilling != null)
            fallbackBilling.onClickBuyMonthly(activity);
        else if (primaryBilling != null) {
            primaryBilling.onClickBuyMonthly(activity);
        }
    }

    public void buyPremium(Activity activity) {
        if (fallbackBilling != null)
            fallbackBilling.onClickBuyPremium(activity);
        else if (primaryBilling != null) {
            primaryBilling.onClickBuyPremium(activity);
        }
    }

    public void buyYear(Activity activity) {
        if (fallbackBilling != null)
            fallbackBilling.onClickBuyYear(activity);
        else if (primaryBilling != null) {
            primaryBilling.onClickBuyYear(activity);
        }

    }

    public void restore() {
        if (fallbackBilling != null)
            fallbackBilling.onClickRestore();
        else if (primaryBilling != null) {
            primaryBilling.onClickRestore();
        }
    }

    /**
     * A failed build returns null and leaves primaryBilling null, so the next call makes a fresh
     * loader and tries again.
     */
    public void startBilling(Context context, BillingListener listener) {
        if (fallbackBilling != null)
            fallbackBilling.setListener(listener);
        else if (primaryBilling != null) {
            primaryBilling.setListener(listener);
        } else {
            loader = new BillingLoader();
            primaryBilling = loader.createBillingManager(context, listener);
        }
    }

    /**
     * Does nothing until startBilling has produced a primary manager.
     */
    public void startConnection() {
        if (primaryBilling != null) {
            primaryBilling.startConnection();
        }
    }
}
