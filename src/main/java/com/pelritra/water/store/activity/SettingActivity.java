/*
 * Settings screen with a close button and a logout button. Closing finishes with result code 23.
 * If either a username or a sign is stored in the "users" preferences, the logout button gets its
 * active background; tapping it removes both values, sets result code 13, clears WebView cookies
 * and finishes. When neither is stored, the button shows the inactive background and has no click
 * handler.
 */
package com.pelritra.water.store.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.ImageView;

import com.pelritra.water.store.R;
import com.pelritra.water.store.utils.PreferenceStore;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_setting)
public class SettingActivity extends Activity {
    @ViewInject(R.id.iv_close)
    private ImageView closeButton;
    @ViewInject(R.id.bt_exit_login)
    private Button exitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                setResult(23, intent);
                finish();
            }
        });

        String username = PreferenceStore.getString(this, "users", "username", null);
        String sign = PreferenceStore.getString(this, "users", "sign", null);
        // Only when both values are missing does the screen count as logged out; either one alone
        // enables logout.
        if (username == null && sign == null) {
            exitButton.setBackgroundResource(R.drawable.no_exit_login_bt_bg);
        } else {
            exitButton.setBackgroundResource(R.drawable.exit_login_bt_bg);
            exitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PreferenceStore.removeValue(SettingActivity.this, "users", "username");
                    PreferenceStore.removeValue(SettingActivity.this, "users", "sign");
                    Intent intent = new Intent();
                    setResult(13, intent);
                    clearCookies(SettingActivity.this);
                    finish();
                }
            });
        }
    }

    //清除WebView中所有cookie信息
    private void clearCookies(Context context) {
        // CookieSyncManager must be created before getInstance can be used; the final sync writes
        // out the removal of all cookies.
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        CookieSyncManager.getInstance().sync();
    }
}
