package com.android.client;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import standin.Backend;

/**
 * Starts a game activity and the SDK on it, with the backend stand-in on the config's port.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected static Backend backend;

    /**
     * The backend starts once and is reused until a test nulls it. onCreate then onResume mirror a
     * game activity, and idle lets posted start-up work finish.
     */
    protected static Activity start(AndroidSdk.Builder builder) throws Exception {
        if (backend == null) {
            backend = Backend.start(18321);
        }
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AndroidSdk.onCreate(activity, builder);
        AndroidSdk.onResume(activity);
        idle();
        return activity;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; background work may take a moment. */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls for up to five seconds, every 10 ms. idle runs the main-looper tasks that
        // background work posts, so the condition can change.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
            idle();
        }
    }
}
