/*
 * Drives SettingActivity, the retrieve-password steps and RegistSuccessActivity under Robolectric,
 * checking result codes, started screens and cleared login state.
 */
package com.pelritra.water.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.CookieManager;

import com.pelritra.water.store.activity.LoginActivity;
import com.pelritra.water.store.activity.RegistSuccessActivity;
import com.pelritra.water.store.activity.RetrieveActivity;
import com.pelritra.water.store.activity.RetrieveNextActivity;
import com.pelritra.water.store.activity.SettingActivity;
import com.pelritra.water.store.utils.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountPagesTest {

    @Test
    public void logoutWorksOnlyWhenLoggedInAndCloseReturns23() throws Exception {
        // No stored user, so the exit button must leave the activity open, while the close button
        // finishes it with result 23.
        SettingActivity loggedOut = Robolectric.buildActivity(SettingActivity.class).setup().get();
        loggedOut.findViewById(R.id.bt_exit_login).performClick();
        assertFalse(loggedOut.isFinishing());
        loggedOut.findViewById(R.id.iv_close).performClick();
        assertEquals(23, shadowOf(loggedOut).getResultCode());
        assertTrue(loggedOut.isFinishing());

        // Stores a username, a sign and a login cookie. The next SettingActivity then starts
        // logged in, and exit must return 13 and clear all three.
        PreferenceStore.put(loggedOut, "users", "username", "demo");
        PreferenceStore.put(loggedOut, "users", "sign", "s1");
        CookieManager.getInstance().setCookie("https://id.shop.example/login", "sid=1");
        SettingActivity loggedIn = Robolectric.buildActivity(SettingActivity.class).setup().get();
        loggedIn.findViewById(R.id.bt_exit_login).performClick();
        assertEquals(13, shadowOf(loggedIn).getResultCode());
        assertNull(PreferenceStore.getString(loggedIn, "users", "username", null));
        assertNull(PreferenceStore.getString(loggedIn, "users", "sign", null));
        assertNull(CookieManager.getInstance().getCookie("https://id.shop.example/login"));
    }

    @Test
    public void retrieveStepsLeadToLoginAndRegistSuccessShowsItsLinks() throws Exception {
        Activity first = Robolectric.buildActivity(RetrieveActivity.class).setup().get();
        first.findViewById(R.id.bt_next).performClick();
        // The intent started by the first step is opened as a real activity, so its own button can
        // be clicked.
        Activity next = Shop.open(Shop.nextStarted());
        assertTrue(next instanceof RetrieveNextActivity);
        next.findViewById(R.id.bt_next).performClick();
        // The last step ends on the login screen.
        assertEquals(LoginActivity.class.getName(), Shop.nextStarted().getComponent().getClassName());

        Activity success = Robolectric.buildActivity(RegistSuccessActivity.class).setup().get();
        // isShown requires both links and all their parents to be visible.
        assertTrue(success.findViewById(R.id.tv_shop).isShown());
        assertTrue(success.findViewById(R.id.tv_perfect_info).isShown());
    }
}
