package com.gardatix.chocolate.oneshop;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.gardatix.chocolate.oneshop.network.ApiUrls;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import shopapi.ShopApiServer;

/** Runs the shop as a user would: the stub API server on 127.0.0.1, each started screen built and shown. */
public class ShopRun {
    public static ShopApiServer start() throws Exception {
        // Port 0 lets the system choose a free port, which url() then reports.
        ShopApiServer server = new ShopApiServer(0);
        ApiUrls.baseUrl = server.url();
        return server;
    }

    public static Activity open(Intent intent) throws Exception {
        // getComponent() is null for an implicit intent, so only explicit intents can be opened.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Idles the main looper, 100 ms of Handler time a step, for at most 10 s, until done holds. */
    public static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int step = 0; step < 100; step++) {
            if (done.getAsBoolean()) {
                return true;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Idling only moves the looper's clock. The real 20 ms sleep, up to 2 s in all, gives
            // other threads time to post their results.
            Thread.sleep(20);
        }
        return false;
    }

    /** The intent of the next activity that was started, waiting for it; null if none was. */
    public static Intent started(Activity from) throws InterruptedException {
        Intent[] next = new Intent[1];
        // The array lets the lambda hand the intent out. Each call takes the next intent off the
        // queue.
        idleUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Builds and shows the next activity that was started; null if none was. */
    public static Activity next(Activity from) throws Exception {
        Intent intent = started(from);
        return intent == null ? null : open(intent);
    }
}
