/*
 * Fetches one page of good-news posts over the network and publishes the parsed list into a
 * LiveData supplied by the caller. fetchGoodNews remembers the requested page, builds the URL and
 * hands this object to ApiClient as both success and error listener, so each request ends in
 * onResponse/handleResponse or in onErrorResponse. loadingState is false while a request is in
 * flight and true once it finishes either way. pageState reports the page that loaded, stepping
 * back one when the server reports failure or the request errors.
 */
package com.ralvotor.whitelabel.GoodNews.data;

import android.app.Application;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralvotor.whitelabel.model.AppConfig;
import com.ralvotor.whitelabel.model.Post;
import com.ralvotor.whitelabel.other.helper.Helper;
import com.ralvotor.whitelabel.other.logging.AppLog;
import com.ralvotor.whitelabel.other.network.ApiClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class GoodNewsLoader implements Response.ErrorListener, Response.Listener<Object> {

    private Application application;
    private androidx.lifecycle.MutableLiveData<List<Post>> newsLiveData;
    private final androidx.lifecycle.MutableLiveData<Boolean> loadingState;
    private androidx.lifecycle.MutableLiveData<Integer> pageState;
    /**
     * Page of the most recent fetch; the callbacks read it to set pageState, so it must be set
     * before the request is sent.
     */
    private int page;



    public GoodNewsLoader(Application applicationContext, androidx.lifecycle.MutableLiveData<List<Post>> newsLiveData) {
        this.application = applicationContext;
        this.newsLiveData = newsLiveData;
        loadingState = new androidx.lifecycle.MutableLiveData<Boolean>();
        pageState = new androidx.lifecycle.MutableLiveData<>();
    }


    public final androidx.lifecycle.MutableLiveData<Boolean> getLoadingState() {
        return this.loadingState;
    }

    /**
     * Returns the same LiveData passed to the constructor; posts arrive in it later. The category
     * branch appends /cid/ and the category id to the listing URL, while the other branch uses the
     * alternate URL with only the feed key.
     */
    public final androidx.lifecycle.MutableLiveData<List<Post>> fetchGoodNews(boolean fromCategory, String categoryId, int page) {
        AppConfig appConfig = AppConfig.getInstance(this.application);


        this.page = page;

        String url = "";
        if (fromCategory) {
            Helper.getFullOrLiteString(this.application);
            url = ((AppConfig.listPostsUrl + AppConfig.getInstance(this.application).feedKey) + "/cid/") + categoryId;
        } else {
            url = AppConfig.listPostsAltUrl + (appConfig != null ? appConfig.feedKey : null);


        }

        // Page size is fixed at 20; for page 3 the suffix is /page/3/record/20/goodnews/true.
        url = url + "/page/" + page + "/record/" + 20 + "/goodnews/true";

        loadingState.setValue(false);
        ApiClient.getInstance(this.application).requestJson(url, (Response.Listener) this, this, true);


        return this.newsLiveData;
    }

    public void handleResponse(JSONObject response) {

        AppLog.e("response goodnews", String.valueOf(response));
        // pageState first takes the requested page on any response, and is lowered below only when
        // the status is false.
        this.pageState.setValue(page);


        Boolean status = response != null ? response.optBoolean("status") : null;
        if (status) {
            JSONArray jsonPosts = response.optJSONArray("data");

            // An empty or missing data array leaves newsLiveData untouched, but loading is still
            // marked finished below.
            if (jsonPosts != null && jsonPosts.length() > 0) {
                int postCount = jsonPosts.length();

                ArrayList<Post> posts = new ArrayList<>();

                for (int i = 0; postCount > i; i++) {
                    try {

                        Post post= new Post(jsonPosts.getJSONObject(i));

                        // Skips posts that Helper.containsPost finds already in this page's list;
                        // entries that fail to parse are logged and dropped without stopping the
                        // loop.
                        if (!Helper.containsPost(posts, post)) {
                            posts.add(post);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (newsLiveData != null) {
                    newsLiveData.postValue(posts);
                }
                AppLog.print(" goodnews");

            }

        } else {
            // A false status rolls pageState back one, so a request for page 3 reports 2.
            pageState.setValue(page - 1);

        }


        loadingState.setValue(true);


    }

    public final androidx.lifecycle.MutableLiveData<Integer> getPageState() {
        return this.pageState;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        loadingState.setValue(true);
        // On a network error, loading is marked finished and the page rolls back the same way,
        // e.g. page 3 becomes 2.
        pageState.setValue(page - 1);

        AppLog.e("error goodnews", String.valueOf(error));

    }


    @Override
    public void onResponse(Object response) {
        this.handleResponse((JSONObject) response);
    }


}
