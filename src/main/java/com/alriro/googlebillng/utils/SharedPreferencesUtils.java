/*
 * Keeps one JSON string under a single key in a private shared-preferences file. The string is
 * sealed with a Tink Aead and then Base64 on save, and the steps are reversed on read. saveJson
 * and getJson go through attemptEncrypt and attemptDecrypt, which fall back to the plain value on
 * any failure, so a value stored unencrypted can still be read back. deleteJson removes the key,
 * and every public method catches its own exceptions.
 */
package com.alriro.googlebillng.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.google.crypto.tink.Aead;
import com.google.crypto.tink.shaded.protobuf.ByteString;

import java.nio.charset.StandardCharsets;

public class SharedPreferencesUtils {
    private static final String SP_NAME = "ORDER_INFO";
    private static final String JSON = "JSON";

    private static String attemptDecrypt(String json, Aead aead) {
        try {
            // Associated data is null here and in attemptEncrypt, and the two must match. A null
            // aead, or a value that fails to decode or authenticate, ends in the catch.
            String result = new String(aead.decrypt(base64Decode(json), null), StandardCharsets.UTF_8);
            return result;
        } catch (Exception ex) {
            // Not decryptable: hand back the stored value unchanged
            return json;
        }
    }

    private static String attemptEncrypt(String json, Aead aead) {
        try {
            json = base64Encode(aead.encrypt(ByteString.copyFrom(json.getBytes(StandardCharsets.UTF_8)).toByteArray(), null));
        } catch (Exception ex) {
            // Encryption failed: keep the plain value
        }
        return json;
    }

    private static byte[] base64Decode(String text) {
        // Flag 0 is Base64.DEFAULT, used for both encoding and decoding.
        return Base64.decode(text, 0);
    }

    private static String base64Encode(byte[] bytes) {
        return Base64.encodeToString(bytes, 0);
    }

    public static void deleteJson(Context context) {
        try {
            SharedPreferences.Editor editor = getInstance(context).edit();
            editor.remove(JSON);
            editor.commit();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public static SharedPreferences getInstance(Context context) {
        // Mode 0 is Context.MODE_PRIVATE.
        return context.getSharedPreferences(SP_NAME, 0);
    }

    public static String getJson(Context context, Aead aead) {
        try {
            String str = getInstance(context).getString(JSON, "");
            if (!TextUtils.isEmpty(str)) {
                Log.e("SharedPreferencesUtils", "getJson");
                return attemptDecrypt(str, aead);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        // Returned when the key is missing or empty, or when reading throws.
        return "";
    }

    public static void saveJson(Context context, String json, Aead aead) {
        try {
            SharedPreferences.Editor editor = getInstance(context).edit();
            String str = attemptEncrypt(json, aead);
            Log.e("SharedPreferencesUtils", "saveJson=" + str);
            editor.putString(JSON, str);
            // commit writes synchronously before it returns.
            editor.commit();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
