/*
 * Sets up process-wide state when the app starts. It initializes xUtils, registers AppManager for
 * activity lifecycle callbacks, creates one shared Volley request queue and computes a cache size,
 * all held in static fields that any code can read once onCreate has run.
 */
package com.pelritra.water.store.application;

import android.app.Application;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.pelritra.water.store.utils.AppManager;

import java.util.List;

import org.apache.http.cookie.Cookie;
import org.xutils.x;

public class MyApplication  extends Application{
  public static   RequestQueue networkClient;
  public static int maxCacheSize;
  public static List<Cookie> cookies;

  public static void setCookies(List<Cookie> cookies) {
    MyApplication.cookies = cookies;
  }

  /**
   * Returns one eighth of the VM's maximum heap in bytes; a 256 MB limit, for example, gives 32
   * MB.
   */
  public int computeCacheSize() {
    int maxMemory = (int) Runtime.getRuntime().maxMemory();
    return maxMemory / 8;
  }

  @Override public void onCreate() {
    super.onCreate();
    x.Ext.init(this);
    registerActivityLifecycleCallbacks(new AppManager());
    networkClient = Volley.newRequestQueue(this);
    maxCacheSize = computeCacheSize();
  }

}
