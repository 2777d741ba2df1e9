/*
 * Tests the search results screen in Robolectric, against the local shop server that Shop.start
 * sets up before each test. Each test opens the screen with a product-list URL built from a
 * keyword. It then drives the screen through clicks, grid scrolling and filter popups, and uses
 * Shop.await to run the main looper until the grid reaches an expected count or order. Titles and
 * prices are read from the grid's ProductDetailData items, and arrow images are checked by the
 * drawable resource they were created from. The counts and titles come from the server's data
 * file, so they change if that file changes.
 */
package com.pelritra.water.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelritra.water.store.activity.SearchDetailsActivity;
import com.pelritra.water.store.adapter.BrandCateAdapter;
import com.pelritra.water.store.bean.ProductData;
import com.pelritra.water.store.utils.CacheUtils;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.net.URLEncoder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchDetailsTest {
    /**
     * Base list URL. open appends the URL-encoded keywords, so an empty keyword leaves a bare
     * "keywords=" query, which the tests use as the unfiltered list.
     */
    private static final String LISTS = "http://api.shop.example/v1.0/product/lists/?keywords=";
    /**
     * Each call to open replaces screen and grid, so the helpers always act on the most recently
     * opened screen.
     */
    private SearchDetailsActivity screen;
    private GridView grid;

    @Before
    public void shop() throws Exception {
        // Shop.start starts the server only once per JVM, because it checks http.proxyPort first,
        // so calling it before every test is cheap and does not depend on test order.
        Shop.start();
    }

    /**
     * The intent carries both the encoded URL and the raw text. setup() brings the activity to
     * resumed, but rows only appear once the main looper runs, so callers wait with Shop.await
     * before reading the grid.
     */
    private void open(String keywords) throws Exception {
        Intent intent = new Intent().putExtra("Url", LISTS + URLEncoder.encode(keywords, "UTF-8")).putExtra("searchText", keywords);
        screen = Robolectric.buildActivity(SearchDetailsActivity.class, intent).setup().get();
        grid = screen.findViewById(R.id.gv_details);
    }

    private String title(int position) {
        // Throws if the grid has fewer rows than position, which is why the tests first wait for
        // the expected count.
        return ((ProductData.ProductDetailData) grid.getAdapter().getItem(position)).title;
    }

    private double price(int position) {
        // Parses the item's price string, so a non-numeric price throws NumberFormatException. The
        // sort checks compare these values, e.g. 899 before 2699 when ascending.
        return Double.parseDouble(((ProductData.ProductDetailData) grid.getAdapter().getItem(position)).price);
    }

    private int arrow(int id) {
        // Reads back which drawable resource the ImageView shows, so it can be compared with ids
        // such as R.drawable.ascending, descending or normal.
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Opens a filter popup and taps its entry at position. */
    private void choose(int header, int position) throws Exception {
        // Both the brand and the category lists must already be in CacheUtils for this screen
        // before the header is clicked, because the popup is read straight after the click with no
        // wait.
        Shop.await(() -> CacheUtils.getCache("http://api.shop.example/v1.0/product/brand", screen) != null
                && CacheUtils.getCache("http://api.shop.example/v1.0/product/cates", screen) != null);
        screen.findViewById(header).performClick();
        // getLatestPopupWindow returns the popup most recently shown, so this relies on the header
        // click showing it at once. The item click passes a null view and uses position as the id.
        PopupWindow popup = shadowOf(screen.getApplication()).getLatestPopupWindow();
        ((GridView) popup.getContentView().findViewById(R.id.gv_history)).performItemClick(null, position, position);
    }

    @Test
    public void keywordResultsAndTheNoDataLayout() throws Exception {
        // Expects seven results for this keyword. The seventh title starts with the keyword and
        // the search bar shows the searchText extra, which confirms both extras reached the
        // screen.
        open("飞利浦");
        Shop.await(() -> grid.getCount() == 7);
        assertEquals("飞利浦", title(6).substring(0, 3));
        assertEquals("飞利浦", ((TextView) screen.findViewById(R.id.tv_search)).getText().toString());

        // A keyword with no matches must show the no-data layout and hide the grid as INVISIBLE,
        // not GONE.
        open("nothing-like-this");
        Shop.await(() -> screen.findViewById(R.id.rl_no_data).getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, grid.getVisibility());
    }

    @Test
    public void filtersSortsResetAndPagingFollowTheActiveList() throws Exception {
        // An empty keyword lists everything at ten rows per page. Selecting the last row (index 9)
        // loads the next page, giving 20.
        open("");
        Shop.await(() -> grid.getCount() == 10);
        grid.setSelection(9);
        Shop.await(() -> grid.getCount() == 20);

        // Choosing the first brand replaces the paged list with 7 products and marks the brand
        // header with the pressed colour and arrow. The first category then leaves 4.
        choose(R.id.rl_brand, 0);
        Shop.await(() -> grid.getCount() == 7);
        int pressed = screen.getResources().getColor(R.color.pressed);
        assertEquals(pressed, ((TextView) screen.findViewById(R.id.tv_brand)).getCurrentTextColor());
        assertEquals(R.drawable.iv_search_pull_press, arrow(R.id.iv_brand));
        choose(R.id.rl_cate, 0);
        Shop.await(() -> grid.getCount() == 4);
        assertEquals(pressed, ((TextView) screen.findViewById(R.id.tv_classify)).getCurrentTextColor());

        View price = screen.findViewById(R.id.rl_price);
        // Each click on price toggles the order: ascending (899 first), then descending (2699
        // first), then ascending again.
        price.performClick();
        Shop.await(() -> grid.getCount() == 4 && price(0) == 899);
        assertEquals(R.drawable.ascending, arrow(R.id.iv_price));
        price.performClick();
        Shop.await(() -> grid.getCount() == 4 && price(0) == 2699);
        assertEquals(R.drawable.descending, arrow(R.id.iv_price));
        price.performClick();
        Shop.await(() -> price(0) == 899);
        assertEquals(R.drawable.ascending, arrow(R.id.iv_price));
        // Sorting by time turns the price arrow back to normal and the time arrow to ascending, so
        // only one sort shows as active.
        screen.findViewById(R.id.rl_time).performClick();
        Shop.await(() -> price(1) == 1999);
        assertEquals(R.drawable.normal, arrow(R.id.iv_price));
        assertEquals(R.drawable.ascending, arrow(R.id.iv_time));

        // Reset brings back the unfiltered first page of 10, normal arrows and the plain pull
        // arrow. Paging then appends the same second page as before, checked by the title of row
        // 10.
        screen.findViewById(R.id.tv_reset).performClick();
        Shop.await(() -> grid.getCount() == 10);
        assertEquals(R.drawable.normal, arrow(R.id.iv_time));
        assertEquals(R.drawable.iv_search_pull, arrow(R.id.iv_brand));
        grid.setSelection(9);
        Shop.await(() -> grid.getCount() == 20);
        assertEquals("爱惠浦 阻垢滤芯 双支装", title(10));

        // After the reset, a category on its own gives 10 rows and paging adds only 1, so paging
        // follows the filtered list.
        choose(R.id.rl_cate, 0);
        Shop.await(() -> grid.getCount() == 10);
        grid.setSelection(9);
        Shop.await(() -> grid.getCount() == 11);

        // A pull reloads the active filtered list from its first page: back to 10 rows, with a
        // known title at index 3.
        Shop.pull((PtrFrameLayout) grid.getParent());
        Shop.await(() -> grid.getCount() == 10 && title(3).equals("凯优 PP 棉滤芯 5 微米 三支装"));
    }

    @Test
    public void pagingKeepsTheSortUntilAFilterDropsItAndAClearedSelectionStillBinds() throws Exception {
        open("");
        Shop.await(() -> grid.getCount() == 10);
        screen.findViewById(R.id.rl_price).performClick();
        Shop.await(() -> grid.getCount() == 10 && price(0) == 89);   // the cheapest first: the sorted list is in
        // Paging while sorted must fetch the next page in the same order. The loop checks every
        // adjacent pair across both pages.
        grid.setSelection(9);
        Shop.await(() -> grid.getCount() == 20);
        for (int i = 1; i < 20; i++) {
            assertTrue("sorted at " + i, price(i - 1) <= price(i));
        }

        choose(R.id.rl_cate, 0);   // a new filter drops the sort, and so does its paging
        // The awaited first title identifies the unsorted category list. Row 10 after paging must
        // also match the unsorted second page.
        Shop.await(() -> grid.getCount() == 10 && title(0).equals("凯优 家用净水器 RO 400G"));
        grid.setSelection(9);
        Shop.await(() -> grid.getCount() == 11);
        assertEquals("飞利浦 亿家系列 超滤净水器", title(10));

        // A cleared selection still binds its rows.
        screen.findViewById(R.id.rl_brand).performClick();
        // Binds row 0 with no recycled view after clearSelection, then checks that no checked
        // state is true.
        GridView brands = shadowOf(screen.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.gv_history);
        BrandCateAdapter adapter = (BrandCateAdapter) brands.getAdapter();
        adapter.clearSelection();
        adapter.getView(0, null, brands);
        assertFalse(adapter.getCheckedStates().contains(true));
    }
}
