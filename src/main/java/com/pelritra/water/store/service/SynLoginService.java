/*
 * Bound service that lets a client start an interface login sync: onBind returns one shared
 * SynLoginBinder, whose startSynLogin calls CookieSyncHelper.synLogin on a new thread so the
 * caller is not blocked.
 */
package com.pelritra.water.store.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.pelritra.water.store.utils.CookieSyncHelper;

/**
 * 接口同步登录的 Service
 */
public class SynLoginService extends Service {

    private SynLoginBinder binder = new SynLoginBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    public class SynLoginBinder extends Binder {
        // 开始接口同步登录
        public void startSynLogin() {
            Log.i("TAG", "SynLoginWebView()");
            // Each call starts another thread, so repeated calls can run syncs at the same time.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    CookieSyncHelper.synLogin("LOGIN_ID_PLACEHOLDER", "LOGIN_SECRET_PLACEHOLDER");
                }
            }).start();
        }
    }
}
