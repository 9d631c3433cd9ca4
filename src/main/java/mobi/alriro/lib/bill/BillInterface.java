/*
 * Sets the contract a billing backend implements so BillHolder and BillFactory can drive it
 * without knowing the payment provider. BillFactory creates implementations reflectively, so they
 * need a public no-argument constructor.
 */
package mobi.alriro.lib.bill;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public interface BillInterface {
    void initBill(Context context);
    void setListener(BillUpdateInterface listener);
    void onDestroy();
    void release();
    void onResume();
    void Activity(Activity activity);

    boolean isSupportDevice();
    /**
     * 是否是付费用户
     */
    boolean isVipUser();
    String getMonthlyPrice();
    String getYearPrice();
    String getPremiumPrice();
    void onClickBuyMonthly(Activity activity);
    void onClickBuyYear(Activity activity);
    void onClickBuyPremium(Activity activity);
    void onClickRedeem(Activity activity);
    void onClickRestore();
    boolean onBillResult(int requestCode, int resultCode, Intent data);
    /**
     * BillFactory calls this only for the Huawei backend, right after initBill.
     */
    void onCheckUpdate(Activity activity);

}
