package com.alriro.googlebillng.utils;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks that a purchase's JSON was signed by the store with the app's licence key (RSA,
 * SHA1withRSA), so a forged purchase does not make the user VIP.
 */
public class Security {

    private static final String TAG = "IABUtil/Security";

    /**
     * The app's Base64 licence key from the store console. It is not part of this source, so
     * until it is filled in no purchase verifies and the user stays unpaid.
     */
    private static final String BASE64_PUBLIC_KEY = "";

    /** True only when the signature over signedData verifies with the licence key. */
    public static boolean verifyPurchase(String signedData, String signature) {
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature) || TextUtils.isEmpty(BASE64_PUBLIC_KEY)) {
            Log.e(TAG, "Purchase verification failed: missing data or key.");
            return false;
        }
        try {
            byte[] keyBytes = Base64.decode(BASE64_PUBLIC_KEY, Base64.DEFAULT);
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            verifier.update(signedData.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            Log.e(TAG, "Purchase verification failed.", e);
            return false;
        }
    }
}
