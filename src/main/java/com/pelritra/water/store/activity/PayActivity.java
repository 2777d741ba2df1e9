/*
 * Hosts a web checkout page in a WebView, opening the address from the "Url" extra, and passes
 * pages that carry Alipay H5 order data to the Alipay SDK. onCreate has to inject the views before
 * initListeners and initWebView run, because both use the injected fields. The payment call runs
 * on a worker thread, and only the page load that follows is posted back to the UI thread.
 */
package com.pelritra.water.store.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnLongClickListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.i.a;
import com.pelritra.water.store.R;
import com.pelritra.water.store.utils.AppManager;
import com.pelritra.water.store.utils.ProgressChromeClient;
import com.pelritra.water.store.utils.WebViewConfigurer;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_cart)
public class PayActivity extends Activity {

	@ViewInject(R.id.webView)
	private WebView webView;

	@ViewInject(R.id.iv_close)
	private ImageView closeButton;

	@ViewInject(R.id.tv_title1)
	private TextView titleView;

	@ViewInject(R.id.cart_progbar)
	private ProgressBar progressBar;

	/**
	 * The close icon takes the same path as a Back press, through AppManager.simulateBackKey.
	 */
	private void initListeners() {

		// 点击关闭
		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				AppManager.simulateBackKey();
			}
		});

	}

	private void initWebView() {

		WebViewConfigurer.configure(this, webView);
		// Stops the WebView from offering to store passwords typed into the payment pages.
		webView.getSettings().setSavePassword(false);

		webView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
		webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);

		// Returning true consumes long presses, so the WebView opens no text selection or link
		// menu.
		webView.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});

		Intent intent = getIntent();
		String url = intent.getStringExtra("Url");
		webView.loadUrl(url);

		webView.setWebChromeClient(new ProgressChromeClient(progressBar, titleView));

		webView.setWebChromeClient(new ProgressChromeClient(progressBar, titleView) {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// At 100 the bar is hidden; below that it is shown again if needed, so each new
				// page load brings it back.
				if (newProgress == 100) {
					progressBar.setVisibility(View.GONE);
				} else {
					if (View.VISIBLE != progressBar.getVisibility()) {
						progressBar.setVisibility(View.VISIBLE);
					}
					// 设置进度值
					progressBar.setProgress(newProgress);
				}
				super.onProgressChanged(view, newProgress);
			}
		});

		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(final WebView view, final String url) {

				// Only http and https addresses are handled; for any other scheme the method still
				// returns true, so the WebView neither loads it nor passes it on.
				if (url.startsWith("http") || url.startsWith("https")) {
					// 拦截
					final PayTask payTask = new PayTask(PayActivity.this);
					// An empty result means an ordinary page, which the else branch loads in this
					// same WebView.
					final String orderInfo = payTask.fetchOrderInfoFromH5PayUrl(url);
					if (!TextUtils.isEmpty(orderInfo)) {

						Log.i("PayActivity", "paytask:::::" + url);
						try {
							Log.i("PayActivity", "paytask:::::" + URLDecoder.decode(url, "UTF-8"));
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}

						// h5Pay blocks until the payment flow returns, so it runs on its own
						// thread and not on the UI thread.
						Thread payThread = new Thread(new Runnable() {
							@Override
							public void run() {
								Log.i("PayActivity", "payTask:::" + orderInfo);
								final a h5Result = payTask.h5Pay(orderInfo, true);

								// A non-empty string from the result is loaded back into the
								// WebView; WebView calls must be made on the UI thread, hence
								// runOnUiThread.
								if (!TextUtils.isEmpty(h5Result.a())) {
									runOnUiThread(new Runnable() {

										@Override
										public void run() {
											view.loadUrl(h5Result.a());
										}
									});
								}
							}
						});
						payThread.start();
					} else {
						view.loadUrl(url);
					}
				}
				// True tells the WebView not to load the URL itself, so every navigation passes
				// through this method again.
				return true;
			}
		});

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		x.view().inject(this);

		Log.i("PayActivity", "onCreate");

		initListeners();
		initWebView();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		finish();
		return super.onKeyDown(keyCode, event);
	}
}
