/*
 * An Application subclass that records itself in a static field for global access and reads the
 * app config once when the process starts.
 */
package com.ralvotor.whitelabel.other.utilities;

import android.app.Application;

import com.ralvotor.whitelabel.awsPush.PushManager;
import com.ralvotor.whitelabel.model.AppConfig;

/**
 * The application: keeps itself reachable for the screens and loads the saved config at start.
 */
public class WhitelabelApplication extends Application {

    private static WhitelabelApplication instance;

    public static WhitelabelApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // instance is null until onCreate runs, so getInstance returns null to any code that runs
        // earlier.
        instance = this;
        AppConfig.getInstance(this);
    }

    /**
     * Makes what follows the config anew once a config is applied: the push manager, whose
     * subscriber the caller then enables.
     */
    public void refresh() {
        // Replaces the shared PushManager with a new one built while the current config is in
        // place.
        PushManager.instance = new PushManager(this);
    }
}
