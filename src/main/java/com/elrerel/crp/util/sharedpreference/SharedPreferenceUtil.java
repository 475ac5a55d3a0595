/*
 * Keeps app settings in one private SharedPreferences file behind static typed getters and
 * setters, looking the file up by name on each call. A getter returns the caller's default only
 * when the key is absent. put saves with apply, so the value can be read at once while the disk
 * write happens later.
 */
package com.elrerel.crp.util.sharedpreference;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes the app's values, keyed by {@link SharedPreferenceKey}, in one preference file.
 */
public class SharedPreferenceUtil {
    private static final String PREFERENCE_NAME = "crp";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        // If a key was stored under another type, this throws ClassCastException instead of
        // returning the default.
        return getPreferences(context).getBoolean(key, defaultValue);
    }

    public static String getString(Context context, String key, String defaultValue) {
        return getPreferences(context).getString(key, defaultValue);
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return getPreferences(context).getInt(key, defaultValue);
    }

    public static void put(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static void put(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).apply();
    }

    public static void put(Context context, String key, int value) {
        getPreferences(context).edit().putInt(key, value).apply();
    }
}
