/*
 * Holds the failure response of the first login step, which carries only a message.
 */
package com.pelritra.water.store.bean;

/**
 * 登录第一步（require）失败时的返回数据
 */
public class SaltErrData {
    public String message;
}
