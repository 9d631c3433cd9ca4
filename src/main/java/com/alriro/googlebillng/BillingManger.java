/*
 * Sells one lifetime in-app product and two subscriptions through the Play Billing client, and
 * keeps the last verified purchase JSON in shared preferences, encrypted with a Tink AEAD, so VIP
 * status can still be judged offline. initBill must run first: it stores the context, builds the
 * AEAD and the product lists, and starts connecting. A successful setup then loads prices and
 * replays owned purchases through processPurchaseList and setSkuStateFromPurchase. Buying goes
 * payProduct, then pay, then launchBillingFlow, and the result comes back to the purchases
 * listener built in createClient, which verifies, stores, acknowledges and logs analytics. The VIP
 * and support flags, the prices and the static connection flag are shared across all these async
 * callbacks, and the BillUpdateInterface listener is told of changes; a remote order service is
 * asked over OkHttp whether an in-app order can be consumed.
 */
package com.alriro.googlebillng;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresPermission;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;
import com.alriro.googlebillng.bean.OrderDetails;
import com.alriro.googlebillng.bean.OrderState;
import com.alriro.googlebillng.utils.Security;
import com.alriro.googlebillng.utils.SharedPreferencesUtils;
import com.google.crypto.tink.Aead;
import com.google.crypto.tink.Config;
import com.google.crypto.tink.KeysetHandle;
import com.google.crypto.tink.aead.AeadKeyTemplates;
import com.google.crypto.tink.config.TinkConfig;
import com.google.crypto.tink.integration.android.AndroidKeysetManager;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import billing.BillingListener;
import billing.BillingManager;
import mobi.alriro.lib.bill.BillInterface;
import mobi.alriro.lib.bill.BillUpdateInterface;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 类的功能描述:Google Play 内购与订阅管理
 */
public class BillingManger implements BillInterface, BillingManager, BillingClientStateListener {

    /**
     * Passed as the type argument of consumePuchase; only consumeDelay turns on the 5-second retry
     * through queryAndConsumePurchase when the store reports a server error.
     */
    private final int consumeImmediately = 0;
    private final int consumeDelay = 1;
    /**
     * These product IDs drive the detail queries in createProduct, the expiry rules in
     * checkVipByProductType and the price lookup in getPriceInfoForProduct, so the three must
     * match the store's IDs exactly.
     */
    public static final String SKU_PREMIUM = "2023_quick_grid_vip";
    public static final String SKU_GAS = "material";
    public static final String SKU_INFINITE_GAS_MONTHLY = "quickgrid_month" ;
    public static final String SKU_INFINITE_GAS_YEARLY = "quickgrid_year";

    /**
     * Replays owned purchases of both types through handlePurchase, which checks the signature,
     * grants VIP and saves the JSON. The queries are sent straight after connectionService starts
     * connecting, not after onBillingSetupFinished.
     */
    @Override
    public void onClickRestore() {
        if (!mIsServiceConnected) {
            connectionService();
        }

        if (billingClient == null) {
            return;
        }

        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                (billingResult, list) -> {
                    // A purchase that is not PURCHASED leaves state unchanged, because
                    // handlePurchase returns false for it without touching the flags.
                    for (final Purchase purchase : list) {
                        handlePurchase(purchase);
                    }
                    if (listener != null) {
                        listener.updateUI();
                    }
                });

