package com.ralvotor.whitelabel.FeedActivities;

/**
 * The reader's saved articles, the latest saved first.
 */
public class BookmarkedPostsActivity extends PostListActivity {

    @Override
    void loadPosts() {
        showPosts(BookmarkManager.getInstance(this).getBookmarks(), "No saved articles yet.");
    }
}
