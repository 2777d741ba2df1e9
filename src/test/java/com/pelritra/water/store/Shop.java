package com.pelritra.water.store;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.pelritra.water.store.stub.ShopServer;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Test helpers: the shop stand-in behind the JVM's HTTP proxy, and a bounded wait on the main looper. */
public final class Shop {
    /**
     * One server per JVM, shared by every test.
     */
    private static ShopServer server;

    /** Starts the stand-in once and points the app's HTTP at it. */
    public static synchronized void start() throws Exception {
        // The proxy port property doubles as the started flag. If it is already set, no server is
        // started.
        if (System.getProperty("http.proxyPort") == null) {
            // Port 0. The port actually bound is read back through server.port().
            server = new ShopServer(Paths.get("stubs/shop-data.txt"), 0);
            server.start();
            // Only the http.* proxy properties are set, so only plain-HTTP requests that use the
            // JVM's default proxy reach the server.
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(server.port()));
        }
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // Ten seconds of wall-clock time, not looper time.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // Posted work runs only when the main looper is idled. The sleep gives background
            // threads time to post it.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Checked once more, so a late success still passes and a timeout fails with "timed out".
        assertTrue("timed out", condition.getAsBoolean());
    }

    /**
     * A pull on a pull-to-refresh layout, as far as its handler sees it: the handler's refresh, then
     * the main looper past its delay. (The layout's own scroll animation needs a moving clock.)
     */
    public static void pull(PtrFrameLayout frame) throws Exception {
        // mPtrHandler is private. Reading it by reflection ties this to the library's field name.
        Field field = PtrFrameLayout.class.getDeclaredField("mPtrHandler");
        field.setAccessible(true);
        ((PtrHandler) field.get(frame)).onRefreshBegin(frame);
        // 1600 ms of looper time runs the handler's delayed work.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
    }

    /** The next activity the app started, waited for. */
    public static Intent nextStarted() throws InterruptedException {
        // Peeks first so waiting does not consume the intent. The get then removes it, so each
        // call yields the next start.
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Opens the activity an intent names, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) throws Exception {
        // The cast is unchecked: the caller's T must match the class the intent names.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
