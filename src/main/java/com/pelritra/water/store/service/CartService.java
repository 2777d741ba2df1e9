/*
 * Polls the WebView cookie store for the cart page every 500 ms, counts occurrences of "title" in
 * that cookie string, and broadcasts the count as the "cartNumber" extra of an "action.updateUI"
 * intent. onCreate starts the timer, whose task runs on the Timer's own background thread, and
 * onDestroy cancels it; onBind returns null.
 */
package com.pelritra.water.store.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;
import android.webkit.CookieManager;

import java.util.Timer;
import java.util.TimerTask;

public class CartService extends Service {
    private Timer timer;

    private TimerTask timerTask;

    private int cartNumber;

    /**
     * The caller must pass a non-null str; an empty string, or one without "title", gives 0.
     */
    public static int countTitles(String str) {

        if (str.indexOf("title") == -1) {

            return 0;
        }
        // A negative limit keeps trailing empty strings, so a cookie ending in "title" counts it too;
        // "atitlebtitlec" gives 3 pieces and 2.
        return str.split("title", -1).length - 1;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // One intent is reused for every tick, and each run overwrites the extra before sending
        // it.
        final Intent intent = new Intent();
        intent.setAction("action.updateUI");

        timer = new Timer();

        timerTask = new TimerTask() {
            @Override
            public void run() {
                CookieManager cookieManager = CookieManager.getInstance();


                String cookieStr = null;
                try {
                    String url = "https://order.shop.example/carts";
                    cookieStr = cookieManager.getCookie(url);
                } catch (Exception e) {
                    Log.d("CarService Error", e.toString());
                }

                if (cookieStr != null) {
                    cartNumber = countTitles(cookieStr);
                } else {
                    cartNumber = 0;
                }

                intent.putExtra("cartNumber", cartNumber);
                sendBroadcast(intent);
            }
        };

        // A delay of 0 sends the first count at once, then again every 500 ms.
        timer.schedule(timerTask, 0, 500);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        timer.cancel();
    }
}
