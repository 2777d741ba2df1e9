/*
 * Stand-in for the Alipay SDK (billing), which cannot be had here: the result of an H5 pay.
 * a() is the URL to return to; empty when nothing was paid.
 */
package com.alipay.sdk.i;

public class a {
    private final String returnUrl;

    public a(String returnUrl) {
        this.returnUrl = returnUrl;
    }

    public String a() {
        return returnUrl;
    }
}
