/*
 * Shows the web page named by the Url extra in a WebView and sends certain links to native
 * screens. Before loading, the view is configured and the app's stored cookies are copied for both
 * the http and https login addresses. Without a title extra, the title and progress come from
 * ProgressChromeClient. With a title extra, progress is drawn here and the header is fixed to
 * "商品详情". Both cases apply the same link routing, and the back key walks the page history before
 * closing the screen.
 */
package com.pelritra.water.store.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelritra.water.store.R;
import com.pelritra.water.store.application.MyApplication;
import com.pelritra.water.store.utils.CookieSyncHelper;
import com.pelritra.water.store.utils.ProgressChromeClient;
import com.pelritra.water.store.utils.WebViewConfigurer;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Views are injected by xUtils in onCreate before the listeners and the WebView are set up.
 */
@ContentView(R.layout.activity_other)
public class OtherActivity extends Activity implements View.OnClickListener {

    @ViewInject(R.id.iv_close)
    private ImageView closeIcon;
    @ViewInject(R.id.tv_title1)
    private TextView titleText;
    @ViewInject(R.id.webview_second)
    private WebView webView;
    @ViewInject(R.id.rl_error_messag)
    private RelativeLayout errorLayout;
    @ViewInject(R.id.second_progbar)
    private ProgressBar progressBar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        bindListeners();
        initWebView();
    }

    private void bindListeners() {
        closeIcon.setOnClickListener(this);
    }

    // 初始化WebView
    private void initWebView() {

        // Configuration and cookie sync happen before any page is loaded.
        WebViewConfigurer.configure(OtherActivity.this, webView);

        // 同步Cookies
        CookieSyncHelper.syncCookies(MyApplication.cookies, OtherActivity.this, "https://id.shop.example/login");
        // Both schemes are synced because the login links are matched on either one below.
        CookieSyncHelper.syncCookies(MyApplication.cookies, OtherActivity.this, "http://id.shop.example/login");

        // Returning true consumes long presses, so the WebView shows no long-press actions.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        Intent intent = getIntent();
        String url = intent.getStringExtra("Url");
        String title = intent.getStringExtra("title");
        // The title extra only selects which chrome client is used; its value is never displayed.
        if (title == null) {
            webView.loadUrl(url);
            webView.setWebViewClient(new WebViewClient() {
                public void onReceivedError(WebView view, int errorCode,
                                            String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description,
                            failingUrl);
                    // On a load error the page is hidden and the error layout is shown; nothing
                    // here restores them.
                    view.setVisibility(View.INVISIBLE);
                    errorLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Login links open DetailActivity, pay links (matched by prefix) open
                    // PayActivity, and only the exact carts address opens CartActivity, each also
                    // closing this screen. Any other link loads in place. Returning true keeps the
                    // WebView from handling any link itself.
                    if (url.startsWith("http://id.shop.example/login") || url.startsWith("https://id.shop.example/login")) {
                        Intent intent = new Intent(OtherActivity.this, DetailActivity.class);
                        intent.putExtra("Url", url);
                        startActivity(intent);
                        OtherActivity.this.finish();
                    } else if (url.startsWith("https://order.shop.example/carts/pay")) {
                        Intent intent = new Intent(OtherActivity.this, PayActivity.class);
                        intent.putExtra("Url", url);
                        startActivity(intent);
                        OtherActivity.this.finish();
                    } else if (url.equals("https://order.shop.example/carts")) {
                        Intent intent = new Intent(OtherActivity.this, CartActivity.class);
                        startActivity(intent);
                        OtherActivity.this.finish();
                    } else {
                        view.loadUrl(url);
                    }
                    return true;
                }
            });
            webView.setWebChromeClient(new ProgressChromeClient(progressBar, titleText));
        } else {
            webView.loadUrl(url);
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {

                    // At 100 the bar is hidden; any lower value shows the bar again if it was
                    // hidden and sets its progress.
                    if (newProgress == 100) {
                        progressBar.setVisibility(View.GONE);
                    } else {
                        if (View.GONE == progressBar.getVisibility()) {
                            progressBar.setVisibility(View.VISIBLE);
                        }
                        progressBar.setProgress(newProgress);
                    }
                    super.onProgressChanged(view, newProgress);
                }

                @Override
                public void onReceivedTitle(WebView view, String title) {
                    super.onReceivedTitle(view, title);
                    // The page's own title is ignored and the fixed label is shown instead.
                    titleText.setText("商品详情");
                }
            });
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                    view.setVisibility(View.INVISIBLE);
                    errorLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Same routing as in the no-title branch above.
                    if (url.startsWith("http://id.shop.example/login") || url.startsWith("https://id.shop.example/login")) {
                        Intent intent = new Intent(OtherActivity.this, DetailActivity.class);
                        intent.putExtra("Url", url);
                        startActivity(intent);
                        OtherActivity.this.finish();
                    } else if (url.startsWith("https://order.shop.example/carts/pay")) {
                        Intent intent = new Intent(OtherActivity.this, PayActivity.class);
                        intent.putExtra("Url", url);
                        startActivity(intent);
                        OtherActivity.this.finish();
                    } else if (url.equals("https://order.shop.example/carts")) {
                        Intent intent = new Intent(OtherActivity.this, CartActivity.class);
                        startActivity(intent);
                        OtherActivity.this.finish();
                    } else {
                        view.loadUrl(url);
                    }
                    return true;
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 关闭按钮
            case R.id.iv_close:
                // Falls through to the empty default, which changes nothing.
                finish();
            default:
                break;
        }
    }

    // 监听后退键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With history, back steps back; without history, the screen closes. The method returns
        // true for every back key event, including key-up, so the default back handling never
        // runs; other keys reach super.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack() && event.getAction() == KeyEvent.ACTION_DOWN) {
            webView.goBack();   //后退
            return true;    //已处理
        } else if (webView.canGoBack() == false && keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            finish();
        }
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }
}
