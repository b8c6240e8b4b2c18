package com.mibenia.duang;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowPausedSystemClock;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The base of the app's tests: each test starts on a fresh install, and the app's background work
 * (RxJava io threads) can finish while the main looper runs.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {

    /**
     * The app's singletons outlive a test in the test JVM (on a device they live as long as the
     * process): they are dropped so that each test's fresh database and preferences are used.
     */
    @Before
    public void dropSingletons() throws Exception {
        String[] classes = {"manager.GeneralPreferenceManager", "manager.UserPreferenceManager",
                "db.manager.DecDayDbManager", "db.manager.MemoTodoDbManager", "db.manager.NoteGroupDbManager",
                "db.manager.MemoTodoRecordDbManager", "db.manager.MemoTodoGroupDbManager", "db.manager.MemoDbManager",
                "db.manager.NoteItemDbManager", "db.manager.MemoItemDbManager", "db.manager.NoteDbManager"};
        // Screens of the last test are never destroyed: their autosave timers stop with the
        // schedulers that run them, so they write nothing into this test's database.
        io.reactivex.schedulers.Schedulers.shutdown();
        io.reactivex.schedulers.Schedulers.start();
        // FileProvider keeps the folders of the first app it served; each test's app has its own.
        Field paths = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((java.util.Map<?, ?>) paths.get(null)).clear();
        for (String name : classes) {
            Class<?> cls = Class.forName("com.mibenia.duang." + name);
            for (Field field : cls.getDeclaredFields()) {
                if (field.getType() == cls) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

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
     * The chooser that a screen opens to share what it captured, a moment after the share was asked.
     */
    public static android.content.Intent shared(android.app.Activity activity) throws InterruptedException {
        android.content.Intent[] chooser = new android.content.Intent[1];
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            return (chooser[0] = shadowOf(activity).getNextStartedActivity()) != null;
        });
        return chooser[0];
    }

    /**
     * Lays out a view tree at a phone's size, so that lists create their rows.
     */
    public static void layout(View view) {
        shadowOf(Looper.getMainLooper()).idle();
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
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

    /**
     * On a device the running services arrive as an ArrayList, which the upload service casts to;
     * Robolectric keeps them in another list.
     */
    @Implements(ActivityManager.class)
    public static class ArrayListActivityManager extends ShadowActivityManager {
        @Implementation
        @Override
        protected List<ActivityManager.RunningServiceInfo> getRunningServices(int maxNum) {
            return new ArrayList<>(super.getRunningServices(maxNum));
        }
    }
}
