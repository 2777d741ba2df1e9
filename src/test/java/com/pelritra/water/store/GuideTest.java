/*
 * Checks the three-page guide: the enter button appears only on the last page, and tapping it
 * opens MainActivity, finishes the guide and stores the config flag.
 */
package com.pelritra.water.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.pelritra.water.store.activity.GuideActivity;
import com.pelritra.water.store.activity.MainActivity;
import com.pelritra.water.store.utils.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GuideTest {

    @Test
    public void enterShowsOnTheLastPageOnlyAndRemembersTheGuide() throws Exception {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ViewPager pager = guide.findViewById(R.id.vp);
        View enter = guide.findViewById(R.id.bt_enter_main);
        assertEquals(3, pager.getAdapter().getCount());
        // Index 1 is the middle page, so enter is still hidden; index 2 is the last page.
        pager.setCurrentItem(1);
        assertEquals(View.GONE, enter.getVisibility());
        pager.setCurrentItem(2);
        assertEquals(View.VISIBLE, enter.getVisibility());
        enter.performClick();
        assertEquals(MainActivity.class.getName(), Shop.nextStarted().getComponent().getClassName());
        assertTrue(guide.isFinishing());
        // This flag makes a later launch skip the guide, as LaunchTest checks.
        assertTrue(PreferenceStore.getBoolean(guide, "config", "has_finish_guide", false));
    }
}
