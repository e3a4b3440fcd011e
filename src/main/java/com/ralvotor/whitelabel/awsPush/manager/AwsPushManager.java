/*
 * Keeps one process-wide subscriber whose subscribed flag is recomputed only when setEnabled runs.
 * It also records topic subscriptions in a preference file. Both rely on AppConfig's state at the
 * moment of the call.
 */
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
        // The application context keeps the singleton from holding an activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized AwsPushManager getInstance(Context context) {
        if (instance == null)
            instance = new AwsPushManager(context);
        return instance;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Both config checks are read now; if they change later, isSubscribed keeps the old answer
        // until setEnabled is called again.
        subscribed = enabled && AppConfig.notificationsEnabled
                && AppConfig.getInstance(context).isPushNotificationEnabled();
    }

    public boolean isSubscribed() {
        return subscribed;
    }

    /**
     * Subscribes this device to sub's topic unless sub already holds a subscription. The push
     * service can't be had, so the subscription is recorded in this class's preference file, keyed
     * by the topic ARN (where EPaperHomeFragment looks it up), with a subscription ARN made for it.
     */
    public void subscribeToTopic(Context ctx, TopicSubscription sub, String topic) {
        // An empty topic ARN gives nothing to key by, and a non-empty subscription ARN means the
        // subscription is already recorded.
        if (android.text.TextUtils.isEmpty(sub.getTopicArn()) || !android.text.TextUtils.isEmpty(sub.getSubscriptionArn()))
            return;
        // Uses the passed ctx, not the stored context; the value is the topic ARN, a colon and a
        // random UUID, written asynchronously by apply.
        ctx.getSharedPreferences(AwsPushManager.class.getName(), Context.MODE_PRIVATE).edit()
                .putString(sub.getTopicArn(), sub.getTopicArn() + ":" + java.util.UUID.randomUUID())
                .apply();
    }
}
