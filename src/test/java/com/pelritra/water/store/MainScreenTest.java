/*
 * Checks the main screen's pager tabs, their link rules, the offline error view, the back key,
 * receiver registration, and results coming back from login, settings and cart.
 */
package com.pelritra.water.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pelritra.water.store.activity.ButlerActivity;
import com.pelritra.water.store.activity.MainActivity;
import com.pelritra.water.store.activity.OtherActivity;
import com.pelritra.water.store.activity.SearchActivity;
import com.pelritra.water.store.utils.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /** The page of the main screen's pager whose web view loaded home. */
    static View page(MainActivity main, String home) {
        ViewPager pager = main.findViewById(R.id.viewpager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            WebView web = pager.getChildAt(i).findViewById(R.id.webview);
            if (web != null && home.equals(shadowOf(web).getLastLoadedUrl())) {
                return pager.getChildAt(i);
            }
        }
        fail("no page loaded " + home);
        return null;
    }

    /**
     * Runs the page's link rule, then pops the next activity the application started. It returns
     * null when the link started none.
     */
    private static Intent link(View page, String url) {
        WebView web = page.findViewById(R.id.webview);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void tabsLoadTheirPagesWithTheirLinkRulesAndSwipingChecksTheTab() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View mall = page(main, "http://www.shop.example");
        // Mall product links open OtherActivity with the product detail title; other mall links
        // start a screen without a title.
        Intent product = link(mall, "http://www.shop.example/product/7");
        assertEquals(OtherActivity.class.getName(), product.getComponent().getClassName());
        assertEquals("商品详情", product.getStringExtra("title"));
        assertNull(link(mall, "http://www.shop.example/news").getStringExtra("title"));
        mall.findViewById(R.id.ll_search).performClick();
        assertEquals(SearchActivity.class.getName(), Shop.nextStarted().getComponent().getClassName());
        WebView mallWeb = mall.findViewById(R.id.webview);
        // A host lookup error hides the web view and shows the error layout instead.
        shadowOf(mallWeb).getWebViewClient().onReceivedError(mallWeb, WebViewClient.ERROR_HOST_LOOKUP, "offline", "http://www.shop.example");
        assertEquals(View.INVISIBLE, mallWeb.getVisibility());
        assertEquals(View.VISIBLE, mall.findViewById(R.id.rl_error_messag).getVisibility());

        RadioGroup tabs = main.findViewById(R.id.rg);
        ViewPager pager = main.findViewById(R.id.viewpager);
        // Checking the cloud tab moves the pager to index 2, and cloud links pass their URL as the
        // Url extra.
        tabs.check(R.id.rb_cloud);
        assertEquals(2, pager.getCurrentItem());
        Intent cloudLink = link(page(main, "http://cloud.shop.example"), "http://cloud.shop.example/plan");
        assertEquals("http://cloud.shop.example/plan", cloudLink.getStringExtra("Url"));

        // Swiping to page 3 must check the butler tab in return.
        pager.setCurrentItem(3);
        assertEquals(R.id.rb_butler, tabs.getCheckedRadioButtonId());
        View butler = page(main, "https://m.shop.example");
        // The butler home link starts nothing.
        assertNull(link(butler, "https://m.shop.example"));
        // With no stored user, a device link opens ButlerActivity.
        Intent butlerLink = link(butler, "https://m.shop.example/device");
        assertEquals(ButlerActivity.class.getName(), butlerLink.getComponent().getClassName());
        PreferenceStore.put(main, "users", "username", "demo");
        PreferenceStore.put(main, "users", "sign", "s1");
        // Once a user is stored, the same link starts nothing and loads inside the butler web
        // view.
        assertNull(link(butler, "https://m.shop.example/device"));
        assertEquals("https://m.shop.example/device", shadowOf((WebView) butler.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    /**
     * Counts registered receivers whose filter has the cart update action.
     */
    private static long cartReceivers() {
        return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(r -> r.intentFilter.hasAction("action.updateUI")).count();
    }

    @Test
    public void updateCheckBackAndResultsFromOtherScreens() throws Exception {
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = screen.get();
        long receivers = cartReceivers();
        // Two pause/resume cycles must leave the count unchanged.
        screen.pause().resume().pause().resume();
        assertEquals(receivers, cartReceivers());
        Dialog progress = ShadowDialog.getLatestDialog();   // shown, then dismissed by the update check's callback
        assertTrue(progress instanceof ProgressDialog);
        assertFalse(progress.isShowing());

        // The first back press only shows the exit hint toast and keeps the activity open.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());

        TextView login = main.getSideMenu().findViewById(R.id.tv_login);
        login.performClick();
        // Result 12 with a username shows that name.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), 12, new Intent().putExtra("username", "demo"));
        assertEquals("demo", login.getText().toString());
        main.getSideMenu().findViewById(R.id.rl_setting).performClick();
        // Result 13 from settings puts back the default login label.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), 13, new Intent());
        assertEquals("登录/注册", login.getText().toString());

        ((RadioGroup) main.findViewById(R.id.rg)).check(R.id.rb_cloud);
        // Opens the side menu from the cloud tab. Result 11 from the cart must close the menu and
        // return to the mall tab.
        main.findViewById(R.id.btn_left).performClick();
        main.getSideMenu().findViewById(R.id.rl_carts).performClick();
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), 11, new Intent());
        assertFalse(main.getSideMenu().isOpen());
        assertEquals(R.id.rb_mall, ((RadioGroup) main.findViewById(R.id.rg)).getCheckedRadioButtonId());
    }
}
