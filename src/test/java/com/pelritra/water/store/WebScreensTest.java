/*
 * Tests the web-backed screens by calling their WebViewClient and WebChromeClient directly through
 * Robolectric shadows, not by loading real pages. go asks a screen's client whether to take over a
 * link and reports the next started activity as class name plus Url extra, or null, so each
 * assertion says where a tapped link leads. loaded gives the last URL the WebView was asked to
 * load. Login state is written through PreferenceStore, and login results are fed back with
 * receiveResult using request code 12. The tests cover login gating, pay and cart hand-offs,
 * progress and titles, the error layout, Back through history, pull-to-refresh and the close
 * icons.
 */
package com.pelritra.water.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelritra.water.store.activity.ButlerActivity;
import com.pelritra.water.store.activity.CartActivity;
import com.pelritra.water.store.activity.DetailActivity;
import com.pelritra.water.store.activity.LoginActivity;
import com.pelritra.water.store.activity.OtherActivity;
import com.pelritra.water.store.activity.PayActivity;
import com.pelritra.water.store.activity.SearchActivity;
import com.pelritra.water.store.activity.SearchDetailsActivity;
import com.pelritra.water.store.utils.PreferenceStore;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {

    private static <T extends Activity> T open(Class<T> screen, String url) {
        // Builds a screen with only the Url extra and brings it to resumed, so its WebView is set
        // up before go or loaded is used.
        return Robolectric.buildActivity(screen, new Intent().putExtra("Url", url)).setup().get();
    }

    private static WebView web(Activity screen) {
        View web = screen.findViewById(R.id.webview_second);
        // Screens use one of two WebView ids, and webview_second is tried first. A screen with
        // neither id gives null, and later calls on it throw.
        return (WebView) (web != null ? web : screen.findViewById(R.id.webView));
    }

    /** The page follows a link: the screen's own client decides; the screen it starts, if any. */
    private static String go(Activity screen, String url) {
        // Called for its side effects: the screen may start another activity, load the URL itself,
        // or finish. getNextStartedActivity takes the intent off Robolectric's queue, so each go
        // reports only what was started since the previous check.
        shadowOf(web(screen)).getWebViewClient().shouldOverrideUrlLoading(web(screen), url);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName() + " " + next.getStringExtra("Url");
    }

    private static String loaded(Activity screen) {
        return shadowOf(web(screen)).getLastLoadedUrl();
    }

    private static void logIn() {
        // Writes the "users" entries that the screens read to decide whether someone is logged in.
        PreferenceStore.put(RuntimeEnvironment.getApplication(), "users", "username", "demo");
        PreferenceStore.put(RuntimeEnvironment.getApplication(), "users", "sign", "s1");
    }

    private static void back(Activity screen) {
        // Sends Back as a key-down event straight to the activity's onKeyDown.
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void detailAndButlerSendLoggedOutUsersToLoginAndReloadAfterIt() {
        DetailActivity detail = open(DetailActivity.class, "http://my.shop.example/orders");
        // Logged out, an order link opens LoginActivity. Logged in, the same link is not taken
        // over and the WebView loads it.
        assertEquals(LoginActivity.class.getName() + " null", go(detail, "http://my.shop.example/orders/7"));
        logIn();
        assertNull(go(detail, "http://my.shop.example/orders/7"));
        assertEquals("http://my.shop.example/orders/7", loaded(detail));
        // A result for request code 12 makes the detail screen reload its starting Url, not the
        // link that asked for login.
        shadowOf(detail).receiveResult(new Intent(detail, LoginActivity.class), 12, new Intent());
        assertEquals("http://my.shop.example/orders", loaded(detail));
        // A pay link goes to PayActivity with the full link as its Url and finishes the detail
        // screen. A cart link opens CartActivity without a Url.
        assertEquals(PayActivity.class.getName() + " https://order.shop.example/carts/pay?id=3",
                go(detail, "https://order.shop.example/carts/pay?id=3"));
        assertTrue(detail.isFinishing());
        assertEquals(CartActivity.class.getName() + " null",
                go(open(DetailActivity.class, "http://my.shop.example/orders"), "https://order.shop.example/carts"));

        ButlerActivity butler = open(ButlerActivity.class, "https://m.shop.example/device");
        // Logged in from the earlier step, ButlerActivity starts no screen for an account link,
        // and the test expects its last load to be the http device page.
        assertNull(go(butler, "http://id.shop.example/users/setting"));
        assertEquals("http://m.shop.example/device", loaded(butler));
    }

    @Test
    public void otherSendsLoginPayAndCartLinksOnAndTitlesProducts() {
        OtherActivity other = open(OtherActivity.class, "http://www.shop.example/news");
        // OtherActivity loads links to its own site in place. A login link goes to DetailActivity
        // with that link, not to LoginActivity.
        assertNull(go(other, "http://www.shop.example/news/2"));
        assertEquals("http://www.shop.example/news/2", loaded(other));
        assertEquals(DetailActivity.class.getName() + " https://id.shop.example/login?r=1", go(other, "https://id.shop.example/login?r=1"));
        assertEquals(PayActivity.class.getName() + " https://order.shop.example/carts/pay",
                go(open(OtherActivity.class, "http://www.shop.example/"), "https://order.shop.example/carts/pay"));
        assertEquals(CartActivity.class.getName() + " null",
                go(open(OtherActivity.class, "http://www.shop.example/"), "https://order.shop.example/carts"));

        // When the intent carries a title extra, that title stays in the header even after the
        // page reports its own title.
        OtherActivity product = Robolectric.buildActivity(OtherActivity.class, new Intent()
                .putExtra("Url", "http://www.shop.example/product/2").putExtra("title", "商品详情")).setup().get();
        shadowOf(web(product)).getWebChromeClient().onReceivedTitle(web(product), "Page");
        assertEquals("商品详情", ((TextView) product.findViewById(R.id.tv_title1)).getText().toString());
    }

    @Test
    public void progressTitleErrorLayoutAndBackThroughHistory() {
        DetailActivity detail = open(DetailActivity.class, "https://pay.shop.example/");
        ProgressBar progress = detail.findViewById(R.id.second_progbar);
        // Progress below 100 shows the bar at that value, 100 hides it as GONE, and a received
        // page title appears in the header.
        shadowOf(web(detail)).getWebChromeClient().onProgressChanged(web(detail), 40);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(40, progress.getProgress());
        shadowOf(web(detail)).getWebChromeClient().onProgressChanged(web(detail), 100);
        assertEquals(View.GONE, progress.getVisibility());
        shadowOf(web(detail)).getWebChromeClient().onReceivedTitle(web(detail), "余额");
        assertEquals("余额", ((TextView) detail.findViewById(R.id.tv_title1)).getText().toString());

        shadowOf(web(detail)).pushEntryToHistory("https://pay.shop.example/");   // the page has moved on once
        shadowOf(web(detail)).pushEntryToHistory("https://pay.shop.example/charge/lists");
        // With two history entries, the first Back calls goBack once and keeps the screen open;
        // the second Back finishes it.
        back(detail);
        assertEquals(1, shadowOf(web(detail)).getGoBackInvocations());
        assertFalse(detail.isFinishing());
        back(detail);
        assertTrue(detail.isFinishing());

        // WebViewClient.ERROR_HOST_LOOKUP for the main URL hides the WebView as INVISIBLE and
        // shows the error layout.
        shadowOf(web(detail)).getWebViewClient().onReceivedError(web(detail), -2, "offline", "https://pay.shop.example/");
        assertEquals(View.INVISIBLE, web(detail).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.rl_error_messag).getVisibility());
    }

    @Test
    public void cartGatesOrdersOnLoginAndSendsPayAndHomeOn() throws Exception {
        // CartActivity needs no Url extra and loads the cart page itself.
        CartActivity cart = Robolectric.buildActivity(CartActivity.class).setup().get();
        assertEquals("https://order.shop.example/carts", loaded(cart));
        // Unlike the detail screen, the cart loads the order link that asked for login once the
        // request-code-12 result arrives.
        assertEquals(LoginActivity.class.getName() + " null", go(cart, "https://order.shop.example/carts/orders/9"));
        shadowOf(cart).receiveResult(new Intent(cart, LoginActivity.class), 12, new Intent());
        assertEquals("https://order.shop.example/carts/orders/9", loaded(cart));
        shadowOf(web(cart)).getWebViewClient().onReceivedError(web(cart), -2, "offline", "https://order.shop.example/carts");
        // After an error, a pull triggers one reload, brings the WebView back and hides the error
        // layout as GONE.
        Shop.pull((PtrFrameLayout) web(cart).getParent());
        assertEquals(1, shadowOf(web(cart)).getReloadInvocations());
        assertEquals(View.VISIBLE, web(cart).getVisibility());
        assertEquals(View.GONE, cart.findViewById(R.id.rl_error_messag).getVisibility());
        // A pay link goes to PayActivity with the full link and finishes the cart.
        assertEquals(PayActivity.class.getName() + " https://order.shop.example/carts/pay?id=9",
                go(cart, "https://order.shop.example/carts/pay?id=9"));
        assertTrue(cart.isFinishing());

        CartActivity home = Robolectric.buildActivity(CartActivity.class).setup().get();
        // The home link starts no screen. The cart sets result code 11 and finishes.
        assertNull(go(home, "http://www.shop.example/"));
        assertEquals(11, shadowOf(home).getResultCode());
        assertTrue(home.isFinishing());
    }

    @Test
    public void payHandsH5PayLinksToThePayTaskLoadsOthersAndLeavesOnAnyKey() throws Exception {
        PayActivity pay = open(PayActivity.class, "https://order.shop.example/carts/pay?id=9");
        ProgressBar progress = pay.findViewById(R.id.cart_progbar);
        shadowOf(web(pay)).getWebChromeClient().onProgressChanged(web(pay), 100);
        // A progress of 30 after an earlier 100 shows the bar again, so each new page restarts it.
        shadowOf(web(pay)).getWebChromeClient().onProgressChanged(web(pay), 30);   // the next page starts
        assertEquals(View.VISIBLE, progress.getVisibility());
        // A link on the mclient.alipay.com cashier host starts no screen.
        assertNull(go(pay, "https://mclient.alipay.com/cashier/mobilepay.htm?order=9"));
        Thread.sleep(200);
        Shop.await(() -> true);
        assertEquals("https://order.shop.example/carts/pay?id=9", loaded(pay));   // unpaid: the page stays
        // Any other link is loaded in place. Any key, here volume up, finishes the screen.
        go(pay, "https://order.shop.example/carts/pay/done");
        assertEquals("https://order.shop.example/carts/pay/done", loaded(pay));
        pay.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertTrue(pay.isFinishing());
    }

    @Test
    public void closeIconsLeaveAsBackDoesOrCloseEveryScreen() throws Exception {
        PayActivity pay = open(PayActivity.class, "https://order.shop.example/carts/pay");
        // The close icon on PayActivity and on SearchActivity finishes that screen.
        pay.findViewById(R.id.iv_close).performClick();
        assertTrue(pay.isFinishing());
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        search.findViewById(R.id.iv_close).performClick();
        assertTrue(search.isFinishing());

        // From LoginActivity or the search results screen, the close icon also finishes a
        // CartActivity created earlier in the same test.
        CartActivity under = Robolectric.buildActivity(CartActivity.class).setup().get();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.iv_close).performClick();
        assertTrue(under.isFinishing() && login.isFinishing());
        CartActivity again = Robolectric.buildActivity(CartActivity.class).setup().get();
        SearchDetailsActivity results = Robolectric.buildActivity(SearchDetailsActivity.class,
                new Intent().putExtra("Url", "http://api.shop.example/v1.0/product/lists/?keywords=x")).setup().get();
        results.findViewById(R.id.iv_close).performClick();
        assertTrue(again.isFinishing() && results.isFinishing());
    }
}
