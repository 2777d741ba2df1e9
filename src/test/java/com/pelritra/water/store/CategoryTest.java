/*
 * Drives the category tab of MainActivity. It checks the first product page, the real thumbnail,
 * loading the next page on scroll, opening a product, pull-to-refresh, and a fresh screen that
 * shows the cached first page at once. Shop.start runs before each test.
 */
package com.pelritra.water.store;

import static org.junit.Assert.assertEquals;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.pelritra.water.store.activity.MainActivity;
import com.pelritra.water.store.activity.OtherActivity;
import com.pelritra.water.store.bean.ProductData;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)   // the start command's graphics, where images are decoded for real
public class CategoryTest {

    @Before
    public void shop() throws Exception {
        Shop.start();
    }

    /**
     * Builds a new MainActivity and checks the category radio button, so the grid's tab is active.
     */
    private static GridView categoryTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((RadioGroup) main.findViewById(R.id.rg)).check(R.id.rb_category);
        return main.findViewById(R.id.gv_category);
    }

    private static String title(GridView grid, int position) {
        return ((ProductData.ProductDetailData) grid.getAdapter().getItem(position)).title;
    }

    @Test
    public void gridPagesRefreshesOpensProductsAndShowsTheCacheFirst() throws Exception {
        GridView grid = categoryTab();
        // Loading is asynchronous, so the test waits until the first page of 10 items arrives.
        Shop.await(() -> grid.getCount() == 10);
        assertEquals("凯优 家用净水器 RO 400G", title(grid, 0));
        // The first card's thumbnail ends up the shop's 16x16 image, not the 96x96 placeholder.
        ImageView thumb = grid.getChildAt(0).findViewById(R.id.iv_pic);
        Shop.await(() -> {
            Drawable shown = thumb.getDrawable();
            return shown instanceof BitmapDrawable && ((BitmapDrawable) shown).getBitmap().getWidth() == 16;
        });

        // Selecting the last of the ten items scrolls to the end, which must load a second page;
        // item 10 is that page's first product.
        grid.setSelection(9);
        Shop.await(() -> grid.getCount() == 20);
        assertEquals("爱惠浦 阻垢滤芯 双支装", title(grid, 10));

        // Position 1 is the second product, so its page URL ends in /product/2 and carries the
        // product detail title.
        grid.performItemClick(null, 1, 1);
        Intent product = Shop.nextStarted();
        assertEquals(OtherActivity.class.getName(), product.getComponent().getClassName());
        assertEquals("http://www.shop.example/product/2", product.getStringExtra("Url"));
        assertEquals("商品详情", product.getStringExtra("title"));

        // Pulling the grid's PtrFrameLayout parent refreshes it back to the first page of 10.
        Shop.pull((PtrFrameLayout) grid.getParent());
        Shop.await(() -> grid.getCount() == 10);

        GridView next = categoryTab();
        // This has no wait: the new screen must show ten cached items before any reply arrives.
        assertEquals(10, next.getCount());
        assertEquals("凯优 家用净水器 RO 400G", title(next, 0));
    }
}