        // The subscription query runs independently of the in-app one, so the two callbacks may
        // finish in either order and updateUI is called once for each.
        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(),
                (billingResult, list) -> {
                    for (final Purchase purchase : list) {
                        handlePurchase(purchase);
                    }
                    if (listener != null) {
                        listener.updateUI();
                    }
                });
    }

    /**
     * No flow starts when the user is already VIP, because payProduct and pay both return early in
     * that case.
     */
    @Override
    public void onClickBuyYear(Activity activity) {
        payProduct(SKU_INFINITE_GAS_YEARLY, BillingClient.ProductType.SUBS,activity);
    }

    public void onCheckUpdate(Activity activity) {

    }

    @Override
    public String getMonthlyPrice() {
        return monthPrice;
    }

    @Override
    public String getYearPrice() {
        return yearPrice;
    }

    @Override
    public void onClickBuyMonthly(Activity activity) {
        payProduct(SKU_INFINITE_GAS_MONTHLY, BillingClient.ProductType.SUBS, activity);
    }

    @Override
    public String getPremiumPrice() {
        return premiumPrice;
    }

    public String getIntroductoryYearPrice() {
        return introductoryYearPrice;
    }

    @Override
    public void onClickBuyPremium(Activity activity) {
        payProduct(SKU_PREMIUM, BillingClient.ProductType.INAPP, activity);
    }

    @Override
    public boolean isSupportDevice() {
        return isSupportDevice;
    }

    @Override
    public boolean isVipUser() {
        return isVIPUser();
    }

    @Override
    public void setListener(BillUpdateInterface listener) {
        this.listener = listener;
    }

    /** BillingLoader's form of setListener: a BillingListener is a BillUpdateInterface. */
    @Override
    public void setListener(BillingListener listener) {
        this.listener = listener;
    }

    public void onClickRedeem(Activity activity) {

    }

    public void Activity(Activity activity) {

    }

    /**
     * Order matters: the context is needed by the keyset manager and the client, and the AEAD must
     * exist before checkIsPro, because the offline branch of connectionService decrypts the cached
     * purchase with it. A keystore failure in initAead surfaces here as a RuntimeException.
     */
    @Override
    @RequiresPermission(allOf = {Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.WAKE_LOCK})
    public void initBill(Context mContext) {
        this.mContext = mContext;
        initAead();
        createProduct();
        checkIsPro();
        firebaseAnalytics = FirebaseAnalytics.getInstance(this.mContext);
    }

    @Override
    public void startConnection() {
        // Reconnects only while the static flag says no connection; the result still arrives
        // asynchronously in onBillingSetupFinished.
        if(!mIsServiceConnected){
            connectionService();
        }

    }

    @Override
    public void endConnection() {
        // Dropping the client as well makes the next connectionService build a fresh one through
        // createClient, since an ended BillingClient is not reused here.
        if (billingClient != null && mIsServiceConnected) {
            billingClient.endConnection();
            mIsServiceConnected = false;
            billingClient = null;
        }
    }

    public void onResume() {
    }

    /** BillInterface's release: ends the store connection as onDestroy does. */
    public void release() {
        onDestroy();
    }

    /**
     * Ends the connection only if one is up, then releases the client; later operations find
     * billingClient null and return or rebuild it.
     */
    public void onDestroy() {
        if(billingClient != null){
            if (mIsServiceConnected) {
                billingClient.endConnection();
            }
        }
        billingClient = null;
    }


    /**
     * Always reports the activity result as unhandled; purchase outcomes reach this class through
     * the purchases listener set in createClient instead.
     */
    public boolean onBillResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /**
     * The Tink keyset is kept under TINK_KEYSET_NAME in the PREF_FILE_NAME preferences and wrapped
     * by the Android Keystore master key at MASTER_KEY_URI; changing any of these three loses
     * access to the existing keyset.
     */
    private final static String MASTER_KEY_URI = "android-keystore://my_moive_master_key";
    private final static String TINK_KEYSET_NAME = "my_moive_keyset";
    private final static String PREF_FILE_NAME = "my_moive_pref";
    /**
     * Set once by initAead and passed to every SharedPreferencesUtils read and write of the cached
     * purchase JSON.
     */
    public Aead aead;

    /**
     * 10 × 60 × 1000 = 600,000 ms; isRecentPurchase accepts a purchase whose time lies within this
     * distance of the current clock, in either direction.
     */
    private static final long RECENT_PURCHASE_THRESHOLD_MS = 10 * 60 * 1000L; // 10 minutes

    private static final String TAG = "BillingManager";
    private BillingClient billingClient;
    private Context mContext;
    /**
     * Static, so every instance of this class shares it; it turns true only on a successful setup
     * and false on disconnect or endConnection, and most entry points reconnect while it is false.
     */
    private static boolean mIsServiceConnected = false;
    private boolean isSupportDevice = false;
    private boolean isVIPUser = false;
    /**
     * Built by createProduct: the in-app list holds SKU_PREMIUM and the subscription list holds
     * the monthly and yearly products, one detail query per list.
     */
    private List<QueryProductDetailsParams.Product> knownInappSKUs;
    private List<QueryProductDetailsParams.Product> knownSubscriptionSKUs;
    private BillUpdateInterface listener;
    private String premiumPrice;
    private String monthPrice;
    private String yearPrice;
    private String price = "$0.99";
    private String introductoryYearPrice;
    private BuyErrorListener buyErrorListener;
    private FirebaseAnalytics firebaseAnalytics;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs this object, so
     * work posted from OkHttp threads and delayed retries run on that thread.
     */
    private Handler handler = new Handler();

    /**
     * The trailing L matters: 1000×60×60×24 = 86,400,000 fits in an int, and multiplying by 30L
     * makes the product long, giving 2,592,000,000 ms, which would overflow an int.
     */
    private final long monthTime = 1000 * 60 * 60 * 24 * 30L;
    /**
     * 86,400,000 × 365 = 31,536,000,000 ms, used by checkVipByProductType as a fixed yearly
     * validity window.
     */
    private final long yearTime = 1000 * 60 * 60 * 24 * 365L;

    /**
     * Keeps VIP features working while the store is unreachable if the cached purchase is still
     * valid, then clears the connection flag so the next operation reconnects; nothing reconnects
     * from here.
     */
    @Override
    public void onBillingServiceDisconnected() {
        if(checkLocalVipState()){
            setSupportDevice(true);
            setVIPUser(true);
        }

        mIsServiceConnected = false;
    }

    /**
     * Ignores the result when the client has already been released. On OK it marks the connection,
     * loads prices and replays owned purchases; on any other code it marks the device unsupported
     * but leaves the VIP flag as it was.
     */
    @Override
    public void onBillingSetupFinished(@NonNull BillingResult billingResult) {


        if (billingClient != null) {
            Log.e("onBillingSetupFinished","Message"+billingResult.getDebugMessage()
                    +" ------------billingResult = "+ billingResult.getResponseCode());
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                mIsServiceConnected = true;
                setSupportDevice(true);
                queryProductPremium();
                refreshPurchasesAsync();
            } else {
                setSupportDevice(false);
                if (listener != null) {
                    listener.updateUI();
                }
            }

        }

    }

    /**
     * Must run before setup finishes, because queryProductPremium reads both lists; initBill calls
     * it before checkIsPro starts the connection.
     */
    private void createProduct() {
        knownInappSKUs = new ArrayList<>();
        QueryProductDetailsParams.Product premium
            = QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(SKU_PREMIUM)
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build();

        knownInappSKUs.add(premium);

        knownSubscriptionSKUs = new ArrayList<>();
        QueryProductDetailsParams.Product monthlyProduct
            = QueryProductDetailsParams.Product.newBuilder()
                .setProductId(SKU_INFINITE_GAS_MONTHLY)
        .setProductType(BillingClient.ProductType.SUBS)
        .build();


        QueryProductDetailsParams.Product yearlyProduct
                    = QueryProductDetailsParams.Product.newBuilder()
                .setProductId(SKU_INFINITE_GAS_YEARLY)
        .setProductType(BillingClient.ProductType.SUBS)
        .build();

        knownSubscriptionSKUs.add(monthlyProduct);
        knownSubscriptionSKUs.add(yearlyProduct);
    }


    /**
     * Builds the AEAD only once per instance; registering the Tink config must come before asking
     * the keyset handle for an Aead primitive.
     */
    private void initAead() {

        if(aead == null){
            try {
                Config.register(TinkConfig.TINK_1_0_0);
                KeysetHandle keysetHandle = getOrGenerateNewKeysetHandle();
                aead = keysetHandle.getPrimitive(Aead.class);

            } catch (GeneralSecurityException | IOException e) {
                // Key store or keyset failures abort initBill instead of leaving aead null, which
                // later reads and writes of the cache depend on.
                throw new RuntimeException(e);
            }
        }


    }

    /**
     * The keyset manager reads the keyset from shared preferences, or generates an AES256-GCM
     * keyset when none exists, with the keyset encrypted under the Keystore master key.
     */
    private KeysetHandle getOrGenerateNewKeysetHandle() throws IOException, GeneralSecurityException {
        AndroidKeysetManager keysetManager = new AndroidKeysetManager.Builder()
                .withSharedPref(mContext, TINK_KEYSET_NAME, PREF_FILE_NAME)
                .withKeyTemplate(AeadKeyTemplates.AES256_GCM)
                .withMasterKeyUri(MASTER_KEY_URI)
                .build();
        return keysetManager.getKeysetHandle();
    }

    /**
     * Returns true only when a new record was written; duplicates, empty input and exceptions
     * return false. That result gates the purchase analytics in createClient's listener.
     * Synchronized so concurrent billing callbacks cannot interleave their read, compare and write
     * of the one cached record.
     */
    private synchronized boolean saveJson(String jsonString) {

        if (TextUtils.isEmpty(jsonString)) {
            Log.e(TAG, "saveJson: input json is empty");
            return false;
        }

        try {
            OrderDetails parseOrderDetails = OrderDetails.jsonToParseOrderDetails(jsonString);
            // JSON that cannot be parsed is stored as it is and counted as new, so it can still
            // trigger analytics once.
            if (parseOrderDetails == null) {
                // 解析失败时也先保存原始JSON（向兼容原有逻辑可接受丢失元信息）
                SharedPreferencesUtils.saveJson(mContext, jsonString, aead);
                return true;
            }

            String currentOrderId = parseOrderDetails.getOrderId();
            String currentProductId = parseOrderDetails.getProductId();
            long currentPurchaseTime = parseOrderDetails.getPurchaseTime();

            // Compares only against the single string getJson returns, so a duplicate is detected
            // only against the most recently stored purchase.
            String saved = SharedPreferencesUtils.getJson(mContext, aead);
            if (!TextUtils.isEmpty(saved)) {
                OrderDetails savedParseOrderDetails = OrderDetails.jsonToParseOrderDetails(saved);
                if (savedParseOrderDetails != null) {
                    String savedOrderId = savedParseOrderDetails.getOrderId();
                    String savedProductId = savedParseOrderDetails.getProductId();
                    long savedPurchaseTime = savedParseOrderDetails.getPurchaseTime();

                    // Same non-empty order ID as the stored record means the purchase is already
                    // recorded: nothing is written and false is returned.
                    if (!TextUtils.isEmpty(currentOrderId)
                            && currentOrderId.equals(savedOrderId)) {
                        // Analytics 判定基于是否存在新交易，但禁止重复存储
                        return false;
                    }

                    // Fallback when the order ID does not match or is empty: the same product ID
                    // with the same positive purchase time, for example both 5000, also counts as
                    // a duplicate. A purchase time of 0 never matches here.
                    if (!TextUtils.isEmpty(currentProductId)
                            && currentProductId.equals(savedProductId)
                            && currentPurchaseTime > 0
                            && currentPurchaseTime == savedPurchaseTime) {
                        // Analytics 判定基于是否存在新交易，但禁止重复存储
                        return false;
                    }
                }
            }

            // Reached when nothing is stored, the stored JSON cannot be parsed, or the stored
            // record differs; the new JSON replaces it.
            SharedPreferencesUtils.saveJson(mContext, jsonString, aead);
            // 本地无存储视为未记录过事件，允许 Analytics 记录一次
            return true;
        } catch (Exception e) {
            Log.e(TAG, "saveJson failed", e);
            return false;
        }
    }

    /**
     * Only a PURCHASED purchase with a valid signature grants VIP. VIP is granted even when
     * saveJson reports a duplicate, and the returned value means that a new record was written,
     * not that VIP was granted.
     */
    private boolean handlePurchase(Purchase purchase) {

        if ((purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED)) {
            if (!isSignatureValid(purchase)) {
                Log.e(TAG, "handlePurchase: signature verification failed");
                return false;
            }
            setVIPUser(true);
            boolean saved = saveJson(purchase.getOriginalJson());
            if (listener != null) {
                listener.updateUI();
            }
            return saved;
        } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
            Log.e("IabHelper", "handlePurchase:2 " + purchase.getPurchaseState());
        }
        return false;
    }

    /**
     * Asks the order service whether this in-app order exists; only a response whose code is "200"
     * and whose data is true leads to consumption. Network errors, other codes or unparseable
     * bodies leave the purchase unconsumed.
     */
    private void checkOrderState(final Purchase purchase){
        OrderDetails orderDetails = OrderDetails.jsonToParseOrderDetails(purchase.getOriginalJson());
        if(orderDetails == null){
            return;
        }

        String checkUrl = orderServer() + "/api/myMovie/isExistOrder";
        executeOrderGet(checkUrl, orderDetails, new OrderGetSuccessCallback() {
            @Override
            public void onSuccess(String string) {
                OrderState orderState = OrderState.jsonToParseOrderState(string);
                if(orderState != null && "200".equals(orderState.getCode())){
                    if(orderState.getData()){
                        // 服务器已存在该订单,即可以消耗掉该次购买
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                consumePuchase(purchase,consumeImmediately);
                            }
                        });

                    }
                }
            }
        });

    }

    /**
     * Grants VIP only for a PURCHASED purchase whose signature is valid and which is already
     * acknowledged; in-app purchases also start the order check that may consume them. PENDING and
     * UNSPECIFIED_STATE change nothing. After the switch the cache is deleted whenever isVIPUser
     * is still false.
     */
    private void setSkuStateFromPurchase(Purchase purchase,String skyType) {

        switch (purchase.getPurchaseState()) {
            case Purchase.PurchaseState.PURCHASED:
                if (!isSignatureValid(purchase)) {
                    Log.e(TAG, "Purchase signature verification failed");
                    break;
                }
                if (purchase.isAcknowledged()) {
                    if(skyType.equals(BillingClient.ProductType.INAPP)){
                        checkOrderState(purchase);
                        // checkOrderState is asynchronous, so VIP is granted now and may be
                        // withdrawn later if the server approves consumption.
                        setVIPUser(true);
                        saveJson(purchase.getOriginalJson());

                    }else {
                        setVIPUser(true);
                        saveJson(purchase.getOriginalJson());
                    }
                }
                break;
            case Purchase.PurchaseState.PENDING:
                //待处理

                break;
            case Purchase.PurchaseState.UNSPECIFIED_STATE:
                //没买
                break;
            default:
                Log.e(TAG, "Purchase in unknown state: " + purchase.getPurchaseState());
        }
        Log.e(TAG, "Purchase  state: " + isVIPUser);
        listener.updateUI();
        // isVIPUser is instance state and is never reset in this method, so the cache is deleted
        // only when no purchase has granted VIP so far; this stops checkLocalVipState from
        // granting VIP offline from that record.
        if(!isVIPUser ){
            deleteJson();
        }
    }


    public void setBuyErrorListener(BuyErrorListener buyErrorListener) {
        this.buyErrorListener = buyErrorListener;
    }

    private boolean isVIPUser() {
        return isVIPUser;
    }

    private void setVIPUser(boolean VIPUser) {
        isVIPUser = VIPUser;
    }

    private void setSupportDevice(boolean supportDevice) {
        isSupportDevice = supportDevice;
    }

    /**
     * Delegates to Security.verifyPurchase with the purchase's original JSON and signature; a
     * false result blocks VIP grants, saving and acknowledgment in every caller.
     */
    private boolean isSignatureValid(@NonNull Purchase purchase) {
        return Security.verifyPurchase(purchase.getOriginalJson(), purchase.getSignature());
    }

    /**
     * Starts a connection if none is up but checks the feature at once; a missing client returns
     * false, otherwise the answer is whatever the client reports at that moment.
     */
    public boolean isFeatureSupported(String feature) {
        if (!mIsServiceConnected) {
            connectionService();
        }

        if (billingClient == null) {
            return false;
        }

        BillingResult featureSupported = billingClient.isFeatureSupported(feature);
        if (featureSupported.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            Log.e("IabHelper", "isFeatureSupported: isFeatureSupported = true , errorMsg : " + featureSupported.getDebugMessage());
            return true;
        }
        Log.e("IabHelper", "isFeatureSupported: isFeatureSupported = false , errorMsg : " + featureSupported.getDebugMessage());
        return false;
    }

    /**
     * Decrypts the cached JSON and needs both a product ID and a positive purchase time before
     * judging expiry; an empty cache returns false.
     */
    private boolean checkLocalVipState() {
        String jsonString = SharedPreferencesUtils.getJson(mContext, aead);
        Log.e("MM", "json empty=" + TextUtils.isEmpty(jsonString));
        if (!TextUtils.isEmpty(jsonString)) {
            OrderDetails orderDetails = OrderDetails.jsonToParseOrderDetails(jsonString);
            if (!TextUtils.isEmpty(orderDetails.getProductId()) && orderDetails.getPurchaseTime() > 0) {
                return checkVipByProductType(orderDetails.getProductId(), orderDetails.getPurchaseTime());
            }
        }
        return false;
    }

    /**
     * SKU_PREMIUM is lifetime. The subscriptions stay valid while purchase time plus a fixed
     * period exceeds now: a monthly purchase at 0 is valid at 2,000,000,000 ms, since
     * 2,592,000,000 > 2,000,000,000, and has lapsed at 3,000,000,000. Unknown IDs give false.
     */
    private boolean checkVipByProductType(String productId, long purchaseTime) {
        boolean vipState = false;
        switch (productId) {
            case SKU_PREMIUM:
                vipState = true;
                break;
            case SKU_INFINITE_GAS_YEARLY:
                long sumTimeForYear = purchaseTime + yearTime;
                long systemTimeForYear = System.currentTimeMillis();
                vipState = sumTimeForYear > systemTimeForYear;
                break;
            case SKU_INFINITE_GAS_MONTHLY:
                long sumTime = purchaseTime + monthTime;
                long systemTime = System.currentTimeMillis();
                Log.e("Time", "sumTime=" + sumTime + "--------" + "systemTime=" + systemTime);
                vipState = sumTime > systemTime;
                break;
            default:
                break;
        }
        return vipState;
    }

    /**
     * Sends an asynchronous GET carrying productId and orderId as query parameters on the shared
     * client. An unparseable base URL returns without a request. The callback runs only for a 2xx
     * response, and on an OkHttp background thread.
     */
    private void executeOrderGet(String baseUrl, OrderDetails orderDetails, final OrderGetSuccessCallback callback) {
        //1. 解析基础 URL
        HttpUrl baseHttpUrl = HttpUrl.parse(baseUrl);
        if (baseHttpUrl == null) {
            Log.e("BillingManager", "Invalid url: " + baseUrl);
            return;
        }

        //2. 添加公共参数
        final HttpUrl httpUrl = baseHttpUrl
                .newBuilder()
                .addQueryParameter("productId", orderDetails.getProductId())
                .addQueryParameter("orderId", orderDetails.getOrderId())
                .build();
        //3. 创建 GET 请求并异步执行
        Request requestOk = new Request.Builder()
                .url(httpUrl)
                .get()
                .build();
        HTTP_CLIENT.newCall(requestOk).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                Log.e("BillingManager", "Request failed: " + httpUrl, e);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                // try-with-resources closes the response, which OkHttp needs to release the
                // connection; the body can be read only once, as a string here.
                try (Response r = response) {
                    if (!r.isSuccessful()) {
                        Log.e("BillingManager", "Request failed with code: " + r.code());
                        return;
                    }
                    // A missing body reaches the callback as an empty string, which OrderState
                    // parsing then has to handle.
                    String string = "";
                    if (r.body() != null) {
                        string = r.body().string();
                    }
                    callback.onSuccess(string);
                }
            }
        });
    }

    /**
     * Issues the same request shape against the delete path after a successful consume; the
     * response is ignored, and failures are only logged.
     */
    private void deleteOrderByOrderId(Purchase purchase) {
        //取出orderId进行删除订单
        OrderDetails orderDetails = OrderDetails.jsonToParseOrderDetails(purchase.getOriginalJson());
        if(orderDetails == null){
            return;
        }

        String checkUrl = orderServer() + "/api/myMovie/deleteOrder";

        executeOrderGet(checkUrl, orderDetails, new OrderGetSuccessCallback() {
            @Override
            public void onSuccess(String string) {

            }
        });


    }

    /**
     * The order service's address. The system property order.server points it at another host
     * (such as a local stand-in); without it the service's own address is used.
     */
    private static String orderServer() {
        return System.getProperty("order.server", "http://203.0.113.10:8080");
    }

    /**
     * Removes the cached record so checkLocalVipState returns false until a new purchase is saved.
     */
    private void deleteJson() {
        SharedPreferencesUtils.deleteJson(mContext);
    }

    /**
     * Online, it starts the store connection with this object as the state listener, so the
     * outcome arrives in onBillingSetupFinished. Offline, it uses the cached purchase instead and
     * marks the user VIP and the device supported when that record is still valid. Each call while
     * disconnected starts another connection attempt.
     */
    private void connectionService() {
        //链接服务
        if (billingClient == null) {
            createClient();
        }
        if (billingClient != null) {

            if (isConnectingToInternet(mContext)) {

                billingClient.startConnection(this);
            } else {
                //没网
                boolean vipState = checkLocalVipState();
                if (vipState) {
                    Log.e("connectionService", "isVip=" + true);
                    setVIPUser(true);
                    setSupportDevice(true);
                    if (listener != null) {
                        listener.updateUI();
                    }
                } else {
                    Log.e("connectionService", "isVip=" + false);
                }
            }
        }
    }

    /**
     * Consumption is for in-app purchases: on OK it revokes VIP, clears the cache and asks the
     * order service to delete the order, so the premium product can be bought again.
     */
    private void consumePuchase(final Purchase purchase,final int type) {
        // Create a new ConsumeParams object.
        if (billingClient == null) {
            return;
        }

        ConsumeParams.Builder builder = ConsumeParams.newBuilder();
        // purchaseToken is a property of a purchase object.
        builder.setPurchaseToken(purchase.getPurchaseToken());
        billingClient.consumeAsync(builder.build(),
                new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            setVIPUser(false);
                            listener.updateUI();
                            deleteJson();
                            deleteOrderByOrderId(purchase);
                        }else{
                            // Only the consumeDelay mode retries, and only when the debug message
                            // contains that exact text; the retry re-queries and consumes every
                            // owned in-app purchase after 5000 ms.
                            if(type ==consumeDelay){
                                if(billingResult.getDebugMessage().contains("Server error, please try again")){
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            queryAndConsumePurchase();
                                        }
                                    },5000);
                                }
                            }

                        }
                    }
                }
        );
    }


    /**
     * Returns early if a client exists, so one client serves the whole session. Pending purchases
     * are enabled for one-time products, and the listener receives every result of
     * launchBillingFlow.
     */
    private void createClient() {
        if (billingClient != null) {
            return;
        }

        billingClient = BillingClient.newBuilder(mContext)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                .setListener((billingResult, list) -> {
                    // A null list or a non-OK code skips all processing; USER_CANCELED and other
                    // errors are only logged, with no VIP change.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                            && list != null) {
                        for (Purchase purchase : list) {
                            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                // handlePurchase verifies, grants VIP and saves; its return value,
                                // true only for a newly stored record, is kept for the analytics
                                // check below.
                                boolean saveSuccess = handlePurchase(purchase);
                                
                                // Acknowledge 和 Analytics 逻辑
                                if (!purchase.isAcknowledged()) {
                                    acknowledgePurchase(purchase);
                                }
                                
                                // Analytics 只在最近的购买且保存成功时记录
                                boolean isRecentPurchase = isRecentPurchase(purchase);
                                // Analytics fire once per purchase: the record must be new and the
                                // purchase time within 10 minutes. A purchase from 3 minutes ago
                                // saved for the first time is logged; an old purchase replayed
                                // later is not.
                                if (saveSuccess && isRecentPurchase && firebaseAnalytics != null) {
                                    try {
                                        Bundle params = new Bundle();
                                        // 从 Purchase 对象直接获取交易信息
                                        String productId = purchase.getProducts() != null && !purchase.getProducts().isEmpty() 
                                                ? purchase.getProducts().get(0) : "";
                                        PriceInfo priceInfo = getPriceInfoForProduct(productId);
                                        String currency = priceInfo.currency;
                                        double value = priceInfo.value;
                                        
                                        params.putString(FirebaseAnalytics.Param.TRANSACTION_ID, purchase.getOrderId());
                                        params.putString(FirebaseAnalytics.Param.CURRENCY, currency);
                                        params.putDouble(FirebaseAnalytics.Param.VALUE, value);
                                        params.putString("item_id", productId);
                                        
                                        // Both events carry the same bundle, so every logged
                                        // purchase is also logged as "subscribe", in-app ones
                                        // included.
                                        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.PURCHASE, params);
                                        firebaseAnalytics.logEvent("subscribe", params);
                                    } catch (Exception e) {
                                        Log.e(TAG, "Analytics logging failed", e);
                                    }
                                }
                            } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {

                                Log.e("IabHelper", "Purchase pending,√CCCzz to cç");
                            }
                        }
                    } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                        Log.e("IabHelper", "Purchase cancel-----------" + billingResult.getDebugMessage());
                    } else {
                        Log.e("IabHelper", "Pay result error,code=" + billingResult.getResponseCode()+"   "+billingResult.getDebugMessage());
                    }
                })
                .build();
    }

    /**
     * 处理购买确认
     */
    private void acknowledgePurchase(Purchase purchase){
        // Signature first, so an invalid purchase is never acknowledged. On OK the user is marked
        // VIP and the UI refreshed; a failed acknowledgment changes nothing.
        if (!isSignatureValid(purchase)) {
            Log.e(TAG, "acknowledgePurchase: signature verification failed");
            return;
        }
        if (!mIsServiceConnected) {
            connectionService();
        }

        if (billingClient == null) {
            return;
        }
        AcknowledgePurchaseParams acknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();

        AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener
                = new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        setVIPUser(true);

                        if (listener != null) {
                            listener.updateUI();
                        }
                    }
                }
        };
        billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
    }

    /**
     * Skips the flow for VIP users or when no client could be created; pay repeats both checks
     * because it is also reached asynchronously.
     */
    private void payProduct(String skuId, String skuType, Activity activity) {
        if (!mIsServiceConnected) {
            connectionService();
        }
        if (billingClient != null && !isVIPUser) {
            pay(skuId, skuType, activity);
        }
    }

    /**
     * Before launching, it queries owned in-app purchases; any returned purchase, whatever its
     * state, marks the user VIP and stops. Buying a subscription while premium is owned therefore
     * never opens a flow. Otherwise it loads details for the one requested product and launches
     * the flow.
     */
    private void pay(final String skuId, final String skuType,final Activity activity) {
        if (isVIPUser) {
            return;
        }
        if (!mIsServiceConnected) {
            connectionService();
        }

        if (billingClient == null) {
            return;
        }

        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                (billingResult, list) -> {

                    // The list is read without checking the query's result code; an empty list
                    // lets the purchase continue.
                    if(list.size() > 0){
                        //存在Google上的购买信息,与本地不同
                        setVIPUser(true);

                        if (listener != null) {
                            listener.updateUI();
                        }

                        return;
                    }

                    List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
                    QueryProductDetailsParams.Product product
                        = QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(skuId)
                            .setProductType(skuType)
                            .build();
                    productList.add(product);
                    QueryProductDetailsParams.Builder queryProductDetailsParams =
                             QueryProductDetailsParams.newBuilder();
                    queryProductDetailsParams.setProductList(productList);

                    if (billingClient == null) {
                        return;
                    }

                    billingClient.queryProductDetailsAsync(
                            queryProductDetailsParams.build(),
                            (billingResult1, productDetailsResult) -> {

                                List<ProductDetails> productDetailsList = productDetailsResult.getProductDetailsList();

                                if ( billingResult1.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                    List<BillingFlowParams.ProductDetailsParams> productDetailsParams =
                                            new ArrayList<>();
                                    if (!(productDetailsList == null || productDetailsList.isEmpty())) {
                                        // 捕获productId并记录
                                        String productId = null;

                                        for (int i = 0; i < productDetailsList.size(); i++) {

                                            ProductDetails productDetails = productDetailsList.get(i);
                                            productId = productDetails.getProductId();

                                            // Subscription products need an offer token in the
                                            // flow parameters and are skipped when none is found;
                                            // one-time products have no subscription offers and go
                                            // in with details only.
                                            List<ProductDetails.SubscriptionOfferDetails> subsDetails = productDetails.getSubscriptionOfferDetails();
                                            if (subsDetails != null) {
                                                ProductDetails.SubscriptionOfferDetails detail = subsDetails.get(i);
                                                String offerToken = detail != null ? detail.getOfferToken() : null;
                                                if (offerToken != null) {
                                                    productDetailsParams.add(BillingFlowParams.ProductDetailsParams.newBuilder()
                                                            .setProductDetails(productDetails)
                                                            .setOfferToken(offerToken)
                                                            .build());
                                                }
                                            } else {
                                                productDetailsParams.add(BillingFlowParams.ProductDetailsParams.newBuilder()
                                                        .setProductDetails(productDetails)
                                                        .build());
                                            }


                                        }
                                        BillingFlowParams flowParams;


                                        flowParams = BillingFlowParams.newBuilder()
                                                .setProductDetailsParamsList(productDetailsParams)
                                                .build();

                                        if (billingClient == null) {
                                            return;
                                        }
                                        // Analytics: 点击购买
                                        if (productId != null && firebaseAnalytics != null) {
                                            Bundle bundle = new Bundle();
                                            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, productId);
                                            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "subscribe_click");
                                            firebaseAnalytics.logEvent("click_subscribe", bundle);
                                        }
                                        // The returned code tells only whether the purchase screen
                                        // opened; the purchase outcome arrives later in the
                                        // listener built by createClient.
                                        BillingResult responseCode = billingClient.launchBillingFlow(activity, flowParams);
                                        final int code = responseCode.getResponseCode();
                                        if (code == BillingClient.BillingResponseCode.OK) {
                                            Log.e(TAG, "成功启动google支付");
                                            listener.startPayment();
                                        } else {
                                            // buyErrorListener is told on all three failure paths:
                                            // a failed launch, empty product details, and a failed
                                            // details query.
                                            if (buyErrorListener != null) {
                                                buyErrorListener.onFailure();
                                            }

                                            Log.e("IabHelper", "LaunchBillingFlow Fail,code=" + code);
                                        }
                                    } else {
                                        if (buyErrorListener != null) {
                                            buyErrorListener.onFailure();
                                        }
                                        Log.e("IabHelper", "skuDetailsList is empty.");
                                    }
                                } else {

                                    if (buyErrorListener != null) {
                                        buyErrorListener.onFailure();
                                    }

                                    Log.e("IabHelper", "Get SkuDetails Failed,Msg=" + billingResult1.getDebugMessage());
                                }

                            }

                    );

                }

);


    }

    /**
     * 查询并消耗已购买的商品
     */
    private void queryAndConsumePurchase() {
        if (!mIsServiceConnected) {
            connectionService();
        }

        if (billingClient == null) {
            return;
        }

        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                (billingResult, purchaseList) -> {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                            && purchaseList != null) {
                        for (Purchase purchase : purchaseList) {
                            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                // 消费商品
                                consumePuchase(purchase,consumeImmediately);
                                // 确认购买
                                if (!purchase.isAcknowledged()) {
                                    acknowledgePurchase(purchase);
                                }
                            }
                        }
                    }
                });

        // 查询订阅类商品
        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(),
                (billingResult, purchaseList) -> {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                            && purchaseList != null) {
                        for (Purchase purchase : purchaseList) {
                            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                // 订阅商品需要确认但不需要消费
                                if (!purchase.isAcknowledged()) {
                                    acknowledgePurchase(purchase);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Sends one details query per product type; each result fills the price fields through the
     * matching update method, and the listener's updatePrice is then called once per response.
     */
    private void queryProductPremium() {
        if (!mIsServiceConnected) {
            connectionService();
        }

        if (billingClient != null) {
            // 查询内购商品价格
            if(knownInappSKUs != null && !knownInappSKUs.isEmpty()) {
                queryProductDetails(knownInappSKUs, this::updatePriceForInappProduct);
            }
            
            // 查询订阅商品价格
            if(knownSubscriptionSKUs != null && !knownSubscriptionSKUs.isEmpty()) {
                queryProductDetails(knownSubscriptionSKUs, this::updatePriceForSubscriptionProduct);
            }
        }
    }

    /**
     * Wraps the per-product callback in ProductDetailsListener, which ignores non-OK responses.
     */
    private void queryProductDetails(List<QueryProductDetailsParams.Product> products, ProductDetailsCallback callback) {
        if (!mIsServiceConnected) {
            connectionService();
        }

        if (billingClient == null) {
            return;
        }

        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(products)
                .build();
        billingClient.queryProductDetailsAsync(params, new ProductDetailsListener(callback));
    }

    /**
     * Only SKU_PREMIUM's one-time offer price is kept; other product IDs in the response are
     * ignored.
     */
    private void updatePriceForInappProduct(ProductDetails productDetails) {
        if (SKU_PREMIUM.equals(productDetails.getProductId())) {
            ProductDetails.OneTimePurchaseOfferDetails offerDetails = productDetails.getOneTimePurchaseOfferDetails();
            if (offerDetails != null) {
                premiumPrice = offerDetails.getFormattedPrice();
            }
        }
    }

    /**
     * Takes the first offer's last pricing phase, which is the recurring price when the offer
     * starts with an introductory phase; for phases [trial, then recurring] it stores the
     * recurring price's formatted string.
     */
    private void updatePriceForSubscriptionProduct(ProductDetails productDetails) {
        String productId = productDetails.getProductId();
        List<ProductDetails.SubscriptionOfferDetails> offersDetails = productDetails.getSubscriptionOfferDetails();

        if (offersDetails != null && offersDetails.size() > 0) {
            List<ProductDetails.PricingPhase> phasesTime = offersDetails.get(0)
                    .getPricingPhases()
                    .getPricingPhaseList();

            if (SKU_INFINITE_GAS_MONTHLY.equals(productId)) {
                monthPrice = phasesTime.get(phasesTime.size() - 1).getFormattedPrice();
            } else if (SKU_INFINITE_GAS_YEARLY.equals(productId)) {
                yearPrice = phasesTime.get(phasesTime.size() - 1).getFormattedPrice();
            }
        }
    }

    private interface OrderGetSuccessCallback {
        void onSuccess(String string);
    }

    private interface ProductDetailsCallback {
        void onProductDetailsReceived(ProductDetails productDetails);
    }

    /**
     * Connects through connectionService whatever the static flag says, so the offline cache check
     * runs here when there is no network.
     */
    public void checkIsPro() {
        createClient();

        connectionService();
    }

    /**
     * Called after a successful setup. A failed query is logged and leaves the VIP flag and cache
     * as they were; a successful one hands the list to processPurchaseList.
     */
    public void refreshPurchasesAsync() {
        if (billingClient == null) {
            return;
        }

        // Query for existing in-app products that have been purchased.
        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                (billingResult, list) -> {
                    // Check if the query was successful.
                    if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                        Log.e(TAG, "Problem getting purchases: " + billingResult.getDebugMessage());
                        return;
                    }
                    // Update the UI and purchases inventory with new list of purchases.
                    processPurchaseList(list, BillingClient.ProductType.INAPP);
                });

        // Query for existing subscription products that have been purchased.
        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(),
                (billingResult, list) -> {
                    // Check if the query was successful.
                    if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                        Log.e(TAG, "Problem getting subscriptions: " + billingResult.getDebugMessage());
                        return;
                    }
                    // Update the UI and purchases inventory with new list of purchases.
                    processPurchaseList(list, BillingClient.ProductType.SUBS);
                });
        Log.d(TAG, "Refreshing purchases started.");
    }

    /**
     * An empty list never reaches setSkuStateFromPurchase, so the cache is not deleted in that
     * case. Unacknowledged PURCHASED purchases are acknowledged here and re-evaluated after an OK
     * response.
     */
    private void processPurchaseList(List<Purchase> purchases, String skyType) {
        if (billingClient == null) {
            return;
        }
        if (purchases == null) {
            Log.d(TAG, "Empty purchase list.");
            return;
        }
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                setSkuStateFromPurchase(purchase,skyType);

                if (!purchase.isAcknowledged()) {
                    AcknowledgePurchaseParams acknowledgePurchaseParams =
                            AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken())
                                    .build();
                    billingClient.acknowledgePurchase(acknowledgePurchaseParams,
                            new AcknowledgePurchaseResponseListener() {
                                @Override
                                public void onAcknowledgePurchaseResponse(
                                        @NonNull BillingResult billingResult) {
                                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                        setSkuStateFromPurchase(purchase,skyType);
                                    }
                                }
                            });
                }

            } else {
                setSkuStateFromPurchase(purchase,skyType);
            }
        }
    }


    public interface BuyErrorListener {
        void onFailure();
    }

    /**
     * Returns false for a null context, a missing connectivity service or no active network;
     * isAvailable only says a network is possible, not that it is connected.
     */
    public static boolean isConnectingToInternet(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager connManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connManager == null) {
            return false;
        }
        NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isAvailable();
    }

    /**
     * 检查是否为最近的购买
     */
    private boolean isRecentPurchase(Purchase purchase) {
        try {
            OrderDetails orderDetails = OrderDetails.jsonToParseOrderDetails(purchase.getOriginalJson());

            long purchaseTime = 0L;
            if (orderDetails != null && orderDetails.getPurchaseTime() > 0) {
                purchaseTime = orderDetails.getPurchaseTime();
            } else {
                try {
                    purchaseTime = purchase.getPurchaseTime();
                } catch (Throwable ignore) {}
            }

            if (purchaseTime <= 0) {
                return false;
            }

            long now = System.currentTimeMillis();
            // 计算时间差
            long timeDiff = Math.abs(now - purchaseTime);
            // 如果购买时间在阈值内，认为是最近的购买
            return timeDiff <= RECENT_PURCHASE_THRESHOLD_MS;
        } catch (Exception e) {
            Log.e(TAG, "isRecentPurchase check failed", e);
            return false;
        }
    }

    /**
     * On OK it passes each product to the callback and then calls updatePrice once; non-OK
     * responses and null lists are dropped without notifying anyone.
     */
    private class ProductDetailsListener implements ProductDetailsResponseListener {
        private final ProductDetailsCallback callback;

        ProductDetailsListener(ProductDetailsCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onProductDetailsResponse(
                @NonNull BillingResult billingResult,
                @NonNull QueryProductDetailsResult productDetailsResult) {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                List<ProductDetails> productDetailsList = productDetailsResult.getProductDetailsList();
                if (productDetailsList != null) {
                    for (ProductDetails productDetails : productDetailsList) {
                        callback.onProductDetailsReceived(productDetails);
                    }

                    if (BillingManger.this.listener != null) {
                        BillingManger.this.listener.updatePrice();
                    }
                }
            }
        }
    }

    /**
     * 根据产品ID获取价格信息
     */
    private PriceInfo getPriceInfoForProduct(String productId) {

        if (TextUtils.isEmpty(productId)) {
            return new PriceInfo(9.99, "USD");
        }

        String targetPrice = null;

        if (SKU_INFINITE_GAS_MONTHLY.equals(productId)) {
            targetPrice = monthPrice;
        } else if (SKU_INFINITE_GAS_YEARLY.equals(productId)) {
            targetPrice = yearPrice;
        } else if (SKU_PREMIUM.equals(productId)) {
            targetPrice = premiumPrice;
        }

        if (TextUtils.isEmpty(targetPrice)) {
            return new PriceInfo(9.99, "USD");
        }

        // 动态检测货币代码
        String currencyCode = detectCurrencyCode(targetPrice);

        double amount = parsePriceFromFormatted(targetPrice);
        // A price that parses to zero or fails to parse is replaced by 9.99, so the analytics
        // event never reports zero.
        if (amount <= 0) {
            amount = 9.99;
        }
        return new PriceInfo(amount, currencyCode);
    }


    private static class PriceInfo {
        final double value;
        final String currency;

        PriceInfo(double value, String currency) {
            this.value = value;
            this.currency = currency;
        }
    }

    /**
     * 动态检测货币代码
     */
    private String detectCurrencyCode(String priceString) {
        // Decided by symbol: any string containing "$", including "US$", gives USD; "€" gives EUR,
        // "£" gives GBP, "CNY" or "¥" gives CNY, and anything else defaults to USD.
        if (priceString.contains("$")) {
            return "USD";
        } else if (priceString.contains("€")) {
            return "EUR";
        } else if (priceString.contains("£")) {
            return "GBP";
        } else if (priceString.toUpperCase(Locale.ROOT).contains("CNY") || priceString.contains("¥")) {
            return "CNY";
        }
        return "USD";
    }


    /**
     * 支持各种货币格式：$3.99, €3.99, £3.99, 3.99USD, US$3.99, ¥3.99 等
     * 
     * @param priceFormatted 格式化的价格字符串
     * @return 解析出的数值（如果解析失败返回0.0）
     */
    private double parsePriceFromFormatted(String priceFormatted) {
        if (TextUtils.isEmpty(priceFormatted)) {
            return 0.0;
        }
        // Takes the first digit run with at most one separator: "$3.99" yields "3.99", and
        // "3.99USD" yields "3.99".
        Pattern pattern = Pattern.compile("[0-9]+[\\.,]?[0-9]*");
        Matcher matcher = pattern.matcher(priceFormatted);
        if (matcher.find()) {
            String numberStr = matcher.group();
            if (numberStr.contains(",") && numberStr.contains(".")) {
                numberStr = numberStr.replaceAll(",", "");
            } else if (numberStr.contains(",") && !numberStr.contains(".")) {
                // A lone comma is treated as the decimal separator, so "€3,99" becomes "3.99" and
                // parses to 3.99.
                numberStr = numberStr.replace(',', '.');
            }
            try {
                return Double.parseDouble(numberStr);
            } catch (NumberFormatException ignored) {
                return 0.0;
            }
        }
        return 0.0;
    }

    /**
     * A single static client for all instances, so its connection pool and dispatcher threads are
     * shared by every order request.
     */
    private static final OkHttpClient HTTP_CLIENT = new OkHttpClient();
}
