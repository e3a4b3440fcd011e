/*
 * Opens the post that an incoming view link points to. The post id from the link is fetched from
 * the post-by-guid endpoint, and a successful response becomes a Post. That Post is routed by type
 * to the story detail screen or the photo gallery. A false status, a parse error or a failed
 * request while online opens the original link in a web view instead. An error while offline only
 * shows a message. Each path that launches another screen also finishes this one.
 */
package com.ralvotor.whitelabel.FeedActivities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.TransactionTooLargeException;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.snackbar.Snackbar;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.ralvotor.whitelabel.NewPhotoGallery.PhotoGalleryActivity;
import com.ralvotor.whitelabel.chittinews.R;
import com.ralvotor.whitelabel.commonActivites.BaseActivity;
import com.ralvotor.whitelabel.commonActivites.WebViewActivity;
import com.ralvotor.whitelabel.model.AppConfig;
import com.ralvotor.whitelabel.model.Post;
import com.ralvotor.whitelabel.other.helper.Helper;
import com.ralvotor.whitelabel.other.network.ApiClient;

import java.util.ArrayList;

import org.json.JSONObject;

public class DeepLinkActivity extends BaseActivity{

    /**
     * Shows an optional cancellable spinner and requests the full post object; every callback
     * dismisses the spinner first. noPostFallbackUrl is the page opened when the post can't be
     * shown.
     */
    public void fetchPostAndOpen( final Activity activity , final String postId ,boolean showProgress, String noPostFallbackUrl){
        KProgressHUD hud = null;
        if ( showProgress ) {
            hud = KProgressHUD.create(activity)
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setLabel("Please wait...")
                    .setDetailsLabel("")
                    .setCancellable(true)
                    .setAnimationSpeed(2)
                    .setDimAmount(0.5f)
                    .show();
        }


        // The URL is built as the base URL, then the post id, /token/, the feed key and
        // /object/full.
        String url = (AppConfig.postByGuidUrl+postId+"/token/"+AppConfig.getInstance(activity).feedKey+"/object/full");

        // Copied to a final local so the anonymous callbacks can capture it.
        final KProgressHUD finalHud = hud;
        ApiClient.getInstance(activity).requestJson(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {


                if(showProgress && finalHud != null && finalHud.isShowing())
                    finalHud.dismiss();

                // A null response only clears the spinner; no screen is opened and this activity
                // stays open.
                if ( response != null ) {
                    try {

                        // getBoolean and getJSONObject throw when their keys are missing, which
                        // sends control to the catch block and the fallback page.
                        if (response.getBoolean("status")) {

                            JSONObject jData = response.getJSONObject("data");
                            Post post = new Post( jData );
                            openPost(activity, post);

                        } else {

                            Intent intent = new Intent( activity, WebViewActivity.class );
                            intent.putExtra("url", noPostFallbackUrl);
                            activity.startActivity(intent);
                            finish();
                        }

                    }catch (Exception e ){
                        e.printStackTrace();
                        Intent intent = new Intent( activity, WebViewActivity.class );
                        intent.putExtra("url", noPostFallbackUrl);
                        activity.startActivity(intent);
                        finish();
                    }

                } else {

                    if ( showProgress && finalHud != null && finalHud.isShowing() ) {
                        finalHud.dismiss();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if(showProgress && finalHud != null && finalHud.isShowing())
                    finalHud.dismiss();
                // When offline, this screen stays open with a message; an error while online falls
                // back to the web view.
                if(!Helper.isNetworkAvailable(activity)) {
                    try {
                        Snackbar.make(activity.findViewById(android.R.id.content), "No Internet Connection", Snackbar.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        Toast.makeText(activity, "No Internet Connection", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }

                } else {
                    Intent intent = new Intent( activity, WebViewActivity.class );
                    intent.putExtra("url", noPostFallbackUrl);
                    activity.startActivity(intent);
                    finish();
                }
            }
        }, true);
    }

    /**
     * Builds the list that the story screen can page through, plus the position of the chosen post
     * within it. News, videos and astro posts open the story screen, and photos open the gallery.
     * Any other type does nothing.
     */
    public void openStoryList(Activity activity, ArrayList<Post> allPosts, int selectedIndex, int requestCode) {

        Post post = allPosts.get(selectedIndex);

        if(post.type.equalsIgnoreCase("news") || post.type.equalsIgnoreCase("videos") || post.type.equalsIgnoreCase("astro")){

            ArrayList<Post> posts = new ArrayList<Post>();

            /* Collect news, video and photo posts (every post when the selected one is astro) */
            for(int i = 0; i < allPosts.size(); i++){

                Post tmpPost = allPosts.get(i);

                // When the selected post is astro every post is kept; otherwise only news, videos
                // and photos are kept.
                if(tmpPost.type.equalsIgnoreCase("news") || tmpPost.type.equalsIgnoreCase("videos") || tmpPost.type.equalsIgnoreCase("photos")
                        || post.type.equalsIgnoreCase("astro")){

                    posts.add(tmpPost);

                } else {

                    /* Rectify position if the excluded post appears before the selected post */
                    if(i < selectedIndex){
                        // Example: the selected post is at index 3 and one excluded post is at
                        // index 1. The index drops to 2, which is where the selected post sits
                        // among the three kept posts.
                        selectedIndex--;
                    }

                }
            }

            Intent intent = new Intent(activity, StoryDetailActivity.class);

            // The posts are handed over through ListUtils rather than the intent, and the position
            // is sent as a string.
            ListUtils.setPosts(posts);

            intent.putExtra("position", String.valueOf(selectedIndex));

            try {
                activity.startActivityForResult(intent, requestCode);
                finish();
            }catch (Exception e) {

                e.printStackTrace();

                // If the launch failed because of a TransactionTooLargeException, the selected
                // post is fetched again on its own, with no spinner and an empty fallback URL.
                if (e.getCause() instanceof TransactionTooLargeException && posts.size() > 0 ) {

                    Post tmp = posts.get(selectedIndex);
                    fetchPostAndOpen( activity, tmp.id, false, "" );
                }
            }

        } else if(post.type.equalsIgnoreCase("photos")){

            openPhotoGallery(activity, post);
        }

    }

    /**
     * Wraps a single post so it goes through the same type routing, using request code 2. context
     * must be an Activity, or the cast throws ClassCastException.
     */
    public void openPost(Context context, Post post) {

        ArrayList<Post> posts = new ArrayList<Post>();
        posts.add(post);

        openStoryList((Activity)context, posts, 0, 2);
    }

    /**
     * Passes the whole post and its title to the gallery; finish() closes this activity only when
     * the launch succeeds.
     */
    public void openPhotoGallery(Context context,Post post) {

        Intent intent = new Intent(context, PhotoGalleryActivity.class);
        intent.putExtra("post",post);
        intent.putExtra("title", post.title);

        try {
            context.startActivity(intent);
            finish();
        }catch (Exception e ){
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.deeplink_layout);
        // The launch intent goes through the same handling as any later intent.
        onNewIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {

        // Get intent action and data URI
        String action = intent.getAction();
        String link = intent.getDataString();

        // Only ACTION_VIEW intents with a data URI are handled, and the full link also serves as
        // the fallback page; any other intent leaves this screen open with nothing loaded.
        if (Intent.ACTION_VIEW.equals(action) && link != null) {

            fetchPostAndOpen( this, Helper.extractPostId(link), true, link);

        }
    }
}
