/*
 * Tests the main screen's side menu and the cart-count service. The first test opens and closes
 * the menu in four ways. It then taps each menu entry and checks which activity it starts and with
 * what Url extra, and repeats the login entry after storing a username and sign in
 * PreferenceStore. The second test calls CartService.countTitles directly on sample strings, then
 * sets a cart cookie and starts the service to see both cart counters on the main screen update.
 */
package com.pelritra.water.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.TextView;

import com.pelritra.water.store.activity.CartActivity;
import com.pelritra.water.store.activity.DetailActivity;
import com.pelritra.water.store.activity.LoginActivity;
import com.pelritra.water.store.activity.MainActivity;
import com.pelritra.water.store.activity.SettingActivity;
import com.pelritra.water.store.service.CartService;
import com.pelritra.water.store.utils.PreferenceStore;
import com.pelritra.water.store.view.SlideMenuLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class SideMenuTest {

    /**
     * Taps a view and checks the class and Url extra of the next started activity. A null url
     * asserts that the intent has no Url extra, as for the login, cart and settings screens.
     */
    private static void opens(MainActivity main, int item, Class<?> screen, String url) throws Exception {
        main.findViewById(item).performClick();
        Intent intent = Shop.nextStarted();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(url, intent.getStringExtra("Url"));
    }

    @Test
    public void menuOpensAndClosesAndEachItemOpensItsScreen() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SlideMenuLayout menu = main.getSideMenu();
        ViewGroup root = (ViewGroup) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
        // The overlay is taken to be the last child of the content root, the view that becomes
        // visible while the menu is open.
        View overlay = root.getChildAt(root.getChildCount() - 1);
        main.findViewById(R.id.btn_left).performClick();
        assertTrue(menu.isOpen());
        assertEquals(View.VISIBLE, overlay.getVisibility());
        overlay.performClick();
        assertFalse(menu.isOpen());
        main.findViewById(R.id.btn_menu).performClick();
        assertTrue(menu.isOpen());
        // Back is sent straight to onKeyDown. With the menu open, it closes the menu.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(menu.isOpen());

        // Logged out, both the login text and the user icon lead to LoginActivity without a Url.
        opens(main, R.id.tv_login, LoginActivity.class, null);
        opens(main, R.id.iv_mine_user_icon, LoginActivity.class, null);
        opens(main, R.id.rl_balance, DetailActivity.class, "https://pay.shop.example/");
        opens(main, R.id.rl_account_details, DetailActivity.class, "https://pay.shop.example/charge/lists");
        opens(main, R.id.rl_account, DetailActivity.class, "https://id.shop.example/users/setting");
        opens(main, R.id.rl_order, DetailActivity.class, "https://my.shop.example/orders");
        opens(main, R.id.rl_carts, CartActivity.class, null);
        opens(main, R.id.ll_main_cart_menu, CartActivity.class, null);
        opens(main, R.id.rl_setting, SettingActivity.class, null);

        // The "users" entries are read when a MainActivity is built, so a fresh instance shows the
        // username. Its login entry then opens the account settings page instead of LoginActivity.
        PreferenceStore.put(main, "users", "username", "demo");
        PreferenceStore.put(main, "users", "sign", "s1");
        MainActivity loggedIn = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("demo", ((TextView) loggedIn.findViewById(R.id.tv_login)).getText().toString());
        opens(loggedIn, R.id.tv_login, DetailActivity.class, "https://id.shop.example/users/setting");
    }

    @Test
    public void cartServiceCountsTitlesInTheCartCookieForTheMenuAndThePagers() throws Exception {
        // countTitles counts occurrences of "title" anywhere in the string: none in "sid=1", two
        // in "title-a-title-b", and one in "last=title", where the word is a value, not a key.
        assertEquals(0, CartService.countTitles("sid=1"));
        assertEquals(2, CartService.countTitles("cart=title-a-title-b"));
        assertEquals(1, CartService.countTitles("last=title"));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The cookie with three title entries is set before the service is created. Shop.await
        // then runs the looper until both the menu counter and the pager counter read 3, and the
        // service is destroyed at the end.
        CookieManager.getInstance().setCookie("https://order.shop.example/carts", "cart=[{title:a},{title:b},{title:c}]");
        ServiceController<CartService> service = Robolectric.buildService(CartService.class).create();
        TextView menuCount = main.findViewById(R.id.tv_nums);
        TextView pagerCount = main.findViewById(R.id.cart_number_text);
        Shop.await(() -> "3".equals(menuCount.getText().toString()) && "3".equals(pagerCount.getText().toString()));
        service.destroy();
    }
}
