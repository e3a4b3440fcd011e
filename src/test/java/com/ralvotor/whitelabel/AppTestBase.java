/*
 * Base class for the Robolectric tests. It starts StubServer once per class. After each test it
 * lets pending network answers arrive, shuts the Volley queue and resets the app's static
 * singletons, so the next test builds them afresh. Its helpers run the main looper by hand,
 * because answers come in on other threads and are delivered only when the looper runs.
 */
package com.ralvotor.whitelabel;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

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
        // Answers already on their way arrive while the app that asked for them still stands.
        for (int i = 0; i < 50 && StubServer.busy(); i++)
            Thread.sleep(20);
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
        // Answers still on their way to the finished test are dropped, as for a process that ends.
        Field client = com.ralvotor.whitelabel.other.network.ApiClient.class.getDeclaredField("instance");
        client.setAccessible(true);
        // Only an ApiClient that was made has a queue. Every request in it is cancelled, then the
        // queue is stopped.
        if (client.get(null) != null) {
            Field queue = com.ralvotor.whitelabel.other.network.ApiClient.class.getDeclaredField("requestQueue");
            queue.setAccessible(true);
            ((com.android.volley.RequestQueue) queue.get(client.get(null))).cancelAll(request -> true);
            ((com.android.volley.RequestQueue) queue.get(client.get(null))).stop();
        }
        clear(com.ralvotor.whitelabel.model.AppConfig.class, "instance");
        clear(com.ralvotor.whitelabel.other.network.ApiClient.class, "instance");
        clear(com.ralvotor.whitelabel.FeedActivities.BookmarkManager.class, "instance");
        clear(com.ralvotor.whitelabel.PersonalisedFeed.AppDatabase.class, "instance");
        // Given a new store instead of null, because nothing here builds CategoryStore.instance
        // again.
        com.ralvotor.whitelabel.storage.CategoryStore.instance = new com.ralvotor.whitelabel.storage.CategoryStore();
        clear(com.ralvotor.whitelabel.awsPush.PushManager.class, "instance");
        clear(com.ralvotor.whitelabel.awsPush.manager.AwsPushManager.class, "instance");
    }

    protected static void clear(Class<?> type, String field) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        // The field must be static, since it is set on no object.
        f.set(null, null);
    }

    /** The media store fails to take in the next picture for this context, as when the device's storage is full. */
    protected static void refuseNewPictures(Context context) {
        // The inserted row gives the latest id. The supplier is registered for the next id (5
        // after 4, for example), so opening the next picture's stream throws.
        Uri last = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        shadowOf(context.getContentResolver()).registerOutputStreamSupplier(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentUris.parseId(last) + 1), () -> {
            throw new IllegalStateException("storage full");
        });
    }

    /** Runs the main looper, with its clock, until the activity starts a chooser; answers the share in it. */
    protected static android.content.Intent nextShare(android.app.Activity activity) throws InterruptedException {
        waitFor(() -> {
            // Each round moves the clock 100 ms, so delayed posts run too.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            return shadowOf(activity).peekNextStartedActivity() != null;
        });
        // The started activity is the chooser; the share intent is its EXTRA_INTENT.
        return shadowOf(activity).getNextStartedActivity().getParcelableExtra(android.content.Intent.EXTRA_INTENT);
    }

    /** Runs the main looper, with its clock, for this long in real time. */
    protected static void runFor(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            return System.currentTimeMillis() > end;
        });
    }

    /** Runs the main looper until condition holds (network answers arrive on other threads). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Fails the test after 15 seconds. Between checks it runs the main looper's ready tasks
        // and sleeps 20 ms.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
