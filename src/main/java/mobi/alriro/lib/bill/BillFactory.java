/*
 * Builds a billing backend by loading an implementation class by name through reflection, so the
 * app only needs whichever payment module it ships with. Each create method attaches the listener,
 * initializes the instance and records which backend it produced. Any failure, such as the class
 * being absent, yields null.
 */
package mobi.alriro.lib.bill;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class BillFactory {

    /**
     * Set only after a create call succeeds. It stays null until then, and a failed call leaves
     * any earlier value in place.
     */
    private BillType type;

    public BillFactory() {

    }

    /**
     * The loaded class needs a public no-argument constructor and must implement BillInterface,
     * otherwise null is returned. The listener is attached before initBill runs.
     */
    public BillInterface createBill(Context mContext,BillUpdateInterface listener) {
        Class billingClass;
        try {
            billingClass = Class.forName("com.alriro.googlebillng.BillingManger");
            Log.e("setListener", "craeteBillingManger =" + billingClass);
            if (billingClass != null) {
                Object o = billingClass.getConstructor().newInstance();
                if (o instanceof BillInterface) {
                    BillInterface billInterface = (BillInterface) o;
                    billInterface.setListener(listener);
                    billInterface.initBill(mContext);
                    type = BillType.GOOGLE_BILLING;
                    return billInterface;
                }
            }
        } catch (Exception ex) {
        }

        return null;
    }
    /**
     * Works like createBill but also passes the activity to onCheckUpdate right after
     * initialization; the activity is passed on as given, even when it is null.
     */
    public BillInterface createHuaweiBill(Activity activity, Context mContext, BillUpdateInterface listener) {
        Class billingClass;
        try {
            billingClass = Class.forName("com.alriro.huaweipayment.HuaWeiBillingManger");
            if (billingClass != null) {
                Object o = billingClass.getConstructor().newInstance();
                if (o instanceof BillInterface) {
                    BillInterface billInterface = (BillInterface) o;
                    billInterface.setListener(listener);
                    billInterface.initBill(mContext);
                    billInterface.onCheckUpdate(activity);
                    type = BillType.HUAWEI_BILLING;
                    return billInterface;
                }
            }
        } catch (Exception ex) {

        }
        return null;

    }

    public BillType getType() {
        return type;
    }

}
