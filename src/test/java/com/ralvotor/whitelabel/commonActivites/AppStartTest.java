/*
 * Gets from the splash screen to the main screen the way a user does, for use by the other tests,
 * and checks that the main screen's tabs match the served sections. startMain returns the
 * controller so that callers can recreate the activity; startApp returns just the activity. Each
 * step waits for one screen to finish, then builds the next from the intent it recorded.
 */
package com.ralvotor.whitelabel.commonActivites;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.android.material.tabs.TabLayout;
import com.ralvotor.whitelabel.AppTestBase;
import com.ralvotor.whitelabel.FeedActivities.ChooseLanguage;
import com.ralvotor.whitelabel.FeedActivities.MainActivityNewDesign;
import com.ralvotor.whitelabel.chittinews.R;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends AppTestBase {

    /** Launches the app as a person does and waits for the main screen; answers that screen. */
    public static MainActivityNewDesign startApp() throws Exception {
        return startMain().get();
    }

    public static ActivityController<MainActivityNewDesign> startMain() throws Exception {
        AppConfigSplashScreen splash = Robolectric.buildActivity(AppConfigSplashScreen.class).setup().get();
        // The splash screen finishes itself once it has started the next screen; only then is that
        // intent recorded.
        waitFor(splash::isFinishing);
        Intent next = shadowOf(splash).getNextStartedActivity();
        // The first run of an app that offers languages passes the picker: Go keeps the first.
        if (next.getComponent().getClassName().equals(ChooseLanguage.class.getName())) {
            ChooseLanguage picker = Robolectric.buildActivity(ChooseLanguage.class, next).setup().get();
            // Go is tapped without choosing, so the language shown first is kept.
            picker.findViewById(R.id.goTV).performClick();
            waitFor(picker::isFinishing);
            next = shadowOf(picker).getNextStartedActivity();
        }
        // Any other destination after the splash screen or the language picker fails the test
        // here.
        assertEquals(MainActivityNewDesign.class.getName(), next.getComponent().getClassName());
        // setup runs create, start and resume on the main screen, built from the recorded intent
        // so it keeps the intent's extras.
        return Robolectric.buildActivity(MainActivityNewDesign.class, next).setup();
    }

    @Test
    public void startReachesTheMainScreenWithTheServedSections() throws Exception {
        MainActivityNewDesign main = startApp();
        TabLayout tabs = main.findViewById(R.id.tabs);
        waitFor(() -> tabs.getTabCount() > 0);
        JSONArray served = new JSONArray(new String(Files.readAllBytes(Paths.get("stubs/server/data/sections.json")), "UTF-8"));
        // There must be one tab per served section, in file order and with the same title.
        assertEquals(served.length(), tabs.getTabCount());
        for (int i = 0; i < served.length(); i++)
            assertEquals(served.getJSONObject(i).getString("title"), tabs.getTabAt(i).getText().toString());
    }
}
