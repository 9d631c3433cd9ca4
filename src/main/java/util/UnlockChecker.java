package util;

import android.content.Context;

import java.util.HashMap;

import mobi.alriro.collagequick.utils.PreferencesUtil;

/**
 * SharedPreferences by file name and key (PreferencesUtil's store), under the names the screens
 * call: picked media travel between screens through it, and features mark themselves unlocked or
 * already shown in it with the value "1".
 */
public class UnlockChecker extends PreferencesUtil {

    public static void putInt(Context context, String eName, String key, int value) {
        save(context, eName, key, value);
    }

    public static void saveInt(Context context, String eName, String key, int value) {
        save(context, eName, key, value);
    }

    public static int readInt(Context context, String eName, String key) {
        return getInt(context, eName, key);
    }

    public static void put(Context context, String eName, String key, String value) {
        save(context, eName, key, value);
    }

    public static void putValue(Context context, String eName, String key, String value) {
        save(context, eName, key, value);
    }

    public static String getValue(Context context, String eName, String key) {
        return get(context, eName, key);
    }

    public static String read(Context context, String eName, String key) {
        return get(context, eName, key);
    }

    public static String readString(Context context, String eName, String key) {
        return get(context, eName, key);
    }

    public static void removeValue(Context context, String eName, String key) {
        remove(context, eName, key);
    }

    /** True once key was marked "1" in the file eName. */
    public static boolean isUnlocked(Context context, String eName, String key) {
        return "1".equals(get(context, eName, key));
    }

    /** A copy of every entry of the file eName. */
    public static HashMap<String, ?> getMap(Context context, String eName) {
        return new HashMap<>(getAll(context, eName));
    }
}
