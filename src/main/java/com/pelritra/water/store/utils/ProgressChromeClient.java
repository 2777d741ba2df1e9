/*
 * A WebChromeClient that drives a ProgressBar from load progress and copies the page title into a
 * TextView. Both views are given at construction and must outlive the WebView's callbacks.
 */
package com.pelritra.water.store.utils;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 功能：显示网页加载进度，加载完隐藏进度条，并把网页标题填入标题栏
 */
public class ProgressChromeClient extends WebChromeClient {
    private ProgressBar progressBar;
    private TextView titleView;

    public ProgressChromeClient(ProgressBar progressBar, TextView titleView) {
        this.progressBar = progressBar;
        this.titleView = titleView;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // Only 100 counts as finished, so the bar hides; any lower value shows it again, so a new
        // load brings it back.
        if (newProgress == 100) {
            progressBar.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(newProgress);
        }
        // Calls the superclass after the views are updated, keeping the default behaviour.
        super.onProgressChanged(view, newProgress);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        // The title may arrive before the load completes and can change while navigating.
        titleView.setText(title);
    }
}
