/*
 * Has one constructor, which takes an Activity and does nothing with it; the class keeps no state.
 */
package com.pelritra.water.store.utils;

import android.app.Activity;

/**
 * 窗口辅助工具（启动页只创建它）
 */
public class ActivityHelper {

    public ActivityHelper(Activity activity) {
    }
}
