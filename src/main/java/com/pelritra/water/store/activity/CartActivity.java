/*
 * Shows the shopping cart in a WebView with pull-to-refresh, and routes each link tap by its
 * address. Login and order links need a stored username and sign, and open LoginActivity when
 * either is missing. The payment link is handed to PayActivity, the store home address closes the
 * cart with result 11, and any other link loads in place. The last tapped address is kept in
 * currentUrl, so a result of 12 can resume it after login. Pulling down from the top of the page
 * waits 1.5 seconds, then hides the error layout and reloads.
 */
package com.pelritra.water.store.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelritra.water.store.R;
import com.pelritra.water.store.utils.PreferenceStore;
import com.pelritra.water.store.utils.ProgressChromeClient;
import com.pelritra.water.store.utils.WebViewConfigurer;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_cart)
public class CartActivity extends Activity {
	@ViewInject(R.id.tv_title1)
	private TextView titleView;
	@ViewInject(R.id.iv_close)
	private ImageView closeButton;
	@ViewInject(R.id.webView)
	private WebView webView;
	@ViewInject(R.id.cart_progbar)
	private ProgressBar progressBar;
	@ViewInject(R.id.rl_error_messag)
	private RelativeLayout errorLayout;
	/**
	 * Last address passed to shouldOverrideUrlLoading. It is set before any branch, so it also
	 * covers links that sent the user to log in; onActivityResult loads it again.
	 */
	private String currentUrl;
	private String url;

	private void setListeners() {
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initWebView() {
		WebViewConfigurer.configure(this,webView);
		webView.getSettings().setSavePassword(false);
		webView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
		webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		webView.setOnLongClickListener(new View.OnLongClickListener() {
        	public boolean onLongClick(View v) {
    	        return true;
    	    }
    	});
		// Fixed cart address. Unlike the detail and butler screens, this screen takes no address
		// from the intent.
		url = "https://order.shop.example/carts";

		webView.loadUrl(url);
		// Replaced at once by the next call, which keeps ProgressChromeClient's title updates.
		webView.setWebChromeClient(new ProgressChromeClient(progressBar, titleView));
		webView.setWebChromeClient(new ProgressChromeClient(progressBar, titleView) {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// At 100 the bar is hidden. Any lower value shows it again, so a reload after a
				// finished load brings the bar back.
				if (newProgress == 100) {
					progressBar.setVisibility(View.GONE);// 加载完网页进度条消失
				} else {
					// 验证Progressbar的当前状态，使其保持在应该出现的状态
					if (View.VISIBLE != progressBar.getVisibility()) {
						progressBar.setVisibility(View.VISIBLE);
					}
					// 进度条更新
					progressBar.setProgress(newProgress);// 设置进度值
				}
				super.onProgressChanged(view, newProgress);
			}
		});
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
			public boolean shouldOverrideUrlLoading(WebView view, String requestUrl) {
				
				currentUrl = requestUrl;
				if (requestUrl.startsWith("http://id.shop.example/login")
						|| requestUrl.startsWith("https://id.shop.example/login")
						|| requestUrl.startsWith("https://order.shop.example/carts/orders")) {
					String username = PreferenceStore.getString(CartActivity.this, "users",
							"username", null);
					String sign = PreferenceStore.getString(CartActivity.this, "users",
							"sign", null);
					// Here either value missing is enough to force login, with request code 5. The
					// link is not loaded now; onActivityResult reloads it later from currentUrl.
					if (username == null || sign == null) {
						Intent intent = new Intent(CartActivity.this, LoginActivity.class);
						startActivityForResult(intent, 5);
						return true;
					}
				} 
				
				// This is checked after the login gate, so only a user who passed it leaves for
				// PayActivity, which gets the full address in its "Url" extra.
				if (requestUrl.startsWith("https://order.shop.example/carts/pay")) {
					Intent intent = new Intent(CartActivity.this, PayActivity.class);
					intent.putExtra("Url", requestUrl);
					startActivity(intent);
					finish();
				} else if (requestUrl.equals("http://www.shop.example/")) {
					Intent intent = new Intent();
					CartActivity.this.setResult(11,intent);  
					CartActivity.this.finish();
				}else {
					view.loadUrl(requestUrl);
				}
				// The method always returns true, so the WebView never follows a link by itself.
				// Each branch above loads the link, hands it on or leaves the screen.
				return true;
			}
		});
	}
	
	private void initPullRefresh(){
		final PtrClassicFrameLayout frameLayout = (PtrClassicFrameLayout) findViewById(R.id.fragment_rotate_header_with_text_view_frame);
		frameLayout.setLastUpdateTimeRelateObject(this);
		frameLayout.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// The reload is deferred by 1500 ms on the frame's handler. The refresh stays
				// active until refreshComplete runs inside the delayed task.
				frame.postDelayed(new Runnable() {
					@Override
					public void run() {
						// A failed load hid the page behind the error layout; the reload shows it again.
						webView.setVisibility(View.VISIBLE);
						errorLayout.setVisibility(View.GONE);
						webView.reload();
						frameLayout.refreshComplete();
					}
				}, 1500);
			}
			
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// A refresh can start only at the top of the page. canScrollVertically(-1) is true
				// whenever some content lies above the visible area.
				return !content.canScrollVertically(-1);
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// This is keyed on resultCode alone, so 12 from any screen started here reloads
		// currentUrl.
		switch (resultCode) {
		case 12:
			Log.i("CartActivity", "webView.loadUrl(currentUrl);");
			webView.loadUrl(currentUrl);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Injection comes first because setListeners and initWebView use the injected views.
		// initPullRefresh finds its layout itself with findViewById.
		x.view().inject(this);
		setListeners();
		initWebView();
		initPullRefresh();
	}

	/**
	 * Same back handling as the other web screens; other keys get the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			webView.goBack();
			return true;
		} else if (!webView.canGoBack() && (keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			this.finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
