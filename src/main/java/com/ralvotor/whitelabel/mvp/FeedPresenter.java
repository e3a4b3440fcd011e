/*
 * Builds one list-posts URL per section and sends it through ApiClient. Each response's "data"
 * array is parsed into Posts and handed to the load callback as a one-group list tagged with the
 * section's position. The presenter is a process-wide singleton whose context is reset on every
 * getInstance call. Responses arrive independently, so callbacks can fire in any order, once per
 * requested section. A failure in one section calls onError without stopping the others.
 */
package com.ralvotor.whitelabel.mvp;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralvotor.whitelabel.model.AppConfig;
import com.ralvotor.whitelabel.model.Post;
import com.ralvotor.whitelabel.model.Section;
import com.ralvotor.whitelabel.model.StoryGroup;
import com.ralvotor.whitelabel.other.network.ApiClient;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Loads the posts of feed sections, one request per section, and reports each section's page to
 * its callbacks on the main thread.
 */
public class FeedPresenter {

    /** Posts per page of a category feed. */
    static final int PAGE_SIZE = 10;

    private static FeedPresenter instance;
    private Context context;

    public static synchronized FeedPresenter getInstance(Context ctx) {
        if (instance == null)
            instance = new FeedPresenter();
        // The context is replaced on each call, always with the application context, so the
        // singleton does not hold on to a caller's Activity.
        instance.context = ctx.getApplicationContext();
        return instance;
    }

    /**
     * Requests page of every section. Home sections show a slice of their category from
     * startIndex, so they ask for startIndex + pageSize posts of page 1 and a section without a
     * slice is not loaded. A page replaces the section's posts when reset is set or it is page 1.
     */
    public void fetchFeed(boolean reset, int page, ArrayList<Section> sections, FeedLoadCallback onLoad,
                          FeedErrorCallback onError, FeedView view, boolean homeMode, boolean pullToRefresh) {
        // setLoading is called once, before any request is sent, even when every section is
        // skipped.
        view.setLoading(pullToRefresh);
        for (int i = 0; i < sections.size(); i++) {
            Section section = sections.get(i);
            // Example in home mode: startIndex 2 and pageSize 3 ask for 5 records, so the slice
            // from index 2 to 4 is included. In category mode every request asks for PAGE_SIZE =
            // 10.
            int records = homeMode ? section.startIndex + section.pageSize : PAGE_SIZE;
            // A pageSize of 0 or less in home mode sends no request, so that section's callbacks
            // never fire.
            if (homeMode && section.pageSize <= 0)
                continue;
            // The URL is the base, then the feed key, then /cid/<id>/page/<page>/record/<records>;
            // for section 7, page 2 and 10 records it ends in /cid/7/page/2/record/10.
            String url = AppConfig.listPostsUrl + AppConfig.getInstance(context).feedKey + "/cid/" + section.id
                    + "/page/" + page + "/record/" + records;
            // Copied into a final local so the anonymous listener can report which section this
            // response belongs to.
            final int position = i;
            ApiClient.getInstance(context).requestJson(url, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    JSONArray data = response.optJSONArray("data");
                    // A false status, a missing array and an empty array are all treated like a
                    // network error, so reaching the end of a category also calls onError.
                    if (!response.optBoolean("status") || data == null || data.length() == 0) {
                        onError.onError();
                        return;
                    }
                    ArrayList<Post> posts = new ArrayList<>();
                    for (int j = 0; j < data.length(); j++) {
                        JSONObject item = data.optJSONObject(j);
                        // Non-object entries are skipped rather than failing the whole page.
                        if (item != null)
                            posts.add(new Post(item));
                    }
                    ArrayList<StoryGroup> groups = new ArrayList<>();
                    groups.add(new StoryGroup(section, posts, section.title, null));
                    // replace is true for any reset and for page 1. A first page therefore always
                    // replaces, and later pages append unless reset is set.
                    onLoad.onLoaded(groups, position, reset || page == 1);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    onError.onError();
                }
            }, true);
        }
    }

    /** The screen showing the feed; pullToRefresh tells a refresh from a first load. */
    public interface FeedView {
        void setLoading(boolean pullToRefresh);
    }

    public interface FeedLoadCallback {
        /** groups.get(0) holds the page of the section at sectionPosition; replace drops its earlier posts. */
        void onLoaded(ArrayList<StoryGroup> groups, int sectionPosition, boolean replace);
    }

    public interface FeedErrorCallback {
        void onError();
    }
}
