/*
 * Gives the whole process one access point to the billing backend and forwards each purchase or
 * query call to it. Up to two backends can be held, one from createHuaweiBill and one from
 * createBill. Each forwarding method uses the Huawei one when present, else the Google one, else
 * returns false or null or does nothing. Backends are created lazily by setListener or
 * setHuaweiListener, so nothing reaches a backend before one of those is called. setActivity has
 * to run before setHuaweiListener, because the stored activity is handed to the Huawei backend
 * when it is created.
 */
package mobi.alriro.lib.bill;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class BillHolder {
    private BillFactory billFactory;
    private BillInterface billInterface;
    private BillInterface billHuaweiInterface;
    private Context mContext;
    private static BillHolder manager;
    private Activity mActivity;


    /**
     * Lazily creates the singleton. The Context from the first call is kept for the life of the
     * process, and the argument of every later call is ignored.
     */
    public static BillHolder getInstance(Context mContext){
        if(manager == null){
            manager = new BillHolder(mContext);
        }
        return manager;
    }

    private BillHolder(Context mContext){
        this.mContext = mContext;

    }

    public void setActivity(Activity mactivity){
        this.mActivity = mactivity;

    }

    /**
     * Reports the type of the most recent factory, and each creation attempt makes a new factory.
     * Example: setListener succeeds and records GOOGLE_BILLING, then setHuaweiListener finds no
     * Huawei class; this now returns null while calls still go to the Google backend.
     */
    public BillType billType() {
        if (billFactory != null) {
            return billFactory.getType();
        }
        return null;
    }

    public void Activity(Activity activity){
        if (billHuaweiInterface != null) {
            billHuaweiInterface.Activity(activity);
        } else  if (billInterface != null) {
            billInterface.Activity(activity);
        }
    }

    /**
     * Returns false when no backend has been created yet.
     */
    public boolean isSupportDevice(){
        if (billHuaweiInterface != null) {
           return billHuaweiInterface.isSupportDevice();
        } else  if (billInterface != null) {
          return   billInterface.isSupportDevice();
        }
        return false;
    }

    /**
     * 是否是付费用户
     */
    public boolean isVipUser(){
        if (billHuaweiInterface != null) {
           return billHuaweiInterface.isVipUser();
        } else  if (billInterface != null) {
         return   billInterface.isVipUser();
        }
        return  false;

    }

    /**
     * Null means either that no backend exists or that the backend returned null.
     */
    public String getMonthlyPrice(){
        if (billHuaweiInterface != null) {
           return billHuaweiInterface.getMonthlyPrice();
        } else  if (billInterface != null) {
            return billInterface.getMonthlyPrice();
        }
         return null;

    }
    public String getYearPrice(){
        if (billHuaweiInterface != null) {
           return billHuaweiInterface.getYearPrice();
        } else  if (billInterface != null) {
           return  billInterface.getYearPrice();
        }
        return  null;

    }

    public String getPremiumPrice(){
        if (billHuaweiInterface != null) {
           return billHuaweiInterface.getPremiumPrice();
        } else  if (billInterface != null) {
        return    billInterface.getPremiumPrice();
        }
        return  null;


    }
    public void onClickBuyMonthly (Activity activity){
        if (billHuaweiInterface != null) {
            billHuaweiInterface.onClickBuyMonthly(activity);
        } else  if (billInterface != null) {
            billInterface.onClickBuyMonthly(activity);
        }
    }
    public void onClickBuyYear (Activity activity){
        if (billHuaweiInterface != null) {
            billHuaweiInterface.onClickBuyYear(activity);
        } else  if (billInterface != null) {
            billInterface.onClickBuyYear(activity);
        }
    }
    public void onClickBuyPremium(Activity activity){
        if (billHuaweiInterface != null) {
            billHuaweiInterface.onClickBuyPremium(activity);
        } else  if (billInterface != null) {
            billInterface.onClickBuyPremium(activity);
        }

    }
    public void onClickRedeem(Activity activity){
        if (billHuaweiInterface != null) {
            billHuaweiInterface.onClickRedeem(activity);
        } else  if (billInterface != null) {
            billInterface.onClickRedeem(activity);
        }
    }
    public void onClickRestore(){
        if (billHuaweiInterface != null) {
            billHuaweiInterface.onClickRestore();
        } else  if (billInterface != null) {
            billInterface.onClickRestore();
        }
    }

    /**
     * Forwards the activity result values unchanged and returns false when no backend exists.
     */
    public boolean onBillResult(int requestCode, int resultCode, Intent data){
        if (billHuaweiInterface != null) {
            return billHuaweiInterface.onBillResult(requestCode,resultCode,data);
        } else  if (billInterface != null) {
           return billInterface.onBillResult(requestCode,resultCode,data);
        }
        return false;

    }
    /**
     * If a backend exists, only its listener is replaced. Otherwise this tries to create the
     * Google backend with the listener. If creation fails, billInterface stays null and the next
     * call tries again. While a Huawei backend exists, the Google side is left untouched.
     */
    public void setListener(BillUpdateInterface listener){
        if (billHuaweiInterface != null) {
            Log.e("setListener","billHuaweiInterface");
            billHuaweiInterface.setListener(listener);
        } else  if (billInterface != null) {
            Log.e("setListener","billInterface");
        billInterface.setListener(listener);
        } else {
            billFactory = new BillFactory();
            Log.e("setListener","googlebillng");

            billInterface = billFactory.createBill(mContext,listener);
            Log.e("setListener","billInterface ="+billInterface);

        }
    }

     /**
      * Creates the Huawei backend only when none exists, even if a Google backend is already held.
      * After that, the Huawei one takes precedence in every forwarding method.
      */
     public void setHuaweiListener(BillUpdateInterface listener){
        if (billHuaweiInterface != null) {
            billHuaweiInterface.setListener(listener);
        } else {
            billFactory = new BillFactory();
            billHuaweiInterface = billFactory.createHuaweiBill(mActivity, mContext, listener);
        }
    }

}
