/*
 * Tab that shows a web page in a WebView inside the base pager's content frame. loadContent
 * inflates the webview layout, injects webView and errorLayout with xUtils, wires the back key and
 * then starts loading. A tapped link stays in this WebView when the stored username and sign are
 * both present, or when the target is the home page. Any other link opens ButlerActivity.
 */
package com.pelritra.water.store.pager.impl;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.pelritra.water.store.R;
import com.pelritra.water.store.activity.ButlerActivity;
import com.pelritra.water.store.pager.BasePager;
import com.pelritra.water.store.utils.PreferenceStore;
import com.pelritra.water.store.utils.WebViewConfigurer;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 功能：服务页面
 */
public class ButlerPager extends BasePager {

  @ViewInject(R.id.webview)
  private WebView webView;
  @ViewInject(R.id.rl_error_messag)
  private RelativeLayout errorLayout;
  public ButlerPager(Activity activity) {
    super(activity);
  }
  private void loadWebPage(){
    WebViewConfigurer.configure(activity,webView);
    //加载网页啊
    String url = "https://m.shop.example";
    webView.loadUrl(url);
    webView.setWebViewClient(new WebViewClient() {

      @Override
      public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        // On a load error the page is hidden and the error layout is shown; nothing here switches
        // them back.
        view.setVisibility(View.INVISIBLE);
        errorLayout.setVisibility(View.VISIBLE);
      }

      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Log.i("ButlerPager", url);
        //已登录则在当前页面加载，未登录则除首页外交给ButlerActivity打开
        String username = PreferenceStore.getString(activity, "users", "username", null);
        String sign = PreferenceStore.getString(activity, "users", "sign", null);
        if(username !=null && sign !=null){
          view.loadUrl(url);
        }else{
          String homeUrl = "https://m.shop.example";
          // Only an exact string match stays here; the same address with a trailing slash, for
          // example, goes to ButlerActivity.
          if (url.equals(homeUrl))
            view.loadUrl(url);
          else {
            Intent intent = new Intent(activity,ButlerActivity.class);
            intent.putExtra("Url",url);
            activity.startActivity(intent);
          }
        }
        // Returning true in every branch stops the WebView from navigating by itself, so pages
        // load only through the explicit loadUrl calls.
        return true;
      }
    });

  }

  private void setupBackKey(){
    webView.setOnKeyListener(new View.OnKeyListener() {
      @Override
      public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean isConsume = false;
        // Back steps through the WebView history while it has any; otherwise the key is not
        // consumed and falls through to the normal back handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK){
          if(webView.canGoBack()){
            webView.goBack();
            isConsume = true;
          }
        }
        return isConsume;
      }
    });
  }

  @Override
  public void loadContent() {
    //把页面移除，重新注入
    searchBar.setVisibility(View.INVISIBLE);
    titleView.setText("管家");
    View butlerView = View.inflate(activity, R.layout.webview, null);
    // Injection must come before setupBackKey and loadWebPage, because both use webView and
    // errorLayout.
    x.view().inject(this, butlerView);
    contentFrame.removeAllViews();
    contentFrame.addView(butlerView);
    setupBackKey();
    loadWebPage();
  }
}
