/*
 * Builds the Google billing manager by reflection through BillingManger's no-argument constructor,
 * wires in the listener and records which billing type was created.
 */
package billing;

import android.content.Context;
import android.util.Log;

import com.alriro.googlebillng.BillingManger;

import java.lang.reflect.Constructor;

public class BillingLoader {
    private BillingType billing;

    /**
     * On success the listener is set before initBill runs, and billing becomes GOOGLE_BILLING. Any
     * exception, or an object that is not a BillingManager, yields null and leaves billing
     * unchanged.
     */
    public BillingManager createBillingManager(Context context, BillingListener listener) {
        try {
            String sku = BillingManger.SKU_INFINITE_GAS_MONTHLY;

            Constructor constructor = null;
            BillingManager fragment = null;
            Class clazz = null;

            Log.e("setListener", "craeteBillingManger =" + BillingManger.class);

            // The Google billing implementation is created reflectively.
            clazz = BillingManger.class;
            constructor = clazz.getConstructor(new Class[]{});
            Object object = constructor.newInstance(new Object[]{});
            if (object instanceof BillingManager) {
                fragment = (BillingManager) object;
                fragment.setListener(listener);
                fragment.initBill(context);
                billing =  BillingType.GOOGLE_BILLING;
                return fragment;
            }
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * Null until createBillingManager has succeeded once.
     */
    public BillingType getBillingType() {
        return billing;
    }
}
