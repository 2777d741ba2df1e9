/*
 * Posts form-encoded parameters to an action of the account API and returns the response text.
 * Every request sends the cookies from one static store and saves any Set-Cookie headers back into
 * it, so the session carries across calls within the process. sync also publishes the store's
 * cookies to MyApplication, syncCookies copies a cookie list into the WebView CookieManager, and
 * synLogin chains both. The calls do blocking network I/O, which Android refuses on the main
 * thread.
 */
package com.pelritra.water.store.utils;

import android.content.Context;
import android.webkit.CookieManager;

import com.pelritra.water.store.application.MyApplication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.cookie.BasicClientCookie;

/**
 * 功能：账号接口（require / login / synlogin），保存会话Cookie并同步到WebView
 */
public class CookieSyncHelper {
    private static final String API_URL = "http://id.shop.example/api/";
    /**
     * Is shared by every call and lives only in memory, so the session is lost when the process
     * ends.
     */
    private static final BasicCookieStore cookieStore = new BasicCookieStore();

    // 向账号接口的action提交参数（带上已有的会话Cookie），返回应答内容
    public static String request(Map<String, String> params, String action) {
        try {
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Puts "&" only between pairs: {id=a, secret=b c} becomes "id=a&secret=b+c",
                // because URLEncoder turns a space into "+". Pair order follows the map's
                // iteration order.
                body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
            StringBuilder cookies = new StringBuilder();
            for (Cookie cookie : cookieStore.getCookies()) {
                // Builds "a=1; b=2" from the store; an empty store sends an empty Cookie header.
                cookies.append(cookies.length() == 0 ? "" : "; ").append(cookie.getName()).append('=').append(cookie.getValue());
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(API_URL + action).openConnection();
            // Enabling output makes HttpURLConnection send a POST with the body written below.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            connection.setRequestProperty("Cookie", cookies.toString());
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes("UTF-8"));
            }
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            // An error status makes getInputStream throw, so the code reaches the catch below
            // before any cookies are read.
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    answer.write(buffer, 0, n);
                }
            }
            // Index 0 is the status line, whose key is null, so the scan starts at 1 and stops at
            // the first missing key.
            for (int i = 1; connection.getHeaderFieldKey(i) != null; i++) {
                if (!connection.getHeaderFieldKey(i).equalsIgnoreCase("Set-Cookie")) {
                    continue;
                }
                // One header can hold several cookies. A cookie without a domain gets the request
                // host, and the store replaces an earlier cookie with the same name, domain and
                // path.
                for (HttpCookie received : HttpCookie.parse(connection.getHeaderField(i))) {
                    BasicClientCookie cookie = new BasicClientCookie(received.getName(), received.getValue());
                    cookie.setDomain(received.getDomain() == null ? connection.getURL().getHost() : received.getDomain());
                    cookie.setPath(received.getPath());
                    cookieStore.addCookie(cookie);
                }
            }
            return answer.toString("UTF-8");
        } catch (IOException e) {
            DebugLog.log("CookieSyncHelper", e.toString());
            // On any I/O failure the caller gets an empty JSON object instead of null.
            return "{}";
        }
    }

    // 同request，并把会话Cookie交给MyApplication
    public static String sync(Map<String, String> params, String action) {
        String result = request(params, action);
        // Publishes the whole store even when the request failed, so MyApplication may get cookies
        // left from earlier calls.
        MyApplication.setCookies(cookieStore.getCookies());
        return result;
    }

    // 把Cookie写入WebView的CookieManager（未登录时cookies为null）
    public static void syncCookies(List<Cookie> cookies, Context context, String url) {
        if (cookies == null) {
            return;
        }
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        for (Cookie cookie : cookies) {
            cookieManager.setCookie(url, cookie.getName() + "=" + cookie.getValue() + "; domain="
                    + cookie.getDomain() + "; path=" + cookie.getPath());
        }
        // Flushes so the cookies written above persist in CookieManager's storage.
        cookieManager.flush();
    }

    // WebView同步登录：用这两个值通过同步登录接口登录，再把会话Cookie写入WebView
    public static void synLogin(String id, String secret) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", id);
        params.put("secret", secret);
        // MyApplication.cookies must be set by this call before the two writes below read it.
        sync(params, "synlogin");
        // syncCookies does not use its context, so null is passed. The cookies are written under
        // both schemes so that pages loaded over http or https see the session.
        syncCookies(MyApplication.cookies, null, "https://id.shop.example/login");
        syncCookies(MyApplication.cookies, null, "http://id.shop.example/login");
    }
}
