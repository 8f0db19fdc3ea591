/*
 * Base class for the app's Robolectric tests. It starts one local Unsplash API server for the
 * whole JVM and publishes its root in the unsplash.api system property before any test runs. The
 * helpers pump the main looper until a condition holds, grant storage permission, and follow the
 * intent an activity started last into a fully set-up activity.
 */
package taldelia.kucingapes.simplewallpaper;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import unsplash.UnsplashServer;

/** Runs the app under Robolectric against the Unsplash API stand-in on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Static and checked for null, so later test classes reuse the server the first class started.
     */
    private static UnsplashServer api;

    @BeforeClass
    public static void startApi() throws IOException {
        if (api == null) {
            // Port 0 lets the system pick a free port; the unsplash.data property can point the
            // server at other data.
            api = new UnsplashServer(System.getProperty("unsplash.data", UnsplashServer.DEFAULT_DATA), 0);
            System.setProperty("unsplash.api", api.root());
        }
    }

    /** Lets the main thread's clock and tasks run until the condition holds, the network answering meanwhile. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // Gives up after 1001 rounds; each advances the looper clock 20 ms and sleeps 20 ms of
        // real time so network threads can answer, about 20 seconds of real waiting in all.
        for (int i = 0; !condition.getAsBoolean(); i++) {
            if (i > 1000) fail("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Starts the activity that the given one started last, as the system would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from, Class<T> type) throws ClassNotFoundException {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // getNextStartedActivity also removes the intent, so one start cannot be followed twice.
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            fail("expected " + type.getSimpleName() + " to start, got " + intent);
        }
        // setup drives the activity through create, start, postCreate, resume and visible, so it
        // is returned fully on screen.
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
