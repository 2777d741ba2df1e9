/*
 * Stand-in for the Baidu mobile statistics SDK (analytics), which cannot be had here.
 * Only the members the app calls; it records and sends nothing.
 */
package com.baidu.mobstat;

import android.content.Context;

public class StatService {

    public static void setAppChannel(Context context, String channel, boolean withLocation) {
    }

    public static void setSendLogStrategy(Context context, SendStrategyEnum strategy, int interval,
            boolean onlyWifi) {
    }

    public static void setLogSenderDelayed(int seconds) {
    }

    public static void setSessionTimeOut(int seconds) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
