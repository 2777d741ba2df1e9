/*
 * Shows a register or forgot-password web page from the "Url" extra and returns to the caller once
 * the page navigates to the users address. Shared cookies from MyApplication are synced for the
 * login address before the first load. A load error swaps the WebView for an error layout, and
 * Back steps through the WebView history before it closes the screen.
 */
package com.pelritra.water.store.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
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

@ContentView(R.layout.activity_regist_forget)
public class RegistForgetActivity extends Activity implements OnClickListener {

	@ViewInject(R.id.iv_close)
	private ImageView closeButton;

	@ViewInject(R.id.tv_title1)
	private TextView titleView;

	@ViewInject(R.id.webview_second)
	private WebView webView;
	
	@ViewInject(R.id.rl_error_messag)
	private RelativeLayout errorLayout;
	
	@ViewInject(R.id.second_progbar)
	private ProgressBar progressBar;

	private void initListeners() {
		closeButton.setOnClickListener(this);
	}

	private void initWebView() {
		WebViewConfigurer.configure(this, webView);
		
		Intent intent = getIntent();
		String url = intent.getStringExtra("Url");
		
		// Both the https and http forms of the login address are passed. Both calls come before
		// loadUrl, so whatever they set applies to the first request.
		CookieSyncHelper.syncCookies(MyApplication.cookies, this,"https://id.shop.example/login");
		CookieSyncHelper.syncCookies(MyApplication.cookies, this,"http://id.shop.example/login");
		
		webView.loadUrl(url);

		webView.setWebChromeClient(new ProgressChromeClient(progressBar, titleView));

		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				
				super.onReceivedError(view, errorCode, description, failingUrl);
				
				// INVISIBLE, not GONE, keeps the WebView's space in the layout while the error
				// layout shows.
				view.setVisibility(View.INVISIBLE);
				errorLayout.setVisibility(View.VISIBLE);
				
			}
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// Only an exact string match counts: the same page with a trailing slash or a
				// query string goes to the else branch and loads normally.
				if (url.equals("https://id.shop.example/users")) {
					Log.i("RegistForgetActivity", "url.equals(\"https://id.shop.example/users\")");
					 Intent data = new Intent();
					 // The caller receives result code 666 with an empty Intent and must check for
					 // that code to know the flow reached the users page.
					 setResult(666,data);
					 finish();
				} else {
					view.loadUrl(url);
				}

				return true;
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_close:
			// Closing sets no result, so the caller sees RESULT_CANCELED rather than 666.
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		x.view().inject(this);
		initListeners();
		initWebView();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Back steps through the WebView history and closes the page only from the first entry.
		// Back is consumed; other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack() && event.getAction() == KeyEvent.ACTION_DOWN) {
			webView.goBack();

		} else if (!webView.canGoBack() && keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
		}

		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
}
