/*
 * Tab that shows the main web page in a WebView inside the base pager's content frame, with the
 * title hidden and the search bar left active. loadContent inflates the webview layout, injects
 * webView and errorLayout, wires the back key and search bar, then loads the page. Every link
 * tapped in the page opens OtherActivity instead of loading here, adding a product-detail title
 * for addresses under the product path.
 */
package com.pelritra.water.store.pager.impl;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.pelritra.water.store.R;
import com.pelritra.water.store.activity.OtherActivity;
import com.pelritra.water.store.activity.SearchActivity;
import com.pelritra.water.store.pager.BasePager;
import com.pelritra.water.store.utils.WebViewConfigurer;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 功能：水页面
 */
public class ShuiPager extends BasePager {
  @ViewInject(R.id.webview)
  private WebView webView;
  @ViewInject(R.id.rl_error_messag)
  private RelativeLayout errorLayout;

  public ShuiPager(Activity activity) {
    super(activity);
  }

  private void loadWebPage(){
    WebViewConfigurer.configure(activity,webView);
    //加载网页啊
    String url = "http://www.shop.example";
    webView.loadUrl(url);
    webView.setWebViewClient(new WebViewClient() {
      @Override
      public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        // On a load error the page is hidden and the error layout shown, and neither is switched
        // back here.
        view.setVisibility(View.INVISIBLE);
        errorLayout.setVisibility(View.VISIBLE);
      }

      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Either way OtherActivity receives the address; only product addresses add the "title"
        // extra.
        if(url.startsWith("http://www.shop.example/product/")) {
          Intent intent = new Intent(activity, OtherActivity.class);
          intent.putExtra("Url", url);
          intent.putExtra("title", "商品详情");
          activity.startActivity(intent);
        }else{
          Intent intent = new Intent(activity,OtherActivity.class);
          intent.putExtra("Url",url);
          activity.startActivity(intent);
        }
        // Returning true means the WebView never navigates by itself, so it stays on the page
        // loaded above.
        return true;
      }
    });

  }

  private void setupBackKey(){
    webView.setOnKeyListener(new View.OnKeyListener() {
      @Override
      public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean isConsume = false;
        // Back steps through WebView history when possible; otherwise it returns false, so the key
        // goes on to the normal back handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK){
          if(webView.canGoBack()){
            webView.goBack();
            isConsume = true;
          }
        }
        return isConsume;
      }
    });
    // The search bar is wired here too and opens SearchActivity; it stays visible because
    // loadContent hides only the title.
    searchBar.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(activity,SearchActivity.class);
        activity.startActivity(intent);
      }
    });
  }

  @Override
  public void loadContent() {
    //把页面移除，重新注入
    titleView.setVisibility(View.INVISIBLE);
    View shuiView = View.inflate(activity, R.layout.webview, null);
    // Injection has to come before setupBackKey and loadWebPage, which both use the injected
    // views.
    x.view().inject(this, shuiView);
    contentFrame.removeAllViews();
    contentFrame.addView(shuiView);
    setupBackKey();
    loadWebPage();

  }
}
