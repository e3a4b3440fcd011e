/*
 * Reads the saved category list, fetches one page of recent posts and keeps those whose category
 * name, id or slug is in the list, handing them on as a single StoryGroup. Every path ends in
 * exactly one callback call. An empty list fails before any request, and an empty or failed
 * response fails after it.
 */
package com.ralvotor.whitelabel.PersonalisedFeed;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralvotor.whitelabel.FeedActivities.MainActivityNewDesign;
import com.ralvotor.whitelabel.model.AppConfig;
import com.ralvotor.whitelabel.model.Post;
import com.ralvotor.whitelabel.model.StoryGroup;
import com.ralvotor.whitelabel.other.helper.Helper;
import com.ralvotor.whitelabel.other.network.ApiClient;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Loads the "My Stories" carousel: the latest posts of the categories the reader picked (saved by
 * the category picker as "[Sports, Tech]" under "preferCategory" + website id). Loading starts at
 * construction; the result goes to the callback on the main thread.
 */
public class PersonalisedFeedLoader {

    public interface FeedLoadCallback {
        void onFailure();

        void onSuccess(ArrayList<StoryGroup> storyGroups);
    }

    public PersonalisedFeedLoader(Context context, FeedLoadCallback callback) {
        AppConfig config = AppConfig.getInstance(context);
        String saved = Helper.readPreference(context, MainActivityNewDesign.class.getName(), "preferCategory" + config.websiteId);
        ArrayList<String> categories = new ArrayList<>();
        // Strips the brackets and splits on commas, so "[Sports, Tech]" becomes "sports" and
        // "tech"; an empty preference splits to one blank name, which is skipped.
        for (String name : saved.replace("[", "").replace("]", "").split(","))
            if (Helper.isValidString(name.trim()))
                categories.add(name.trim().toLowerCase());
        if (categories.isEmpty()) {
            // Called before the constructor returns, so the caller must be ready for a callback
            // during construction.
            callback.onFailure();
            return;
        }
        // Asks for the first page of 40 posts with cid 0, in the lite form.
        String url = AppConfig.listPostsUrl + config.feedKey + "/cid/0/page/1/record/40/object/lite";
        ApiClient.getInstance(context).requestJson(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                JSONArray data = response.optJSONArray("data");
                ArrayList<Post> posts = new ArrayList<>();
                // A false status or a missing data array leaves posts empty, which is reported as
                // a failure.
                for (int i = 0; response.optBoolean("status") && data != null && i < data.length(); i++) {
                    Post post = new Post(data.optJSONObject(i));
                    // Name and slug are lower-cased to match the saved names; categoryId is
                    // compared as it is.
                    if (categories.contains(post.categoryName.toLowerCase()) || categories.contains(post.categoryId)
                            || categories.contains(post.categorySlug.toLowerCase()))
                        posts.add(post);
                }
                if (posts.isEmpty()) {
                    callback.onFailure();
                } else {
                    ArrayList<StoryGroup> groups = new ArrayList<>();
                    groups.add(new StoryGroup(null, posts, "", null));
                    callback.onSuccess(groups);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onFailure();
            }
        }, true);
    }
}
