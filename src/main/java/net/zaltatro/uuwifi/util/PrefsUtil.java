/*
 * Reads and writes string and int values in one private SharedPreferences file, opening it through
 * prefs(context) on every call.
 */
package net.zaltatro.uuwifi.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用设置的存取
 */
public class PrefsUtil {
    private static final String NAME = "uuwifi_prefs";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String get(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a read straight afterwards already sees the new value.
        prefs(context).edit().putString(key, value).apply();
    }

    public static int getInt(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }
}
