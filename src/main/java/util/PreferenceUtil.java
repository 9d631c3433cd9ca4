package util;

import android.content.Context;

import java.util.HashMap;

import mobi.alriro.collagequick.utils.PreferencesUtil;

/**
 * SharedPreferences by file name and key (PreferencesUtil's store), under the names the rating
 * agent, the share screens and the collage editor call.
 */
public class PreferenceUtil extends PreferencesUtil {

    /** Writes every entry of map into the file eName in one edit. */
    public static void saveMap(Context context, String eName, HashMap<String, String> map) {
        save(context, eName, map);
    }

    /** Records that an event (for example a menu's first use) happened, by storing value under key. */
    public static void logEvent(Context context, String eName, String key, String value) {
        save(context, eName, key, value);
    }
}
