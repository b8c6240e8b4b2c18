package com.mibenia.duang;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

import java.util.function.BooleanSupplier;

/**
 * Lets the app's background work (RxJava io threads) finish while the main looper runs.
 */
public class TestUtils {

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("condition not reached in 5 s");
    }

    /**
     * SystemClock.sleep that also passes real time, as on a device: the app sleeps 1 ms between
     * inserts whose ids are the wall-clock milliseconds (robolectric.properties names it).
     */
    @Implements(SystemClock.class)
    public static class RealSleepSystemClock extends ShadowPausedSystemClock {
        @Implementation
        protected static void sleep(long millis) {
            try {
                Thread.sleep(millis);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            ShadowPausedSystemClock.sleep(millis);
        }
    }
}
