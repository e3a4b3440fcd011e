/*
 * Base for simple list screens. onCreate sets up the layout and a toolbar with an up arrow and the
 * activity's title, then calls the subclass's loadPosts. A subclass either calls showPosts with
 * posts it already has, or calls showServerPosts. showServerPosts requests JSON, turns the entries
 * of its "data" array into Posts and passes them to showPosts; a network error passes an empty
 * list with the app's network message instead. showPosts stops the spinner, sets the empty text
 * and binds a FeedAdapter with a one-card-per-row style built on the spot.
 */
package com.ralvotor.whitelabel.FeedActivities;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralvotor.whitelabel.chittinews.R;
import com.ralvotor.whitelabel.commonActivites.BaseActivity;
import com.ralvotor.whitelabel.model.AppConfig;
import com.ralvotor.whitelabel.model.Post;
import com.ralvotor.whitelabel.model.Section;
import com.ralvotor.whitelabel.model.config.SectionStyle;
import com.ralvotor.whitelabel.other.helper.Helper;
import com.ralvotor.whitelabel.other.network.ApiClient;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A screen that lists posts as cards under a toolbar with its title; a tap opens the post.
 * Subclasses give the title and load the posts.
 */
abstract class PostListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_list);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getTitle());
        // Runs after setContentView because showPosts looks up the spinner, message and list in
        // this layout.
        loadPosts();
    }

    abstract void loadPosts();

    /** Lists posts, or shows emptyText when there are none. */
    void showPosts(ArrayList<Post> posts, String emptyText) {
        // The spinner is hidden on every outcome, including errors, since both callbacks end here.
        findViewById(R.id.pw_spinner).setVisibility(View.GONE);
        TextView empty = findViewById(R.id.errorTV);
        empty.setText(emptyText);
        // The text is always set but only visible when the list is empty, so a full list hides it.
        empty.setVisibility(posts.isEmpty() ? View.VISIBLE : View.GONE);
        // The adapter gets a Section named after this screen's title rather than a real feed
        // section.
        Section section = new Section();
        section.title = getTitle().toString();
        section.name = section.title;
        // One card a row across the screen; the picture keeps its layout's size (as a
        // rightImageBanner does) with the title and date beside it.
        SectionStyle style = new SectionStyle(new JSONObject());
        style.layoutType = "rightImageBanner";
        style.titleMaxLines = 3;
        // Full screen width in pixels.
        style.itemWidth = Helper.getDisplayMetrics(this).widthPixels;
        // 110 dp in pixels, e.g. 330 px on a density-3 screen.
        style.height = Helper.dpToPx(this, 110);
        style.showDate = true;
        style.showByline = true;
        RecyclerView list = findViewById(R.id.itemsRecyclerView);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(new FeedAdapter(this, posts, style, R.layout.item_post_card, section));
    }

    /**
     * Lists the posts of a server list; key names the post object inside each entry, or is null
     * when the entries are posts.
     */
    void showServerPosts(String url, String key, String emptyText) {
        ApiClient.getInstance(this).requestJson(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                ArrayList<Post> posts = new ArrayList<>();
                JSONArray data = response.optJSONArray("data");
                // The status and data checks sit in the loop condition. A false status or a
                // missing "data" array leaves the list empty, and the empty text then shows.
                for (int i = 0; response.optBoolean("status") && data != null && i < data.length(); i++) {
                    JSONObject item = data.optJSONObject(i);
                    // Example: with key "post", the entry {"post": {...}} yields the inner object.
                    // An entry without "post", or a non-object entry, yields null and is skipped.
                    if (item != null && key != null)
                        item = item.optJSONObject(key);
                    if (item != null)
                        posts.add(new Post(item));
                }
                showPosts(posts, emptyText);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failure still lands in showPosts, so the spinner stops and the network message
                // shows in place of the list.
                showPosts(new ArrayList<>(), AppConfig.networkUnavailableMessage.toString());
            }
        }, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
