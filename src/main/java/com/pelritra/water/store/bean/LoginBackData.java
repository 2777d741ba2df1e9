/*
 * Holds the login response: a message, plus a data part with status and sign strings.
 */
package com.pelritra.water.store.bean;

/**
 * 登录（login）的返回数据
 */
public class LoginBackData {
    public String message;
    public Data data;

    public static class Data {
        public String status;
        public String sign;
    }
}
