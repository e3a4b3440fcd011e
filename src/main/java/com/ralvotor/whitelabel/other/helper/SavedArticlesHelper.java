/*
 * On each call, builds a fresh list of the ids of BookmarkManager's current bookmarks, in their
 * order. The singleton holds no state; only the context passed to getSavedArticleIds reaches
 * BookmarkManager.
 */
package com.ralvotor.whitelabel.other.helper;

import android.content.Context;

import com.ralvotor.whitelabel.FeedActivities.BookmarkManager;
import com.ralvotor.whitelabel.model.Post;

import java.util.ArrayList;

/**
 * The ids of the reader's saved articles, as BookmarkManager keeps them.
 */
public class SavedArticlesHelper {

    private static SavedArticlesHelper instance;

    public static synchronized SavedArticlesHelper getInstance(Context context) {
        if (instance == null)
            instance = new SavedArticlesHelper();
        return instance;
    }

    public ArrayList<String> getSavedArticleIds(Context context) {
        ArrayList<String> ids = new ArrayList<>();
        for (Post post : BookmarkManager.getInstance(context).getBookmarks())
            ids.add(post.id);
        return ids;
    }
}
