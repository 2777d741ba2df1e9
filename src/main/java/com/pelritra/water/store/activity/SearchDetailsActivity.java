/*
 * Shows a product grid for a search URL handed over in the launching intent, with brand and
 * category filter popups, three sort toggles, pull-to-refresh and endless paging. onCreate first
 * renders any cached JSON for the product, brand and category URLs, then fetches each again over
 * xUtils HTTP, and every successful response is parsed and written back to CacheUtils under its
 * own URL. The list is driven by three strings: baseUrl from the intent, filterUrl for the active
 * brand/category filter and sortUrl for the active sort. onItemClick, onClick and resetFilters
 * rewrite them, and the load-more listener reads them to build the next page's URL. Both popups
 * share one layout and use this activity as item-click and dismiss listener, so those handlers
 * tell them apart by which popup or adapter is null or showing.
 */
package com.pelritra.water.store.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelritra.water.store.R;
import com.pelritra.water.store.adapter.BrandCateAdapter;
import com.pelritra.water.store.adapter.ProductGridAdapter;
import com.pelritra.water.store.bean.BrandCateData;
import com.pelritra.water.store.bean.ProductData;
import com.pelritra.water.store.utils.AppManager;
import com.pelritra.water.store.utils.CacheUtils;
import com.pelritra.water.store.utils.EndlessScrollListener;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_search_details)
public class SearchDetailsActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, PopupWindow.OnDismissListener {
    /**
     * Root for the brand and category list requests; onCreate appends "brand" or "cates", and the
     * same full string is the cache key for that list.
     */
    private static final String apiPath = "http://api.shop.example/v1.0/product/";

    @ViewInject(R.id.gv_details)
    private GridView gridDetails;
    @ViewInject(R.id.rl_no_data)
    private RelativeLayout noDataLayout;
    @ViewInject(R.id.fragment_rotate_header_with_text_view_frame)
    private PtrClassicFrameLayout refreshLayout;
    private Intent intent;
    /**
     * Search URL from the "Url" extra; every filter and sort URL is built by appending query
     * parameters to it, and it is the cache key read in onCreate.
     */
    private String baseUrl;
    /**
     * Null whenever no sort is active; a non-null value makes load-more page through the sorted
     * list instead of the base or filtered one.
     */
    private String sortUrl;

    /**
     * List behind the grid: replaced on each fresh load, extended on each load-more, and read by
     * position when a product is tapped.
     */
    private ArrayList<ProductData.ProductDetailData> products;
    private ProductGridAdapter productAdapter;

    @ViewInject(R.id.tv_search)
    private TextView searchButton;
    /**
     * Search text from the launching intent; it is shown in the search bar and passed back when
     * the user reopens SearchActivity.
     */
    private String searchText;

    @ViewInject(R.id.iv_close)
    private ImageView closeButton;
    @ViewInject(R.id.tv_Search)
    private TextView searchBarButton;
    @ViewInject(R.id.tv_reset)
    private TextView resetButton;
    @ViewInject(R.id.rl_brand)
    private RelativeLayout brandLayout;
    @ViewInject(R.id.tv_brand)
    private TextView brandText;
    @ViewInject(R.id.iv_brand)
    private ImageView brandArrow;
    /**
     * Built on the first opening and kept afterwards; resetFilters sets it to null so the next
     * opening builds a new one.
     */
    private PopupWindow brandListPopup;
    private BrandCateAdapter brandAdapter;
    private ArrayList<BrandCateData.Data> brands;
    /**
     * Ids in the same order as brands, so a checked adapter position maps directly to the brand id
     * put into filterUrl.
     */
    private String[] brandIds;

    @ViewInject(R.id.rl_cate)
    private RelativeLayout cateLayout;
    @ViewInject(R.id.tv_classify)
    private TextView cateText;
    @ViewInject(R.id.iv_classify)
    private ImageView cateArrow;
    private PopupWindow cateListPopup;
    private BrandCateAdapter cateAdapter;
    private ArrayList<BrandCateData.Data> cates;
    private String[] cateIds;

