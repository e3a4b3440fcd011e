/*
 * Wraps the single AwsPushManager, so every PushManager hands out the same subscriber. instance is
 * a public field assigned from outside, and getInstance only reads it.
 */
package com.ralvotor.whitelabel.awsPush;

import android.content.Context;

import com.ralvotor.whitelabel.awsPush.manager.AwsPushManager;
import com.ralvotor.whitelabel.awsPush.subscriber.PushSubscriber;

/**
 * Holds the push subscriber for the config in use. The instance is made by
 * WhitelabelApplication.refresh() once a config is applied, and dropped when another one replaces it.
 */
public class PushManager {

    public static PushManager instance;

    private final PushSubscriber subscriber;

    public PushManager(Context context) {
        // AwsPushManager keeps one instance per process, so this does not start a second
        // subscriber.
        subscriber = AwsPushManager.getInstance(context);
    }

    /** null until a config has been applied. */
    public static PushManager getInstance() {
        return instance;
    }

    public PushSubscriber getSubscriber() {
        return subscriber;
    }
}
