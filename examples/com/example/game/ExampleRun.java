/*
 * Runs the example game once under Robolectric. It starts Backend on 18321, the port the cached
 * URL below uses, and brings GameActivity up. It then waits for the SDK's background work, prints
 * the ad and config state, asks for one file and tears the activity down.
 */
package com.example.game;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.client.AndroidSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.Backend;

/**
 * Starts the example game under Robolectric, with the backend stand-in, and lets the SDK's
 * asynchronous work come back so the game's listeners print it.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {
    /**
     * Waits about one second in all, 20 rounds of 50 ms, and runs the main looper's queued tasks
     * after each pause, so callbacks posted there from worker threads reach the listeners.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void run() throws Exception {
        Backend backend = Backend.start(18321);
        try {
            // setup() runs create, start, post-create, resume and visible, so every forward up to
            // onResume has run before the first settle.
            ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
            settle();
            GameActivity.print("has full ad " + AndroidSdk.hasFull("default") + ", has banner " + AndroidSdk.hasBanner("default"));
            GameActivity.print("extra data " + AndroidSdk.getExtraData() + ", remote welcome " + AndroidSdk.getRemoteConfigString("welcome"));
            AndroidSdk.cacheUrl(1, "http://localhost:18321/files/none.png");
            settle();
            game.pause().stop().destroy();
        } finally {
            backend.stop();
        }
    }
}
