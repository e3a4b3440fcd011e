/*
 * Requests the notification history for this app's feed key and lists each entry's nested "post"
 * object through the shared post list screen.
 */
package com.ralvotor.whitelabel.FeedActivities;

import com.ralvotor.whitelabel.model.AppConfig;

/**
 * The notifications sent to readers, latest first, each shown as the post it announced.
 */
public class NotificationHubActivity extends PostListActivity {

    @Override
    void loadPosts() {
        showServerPosts(AppConfig.notificationHistoryUrl + AppConfig.getInstance(this).feedKey, "post", "No notifications yet.");
    }
}
