/*
 * Drives LoginActivity as opened from MainActivity's side menu. It covers the toast for each
 * refused login, and a successful login that stores the user, syncs the session cookie into the
 * WebView, goes through the account page and reports back to MainActivity. Each test builds its
 * own main and login screens after Shop.start.
 */
package com.pelritra.water.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.pelritra.water.store.activity.DetailActivity;
import com.pelritra.water.store.activity.LoginActivity;
import com.pelritra.water.store.activity.MainActivity;
import com.pelritra.water.store.activity.RegistForgetActivity;
import com.pelritra.water.store.application.MyApplication;
import com.pelritra.water.store.service.SynLoginService;
import com.pelritra.water.store.utils.PreferenceStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private MainActivity main;
    private ActivityController<LoginActivity> controller;
    private LoginActivity login;

    @Before
    public void openLogin() throws Exception {
        Shop.start();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.getSideMenu().findViewById(R.id.tv_login).performClick();
        // The login screen is built from the intent that the side-menu click started, so it
        // carries whatever extras MainActivity set.
        controller = Robolectric.buildActivity(LoginActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        login = controller.get();
    }

    private void logIn(String username, String password) {
        ((EditText) login.findViewById(R.id.et_username)).setText(username);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.bt_login).performClick();
    }

    private void toasts(String text) throws InterruptedException {
        // Waits because the toast may come from a background request.
        Shop.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void refusedLoginsToastWhy() throws Exception {
        // Three refusals in a row: an empty username, an unknown user, then a known user with a
        // wrong password. None of them may store a sign.
        logIn("", "x");
        toasts("用户名不能为空");
        logIn("nobody", "x");
        toasts("用户不存在");
        logIn("demo", "wrong");
        toasts("密码错误");
        assertEquals(null, PreferenceStore.getString(login, "users", "sign", null));
    }

    @Test
    public void loginStoresTheUserSyncsTheSessionAndReturnsToMain() throws Exception {
        // Makes bindService to SynLoginService reach a real service binder, so the sync login
        // actually runs.
        shadowOf(login.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(login, SynLoginService.class),
                Robolectric.setupService(SynLoginService.class).onBind(null));
        // Clears WebView cookies, so the check below can only pass through the sync.
        CookieManager.getInstance().removeAllCookies(null);
        logIn("demo", "secret123");

        Intent account = Shop.nextStarted();
        assertEquals(RegistForgetActivity.class.getName(), account.getComponent().getClassName());
        assertEquals("https://id.shop.example/users/setting", account.getStringExtra("Url"));
        assertEquals("demo", PreferenceStore.getString(login, "users", "username", null));
        // The first cookie in MyApplication.cookies is taken as the session value the WebView must
        // receive.
        String sid = "sid=" + MyApplication.cookies.get(0).getValue();
        // the sync login (SynLoginService) puts the session into the web view's cookies
        Shop.await(() -> String.valueOf(CookieManager.getInstance().getCookie("https://id.shop.example/login")).contains(sid));

        // Stops the login screen as if the account page covered it.
        controller.pause().stop();
        RegistForgetActivity page = Shop.open(account);
        WebView web = page.findViewById(R.id.webview_second);
        // Navigating to the users page must end the account page with result 666.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://id.shop.example/users");
        assertEquals(666, shadowOf(page).getResultCode());
        // Delivering 666 to the login screen makes it finish when it comes back to the front.
        shadowOf(login).receiveResult(account, 666, null);
        controller.restart().resume();
        assertTrue(login.isFinishing());
        // Passes the login screen's own result to MainActivity, which must then show the username.
        shadowOf(main).receiveResult(new Intent(main, LoginActivity.class), shadowOf(login).getResultCode(),
                shadowOf(login).getResultIntent());
        assertEquals("demo", ((TextView) main.getSideMenu().findViewById(R.id.tv_login)).getText().toString());

        // web screens get the session before they load
        CookieManager.getInstance().removeAllCookies(null);
        // DetailActivity must write the session cookie during setup, before it loads the given
        // Url.
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class,
                new Intent().putExtra("Url", "http://my.shop.example/orders")).setup().get();
        assertTrue(CookieManager.getInstance().getCookie("http://id.shop.example/login").contains(sid));
        assertEquals("http://my.shop.example/orders", shadowOf((WebView) detail.findViewById(R.id.webview_second)).getLastLoadedUrl());
    }
}
