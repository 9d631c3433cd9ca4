/*
 * Contract a billing backend meets for BillingController and VipChecker: price and VIP queries,
 * purchase and restore actions, and connection control. BillingLoader calls setListener before
 * initBill.
 */
package billing;

import android.app.Activity;
import android.content.Context;

public interface BillingManager {
    String getMonthlyPrice();

    String getPremiumPrice();

    String getYearPrice();

    boolean isSupportDevice();

    boolean isVipUser();

    void onClickBuyMonthly(Activity activity);

    void onClickBuyPremium(Activity activity);

    void onClickBuyYear(Activity activity);

    void onClickRestore();

    void initBill(Context context);

    void setListener(BillingListener listener);


    void endConnection();

    void startConnection();
}
