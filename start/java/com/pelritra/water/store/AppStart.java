package com.pelritra.water.store;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pelritra.water.store.activity.MainActivity;
import com.pelritra.water.store.bean.ProductData;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app the way a phone would, in Robolectric (the host), against the shop stand-in:
 * the MAIN/LAUNCHER activity, then each screen the app opens, printing what it shows and saving
 * a screenshot of the main screen to target/app-start.png. Not a test: README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Uses the same server setup as the tests and prints its port.
        Shop.start();
        System.out.println("shop stand-in on 127.0.0.1:" + System.getProperty("http.proxyPort"));

        Context app = RuntimeEnvironment.getApplication();
        // Resolves the launcher activity as a launcher would: MAIN and LAUNCHER in this package,
        // first match.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        intent.setClassName(app, app.getPackageManager().queryIntentActivities(intent, 0).get(0).activityInfo.name);
        Activity activity = Shop.open(intent);
        System.out.println("screen: " + activity.getClass().getSimpleName());
        // Follows each screen the app starts until MainActivity.
        while (!(activity instanceof MainActivity)) {
            if (activity.findViewById(R.id.vp) != null) {
                // the guide: swipe to its last page and tap the enter button, as a first-time user does
                ViewPager pager = activity.findViewById(R.id.vp);
                // Jumps straight to the last page, where the enter button is.
                pager.setCurrentItem(pager.getAdapter().getCount() - 1);
                activity.findViewById(R.id.bt_enter_main).performClick();
            }
            // nextStarted fails after ten seconds if the current screen starts nothing.
            activity = Shop.open(Shop.nextStarted());
            System.out.println("screen: " + activity.getClass().getSimpleName());
        }

        RadioGroup tabs = activity.findViewById(R.id.rg);
        StringBuilder labels = new StringBuilder();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            // Tab labels joined with " | ".
            labels.append(i == 0 ? "" : " | ").append(((TextView) tabs.getChildAt(i)).getText());
        }
        System.out.println("tabs: " + labels);
        System.out.println("side menu: " + ((TextView) ((MainActivity) activity).getSideMenu().findViewById(R.id.tv_login)).getText());

        tabs.check(R.id.rb_category);
        GridView grid = activity.findViewById(R.id.gv_category);
        // Waits for the first product page before printing its count and first title.
        Shop.await(() -> grid.getCount() > 0);
        System.out.println("category tab: " + grid.getCount() + " products, first: "
                + ((ProductData.ProductDetailData) grid.getAdapter().getItem(0)).title);
        for (int i = 0; i < 50; i++) {   // a second for the product images to arrive
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        View root = activity.getWindow().getDecorView();
        // setup has laid out the decor view, so it has a size. NATIVE graphics mode makes draw
        // produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // FileOutputStream throws if target/ does not exist under the working directory.
        try (FileOutputStream out = new FileOutputStream("target/app-start.png")) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/app-start.png");
    }
}
