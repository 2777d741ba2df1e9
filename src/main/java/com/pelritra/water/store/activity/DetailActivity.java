/*
 * Opens the address from the intent's "Url" extra in a WebView and routes link taps to other
 * screens. Cookies from MyApplication are synced for the login host before the page loads. When
 * neither username nor sign is stored, a tap opens LoginActivity. Otherwise the payment path goes
 * to PayActivity and the exact cart address goes to CartActivity, each closing this screen, and
 * other links load in place. A result of 12 reloads the starting address if both credentials
 * exist, and otherwise finishes the screen.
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

@ContentView(R.layout.activity_detail)
public class DetailActivity extends Activity implements View.OnClickListener {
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
	 * Starting address from the intent. onActivityResult uses it again after a login.
	 */
	private String url;

	private void setListeners() {
		closeButton.setOnClickListener(this);
	}

	private void initWebView() {
		WebViewConfigurer.configure(this,webView);
		Intent intent = getIntent();
		url = intent.getStringExtra("Url");
		// This runs for both schemes of the login address, before the page load below.
		CookieSyncHelper.syncCookies(MyApplication.cookies, this, "https://id.shop.example/login");
		CookieSyncHelper.syncCookies(MyApplication.cookies, this, "http://id.shop.example/login");
		// Returning true consumes the long press, so the WebView does nothing for it.
		webView.setOnLongClickListener(new View.OnLongClickListener() {
        	
    	    public boolean onLongClick(View v) {
    	        return true;
    	    }
    	});
		webView.loadUrl(url);
		webView.setWebChromeClient(new ProgressChromeClient(progressBar,
				titleView));
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// Hides the failed page and shows errorLayout in its place.
				view.setVisibility(View.INVISIBLE);
				errorLayout.setVisibility(View.VISIBLE);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				DebugLog.log("DetailActivity", url);
				String username = PreferenceStore.getString(DetailActivity.this, "users",
						"username", null);
				String sign = PreferenceStore.getString(DetailActivity.this, "users",
						"sign", null);
				// Login starts only when both values are absent, with request code 44. The tapped
				// link is not loaded.
				if (username == null && sign == null) {
					Intent intent = new Intent(DetailActivity.this, LoginActivity.class);
					startActivityForResult(intent, 44);
				} else {
					// Pay is matched by prefix and passes its full address on in the "Url" extra.
					// The cart is matched exactly, so cart sub-paths such as orders load in place.
					if (url.startsWith("https://order.shop.example/carts/pay")) {
						Intent intent = new Intent(DetailActivity.this, PayActivity.class);
						intent.putExtra("Url", url);
						startActivity(intent);
						finish();
					} else if (url.equals("https://order.shop.example/carts")) {
						Intent intent = new Intent(DetailActivity.this, CartActivity.class);
						startActivity(intent);
						finish();
					} else {
						view.loadUrl(url);
					}
				}
				return true;
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only resultCode 12 has an effect, whichever screen returned it.
		switch (resultCode) {
		case 12:
			Log.i("DetailActivity", "mWebView.reload()");

			String username = PreferenceStore.getString(this,
					"users", "username", null);
			String sign = PreferenceStore.getString(this, "users",
					"sign", null);
			// Both values are needed to reload the starting url. Otherwise the screen closes.
			if (username != null && sign != null) {
				Log.i("DetailActivity", "mWebView.reload() ok");
				webView.loadUrl(url);
			} else {
				Log.i("DetailActivity", "mWebView.reload() 00000");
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
		// Injection must run before setListeners and initWebView, which read the injected fields.
		x.view().inject(this);
		setListeners();
		initWebView();
	}

	/**
	 * Back walks web history, then closes; other keys get the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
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
			return super.onKeyDown(keyCode, event);
		}
	}
}
