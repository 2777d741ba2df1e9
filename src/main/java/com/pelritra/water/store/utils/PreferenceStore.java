/*
 * Opens a named SharedPreferences file in private mode on every call, then reads or writes one
 * key. Writes use commit, which is synchronous, so a following read (even through another Context)
 * already sees the value.
 */
package com.pelritra.water.store.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 功能：读写指定文件名的SharedPreferences
 */
public class PreferenceStore {

    private static SharedPreferences prefs(Context context, String file) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String file, String key, String defValue) {
        // Returns defValue when the key is absent.
        return prefs(context, file).getString(key, defValue);
    }

    public static boolean getBoolean(Context context, String file, String key, boolean defValue) {
        return prefs(context, file).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String file, String key, boolean value) {
        // commit returns a success flag, which is ignored here.
        prefs(context, file).edit().putBoolean(key, value).commit();
    }

    public static void put(Context context, String file, String key, String value) {
        prefs(context, file).edit().putString(key, value).commit();
    }

    public static void removeValue(Context context, String file, String key) {
        // After removal, getString returns the caller's default; the tests rely on null.
        prefs(context, file).edit().remove(key).commit();
    }
}
