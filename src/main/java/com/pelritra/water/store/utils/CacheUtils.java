/*
 * Stores and reads JSON strings in the "cache" preferences file, keyed by the full URL, so each
 * URL keeps only the response written last.
 */
package com.pelritra.water.store.utils;

import android.content.Context;

/**
 * 功能：按URL缓存最近一次返回的JSON，应用重启后仍在
 */
public class CacheUtils {

    public static void saveCache(String url, String json, Context context) {
        PreferenceStore.put(context, "cache", url, json);
    }

    public static String getCache(String url, Context context) {
        // Returns null when nothing has been cached for that URL.
        return PreferenceStore.getString(context, "cache", url, null);
    }
}
