/*
 * Keeps a static, process-wide list of live activities in creation order: each one is added when
 * it is created and removed when it is destroyed. The two static methods act on that list. One
 * finishes every entry, and the other sends a back press to the newest entry. The callbacks must
 * be registered with the Application before any activity is created, or that activity never enters
 * the list.
 */
package com.pelritra.water.store.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：记录打开的Activity（由MyApplication注册），用于全部关闭和模拟返回键
 */
public class AppManager implements Application.ActivityLifecycleCallbacks {

    private static final List<Activity> activities = new ArrayList<Activity>();

    // 关闭所有打开的Activity
    public static void finishAll() {
        // Iterates over a copy, so a removal from the shared list (through onActivityDestroyed)
        // cannot break the loop.
        for (Activity activity : new ArrayList<Activity>(activities)) {
            activity.finish();
        }
    }

    // 最上层的Activity收到一次返回键，由它自己的onKeyDown决定如何处理
    public static void simulateBackKey() {
        if (activities.isEmpty()) {
            return;
        }
        // The last entry is the most recently created activity that has not been destroyed yet.
        Activity top = activities.get(activities.size() - 1);
        // Both a down and an up event are sent, so handlers that act on either half see a complete
        // press.
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.add(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
