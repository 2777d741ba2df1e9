/*
 * Holds the success response of the first login step: a numeric code and the salt inside data.
 */
package com.pelritra.water.store.bean;

/**
 * 登录第一步（require）成功时的返回数据
 */
public class SaltData {
    public int code;
    public Data data;

    public static class Data {
        public String salt;
    }
}