    @ViewInject(R.id.rl_popularity)
    private RelativeLayout popularityLayout;
    @ViewInject(R.id.iv_popularity)
    private ImageView popularityArrow;
    @ViewInject(R.id.rl_price)
    private RelativeLayout priceLayout;
    @ViewInject(R.id.iv_price)
    private ImageView priceArrow;
    @ViewInject(R.id.rl_time)
    private RelativeLayout timeLayout;
    @ViewInject(R.id.iv_time)
    private ImageView timeArrow;

    /**
     * Every one of these views reports to this activity's onClick, which dispatches on the view
     * id.
     */
    private void bindClickListeners() {
        closeButton.setOnClickListener(this);

        searchButton.setOnClickListener(this);
        searchBarButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);

        brandLayout.setOnClickListener(this);
        cateLayout.setOnClickListener(this);

        popularityLayout.setOnClickListener(this);
        priceLayout.setOnClickListener(this);
        timeLayout.setOnClickListener(this);
    }

    /**
     * Fills the popup grid with brand entries and shows it below the brand header; taps on the
     * dimmed outside area and on grid items come back to onClick and onItemClick.
     */
    private void showBrandPopup(View brandPopupView) {
        GridView brandGrid = (GridView) brandPopupView.findViewById(R.id.gv_history);
        LinearLayout outsideBg = (LinearLayout) brandPopupView.findViewById(R.id.pop_outside_bg);
        outsideBg.setOnClickListener(this);
        // The adapter is created only once, so the checked brand survives closing and reopening
        // the popup until resetFilters drops it.
        if (brandAdapter == null) {
            brandAdapter = new BrandCateAdapter(this, brands);
        }
        brandGrid.setAdapter(brandAdapter);
        brandGrid.setOnItemClickListener(this);
        // Full display size, so the popup's outside background covers everything below the anchor
        // and catches taps there.
        int popupWidth = getResources().getDisplayMetrics().widthPixels;
        int popupHeight = getResources().getDisplayMetrics().heightPixels;
        if (brandListPopup == null) {
            brandListPopup = new PopupWindow(brandPopupView, popupWidth, popupHeight);
        }
        // A background drawable is set along with outside-touchable so that, on older Android
        // versions, touching outside or pressing back dismisses the popup and fires onDismiss.
        brandListPopup.setBackgroundDrawable(new BitmapDrawable());
        brandListPopup.setFocusable(true);
        brandListPopup.setOnDismissListener(this);
        brandListPopup.setOutsideTouchable(true);
        brandListPopup.showAsDropDown(brandLayout);
    }

    /**
     * Same steps as showBrandPopup, but for categories, anchored below the category header; both
     * popups inflate the same layout.
     */
    private void showCatePopup(View catePopupView) {
        GridView cateGrid = (GridView) catePopupView.findViewById(R.id.gv_history);
        LinearLayout outsideBg = (LinearLayout) catePopupView.findViewById(R.id.pop_outside_bg);
        outsideBg.setOnClickListener(this);
        if (cateAdapter == null) {
            cateAdapter = new BrandCateAdapter(this, cates);
        }
        cateGrid.setAdapter(cateAdapter);
        cateGrid.setOnItemClickListener(this);
        int popupWidth = getResources().getDisplayMetrics().widthPixels;
        int popupHeight = getResources().getDisplayMetrics().heightPixels;
        if (cateListPopup == null) {
            cateListPopup = new PopupWindow(catePopupView, popupWidth, popupHeight);
        }
        cateListPopup.setBackgroundDrawable(new BitmapDrawable());
        cateListPopup.setFocusable(true);
        cateListPopup.setOnDismissListener(this);
        cateListPopup.setOutsideTouchable(true);
        cateListPopup.showAsDropDown(cateLayout);
    }

    /**
     * Goes back to the unfiltered, unsorted list: reloads baseUrl, resets all three sort arrows
     * and states to -1, and clears both adapters' checks. Setting the adapters and popups to null
     * makes the next opening rebuild them with nothing checked, and makes onDismiss and
     * onItemClick treat them as not opened.
     */
    private void resetFilters() {
        loadProducts(baseUrl);
        popularityArrow.setImageResource(R.drawable.normal);
        priceArrow.setImageResource(R.drawable.normal);
        timeArrow.setImageResource(R.drawable.normal);
        popularityState = -1;
        priceState = -1;
        timeState = -1;
        if (brandAdapter != null) {
            brandAdapter.clearSelection();
            brandText.setTextColor(getResources().getColor(R.color.normal_text));
            brandArrow.setImageResource(R.drawable.iv_search_pull);
            brandAdapter = null;
            brandListPopup = null;
        }
        if (cateAdapter != null) {
            cateAdapter.clearSelection();
            cateText.setTextColor(getResources().getColor(R.color.normal_text));
            cateArrow.setImageResource(R.drawable.iv_search_pull);
            cateAdapter = null;
            cateListPopup = null;
        }
        // Once filterUrl is empty and sortUrl null, later sorts and paging use baseUrl again.
        filterUrl = "";
        sortUrl = null;
    }

    /**
     * Empty means no brand or category filter. Every assignment stores a non-null String, so the
     * isEmpty() checks never meet null.
     */
    private String filterUrl = "";

    /**
     * Fresh load: on success the response replaces the whole list and is cached under the URL. On
     * error or cancel nothing on screen changes.
     */
    private void loadProducts(final String url) {
        RequestParams params = new RequestParams(url);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(CancelledException cex) {}

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {}

            @Override
            public void onFinished() {}

            @Override
            public void onSuccess(String json) {
                handleProducts(json, false);
                // The key is the full request URL, filter and sort parameters included, so each
                // combination is cached on its own.
                CacheUtils.saveCache(url, json, SearchDetailsActivity.this);
            }
        });
    }

    /**
     * With isMore false the parsed page replaces the list and the adapter, listeners and page
     * counters are rebuilt; with isMore true the page is appended to the current list.
     */
    private void handleProducts(String json, boolean isMore) {
        Gson gson = new Gson();
        ProductData productData = gson.fromJson(json, ProductData.class);
        if (!isMore) {
            products = productData.data;
            basePage = 1;
            filterPage = 1;
            // A response whose message holds the server's no-data text swaps the grid for the
            // empty-state layout and leaves the old list unused.
            if (!productData.message.contains("没有找到数据")) {
                gridDetails.setVisibility(View.VISIBLE);
                noDataLayout.setVisibility(View.INVISIBLE);
                // A new adapter and a new EndlessScrollListener are attached on every fresh load,
                // so paging restarts from the new list.
                productAdapter = new ProductGridAdapter(SearchDetailsActivity.this, products);
                EndlessScrollListener onScrollListener = new EndlessScrollListener(loadMoreListener);
                gridDetails.setOnScrollListener(onScrollListener);
                gridDetails.setAdapter(productAdapter);
                productAdapter.notifyDataSetChanged();
                // The handler reads the products field when the tap happens, so it also reaches
                // items that load-more added later.
                gridDetails.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        String urlto = products.get(position).urlto;
                        // Links under the product-page prefix also get a title extra for
                        // OtherActivity; any other link opens with the URL alone.
                        if (urlto.startsWith("http://www.shop.example/product/")) {
                            Intent intent = new Intent(SearchDetailsActivity.this, OtherActivity.class);
                            intent.putExtra("Url", urlto);
                            intent.putExtra("title", "商品详情");
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(SearchDetailsActivity.this, OtherActivity.class);
                            intent.putExtra("Url", urlto);
                            startActivity(intent);
                        }
                    }
                });
            } else {
                gridDetails.setVisibility(View.INVISIBLE);
                noDataLayout.setVisibility(View.VISIBLE);
            }
        } else {
            // Load-more: the new page is added to the end of the existing list and the adapter is
            // told to redraw.
            ArrayList<ProductData.ProductDetailData> list = productData.data;
            products.addAll(list);
            productAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Separate page counters exist for the plain and the filtered list. Each fresh load sets both
     * back to 1, so the first load-more asks for page 2.
     */
    private int basePage = 1;
    private int filterPage = 1;
    /**
     * Page number of the most recent load-more request.
     */
    private int nextPage;

    /**
     * Fetches the brand list; on success it is parsed into brands and brandIds and cached under
     * the request URL.
     */
    private void loadBrands(final String url) {
        RequestParams params = new RequestParams(url);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(CancelledException cex) {}

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {}

            @Override
            public void onFinished() {}

            @Override
            public void onSuccess(String json) {
                parseBrands(json);
                CacheUtils.saveCache(url, json, SearchDetailsActivity.this);
            }
        });
    }

    private void parseBrands(String json) {
        Gson gson = new Gson();
        BrandCateData data = gson.fromJson(json, BrandCateData.class);
        Log.i("SearchDetailsActivity", data.toString());
        brands = data.data;
        // Rebuilt on each parse so its length and order always match the brands list just read.
        brandIds = new String[brands.size()];
        for (int i = 0; i < brandIds.length; i++) {
            brandIds[i] = brands.get(i).id;
        }
    }

    /**
     * Fetches the category list; on success it is parsed into cates and cateIds and cached under
     * the request URL.
     */
    private void loadCates(final String url) {
        RequestParams params = new RequestParams(url);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(CancelledException cex) {}

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {}

            @Override
            public void onFinished() {}

            @Override
            public void onSuccess(String json) {
                parseCates(json);
                CacheUtils.saveCache(url, json, SearchDetailsActivity.this);
            }
        });
    }

    private void parseCates(String json) {
        Gson gson = new Gson();
        BrandCateData data = gson.fromJson(json, BrandCateData.class);
        Log.i("SearchDetailsActivity", data.toString());
        cates = data.data;
        // Rebuilt on each parse so it lines up index for index with cates.
        cateIds = new String[cates.size()];
        for (int i = 0; i < cateIds.length; i++) {
            cateIds[i] = cates.get(i).id;
        }
    }

    /**
     * Given to every EndlessScrollListener built in handleProducts; it runs when the grid scrolls
     * near its end.
     */
    EndlessScrollListener.LoadMoreListener loadMoreListener = new EndlessScrollListener.LoadMoreListener() {
        @Override
        public void onLoadMore() {
            // Paging follows the active list: the sorted one when a sort is active, else baseUrl with
            // no filter, otherwise filterUrl. For example, basePage 3 becomes 4 and requests
            // baseUrl + "&page=4".
            if (filterUrl.isEmpty()) {
                // The counter moves forward when the request is sent, not when it succeeds, so a
                // failed page is not requested again by the next scroll.
                nextPage = basePage + 1;
                basePage++;
                String moreUrl = (sortUrl != null ? sortUrl : baseUrl) + "&page=" + nextPage;
                loadMoreProducts(moreUrl);
            } else {
                nextPage = filterPage + 1;
                filterPage++;
                String moreUrl = (sortUrl != null ? sortUrl : filterUrl) + "&page=" + nextPage;
                loadMoreProducts(moreUrl);
            }
        }
    };

    /**
     * Same request as loadProducts, but the response is appended through handleProducts(json,
     * true) instead of replacing the list.
     */
    private void loadMoreProducts(final String url) {
        RequestParams params = new RequestParams(url);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(CancelledException cex) {}

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {}

            @Override
            public void onFinished() {}

            @Override
            public void onSuccess(String json) {
                handleProducts(json, true);
                CacheUtils.saveCache(url, json, SearchDetailsActivity.this);
            }
        });
    }

    /**
     * Pull-to-refresh waits 1500 ms, then calls resetFilters, which reloads baseUrl and clears
     * filters and sorts. The header closes right away, before that HTTP response arrives.
     */
    private void initRefresh() {
        refreshLayout.setLastUpdateTimeRelateObject(this);
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                frame.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        resetFilters();
                        refreshLayout.refreshComplete();
                    }
                }, 1500);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull starts only when the content cannot scroll further up, that is, when it
                // already shows its top.
                return !content.canScrollVertically(-1);
            }
        });
    }

    /**
     * Has to run before any cache lookup in onCreate, because baseUrl is the key for the cached
     * product list.
     */
    private void readIntentExtras() {
        intent = getIntent();
        baseUrl = intent.getStringExtra("Url");
        searchText = intent.getStringExtra("searchText");
        if (searchText != null) {
            searchButton.setText(searchText);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        readIntentExtras();
        String productsCache = CacheUtils.getCache(baseUrl, this);
        if (!TextUtils.isEmpty(productsCache)) {
            handleProducts(productsCache, false);
        }
        loadProducts(baseUrl);
        String brandsCache = CacheUtils.getCache(apiPath + "brand", this);
        if (!TextUtils.isEmpty(brandsCache)) {
            parseBrands(brandsCache);
        }
        loadBrands(apiPath + "brand");
        String catesCache = CacheUtils.getCache(apiPath + "cates", this);
        if (!TextUtils.isEmpty(catesCache)) {
            parseCates(catesCache);
        }
        loadCates(apiPath + "cates");
        bindClickListeners();
        initRefresh();
    }

    // 排序状态：-1 未排序，0 升序，1 降序
    int popularityState = -1;
    int priceState = -1;
    int timeState = -1;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                // The close icon calls AppManager.finishAll instead of finishing just this screen.
                AppManager.finishAll();
                break;
            case R.id.tv_search:
            // Both search views open SearchActivity with the current text so the user can edit the
            // query.
            case R.id.tv_Search:
                Intent intent = new Intent(this, SearchActivity.class);
                intent.putExtra("searchText", searchText);
                startActivity(intent);
                break;
            case R.id.tv_reset:
                resetFilters();
                break;
            case R.id.rl_popularity:
                // Example: first tap at -1 sorts ascending, the next gives descending, the next
                // ascending again. The two other arrows and states reset only on that first tap.
                if (popularityState == -1) {
                    priceArrow.setImageResource(R.drawable.normal);
                    timeArrow.setImageResource(R.drawable.normal);
                    priceState = -1;
                    timeState = -1;
                    popularityArrow.setImageResource(R.drawable.ascending);
                    // The sort is layered on the active filter when there is one. sortUrl is not
                    // stored in filterUrl, so changing a filter drops the sort (onItemClick clears it).
                    if (!(filterUrl.isEmpty())) {
                        sortUrl = filterUrl + "&order=views&desc=asc";
                    } else {
                        sortUrl = baseUrl + "&order=views&desc=asc";
                    }
                } else if (popularityState == 0) {
                    popularityArrow.setImageResource(R.drawable.descending);
                    if (!(filterUrl.isEmpty())) {
                        sortUrl = filterUrl + "&order=views&desc=desc";
                    } else {
                        sortUrl = baseUrl + "&order=views&desc=desc";
                    }
                } else if (popularityState == 1) {
                    popularityArrow.setImageResource(R.drawable.ascending);
                    if (!(filterUrl.isEmpty())) {
                        sortUrl = filterUrl + "&order=views&desc=asc";
                    } else {
                        sortUrl = baseUrl + "&order=views&desc=asc";
                    }
                }
                // Cycles -1 → 0 → 1 → 0: (-1+1)%2 = 0, (0+1)%2 = 1, (1+1)%2 = 0, so -1 is left
                // only through the first tap, another sort's first tap or a reset.
                popularityState = (popularityState + 1) % 2;
                // A fresh load of the sorted URL, which resets the page counters to 1, so the next
                // load-more asks sortUrl for page 2.
                loadProducts(sortUrl);
                break;
            case R.id.rl_price:
                // Same cycle as popularity, using the order=price parameter.
                if (priceState == -1) {
                    timeArrow.setImageResource(R.drawable.normal);
                    popularityArrow.setImageResource(R.drawable.normal);
                    popularityState = -1;
                    timeState = -1;
                    priceArrow.setImageResource(R.drawable.ascending);
                    if (!(filterUrl.isEmpty())) {
                        sortUrl = filterUrl + "&order=price&desc=asc";
                    } else {
                        sortUrl = baseUrl + "&order=price&desc=asc";
                    }
                } else if (priceState == 0) {
                    priceArrow.setImageResource(R.drawable.descending);
                    if (!(filterUrl.isEmpty())) {
                        sortUrl = filterUrl + "&order=price&desc=desc";
                    } else {
                        sortUrl = baseUrl + "&order=price&desc=desc";
                    }
                } else if (priceState == 1) {
                    priceArrow.setImageResource(R.drawable.ascending);
                    if (!(filterUrl.isEmpty())) {
                        sortUrl = filterUrl + "&order=price&desc=asc";
                    } else {
                        sortUrl = baseUrl + "&order=price&desc=asc";
                    }
                }
                priceState = (priceState + 1) % 2;
                loadProducts(sortUrl);
                break;
            case R.id.rl_time:
                // Same cycle as popularity, using the order=newtime parameter.
                if (timeState == -1) {
                    popularityArrow.setImageResource(R.drawable.normal);
                    priceArrow.setImageResource(R.drawable.normal);
                    popularityState = -1;
                    priceState = -1;
                    timeArrow.setImageResource(R.drawable.ascending);
                    if (!(filterUrl.isEmpty())) {
                        sortUrl = filterUrl + "&order=newtime&desc=asc";
                    } else {
                        sortUrl = baseUrl + "&order=newtime&desc=asc";
                    }
                } else if (timeState == 0) {
                    timeArrow.setImageResource(R.drawable.descending);
                    if (!(filterUrl.isEmpty())) {
                        sortUrl = filterUrl + "&order=newtime&desc=desc";
                    } else {
                        sortUrl = baseUrl + "&order=newtime&desc=desc";
                    }
                } else if (timeState == 1) {
                    timeArrow.setImageResource(R.drawable.ascending);
                    if (!(filterUrl.isEmpty())) {
                        sortUrl = filterUrl + "&order=newtime&desc=asc";
                    } else {
                        sortUrl = baseUrl + "&order=newtime&desc=asc";
                    }
                }
                timeState = (timeState + 1) % 2;
                loadProducts(sortUrl);
                break;
            case R.id.rl_brand:
                LayoutInflater brandInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                // A new popup view is inflated on each tap; showBrandPopup uses it to build the
                // popup only if none exists yet.
                View brandPopupView = brandInflater.inflate(R.layout.brand_classify_pop, null);
                showBrandPopup(brandPopupView);
                break;
            case R.id.rl_cate:
                LayoutInflater cateInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                View catePopupView = cateInflater.inflate(R.layout.brand_classify_pop, null);
                showCatePopup(catePopupView);
                break;
            case R.id.pop_outside_bg:
                // Both popups use the same outside-background id; a null popup has not been opened
                // since the last reset, so only those that exist are checked and dismissed.
                if (cateListPopup == null) {
                    if(brandListPopup.isShowing()) {
                        brandListPopup.dismiss();
                    }
                } else if (brandListPopup == null) {
                    if (cateListPopup.isShowing()) {
                        cateListPopup.dismiss();
                    }
                } else {
                    if (brandListPopup.isShowing()) {
                        brandListPopup.dismiss();
                    }
                    if (cateListPopup.isShowing()) {
                        cateListPopup.dismiss();
                    }
                }
                break;
        }
    }

    @Override
    public void onDismiss() {
        if (brandAdapter == null) {
            boolean cateChecked = cateAdapter.getCheckedStates().contains(true);
            if (!cateChecked) {
                cateText.setTextColor(getResources().getColor(R.color.normal_text));
                cateArrow.setImageResource(R.drawable.iv_search_pull);
            } else if (cateChecked) {
                cateText.setTextColor(getResources().getColor(R.color.pressed));
                cateArrow.setImageResource(R.drawable.iv_search_pull_press);
            }
        } else if (cateAdapter == null) {
            boolean brandChecked = brandAdapter.getCheckedStates().contains(true);
            if (!brandChecked) {
                brandText.setTextColor(getResources().getColor(R.color.normal_text));
                brandArrow.setImageResource(R.drawable.iv_search_pull);
            } else if (brandChecked) {
                brandText.setTextColor(getResources().getColor(R.color.pressed));
                brandArrow.setImageResource(R.drawable.iv_search_pull_press);
            }
        } else {
            boolean brandChecked = brandAdapter.getCheckedStates().contains(true);
            if (!brandChecked) {
                brandText.setTextColor(getResources().getColor(R.color.normal_text));
                brandArrow.setImageResource(R.drawable.iv_search_pull);
            } else if (brandChecked) {
                brandText.setTextColor(getResources().getColor(R.color.pressed));
                brandArrow.setImageResource(R.drawable.iv_search_pull_press);
            }
            boolean cateChecked = cateAdapter.getCheckedStates().contains(true);
            if (!cateChecked) {
                cateText.setTextColor(getResources().getColor(R.color.normal_text));
                cateArrow.setImageResource(R.drawable.iv_search_pull);
            } else if (cateChecked) {
                cateText.setTextColor(getResources().getColor(R.color.pressed));
                cateArrow.setImageResource(R.drawable.iv_search_pull_press);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (brandListPopup == null) {
            if (cateListPopup.isShowing()) {
                cateAdapter.toggleSelection(position);
                cateListPopup.dismiss();
            }
        } else if (cateListPopup == null) {
            if (brandListPopup.isShowing()) {
                brandAdapter.toggleSelection(position);
                brandListPopup.dismiss();
            }
        } else if (brandListPopup.isShowing()) {
            brandAdapter.toggleSelection(position);
            brandListPopup.dismiss();
        } else {
            cateAdapter.toggleSelection(position);
            cateListPopup.dismiss();
        }
        // indexOf(true) gives the first checked position, or -1 if nothing is checked or the
        // adapter was never built.
        int brandIndex = -1;
        if (brandAdapter != null) {
            brandIndex = brandAdapter.getCheckedStates().indexOf(true);
        }
        int cateIndex = -1;
        if (cateAdapter != null) {
            cateIndex = cateAdapter.getCheckedStates().indexOf(true);
        }
        // For example, brandIndex 2 and cateIndex -1 give baseUrl + "&brandid=" + brandIds[2]. A
        // new filter always restarts from baseUrl, unsorted; with nothing checked the plain list returns.
        sortUrl = null;
        if (brandIndex != -1 && cateIndex != -1) {
            filterUrl = baseUrl + "&brandid=" + brandIds[brandIndex] + "&cateid=" + cateIds[cateIndex];
            loadProducts(filterUrl);
        } else if (brandIndex != -1) {
            filterUrl = baseUrl + "&brandid=" + brandIds[brandIndex];
            loadProducts(filterUrl);
        } else if (cateIndex != -1) {
            filterUrl = baseUrl + "&cateid=" + cateIds[cateIndex];
            loadProducts(filterUrl);
        } else {
            filterUrl = "";
            loadProducts(baseUrl);
        }
    }
}
