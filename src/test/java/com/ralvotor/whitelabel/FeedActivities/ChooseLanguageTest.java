/*
 * Checks the first-run language choice. The splash sends the user to ChooseLanguage, the chosen
 * language is saved, and the config is fetched for it before the main screen opens; later starts
 * go straight to the main screen. Also checks the offline message, and that push stays off when
 * the user has switched it off.
 */
package com.ralvotor.whitelabel.FeedActivities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralvotor.whitelabel.AppTestBase;
import com.ralvotor.whitelabel.awsPush.PushManager;
import com.ralvotor.whitelabel.awsPush.manager.AwsPushManager;
import com.ralvotor.whitelabel.chittinews.R;
import com.ralvotor.whitelabel.commonActivites.AppConfigSplashScreen;
import com.ralvotor.whitelabel.commonActivites.AppStartTest;
import com.ralvotor.whitelabel.model.AppConfig;
import com.ralvotor.whitelabel.other.helper.Helper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChooseLanguageTest extends AppTestBase {

    private final Context context = RuntimeEnvironment.getApplication();

    private Intent startSplash() throws Exception {
        // Runs the splash to its end and returns the intent for the screen it starts next.
        AppConfigSplashScreen splash = Robolectric.buildActivity(AppConfigSplashScreen.class).setup().get();
        waitFor(splash::isFinishing);
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void chosenLanguageIsSavedConfigFetchedAgainThenMainScreenOpens() throws Exception {
        Intent next = startSplash();
        assertEquals(ChooseLanguage.class.getName(), next.getComponent().getClassName());
        ChooseLanguage picker = Robolectric.buildActivity(ChooseLanguage.class, next).setup().get();
        RecyclerView list = picker.findViewById(R.id.chooseLanguageRV);
        list.measure(0, 0);
        // The list is measured and laid out by hand, so its rows have view holders to find.
        list.layout(0, 0, 1000, 2000);
        TextView telugu = list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.languageRB);
        assertEquals("Telugu", telugu.getText().toString());

        telugu.performClick();
        picker.findViewById(R.id.goTV).performClick();
        waitFor(picker::isFinishing);

        String file = ChooseLanguage.class.getName();
        // The choice is saved in ChooseLanguage's preference file as code, name and list position.
        assertEquals("te", Helper.readPreference(context, file, "SELECTED_LANGUAGE_KEY"));
        assertEquals("Telugu", Helper.readPreference(context, file, "selected_language_value"));
        // The default of 1 differs from 2, so passing proves the stored position was read.
        assertEquals(2, Helper.getPrefInt(context, file, "SELECTED_LANGUAGE_POSITION", 1));
        assertEquals("te", AppConfig.getInstance(context).getLocale());
        // The config stored on the device was fetched again and carries the new locale.
        assertTrue(Helper.readPreference(context, "AppConfig", "AppConfigData").contains("\"locale\":\"te\""));
        assertTrue(((AwsPushManager) PushManager.getInstance().getSubscriber()).isSubscribed());
        assertEquals(MainActivityNewDesign.class.getName(),
                shadowOf(picker).getNextStartedActivity().getComponent().getClassName());

        // A second splash skips the picker, since a language is now saved.
        assertEquals(MainActivityNewDesign.class.getName(), startSplash().getComponent().getClassName());
    }

    @Test
    public void offlineGoShowsNoInternetConnection() {
        ChooseLanguage picker = Robolectric.buildActivity(ChooseLanguage.class).setup().get();
        // With no active network, Go only shows a toast and the picker stays open.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        picker.findViewById(R.id.goTV).performClick();
        assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
        assertFalse(picker.isFinishing());
    }

    @Test
    public void pushStaysOffWhenTheUserSwitchedItOff() throws Exception {
        // commit writes at once, so the setting is in place before the app starts.
        context.getSharedPreferences("notification_enable_database", Context.MODE_PRIVATE).edit()
                .putBoolean("IsPushNotificationEnabled", false).commit();
        AppStartTest.startApp();
        assertFalse(((AwsPushManager) PushManager.getInstance().getSubscriber()).isSubscribed());
    }
}
