/*
 * Declares an Android service that refuses every bind by returning null from onBind. It keeps no
 * state and handles nothing itself.
 */
package com.ralvotor.whitelabel.other.fcm.fcmNotification;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Receives the publisher's push messages. Firebase messaging is not linked into the app, so no
 * message arrives here; the class name is the preference file that keeps the sent-on time of the
 * last breaking-news push ("breaking_sent_on"), which BreakingNewsFetcher sends along.
 */
public class MyFirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
