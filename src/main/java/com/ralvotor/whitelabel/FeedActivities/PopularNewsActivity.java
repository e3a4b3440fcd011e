/*
 * Requests the trending list for this app's feed key. Its entries are posts themselves, so no key
 * is passed to unwrap them.
 */
package com.ralvotor.whitelabel.FeedActivities;

import com.ralvotor.whitelabel.model.AppConfig;

/**
 * The most read posts, most read first.
 */
public class PopularNewsActivity extends PostListActivity {

    @Override
    void loadPosts() {
        showServerPosts(AppConfig.trendingPostsUrl + AppConfig.getInstance(this).feedKey, null, "No popular post to show.");
    }
}
