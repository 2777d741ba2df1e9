/*
 * Holds the brand or category response: a list of entries, each with an id and a name.
 */
package com.pelritra.water.store.bean;

import java.util.ArrayList;

/**
 * 品牌 / 分类接口的返回数据
 */
public class BrandCateData {
    public ArrayList<Data> data;

    public static class Data {
        public String id;
        public String name;
    }
}
