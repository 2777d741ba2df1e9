/*
 * Enables JavaScript and DOM storage on a WebView, and fits pages to the screen width.
 */
package com.pelritra.water.store.utils;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * 功能：商城网页需要的WebView设置
 */
public class WebViewConfigurer {

    public static void configure(Context context, WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Honours the page's viewport tag; together with the next setting, a wide page starts
        // zoomed out to fit.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
    }
}
