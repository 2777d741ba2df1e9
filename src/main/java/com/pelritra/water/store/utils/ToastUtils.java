package com.pelritra.water.store.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

/**
 * Logs at info level, and shows short toasts from any thread.
 */
public class ToastUtils {

    public static void log(String tag, String msg) {
        Log.i(tag, msg);
    }

    // 可在任意线程调用，Toast在主线程显示
    public static void show(final Context context, final String msg) {
        // Posting to the main looper lets background threads call this method. The context must
        // remain valid until the post runs.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
