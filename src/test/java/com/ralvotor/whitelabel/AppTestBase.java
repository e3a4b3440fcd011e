package com.ralvotor.whitelabel;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ralvotor.whitelabel.stubs.StubServer;

import org.junit.After;
import org.junit.BeforeClass;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * Starts the server stand-in before the app's classes load, and drops the app's process-wide
 * singletons after each test, as a new process would.
 */
public abstract class AppTestBase {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @After
    public void dropSingletons() throws Exception {
        clear(com.ralvotor.whitelabel.model.AppConfig.class, "instance");
        clear(com.ralvotor.whitelabel.other.network.ApiClient.class, "instance");
        clear(com.ralvotor.whitelabel.PersonalisedFeed.AppDatabase.class, "instance");
        com.ralvotor.whitelabel.storage.CategoryStore.instance = new com.ralvotor.whitelabel.storage.CategoryStore();
        clear(com.ralvotor.whitelabel.awsPush.PushManager.class, "instance");
        clear(com.ralvotor.whitelabel.awsPush.manager.AwsPushManager.class, "instance");
    }

    protected static void clear(Class<?> type, String field) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Runs the main looper until condition holds (network answers arrive on other threads). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
