package com.ralvotor.whitelabel.awsPush.manager;

import android.content.Context;

import com.ralvotor.whitelabel.awsPush.subscriber.PushSubscriber;
import com.ralvotor.whitelabel.model.AppConfig;

/**
 * The push subscriber. The push service itself (AWS SNS) can't be had here, so the subscription
 * is kept as state: it holds only while the config turns notifications on ("notf_s") and the
 * user's switch (AppConfig.isPushNotificationEnabled) is on. The class name is also the
 * preference file of the topic subscriptions.
 */
public class AwsPushManager implements PushSubscriber {

    private static AwsPushManager instance;

    private final Context context;
    private boolean subscribed;

    private AwsPushManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized AwsPushManager getInstance(Context context) {
        if (instance == null)
            instance = new AwsPushManager(context);
        return instance;
    }

    @Override
    public void setEnabled(boolean enabled) {
        subscribed = enabled && AppConfig.notificationsEnabled
                && AppConfig.getInstance(context).isPushNotificationEnabled();
    }

    public boolean isSubscribed() {
        return subscribed;
    }
}
