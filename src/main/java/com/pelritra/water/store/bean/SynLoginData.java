/*
 * Holds the sync-login response: a numeric code and a message.
 */
package com.pelritra.water.store.bean;

/**
 * 同步登录（synlogin）的返回数据
 */
public class SynLoginData {
    public int code;
    public String message;
}
