/*
 * Runs one feed screen, either the home feed (a section whose id is "0", split into several
 * configured sections) or a single category. setupFeedView binds the views, builds a two-column
 * grid and calls setupCategory, which creates the adapter and starts loadFeed. Each loaded page
 * goes through loadSectionAsync, which merges posts into the parallel lists sections and
 * originalSections, inserts native, banner and top ad placeholder posts, and then refreshes the
 * adapter in onSectionsLoaded. Poll posts come from a separate request and are spliced into the
 * first section. Pull-to-refresh and the scroll listener reload pages, and a category refresh
 * resets the shared ad and poll counters.
 */
package com.ralvotor.whitelabel.FeedActivities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.snackbar.Snackbar;
import com.ralvotor.whitelabel.chittinews.R;
import com.ralvotor.whitelabel.model.AdConfig;
import com.ralvotor.whitelabel.model.AppConfig;
import com.ralvotor.whitelabel.model.Post;
import com.ralvotor.whitelabel.model.Section;
import com.ralvotor.whitelabel.model.StoryGroup;
import com.ralvotor.whitelabel.model.config.CategoryRules;
import com.ralvotor.whitelabel.model.config.FeatureFlags;
import com.ralvotor.whitelabel.model.config.FeedConfig;
import com.ralvotor.whitelabel.model.config.GradientColors;
import com.ralvotor.whitelabel.model.config.SectionTypeConfig;
import com.ralvotor.whitelabel.mvp.FeedAdapter;
import com.ralvotor.whitelabel.mvp.FeedPresenter;
import com.ralvotor.whitelabel.other.helper.Helper;
import com.ralvotor.whitelabel.other.helper.SavedArticlesHelper;
import com.ralvotor.whitelabel.other.helper.TrackingHelper;
import com.ralvotor.whitelabel.other.logging.AppLog;
import com.ralvotor.whitelabel.other.network.ApiClient;
import com.ralvotor.whitelabel.other.utilities.NativeAdManager;
import com.ralvotor.whitelabel.polls.PollItem;
import com.ralvotor.whitelabel.polls.VotedPoll;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * FeedPresenter calls back into this object through the FeedView interface, and refreshCategory
 * and loadFeed pass it to fetchFeed; setLoading is the only FeedView method shown here.
 */
public class FeedController implements FeedPresenter.FeedView {
    ShimmerFrameLayout shimmerLayout;
    public FeedAdapter adapter;
    /**
     * Set once in setupFeedView from isHomeCategory; it selects the home path or the category path
     * in almost every method below.
     */
    public boolean homeCategory = false;
    /**
     * True once insertPolls has placed at least one poll post into the first section;
     * onSectionsLoaded checks it so polls are spliced in only once, and refreshCategory clears it.
     */
    boolean pollsInjected;
    /**
     * True once the adapter has received the poll list through setPollItems, so that insertPolls
     * does not hand it over again.
     */
    boolean pollsAdded;
    /**
     * Sections requested from the presenter, index-aligned with sections and originalSections: one
     * per configured section type on home, or just the current category.
     */
    ArrayList<Section> categories = new ArrayList<>();
    /**
     * Story groups with ad and poll placeholders inserted; updateAdapter hands this list to the
     * adapter, and insertAds and insertPolls replace its contents.
     */
    ArrayList<StoryGroup> sections;
    private Snackbar snackbar;

    /**
     * Created when the controller is built, so the delayed refresh and load-more runs post to that
     * thread's looper.
     */
    private Handler handler = new Handler();
    private boolean loadingMore = false;
    /**
     * The visible-item total that last triggered load-more, so that one scroll end does not fire
     * twice; scrolling up resets it to 0.
     */
    private int lastLoadTriggerPosition = 0;

    /**
     * Ad placement state kept across pages. The index counts ads placed so far starting at 1, the
     * position is the list index of the last inserted ad, and the processed count is the list size
     * after the last pass, where the next pass begins.
     */
    private int nativeAdIndex = 1;
    private int nativeAdPosition = 0;
    private int nativeProcessedCount = 0;
    private int bannerAdIndex = 1;
    private int bannerAdPosition = 0;
    private int bannerProcessedCount = 0;
    /**
     * Shared scratch flag for the voted-poll loops in fetchPolls and insertPolls.
     */
    private boolean pollAlreadyVoted = false;
    /**
     * False until addTopAd inserts the topAds placeholder at index 0; after that, addTopAd
     * overwrites index 0 instead of inserting, so the list holds one top ad.
     */
    private boolean topAdsAdded;

    private ArrayList<String> savedArticleIds = new ArrayList<>();

    /**
     * Replaced wholesale by setNativeAdQueue whenever NativeAdManager delivers ads, and handed to
     * the adapter in onSectionsLoaded and initNativeAds.
     */
    private Queue<com.google.android.gms.ads.formats.UnifiedNativeAd> nativeAdQueue = new LinkedList<>();
    private SavedArticlesHelper savedArticleHelper;
    private RecyclerView recyclerView; // feed recycler view
    private LinearLayout loadMoreLayout; // load more layout
    private LinearLayout freshLoadLayout; // fresh load layout
    private ProgressBar progressBar; // global progress bar
    private TextView errorText; // empty feed message
    private GridLayoutManager layoutManager;
    private SwipeRefreshLayout swipeRefresh; // pull 2 refresh instance
    private RelativeLayout noInternetLayout; // empty view
    private Section currentCategory;

    /**
     * Maps an insert index to the poll post placed there during one insertPolls run, so polls that
     * share a position go into a single post.
     */
    private HashMap<Integer, Post> pollPostsByPosition = new HashMap<>();
    private ArrayList<PollItem> polls = new ArrayList<>();

    private ArrayList<VotedPoll> votedPolls = new ArrayList<>();

    /**
     * Parallel to sections: on home it receives all copied items while sections receives one page
     * window, and onSectionsLoaded shows this list in the adapter.
     */
    private ArrayList<StoryGroup> originalSections;
    /**
     * Section indexes already sent to tracking; the checks happen on an AsyncTask thread, and
     * loadAfterRefresh clears the map on home.
     */
    HashMap<Integer, Boolean> sectionLoaded = new HashMap<>();

    /**
     * Feature flags read from featureConfig in setupFeedView; the native and banner switches and
     * the bannerAds and nativeAdConfig settings come from here.
     */
    private FeatureFlags adConfig;
    /**
     * Banner settings taken from adConfig.bannerAdConfig; its interval spaces banner placeholders.
     */
    private AdConfig adSettings;

    private NativeAdManager adLoader;

    private int page = 1; // default page. Will get incremented progressively before loading new set of data from server
    private LinearLayout inflatedLayout;
    private int totalItemCount;
    private int visibleItemCount, firstVisiblePosition;

