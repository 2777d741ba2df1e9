package com.pelritra.water.store.utils;

import android.content.Context;
import android.webkit.CookieManager;

import com.pelritra.water.store.application.MyApplication;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Consts;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * 功能：账号接口（require / login / synlogin），保存会话Cookie并同步到WebView
 */
public class CookieSyncHelper {
    private static final String API_URL = "http://id.shop.example/api/";
    private static final BasicCookieStore cookieStore = new BasicCookieStore();

    // 向账号接口的action提交参数，返回应答内容
    public static String request(Map<String, String> params, String action) {
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            pairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
        }
        HttpPost post = new HttpPost(API_URL + action);
        post.setEntity(new UrlEncodedFormEntity(pairs, Consts.UTF_8));
        try (CloseableHttpClient client = HttpClientBuilder.create().useSystemProperties()
                .setDefaultCookieStore(cookieStore).build()) {
            return EntityUtils.toString(client.execute(post).getEntity(), "UTF-8");
        } catch (IOException e) {
            DebugLog.log("CookieSyncHelper", e.toString());
            return "{}";
        }
    }

    // 同request，并把会话Cookie交给MyApplication
    public static String sync(Map<String, String> params, String action) {
        String result = request(params, action);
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
        cookieManager.flush();
    }

    // WebView同步登录：用这两个值通过同步登录接口登录，再把会话Cookie写入WebView
    public static void synLogin(String id, String secret) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", id);
        params.put("secret", secret);
        sync(params, "synlogin");
        syncCookies(MyApplication.cookies, null, "https://id.shop.example/login");
        syncCookies(MyApplication.cookies, null, "http://id.shop.example/login");
    }
}
