/*
 * Shows a web page whose address comes from the launching intent's "Url" extra, and handles link
 * taps in its own WebViewClient. Before loading, it passes the app-wide cookies from MyApplication
 * to CookieSyncHelper for the login host. When a link is tapped, it reads the stored username and
 * sign and opens LoginActivity only when both are missing. Result code 12 reloads the starting
 * address if both credentials now exist, and otherwise closes the screen. The back key steps
 * through web history before it finishes the activity.
 */
package com.pelritra.water.store.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelritra.water.store.R;
import com.pelritra.water.store.application.MyApplication;
import com.pelritra.water.store.utils.CookieSyncHelper;
import com.pelritra.water.store.utils.DebugLog;
import com.pelritra.water.store.utils.ProgressChromeClient;
import com.pelritra.water.store.utils.PreferenceStore;
import com.pelritra.water.store.utils.WebViewConfigurer;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 管家页
 */

@ContentView(R.layout.activity_detail)
public class ButlerActivity extends Activity implements View.OnClickListener {
	@ViewInject(R.id.tv_title1)
	private TextView titleView;
	@ViewInject(R.id.iv_close)
	private ImageView closeButton;
	@ViewInject(R.id.webview_second)
	private WebView webView;
	@ViewInject(R.id.second_progbar)
	private ProgressBar progressBar;
	@ViewInject(R.id.rl_error_messag)
	private RelativeLayout errorLayout;
	/**
	 * Starting address read from the intent. onActivityResult loads it again after a login.
	 */
	private String url;

	private void setListeners() {
		closeButton.setOnClickListener(this);
	}

	private void initWebView() {
		WebViewConfigurer.configure(this,webView);
		//获取传递过来的url地址
		Intent intent = getIntent();
		url = intent.getStringExtra("Url");
		// This runs for both the https and http forms of the login address, before the page load
		// below.
		CookieSyncHelper.syncCookies(MyApplication.cookies, this, "https://id.shop.example/login");
		CookieSyncHelper.syncCookies(MyApplication.cookies, this, "http://id.shop.example/login");
		webView.setOnLongClickListener(new View.OnLongClickListener() {
        	
    	    public boolean onLongClick(View v) {
    	    	//设置长按WebView不弹出任何内容
    	        return true;
    	    }
    	});
		//加载网页URL
		webView.loadUrl(url);
		webView.setWebChromeClient(new ProgressChromeClient(progressBar,
				titleView));
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				view.setVisibility(View.INVISIBLE);
				// 网络加载异常时显示warning page
				errorLayout.setVisibility(View.VISIBLE);
			}
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				
				DebugLog.log("ButlerActivity", url);
				
				String username = PreferenceStore.getString(ButlerActivity.this, "users",
						"username", null);
				String sign = PreferenceStore.getString(ButlerActivity.this, "users",
						"sign", null);
				// Login is forced only when both values are missing, so one stored value is enough
				// to load links. The tapped link is dropped here, and a later result of 12 reloads
				// the starting url instead.
				if (username == null && sign == null) {
					Intent intent = new Intent(ButlerActivity.this, LoginActivity.class);
					startActivityForResult(intent,44);
				}else{
					// Links into the users section of the id host are sent to the device page.
					// Every other link opens in this same WebView.
					if(url.startsWith("http://id.shop.example/users"))
						view.loadUrl("http://m.shop.example/device");
					else
						view.loadUrl(url);
				}
				return true; //所有链接都在本WebView内处理
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The switch is on resultCode, not requestCode, so any screen started from here that
		// returns 12 triggers this check.
		switch (resultCode) {
		case 12:
			Log.i("ButlerActivity", "mWebView.reload()");

			String username = PreferenceStore.getString(this,
					"users", "username", null);
			String sign = PreferenceStore.getString(this,
					"users", "sign", null);
			// Both values must be present before the starting url is loaded again. If either is
			// still missing, the screen closes.
			if (username != null && sign != null) {
				Log.i("ButlerActivity", "mWebView.reload() ok");
				webView.loadUrl(url);
			} else {
				Log.i("ButlerActivity", "mWebView.reload() 00000");
				this.finish();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_close:
			finish();
			break;

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		x.view().inject(this); // 注入view和事件
		// This must come after injection, because closeButton and webView stay null until
		// x.view().inject fills them.
		setListeners();
		initWebView();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the key-down of back is consumed. With history it goes back one page, and without
		// history it finishes the screen, so back never reaches the default Activity handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& webView.canGoBack()
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			webView.goBack();
			return true;
		} else if (!webView.canGoBack()
				&& (keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			this.finish();
			return true;
		} else {
			// Other keys, such as volume, get the default handling.
			return super.onKeyDown(keyCode, event);
		}
	}
}
