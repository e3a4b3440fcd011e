/*
 * Checks that AppConfig fetches the config from the stub server, applies it and saves it so the
 * next instance reads it back, and that a false status or a network failure both report false.
 * fetch turns the asynchronous callback into a plain boolean by waiting until it answers.
 */
package com.ralvotor.whitelabel.model;

import static org.junit.Assert.*;

import android.content.Context;

import com.ralvotor.whitelabel.AppTestBase;
import com.ralvotor.whitelabel.FeedActivities.ChooseLanguage;
import com.ralvotor.whitelabel.awsPush.PushSettings;
import com.ralvotor.whitelabel.other.helper.Helper;
import com.ralvotor.whitelabel.stubs.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AppConfigTest extends AppTestBase {

    private final Context context = RuntimeEnvironment.getApplication();

    private boolean fetch(AppConfig config) throws Exception {
        // A one-element array because the lambda can only capture effectively final values; null
        // means no answer yet.
        final Boolean[] result = new Boolean[1];
        config.fetchConfig(success -> result[0] = success);
        waitFor(() -> result[0] != null);
        return result[0];
    }

    @Test
    public void fetchedConfigIsAppliedSavedAndParsedByTheNextStart() throws Exception {
        AppConfig config = AppConfig.getInstance(context);
        // A new instance has no feed key until a fetch succeeds.
        assertNull(config.feedKey);
        assertTrue(fetch(config));
        assertEquals("chittifeed", config.feedKey);
        assertEquals(7, config.websiteId);
        assertTrue(config.epaperEnabled);
        assertTrue(AppConfig.notificationsEnabled);
        assertEquals("pool-7", PushSettings.awsPoolId);
        // Every logo is fetched before the next start, which would drop the instance they write through.
        for (String name : new String[]{MenuLabels.epaperLogoFile, MenuLabels.menuNormalLogoFile, MenuLabels.menuFluxLogoFile,
                MenuLabels.menuNewsPaperLogoFile, MenuLabels.headerLogoFile})
            waitFor(new File(Helper.getStoragePath(context), name)::exists);
        // The saved value is the logo's full URL, built from the base that StubServer.start()
        // returns.
        assertEquals(StubServer.start() + "logos/header.png",
                Helper.readPreference(context, AppConfig.class.getName(), MenuLabels.headerLogoFile));

        // Dropping the singletons makes getInstance build a new object, which must read the
        // fetched values from what was saved.
        dropSingletons();
        AppConfig next = AppConfig.getInstance(context);
        assertNotSame(config, next);
        assertEquals("chittifeed", next.feedKey);
        assertEquals("<p>The app keeps your choices on this device.</p>", next.privacyPolicy);
    }

    @Test
    public void falseStatusAndNetworkErrorBothAnswerFalse() throws Exception {
        AppConfig config = AppConfig.getInstance(context);
        // With this language the stub server answers a false status; its message ends up in
        // errorMessage and no field is applied.
        Helper.savePreference(context, ChooseLanguage.class.getName(), "SELECTED_LANGUAGE_KEY", "xx");
        assertFalse(fetch(config));
        assertEquals("Unknown language", config.errorMessage);
        assertNull(config.feedKey);

        Helper.savePreference(context, ChooseLanguage.class.getName(), "SELECTED_LANGUAGE_KEY", "te");
        // The server is restarted in finally, so a failed assertion does not leave it down for the
        // next fetch or for later tests.
        StubServer.stop();
        try {
            assertFalse(fetch(config));
        } finally {
            StubServer.start();
        }
        // The same instance recovers once the language is valid and the server is running.
        assertTrue(fetch(config));
        assertEquals("chittifeed", config.feedKey);
    }
}
