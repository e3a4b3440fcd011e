/*
 * Shows a personalised news feed built from posts stored in a local database for the user's chosen
 * categories, and refills that database from a paged server endpoint. onCreateView runs initViews
 * to build the two-column grid, adapter and ad flags, then loadCategoryPreferences gathers
 * categories and starts FeedLoadTask. FeedLoadTask reads, de-duplicates and sorts the stored
 * posts, appends them to feedItems, and hands the rebuilt section to insertAdsAsync, which adds
 * native, banner and top ad slot posts. When the read finds nothing, loadPage and
 * fetchFeedFromServer fetch a page, and FeedSaveTask stores it and then reloads, shows the
 * new-posts banner or requests another page. Paging counters, row counts and ad-position counters
 * are fields shared across these calls, so each pass continues from where the previous one
 * stopped.
 */
package com.ralvotor.whitelabel.PersonalisedFeed;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.ralvotor.whitelabel.FeedActivities.MainActivityNewDesign;
import com.ralvotor.whitelabel.chittinews.R;
import com.ralvotor.whitelabel.model.AdConfig;
import com.ralvotor.whitelabel.model.AppConfig;
import com.ralvotor.whitelabel.model.Post;
import com.ralvotor.whitelabel.model.Section;
import com.ralvotor.whitelabel.model.StoryGroup;
import com.ralvotor.whitelabel.model.config.FeedConfig;
import com.ralvotor.whitelabel.model.config.CategoryRules;
import com.ralvotor.whitelabel.model.config.FeatureFlags;
import com.ralvotor.whitelabel.mvp.FeedAdapter;
import com.ralvotor.whitelabel.other.helper.Helper;
import com.ralvotor.whitelabel.other.helper.TrackingHelper;
import com.ralvotor.whitelabel.other.logging.AppLog;
import com.ralvotor.whitelabel.other.network.ApiClient;
import com.ralvotor.whitelabel.other.utilities.NativeAdManager;
import com.ralvotor.whitelabel.storage.CategoryStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserFeedFragment extends Fragment {

    /**
     * Counts extra page requests made while fewer than 6 posts are listed; both tasks stop
     * retrying at 5, and resetFeed sets it back to 0.
     */
    int retryCount = 0;
    /**
     * The single "news" section built in initViews; it selects the span design and is attached to
     * every StoryGroup this fragment creates.
     */
    private Section feedConfig;
    private ArrayList<Post> feedItems = new ArrayList<>();
    /**
     * Starts at 1 and only grows, through retries or when the database has grown since the last
     * save.
     */
    private int pageIndex = 1;
    /**
     * canLoadMore gates scroll-triggered loads: it is cleared when one starts and set again after
     * posts are read or a page is saved. needsPageLoad lets an empty database read request one
     * server page, and is cleared once that request is sent.
     */
    private boolean canLoadMore, needsPageLoad = true;
    private ArrayList<String> categories = new ArrayList<>();
    private GridLayoutManager layoutManager;
    private RecyclerView recyclerView;
    /**
     * Timestamp of the oldest post listed so far; once feedItems is non-empty, each further read
     * asks only for posts before it.
     */
    private String lastItemTime;
    private FeedAdapter adapter;
    private Context context;
    private View rootView;
    private LinearLayout errorLayout;
    private RelativeLayout progressLayout;
    private TextView newPostText;
    /**
     * Row count of the whole post table after the last save, compared with dbItemCount to detect
     * new rows.
     */
    private int savedItemCount;
    /**
     * Row count at the last read; kept as a double so dividing it by the page size of 40 keeps the
     * fraction for Math.ceil.
     */
    private double dbItemCount;
    private int itemOffset = 0;
    /**
     * Network availability, captured once in onCreateView; when false, empty reads never request
     * server pages.
     */
    private boolean retryEnabled;
    /**
     * Working list handed to the adapter; ad insertion rebuilds it as one group. allFeedSections
     * starts with the same group.
     */
    private ArrayList<StoryGroup> feedSections;
    private NativeAdManager adLoader;
    private FeatureFlags adSettings;
    private AdConfig adConfig;
    private Queue<UnifiedNativeAd> adQueue = new LinkedList<>();
    private ArrayList<String> selectedCategories = new ArrayList<>();
    private ArrayList<StoryGroup> allFeedSections;
    /**
     * nativeAdCounter multiplies the interval, nativeAdPosition is the index of the last slot
     * placed, and processedCount is the list size after the last finished pass. The banner trio
     * plays the same roles. None of them is reset, so a later pass continues the earlier spacing.
     */
    private int nativeAdCounter = 1;
    private int nativeAdPosition = 0;
    private int processedCount = 0;
    private int bannerAdCounter = 1;
    private int bannerAdPosition = 0;
    private int processedBannerCount = 0;
    /**
     * Set once a top ad occupies index 0, after which later passes overwrite that index instead of
     * inserting again.
     */
    private boolean topAdsAdded;
    private FeedLoadTask feedLoadTask;

    /**
     * Returns how many of the grid's 2 spans an item takes. The position arrives as viewType. The
     * design comes from the section's content type, or from the category rules for other types
     * such as this fragment's "news"; positions 1 and 2 (or 2 and 3) take half width only when
     * that design has a split item style.
     */
    private int resolveSpanCount(int viewType, Activity activity, Section section) {
        FeedConfig resolvedConfig = null;
        if (section.contentType.equalsIgnoreCase("videos")) {
            resolvedConfig = AppConfig.getInstance(activity).designConfig.videoFeedConfig;
        } else if (section.contentType.equalsIgnoreCase("photos")) {
            resolvedConfig = AppConfig.getInstance(activity).designConfig.photoFeedConfig;
        } else if (section.contentType.equalsIgnoreCase("audio")) {
            resolvedConfig = AppConfig.getInstance(activity).designConfig.audioFeedConfig;
        } else if (section.contentType.equalsIgnoreCase("review")) {
            resolvedConfig = AppConfig.getInstance(activity).designConfig.reviewFeedConfig;
        } else {
            try {
                CategoryRules rules = AppConfig.getInstance(activity).designConfig.categoryRules;
                ArrayList<String> list = rules.categoryIds;
                // Rules apply only when enabled and the id is listed; for example, categoryIds
                // ["a", "my_feed"] picks rules.get(1) for "my_feed".
                if (rules.enabled && list.size() > 0 && list.contains(section.categoryId)) {
                    int i = list.indexOf(section.categoryId);
                    // rules is read by the index of the id in categoryIds. A shorter
                    // list throws, and the catch falls back to the default design.
                    resolvedConfig = rules.rules.get(i);
                } else {
                    resolvedConfig = AppConfig.getInstance(activity).designConfig.newsFeedConfig;
                }
            } catch (Exception e) {
                e.printStackTrace();
                resolvedConfig = AppConfig.getInstance(activity).designConfig.newsFeedConfig;
            }
        }

        // Positions 1 and 2 (2 and 3 when a top ad leads the list) take one column each when the design has a big topper
        int bigTopperTop = 1;
        int bigTopperBottom = 2;

        // An enabled top ad sits at index 0, so the two half-width positions move down by one.
        if (adSettings != null && adSettings.bannerAds != null && adSettings.bannerAds.topAd != null) {
            if (adSettings.bannerAds.topAd.isEnabled()) {
                bigTopperTop = 2;
                bigTopperBottom = 3;
            }
        }

        if (resolvedConfig != null) {
            if (resolvedConfig.splitItemStyle != null) {
                if (viewType == bigTopperTop || viewType == bigTopperBottom) {
                    return 1;
                }
            }
        }

        // Everything else spans both columns, i.e. full width.
        return 2;
    }

    /**
     * Runs as the Callable in insertAdsAsync. On a fresh load it first points the adapter at
     * allFeedSections, then adds ad slots to the feedSections field. The returned true is only the
     * value passed on to onAdsReady.
     */
    private Boolean insertAdsForSection(boolean isLoadMore, int position, Activity activity) throws Exception {
        if (!isLoadMore) {
            adapter.setFilteredSections(allFeedSections);
        }
        applyAdsToSection(feedSections, position, false, activity);
        return true;
    }

    /**
     * Leaves the list untouched unless a top ad is enabled. The first call inserts a "topAds" post
     * at index 0 and shifts every post down one; later calls overwrite index 0, which they expect
     * to hold the earlier top ad.
     */
    private ArrayList<Post> prependTopAd(Activity activity, ArrayList<Post> list) {
        if (adSettings.bannerAds == null || adSettings.bannerAds.topAd == null || !adSettings.bannerAds.topAd.isEnabled()) return list;
        if (!topAdsAdded) {
            Post topAd = new Post(activity);
            topAd.type = "topAds";
            list.add(0, topAd);
            topAdsAdded = true;
        } else {
            Post topAd = new Post(activity);
            topAd.type = "topAds";
            list.set(0, topAd);
        }
        return list;
    }

    /**
     * Places native and banner slots together, with the type that has the smaller interval driving
     * the loop and the other placed after each step. Each iteration places one slot. When the next
     * slot would fall past the end, the list, with its top ad, replaces the whole working list as
     * a single group at the given position, which on the emptied list only works for 0, the value
     * every caller passes.
     */
    private void insertAdsInterleaved(int position, Activity activity, int nativeAdInterval, int bannerAdInterval, ArrayList<StoryGroup> feedSections) {
        ArrayList<Post> posts = feedSections.get(position).getPosts();

        // Tops up the native ad queue to 3 when no load is in flight; the arriving ads replace the
        // queue rather than being added to it.
        if (adLoader != null && !adLoader.isAdLoading()
                && (this.getAdQueue() == null || this.getAdQueue().size() < 3)) {
            adLoader.loadNativeAds(activity, 3, new NativeAdManager.AdsLoadedListener() {
                @Override
                public void onAdsLoaded(Queue<UnifiedNativeAd> ads) {
                    setAdQueue(ads);
                }
            }, false, false);
        }

        if (nativeAdInterval <= bannerAdInterval) {
            int i = processedCount;
            while (i < posts.size()) {
                // Each step adds counter times interval to the previous slot, so with interval 5
                // the slots fall at 5, 15 and 30.
                int newPosition = nativeAdCounter++ * nativeAdInterval + nativeAdPosition;
                if (newPosition < posts.size()) {
                    nativeAdPosition = newPosition;

                    Post nativeAdIndicatorPost = new Post(activity);
                    nativeAdIndicatorPost.type = "nativeAds";
                    // A native slot is not stacked on a banner slot, but the position still
                    // advances past it.
                    if (!posts.get(nativeAdPosition).type.equalsIgnoreCase("bannerAds")) {
                        posts.add(nativeAdPosition, nativeAdIndicatorPost);
                    }

                    int newPositionForBanner = bannerAdCounter++ * bannerAdInterval + bannerAdPosition;
                    if (newPositionForBanner < feedSections.get(position).getPosts().size()) {
                        bannerAdPosition = newPositionForBanner;

                        Post bannerAdIndicatorPost = new Post(activity);
                        bannerAdIndicatorPost.type = "bannerAds";
                        posts.add(bannerAdPosition, bannerAdIndicatorPost);
                    } else {
                        // The banner step is taken back when it does not fit, so the next pass
                        // retries the same step.
                        bannerAdCounter--;
                    }
                    i++;
                } else {
                    this.feedSections.clear();
                    posts = prependTopAd(activity, posts);
                    this.feedSections.add(position, new StoryGroup(feedConfig, posts, feedConfig.title, null));
                    processedCount = posts.size();
                    // Takes back the step that did not fit, so the next pass with more posts
                    // starts from it.
                    nativeAdCounter--;
                    break;
                }
            }
        } else {
            int j = processedBannerCount;
            while (j < feedSections.get(position).getPosts().size()) {
                int newPositionForBanner = bannerAdCounter++ * bannerAdInterval + bannerAdPosition;
                if (newPositionForBanner < feedSections.get(position).getPosts().size()) {
                    bannerAdPosition = newPositionForBanner;

                    Post bannerAdIndicatorPost = new Post(activity);
                    bannerAdIndicatorPost.type = "bannerAds";

                    // A banner landing on a native slot replaces it rather than adding a second
                    // slot there.
                    if (posts.get(bannerAdPosition).type.equalsIgnoreCase("nativeAds")) {
                        posts.set(bannerAdPosition, bannerAdIndicatorPost);
                    } else {
                        posts.add(bannerAdPosition, bannerAdIndicatorPost);
                    }

                    int newPosition = nativeAdCounter++ * nativeAdInterval + nativeAdPosition;
                    if (newPosition < feedSections.get(position).getPosts().size()) {
                        nativeAdPosition = newPosition;

                        Post nativeAdIndicatorPost = new Post(activity);
                        nativeAdIndicatorPost.type = "nativeAds";
                        posts.add(nativeAdPosition, nativeAdIndicatorPost);
                    } else {
                        nativeAdCounter--;
                    }
                    j++;
                } else {
                    this.feedSections.clear();
                    posts = prependTopAd(activity, posts);
                    this.feedSections.add(position, new StoryGroup(feedConfig, posts, feedConfig.title, null));
                    processedBannerCount = posts.size();
                    bannerAdCounter--;
                    break;
                }
            }
        }
    }

    /**
     * Single-type version used for native-only or banner-only feeds, sharing the native counters
     * for either type. For example, with interval 4 and 20 posts it inserts at 4 (size 21) and at
     * 12 (size 22), then 24 does not fit, so the group is rebuilt, processedCount becomes 22 (23
     * with a top ad) and the counter returns to 3. When processedCount already reaches the list
     * size, the loop does not run and the list is not rebuilt.
     */
    private void insertAdsOfType(int position, Activity activity, int adInterval, ArrayList<StoryGroup> feedSections, String adType) {
        ArrayList<Post> posts = feedSections.get(position).getPosts();
        int i = processedCount;
        while (i < feedSections.get(position).getPosts().size()) {
            int newPosition = nativeAdCounter++ * adInterval + nativeAdPosition;
            if (newPosition < feedSections.get(position).getPosts().size()) {
                nativeAdPosition = newPosition;

                Post adIndicatorPost = new Post(activity);
                adIndicatorPost.type = adType;
                posts.add(nativeAdPosition, adIndicatorPost);
                i++;
            } else {
                this.feedSections.clear();
                posts = prependTopAd(activity, posts);
                this.feedSections.add(position, new StoryGroup(feedConfig, posts, feedConfig.title, null));
                processedCount = posts.size();
                nativeAdCounter--;
                break;
            }
        }
    }

    private void insertAdsAsync(final int position, final Activity activity, final boolean isLoadMore, final ArrayList<StoryGroup> feedSections, boolean isPaginationRequest) {
        // The Callable runs on subscription, and onAdsReady receives its result on the main
        // thread, so adapter updates happen there.
        io.reactivex.Observable.fromCallable(() -> insertAdsForSection(isLoadMore, position, activity)).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(inserted -> this.onAdsReady(activity, inserted));
    }

    private void loadPage(int page, boolean override) {
        // Pages hold 40 records, the same figure FeedLoadTask divides by when it estimates the
        // next page. override is passed on as isRefresh and decides whether FeedSaveTask reloads
        // from the database.
        String pageLoadUrl = AppConfig.listPostsUrl
                + AppConfig.getInstance(context).feedKey
                + "/cid/0/page/" + page + "/record/40/object/lite";
        fetchFeedFromServer(pageLoadUrl, override);
    }

    /**
     * Creates a new NativeAdManager on each call and loads 2 ads when fewer than 2 are queued. The
     * adapter's exhausted callback calls this method again, so the adapter keeps pulling fresh ads
     * as it uses them up. Without ad settings nothing loads.
     */
    private void requestFeedAds(Activity activity) {
        if (adSettings == null) return;
        if (adSettings.nativeAdsEnabled) {
            adLoader = new NativeAdManager();
            if (!adLoader.isAdLoading()
                    && (this.getAdQueue() == null || this.getAdQueue().size() < 2)) {
                adLoader.loadNativeAds(activity, 2, new NativeAdManager.AdsLoadedListener() {
                    @Override
                    public void onAdsLoaded(Queue<UnifiedNativeAd> ads) {
                        setAdQueue(ads);
                        // Ads can arrive before the adapter exists, in which case they are only
                        // queued, and onAdsReady binds them later.
                        if (adapter != null) {
                            adapter.setNativeAds(getAdQueue(), new FeedAdapter.AdsExhaustedListener() {
                                @Override
                                public void onAdsExhausted() {
                                    requestFeedAds(activity);
                                }
                            });
                            adapter.notifyDataSetChanged();
                        }
                    }
                }, false, false);
            }
        }
    }

    /**
     * Rebinds the current ad queue and the full section list to the adapter, then redraws, after
     * ad slots have been inserted.
     */
    private void onAdsReady(Activity activity, Boolean inserted) throws Exception {
        adapter.setNativeAds(adQueue, new FeedAdapter.AdsExhaustedListener() {
            @Override
            public void onAdsExhausted() {
                requestFeedAds(activity);
            }
        });

        adapter.setFilteredSections(allFeedSections);
        adapter.notifyDataSetChanged();
    }

    /**
     * Tapping the new-posts banner discards the listed posts and rebuilds the list from the
     * database, which now holds the newer rows.
     */
    private void onNewPostClick(View view) {
        this.resetFeed();
    }

    // Primary Ad Handler
    private void applyAdsToSection(ArrayList<StoryGroup> sections, int position, boolean isLoadMore, Activity activity) {
        // Nothing is placed without ad settings. Otherwise the flags choose one of four modes:
        // native only, banner only, both (which needs a native ad config), or neither with only a
        // top ad. When isLoadMore is true only the queue top-up runs.
        if (adSettings == null) {
            return;
        }

        if (adSettings.nativeAdsEnabled) {
            if (adLoader != null && !adLoader.isAdLoading()
                    && (this.getAdQueue() == null || this.getAdQueue().size() < 3)) {
                adLoader.loadNativeAds(activity, 3, new NativeAdManager.AdsLoadedListener() {
                    @Override
                    public void onAdsLoaded(Queue<UnifiedNativeAd> ads) {
                        setAdQueue(ads);
                    }
                }, false, false);
            }
        }

        if (adSettings.nativeAdsEnabled && !adSettings.bannerAdsEnabled && !isLoadMore) {
            int interval = adSettings.nativeAdConfig.getAdCount();
            insertAdsOfType(position, activity, interval, sections, "nativeAds");
            return;
        }

        if (!adSettings.nativeAdsEnabled && adSettings.bannerAdsEnabled && !isLoadMore) {
            // The banner interval comes from adConfig, which initViews takes from the banner ad
            // config.
            int interval = adConfig.interval;
            insertAdsOfType(position, activity, interval, sections, "bannerAds");
            return;
        }

        if (adSettings.nativeAdsEnabled && adSettings.bannerAdsEnabled && !isLoadMore && adSettings.nativeAdConfig != null) {
            insertAdsInterleaved(position, activity, adSettings.nativeAdConfig.getAdCount(), adConfig.interval, sections);
            return;
        }

        // With both ad types off, only the top ad is placed, and the working list is rebuilt
        // around it.
        if (!adSettings.nativeAdsEnabled && !adSettings.bannerAdsEnabled && !isLoadMore && adSettings.bannerAds != null) {
            if (adSettings.bannerAds.topAd != null && adSettings.bannerAds.topAd.isEnabled()) {
                ArrayList<Post> posts = sections.get(position).getPosts();
                posts = prependTopAd(activity, posts);
                feedSections.clear();
                feedSections.add(position, new StoryGroup(feedConfig, posts, feedConfig.title, null));
            }
        }
    }

    private void initViews() {
        // Every later database, network and ad call uses this activity as its context.
        context = getActivity();
        LinearLayout headerView = (LinearLayout) rootView.findViewById(R.id.inflatedLL);
        progressLayout = (RelativeLayout) rootView.findViewById(R.id.progressLayout);
        errorLayout = (LinearLayout) rootView.findViewById(R.id.errorLL);
        newPostText = (TextView) rootView.findViewById(R.id.newPostTV);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.latestStoriesRV);

        // Two spans per row; resolveSpanCount answers 2 for a full-width item and 1 for a
        // half-width item.
        layoutManager = new GridLayoutManager(this.context, 2, RecyclerView.VERTICAL, false);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

            @Override
            public int getSpanSize(int position) {
                return resolveSpanCount(position, (Activity) context, feedConfig);
            }
        });

        recyclerView.setLayoutManager(layoutManager);
        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls can trigger a load.
                if (dy > 0) {
                    super.onScrolled(recyclerView, dx, dy);
                    int firstVisibleItem = layoutManager.findLastCompletelyVisibleItemPosition();
                    int totalItems = layoutManager.getItemCount();
                    // Loads when the last fully visible item is within 4 of the end; with 40
                    // items, position 36 gives 40 <= 40, which is true.
                    boolean reachedEnd = totalItems <= 4 + firstVisibleItem;
                    if (reachedEnd && canLoadMore) {
                        needsPageLoad = true;
                        // Cleared at once so later scroll events start no further loads until
                        // posts are read or saved again.
                        canLoadMore = false;
                        progressLayout.setVisibility(View.VISIBLE);
                        startFeedLoad();
                    }
                }
            }
        });

        // Creating ArrayList with section
        feedConfig = new Section();
        // "news" makes resolveSpanCount take the category-rules path, looking up "my_feed".
        feedConfig.contentType = "news";
        feedConfig.categoryId = "my_feed";
        ArrayList<Section> sections = new ArrayList<>();
        sections.add(feedConfig);

        feedSections = new ArrayList<>();
        allFeedSections = new ArrayList<>();
        // Both lists start with the same empty group, which the first read replaces.
        StoryGroup sectionGroup = new StoryGroup(feedConfig, new ArrayList<Post>(), feedConfig.title, null);
        feedSections.add(sectionGroup);
        allFeedSections.add(sectionGroup);
        adapter = new FeedAdapter(feedSections, false, sections, ((Activity) context), true) {

            @Override
            public void onLoadStateChanged(boolean isLoading) {

            }

            @Override
            public void onFeedItemClicked(Section sec) {

            }
        };
        // The adapter is built before the ad flags are read, so ads that arrive from
        // requestFeedAds can be bound to it right away.
        adapter.setHeaderLayout(headerView);
        adapter.enableInlineButton();
        recyclerView.setAdapter(adapter);
        newPostText.setOnClickListener(view -> onNewPostClick(view));

        if (adSettings == null) {
            try {
                // Any exception here leaves adSettings null, which turns off every ad path.
                adSettings = AppConfig.peekInstance().featureConfig.featureFlags;
                requestFeedAds(((Activity) context));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (adConfig == null) {
            try {
                // With adSettings still null this throws and is caught, and adConfig stays null.
                adConfig = adSettings.bannerAdConfig;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    private void startFeedLoad() {
        progressLayout.setVisibility(View.GONE);
        // A load still running is dropped for the new one, so that a reset followed by a reload
        // (category edit) lists the posts once.
        if (feedLoadTask != null)
            feedLoadTask.cancel(false);
        // cancel(false) does not interrupt a running read, but AsyncTask then skips its
        // onPostExecute, so only the newest task appends posts.
        feedLoadTask = new FeedLoadTask();
        feedLoadTask.execute();
    }

    /**
     * Only shows the error view when nothing is listed; the view is hidden again only by a server
     * response.
     */
    private void showErrorIfEmpty() {
        boolean shouldShowError = feedItems != null && feedItems.size() < 1;
        if (shouldShowError) {
            errorLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Merges the category store with the saved preference, which is a bracketed comma list such as
     * "[Sports, Cinema]" that yields "Sports" and "Cinema". Duplicates between the two sources are
     * not removed here, so posts are de-duplicated later.
     */
    public void loadCategoryPreferences() {
        AppLog.d("" + CategoryStore.instance.getSelectedCategories().size());
        // The list is rebuilt on each call, so preferences removed since the last call drop out.
        categories.clear();

        if (CategoryStore.instance.getSelectedCategories().size() > 0) {
            categories.addAll(CategoryStore.instance.getSelectedCategories());
        }

        // The saved value is read under the activity class's preference file, with a key that ends
        // with the site id.
        String savedCategories = Helper.readPreference(context, MainActivityNewDesign.class.getName(), "preferCategory" + AppConfig.getInstance(context).websiteId);
        savedCategories = savedCategories.replace("[", "");
        savedCategories = savedCategories.replace("]", "");

        String[] categoryNames = savedCategories.split(",");

        for (String category : categoryNames) {
            categories.add(category.trim());
        }

        // Started only after the categories are filled, because FeedLoadTask queries them.
        startFeedLoad();
    }

    public void fetchFeedFromServer(String lastfeedUrl, boolean isRefresh) {
        // Requests the page. A true status with a non-empty data array is stored by FeedSaveTask,
        // which receives isRefresh. Any other reply, or a network error, falls through to the
        // error check.
        ApiClient.getInstance(this.context).requestJson(lastfeedUrl,
                new Response.Listener() {
                    void handleResponse(JSONObject response) {
                        progressLayout.setVisibility(View.GONE);
                        errorLayout.setVisibility(View.GONE);

                        // optBoolean gives false when the field is missing, so such a reply is
                        // treated as a failure.
                        boolean status = response.optBoolean("status");
                        if (status) {
                            JSONArray data = response.optJSONArray("data");
                            if (data != null && data.length() > 0) {
                                new FeedSaveTask(data, isRefresh).execute();
                                return;
                            }
                        }

                        showErrorIfEmpty();
                    }

                    @Override
                    public void onResponse(Object response) {
                        handleResponse((JSONObject) response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressLayout.setVisibility(View.GONE);
                        showErrorIfEmpty();
                    }
                }, true);
    }

    public void setAdQueue(Queue<UnifiedNativeAd> adQueue) {
        this.adQueue = adQueue;
    }

    public void resetFeed() {
        // lastItemTime is left as is, but with feedItems empty the next read takes the all-rows
        // branch, which ignores it.
        newPostText.setVisibility(View.GONE);
        canLoadMore = false;
        needsPageLoad = true;

        feedItems.clear();
        pageIndex = 1;
        retryCount = 0;
        startFeedLoad();
        // Notifying straight away clears the old rows from the screen before the new read
        // finishes.
        adapter.notifyDataSetChanged();
    }

    public Queue<UnifiedNativeAd> getAdQueue() {
        return adQueue;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_user_feed, container, false);
            initViews();
            // initViews must run first, since it sets the context used here and creates the views
            // that loading touches.
            retryEnabled = Helper.isNetworkAvailable(context);
            this.loadCategoryPreferences();
            try {
                TrackingHelper.getInstance(context).trackScreen("UserPersonalisedFeed", context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return rootView;
    }


    /**
     * Reads the listed categories' posts from the database off the main thread, then appends them
     * on the main thread or starts a server page request.
     */
    class FeedLoadTask extends AsyncTask<Void, Void, List<Post>> {

        @Override
        protected List<Post> doInBackground(Void... params) {

            // Fetch Posts
            List<Post> loadedPosts = new ArrayList<>();
            for (int i = 0; i < categories.size(); i++) {
                List<Post> items;
                // The first read takes all rows per category; later reads take only rows older
                // than the oldest post already listed.
                if (UserFeedFragment.this.feedItems.size() == 0) {
                    items = AppDatabase.getInstance(context).postDao().getByCategory(categories.get(i));
                } else {
                    items = AppDatabase.getInstance(context).postDao().getByCategoryBefore(categories.get(i), lastItemTime);
                }
                loadedPosts.addAll(items);
            }
            // Fetch to check for more data available in DB
            // Counts the whole table, which is compared with savedItemCount and used to estimate
            // the next page.
            dbItemCount = AppDatabase.getInstance(context).postDao().getAll().size();

            // Avoiding Duplicates
            LinkedHashSet<Post> uniquePosts = new LinkedHashSet<>(loadedPosts);
            loadedPosts.clear();
            loadedPosts.addAll(uniquePosts);
            // Comparing item2 with item1 sorts newest first; timestamps 100 and 200 give 200
            // before 100.
            Collections.sort(loadedPosts, (Post item1, Post item2) -> {
                long first = Long.parseLong(item2.timestamp);
                long second = Long.parseLong(item1.timestamp);
                return Long.compare(first, second);
            });

            return loadedPosts;
        }

        @Override
        protected void onPostExecute(List<Post> posts) {
            super.onPostExecute(posts);

            try {
                if (posts != null && posts.size() > 0) {
                    canLoadMore = true;
                    // The last post after sorting is the oldest, and its timestamp becomes the
                    // cursor for the next read.
                    lastItemTime = posts.get(posts.size() - 1).timestamp;

                    // The table has more rows than after the last save, so page 1 is fetched again
                    // without a forced reload; the save then shows the new-posts banner or
                    // retries.
                    if (dbItemCount > savedItemCount) {
                        pageIndex++;
                        loadPage(1, false);
                    }

                    UserFeedFragment.this.feedItems.addAll(posts);

                    UserFeedFragment.this.feedSections.clear();
                    UserFeedFragment.this.allFeedSections.clear();
                    StoryGroup sectionGroup = new StoryGroup(feedConfig, UserFeedFragment.this.feedItems, feedConfig.title, null);
                    UserFeedFragment.this.feedSections.add(sectionGroup);
                    UserFeedFragment.this.allFeedSections.add(sectionGroup);
                    // Ad slots are inserted into group 0, the only group present.
                    insertAdsAsync(
                            0,
                            (Activity) context, false, feedSections, false);
                    adapter.notifyDataSetChanged();
                } else {
                    int startingPageCount;
                    if (retryEnabled) {
                        // While fewer than 6 posts are listed and fewer than 5 retries have run,
                        // the current page is requested and the index moves on.
                        if (feedItems.size() < 6 && retryCount < 5) {
                            startingPageCount = pageIndex;
                            pageIndex++;
                            retryCount++;
                            progressLayout.setVisibility(View.VISIBLE);
                            needsPageLoad = true;
                        } else {
                            // Otherwise the page after those already stored is requested; for
                            // example, 85 rows give 85/40 = 2.125, which rounds up to 3, plus 1
                            // gives page 4.
                            double recursivePage = (dbItemCount / 40);
                            recursivePage = Math.ceil(recursivePage);
                            recursivePage++;
                            startingPageCount = (int) recursivePage;
                        }

                        // Only one server request runs per scroll, reset or retry that set the
                        // flag; otherwise the error check runs.
                        if (needsPageLoad) {
                            needsPageLoad = false;
                            progressLayout.setVisibility(View.VISIBLE);
                            loadPage(startingPageCount, true);
                        } else {
                            showErrorIfEmpty();
                        }
                    } else {
                        showErrorIfEmpty();
                    }
                }
            } catch (Exception e) {
                // A failure while rebuilding the list is logged, and the list stays as it was.
                AppLog.e("myfeed- ", e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Stores one fetched page in the database on a background thread, then decides on the main
     * thread whether to reload, announce new posts or fetch another page.
     */
    class FeedSaveTask extends AsyncTask<Void, Void, Void> {

        /**
         * True when the page was requested with override, in which case the list is re-read right
         * after saving.
         */
        private boolean required;
        private JSONArray items;

        FeedSaveTask(JSONArray items, boolean required) {
            this.items = items;
            this.required = required;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {

                for (int i = 0; i < items.length(); i++) {
                    // A malformed entry ends the loop there: earlier rows stay inserted and
                    // savedItemCount keeps its old value.
                    Post item = new Post(items.getJSONObject(i));
                    AppLog.d(item.title);
                    AppDatabase.getInstance(context).postDao().insert(item);
                }
                // The whole table is counted, not just this page, so it can be compared with
                // dbItemCount from the last read.
                savedItemCount = AppDatabase.getInstance(context).postDao().getAll().size();

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void params) {
            super.onPostExecute(params);
            canLoadMore = true;

            if (required) {
                startFeedLoad();
            } else {
                // The table grew beyond what the last read saw, so the banner offers the new
                // posts; tapping it calls resetFeed.
                if (savedItemCount > dbItemCount) {
                    newPostText.setVisibility(View.VISIBLE);
                } else if (feedItems.size() < 6 && retryCount < 5) {
                    int pageIndexToRequest = pageIndex;
                    retryCount++;
                    pageIndex++;
                    progressLayout.setVisibility(View.VISIBLE);
                    loadPage(pageIndexToRequest, true);
                }
            }
        }
    }
}
