/*
 * Stand-in for the Alipay SDK (billing), which cannot be had here. It recognises an H5 pay link
 * (a link to the pay gateway that carries an order) and always answers unpaid.
 */
package com.alipay.sdk.app;

import android.app.Activity;
import android.net.Uri;

import com.alipay.sdk.i.a;

public class PayTask {

    public PayTask(Activity activity) {
    }

    // The order carried by an H5 pay link, or "" when the link is not one.
    public String fetchOrderInfoFromH5PayUrl(String url) {
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        String order = uri.getEncodedQuery();
        if (host != null && host.endsWith("alipay.com") && order != null) {
            return order;
        }
        return "";
    }

    // Unpaid: no return URL, so the page stays where it is.
    public a h5Pay(String orderInfo, boolean showLoading) {
        return new a("");
    }
}
