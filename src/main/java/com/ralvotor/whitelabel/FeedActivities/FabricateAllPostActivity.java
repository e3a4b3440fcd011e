/*
 * Shows a paged, endlessly scrolling list of gallery videos with pull-to-refresh. loadPage
 * requests the page held in the shared page counter, twenty records at a time. The adapter's list
 * is replaced for page 1 and appended to for later pages. The scroll listener advances page and
 * schedules loadPage when the last item comes into view, and a refresh resets page to 1. A failed
 * later page steps the counter back, so the same page is requested again.
 */
package com.ralvotor.whitelabel.FeedActivities;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralvotor.whitelabel.chittinews.R;
import com.ralvotor.whitelabel.commonActivites.BaseActivity;
import com.ralvotor.whitelabel.model.AppConfig;
import com.ralvotor.whitelabel.model.VideoItem;
import com.ralvotor.whitelabel.other.helper.Helper;
import com.ralvotor.whitelabel.other.logging.AppLog;
import com.ralvotor.whitelabel.other.network.ApiClient;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FabricateAllPostActivity extends BaseActivity {

    ProgressBar progressBar;
    View progressBackground;
    SwipeRefreshLayout swipeRefresh;
    TextView loadingText;

    private VideoPostAdapter adapter;

    private boolean loading = false;

    /**
     * Child count and total item count taken from the latest downward scroll.
     */
    private int visibleCount;
    private int totalCount;

    /**
     * Next page to request: it starts at 1, moves up on scroll and goes back to 1 on refresh.
     */
    private int page = 1;
    /**
     * Item count at which the last scroll-triggered load started, so reaching the same end twice
     * requests only once; any upward scroll resets it to 0.
     */
    private int lastRequestedEnd = 0;

    /**
     * Turns the data array into VideoItems, reading video_id, cover_image, title and video_url
     * with optString, which gives empty strings for missing fields. Returns null when the response
     * is null or its data array is missing or empty. Entries that are not objects are skipped.
     */
    private ArrayList<VideoItem> parsePosts(JSONObject response) {

        ArrayList<VideoItem> videoItems = new ArrayList<>();

        if ( response != null ) {
            JSONArray jData = response.optJSONArray("data");

            if (jData != null) {
                if ( jData.length() > 0 ) {
                    for ( int i = 0; i< jData.length(); i++ ) {

                        JSONObject data = null;
                        try {
                            data = jData.getJSONObject(i);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if ( data != null ) {
                            VideoItem item = new VideoItem(
                                    data.optString("video_id"),
                                    data.optString("cover_image"),
                                    data.optString("title"),
                                    data.optString("video_url"));

                            videoItems.add(item);
                        }
                    }
                } else {
                    return null;
                }
            } else {
                return null;
            }

        } else {
            return null;
        }

        return videoItems;
    }

    private void loadPage(){

        // Captured at call time so the callbacks know which page they answer, even if page changes
        // while the request is in flight.
        final int requestedPage = this.page;
        String url = AppConfig.galleryVideosUrl+AppConfig.peekInstance().feedKey+"/page/"+requestedPage+"/record/20";

        ApiClient.getInstance(this).requestJson( url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                // Every loading indicator is cleared whether or not any items arrived.
                swipeRefresh.setRefreshing(false);
                progressBar.setVisibility(View.GONE);
                progressBackground.setVisibility(View.GONE);
                loadingText.setVisibility(View.GONE);

                try{
                    ArrayList<VideoItem> videoItems = parsePosts(response);
                    // A null or empty result leaves the current list as it is.
                    if(videoItems != null && videoItems.size() > 0) {
                        AppLog.debug("API",""+ videoItems.size());
                        if (requestedPage == 1) {
                            adapter.setVideos(videoItems);
                        } else {
                            adapter.appendVideos(videoItems);
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                swipeRefresh.setRefreshing(false);
                progressBar.setVisibility(View.GONE);
                progressBackground.setVisibility(View.GONE);
                loadingText.setVisibility(View.GONE);
                // A failed later page is asked for again on the next scroll.
                if (requestedPage > 1 && page == requestedPage)
                    page--;
            }
        }, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The theme has to be set before super.onCreate to take effect. A white header gets the
        // light theme and any other colour gets the dark one.
        setTheme( AppConfig.getInstance(this).designConfig.headerConfig.backgroundColor.equalsIgnoreCase("#FFFFFF") ? R.style.AppThemeLight : R.style.AppThemeDark);
        super.onCreate(savedInstanceState);

        // get the recycler view
        setContentView(R.layout.activity_fabricate_all_post);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.fabricate_posts_recycler_view);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        progressBar = findViewById(R.id.progress_bar);
        progressBackground = findViewById(R.id.progress_background);
        swipeRefresh = findViewById(R.id.swipe_refresh_layout);
        loadingText = findViewById(R.id.loading_text_view);

        setSupportActionBar(toolbar);
        Helper.applyToolbarStyle(this);
        getSupportActionBar().setTitle("Photo Stories");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbar.setTitleTextColor(getResources().getColor(R.color.black));

        // set the layout manager
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new VideoPostAdapter(this);

        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                // Only downward scrolls can trigger a load.
                if (dy > 0) {
                    super.onScrolled(recyclerView, dx, dy);
                    visibleCount = recyclerView.getChildCount();
                    totalCount = layoutManager.getItemCount();
                    int pastVisibleItems = layoutManager.findFirstVisibleItemPosition();
                    final int pastVisibleCount = pastVisibleItems + visibleCount;

                    // Example: first visible position 15 plus 5 children gives 20. When 20 items
                    // are loaded the end has been reached, so page goes up and loadPage runs 500
                    // ms later, unless 20 was already the last requested end.
                    if (!loading && pastVisibleCount == totalCount) {
                        if(lastRequestedEnd != pastVisibleCount) {
                            lastRequestedEnd = pastVisibleCount;
                            // lastRequestedEnd is set before this check. Offline, page stays
                            // unchanged and the same end won't retry until the user scrolls up.
                            if(Helper.isNetworkAvailable(FabricateAllPostActivity.this)){
                                page++;
                                progressBar.setVisibility(View.VISIBLE);
                                progressBackground.setVisibility(View.VISIBLE);
                                loadingText.setVisibility(View.VISIBLE);
                                new Handler().postDelayed(() -> loadNextPage(), 500);
                            }
                        }
                    }
                }

                // Scrolling up clears the marker, so reaching the same end again can request
                // another page.
                if ( dy < 0 ) {
                    lastRequestedEnd = 0;
                }
            }

            //Function for loading next page
            private void loadNextPage() {
                loadPage();
            }
        });

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {

                // A refresh reloads from page 1, whose result replaces the whole list in loadPage.
                if(Helper.isNetworkAvailable(FabricateAllPostActivity.this)) {

                    page = 1;
                    loadPage();

                }else{
                    Toast.makeText(FabricateAllPostActivity.this, "No Internet Available", Toast.LENGTH_SHORT).show();
                    swipeRefresh.setRefreshing(false);
                }

            }
        });

        // Initial load of page 1.
        loadPage();
    }
}
