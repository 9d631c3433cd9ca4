/*
 * Thin static wrappers over SharedPreferences. Each call opens the private preferences file named
 * by eName and reads or writes one key or a batch of keys. Every write calls apply and then commit
 * on the same editor, so it returns only after a synchronous disk write. isFirst keeps an int
 * marker per key in a file named "Tag".
 */
package mobi.alriro.collagequick.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public class PreferencesUtil {



	/**
	 * Because commit follows apply, this blocks the calling thread until the write finishes; the
	 * boolean that commit returns is discarded.
	 */
	public static void save(Context context, String eName, String key, String value) {
		SharedPreferences preferences = context.getSharedPreferences(eName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(key, value);
		editor.apply();
		editor.commit();
	}

	public static void save(Context context, String eName, String key, boolean value) {
		SharedPreferences preferences = context.getSharedPreferences(eName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(key, value);
		editor.apply();
		editor.commit();
	}

	/**
	 * isFirst uses this int overload to store its marker.
	 */
	public static void save(Context context, String eName, String key, int value) {
		SharedPreferences preferences = context.getSharedPreferences(eName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(key, value);
		editor.apply();
		editor.commit();
	}

	/** Same as save with a boolean, under the name some callers use. */
	public static void putBoolean(Context context, String eName, String key, boolean value) {
		save(context, eName, key, value);
	}

	/** Same as save with a string, under the name some callers use. */
	public static void putString(Context context, String eName, String key, String value) {
		save(context, eName, key, value);
	}

	/** Same as get: the stored string, or null when the key is missing. */
	public static String getString(Context context, String eName, String key) {
		return get(context, eName, key);
	}

	/**
	 * Returns null when the key is missing.
	 */
	public static String get(Context context, String eName, String key) {
		SharedPreferences preferences = context.getSharedPreferences(eName, Context.MODE_PRIVATE);
		return preferences.getString(key, null);
	}

	public static void save(Context context, String eName, HashMap<String, String> hashMap) {
		SharedPreferences preferences = context.getSharedPreferences(eName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		for (Map.Entry<String, String> entry : hashMap.entrySet()) {
			// For SharedPreferences, putting a null string removes that key, so null values in the
			// map delete entries.
			editor.putString(entry.getKey(), entry.getValue());
		}
		editor.apply();
		editor.commit();

	}

    public static void saveLong(Context context, String eName, HashMap<String, Long> hashMap) {
        SharedPreferences preferences = context.getSharedPreferences(eName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        for (Map.Entry<String, Long> entry : hashMap.entrySet()) {
            // Each Long is unboxed, so a null value in the map throws NullPointerException.
            editor.putLong(entry.getKey(), entry.getValue());
        }
        editor.apply();
        editor.commit();

    }

	public static void remove(Context context, String eName, String key) {
		SharedPreferences preferences = context.getSharedPreferences(eName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.remove(key);
		editor.apply();
		editor.commit();
	}

	public static boolean getBoolean(Context context, String eName, String key) {
		SharedPreferences preferences = context.getSharedPreferences(eName, Context.MODE_PRIVATE);
		// Returns false when the key is missing.
		return preferences.getBoolean(key, false);
	}

	public static boolean getBoolean(Context context, String eName, String key, boolean defValue) {
		SharedPreferences preferences = context.getSharedPreferences(eName, Context.MODE_PRIVATE);
		return preferences.getBoolean(key, defValue);
	}

	public static int getInt(Context context, String eName, String key) {
		SharedPreferences preferences = context.getSharedPreferences(eName, Context.MODE_PRIVATE);
		// Returns 0 when the key is missing; isFirst relies on this default.
		return preferences.getInt(key, 0);
	}

	public static int getInt(Context context, String eName, String key, int defValue) {
		SharedPreferences preferences = context.getSharedPreferences(eName, Context.MODE_PRIVATE);
		return preferences.getInt(key, defValue);
	}

	public static long getLong(Context context, String eName, String key, long defValue) {
		SharedPreferences preferences = context.getSharedPreferences(eName, Context.MODE_PRIVATE);
		return preferences.getLong(key, defValue);
	}
	
	public static Map<String, ?> getAll(Context context, String eName){
		SharedPreferences preferences = context.getSharedPreferences(eName, Context.MODE_PRIVATE);
		// SharedPreferences documents that the returned map must not be modified.
		return preferences.getAll();
	}

	/**
	 * Writes 1 under the key in the "Tag" file, which marks the key as seen.
	 */
	private static void addFirstTag(Context context, String key){
		save(context, "Tag", key, 1);
	}

	/**
	 * The first call for a key reads the default 0, writes 1 and returns true; every later call
	 * reads 1 and returns false. The result is per key and survives restarts.
	 */
	public static boolean isFirst(Context context, String key){
		if (getInt(context, "Tag", key) == 1){
			return false;
		}else{
			addFirstTag(context, key);
			return true;
		}
	}
}
