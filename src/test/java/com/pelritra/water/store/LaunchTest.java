/*
 * Starts the app through whatever activity the manifest marks as launcher. It checks that the
 * first launch leads to the guide, and that a later launch with stored settings leads to
 * MainActivity with the user's data.
 */
package com.pelritra.water.store;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.TextView;

import com.pelritra.water.store.activity.GuideActivity;
import com.pelritra.water.store.activity.MainActivity;
import com.pelritra.water.store.utils.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /**
     * Resolves the launcher activity from the package manager, opens it, and returns the intent it
     * started.
     */
    private Intent launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().queryIntentActivities(main, 0).get(0);
        Shop.open(new Intent(main).setClassName(app, launcher.activityInfo.name));
        return Shop.nextStarted();
    }

    @Test
    public void firstLaunchOpensTheGuide() throws Exception {
        // No config flag is stored in a fresh test, so the guide opens.
        assertEquals(GuideActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void laterLaunchOpensMainWithTheStoredUser() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Stores the guide flag and a user in the same files and keys that the app reads.
        PreferenceStore.putBoolean(app, "config", "has_finish_guide", true);
        PreferenceStore.put(app, "users", "username", "demo");
        PreferenceStore.put(app, "users", "sign", "s1");
        Intent next = launch();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The stored sign is passed to MainActivity as an extra.
        assertEquals("s1", next.getStringExtra("sign"));
        MainActivity main = Shop.open(next);
        // The side menu's login label shows the stored username instead of the default text.
        assertEquals("demo", ((TextView) main.getSideMenu().findViewById(R.id.tv_login)).getText().toString());
    }
}
