/*
 * Tab that lists products in a grid with pull-to-refresh and paging. loadContent shows any cached
 * JSON for the list URL at once, then fetches fresh data, which replaces the list and is saved to
 * the cache. Scrolling to the bottom requests the next page and appends its items. Tapping a
 * product opens OtherActivity with its urlto and adds a product-detail title for addresses under
 * the product path.
 */
package com.pelritra.water.store.pager.impl;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.google.gson.Gson;
import com.pelritra.water.store.R;
import com.pelritra.water.store.activity.OtherActivity;
import com.pelritra.water.store.activity.SearchActivity;
import com.pelritra.water.store.adapter.ProductGridAdapter;
import com.pelritra.water.store.pager.BasePager;
import com.pelritra.water.store.bean.ProductData;
import com.pelritra.water.store.utils.CacheUtils;
import com.pelritra.water.store.utils.EndlessScrollListener;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 功能：商品页面
 */
public class CategoryPager extends BasePager {
  /**
   * Holds the first-page data. Load-more appends into this same list object, while a fresh first
   * page replaces it with a new one and rebuilds the adapter.
   */
  private ArrayList<ProductData.ProductDetailData> products;
  @ViewInject(R.id.gv_category)
  private GridView gridView;
  private String requestUrl;
  /**
   * Last page merged into the grid; every first-page bind resets it to 1.
   */
  private int currentPage = 1;
  /**
   * Page being requested by load-more. It is copied into currentPage only on success, so a failed
   * request leaves currentPage unchanged and the next scroll asks for the same page again.
   */
  private int nextPage;
  private ProductGridAdapter adapter;
  @ViewInject(R.id.fragment_rotate_header_with_text_view_frame)
  private PtrClassicFrameLayout refreshLayout;
  private View contentView;

  public CategoryPager(Activity activity) {
    super(activity);
  }
  private void requestProducts(final String url){
    RequestParams requestParams = new RequestParams(url);
    // Errors and cancellations are ignored, so the grid keeps whatever it showed, possibly cached
    // data.
    x.http().get(requestParams, new Callback.CommonCallback<String>() {
      @Override
      public void onSuccess(String result) {
        bindProducts(result, false);
        // Caching after binding, keyed by the URL, lets the next loadContent show this response
        // before the network answers.
        CacheUtils.saveCache(url, result, activity);
      }
      @Override
      public void onError(Throwable ex, boolean isOnCallback) {
      }

      @Override
      public void onCancelled(CancelledException cex) {

      }

      @Override
      public void onFinished() {

      }
    });
  }
  /**
   * With isLoadMore false the list is replaced and paging reset; with true the items are appended.
   * For example, after page 1, load-more sets nextPage to 2, and a successful page 2 response
   * appends its items and sets currentPage to 2.
   */
  private void bindProducts(String result, boolean isLoadMore){
    Gson gson = new Gson();
    ProductData productData = gson.fromJson(result, ProductData.class);
    if(!isLoadMore) {
      products = productData.data;
      currentPage = 1;
      setupGridView();
    }else{
      ArrayList<ProductData.ProductDetailData> nextProducts = productData.data;
      // Appending relies on an earlier first-page bind, since only that path assigns products and
      // adapter.
      products.addAll(nextProducts);
      adapter.notifyDataSetChanged();
      currentPage = nextPage;
    }
  }

  private void loadMore(String next_page_url) {
    RequestParams requestParams = new RequestParams(next_page_url);
    x.http().get(requestParams, new Callback.CommonCallback<String>() {
      @Override
      public void onSuccess(String result) {
        bindProducts(result, true);
      }

      @Override
      public void onError(Throwable ex, boolean isOnCallback) {

      }

      @Override
      public void onCancelled(CancelledException cex) {

      }

      @Override
      public void onFinished() {

      }
    });


  }

  private void setupGridView(){
    // When the response carries no data, the adapter and scroll listener are left as they were,
    // but the click listener is still set.
    if(products !=null) {
      adapter = new ProductGridAdapter(activity, products);
      EndlessScrollListener endlessScrollListener = new EndlessScrollListener(bottomListener);
      gridView.setOnScrollListener(endlessScrollListener);
      gridView.setAdapter(adapter);
      adapter.notifyDataSetChanged();
    }
    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position indexes the current products list, which is the list the adapter was built
        // from.
        String current_product_url = products.get(position).urlto;
        if(current_product_url.startsWith("http://www.shop.example/product/")) {
          Intent intent = new Intent(activity, OtherActivity.class);
          intent.putExtra("Url", current_product_url);
          intent.putExtra("title", "商品详情");
          activity.startActivity(intent);
        }else {
          Intent intent = new Intent(activity,OtherActivity.class);
          intent.putExtra("Url",current_product_url);
          activity.startActivity(intent);
        }
      }
    });

  }
  private void setupSearchClick(){
    searchBar.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(activity,SearchActivity.class);
        activity.startActivity(intent);
      }
    });
  }
  private void setupRefresh(){
    refreshLayout.setLastUpdateTimeRelateObject(this);
    refreshLayout.setPtrHandler(new PtrHandler() {

      @Override
      public void onRefreshBegin(PtrFrameLayout frame) {
        // The request is sent 1.5 s after the pull, and the header closes right then, not when the
        // response arrives.
        frame.postDelayed(new Runnable() {

          @Override
          public void run() {
            requestProducts(requestUrl);
            refreshLayout.refreshComplete();
          }
        }, 1500);
      }

      @Override
      public boolean checkCanDoRefresh(PtrFrameLayout frame, View v, View parent) {
        // Refresh may start only when the grid cannot scroll further up, that is, when it is at
        // its top.
        return !v.canScrollVertically(-1);
      }
    });
  }
  EndlessScrollListener.LoadMoreListener bottomListener = new EndlessScrollListener.LoadMoreListener() {
    @Override
    public void onLoadMore() {
      //已经拖动至底部
      Log.i("CategoryPager", "已经拖动至底部");
      nextPage = currentPage +1;
      // With currentPage 3, for example, this appends "?page=4" to the list URL.
      String loadMoreUrl = requestUrl + "?page=" + nextPage;
      loadMore(loadMoreUrl);
    }
  };
  @Override
  public void loadContent() {

    titleView.setVisibility(View.INVISIBLE);

    contentView = View.inflate(activity, R.layout.gridview, null);
    x.view().inject(this, contentView);
    contentFrame.removeAllViews();
    contentFrame.addView(contentView);
    requestUrl = "http://api.shop.example/v1.0/product/lists/";
    // The cache is read before the request, so an empty cache leaves the grid empty until the
    // network answers.
    String cache = CacheUtils.getCache(requestUrl, activity);
    if(!TextUtils.isEmpty(cache)){
      bindProducts(cache, false);
    }
    requestProducts(requestUrl);
    setupSearchClick();
    setupRefresh();


  }
}
