/*
 * Routes once per launch. With no network it goes on at once if a config was saved, and otherwise
 * stays on the splash with a message. Online, the fetch result and a ten-second timer both call
 * route, and whichever comes first wins. route then applies the config, turns push on and opens
 * the next screen.
 */
package com.ralvotor.whitelabel.commonActivites;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.ralvotor.whitelabel.FeedActivities.ChooseLanguage;
import com.ralvotor.whitelabel.FeedActivities.MainActivityNewDesign;
import com.ralvotor.whitelabel.awsPush.PushManager;
import com.ralvotor.whitelabel.chittinews.R;
import com.ralvotor.whitelabel.model.AppConfig;
import com.ralvotor.whitelabel.model.config.LanguageConfig;
import com.ralvotor.whitelabel.other.helper.Helper;
import com.ralvotor.whitelabel.other.utilities.WhitelabelApplication;

/**
 * The launcher: starts from the saved config, fetches a new one, then opens the main screen, or
 * the language picker on the first run of an app that offers languages.
 */
public class AppConfigSplashScreen extends BaseActivity {

    /** The splash goes on after this even when fetchConfig has not answered yet. */
    private static final long CONFIG_TIMEOUT_MS = 10000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set by the first route call, so the second caller, whether the fetch or the timer, does
     * nothing.
     */
    private boolean routed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        final AppConfig config = AppConfig.getInstance(this);
        // True when an earlier run stored the config JSON under "AppConfigData".
        boolean hasSavedConfig = Helper.readPreference(this, "AppConfig", "AppConfigData").length() > 0;
        if (!config.isNetworkAvailable()) {
            if (hasSavedConfig)
                route();
            else
                Toast.makeText(this, AppConfig.networkUnavailableMessage, Toast.LENGTH_LONG).show();
            return;
        }
        config.fetchConfig(new AppConfig.ConfigListener() {
            @Override
            public void onResult(boolean success) {
                // A failed fetch still routes, using whatever config AppConfig already holds.
                if (!success && config.errorMessage != null && config.errorMessage.length() > 0)
                    Toast.makeText(AppConfigSplashScreen.this, config.errorMessage, Toast.LENGTH_LONG).show();
                route();
            }
        });
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                route();
            }
        }, CONFIG_TIMEOUT_MS);
    }

    private void route() {
        // isFinishing stops a late timer or fetch from starting a screen after the splash was
        // closed.
        if (routed || isFinishing())
            return;
        routed = true;
        // Drops the pending timeout so it cannot fire after routing.
        handler.removeCallbacksAndMessages(null);
        // Push follows the config in use and the user's switch; the subscriber checks both.
        WhitelabelApplication.getInstance().refresh();
        // Must follow refresh(), which creates the PushManager instance that getInstance returns.
        PushManager.getInstance().getSubscriber().setEnabled(true);
        startActivity(new Intent(this, offersLanguageChoice() ? ChooseLanguage.class : MainActivityNewDesign.class));
        // finish keeps the splash out of the back stack.
        finish();
    }

    /**
     * True when the config enables languages, none is chosen yet and the picker has not been
     * shown before (it sets "multiplesites").
     */
    private boolean offersLanguageChoice() {
        AppConfig config = AppConfig.getInstance(this);
        // A missing feature config means no language choice is offered.
        LanguageConfig languageConfig = config.featureConfig != null ? config.featureConfig.generalConfig.languageConfig : null;
        return languageConfig != null && languageConfig.enabled
                && Helper.readPreference(this, ChooseLanguage.class.getName(), "SELECTED_LANGUAGE_KEY").isEmpty()
                && !getSharedPreferences(AppConfigSplashScreen.class.getName(), MODE_PRIVATE).getBoolean("multiplesites", false);
    }
}
