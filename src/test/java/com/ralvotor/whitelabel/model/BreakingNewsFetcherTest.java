/*
 * Checks that breaking news reaches the main screen, is saved with the time it arrived, and can be
 * shared as an image card or, failing that, as text; also that a false status reaches neither
 * listener callback. Saved data and time are read straight from shared preferences, so the checks
 * depend on the file and key names used here.
 */
package com.ralvotor.whitelabel.model;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ralvotor.whitelabel.AppTestBase;
import com.ralvotor.whitelabel.FeedActivities.ChooseLanguage;
import com.ralvotor.whitelabel.FeedActivities.MainActivityNewDesign;
import com.ralvotor.whitelabel.chittinews.R;
import com.ralvotor.whitelabel.commonActivites.AppStartTest;
import com.ralvotor.whitelabel.other.helper.Helper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


@RunWith(RobolectricTestRunner.class)
public class BreakingNewsFetcherTest extends AppTestBase {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void breakingNewsArrivesIsSavedWithItsTimeAndSharesAsACard() throws Exception {
        // Taken before the app starts, so the saved time must lie between this and the moment of
        // the check.
        long before = System.currentTimeMillis();
        MainActivityNewDesign main = AppStartTest.startApp();
        View strip = main.findViewById(R.id.breakingNewsLL);
        waitFor(() -> strip.getVisibility() == View.VISIBLE);
        // The newest of the stand-in's English items (no language chosen reads as the first one).
        assertEquals("City metro opens its second line today",
                ((TextView) main.findViewById(R.id.breakingNewsTV)).getText().toString());
        // The saved copy is kept in a preferences file named after NewsDataStore's simple class
        // name.
        JSONObject saved = new JSONObject(Helper.readPreference(context, NewsDataStore.class.getSimpleName(), "BREAKING_NEWS_SAVED_DATA"));
        assertEquals("b102", saved.getJSONArray("data").getJSONObject(0).getString("id"));
        // The default of 0 fails the range check, so a missing time fails the test.
        long time = context.getSharedPreferences("AppConfig", 0).getLong("BREAKING_NEWS_RESPONSE_TIME", 0);
        assertTrue(time >= before && time <= System.currentTimeMillis());

        main.findViewById(R.id.breakingShareIV).performClick();
        // The card is captured 100 ms after it is laid out.
        Intent share = nextShare(main);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/*", share.getType());
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.startsWith("City metro opens its second line today\n"));
        assertTrue(text.contains("/news/metro-second-line\n"));
        assertTrue(text.endsWith(AppConfig.getInstance(context).playStoreLink));
        // One tap must share only once: after a further 1.5 s no second intent has been started.
        runFor(1500);
        assertNull(shadowOf(main).getNextStartedActivity());

        // Without a banner logo, and with a media store that takes no picture, the item still goes out, as text.
        AppConfig.getInstance(context).bannerLogo = "";
        refuseNewPictures(main);
        main.findViewById(R.id.breakingShareIV).performClick();
        share = nextShare(main);
        assertEquals("text/plain", share.getType());
        assertNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void falseStatusCallsNeitherCallback() throws Exception {
        AppConfig.getInstance(context);
        // With this language the stub server answers a false status.
        Helper.savePreference(context, ChooseLanguage.class.getName(), "SELECTED_LANGUAGE_KEY", "hi");
        // Counts calls to both callbacks; a one-element array because the anonymous class can only
        // capture final variables.
        final int[] calls = new int[1];
        new BreakingNewsFetcher(context, new BreakingNewsFetcher.BreakingNewsListener() {
            @Override
            public void onBreakingNewsLoaded(String breakingNewsJson) {
                calls[0]++;
            }

            @Override
            public void onBreakingNewsError() {
                calls[0]++;
            }
        });
        // Waits about 1.5 s of wall time, long enough for the fetch to answer; any call to either
        // callback fails the count check.
        long end = System.currentTimeMillis() + 1500;
        waitFor(() -> System.currentTimeMillis() > end);
        assertEquals(0, calls[0]);
        // Nothing is saved for a false status.
        assertEquals("", Helper.readPreference(context, NewsDataStore.class.getSimpleName(), "BREAKING_NEWS_SAVED_DATA"));
    }
}
