package com.pelritra.water.store.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Reads the display size and the status bar height from the context's resources, in pixels.
 */
public class ScreenUtils {

    // 屏幕尺寸（像素）：{宽, 高}
    public static int[] getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The values follow the current orientation, so width and height swap on rotation.
        return new int[] { metrics.widthPixels, metrics.heightPixels };
    }

    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        // The identifier is 0 when the platform lacks this dimen, and the method then returns 0.
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
