/*
 * Shows an e-paper collection as a two-column grid of cover cards, with full-width section headers
 * and ad slots. onCreateView flattens the collection into gridItems, which holds either one header
 * per sub-collection followed by its articles or the plain article list. When the page is visible,
 * it then creates the adapter, starts loading native ads and inserts top, native and banner
 * placeholders into the same list the adapter holds; setUserVisibleHint does this setup later for
 * a page built offscreen. Native ads arrive asynchronously into adQueue, and each bound native
 * slot polls one ad from it. When the first listed article is free, it also requests a push topic
 * and subscribes to it.
 */
package com.ralvotor.whitelabel.EPaper.desgin.grid;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.viewerlib.OfflineStore;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.ralvotor.whitelabel.EPaper.TitleDescriptionActivity;
import com.ralvotor.whitelabel.EPaper.coreClasses.EPaperArticle;
import com.ralvotor.whitelabel.EPaper.coreClasses.EPaperCollection;
import com.ralvotor.whitelabel.FeedActivities.viewholders.AdViewHolder;
import com.ralvotor.whitelabel.awsPush.manager.AwsPushManager;
import com.ralvotor.whitelabel.awsPush.manager.TopicSubscription;
import com.ralvotor.whitelabel.chittinews.R;
import com.ralvotor.whitelabel.model.AdConfig;
import com.ralvotor.whitelabel.model.AppConfig;
import com.ralvotor.whitelabel.model.config.AdBannerConfig;
import com.ralvotor.whitelabel.model.config.FeatureFlags;
import com.ralvotor.whitelabel.model.config.SectionStyle;
import com.ralvotor.whitelabel.other.ads.AdBannerView;
import com.ralvotor.whitelabel.other.helper.Helper;
import com.ralvotor.whitelabel.other.logging.AppLog;
import com.ralvotor.whitelabel.other.network.ApiClient;
import com.ralvotor.whitelabel.other.utilities.NativeAdManager;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Random;

import mehdi.sakout.fancybuttons.FancyButton;

import org.json.JSONObject;

/**
 * Gets its data from newInstance or, after recreation, from the arguments Bundle; the grid rows
 * and ad state live in instance fields and are rebuilt in each onCreateView.
 */
public class EPaperHomeFragment extends Fragment {


    /**
     * The ad counters and offsets of the insert passes; onCreateView resets them with the grid.
     */
    int nativeAdCounter = 1;
    int nativeAdOffset = 0;
    int bannerAdCounter = 1;
    int bannerAdOffset = 0;
    /**
     * The flat row list shown by the grid; EPaperAdapter holds this same list, so placeholders
     * inserted after setupAdapter reach it without a new adapter.
     */
    ArrayList<EPaperItem> gridItems = new ArrayList<>();
    Typeface titleTypeface;
    private EPaperCollection epaperData;
    private String logTag = EPaperHomeFragment.class.getSimpleName();
    private RecyclerView recyclerView;
    private EPaperAdapter adapter;
    /**
     * Static, so every instance shares them; each onCreate recomputes them, and topPadding becomes
     * the top padding of each cover image.
     */
    private static int columnWidth, topPadding;
    /**
     * Cover size in pixels, with height 1.5 times width; set in onCreate and applied to each
     * article card in bindItem.
     */
    private int imageWidth, imageHeight;
    private String imageUrl;
    private FragmentActivity activity;
    private DisplayMetrics displayMetrics;
    private EPaperArticle selectedItem;
    private AdConfig adConfig;
    private FeatureFlags appSettings;
    private AdBannerConfig.TopAdConfig topAdConfig;
    private NativeAdManager adLoader;
    /**
     * Native ads waiting to be shown; loaders replace the whole queue through setAdQueue, and
     * binding a native slot polls one ad out of it.
     */
    private Queue<UnifiedNativeAd> adQueue = new LinkedList<>();
    /**
     * Opened in initViews under the AwsPushManager class name; openAwsTopic reads the value stored
     * for a topic ARN from it.
     */
    private SharedPreferences prefs;


    public EPaperHomeFragment() {
        // Required empty public constructor
    }