    /**
     * Returns the span (1 or 2 of the grid's 2 columns) for adapter position i. The FeedConfig is
     * chosen by section type, or by category rules for other types. On home every item is full
     * width. In a category, the pair at positions first and second gets one span each when
     * splitItemStyle is set. For example, with a top ad enabled, positions 2 and 3 return 1 and
     * position 4 returns 2.
     */
    private int getSpanSize(int i, Activity activity, Section sec) {

        FeedConfig feedConfig = null;

        if (sec.type.equalsIgnoreCase("videos")) {
            feedConfig = AppConfig.getInstance(activity).designConfig.videoFeedConfig;

        } else if (sec.type.equalsIgnoreCase("photos")) {
            feedConfig = AppConfig.getInstance(activity).designConfig.photoFeedConfig;


        } else if (sec.type.equalsIgnoreCase("audio")) {
            feedConfig = AppConfig.getInstance(activity).designConfig.audioFeedConfig;

        } else if (sec.type.equalsIgnoreCase("review")) {
            feedConfig = AppConfig.getInstance(activity).designConfig.reviewFeedConfig;

        } else {
            try {

                CategoryRules categoryRules = AppConfig.getInstance(activity).designConfig.categoryRules;
                ArrayList<String> ids = categoryRules.categoryIds;
                // categoryIds and rules are parallel lists: the index of the id in one picks the
                // feedConfig in the other. Any exception, such as null rules or a shorter rules
                // list, falls back to newsFeedConfig.
                if (categoryRules.enabled && ids.size() > 0 && ids.contains(sec.id)) {
                    int index = ids.indexOf(sec.id);
                    feedConfig = categoryRules.rules.get(index);
                } else {
                    feedConfig = AppConfig.getInstance(activity).designConfig.newsFeedConfig;
                }
            } catch (Exception e) {
                e.printStackTrace();
                feedConfig = AppConfig.getInstance(activity).designConfig.newsFeedConfig;
            }

        }

        boolean showTwoColumn = false;
        int first, second;

        if (!homeCategory) {
            // An enabled top ad occupies position 0, so the side-by-side pair moves down one slot,
            // from 1–2 to 2–3.
            if (adConfig.bannerAds != null && adConfig.bannerAds.topAd != null && adConfig.bannerAds.topAd.isEnabled()) {
                first = 2;
                second = 3;
            } else {
                first = 1;
                second = 2;
            }
            // With splitItemStyle set, the two items at positions first and second take one span
            // each, so they sit side by side. Every other item takes the full two-column width.
            if (feedConfig != null && feedConfig.splitItemStyle != null && (i == first || i == second)) {
                showTwoColumn = false;
            } else {
                showTwoColumn = true;
            }

        } else {
            showTwoColumn = true;
        }

        return showTwoColumn ? 2 : 1;
    }

    /**
     * Runs as the fromCallable body in loadSectionAsync. It merges the page unless clearOnLoadMore
     * is set, which is the refresh path where the lists were already replaced and storyGroups is
     * null. It then publishes sections to the adapter and inserts ads, and the returned true is
     * handed to onSectionsLoaded.
     */
    private Boolean loadSectionsInBackground(boolean clearOnLoadMore, ArrayList<StoryGroup> storyGroups, int sectionPosition, boolean hasMoreData, Activity activity) throws Exception {

        //check whether the items needs to be added or updated
        if (!clearOnLoadMore) {
            updateSection(storyGroups, sectionPosition, hasMoreData);
        }

        //push main thread to update the recyclerview
        activity.runOnUiThread(() -> updateAdapter(clearOnLoadMore));

        // The callable is subscribed on the main thread, so runOnUiThread runs updateAdapter at
        // once, before this ad insertion. homeCategory is passed as showSectionCount, which makes
        // insertAds skip placeholder insertion on home.
        insertAds(sections, sectionPosition, homeCategory, activity);
        return true;
    }


    /**
     * Mutates and returns the same list. A top ad placeholder goes in only inside categories with
     * the top banner enabled; the first call shifts every post down by one, and later calls reuse
     * slot 0.
     */
    private ArrayList<Post> addTopAd(Activity activity, ArrayList<Post> originalItems) {
        if (adConfig.bannerAds != null && adConfig.bannerAds.topAd != null && adConfig.bannerAds.topAd.isEnabled() && !homeCategory) {
            //We are showing ads only inside categories

            if (!topAdsAdded) {
                Post ad = new Post(activity);
                ad.type = "topAds";
                originalItems.add(0, ad);
                topAdsAdded = true;
            } else {
                Post ad = new Post(activity);
                ad.type = "topAds";
                originalItems.set(0, ad);
            }

        }

        return originalItems;
    }

