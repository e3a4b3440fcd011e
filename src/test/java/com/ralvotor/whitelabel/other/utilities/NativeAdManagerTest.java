/*
 * Tests NativeAdManager.loadNativeAds and NativeAdFragment against the app config, which is
 * fetched before each test. One test checks that a requested batch reaches the listener exactly
 * once. That batch is the manager's own queue, loading ends, and the load time is stored in
 * preferences. Another checks that no request is made without an ad config, without a context, or
 * without the feature config. The last shows an ad page in an activity. The Rx io scheduler is
 * swapped for the trampoline, so work runs on the calling thread, and it is reset after each test.
 */
package com.ralvotor.whitelabel.other.utilities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.ralvotor.whitelabel.AppTestBase;
import com.ralvotor.whitelabel.FeedActivities.NativeAdFragment;
import com.ralvotor.whitelabel.chittinews.R;
import com.ralvotor.whitelabel.commonActivites.BaseActivity;
import com.ralvotor.whitelabel.model.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

@RunWith(RobolectricTestRunner.class)
public class NativeAdManagerTest extends AppTestBase {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Each queue handed to the listener is appended, so the list's size counts the deliveries, and
     * an empty list means the listener never ran.
     */
    private final List<Queue<UnifiedNativeAd>> batches = new ArrayList<>();

    @Before
    public void loadConfig() throws Exception {
        // The ad request runs where the caller is, so a test knows when it has been made.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        // A one-slot array lets the callback write the result; null means the callback hasn't run
        // yet, so the wait ends on success or failure alike.
        Boolean[] done = new Boolean[1];
        AppConfig.getInstance(context).fetchConfig(success -> done[0] = success);
        waitFor(() -> done[0] != null);
    }

    @After
    public void resetRx() {
        // Resetting drops the trampoline and any error handler, so they don't carry into other
        // tests in the same process.
        RxJavaPlugins.reset();
    }

    @Test
    public void batchReachesTheListenerOnceLoadingEndsAndIsTimed() throws Exception {
        NativeAdManager manager = new NativeAdManager();
        // Taken before the call, so a timestamp stored during the load can't be earlier.
        long before = System.currentTimeMillis();
        manager.loadNativeAds(context, 3, batches::add, true, false);
        // The loading flag is already set when the call returns.
        assertTrue(manager.isAdLoading());
        waitFor(() -> !batches.isEmpty());
        // Idling runs anything posted to the main thread, so a second delivery would show up in
        // the size check below.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, batches.size());
        assertEquals(3, batches.get(0).size());
        // assertSame: the listener gets the manager's queue object itself.
        assertSame(manager.getAdQueue(), batches.get(0));
        assertFalse(manager.isAdLoading());
        // The preferences file is named after the manager class, and 0 is the fallback when the
        // key was never written.
        long saved = context.getSharedPreferences(NativeAdManager.class.getName(), Context.MODE_PRIVATE)
                .getLong("unified_time_saved", 0);
        assertTrue(saved >= before);
    }

    @Test
    public void noConfigOrNoContextMeansNoRequest() throws Exception {
        // The first call has no native ad config; the second has a null context.
        AppConfig.peekInstance().featureConfig.unifiedAds.nativeAd = null;
        NativeAdManager manager = new NativeAdManager();
        manager.loadNativeAds(context, 2, batches::add, true, false);
        manager.loadNativeAds(null, 2, batches::add, false, true);
        // Before the config's features are read, the failed start is the manager's own, not the app's.
        List<Throwable> uncaught = new ArrayList<>();
        // Errors that Rx routes to its plugin handler are collected here instead of being
        // rethrown.
        RxJavaPlugins.setErrorHandler(uncaught::add);
        AppConfig.peekInstance().featureConfig = null;
        manager.loadNativeAds(context, 2, batches::add, true, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(manager.isAdLoading());
        assertTrue(batches.isEmpty());
        // Comparing with an empty list, instead of asserting emptiness, puts any collected errors
        // into the failure message.
        assertEquals(new ArrayList<>(), uncaught);
    }

    @Test
    public void adPageInAnActivityShowsTheAdAndHidesWhatItLacks() throws Exception {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        FrameLayout host = new FrameLayout(activity);
        host.setId(View.generateViewId());
        activity.setContentView(host);
        activity.getSupportFragmentManager().beginTransaction()
                .add(host.getId(), NativeAdFragment.newInstance(1, AppConfig.peekInstance().featureConfig.unifiedAds.nativeAd))
                .commitNow();
        TextView headline = activity.findViewById(R.id.contentad_headline);
        // The ad is filled in asynchronously; the headline's text marks that it has arrived.
        waitFor(() -> headline.getText().length() > 0);
        assertEquals("Test ad 1", headline.getText().toString());
        assertEquals("A test ad of the unit native-unified.", ((TextView) activity.findViewById(R.id.contentad_body)).getText().toString());
        TextView action = activity.findViewById(R.id.contentad_call_to_action);
        assertEquals(View.VISIBLE, action.getVisibility());
        assertEquals("Learn more", action.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl).getVisibility());
        // The stand-in's ads have no icon and no rating.
        assertEquals(View.GONE, activity.findViewById(R.id.contentad_logo).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ad_stars).getVisibility());
    }
}
