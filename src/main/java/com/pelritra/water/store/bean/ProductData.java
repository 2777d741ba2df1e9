/*
 * Holds the product list response: a message and a list of products, each described by five
 * strings such as title, price and thumb.
 */
package com.pelritra.water.store.bean;

import java.util.ArrayList;

/**
 * 商品列表接口的返回数据
 */
public class ProductData {
    public String message;
    public ArrayList<ProductDetailData> data;

    public static class ProductDetailData {
        public String title;
        public String price;
        public String pricemake;
        public String thumb;
        public String urlto;
    }
}