    /**
     * Reports each section index to tracking at most once, using sectionLoaded as the guard, on
     * the AsyncTask executor. The name falls back to title when name is not a valid string, and
     * indexes past categories are reported with a null name.
     */
    private void trackSectionView(int sectionNumber, Activity activity) {


        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                int position = sectionNumber;

                if (sectionLoaded.get(position) == null || !sectionLoaded.get(position)) {


                    sectionLoaded.put(position, true);
                    String nameSection = null;
                    if (sectionNumber < categories.size()) {
                        nameSection = categories.get(sectionNumber).name;
                        if (!Helper.isValidString(nameSection)) {
                            nameSection = categories.get(sectionNumber).title;
                        }
                    }

                    TrackingHelper.getInstance(activity).trackEvent("section_track", nameSection, position);
                    AppLog.debug("events", "org position- "+sectionNumber+" sectionNumber- "+position+" nameSection- "+nameSection);
                }


            }
        });
    }

    /**
     * Interleaves native and banner placeholders in section k; whichever ad type has the smaller
     * interval drives the loop. Each slot is index × interval + previous position. For example,
     * with native interval 5 starting from index 1 and position 0, natives land at 5, then
     * 2×5+5=15, then 3×5+15=30. When a slot passes the list end, the group is rebuilt and the
     * counters are saved for the next page.
     */
    private void insertAdsInSection(int k, Activity activity, int nativeAdInterval, int bannerAdInterval, ArrayList<StoryGroup> sections) {

        ArrayList<Post> sectionPosts = sections.get(k).getPosts();

        // Tops up the native ad queue in the background when fewer than 3 ads are left and the
        // loader is idle; the callback replaces the whole queue.
        if (adLoader != null && !adLoader.isAdLoading()) {
            if (getNativeAdQueue() == null || getNativeAdQueue().size() < 3) {
                adLoader.loadNativeAds(activity, 3, new NativeAdManager.AdsLoadedListener() {
                    @Override
                    public void onAdsLoaded(Queue<com.google.android.gms.ads.formats.UnifiedNativeAd> ads) {
                        setNativeAdQueue(ads);
                    }
                }, false, false);
            }

        }


        if (nativeAdInterval <= bannerAdInterval) {


            // j starts at the count processed by the previous page and advances once per placed
            // native ad; the break below usually ends the loop first.
            for (int j = nativeProcessedCount; j < sectionPosts.size(); ) {

                int position = (nativeAdIndex++ * nativeAdInterval) + nativeAdPosition;

                if (position < sectionPosts.size()) {
                    nativeAdPosition = position;
                    Post nativeAds = new Post(activity);
                    nativeAds.type = "nativeAds";

                    // A slot already holding a banner gets no native placeholder, but the slot is
                    // still recorded and the index still advances.
                    if (!sectionPosts.get(nativeAdPosition).type.equalsIgnoreCase("bannerAds"))
                        sectionPosts.add(nativeAdPosition, nativeAds);

                    // A banner slot is checked only after each native placement. With banner
                    // interval 8 from index 1 and position 0, banners land at 8, then 2×8+8=24.
                    int bannerSlot = (bannerAdIndex++ * bannerAdInterval) + bannerAdPosition;
                    if (bannerSlot < sections.get(k).getPosts().size()) {
                        bannerAdPosition = bannerSlot;
                        Post bannerAds = new Post(activity);
                        bannerAds.type = "bannerAds";

                        sectionPosts.add(bannerAdPosition, bannerAds);
                    } else {
                        // Undo the increment when the banner does not fit, so the next page
                        // retries the same banner index.
                        --bannerAdIndex;
                    }


                    j++;
                } else {
                    // Out of room: this.sections is cleared and rebuilt as one currentCategory
                    // group holding these posts plus a top ad, and the final size becomes the next
                    // page's starting point.
                    this.sections.clear();
                    ArrayList<Post> posts = addTopAd(activity, sectionPosts);

                    this.sections.add(k, new StoryGroup(currentCategory,
                            posts, currentCategory.title, null));

                    nativeProcessedCount = posts.size();


                    // Undo the increment that produced the slot that did not fit, so the next page
                    // resumes with the same ad number.
                    --nativeAdIndex;
                    break;
                }
            }

        } else {

            // Banner-led variant, with the same slot arithmetic and the roles of the two ad types
            // swapped.
            for (int j = bannerProcessedCount; j < sections.get(k).getPosts().size(); ) {

                int position = (bannerAdIndex++ * bannerAdInterval) + bannerAdPosition;

                if (position < sections.get(k).getPosts().size()) {
                    bannerAdPosition = position;
                    Post bannerAds = new Post(activity);
                    bannerAds.type = "bannerAds";

                    // A native placeholder already at this slot is swapped for the banner instead
                    // of being pushed down.
                    if (sectionPosts.get(bannerAdPosition).type.equalsIgnoreCase("nativeAds")) {
                        sectionPosts.set(bannerAdPosition, bannerAds);
                    } else {
                        sectionPosts.add(bannerAdPosition, bannerAds);

                    }

                    // A native slot is computed after each banner placement and undone below when
                    // it falls past the end.
                    int nativeSlot = (nativeAdIndex++ * nativeAdInterval) + nativeAdPosition;
                    if (nativeSlot < sections.get(k).getPosts().size()) {
                        nativeAdPosition = nativeSlot;
                        Post nativeAds = new Post(activity);
                        nativeAds.type = "nativeAds";
                        sectionPosts.add(nativeAdPosition, nativeAds);

                    } else {
                        --nativeAdIndex;
                    }
                    j++;
                } else {
                    this.sections.clear();
                    ArrayList<Post> posts = addTopAd(activity, sectionPosts);

                    this.sections.add(k, new StoryGroup(currentCategory,
                            posts, currentCategory.title, null));
                    bannerProcessedCount = posts.size();


                    --bannerAdIndex;
                    break;
                }
            }
        }

    }

    /**
     * Single-type variant used when only one ad kind is enabled. It uses the native counters
     * whichever type it inserts. With interval 4, placeholders of adType land at 4, then 2×4+4=12,
     * then 3×4+12=24, until a slot passes the end. The group is then rebuilt with a top ad, and
     * the processed size is kept for the next page.
     */
    private void insertAdsOfType(int k, Activity activity, int adInterval, ArrayList<StoryGroup> sections, String adType) {
        ArrayList<Post> sectionPosts = sections.get(k).getPosts();

        for (int j = nativeProcessedCount; j < sections.get(k).getPosts().size(); ) {

            int position = (nativeAdIndex++ * adInterval) + nativeAdPosition;

            if (position < sections.get(k).getPosts().size()) {
                nativeAdPosition = position;
                Post adPost = new Post(activity);
                adPost.type = adType;
                sectionPosts.add(nativeAdPosition, adPost);


                j++;
            } else {
                this.sections.clear();


                ArrayList<Post> posts = addTopAd(activity, sectionPosts);

                this.sections.add(k, new StoryGroup(currentCategory,
                        posts, currentCategory.title, null));

                nativeProcessedCount = posts.size();

                --nativeAdIndex;
                break;
            }
        }

    }


    /**
     * Both subscribeOn and observeOn use the Android main thread, so the merge and ad insertion
     * run on the UI thread, and onSectionsLoaded then receives the Boolean result.
     */
    private void loadSectionAsync(int position, Activity activity, boolean clearOnLoadMore, ArrayList<StoryGroup> storyGroups, boolean moreResultsAvailable) {
        io.reactivex.Observable.fromCallable(() -> loadSectionsInBackground(clearOnLoadMore, storyGroups, position, moreResultsAvailable, activity))
                .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(result -> onSectionsLoaded(clearOnLoadMore, activity, position, result));
    }


    /**
     * Home fetches active polls for feedKey. A category fetches polls by category id, and only
     * when category polls are enabled too. A null pollSettings or a disabled switch fetches
     * nothing.
     */
    private void fetchPollsForCategory(Context context) {
        GradientColors pollSettings = AppConfig.peekInstance().featureConfig.pollsConfig.pollSettings;
        if (pollSettings != null) {
            if (homeCategory) {
                if (pollSettings.isEnabled()) {
                    String url = AppConfig.activePollsUrl + AppConfig.getInstance(context).feedKey;
                    fetchPolls(context, url);
                } else {
                    return;
                }


            } else {
                if (pollSettings.isEnabled()) {
                    if (pollSettings.isCategoryEnabled()) {
                        //load category polls
                        String url = AppConfig.pollsByCategoryUrl + AppConfig.getInstance(context).feedKey + "/cid/" + currentCategory.id;
                        fetchPolls(context, url);
                    } else {
                        return;
                    }


                } else {
                    return;
                }


            }

        }


    }

    /**
     * The listener replaces polls only when status is true and data is non-empty, leaving out
     * polls whose id matches a stored voted poll (case-insensitive). A category with loaded
     * sections splices them in through insertPolls; otherwise the adapter gets the list directly.
     * The error listener is empty, so a failed request leaves the screen unchanged.
     */
    private void fetchPolls(Context context, String url) {
        ApiClient.getInstance(context).requestJson(url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        if (response.optBoolean("status")) {
                            JSONArray data = response.optJSONArray("data");
                            if (data != null && data.length() > 0) {
                                // Old polls are dropped and the voted list is reloaded from the
                                // database before each comparison run.
                                polls.clear();
                                loadVotedPolls(context);
                                for (int i = 0; i < data.length(); i++) {
                                    try {
                                        PollItem pollsItem = new PollItem(data.getJSONObject(i));
                                        // Stops at the first voted id that matches; a non-matching
                                        // entry sets the flag back to false.
                                        for (int j = 0; j < votedPolls.size(); j++) {
                                            if (votedPolls.get(j).getPollId().equalsIgnoreCase(pollsItem.getId())) {
                                                //already voted so mute it.
                                                pollAlreadyVoted = true;
                                                break;
                                            } else {
                                                pollAlreadyVoted = false;
                                            }
                                        }

                                        if (!pollAlreadyVoted) {
                                            polls.add(pollsItem);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                // The cast assumes the Context given to fetchPollsForCategory is
                                // the Activity, which setupCategory and loadAfterRefresh pass.
                                if (sections != null && sections.size() > 0 && !homeCategory) {
                                    insertPolls((Activity) context, sections, true);
                                } else {
                                    if (polls != null && polls.size() > 0) {

                                        adapter.setPollItems(polls);
                                        adapter.notifyDataSetChanged();
                                        pollsAdded = true;
                                    }
                                }
                            }


                        }

                    }


                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {


                    }
                },false);
    }

    /**
     * Hands a non-empty URL to whatever app handles ACTION_VIEW; the WebView client uses this for
     * mailto links.
     */
    private void openUrl(String url, Activity activity) {
        if (url != null && !TextUtils.isEmpty(url)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            activity.startActivity(intent);
        }
    }

    /**
     * Builds one empty group per configured home section type and appends each section to
     * categories so indexes stay aligned. The same StoryGroup instance goes into both sections and
     * originalSections, so here the two lists share post lists.
     */
    private void initSections(ArrayList<SectionTypeConfig> categories) {
        sections = new ArrayList<>();
        originalSections = new ArrayList<>();

        for (int k = 0; k < categories.size(); k++) {
            SectionTypeConfig sectionTypeConfig = categories.get(k);
            this.categories.add(sectionTypeConfig.section);
            StoryGroup storyGroup = new StoryGroup(sectionTypeConfig.section,
                    new ArrayList<>(), sectionTypeConfig.section.title, sectionTypeConfig.sectionConfig);
            sections.add(storyGroup);
            originalSections.add(storyGroup);
        }
    }

    /**
     * Merges one section's fresh posts into both lists. With new posts and a non-empty section,
     * home copies a page window without duplicates and a category merges all posts. Otherwise home
     * replaces the posts with the window and a category appends the posts as they are.
     */
    private void updateSectionItems(ArrayList<Post> newArrayList, int position) {
        if (newArrayList != null && newArrayList.size() > 0 && sections.get(position).getPosts().size() > 0) {
            if (homeCategory) {
                Section section = categories.get(position);
                copyNewItems(newArrayList, position, section, section.pageSize, sections);
                // Originals get the whole response from startIndex, while sections gets only
                // pageSize items from it.
                copyNewItems(newArrayList, position, section, newArrayList.size(), originalSections);
            } else {

                mergeNewItems(newArrayList, position, sections);
                mergeNewItems(newArrayList, position, originalSections);

            }
        } else {
            // Empty section or empty response on home: both lists are rebuilt from startIndex.
            // When the two lists share a group, as initSections sets up, the second call decides
            // the final contents.
            if (homeCategory) {
                replaceSectionItems(newArrayList, position, originalSections, true);
                replaceSectionItems(newArrayList, position, sections, false);
            } else {
                // In a category, a null response changes nothing here.
                if (newArrayList != null) {
                    ArrayList<Post> allItems = sections.get(position).getPosts();
                    ArrayList<Post> originalItems = originalSections.get(position).getPosts();
                    allItems.addAll(newArrayList);
                    sections.get(position).setPosts(allItems);

                    originalItems.addAll(newArrayList);
                    originalSections.get(position).setPosts(originalItems);

                }
            }
        }
    }

    /**
     * Copies newArrayList[startIndex .. startIndex+sizeToCopy) and skips posts whose id or link
     * matches, case-insensitively, one already in the section. A shorter response is copied to its
     * end.
     */
    private void copyNewItems(ArrayList<Post> newArrayList, int sectionPosition, Section section, int sizeToCopy, ArrayList<StoryGroup> sections) {
        // Example: startIndex 2, sizeToCopy 4 and a 5-item response copy indexes 2, 3 and 4, and
        // the bound on newArrayList.size() stops it there.
        for (int x = section.startIndex; x < section.startIndex + sizeToCopy && x < newArrayList.size(); x++) {
            Post post = newArrayList.get(x);
            boolean found = false;
            for (Post data : sections.get(sectionPosition).getPosts()) {
                if (data != null && (
                        (data.id != null && data.id.equalsIgnoreCase(post.id)) ||
                                (data.link != null && data.link.equalsIgnoreCase(post.link))
                )
                ) found = true;
            }
            if (!found) sections.get(sectionPosition).getPosts().add(post);
        }
    }

    /**
     * Appends each new post not already present in the section. A match needs a non-empty equal id
     * or an equal link (case-insensitive). Placeholder posts of type nativeAds, bannerAds or
     * topAds can never count as a match, because the checks below reset found for them.
     */
    private void mergeNewItems(ArrayList<Post> newArrayList, int sectionPosition, ArrayList<StoryGroup> sections) {


        for (Post post : newArrayList) {

            boolean found = false;
            for (int x = 0; x < sections.get(sectionPosition).getPosts().size(); x++) {
                Post data = sections.get(sectionPosition).getPosts().get(x);
                // The empty-id check keeps posts without an id from all matching each other; they
                // can still match by link.
                if (data != null && ((data.id != null && !data.id.equalsIgnoreCase("") && data.id.equalsIgnoreCase(post.id)) ||
                        (data.link != null && data.link.equalsIgnoreCase(post.link)))) {
                    found = true;
                }

                if (data != null && data.type != null &&
                        data.type.equalsIgnoreCase("nativeAds")) {
                    found = false;
                }

                if (data != null && data.type != null &&
                        data.type.equalsIgnoreCase("bannerAds")) {
                    found = false;
                }

                if (data != null && data.type != null &&
                        data.type.equalsIgnoreCase("topAds")) {
                    found = false;
                }
                // Stop scanning once a real post matches; a reset on a placeholder lets the scan
                // continue.
                if (found) break;
            }
            if (!found) sections.get(sectionPosition).getPosts().add(post);
        }

    }

    /* Here we either copy all the items from the index or
     * work with section which has to support pagination */
    private void replaceSectionItems(ArrayList<Post> newArrayList, int sectionPosition, ArrayList<StoryGroup> sections, boolean copyAll) {
        sections.get(sectionPosition).getPosts().clear();
        Section section = categories.get(sectionPosition);
        int size = copyAll ? newArrayList.size() : section.pageSize;
        // Copies pageSize items from startIndex, or the whole list when copyAll is set. Indexes
        // past the end throw and are swallowed, so with startIndex 3, pageSize 5 and 6 posts only
        // indexes 3, 4 and 5 are added.
        for (int x = section.startIndex; x < section.startIndex + size; x++) {
            try {
                sections.get(sectionPosition).getPosts().add(newArrayList.get(x));
            } catch (Exception ignored) {
            }
        }

    }

    /**
     * Uses only the first group the presenter returned. When hasMoreData is set the existing posts
     * are cleared first, so the page replaces what was there instead of merging.
     */
    private void updateSection(ArrayList<StoryGroup> storyGroups, int sectionPosition, boolean hasMoreData) {

        if (hasMoreData && sections.size() > sectionPosition) {
            sections.get(sectionPosition).getPosts().clear();
        }
        if (sections.size() > sectionPosition && (sections.get(sectionPosition) != null)) {

            // The section exists, so the posts go through the merge rules in updateSectionItems.
            updateSectionItems(storyGroups.get(0).getPosts(), sectionPosition);
        } else {

            if (homeCategory) {
                replaceSectionItems(storyGroups.get(0).getPosts(), sectionPosition, originalSections, true);
                replaceSectionItems(storyGroups.get(0).getPosts(), sectionPosition, sections, false);
            } else {
                // No group at this index in a category: the loaded group itself is inserted into
                // both lists, so they share it.
                sections.add(sectionPosition, storyGroups.get(0));
                originalSections.add(sectionPosition, storyGroups.get(0));
            }

        }


    }

    /**
     * Refills the native queue, then picks a placement strategy: native only uses
     * nativeAdConfig.getAdCount() as the interval, banner only uses adSettings.interval, both use
     * the interleaved placement, and neither adds only the top ad. A true showSectionCount, which
     * is homeCategory, skips all placement.
     */
    private void insertAds(ArrayList<StoryGroup> storyGroups, int sectionPosition, boolean showSectionCount, Activity activity) {
        if (adConfig != null) {
            if (adConfig.nativeAdsEnabled) {

                // Same queue refill rule as in insertAdsInSection: at most one load in flight,
                // triggered below 3 queued ads.
                if (adLoader != null && !adLoader.isAdLoading()) {
                    if (getNativeAdQueue() == null || getNativeAdQueue().size() < 3) {
                        adLoader.loadNativeAds(activity, 3, new NativeAdManager.AdsLoadedListener() {
                            @Override
                            public void onAdsLoaded(Queue<com.google.android.gms.ads.formats.UnifiedNativeAd> ads) {
                                setNativeAdQueue(ads);
                            }
                        }, false, false);
                    }

                }


            }

            if (adConfig.nativeAdsEnabled && !adConfig.bannerAdsEnabled && !showSectionCount) {
                //In case if native ads are set then showing in section view is not made by section wise

                insertAdsOfType(sectionPosition, activity, adConfig.nativeAdConfig.getAdCount(), storyGroups, "nativeAds");
            } else if (!adConfig.nativeAdsEnabled && adConfig.bannerAdsEnabled && !showSectionCount) {
                //In case if banner ads are to be showed then


                insertAdsOfType(sectionPosition, activity, adSettings.interval, storyGroups, "bannerAds");

            } else if (adConfig.nativeAdsEnabled && adConfig.bannerAdsEnabled) {
                if (!showSectionCount && adConfig.nativeAdConfig != null) {

                    insertAdsInSection(sectionPosition, activity, adConfig.nativeAdConfig.getAdCount(), adSettings.interval, storyGroups);
                }
            } else if(!adConfig.nativeAdsEnabled && !adConfig.bannerAdsEnabled){
                if (!showSectionCount) {
                    //when no ads is available
                    if (adConfig.bannerAds != null && adConfig.bannerAds.topAd.isEnabled()) {
                        //We are showing ads only inside categories

                        ArrayList<Post> posts = addTopAd(activity, storyGroups.get(sectionPosition).getPosts());
                        // Without in-feed ads the first group is rebuilt around the posts with the
                        // top ad at index 0, as in the other strategies.
                        sections.clear();

                        sections.add(sectionPosition, new StoryGroup(currentCategory,
                                posts, currentCategory.title, null));

                    }
                }

            }
        }
    }

    /**
     * Requests page `page` for all categories. Each success merges one section through
     * loadSectionAsync with merge-mode false, whatever clearOnLoadMore was, and dismisses the
     * offline views. A failure ends load-more state and, when the first section is still empty on
     * page 1, shows the category empty view or a home offline snackbar.
     */
    private void loadFeed(boolean clearOnLoadMore, Activity activity) {
        FeedPresenter.getInstance(activity).fetchFeed(clearOnLoadMore, page, categories,
                new FeedPresenter.FeedLoadCallback() {
                    @Override
                    public void onLoaded(ArrayList<StoryGroup> storyGroups, int sectionPosition, boolean hasMoreData) {
                        // hideLoading also calls adapter.onLoadStateChanged(false), which clears
                        // loadingMore so the scroll listener can trigger again.
                        hideLoading();
                        //get news from server and save them to our model which later can be passed to recyclerview adapter

                        loadSectionAsync(sectionPosition, activity, false, storyGroups, hasMoreData);
                        noInternetLayout.setVisibility(View.GONE);
                        if (snackbar != null) {
                            snackbar.dismiss();
                        }
                    }
                },
                new FeedPresenter.FeedErrorCallback() {
                    @Override
                    public void onError() {
                        hideLoading();
                        // Only the load-more path (clearOnLoadMore false) needs its in-flight
                        // state cleared here; hideLoading above already does so as well.
                        if (!clearOnLoadMore) {
                            adapter.onLoadStateChanged(false);
                        }
                        // Errors on later pages leave the existing feed in place; only an empty
                        // first page shows an empty or offline state.
                        if (page == 1) {
                            if (sections.get(0) == null || sections.get(0).getPosts().size() <= 0) {

                                if (!homeCategory) {
                                    noInternetLayout.setVisibility(View.VISIBLE);
                                    if (Helper.isNetworkAvailable(activity)) {
                                        errorText.setText(activity.getResources().getString(R.string.no_data_found));
                                    }
                                } else {
                                    if (!Helper.isNetworkAvailable(activity)) {

                                        // The snackbar stays until dismissed: the OK action has no
                                        // handler beyond the dismissal Snackbar performs on an
                                        // action click, and the next successful load also
                                        // dismisses it.
                                        snackbar = Snackbar.make(activity.findViewById(android.R.id.content), "No Internet Connection",
                                                Snackbar.LENGTH_INDEFINITE);
                                        snackbar.setAction("OK", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {

                                            }
                                        });
                                        snackbar.setDuration(Snackbar.LENGTH_INDEFINITE);
                                        snackbar.show();

                                    }

                                }
                            }
                        }
                    }
                },
                this,homeCategory,false);


        // Runs right after the request is issued, not after it completes, so the scroll happens
        // 200 ms later.
        if (page == 1) {
            scrollToTopDelayed();
        }
    }

    /**
     * Final main-thread step of a load. On refresh it clears the adapter's items, hands over the
     * native ad queue with a listener that builds a new loader once the ads run out, and swaps in
     * originalSections for the list updateAdapter set. Polls are spliced in once, when section 0
     * loads.
     */
    private void onSectionsLoaded(boolean clearOnLoadMore, Activity activity, int sectionPosition, Boolean result) throws Exception {
        if (clearOnLoadMore) {
            adapter.getSectionItems().clear();

        }
        adapter.setNativeAds(nativeAdQueue, new FeedAdapter.AdsExhaustedListener() {
            @Override
            public void onAdsExhausted() {
                initNativeAds(activity);
            }
        });
        adapter.setFilteredSections(originalSections);
        // addInitially false: existing poll posts are kept and new ones are added at their
        // positions.
        if (!pollsInjected && sectionPosition == 0) {
            insertPolls(activity, sections, false);
        }
        adapter.notifyDataSetChanged();
    }


    /**
     * The home feed is recognised only by the section id "0", compared case-insensitively.
     */
    private boolean isHomeCategory(Section sec) {
        return sec.id.equalsIgnoreCase("0");
    }

    /**
     * Poll posts are the ones insertPolls creates with type post_type_polls.
     */
    private static boolean isPollPost(Post p) {
        return p.type.equals("post_type_polls");
    }

    /**
     * Clears every loading indicator. The shimmer is used only in categories, so home leaves it
     * alone.
     */
    private void hideLoading() {
        if (!homeCategory) {
            if (shimmerLayout != null) {
                shimmerLayout.setVisibility(View.GONE);
                if (shimmerLayout.isShimmerStarted()) {
                    shimmerLayout.stopShimmer();
                }
            }
        }
        progressBar.setVisibility(View.GONE);
        swipeRefresh.setRefreshing(false);
        adapter.onLoadStateChanged(false);
        freshLoadLayout.setVisibility(View.GONE);
        loadMoreLayout.setVisibility(View.GONE);
    }


    /**
     * Pull-to-refresh for a category: reloads page 1 in refresh mode. A success replaces the
     * section in both lists, resets every ad and poll counter so placement starts from the top,
     * and reruns the load pipeline in clear mode. A failure only hides loading, with a toast when
     * offline.
     */
    private void refreshCategory(Activity activity) {
        FeedPresenter.getInstance(activity).fetchFeed(false, 1,
                categories,
                new FeedPresenter.FeedLoadCallback() {
                    @Override
                    public void onLoaded(ArrayList<StoryGroup> storyGroups, int sectionPosition, boolean hasMoreData) {
                        hideLoading();
                        if (sections.size() > sectionPosition && (sections.get(sectionPosition) != null)) {

                            // The local replaceSectionItems below shadows the outer one; it takes
                            // the whole response and defers to the outer method only on home.
                            replaceSectionItems(storyGroups, sectionPosition, sections, false);
                            if (originalSections.size() > sectionPosition && (originalSections.get(sectionPosition) != null)) {
                                replaceSectionItems(storyGroups, sectionPosition, originalSections, true);
                            }

                            // The new list has no placeholders yet, so all slot arithmetic must
                            // restart from index 1 and position 0, or ads would land relative to
                            // stale positions.
                            nativeProcessedCount = 0;
                            topAdsAdded = false;
                            nativeAdIndex = 1;
                            nativeAdPosition = 0;
                            bannerAdIndex = 1;
                            bannerAdPosition = 0;
                            bannerProcessedCount = 0;
                            pollsInjected = false;
                            pollsAdded = false;


                            // storyGroups is null here; clear mode makes loadSectionsInBackground
                            // skip updateSection, the only step that reads it.
                            loadSectionAsync(sectionPosition, activity, true, null, hasMoreData);
                        }

                        noInternetLayout.setVisibility(View.GONE);
                        if (snackbar != null) {
                            snackbar.dismiss();
                        }


                    }

                    //add or replace posts
                    private void replaceSectionItems(ArrayList<StoryGroup> storyGroups, int sectionPosition, ArrayList<StoryGroup> sections, boolean copyAll) {
                        // Empties the old group's posts. In a category the fresh group is then
                        // inserted at the same index, which pushes the emptied group one index
                        // down.
                        if (sections.get(sectionPosition).getPosts().size() > 0) {
                            sections.get(sectionPosition).getPosts().clear();
                        }
                        if (!homeCategory) {
                            sections.add(sectionPosition, storyGroups.get(0));
                        } else {
                            FeedController.this.replaceSectionItems(storyGroups.get(0).getPosts(), sectionPosition, sections, copyAll);
                        }

                    }
                },
                new FeedPresenter.FeedErrorCallback() {
                    @Override
                    public void onError() {
                        if (!Helper.isNetworkAvailable(activity)) {
                            Toast.makeText(activity, "No Internet Connection", Toast.LENGTH_SHORT).show();
                        }
                        hideLoading();
                    }
                }, this,homeCategory,true);

    }

    /**
     * Opens the database, replaces votedPolls with the stored VotedPolls list and closes it; both
     * poll filters call this before comparing ids.
     */
    private void loadVotedPolls(Context context) {
        votedPolls.clear();
        BookmarkManager database = BookmarkManager.getInstance(context);
        database.open();
        votedPolls = database.getVotedPolls("VotedPolls");
        database.close();
    }


    /**
     * With clear set the adapter's items are emptied first, then sections becomes its list;
     * onSectionsLoaded later swaps in originalSections.
     */
    private void updateAdapter(boolean clearOnLoadMore) {
        if (clearOnLoadMore) {
            adapter.getSectionItems().clear();
        }
        adapter.setFilteredSections(sections);
    }

    /**
     * For a category, builds two separate empty groups so sections and originalSections start
     * apart. Home keeps the groups from initSections.
     */
    private void initEmptySections() {
        if (!homeCategory) {
            sections = new ArrayList<>();
            originalSections = new ArrayList<>();
            StoryGroup storyGroup = new StoryGroup(currentCategory,
                    new ArrayList<>(), currentCategory.title, null);
            StoryGroup originalGroup = new StoryGroup(currentCategory,
                    new ArrayList<>(), currentCategory.title, null);
            sections.add(storyGroup);
            originalSections.add(originalGroup);
        }

    }

    /**
     * Fetches the helper once, then passes the saved article ids to the adapter as read ids; any
     * failure is swallowed so the feed still opens.
     */
    private void loadSavedArticles(Activity activity) {
        try {
            if (savedArticleHelper == null)
                savedArticleHelper = SavedArticlesHelper.getInstance(activity);
            savedArticleIds.clear();
            savedArticleIds = savedArticleHelper.getSavedArticleIds(activity);
            adapter.setAllReadIds(savedArticleIds);
        } catch (Exception ignored) {
        }
    }

    /**
     * A new Handler on the calling thread posts scrollToTop after 200 ms.
     */
    private void scrollToTopDelayed() {
        //Scroll to top delay by 200ms MS
        new Handler().postDelayed(() -> scrollToTop(), 200);
    }

    /**
     * Replaces the loader with a new NativeAdManager, so any earlier loader is dropped. When fewer
     * than 3 ads are queued it requests 3, stores the new queue and pushes it to the adapter. It
     * is called at setup and when the adapter reports the ads exhausted.
     */
    private void initNativeAds(Activity activity) {
        if (adConfig != null) {
            if (adConfig.nativeAdsEnabled) {
                adLoader = new NativeAdManager();
                if (!adLoader.isAdLoading()) {
                    if (getNativeAdQueue() == null || getNativeAdQueue().size() < 3) {
                        adLoader.loadNativeAds(activity, 3, new NativeAdManager.AdsLoadedListener() {
                            @Override
                            public void onAdsLoaded(Queue<com.google.android.gms.ads.formats.UnifiedNativeAd> ads) {
                                setNativeAdQueue(ads);

                                if (adapter != null) {
                                    adapter.setNativeAds(getNativeAdQueue(), null);
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }, false, false);
                    }

                }


            }
        }

    }

    private void scrollToTop() {
        if (recyclerView != null) recyclerView.scrollToPosition(0);
    }


    /**
     * Online, it resets paging to 1, swaps the swipe spinner for the fresh-load layout and reloads
     * 500 ms later. Offline, it hides loading and shows a toast.
     */
    private void onRefresh(Activity activity) {
        if (Helper.isNetworkAvailable(activity)) {


            page = 1;
            adapter.setSourceIndex(page);


            swipeRefresh.setRefreshing(false);
            freshLoadLayout.setVisibility(View.VISIBLE);
            handler.postDelayed(() -> loadAfterRefresh(activity), 500);
        } else {
            hideLoading();
            Toast.makeText(activity, "No Internet Connection", Toast.LENGTH_SHORT).show();

        }
    }


    /**
     * Home only re-enables ads, empties the adapter and forgets tracked sections; no feed request
     * is made here. A category re-fetches through refreshCategory. Both paths reload polls.
     */
    private void loadAfterRefresh(Activity activity) {

        if (homeCategory) {
            adapter.setAdsEnabled(true);
            adapter.clearSectionItems();
            if (sectionLoaded != null) {
                sectionLoaded.clear();
            }
            adapter.notifyDataSetChanged();

            freshLoadLayout.setVisibility(View.GONE);
        } else {
            refreshCategory(activity);

        }
        fetchPollsForCategory(activity);

    }

    /**
     * Returns the live queue reference; setNativeAdQueue swaps it.
     */
    public Queue<com.google.android.gms.ads.formats.UnifiedNativeAd> getNativeAdQueue() {
        return nativeAdQueue;
    }

    /**
     * CLEAR_TOP reuses an existing MainActivityNewDesign, and finishAffinity closes the activities
     * of this task's affinity, including the caller.
     */
    void openMainActivity(Activity activity) {
        Intent intent = new Intent(activity, MainActivityNewDesign.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        activity.startActivity(intent);
        activity.finishAffinity();
    }

    /**
     * Creates the adapter over sections and wires the header, read ids, paging and scroll listener
     * before the first load. The adapter is attached to the RecyclerView only after loadFeed and
     * the poll fetch have been started.
     */
    void setupCategory(Activity activity, Section currentCategory) {
        AppLog.info("inload", " currentCategory Name- " + currentCategory.name);
        initEmptySections();
        // Feed item clicks cast the activity to MainActivityNewDesign, so this controller must be
        // hosted by that activity.
        adapter = new FeedAdapter(sections, homeCategory, categories, activity, true) {
            @Override
            public void onFeedItemClicked(Section cat) {
                ((MainActivityNewDesign) activity).openCategory(cat, false, 0);
            }

            @Override
            public void onLoadStateChanged(boolean loading) {
                // Every load-state change the adapter reports, including the calls from this
                // class, is mirrored into loadingMore, which gates load-more in the scroll
                // listener.
                loadingMore = loading;
            }

        };


        adapter.setHeaderLayout(inflatedLayout);

        adapter.setWindowManager(activity.getWindowManager());

        //set-up saved article ids
        loadSavedArticles(activity);
        page = 1;
        adapter.setSourceIndex(page);
        //Load more data via RecyclerView Scroll listener

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolling triggers load-more or tracking.
                if (dy > 0) {
                    super.onScrolled(recyclerView, dx, dy);

                    visibleItemCount = recyclerView.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                    int totalVisibleItemCount = firstVisiblePosition + visibleItemCount;

                    if (!homeCategory) {
                        // Load-more fires when the count of first visible position plus on-screen
                        // children equals totalItemCount, nothing is loading, and the
                        // load-more view is hidden. For example, first 10 with 6 children gives
                        // 16, and it fires if the item count is 16.
                        if (!loadingMore && totalVisibleItemCount == totalItemCount && loadMoreLayout.getVisibility() != View.VISIBLE
                                && lastLoadTriggerPosition != totalVisibleItemCount) {
                            // Recorded before the network check, so the same end position does not
                            // fire again until the list grows or the user scrolls up.
                            lastLoadTriggerPosition = totalVisibleItemCount;

                            if (Helper.isNetworkAvailable(activity)) {
                                adapter.onLoadStateChanged(true);
                                // page is advanced before the delayed request, and the adapter is
                                // told the new page as its source index.
                                page++;

                                adapter.setSourceIndex(page);
                                loadMoreLayout.setVisibility(View.VISIBLE);
                                handler.postDelayed(() -> loadNextPage(activity), 500);
                            } else {
                                Toast.makeText(activity, AppConfig.networkUnavailableMessage, Toast.LENGTH_SHORT).show();
                            }


                        }
                    } else {
                        // Home reports child indexes 0 through visibleItemCount−2, then the last
                        // visible adapter position. With first visible 4 and 5 children it tracks
                        // 0, 1, 2, 3 and 8.
                        WeakReference<Activity> weakReference = new WeakReference<>(activity);

                        for (int i = 0; i < visibleItemCount - 1; i++) {

                            trackSectionView(i, weakReference.get());


                        }
                        trackSectionView(totalVisibleItemCount - 1, weakReference.get());


                    }
                }

                // Any upward scroll clears the trigger memory, so reaching the same end again can
                // load once more.
                if (dy < 0) {
                    lastLoadTriggerPosition = 0;
                }
            }
        });
        // loadFeed's clear flag only changes the error path (the load state stays untouched) and
        // the presenter argument; the merge itself is not cleared.
        loadFeed(true, activity);
        fetchPollsForCategory(activity);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Splices polls into the first section of a category when polls and category polls are both
     * enabled and that section has posts. Polls are sorted in reverse natural order and voted ones
     * are dropped. Each poll whose position is inside the list becomes a poll post there, and
     * polls that share a position share one post.
     */
    void insertPolls(Activity activity, ArrayList<StoryGroup> sections, boolean addInitially) {

        GradientColors pollSettings = AppConfig.peekInstance().featureConfig.pollsConfig.pollSettings;

        if (pollSettings != null) {
            if (pollSettings.isEnabled()) {
                if (pollSettings.isCategoryEnabled()) {
                    StoryGroup storyGroup = sections.get(0);
                    ArrayList<Post> postArrayList = storyGroup.getPosts();
                    if (postArrayList != null && postArrayList.size() > 0 && !homeCategory) {
                        // Initial placement removes existing poll posts first, so repeated fetches
                        // do not stack duplicates.
                        if (addInitially) {

                            // sizeOfList ends up as the smaller of 25 and the list size, for
                            // example 12 posts give 12 and 40 give 25.
                            int sizeOfList = 25;
                            if (postArrayList.size() > 25) {
                                sizeOfList = 25;
                            } else {
                                sizeOfList = postArrayList.size();
                            }

                            // On API 24 and later every poll post in the list is removed; the
                            // older path below only scans the first sizeOfList posts.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                postArrayList.removeIf(post -> isPollPost(post));
                            } else {
                                List<Post> pollsPost = new ArrayList<>();
                                for (int i = 0; i < sizeOfList; i++) {
                                    Post post = postArrayList.get(i);
                                    if (post.type.equals("post_type_polls")) {
                                        pollsPost.add(post);
                                    }
                                }
                                postArrayList.removeAll(pollsPost);
                            }

                        }
                        // Positions are grouped anew on each run, so a poll post from an earlier
                        // run at the same index is not reused.
                        pollPostsByPosition.clear();

                        Collections.sort(polls, Collections.reverseOrder());
                        loadVotedPolls(activity);
                        for (int i = 0; i < polls.size(); i++) {
                            try {
                                for (int j = 0; j < votedPolls.size(); j++) {
                                    if (votedPolls.get(j).getPollId().equalsIgnoreCase(polls.get(i).getId())) {
                                        //already voted so mute it.
                                        pollAlreadyVoted = true;
                                        break;
                                    } else {
                                        pollAlreadyVoted = false;
                                    }
                                }

                                // Removing while looping needs the i-- so the poll shifted into
                                // slot i is checked next.
                                if (pollAlreadyVoted) {
                                    polls.remove(i);
                                    // stay on the same index, the next poll moved into it
                                    i--;
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        for (int i = 0; i < polls.size(); i++) {
                            int position = polls.get(i).getPosition();
                            // Positions are checked against the list as it grows with inserted
                            // poll posts; a poll at 30 in a 20-post list is skipped.
                            if (position < sections.get(0).getPosts().size()) {
                                Post post = new Post(activity);
                                // A second poll at the same position joins the earlier post, and
                                // that post takes the later poll's date.
                                if (pollPostsByPosition.size() > 0 && pollPostsByPosition.containsKey(position)) {
                                    post = pollPostsByPosition.get(position);

                                    if (post != null) {
                                        ArrayList<PollItem> pollItems = post.getPolls();
                                        pollItems.add(polls.get(i));
                                        post.setPolls(pollItems);
                                        post.setDate(polls.get(i).getDate());

                                    }
                                } else {
                                    post.type = "post_type_polls";
                                    ArrayList<PollItem> pollItems = new ArrayList<>();
                                    pollItems.add(polls.get(i));
                                    post.setPolls(pollItems);
                                    post.setDate(polls.get(i).getDate());

                                    // Each insert shifts later posts, so a following poll at
                                    // position 7 lands at index 7 of the updated list.
                                    postArrayList.add(position, post);


                                }
                                pollPostsByPosition.put(position, post);


                            }
                        }

                        // When any poll was placed, this.sections is reduced to the first group
                        // alone.
                        if (pollPostsByPosition.size() > 0) {
                            this.sections.clear();
                            this.sections.add(0, storyGroup);

                            pollsInjected = true;
                        }

                        // The adapter gets the poll list only once until pollsAdded is cleared by
                        // a category refresh.
                        if (!pollsAdded && polls != null && polls.size() > 0) {
                            adapter.setPollItems(polls);
                            adapter.notifyDataSetChanged();
                            pollsAdded = true;
                        }


                    }

                }

            }

        }

    }


    /**
     * Called 500 ms after the scroll listener advanced page; it loads that page without clearing.
     */
    private void loadNextPage(Activity activity) {
        loadFeed(false, activity);

    }

    /**
     * Entry point for a tab. It reads the ad flags once per controller and starts native ads,
     * binds views and colors, installs the two-column grid with its span lookup, and builds
     * categories for home or for the category. When only the inner tab switched, setupCategory is
     * skipped, so no adapter or load starts here.
     */
    public void setupFeedView(View view, Activity activity, Section section, boolean isTabSwitched, boolean isParentTabSwitched) {
        currentCategory = section;
        // Any failure reading the flags leaves adConfig null and skips native ad setup; the null
        // check below then leaves adSettings unset as well.
        if (adConfig == null) {
            try {
                adConfig = AppConfig.peekInstance().featureConfig.featureFlags;
                initNativeAds(activity);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (adSettings == null) {
            try {
                adSettings = adConfig.bannerAdConfig;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        noInternetLayout = view.findViewById(R.id.no_internet_goto_saved_article);
        //By default we should hide it

        noInternetLayout.setVisibility(View.INVISIBLE);

        inflatedLayout = view.findViewById(R.id.inflatedLL);
        swipeRefresh = view.findViewById(R.id.swipeRefreshLayout);
        recyclerView = view.findViewById(R.id.itemsRecyclerView);
        loadMoreLayout = view.findViewById(R.id.ll_load_more);
        freshLoadLayout = view.findViewById(R.id.ll_load_fresh);
        progressBar = view.findViewById(R.id.pw_spinner);
        shimmerLayout = view.findViewById(R.id.shimmer_view_container);
        errorText = view.findViewById(R.id.errorTV);
        recyclerView.setBackgroundColor(Color.parseColor(AppConfig.peekInstance().designConfig.listBackgroundColor));
        view.setBackgroundColor(Color.parseColor(AppConfig.peekInstance().designConfig.backgroundColor));


        // Two columns; the span lookup below widens most items to both.
        layoutManager = new GridLayoutManager(activity, 2, RecyclerView.VERTICAL, false);
        swipeRefresh.setOnRefreshListener(() -> onRefresh(activity));

        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return FeedController.this.getSpanSize(position, activity, section);
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        // Assigned after the span lookup is installed; the lookup reads the field on every call,
        // so it sees this value.
        this.homeCategory = isHomeCategory(section);
        if (homeCategory) {
            try {
                recyclerView.setBackgroundColor(Color.parseColor(AppConfig.peekInstance().designConfig.homeConfig.backgroundColor));
            } catch (Exception ignored) {

            }


            // Home with configured section types gets one section per type; otherwise the home
            // section itself is the only category.
            if (AppConfig.peekInstance().designConfig.homeConfig.sectionTypeConfigs != null && AppConfig.peekInstance().designConfig.homeConfig.sectionTypeConfigs.size() > 0) {
                initSections(AppConfig.peekInstance().designConfig.homeConfig.sectionTypeConfigs);
            } else {
                categories.add(section);
            }


        } else {
            try {
                // Types other than news, photos and videos keep white. A missing config or a bad
                // color string throws before setBackgroundColor, so the list keeps the background
                // set earlier.
                String backgroundColor = "#FFFFFF";
                FeedConfig feedConfig;
                if (section.type.equalsIgnoreCase("news")) {
                    feedConfig = AppConfig.peekInstance().designConfig.newsFeedConfig;
                    backgroundColor = feedConfig.backgroundColor;
                } else if (section.type.equalsIgnoreCase("photos")) {
                    feedConfig = AppConfig.peekInstance().designConfig.photoFeedConfig;
                    backgroundColor = feedConfig.backgroundColor;
                } else if (section.type.equalsIgnoreCase("videos")) {
                    feedConfig = AppConfig.peekInstance().designConfig.videoFeedConfig;
                    backgroundColor = feedConfig.backgroundColor;
                }
                recyclerView.setBackgroundColor(Color.parseColor(backgroundColor));
            } catch (Exception ignored) {

            }
            categories.add(section);
        }

        // Categories show the shimmer placeholder until hideLoading stops it.
        if (!homeCategory) {
            shimmerLayout.setVisibility(View.VISIBLE);
            shimmerLayout.startShimmer();
        }
        // Switching an inner tab while the parent tab stays put only logs; views and config are
        // bound, but nothing loads.
        if (isTabSwitched && !isParentTabSwitched) {
            AppLog.info("inload", "not visible- currentCategory Name- " + section.name);
        } else {
            setupCategory(activity, section);
        }




    }

    /**
     * Shows a web section: it clears earlier content, then loads section.url with JavaScript
     * enabled. The spinner is visible and the page hidden between page start and page finish.
     */
    void setupWebView(View view, Section section, Activity activity) {

        WebView myWebView = view.findViewById(R.id.web_view);
        // Below API 18 clearView empties the view; newer versions load about:blank for the same
        // effect.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            myWebView.clearView();
        } else {
            myWebView.loadUrl("about:blank");

        }
        ProgressBar progressBar = view.findViewById(R.id.progress_bar);
        myWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // mailto links go to an external app through openUrl; every other link loads
                // inside this WebView, and returning true stops the default handling.
                if (url.startsWith("mailto")) {
                    openUrl(url, activity);
                    return true;
                } else {
                    view.loadUrl(url);
                    return true;
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
                myWebView.setVisibility(View.VISIBLE);

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
                myWebView.setVisibility(View.INVISIBLE);

            }
        });

        // this will load the url of the website
        WebSettings settings = myWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        myWebView.loadUrl(section.url);
    }

    /**
     * Only replaces the field; the callers in initNativeAds and the load listeners pass the new
     * queue to the adapter themselves.
     */
    public void setNativeAdQueue(Queue<com.google.android.gms.ads.formats.UnifiedNativeAd> nativeAdQueue) {

        this.nativeAdQueue = nativeAdQueue;
    }

    /**
     * Presenter callback at load start: pull-to-refresh shows the fresh-load layout and marks an
     * adapter update pending, otherwise the layout is hidden and the flag cleared. In both cases
     * the adapter's items are emptied, and an exception, such as views not yet bound, is only
     * printed.
     */
    @Override
    public void setLoading(boolean pullToRefresh) {

        try {
            freshLoadLayout.setVisibility(pullToRefresh ? View.VISIBLE : View.GONE);
            if (adapter != null) {
                if (pullToRefresh) {
                    adapter.setUpdatePending(true);
                } else {
                    adapter.setUpdatePending(false);

                }
                adapter.getSectionItems().clear();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