    /**
     * epaperData is also put in the Bundle, so a fragment that the system recreates from saved
     * state reads it back in onCreate.
     */
    public static EPaperHomeFragment newInstance(EPaperCollection epaperData) {
        EPaperHomeFragment fragment = new EPaperHomeFragment();
        Bundle args = new Bundle();
        args.putSerializable("epaperData", epaperData);
        fragment.setArguments(args);
        // Setting the field as well means onCreate finds it non-null and skips reading the Bundle
        // for a freshly made fragment.
        fragment.epaperData = epaperData;
        return fragment;
    }

    private void initViews(View rootView) {
        // initViews must run before any code that uses activity, prefs, appSettings or adConfig,
        // which is why onCreateView calls it first.
        activity = getActivity();
        prefs = activity.getSharedPreferences(AwsPushManager.class.getName(), Context.MODE_PRIVATE);
        recyclerView = rootView.findViewById(R.id.homeEpaperRV);
        SwipeRefreshLayout swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        // Pull-to-refresh is turned off; the layout is used only as a container.
        swipeRefreshLayout.setEnabled(false);
        GridLayoutManager mLayoutManager =
                new GridLayoutManager(activity, 2,
                        RecyclerView.VERTICAL, false);
        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Headers, native ads, banner ads and the top ad (types 1, 3, 4, 5) take both
                // columns and so sit on a row of their own; article cards (type 2) take one
                // column, giving two covers per row.
                return adapter.getItemViewType(position) == 1 || adapter.getItemViewType(position) == 3 || adapter.getItemViewType(position) == 4 || adapter.getItemViewType(position) == 5 ? 2 : 1;
            }
        });
        recyclerView.setLayoutManager(mLayoutManager);
        // Settings are fetched only when not already set; a failure is printed and leaves the
        // field null, and the ad code checks appSettings for null before using it.
        if (appSettings == null) {
            try {
                appSettings = AppConfig.peekInstance().featureConfig.featureFlags;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (adConfig == null) {
            try {
                adConfig = appSettings.bannerAdConfig;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void openPdf(EPaperArticle selectedItem) {
        try {
            // The viewer is initialised with the application context only when OfflineStore has no
            // context yet; any failure here is printed and opening still proceeds.
            OfflineStore.getInstance();
            if (OfflineStore.getContext() == null)
                Helper.initViewer(getActivity().getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        OfflineStore.getInstance().setViewerConfig(AppConfig.getInstance(getContext()).featureConfig.viewerConfig);
        // Opens the article's document by its id as a pdf, with the viewer config applied on the
        // line above.
        OfflineStore.getInstance().open(getContext(), "pdf", selectedItem.getDocumentId(), false);
    }

    private void openPushTopic(AwsPushManager awsPushManager, TopicSubscription sub, String topic) {
        if (sub != null) {
            awsPushManager.subscribeToTopic(activity, sub, topic);
            // The pending flag is cleared once a subscription is sent, or when the topic request
            // fails. Until then, subscribeFreeTopic will not start another request.
            HomeActivity.topicSubscriptionPending = false;
        }
    }

    private void subscribeTopic(String topic, final String category) {
        // The request URL is the base topic URL followed directly by the category, with no
        // separator added.
        topic += category;
        ApiClient apiClient = ApiClient.getInstance(activity);
        final String finalTopic = topic;
        apiClient.requestJson(finalTopic, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                handleResponse(response);
            }

            private void handleResponse(JSONObject response) {
                // Only a response whose status is true leads to a subscription; the topic ARN is
                // read from its data object and the subscription is made under the category name.
                if (response.optBoolean("status")) {
                    JSONObject data = response.optJSONObject("data");
                    String topic_arn = data.optString("topic_arn");
                    try {
                        openAwsTopic(category, topic_arn);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Clearing the shared flag lets a later subscribeFreeTopic call try again.
                HomeActivity.topicSubscriptionPending = false;
            }
        }, true);
    }

    /**
     * Starts at most one topic request at a time, and only for a list whose first article is free;
     * any exception is printed and swallowed.
     */
    private void subscribeFreeTopic(String topic, ArrayList<EPaperArticle> epaperItems) {

        try {
            if (epaperItems != null && epaperItems.size() > 0) {
                String price = epaperItems.get(0).getPrice();
                // A price that Helper.isNumeric rejects counts as 0, so only a parsed positive
                // price skips the subscription; for example '0' or '-1' go on, while '10' does
                // not.
                double temp = (Helper.isNumeric(price)) ? Double.parseDouble(price) : 0;
                if (temp <= 0) {
                    String category = epaperItems.get(0).getCategory();
                    // The subscription is attempted only while the FIRST_TIME preference under
                    // TitleDescriptionActivity is true; a preference that was never stored counts
                    // as true.
                    if (Helper.getBooleanPreference(getActivity(), TitleDescriptionActivity.class.getName(), "FIRST_TIME", true)) {
                        if (category != null && !TextUtils.isEmpty(category) && topic != null && !TextUtils.isEmpty(topic) && !HomeActivity.topicSubscriptionPending) {
                            // The static flag is set before the request, so no other call, from
                            // this or another instance, starts a second request while this one is
                            // in flight.
                            HomeActivity.topicSubscriptionPending = true;
                            subscribeTopic(topic, category);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends the first total articles as 'value' rows, which getItemViewType maps to article
     * cards; total must not exceed the list size.
     */
    private void addItems(ArrayList<EPaperArticle> epaperItems, int total) {
        for (int j = 0; j < total; j++) {
            EPaperItem item = new EPaperItem();
            item.setTitle("");
            item.setType("value");
            item.setItem(epaperItems.get(j));
            gridItems.add(item);
        }
    }

    /**
     * Does nothing when AwsPushManager.getInstance returns null.
     */
    private void openAwsTopic(String category, String topic_arn) {
        AwsPushManager awsPushManager = AwsPushManager.getInstance(activity);
        if (awsPushManager != null) {
            // The second argument is whatever prefs holds under the ARN as key, or an empty string
            // if nothing is stored; the category is passed on as the topic name.
            TopicSubscription sub = new TopicSubscription(topic_arn, prefs.getString(topic_arn, ""));
            openPushTopic(awsPushManager, sub, category);

        }
    }

    private void insertAdPlaceholders() {
        // Order matters: the top ad goes in first at position 0, then native and then banner
        // placeholders, each pass computing positions on the list as the earlier passes left it.
        if (appSettings != null && appSettings.bannerAds != null) {
            topAdConfig = appSettings.bannerAds.topAd;
            if (topAdConfig.isEnabled()) {
                insertTopAd();
            }
        }
        if (appSettings != null && appSettings.nativeAdsEnabled) {
            insertNativeAds();
        }
        if (appSettings != null && appSettings.bannerAdsEnabled) {
            insertBannerAds();
        }
    }

    private void insertTopAd() {
        // An empty grid gets no top ad, so a collection with no rows shows nothing at all.
        if (gridItems.size() > 0) {
            EPaperItem item = new EPaperItem();
            item.setTitle("");
            item.setType("topAD");
            gridItems.add(0, item);
        }
    }

    private void insertBannerAds() {
        // insert banner ad placeholders at the configured interval, skipping past a section header
        int adInterval = adConfig.interval;
        for (int i = 0; i < gridItems.size(); i++) {
            // Worked example with interval 6 on 20 rows whose row 0 is a header. At i = 0 the
            // index is 1*6+0 = 6 and the offset becomes 6; 6+0 is even, so there is no shift, but
            // a header lies before row 6, so the placeholder goes in at 7. At i = 1 the index is
            // 2*6+6 = 18; 18+1 is odd, giving 19, then 20 after the header check, and 20 < 21
            // inserts it.
            int index = (bannerAdCounter++ * adInterval) + bannerAdOffset;
            if (index < gridItems.size()) {
                EPaperItem item = new EPaperItem();
                item.setTitle("");
                item.setType("bannerADs");
                // The offset is recorded before the parity and header shifts, so the next index is
                // measured from the unshifted position.
                bannerAdOffset = index;
                if ((index + i) % 2 != 0) {
                    index = index + 1;
                }
                boolean headerBefore = false;
                // The scan stops at the first header before index, so at most one extra row is
                // added however many headers precede it.
                for (int j = 0; j < index; j++) {
                    if (gridItems.get(j).type.equalsIgnoreCase("header")) {
                        headerBefore = true;
                        break;
                    }
                }
                if (headerBefore) {
                    index = index + 1;
                }
                // The check is repeated because the shifts can push the index to or past the end,
                // in which case this pass inserts nothing.
                if (index < gridItems.size()) {
                    gridItems.add(index, item);
                }

            }

        }
    }

    private void insertNativeAds() {
        // insert native ad placeholders at the configured interval
        int index = 0;
        // The interval comes from the native ad config's ad count, read through AppConfig rather
        // than appSettings.
        int adInterval = AppConfig.peekInstance().featureConfig.featureFlags.nativeAdConfig.getAdCount();
        // With an interval of 4 on 20 rows, i = 0 gives 1*4+0 = 4 and inserts there, and i = 1
        // gives 2*4+4 = 12 and inserts there. At i = 2 the index is 3*4+12 = 24, past the 22 rows,
        // and every later index is larger. The counter advances on each iteration whether or not
        // anything is inserted, and the loop bound is re-read as the list grows.
        for (int i = 0; i < gridItems.size(); i++) {
            index = (nativeAdCounter++ * adInterval) + nativeAdOffset;
            if (index < gridItems.size()) {
                EPaperItem item = new EPaperItem();
                item.setTitle("");
                item.setType("nativeADs");
                nativeAdOffset = index;
                gridItems.add(index, item);
            }
        }
    }

    private void setupAdapter() {
        // The adapter keeps references to gridItems and to the current adQueue; a later setAdQueue
        // alone does not reach the adapter, which is why onAdsLoaded also calls updateAdQueue.
        adapter = new EPaperAdapter(activity, gridItems, getAdQueue());
        recyclerView.setAdapter(adapter);
    }

    private void loadAds() {
        // Load ads initially into adQueue
        if (appSettings != null && appSettings.nativeAdsEnabled) {
            adLoader = new NativeAdManager();
            long savedTime = Helper.getLongPreference(activity, NativeAdManager.class.getName(), "unified_time_saved");
            // drop cached ads older than an hour
            if (System.currentTimeMillis() - savedTime > 3600000 && getAdQueue() != null && getAdQueue().size() > 0) {
                getAdQueue().clear();
            }
            // A missing queue or one with fewer than 4 ads takes the first branch; both branches
            // request 5 ads with the same listener.
            if (getAdQueue() == null || getAdQueue().size() < 4) {
                adLoader.loadNativeAds(activity, 5, new NativeAdManager.AdsLoadedListener() {
                    @Override
                    public void onAdsLoaded(Queue<UnifiedNativeAd> adQueue) {
                        // The size logged is that of the queue held before the new one is stored
                        // on the next line.
                        AppLog.debug(getAdQueue().size() + " size");
                        setAdQueue(adQueue);
                        try {
                            // Forwarding to the fragment's onAdsLoaded hands the queue to the
                            // adapter and rebinds all rows, so native slots hidden for lack of an
                            // ad are bound again.
                            EPaperHomeFragment.this.onAdsLoaded(getAdQueue());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, false, true);
            } else {
                adLoader.loadNativeAds(activity, 5, new NativeAdManager.AdsLoadedListener() {
                    @Override
                    public void onAdsLoaded(Queue<UnifiedNativeAd> adQueue) {
                        AppLog.debug(getAdQueue().size() + " size");
                        setAdQueue(adQueue);
                        try {
                            EPaperHomeFragment.this.onAdsLoaded(getAdQueue());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, false, true);
            }
        }
    }

    public Queue<UnifiedNativeAd> getAdQueue() {
        return adQueue;
    }

    public void setAdQueue(Queue<UnifiedNativeAd> adQueue) {
        this.adQueue = adQueue;
    }

    /**
     * Stores the queue on both the fragment and the adapter, then rebinds every row, so bound
     * native slots take their ads from the new queue.
     */
    public void onAdsLoaded(Queue<UnifiedNativeAd> newAdQueue) {
        try {
            setAdQueue(newAdQueue);
            adapter.updateAdQueue(newAdQueue, null);
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (epaperData == null && getArguments() != null)
            epaperData = (EPaperCollection) getArguments().getSerializable("epaperData");
        topPadding = 20;
        displayMetrics = Helper.getDisplayMetrics(getActivity());
        // Worked example on a 1080-pixel-wide screen: columnWidth is 540-30 = 510, imageWidth is
        // 480 and imageHeight is 720. On a 320-pixel screen the width would be 160-30-30 = 100,
        // which is at most 100, so 30 is added back to give 130 and a height of 195.
        columnWidth = (displayMetrics.widthPixels / 2) - 30;
        imageWidth = (columnWidth) - 30;
        if (imageWidth <= 100) {
            imageWidth = imageWidth + 30;
        }
        imageHeight = (int) (1.5 * imageWidth);
        // Typeface.createFromAsset throws if the font file is not in the assets.
        titleTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/epapertitlefont.ttf");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(
                R.layout.fragment_home_epaper, container, false);

        initViews(rootView);
        // Called only for its effect before the static topicArnUrl is read; its return value is
        // discarded.
        com.ralvotor.whitelabel.model.AppConfig.getInstance(getActivity());
        String mTopicArnUrl = com.ralvotor.whitelabel.model.AppConfig.topicArnUrl;
        if (epaperData != null) {
            // Clearing here keeps a second onCreateView on the same instance from appending a
            // duplicate copy of the rows.
            gridItems.clear();
            nativeAdCounter = 1;
            nativeAdOffset = 0;
            bannerAdCounter = 1;
            bannerAdOffset = 0;
            if (epaperData.getSubCollections() != null) {
                if (epaperData.getSubCollections().size() > 0) {
                    int sections = epaperData.getSubCollections().size();
                    ArrayList<EPaperArticle> epaperItems = null;
                    // Only the first sub-collection's articles decide the topic subscription; a
                    // failed cast or read leaves epaperItems null, which subscribeFreeTopic skips.
                    try {
                        epaperItems = ((EPaperCollection) this.epaperData.getSubCollections().get(0)).getArticles();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    subscribeFreeTopic(mTopicArnUrl, epaperItems);
                    for (int i = 0; i < sections; i++) {
                        ArrayList<EPaperArticle> sectionArticles = this.epaperData.getSubCollections().get(i).getArticles();
                        String title = this.epaperData.getSubCollections().get(i).getTitle();
                        // Every sub-collection gets a header row, even one with no articles.
                        EPaperItem item = new EPaperItem();
                        item.setTitle(title);
                        item.setType("header");
                        item.setItem(null);
                        gridItems.add(item);
                        int total = sectionArticles.size();
                        if (sectionArticles.size() > 0) {
                            addItems(sectionArticles, total);
                        }
                    }
                }
            } else {
                // A collection without sub-collections is shown as a flat grid with no headers,
                // and only a non-empty one is checked for the subscription.
                ArrayList<EPaperArticle> epaperItems = epaperData.getArticles();
                if (epaperItems.size() > 0) {
                    subscribeFreeTopic(mTopicArnUrl, epaperItems);
                    int total = epaperItems.size();
                    addItems(epaperItems, total);
                }
            }
            // The adapter, ads and placeholders are set up only while the user-visible hint is
            // true; a page created offscreen sets them up in setUserVisibleHint once shown.
            if (getUserVisibleHint()) {
                try {
                    setupAdapter();
                    loadAds();
                    insertAdPlaceholders();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The getView check comes first, so recyclerView is not touched before onCreateView has
        // run; an adapter that is already set means setup has run, so this happens at most once
        // per view.
        if (isVisibleToUser && getView() != null && recyclerView.getAdapter() == null && epaperData != null) {
            try {
                setupAdapter();
                loadAds();
                insertAdPlaceholders();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Serves gridItems to the grid: the type string of each row selects the layout, and native
     * slots draw their ads from adQueue at bind time.
     */
    public class EPaperAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private FragmentActivity activity;
        private ArrayList<EPaperItem> items;
        private Queue<UnifiedNativeAd> adQueue;
        private String logTag = EPaperAdapter.class.getSimpleName();
        /**
         * Starts at -1 so that position 0 is animated too.
         */
        int lastAnimatedPosition = -1;

        public EPaperAdapter(FragmentActivity activity, ArrayList<EPaperItem> items, Queue<UnifiedNativeAd> adQueue) {
            this.activity = activity;
            this.items = items;
            this.adQueue = adQueue;
        }

        private void animateItem(View view, int position) {
            // Only positions beyond the furthest one animated so far play the animation, so
            // scrolling back up does not replay it.
            if (position > lastAnimatedPosition) {
                ScaleAnimation anim = new ScaleAnimation(
                        0.0f, 1.0f, 0.0f, 1.0f,
                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f
                );
                Random rand = new Random();
                // nextInt(501) gives a duration from 0 to 500 ms inclusive, so each item scales up
                // from its centre at a random speed.
                int randomNum = rand.nextInt((500 - 0) + 1);
                anim.setDuration(randomNum);
                view.startAnimation(anim);
                lastAnimatedPosition = position;
            }
        }


        public class EPaperViewHolder extends RecyclerView.ViewHolder {

            public View root;
            private ImageView imageView;
            private TextView titleView, collectionView;
            private TextView dateView;
            private FancyButton readButton;
            private FrameLayout adContainer;
            private LinearLayout contentLayout;

            /**
             * Only the views of the given type are looked up and the other fields stay null, so
             * bindItem must be given the type the holder was created with.
             */
            public EPaperViewHolder(View v, int viewType) {
                super(v);
                root = v;
                // The read button is hidden here but is still styled and given a click listener in
                // bindItem.
                if (viewType == 2) {
                    dateView = root.findViewById(R.id.date);
                    readButton = root.findViewById(R.id.readButton);
                    readButton.setVisibility(View.GONE);
                    titleView = root.findViewById(R.id.title);
                    imageView = root.findViewById(R.id.iv_latest_vol_image);
                } else if (viewType == 1) {
                    collectionView = root.findViewById(R.id.collectionTV);
                } else if (viewType == 3) {
                    adContainer = root.findViewById(R.id.fl_adplaceholder);
                } else if (viewType == 4 || viewType == 5) {
                    contentLayout = root.findViewById(R.id.linearLayout);
                }
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Matching is case-insensitive; 'value' rows and any unknown type fall through to 2,
            // the article card.
            if (items != null && items.size() > 0 && items.get(position).getType().equalsIgnoreCase("header"))
                return 1;
            else if (items != null && items.size() > 0 && items.get(position).getType().equalsIgnoreCase("nativeADs"))
                return 3;
            else if (items != null && items.size() > 0 && items.get(position).getType().equalsIgnoreCase("bannerADs"))
                return 4;
            else if (items != null && items.size() > 0 && items.get(position).getType().equalsIgnoreCase("topAD"))
                return 5;
            return 2;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            if (viewType == 1) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_subsription_epaper_header, parent, false);
            } else if (viewType == 3) {
                // Native slots use AdViewHolder instead of EPaperViewHolder, which is why
                // onBindViewHolder handles type 3 before casting.
                return new AdViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.ads_image_then_title_card_item, parent, false));
            } else if (viewType == 4 || viewType == 5) {
                // Banner and top ads share the footer layout and its linearLayout container.
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.footer, parent, false);
            } else {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.half_image_view, parent, false);
            }
            return new EPaperViewHolder(view, viewType);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            int itemType = getItemViewType(position);
            if (itemType == 3) {
                SectionStyle nativeAdStyle = AppConfig.peekInstance().designConfig.epaperListing.nativeAdStyle;
                try {
                    Queue<UnifiedNativeAd> mAdQueue = adQueue;
                    // A slot with an ad shows at full width and takes one ad off the queue with
                    // poll, so every bind, including a rebind after scrolling, consumes another
                    // ad.
                    if (adLoader != null && mAdQueue != null && mAdQueue.size() > 0) {
                        AppLog.debug(getAdQueue().size() + " size");
                        holder.itemView.setVisibility(View.VISIBLE);
                        holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
                        animateItem(holder.itemView, position);
                        adLoader.renderAd(EPaperHomeFragment.this.activity, ((AdViewHolder) holder).getAdContainer(), mAdQueue.poll(), false, nativeAdStyle);
                    } else {
                        // With no ad available the slot collapses to zero size and asks for 5
                        // more; when they arrive, onAdsLoaded rebinds the grid so this slot can
                        // show one.
                        holder.itemView.setVisibility(View.GONE);
                        holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
                        adLoader.loadNativeAds(EPaperHomeFragment.this.activity, 5, new NativeAdManager.AdsLoadedListener() {
                            @Override
                            public void onAdsLoaded(Queue<UnifiedNativeAd> adQueue) {
                                setAdQueue(adQueue);
                                try {
                                    EPaperHomeFragment.this.onAdsLoaded(getAdQueue());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, false, true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                bindItem((EPaperViewHolder) holder, items, itemType, position);
            }
        }

        public void bindItem(EPaperViewHolder holder, ArrayList<EPaperItem> items, int type, int position) {
            if (type == 2) {
                // Padding values are raw pixels, not dp.
                holder.root.setPadding(15, 0, 15, 50);
                holder.imageView.setPadding(0, topPadding, 0, 0);
                final EPaperArticle article = items.get(position).getItem();
                // String.replace removes every literal occurrence of the configured prefix, and
                // then of the suffix, wherever it appears in the title.
                String titleText = article.getTitle().replace(com.ralvotor.whitelabel.model.AppConfig.getInstance(getActivity()).prefixTitleToRemove, "");
                titleText = titleText.replace(com.ralvotor.whitelabel.model.AppConfig.getInstance(getActivity()).suffixTitleToRemove, "");
                holder.titleView.setText(titleText);
                holder.dateView.setText(Helper.formatDate(article.getDate()));
                imageUrl = article.getImageUrl();
                holder.imageView.getLayoutParams().width = imageWidth;
                holder.imageView.getLayoutParams().height = imageHeight;
                holder.imageView.requestLayout();
                // The string 'false' is treated like a missing URL, and no image is loaded for it;
                // otherwise Picasso shows the listing placeholder while loading and on error.
                if (!"false".equals(imageUrl) && imageUrl != null && !TextUtils.isEmpty(imageUrl)) {
                    Picasso.with(getActivity())
                            .load(imageUrl)
                            .error(R.drawable.place_holder_epaper_listing)
                            .placeholder(R.drawable.place_holder_epaper_listing)
                            .into(holder.imageView);
                }
                holder.readButton.setBackgroundColor(Color.WHITE);
                holder.readButton.setRadius(4);
                holder.readButton.setBorderWidth(1);
                holder.readButton.setBorderColor(Color.BLACK);
                holder.readButton.setFocusBackgroundColor(Color.parseColor("#dddddd"));
                holder.readButton.setTextColor(Color.BLACK);
                selectedItem = article;
                holder.readButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openPdf(article);
                    }
                });
                // Tapping anywhere on the card opens the article's detail screen, while the read
                // button opens the PDF directly.
                holder.root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Helper.openEPaperDetail(article, activity);
                    }
                });
            } else if (type == 1) {
                // The header's divider view is hidden, and its title is shown at size 16.
                holder.collectionView.setTextSize(16);
                holder.root.findViewById(R.id.view).setVisibility(View.GONE);
                holder.collectionView.setText(items.get(position).getTitle());
            } else if (type == 4) {
                holder.contentLayout.setVisibility(View.GONE);
                // Width and height come from the banner config as strings and are parsed here; the
                // placement name tells the listing banner apart from the top one.
                new AdBannerView(holder.contentLayout, EPaperHomeFragment.this.activity, Integer.parseInt(adConfig.getWidth()), Integer.parseInt(adConfig.getHeight()), "listing-epaper", adConfig.getAdUnitId());
            } else if (type == 5) {
                holder.contentLayout.setVisibility(View.GONE);
                new AdBannerView(holder.contentLayout, EPaperHomeFragment.this.activity, Integer.parseInt(topAdConfig.getWidth()), Integer.parseInt(topAdConfig.getHeight()), "top-epaper", topAdConfig.getAdUnitId(), true);
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * The second argument is ignored; only the queue reference is replaced.
         */
        public void updateAdQueue(Queue<UnifiedNativeAd> adQueue, Object object) {
            this.adQueue = adQueue;
        }
    }

    /**
     * One grid row: headers carry a title and no article, ad placeholders carry neither, and
     * article rows carry the article with an empty title.
     */
    private class EPaperItem {
        String title;
        String type;
        EPaperArticle item;

        public String getTitle() {
            return title;
        }

        public void setItem(EPaperArticle item) {
            this.item = item;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public EPaperArticle getItem() {
            return item;
        }
    }
}
