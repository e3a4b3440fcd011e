/*
 * Turns configured feed data into RecyclerView rows in one of two shapes. In home mode each
 * adapter position is one section, so position i reads sections[i] and feedItems[i]. Otherwise
 * each position is one post of sections[0], with feedItems[0] supplying the section's settings.
 * getItemViewType resolves a FeedConfig for the row, picks a SectionStyle by position and maps it
 * to a view-type integer; onCreateViewHolder inflates that type's layout and onBindViewHolder
 * sends it to a bind method or an external card binder. Setters provide shared state: native ads,
 * poll items, read IDs, filtered sections and a config override. Subclasses receive section clicks
 * through onFeedItemClicked.
 */
package com.ralvotor.whitelabel.mvp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.material.snackbar.Snackbar;
import com.joanzapata.android.iconify.IconDrawable;
import com.joanzapata.android.iconify.Iconify;
import com.ralvotor.whitelabel.Cricket.CricketCardBinder;
import com.ralvotor.whitelabel.FeedActivities.BookmarkManager;
import com.ralvotor.whitelabel.FeedActivities.CustomCategoryActivity;
import com.ralvotor.whitelabel.FeedActivities.ListUtils;
import com.ralvotor.whitelabel.FeedActivities.NotificationHubActivity;
import com.ralvotor.whitelabel.FeedActivities.PopularNewsActivity;
import com.ralvotor.whitelabel.FeedActivities.holders.AdViewHolder;
import com.ralvotor.whitelabel.FeedActivities.holders.FeedViewHolder;
import com.ralvotor.whitelabel.Horoscope.HoroscopeCardBinder;
import com.ralvotor.whitelabel.Horoscope.HoroscopeDetailsActivity;
import com.ralvotor.whitelabel.NewPhotoGallery.PhotoGalleryActivity;
import com.ralvotor.whitelabel.cards.BannerCard;
import com.ralvotor.whitelabel.chittinews.R;
import com.ralvotor.whitelabel.commonActivites.WebViewActivity;
import com.ralvotor.whitelabel.epaper.EpaperCardBinder;
import com.ralvotor.whitelabel.misc.MiscCardBinder;
import com.ralvotor.whitelabel.model.AdConfig;
import com.ralvotor.whitelabel.model.AppConfig;
import com.ralvotor.whitelabel.model.LinkedFeedItem;
import com.ralvotor.whitelabel.model.Post;
import com.ralvotor.whitelabel.model.Section;
import com.ralvotor.whitelabel.model.StoryGroup;
import com.ralvotor.whitelabel.model.config.AdBannerConfig;
import com.ralvotor.whitelabel.model.config.AdItem;
import com.ralvotor.whitelabel.model.config.CategoryRules;
import com.ralvotor.whitelabel.model.config.CustomCategoryItem;
import com.ralvotor.whitelabel.model.config.FeedConfig;
import com.ralvotor.whitelabel.model.config.GradientConfig;
import com.ralvotor.whitelabel.model.config.HeaderStyle;
import com.ralvotor.whitelabel.model.config.ImageGroupItem;
import com.ralvotor.whitelabel.model.config.LinkBannerItem;
import com.ralvotor.whitelabel.model.config.SectionStyle;
import com.ralvotor.whitelabel.model.config.SectionTypeConfig;
import com.ralvotor.whitelabel.other.ads.AdBannerView;
import com.ralvotor.whitelabel.other.helper.Helper;
import com.ralvotor.whitelabel.other.logging.AppLog;
import com.ralvotor.whitelabel.other.utilities.BlurTransform;
import com.ralvotor.whitelabel.other.utilities.NativeAdManager;
import com.ralvotor.whitelabel.other.utilities.PlaceholderTransform;
import com.ralvotor.whitelabel.polls.PollCardBinder;
import com.ralvotor.whitelabel.polls.PollItem;
import com.ralvotor.whitelabel.weather.WeatherCardBinder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Queue;
import java.util.Random;

/**
 * Abstract recyclerview adapter that renders feed sections and post cards.
 */
public abstract class FeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Section metadata parallel to sections: the entry at a section index supplies its type,
     * contentType and categoryId for config lookup. In non-home mode most lookups go through
     * toSectionIndex and only the first entry is read.
     */
    private ArrayList<Section> feedItems;
    /**
     * Selects the row model for the whole adapter: true means one row per section, false means one
     * row per post of the first section. Nearly every index conversion and config lookup branches
     * on this flag.
     */
    private boolean homeMode;
    /**
     * While true, pickDesignConfig drops the top-ad slot shift, the bookmark bar stays hidden on
     * image-then-title cards, and the flag is forwarded to Helper.setupToolbar. It is public and
     * can also be changed through setUpdatePending.
     */
    public boolean updatePending = false;
    /**
     * Post groups shown by the adapter; addPost and removePost edit the first group's post list in
     * place. Row counts come from its size in home mode, or from the size of its first group's
     * posts otherwise.
     */
    private ArrayList<StoryGroup> sections;
    /**
     * Optional narrowed copy of sections, consulted only when a post is tapped: the detail screen
     * then receives the filtered list and a position remapped into it. Displayed rows still come
     * from sections.
     */
    private ArrayList<StoryGroup> filteredSections;

    /**
     * View-type codes shared by getItemViewType, onCreateViewHolder and onBindViewHolder. The
     * codes are not contiguous. Integers read from the home config's type maps are returned as
     * view types unchanged, so they only get a layout if they equal one of these codes.
     */
    private static final int FEED_ITEM_SPACER = 0;
    private static final int FEED_ITEM_NEWS_SECTION = 1;
    private static final int FEED_ITEM_CATEGORY_SECTION = 42;
    private static final int FEED_ITEM_LIVE_SECTION = 2;
    private static final int FEED_ITEM_IMAGETHENTITLE_CARD = 3;
    private static final int FEED_ITEM_TITLETHENIMAGE_CARD = 4;
    private static final int FEED_ITEM_TITLEONIMAGE_CARD = 5;
    private static final int FEED_ITEM_TITLEONIMAGE_GRAD_CARD = 11;
    private static final int FEED_ITEM_BANNER_CARD = 6;
    private static final int FEED_ITEM_BANNER_CARD_BANNER = 24;
    private static final int FEED_ITEM_RIGHTIMAGE_BANNER_CARD = 7;
    private static final int FEED_ITEM_MOVIE_REVIEW_CARD = 36;
    private static final int FEED_ITEM_IMAGETHENTITLE_ADS_CARD = 38;
    private static final int FEED_ITEM_RIGHTIMAGE_ADS_BANNER_CARD = 40;
    private static final int FEED_ITEM_BANNER_ADS_CARD = 39;
    private static final int FEED_ITEM_TITLETHENIMAGE_ADS_CARD = 41;
    /**
     * Returned for the position equal to the row count and for a non-home list whose first group
     * has no posts; it inflates the bottom progress layout and has no bind branch.
     */
    private static final int FEED_ITEM_FOOTER = -1;
    private static final int FEED_ITEM_BANNER = 22;
    private static final int FEED_ITEM_DOUBLEIMAGECARD = 23;
    private static final int FEED_ITEM_WEATHER = 25;
    private static final int FEED_ITEM_HOROSCOPE = 26;
    private static final int FEED_ITEM_TOP_BANNER_AD = 28;
    private static final int FEED_ITEM_LISTING_BANNER_AD = 31;
    private static final int FEED_ITEM_EPAPERCARD = 32;
    private static final int FEED_ITEM_CRICKET = 29;
    private static final int FEED_ITEM_MISC = 30;
    private static final int FEED_ITEM_FABRICATION = 44;
    private static final int FEED_ITEM_POLL = 37;
    private static final int FEED_ITEM_POLL_CARD = 34;
    private static final int FEED_ITEM_ZOOM_IN_CAROUSEL = 35;
    private static final int FEED_ITEM_ZOOM_IN_CAROUSEL_MY_FEED = 43;

    /**
     * Passed unchanged to every Helper.openPostDetail call so the detail screen knows which source
     * the list came from; set through setSourceIndex.
     */
    public int sourceIndex;
    /**
     * Per-position cache of section posts, handed whole to the carousel and section binders
     * together with their position. A missing or empty entry makes those binders receive
     * hidden=true. getSectionItems exposes the map and clearSectionItems empties it.
     */
    HashMap<Integer, ArrayList<Post>> sectionItems = new HashMap<>();
    HashMap<Integer, Boolean> sectionLoaded = new HashMap<>();
    private BookmarkManager bookmarkManager;
    private boolean showReadState;
    private boolean adsEnabled;
    private boolean showInlineButton;
    private Activity activity;
    private boolean splitLayout;
    private String weatherCity;
    private ArrayList<PollItem> pollItems;
    /**
     * When non-null, resolveSectionConfig returns this config for every index. pickDesignConfig
     * also skips its top-ad slot shift whenever this is set.
     */
    private FeedConfig sectionConfigOverride;
    /**
     * Ads are taken from the head with poll, one per ad row bind, so rebinding the same row after
     * scrolling uses up another ad. An empty or null queue collapses the row instead.
     */
    private Queue<UnifiedNativeAd> nativeAdQueue;
    AdsExhaustedListener listener;
    private NativeAdManager adLoader;
    private LinearLayout headerLayout;
    private WindowManager windowManager;

    /*
     * last adapter position that played the entrance animation
     * */
    int lastAnimatedPosition = -1;
    /**
     * IDs of posts already read, passed to Helper.applyReadState for card styling and to
     * horizontal sections before they bind; setAllReadIds replaces the whole list.
     */
    private ArrayList<String> allReadIds = new ArrayList<>();

    /**
     * This constructor does not create a BookmarkManager or read the ad configs, so topAdConfig
     * and bannerConfig stay null. Top and listing banner rows then bind nothing, and any bookmark
     * call reaches bindBookmarkAction's exception handler.
     */
    public FeedAdapter(ArrayList<StoryGroup> sections, boolean homeMode, ArrayList<Section> items, Activity activity) {
        this.sections = sections;
        this.homeMode = homeMode;
        // clone makes a shallow copy: adding or removing sections in the caller's list later does
        // not change this adapter's metadata, but the Section objects themselves are shared. items
        // must be non-null or the clone call throws.
        this.feedItems = (ArrayList<Section>) items.clone();
        this.activity = activity;
    }

    /**
     * The full constructor: it also gets the BookmarkManager and reads the top banner and listing
     * banner configs from AppConfig.peekInstance().
     */
    public FeedAdapter(ArrayList<StoryGroup> sections, boolean homeMode, ArrayList<Section> items, Activity activity, boolean splitLayout) {
        this.sections = sections;
        this.homeMode = homeMode;
        this.splitLayout=splitLayout;
        this.feedItems = (ArrayList<Section>) items.clone();
        this.activity = activity;
        bookmarkManager = BookmarkManager.getInstance(activity);
        if (topAdConfig == null) {
            try {
                // The chain walks several nested config objects. Any exception along it, such as a
                // missing intermediate object, is printed and leaves the field null, and that null
                // silently disables the matching banner rows.
                topAdConfig = AppConfig.peekInstance().featureConfig.featureFlags.bannerAds.topAd;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        if (bannerConfig == null) {
            try {
                bannerConfig = AppConfig.peekInstance().featureConfig.featureFlags.bannerAdConfig;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Each row's view type is computed again with getItemViewType, and the row goes to the branch
     * for that type. The casts to FeedViewHolder or AdViewHolder hold because onCreateViewHolder
     * built this holder for the same type code. Types with no branch, such as the footer, are left
     * as inflated.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int i) {
        int viewType = getItemViewType(i);

        AppLog.log(viewType + " view type");
        if (viewType == FEED_ITEM_SPACER) {
            bindHeaderSpacer(i, (FeedViewHolder) viewHolder);
        } else if (viewType == FEED_ITEM_NEWS_SECTION) {
            bindNewsSection(i, (FeedViewHolder) viewHolder);
        } else if (viewType == FEED_ITEM_CATEGORY_SECTION) {
            bindCategorySection(i, (FeedViewHolder) viewHolder);
        } else if (viewType == FEED_ITEM_LIVE_SECTION) {
            bindLiveSection(i, (FeedViewHolder) viewHolder);
        } else if (viewType == FEED_ITEM_ZOOM_IN_CAROUSEL || viewType == FEED_ITEM_ZOOM_IN_CAROUSEL_MY_FEED) {
            bindSectionCarousel(i, (FeedViewHolder) viewHolder, viewType);
        } else if (viewType == FEED_ITEM_IMAGETHENTITLE_CARD
                || viewType == FEED_ITEM_TITLETHENIMAGE_CARD
                || viewType == FEED_ITEM_TITLEONIMAGE_CARD
                || viewType == FEED_ITEM_TITLEONIMAGE_GRAD_CARD
                || viewType == FEED_ITEM_BANNER_CARD
                || viewType == FEED_ITEM_RIGHTIMAGE_BANNER_CARD) {
            bindCardItem((FeedViewHolder) viewHolder, i, viewType);
        } else if (viewType == FEED_ITEM_BANNER) {
            bindBannerCard(i, (FeedViewHolder) viewHolder);
        } else if (viewType == FEED_ITEM_DOUBLEIMAGECARD) {
            bindDoubleLayout(i, (FeedViewHolder) viewHolder);
        } else if (viewType == FEED_ITEM_IMAGETHENTITLE_ADS_CARD
                || viewType == FEED_ITEM_BANNER_ADS_CARD
                || viewType == FEED_ITEM_RIGHTIMAGE_ADS_BANNER_CARD
                || viewType == FEED_ITEM_TITLETHENIMAGE_ADS_CARD) {
            getFeedItemAt(i);
            SectionStyle adsStyle;
            FeedConfig config = null;
            // Slot passed to pickDesignConfig for the ad style. In home mode slot 0 asks for the
            // first-item style. Traced through pickDesignConfig, slot 4 lies outside the
            // first-item slot (0 or 1) and the split slots (1 to 3), and slot 2 reaches the split
            // style only when splitItemStyle exists. In non-home mode both choices therefore end
            // on defaultStyle.
            int stylePosition = 2;
            if (homeMode) {
                config = resolveSectionConfig(i);
                stylePosition = 0;
            } else {
                config = resolveSectionConfig(0);
                if (config.splitItemStyle != null) {
                    stylePosition = 4;
                }
            }
            // With no resolved config the ad uses the news feed's first-item style, so an ad row
            // always has some SectionStyle to render against.
            adsStyle = config != null ? pickDesignConfig(stylePosition, config, false) : AppConfig.peekInstance().designConfig.newsFeedConfig.firstItemStyle;
            try {
                Queue<UnifiedNativeAd> adQueue = nativeAdQueue;
                adLoader = new NativeAdManager();
                // An empty or missing queue turns the row into a zero-size, GONE view so it leaves
                // no gap, and notifies the listener on every such bind. The listener can then load
                // more ads and refresh.
                if (adLoader == null || adQueue == null || adQueue.size() <= 0) {
                    viewHolder.itemView.setVisibility(View.GONE);
                    viewHolder.itemView.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
                    if (listener != null) {
                        listener.onAdsExhausted();
                    }
                } else {
                    // Size and visibility are restored explicitly because this recycled holder may
                    // have been collapsed on an earlier bind when ads were exhausted.
                    viewHolder.itemView.setVisibility(View.VISIBLE);
                    viewHolder.itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
                    animateEntrance(viewHolder.itemView, i);
                    // Consumes one ad from the head of the queue and renders it into the holder's
                    // ad view with the chosen style.
                    adLoader.renderAd(activity, ((AdViewHolder) viewHolder).getAdView(), adQueue.poll(), false, adsStyle);
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if (viewType == FEED_ITEM_LISTING_BANNER_AD) {
            // Listing banner width and height are stored as strings and parsed with
            // Integer.parseInt. A null banner config leaves the footer layout empty.
            if (bannerConfig != null) {
                new AdBannerView(((FeedViewHolder) viewHolder).bannerAdContainer, activity,
                        Integer.parseInt(bannerConfig.getWidth()), Integer.parseInt(bannerConfig.getHeight()),
                        "listing", bannerConfig.getAdUnitId());
            }
        } else if (viewType == FEED_ITEM_TOP_BANNER_AD) {
            // The top banner is created only when its config exists and reports enabled; otherwise
            // the row keeps its empty footer layout.
            if (topAdConfig != null && topAdConfig.isEnabled()) {
                Log.d("Main Adapter", "Top Ad: ");
                new AdBannerView(((FeedViewHolder) viewHolder).topAdContainer, activity,
                        Integer.parseInt(topAdConfig.getWidth()), Integer.parseInt(topAdConfig.getHeight()),
                        "Banner-top", topAdConfig.getAdUnitId());
            }
        } else if (viewType == FEED_ITEM_WEATHER) {
            try {
                // A city passed through setCity wins. Otherwise the city saved under the weather
                // binder's preference key is read once and cached in this field for later binds.
                // Any failure while binding is printed and leaves the card unfilled.
                if (weatherCity == null || TextUtils.isEmpty(weatherCity)) {
                    weatherCity = Helper.readPreference(activity, WeatherCardBinder.class.getName(), "CITY");
                }
                Section feedItem = feedItems.get(toSectionIndex(i));
                new WeatherCardBinder(activity).bind(viewHolder.itemView, weatherCity, feedItem);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if (viewType == FEED_ITEM_HOROSCOPE) {
            // Reads sections by raw position and takes the config straight from the StoryGroup,
            // bypassing resolveSectionConfig.
            StoryGroup section = sections.get(i);
            section.getSection();
            FeedConfig config = section.getSectionConfig();
            new HoroscopeCardBinder(activity).bind(viewHolder.itemView, config);
        } else if (viewType == FEED_ITEM_POLL_CARD) {
            Section feedItem = feedItems.get(toSectionIndex(i));
            ArrayList<PollItem> polls;
            // In a post list the polls come from the post at this position in the first group. In
            // home mode they come from the list set through setPollItems, which may be null.
            if (!homeMode) {
                Post post = sections.get(0).getPosts().get(i);
                polls = post.getPolls();
                AppLog.error("poll_list", "position- " + i + " title-" + post.title);
            } else {
                polls = pollItems;
            }
            if (polls != null)
                AppLog.error("poll_list", "position- " + i + " polllist-" + polls.toString());
            new PollCardBinder(activity).bind(viewHolder.itemView, feedItem, polls);
        } else if (viewType == FEED_ITEM_FABRICATION) {
            Section feedItem = feedItems.get(toSectionIndex(i));
            new FabricationSectionPresenter(activity).show(viewHolder.itemView, feedItem);
        } else if (viewType == FEED_ITEM_CRICKET) {
            Section feedItem = feedItems.get(toSectionIndex(i));
            new CricketCardBinder(activity).bind(viewHolder.itemView, feedItem);
        } else if (viewType == FEED_ITEM_EPAPERCARD) {
            Section feedItem = feedItems.get(toSectionIndex(i));
            new EpaperCardBinder(activity).bind(viewHolder.itemView, feedItem);
        } else if (viewType == FEED_ITEM_MISC) {
            Section feedItem = feedItems.get(toSectionIndex(i));
            new MiscCardBinder(activity).bind(viewHolder.itemView, feedItem);
        } else if (viewType == FEED_ITEM_BANNER_CARD_BANNER) {
            // BannerCard receives the whole metadata list plus the section index, not a single
            // item.
            new BannerCard(activity).bind(viewHolder.itemView, toSectionIndex(i), feedItems);
        } else if (viewType == FEED_ITEM_MOVIE_REVIEW_CARD) {
            bindMovieReviewCard((FeedViewHolder) viewHolder, i);
        } else if (viewType == FEED_ITEM_POLL) {
            bindPollSection((FeedViewHolder) viewHolder, i);
        }
    }


    /**
     * Resolves the row's view type. The config override is tried first, then resolveSectionConfig.
     * In home mode the feed type or section type is looked up in the config's integer maps. In
     * post mode the post's type and the positional SectionStyle select a card type.
     */
    @Override
    public int getItemViewType(int i) {
        // A position equal to the row count from countVisibleSections is classed as the footer.
        if (i == countVisibleSections()) {
            return FEED_ITEM_FOOTER;
        }
        int sectionIndex = toSectionIndex(i);

        Section feedItem;
        String feedItemType;
        FeedConfig sectionConfig = sectionConfigOverride;
        if (sectionConfig == null) {
            sectionConfig = resolveSectionConfig(sectionIndex);
        }
        feedItem = feedItems.get(sectionIndex);
        feedItemType = feedItem.type;

        String sectionType = sectionConfig != null ? sectionConfig.type : null;

        // Both maps come from the home config. The integers they hold are returned as view types
        // unchanged, and a missing key gives 0, which is the spacer/header type.
        HashMap<String, Integer> viewTypeForType = AppConfig.getInstance(activity).designConfig.homeConfig.getViewTypesByFeedType();
        HashMap<String, Integer> viewTypeForSection = AppConfig.getInstance(activity).designConfig.homeConfig.getViewTypesBySectionType();

        int type = 0;
        // The feed type comes from the StoryGroup's own Section and falls back to the metadata
        // entry's type. The section type is taken from the StoryGroup's config, replacing the one
        // resolved above.
        if (homeMode) {
            StoryGroup section = sections.get(i);
            Section groupItem = section.getSection();
            FeedConfig config = section.getSectionConfig();
            sectionType = config != null ? config.type : null;
            String feedType = groupItem != null ? groupItem.type : null;

            if (feedType == null) {
                feedType = feedItemType;
            }
            AppLog.debug("main-adapter", "section type in home- " + feedType);
            // category_detail sections use the by-section-type map, except blocklist sections,
            // which use the by-feed-type map. For example, a category_detail section whose config
            // type is absent from the section map gets 0 and renders as a header spacer.
            if (feedType.equalsIgnoreCase("category_detail")) {

                if (sectionType != null && sectionType.equalsIgnoreCase("blocklist")) {
                    Integer vt = viewTypeForType.get(feedType);
                    type = vt != null ? vt : 0;
                } else {
                    Integer predefinedViewType = viewTypeForSection.get(sectionType);
                    type = predefinedViewType != null ? predefinedViewType : 0;
                }
            } else {
                AppLog.debug("main-adapter", "section type in home- " + viewTypeForType.get(feedType) + " sectionType - " + feedType);

                // A native-ad section styles itself from slot 0 of the resolved config and maps
                // that layout to an ad card type. Other feed types are looked up in the
                // by-feed-type map, and an unknown type becomes 0.
                if (feedType != null && feedType.equalsIgnoreCase("nativead")) {
                    SectionStyle nativeSectionStyle = sectionConfig != null ? pickDesignConfig(0, sectionConfig, false) : AppConfig.peekInstance().designConfig.newsFeedConfig.firstItemStyle;
                    type = resolveAdViewType(nativeSectionStyle);
                } else {
                    Integer vt = viewTypeForType.get(feedType);
                    type = vt != null ? vt : 0;
                }
            }
        } else {

            // Null or empty posts in the first group make every row a footer.
            if (sections.get(sectionIndex).getPosts() == null || sections.get(sectionIndex).getPosts().size() < 1) {
                return FEED_ITEM_FOOTER;
            }

            if (homeMode) {
                int itemPosition = i - countRowsBefore(sectionIndex) - 1;

                if (feedItemType.equalsIgnoreCase("category_detail")) {
                    Integer predefinedViewType = viewTypeForSection != null ? viewTypeForSection.get(sectionType) : null;
                    type = resolveViewType(sectionIndex, sectionConfig, itemPosition, predefinedViewType);
                } else {
                    Integer vt = viewTypeForType.get(feedItemType);
                    type = vt != null ? vt : 0;
                }
            } else {
                // In a post list the section type's predefined view type wins when present;
                // otherwise each post's position and type pick a card through resolveViewType.
                Integer predefinedViewType = viewTypeForSection != null ? viewTypeForSection.get(sectionType) : null;
                type = resolveViewType(sectionIndex, sectionConfig, i, predefinedViewType);
            }
        }

        return type;
    }

    /**
     * Inflates one layout per view type. Some types share a layout: the two title-on-image types,
     * the two zoom carousels, and the two banner-ad types, which both use the footer container.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        switch (i) {
            case FEED_ITEM_FOOTER:
                return new FeedViewHolder(activity, LayoutInflater.from(viewGroup.getContext()).
                        inflate(R.layout.custom_bottom_progressbar, viewGroup, false), i);
            case FEED_ITEM_SPACER:
                return new FeedViewHolder(activity, LayoutInflater.from(viewGroup.getContext()).
                        inflate(R.layout.section_header, viewGroup, false), i);
            case FEED_ITEM_LIVE_SECTION:
                return new FeedViewHolder(activity, LayoutInflater.from(viewGroup.getContext()).
                        inflate(R.layout.section_horizontal_scroll_layout, viewGroup, false), i);
            case FEED_ITEM_IMAGETHENTITLE_CARD:
                return new FeedViewHolder(activity, LayoutInflater.from(viewGroup.getContext()).
                        inflate(R.layout.image_then_title_card_item, viewGroup, false), i);
            case FEED_ITEM_TITLETHENIMAGE_CARD:
                return new FeedViewHolder(activity, LayoutInflater.from(viewGroup.getContext()).
                        inflate(R.layout.title_then_image, viewGroup, false), i);
            case FEED_ITEM_TITLEONIMAGE_CARD:
                return new FeedViewHolder(activity, LayoutInflater.from(viewGroup.getContext()).
                        inflate(R.layout.title_on_image_grad, viewGroup, false), i);
            case FEED_ITEM_TITLEONIMAGE_GRAD_CARD:
                return new FeedViewHolder(activity, LayoutInflater.from(viewGroup.getContext()).
                        inflate(R.layout.title_on_image_grad, viewGroup, false), i);
            case FEED_ITEM_BANNER_CARD:
                return new FeedViewHolder(activity, LayoutInflater.from(viewGroup.getContext()).
                        inflate(R.layout.banner_card, viewGroup, false), i);
            case FEED_ITEM_RIGHTIMAGE_BANNER_CARD:
                return new FeedViewHolder(activity, LayoutInflater.from(viewGroup.getContext()).
                        inflate(R.layout.rightimage_banner_card, viewGroup, false), i);
            case FEED_ITEM_MOVIE_REVIEW_CARD:
                return new FeedViewHolder(activity, LayoutInflater.from(viewGroup.getContext()).
                        inflate(R.layout.movie_review_card, viewGroup, false), i);
            // Native-ad types get an AdViewHolder, which the ad bind branch casts to; every other
            // type gets a FeedViewHolder carrying the activity and view type.
            case FEED_ITEM_BANNER_ADS_CARD:
                return new AdViewHolder(LayoutInflater.from(viewGroup.getContext()).
                        inflate(R.layout.ads_banner_card, viewGroup, false));
            case FEED_ITEM_RIGHTIMAGE_ADS_BANNER_CARD:
                return new AdViewHolder(LayoutInflater.from(viewGroup.getContext()).
                        inflate(R.layout.ads_rightimage_banner_card, viewGroup, false));
            case FEED_ITEM_TITLETHENIMAGE_ADS_CARD:
                return new AdViewHolder(LayoutInflater.from(viewGroup.getContext()).
                        inflate(R.layout.ads_title_then_image, viewGroup, false));
            case FEED_ITEM_IMAGETHENTITLE_ADS_CARD:
                return new AdViewHolder(LayoutInflater.from(viewGroup.getContext()).
                        inflate(R.layout.ads_image_then_title_card_item, viewGroup, false));
            case FEED_ITEM_NEWS_SECTION:
                return new FeedViewHolder(activity, LayoutInflater.from(viewGroup.getContext()).
                        inflate(R.layout.section_carousal_layout, viewGroup, false), i);
            case FEED_ITEM_CATEGORY_SECTION:
                return new FeedViewHolder(activity, LayoutInflater.from(viewGroup.getContext()).
                        inflate(R.layout.section_carousal_layout_my_feed, viewGroup, false), i);
            case FEED_ITEM_FABRICATION:
                return new FeedViewHolder(activity, LayoutInflater.from(viewGroup.getContext()).
                        inflate(R.layout.frag_fabrication_layout, viewGroup, false), i);
            case FEED_ITEM_EPAPERCARD:
                return new FeedViewHolder(activity, LayoutInflater.from(viewGroup.getContext()).
                        inflate(R.layout.frag_epaper_collection, viewGroup, false), i);
            case FEED_ITEM_MISC:
                return new FeedViewHolder(activity, LayoutInflater.from(viewGroup.getContext()).
                        inflate(R.layout.custom_miscellaneous_layout, viewGroup, false), i);
            case FEED_ITEM_CRICKET:
                return new FeedViewHolder(activity, LayoutInflater.from(viewGroup.getContext()).
                        inflate(R.layout.frag_cricket, viewGroup, false), i);
            case FEED_ITEM_HOROSCOPE:
                return new FeedViewHolder(activity, LayoutInflater.from(viewGroup.getContext()).
                        inflate(R.layout.frag_horoscope, viewGroup, false), i);
            case FEED_ITEM_WEATHER:
                return new FeedViewHolder(activity, LayoutInflater.from(viewGroup.getContext()).
                        inflate(R.layout.frag_weather, viewGroup, false), i);
            case FEED_ITEM_TOP_BANNER_AD:
                return new FeedViewHolder(activity, LayoutInflater.from(viewGroup.getContext()).
                        inflate(R.layout.footer, viewGroup, false), i);
            case FEED_ITEM_LISTING_BANNER_AD:
                return new FeedViewHolder(activity, LayoutInflater.from(viewGroup.getContext()).
                        inflate(R.layout.footer, viewGroup, false), i);
            case FEED_ITEM_BANNER_CARD_BANNER:
                return new FeedViewHolder(activity, LayoutInflater.from(viewGroup.getContext()).
                        inflate(R.layout.webview_card, viewGroup, false), i);
            case FEED_ITEM_DOUBLEIMAGECARD:
                return new FeedViewHolder(activity, LayoutInflater.from(viewGroup.getContext()).
                        inflate(R.layout.custom_double_layout, viewGroup, false), i);
            case FEED_ITEM_BANNER:
                return new FeedViewHolder(activity, LayoutInflater.from(viewGroup.getContext()).
                        inflate(R.layout.item_banner, viewGroup, false), i);
            case FEED_ITEM_POLL:
                return new FeedViewHolder(activity, LayoutInflater.from(viewGroup.getContext()).
                        inflate(R.layout.feedfragmentview_for_adapter, viewGroup, false), i);
            case FEED_ITEM_POLL_CARD:
                return new FeedViewHolder(activity, LayoutInflater.from(viewGroup.getContext()).
                        inflate(R.layout.frag_polls, viewGroup, false), i);
            case FEED_ITEM_ZOOM_IN_CAROUSEL_MY_FEED:
                return new FeedViewHolder(activity, LayoutInflater.from(viewGroup.getContext()).
                        inflate(R.layout.section_zoom_in_carousal, viewGroup, false), i);
            case FEED_ITEM_ZOOM_IN_CAROUSEL:
                return new FeedViewHolder(activity, LayoutInflater.from(viewGroup.getContext()).
                        inflate(R.layout.section_zoom_in_carousal, viewGroup, false), i);
            // Any other integer, including an unexpected value from the config maps, is logged and
            // gets no holder.
            default:
                AppLog.error("mainadapter-", "viewa type- " + i);
                return null;
        }
    }


    @Override
    public int getItemCount() {
        return countVisibleSections();
    }


    /**
     * Binds a full-width banner whose height follows an aspect ratio. Only LinkBannerItem,
     * CustomCategoryItem and AdItem entries are treated as linked destinations; other sections
     * still get a click handler with a null destination.
     */
    private void bindBannerCard(int i, FeedViewHolder feedViewHolder) {
        if (homeMode) {
            i = toSectionIndex(i);
        }

        final Section feedItem = feedItems.get(i);
        LinkedFeedItem destinationItem = null;

        // Only these three kinds carry the link URL, image URL, margins and aspect ratio read
        // below.
        if (feedItem instanceof LinkBannerItem
                || feedItem instanceof CustomCategoryItem
                || feedItem instanceof AdItem) {
            destinationItem = (LinkedFeedItem) feedItem;
        }
        final LinkedFeedItem finalDestinationItem = destinationItem;

        feedViewHolder.cardView.setOnClickListener(v -> openFeedDestination(feedItem, finalDestinationItem, v));

        if (destinationItem != null) {
            DisplayMetrics displayMetrics = Helper.getDisplayMetrics(activity);
            int width = displayMetrics.widthPixels;
            // The ratio is "width,height" text with a 16,9 default. Both numbers go through the
            // same dpToPx call, so their ratio is kept.
            String aspectRatio = Helper.isValidString(destinationItem.aspectRatio) ? destinationItem.aspectRatio : "16,9";
            String[] aspectRatioValues = aspectRatio.split(",");

            double currentHeight = Helper.dpToPx(activity, Float.parseFloat(aspectRatioValues[1]));
            double currentWidth = Helper.dpToPx(activity, Float.parseFloat(aspectRatioValues[0]));

            // Margins are left, top, right, bottom. For example, a 1080 px screen with left and
            // right margins of 16 leaves 1048 px, and 16,9 then gives a height of 1048 × 9 / 16 ≈
            // 589 px.
            double availableWidth = width - (destinationItem.margins[0] + destinationItem.margins[2]);
            double calculatedHeight = availableWidth * (currentHeight / currentWidth);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) feedViewHolder.cardView.getLayoutParams();
            params.setMargins((int) destinationItem.margins[0], (int) destinationItem.margins[1], (int) destinationItem.margins[2], (int) destinationItem.margins[3]);

            int minHeight = feedViewHolder.cardView.getMinimumHeight();
            // The computed height never drops below the card's minimum height.
            params.height = calculatedHeight > minHeight ? (int) calculatedHeight : minHeight;

            // No image is requested for a null or empty URL, so the view keeps whatever drawable
            // it already shows.
            if (destinationItem.imageUrl != null
                    && !TextUtils.isEmpty(destinationItem.imageUrl)) {
                Picasso.with(activity).
                        load(destinationItem.imageUrl).into(feedViewHolder.imageView);
            }
        }

    }

    /**
     * Binds a movie review card: title, genre, director, cast, rating, release date, poster and
     * two shadow panels, all styled from the card's SectionStyle.
     */
    private void bindMovieReviewCard(FeedViewHolder feedViewHolder, int position) {
        int indexOfSection = toSectionIndex(position);
        int indexInSection;
        Post post;

        // In home mode a section row shows only that section's first post. In a post list the row
        // position is also the post index in the first group.
        if (homeMode) {
            position = toSectionIndex(position);
            indexOfSection = position;
            indexInSection = 0;
            post = sections.get(indexOfSection).getPosts().get(0);
        } else {
            indexInSection = position;
            post = sections.get(indexOfSection).getPosts().get(position);
        }

        FeedConfig sectionConfig = sectionConfigOverride;

        if (sectionConfig == null) {
            sectionConfig = resolveSectionConfig(indexOfSection);
        }

        // isMoreCategory is true, so this card can get the first-item style or the default style
        // but never the split style.
        SectionStyle cardConfig = pickDesignConfig(indexInSection, sectionConfig, true);

        // A movie title takes precedence over the general title. Each optional field below is
        // hidden when empty, so a recycled holder never shows the previous movie's text.
        String title = Helper.isValidString(post.movieTitle) ? post.movieTitle : post.title;
        feedViewHolder.movieTitle.setText(title);
        feedViewHolder.movieTitle.setTextColor(Color.parseColor(cardConfig.titleColor));
        feedViewHolder.movieTitle.setTextSize(cardConfig.titleTextSize);

        // Colors are parsed with Color.parseColor, which throws IllegalArgumentException on
        // malformed color text.
        if (Helper.isValidString(post.genre)) {
            feedViewHolder.movieGenre.setVisibility(View.VISIBLE);
            feedViewHolder.movieGenre.setText(post.genre);
            feedViewHolder.movieGenre.setTextColor(Color.parseColor(cardConfig.categoryColor));
            feedViewHolder.movieGenre.setTextSize(cardConfig.categoryTextSize);
        } else {
            feedViewHolder.movieGenre.setVisibility(View.GONE);
        }


        if (Helper.isValidString(post.director)) {
            feedViewHolder.movieDirector.setVisibility(View.VISIBLE);
            feedViewHolder.movieDirector.setText("Director : " + post.director);
            feedViewHolder.movieDirector.setTextColor(Color.parseColor(cardConfig.categoryColor));
            feedViewHolder.movieDirector.setTextSize(cardConfig.categoryTextSize);
        } else {
            feedViewHolder.movieDirector.setVisibility(View.GONE);
        }

        if (Helper.isValidString(post.cast)) {
            feedViewHolder.movieCast.setVisibility(View.VISIBLE);
            feedViewHolder.movieCast.setText("Cast : " + post.cast);
            feedViewHolder.movieCast.setTextColor(Color.parseColor(cardConfig.categoryColor));
            feedViewHolder.movieCast.setTextSize(cardConfig.categoryTextSize);
        } else {
            feedViewHolder.movieCast.setVisibility(View.GONE);
        }

        if (Helper.isValidString(post.rating) && Helper.isValidString(post.maxRating)) {
            feedViewHolder.movieRating.setVisibility(View.VISIBLE);
            feedViewHolder.movieRating.setText(post.rating + "/" + post.maxRating);
            feedViewHolder.movieRating.setTextColor(Color.parseColor(cardConfig.ratingColor));
            feedViewHolder.movieRating.setTextSize(cardConfig.descriptionTextSize);
        } else {
            feedViewHolder.movieRating.setVisibility(View.GONE);
        }

        if (Helper.isValidString(post.releaseDate)) {
            feedViewHolder.movieReleaseDate.setVisibility(View.VISIBLE);
            feedViewHolder.movieReleaseDate.setText(Helper.formatDate(post.releaseDate, "dd-MM-yyyy"));
            feedViewHolder.movieReleaseDate.setTextColor(Color.parseColor(cardConfig.dateColor));
            feedViewHolder.movieReleaseDate.setTextSize(cardConfig.dateTextSize);
        } else {
            feedViewHolder.movieReleaseDate.setVisibility(View.GONE);
        }

        feedViewHolder.movieBackground.setBackgroundColor(Color.parseColor(cardConfig.backgroundColor));
        ViewGroup.LayoutParams params = feedViewHolder.movieContainer.getLayoutParams();
        params.height = (int) cardConfig.height;
        feedViewHolder.movieContainer.setLayoutParams(params);

        params = feedViewHolder.posterShadow.getLayoutParams();
        // The poster width keeps a 47:70 ratio to the card height; for example a 350 px card gets
        // a 235 px wide poster.
        params.width = (int) (cardConfig.height * 47.0F) / 70;
        feedViewHolder.posterShadow.setLayoutParams(params);

        feedViewHolder.posterShadow.setShadowRadius(cardConfig.shadowRadius);
        feedViewHolder.detailsShadow.setShadowRadius(cardConfig.shadowRadius);

        feedViewHolder.posterShadow.setCornerRadius(cardConfig.posterCornerRadii[0], cardConfig.posterCornerRadii[1], cardConfig.posterCornerRadii[2], cardConfig.posterCornerRadii[3]);
        feedViewHolder.detailsShadow.setCornerRadius(cardConfig.detailsCornerRadii[0], cardConfig.detailsCornerRadii[1], cardConfig.detailsCornerRadii[2], cardConfig.detailsCornerRadii[3]);

        // The poster shadow takes the left, top and bottom margins, and the details shadow takes
        // top, right and bottom. Their inner sides are zero, so the two panels meet with no gap.
        feedViewHolder.posterShadow.setShadowMargin((int) cardConfig.margins[0], (int) cardConfig.margins[1], 0, (int) cardConfig.margins[3]);
        feedViewHolder.detailsShadow.setShadowMargin(0, (int) cardConfig.margins[1], (int) cardConfig.margins[2], (int) cardConfig.margins[3]);

        // The thumbnail is preferred for the poster and the full image is the fallback; with
        // neither, the square placeholder drawable is set directly.
        String imageUrl = Helper.isValidString(post.thumbnailUrl) ? post.thumbnailUrl : post.imageUrl;
        if (Helper.isValidString(imageUrl)) {
            Picasso.with(activity).
                    load(imageUrl).placeholder(R.drawable.placeholder_default_image_square).into(feedViewHolder.posterImage);
        } else {
            feedViewHolder.posterImage.setImageDrawable(activity.getResources().
                    getDrawable(R.drawable.placeholder_default_image_square));
        }

        setItemClickHandler(feedViewHolder.itemView,
                post,
                indexOfSection,
                indexInSection);

    }

    /**
     * Binds the standard news card layouts: container geometry and colors, divider, list marker,
     * texts, image, badges, metadata, actions, click handling, read state and toolbar.
     */
    private void bindCardItem(FeedViewHolder feedViewHolder, int i, int viewType) {
        Post post;
        int sectionIndex = 0;
        int itemIndex = i;
        // In home mode the row is a section and shows its first post at item index 0. In a post
        // list the row is post i of the first group, with section index 0.
        if (homeMode) {
            sectionIndex = toSectionIndex(i);
            itemIndex = 0;
            post = sections.get(sectionIndex).getPosts().get(itemIndex);
        } else {
            post = sections.get(0).getPosts().get(i);
        }
        FeedConfig sectionConfig = resolveSectionConfig(sectionIndex);
        SectionStyle cardConfig = pickDesignConfig(itemIndex, sectionConfig, false);

        // -2 equals ViewGroup.LayoutParams.WRAP_CONTENT. Banner layouts instead get a fixed
        // height, the larger of the configured height and the card's minimum height.
        int calculatedHeight = -2;
        boolean isVideo = false;
        if (cardConfig.layoutType.equalsIgnoreCase("banner")
                || cardConfig.layoutType.equalsIgnoreCase("leftImageBanner")
                || cardConfig.layoutType.equalsIgnoreCase("rightImageBanner")) {
            int minHeight = feedViewHolder.cardView.getMinimumHeight();
            calculatedHeight = (int) cardConfig.height > minHeight ? (int) cardConfig.height : minHeight;
        } else {
            Section feedItem = getFeedItemAt(i);
            // Only non-banner layouts check whether the row's section has the "videos" content
            // type; the result is passed to Helper.setPlayIcon.
            isVideo = feedItem != null && Helper.isValidString(feedItem.contentType)
                    && feedItem.contentType.equalsIgnoreCase("videos");
        }
        feedViewHolder.cardView.setCardBackgroundColor(Color.parseColor(cardConfig.backgroundColor));

        if (cardConfig.cornerRadius != 0) {
            feedViewHolder.cardView.setRadius(cardConfig.cornerRadius);
        }


        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) feedViewHolder.cardView.getLayoutParams();
        params.setMargins((int) cardConfig.margins[0], (int) cardConfig.margins[1], (int) cardConfig.margins[2], (int) cardConfig.margins[3]);
        params.height = calculatedHeight;
        feedViewHolder.cardView.setLayoutParams(params);

        Helper.applyCardShadow(activity, feedViewHolder.cardView);

        // The divider appears only when the separator is enabled. It is always 1 dp tall, with its
        // own margins and color.
        if (cardConfig.separator != null && cardConfig.separator.enabled) {
            feedViewHolder.divider.setVisibility(View.VISIBLE);
            feedViewHolder.divider.setBackgroundColor(Color.parseColor(cardConfig.separator.color));

            params = (RelativeLayout.LayoutParams) feedViewHolder.divider.getLayoutParams();
            params.setMargins((int) cardConfig.separator.margins[0],
                    (int) cardConfig.separator.margins[1],
                    (int) cardConfig.separator.margins[2],
                    (int) cardConfig.separator.margins[3]);
            params.height = Helper.dpToPx(activity, 1.0F);
            feedViewHolder.divider.setLayoutParams(params);

        } else {
            feedViewHolder.divider.setVisibility(View.GONE);
        }

        if (viewType == FEED_ITEM_BANNER_CARD) {
            if (Helper.isValidString(cardConfig.listMarker)) {
                feedViewHolder.listMarker.setVisibility(View.VISIBLE);
                feedViewHolder.listMarker.setTextColor(Color.parseColor(AppConfig.peekInstance().designConfig.theme.primaryColor.equalsIgnoreCase("") ? "" : AppConfig.peekInstance().designConfig.theme.primaryColor));
                if (cardConfig.listMarker.equalsIgnoreCase("bullet")) {
                    feedViewHolder.listMarker.setTextSize(24);
                    feedViewHolder.listMarker.setText("");
                } else if (cardConfig.listMarker.equalsIgnoreCase("number")) {
                    feedViewHolder.listMarker.setTextSize(14);
                    // Numbered markers show the item index plus one, so position 4 reads "5.".
                    feedViewHolder.listMarker.setText(itemIndex + 1 + ".");
                }
            } else {
                feedViewHolder.listMarker.setVisibility(View.GONE);
            }
        }

        feedViewHolder.title.setText(post.title);
        applyGravity(feedViewHolder.title, cardConfig.titleAlignment);

        feedViewHolder.title.setTextColor(Color.parseColor(cardConfig.titleColor));
        feedViewHolder.title.setTextSize(cardConfig.titleTextSize);

        // A configured max line count of 0 means none was set: stacked image/title layouts then
        // allow 10 title lines and the other layouts 4.
        if (cardConfig.titleMaxLines != 0) {
            feedViewHolder.title.setMaxLines(cardConfig.titleMaxLines);
        } else {

            if (cardConfig.layoutType.equalsIgnoreCase("imageThenTitle")
                    || cardConfig.layoutType.equalsIgnoreCase("titleThenImage")) {
                feedViewHolder.title.setMaxLines(10);
            } else {
                feedViewHolder.title.setMaxLines(4);
            }
        }

        CharSequence description = Helper.getDescription(post, cardConfig, activity);
        feedViewHolder.description.setText(description);
        feedViewHolder.description.setTextSize(cardConfig.descriptionTextSize);
        applyGravity(feedViewHolder.description, cardConfig.descriptionAlignment);

        // The description is hidden when Helper.getDescription returns no text, so the card does
        // not reserve space for it.
        if (feedViewHolder.description.getText().length() == 0) {
            feedViewHolder.description.setVisibility(View.GONE);
        } else {
            feedViewHolder.description.setVisibility(View.VISIBLE);
        }


        int defaultVisibility = View.VISIBLE;
        feedViewHolder.imageView.setVisibility(defaultVisibility);
        // The live indicator starts only for live posts. The badge is hidden otherwise, so a
        // recycled holder does not keep a previous post's badge.
        if (feedViewHolder.liveIndicator != null && post.isLive()) {
            feedViewHolder.liveIndicator.start();
            feedViewHolder.liveBadge.setVisibility(View.VISIBLE);
        } else if (feedViewHolder.liveBadge != null) {
            feedViewHolder.liveBadge.setVisibility(View.GONE);
        }

        Helper.setPlayIcon(post, feedViewHolder.mediaIcon,
                isVideo,
                activity, cardConfig.playIconStyle,
                cardConfig.playIconPosition);

        // With images off, only the container is hidden and no image load is started.
        // bindPostImage runs only when images are shown.
        if (!cardConfig.showImage) {
            if (feedViewHolder.imageContainer != null) {
                feedViewHolder.imageContainer.setVisibility(View.GONE);
            }
        } else {
            if (feedViewHolder.imageContainer != null) {
                feedViewHolder.imageContainer.setVisibility(View.VISIBLE);
            }
            bindPostImage(feedViewHolder, post, cardConfig);
        }

        // Elevation is given in dp and converted to pixels; 0 removes the shadow lift completely.
        if (cardConfig.elevation == 0) {
            feedViewHolder.cardView.setCardElevation(0);
        } else {
            feedViewHolder.cardView.setCardElevation(Helper.dpToPx(activity, cardConfig.elevation));
        }

        Helper.bindTimestamp(post, feedViewHolder.timestamp);

        if (Helper.isValidString(post.categoryName) && cardConfig.showCategory) {
            feedViewHolder.category.setText(post.categoryName);
            feedViewHolder.category.setVisibility(View.VISIBLE);
            applyGravity(feedViewHolder.category, cardConfig.categoryGravity);
            feedViewHolder.category.setTextColor(Color.parseColor(cardConfig.categoryColor));
            feedViewHolder.category.setTextSize(cardConfig.categoryTextSize);
        } else {
            feedViewHolder.category.setVisibility(View.GONE);
        }

        if (feedViewHolder.author != null) {
            String authorText = Helper.isValidString(post.byline) ? post.byline : post.author;
            // The byline is preferred over the author field. The author line is shown only when
            // that text exists and the style enables it, and it always uses the theme's primary
            // color.
            if (Helper.isValidString(authorText) && cardConfig.showAuthor) {
                feedViewHolder.author.setText(authorText);
                feedViewHolder.author.setVisibility(View.VISIBLE);
                feedViewHolder.author.setTextColor(Color.parseColor(AppConfig.peekInstance().designConfig.theme.primaryColor));
                feedViewHolder.author.setTextSize(cardConfig.categoryTextSize);
            } else {
                feedViewHolder.author.setVisibility(View.GONE);
            }
        }

        bindActionButton(feedViewHolder, post);

        setItemClickHandler(feedViewHolder.itemView, post, sectionIndex, itemIndex);

        Helper.applyReadState(feedViewHolder.imageView, feedViewHolder.foregroundImageView, feedViewHolder.title, feedViewHolder.description, post, activity, allReadIds);

        try {
            Helper.setupToolbar(feedViewHolder.cardHeader, post, cardConfig, activity, updatePending, headerLayout);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // The bookmark and share bar exists only on image-then-title cards. It is shown when the
        // style enables bookmarks and no update is pending, and hidden otherwise.
        if (Helper.isValidString(cardConfig.layoutType) && viewType == FEED_ITEM_IMAGETHENTITLE_CARD) {
            if (cardConfig.showBookmark && !updatePending) {
                bindBookmarkAction(feedViewHolder, post);
            } else {
                feedViewHolder.actionBar.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Shows a section title bar only in home mode, and only when the header style is visible, the
     * global section header config exists and the section has posts. Otherwise the header is
     * hidden and its texts are cleared for recycling.
     */
    private void bindSectionHeader(FeedViewHolder feedViewHolder, final Section feedItem, HeaderStyle sectionHeader, int sectionIndex) {
        if (homeMode
                && sectionHeader != null
                && sectionHeader.visible
                && AppConfig.getInstance(activity).designConfig.homeConfig.sectionHeader != null
                && sections.size() > 0
                && sections.get(sectionIndex).getPosts().size() > 0) {

            feedViewHolder.headerContainer.setVisibility(View.VISIBLE);
            feedViewHolder.headerTitle.setText(feedItem.title);
            feedViewHolder.headerTitle.setTextSize(sectionHeader.titleTextSize);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) feedViewHolder.headerContainer.getLayoutParams();
            int minHeight = feedViewHolder.headerContainer.getMinimumHeight();
            params.height = (int) sectionHeader.height > minHeight ? (int) sectionHeader.height : minHeight;
            params.setMargins((int) sectionHeader.margins[0],
                    (int) sectionHeader.margins[1],
                    (int) sectionHeader.margins[2],
                    (int) sectionHeader.margins[3]);

            // Either a text label or a button is shown for "more", never both, and each is sized
            // from the same moreButton settings.
            if (sectionHeader.moreButton.showAsText) {
                feedViewHolder.headerMoreText.setVisibility(View.VISIBLE);
                feedViewHolder.headerMoreText.setTextSize(sectionHeader.moreButton.textSize);
                feedViewHolder.headerMoreButton.setVisibility(View.GONE);
                feedViewHolder.headerMoreText.setText(activity.getPackageName().equalsIgnoreCase("com.example.clientapp") ?
                        "" : sectionHeader.moreButton.text);
            } else {
                feedViewHolder.headerMoreText.setVisibility(View.GONE);
                feedViewHolder.headerMoreButton.setVisibility(View.VISIBLE);
                feedViewHolder.headerMoreButton.setTextSize(sectionHeader.moreButton.textSize);
                feedViewHolder.headerMoreButton.setText(activity.getPackageName().equalsIgnoreCase("com.example.clientapp") ?
                        "" : sectionHeader.moreButton.text);
            }

            feedViewHolder.headerTitle.setTextColor(Color.parseColor(sectionHeader.titleColor));

            // An enabled gradient replaces the flat header color. The flat color still reaches
            // applyGradientBackground as its fallback when fewer than two gradient colors are
            // configured.
            if (sectionHeader.gradient != null && sectionHeader.gradient.enabled) {
                int sectionColor = Color.parseColor(sectionHeader.backgroundColor);
                applyGradientBackground(sectionHeader.gradient, feedViewHolder.headerContainer, sectionColor);
            } else {
                feedViewHolder.headerContainer.setBackgroundColor(Color.parseColor(sectionHeader.backgroundColor));
            }

            // Both the more button and the more text report the whole section through
            // onFeedItemClicked.
            feedViewHolder.headerMoreButton.setOnClickListener(v -> openFeedItemFromButton(feedItem, v));
            feedViewHolder.headerMoreText.setOnClickListener(v -> openFeedItem(feedItem, v));

            feedViewHolder.headerMoreButton.setTextColor(Color.parseColor(sectionHeader.moreButton.textColor));
            feedViewHolder.headerMoreText.setTextColor(Color.parseColor(sectionHeader.moreButton.textColor));

        } else {
            // Clearing the texts here keeps a recycled holder from showing another section's title
            // once it becomes visible again.
            feedViewHolder.headerContainer.setVisibility(View.GONE);
            feedViewHolder.headerTitle.setText("");
            feedViewHolder.headerMoreButton.setText("");
            feedViewHolder.headerMoreButton.setVisibility(View.GONE);
        }


        // The spacer and extra areas are hidden on every bind, whether or not the header was
        // shown.
        feedViewHolder.headerSpacer.setVisibility(View.GONE);
        feedViewHolder.headerExtra.setVisibility(View.GONE);
    }

    /**
     * Sets a three-stop linear gradient background on a view, or a flat color when fewer than two
     * gradient colors are configured.
     */
    public static void applyGradientBackground(GradientConfig gradient, View view, int sectionColor) {
        List<String> colors = gradient.colors;
        // With exactly two colors the third stop repeats the second. For example, [A, B] becomes
        // A, B, B, so the second half of the view is flat B.
        if (colors != null && colors.size() > 1) {
            int startColor = Color.parseColor(colors.get(0));
            int centerColor = Color.parseColor(colors.get(1));
            // The colors are parsed once, outside the factory, so a malformed color throws before
            // any background is set.
            int endColor = Color.parseColor(colors.get(colors.size() > 2 ? 2 : 1));

            ShapeDrawable.ShaderFactory shaderFactory = new ShapeDrawable.ShaderFactory() {
                @Override
                public Shader resize(int shaderWidth, int shaderHeight) {
                    int width;
                    int height;
                    // The gradient end point follows the view's current size. "diagonal" runs
                    // corner to corner, "vertical" top to bottom, and any other or missing
                    // direction runs left to right.
                    if (Helper.isValidString(gradient.direction)) {
                        if (gradient.direction.equalsIgnoreCase("diagonal")) {
                            width = view.getWidth();
                            height = view.getHeight();
                        } else if (gradient.direction.equalsIgnoreCase("vertical")) {
                            width = 0;
                            height = view.getHeight();
                        } else {
                            width = view.getWidth();
                            height = 0;
                        }
                    } else {
                        width = view.getWidth();
                        height = 0;
                    }
                    // Stops sit at 0, 0.5 and 1. The shader is rebuilt whenever the drawable is
                    // resized, so it follows layout changes.
                    return new LinearGradient(0, 0, width, height,
                            new int[]{startColor, centerColor, endColor},
                            new float[]{0, 0.5f, 1},
                            Shader.TileMode.REPEAT);
                }
            };

            // A RectShape PaintDrawable is used because ShapeDrawable asks its ShaderFactory for a
            // shader sized to the drawable's bounds.
            PaintDrawable paint = new PaintDrawable();
            paint.setShape(new RectShape());
            paint.setShaderFactory(shaderFactory);
            view.setBackground(paint);

        } else {
            view.setBackgroundColor(sectionColor);
        }
    }

    /*
     * picks the first-item, split or default style for an item position
     * */
    private SectionStyle pickDesignConfig(int i, FeedConfig sectionConfig, boolean isMoreCategory) {

        boolean highlightSplitLayout = false;
        boolean isSecondPosition = false;
        boolean isFinalPosition = false;
        // The slot shift applies only with no override, an enabled top ad, no pending update, a
        // post list and split layout. The top ad then occupies position 0, so the first-item style
        // moves to position 1 and the split style to positions 2 and 3.
        if (sectionConfigOverride == null && topAdConfig != null && topAdConfig.isEnabled() && !updatePending && !homeMode &&splitLayout) {
            isSecondPosition = true;
            isFinalPosition = true;
            highlightSplitLayout = true;
        }

        // Without the shift: position 0 takes the enabled first-item style, positions 1 and 2 take
        // the split style when it exists, split layout is on and isMoreCategory is false, and
        // every other position takes defaultStyle. sectionConfig is dereferenced first, so it must
        // be non-null.
        return sectionConfig.firstItemStyle != null && sectionConfig.firstItemStyle.enabled && i == (highlightSplitLayout ? 1 : 0) ? sectionConfig.firstItemStyle : (sectionConfig !=null && sectionConfig.splitItemStyle != null && splitLayout) && (i == (isSecondPosition ? 2 : 1) || i == (isFinalPosition ? 3 : 2)) && !isMoreCategory ? sectionConfig.splitItemStyle : sectionConfig.defaultStyle;
    }

    /**
     * Same lookup as feedItems.get(toSectionIndex(index)), except that any exception, such as an
     * out-of-range index, is printed and null is returned.
     */
    private Section getFeedItemAt(int index) {
        Section feedItem = null;
        try {
            feedItem = feedItems.get(toSectionIndex(index));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return feedItem;
    }

    /**
     * In home mode adapter positions and section indexes coincide. In a post list every row
     * belongs to section 0.
     */
    private int toSectionIndex(int itemIndex) {
        return homeMode ? itemIndex : 0;
    }

    /*
     * counts the adapter rows taken by all sections before the given one
     * */
    private int countRowsBefore(int sectionPosition) {
        // Nothing precedes the first section. For later sections, each earlier one adds its
        // content rows plus one extra row.
        if (sectionPosition == 0)
            return 0;
        else {
            int rows = 0;
            for (int i = 0; i < feedItems.size(); i++) {
                if (sectionPosition == i) {
                    break;
                } else {
                    FeedConfig config = resolveSectionConfig(i);
                    if (config != null) {
                        // blocklist and movieReview sections contribute one row per post when they
                        // have posts; other configured sections contribute one row. For example, a
                        // blocklist of 3 posts then a carousel gives (3+1) + (1+1) = 6 rows before
                        // section 2.
                        if (config.type.equalsIgnoreCase("blocklist")
                                || config.type.equalsIgnoreCase("movieReview")) {
                            if (sections.size() > i
                                    && sections.get(i).getPosts().size() > 0) {
                                rows = rows + sections.get(i).getPosts().size();
                            }
                        } else {
                            rows = rows + 1;
                        }
                    }
                    // This extra row is added even for sections whose config resolved to null.
                    rows = rows + 1;
                }
            }

            return rows;
        }
    }

    /**
     * Chooses the FeedConfig for a section: the override first, then the home section-type list in
     * home mode, then the content type or category rules in a post list. Home sections of other
     * types get null.
     */
    private FeedConfig resolveSectionConfig(int index) {
        FeedConfig sectionConfig = sectionConfigOverride;
        if (sectionConfig == null) {
            Section feedItem = feedItems.get(index);
            // Only category_detail, nativead and my_feed sections look up a per-position config in
            // home mode.
            if (homeMode) {
                if (feedItem.type.equalsIgnoreCase("category_detail")
                        || feedItem.type.equalsIgnoreCase("nativead")
                        || feedItem.type.equalsIgnoreCase("my_feed")) {
                    SectionTypeConfig sectionTypeConfig = findSectionTypeConfig(index);
                    if (sectionTypeConfig != null) {
                        sectionConfig = sectionTypeConfig.sectionConfig;
                    }
                }

            } else {
                // Content types pick their dedicated configs before category rules are considered,
                // so a video category never reaches the rule list.
                if (feedItem.contentType.equalsIgnoreCase("videos")) {
                    sectionConfig = AppConfig.getInstance(activity).designConfig.videoFeedConfig;
                } else if (feedItem.contentType.equalsIgnoreCase("photos")) {
                    sectionConfig = AppConfig.getInstance(activity).designConfig.photoFeedConfig;
                } else if (feedItem.contentType.equalsIgnoreCase("audio")) {
                    sectionConfig = AppConfig.getInstance(activity).designConfig.audioFeedConfig;
                } else if (feedItem.contentType.equalsIgnoreCase("review")) {
                    sectionConfig = AppConfig.getInstance(activity).designConfig.reviewFeedConfig;
                } else {
                    try {
                        CategoryRules categoryRules = AppConfig.getInstance(activity).designConfig.categoryRules;
                        ArrayList<String> ids = categoryRules.categoryIds;
                        // categoryIds and rules are parallel lists. For example, ids [a, b] and
                        // rules [r0, r1] give r1 for category b; a disabled rule set or an unknown
                        // id falls back to the news feed config.
                        if (categoryRules.enabled &&
                                (ids.size() > 0)
                                && ids.contains(feedItem.categoryId)) {

                            int indexOfCategory = ids.indexOf(feedItem.categoryId);
                            sectionConfig = categoryRules.rules.get(indexOfCategory);
                        } else {
                            /*
                             * no rules added or no list
                             * */
                            sectionConfig = AppConfig.getInstance(activity).designConfig.newsFeedConfig;
                        }
                    } catch (Exception ex) {
                        // Any failure, such as missing rule data or a rules list shorter than the
                        // id list, also falls back to the news feed config.
                        ex.printStackTrace();
                        sectionConfig = AppConfig.getInstance(activity).designConfig.newsFeedConfig;
                    }
                }
            }
        }
        return sectionConfig;
    }

    /**
     * Finds a home section's config by position, not by name. Entry k applies only to section k,
     * and only when its type is category_detail, nativead or my_feed. A position past the list or
     * a mismatched type yields null.
     */
    private SectionTypeConfig findSectionTypeConfig(int index) {
        ArrayList<SectionTypeConfig> typeConfigs = AppConfig.getInstance(activity).designConfig.homeConfig.sectionTypeConfigs;

        for (int k = 0; k < typeConfigs.size(); k++) {
            // Because of the index == k test, at most one entry is ever examined. The list
            // therefore has to be ordered like the home sections.
            if (index == k
                    && (typeConfigs.get(k).type.equalsIgnoreCase("category_detail")
                    || typeConfigs.get(k).type.equalsIgnoreCase("nativead")
                    || typeConfigs.get(k).type.equalsIgnoreCase("my_feed"))) {
                return typeConfigs.get(k);
            }
        }
        return null;
    }

    /**
     * Home mode has one row per section; a post list has one row per post of the first group. With
     * no first group the count is 0.
     */
    private int countVisibleSections() {
        if (homeMode) {
            return sections.size();
        } else if (sections.size() > 0 && sections.get(0) != null) {
            return sections.get(0).getPosts().size();
        } else return 0;
    }

    /**
     * Binds the header row: a section header in home mode for category_detail sections that have a
     * type config, plus a spacer sized to the action bar.
     */
    private void bindHeaderSpacer(int i, FeedViewHolder feedViewHolder) {
        i = toSectionIndex(i);

        Section feedItem = feedItems.get(i);

        if (homeMode) {
            if (feedItem.type.equalsIgnoreCase("category_detail")) {
                SectionTypeConfig sectionTypeConfig = findSectionTypeConfig(i);
                if (sectionTypeConfig != null) {
                    bindSectionHeader(feedViewHolder, feedItem, sectionTypeConfig.sectionConfig.headerStyle, i);
                }
            }
        }
        // The header content area is always hidden here, and the spacer is given the action bar's
        // height.
        feedViewHolder.headerContent.setVisibility(View.GONE);
        feedViewHolder.headerSpacer.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Helper.getActionBarHeight(activity)));
    }

    /**
     * The carousel receives the full shared cache and its own position, together with a hidden
     * flag that is true while that position has no cached posts.
     */
    private void bindNewsSection(int i, FeedViewHolder feedViewHolder) {
        ArrayList<Post> sectionNews = sectionItems.get(i);
        boolean hidden = sectionItems.get(i) == null || sectionNews.size() < 1;

        feedViewHolder.newsCarousel.bind(sections.get(i).getPosts(), resolveSectionConfig(i), activity, showReadState, feedItems.get(i), sectionItems, i, hidden, adsEnabled);
    }

    private void bindCategorySection(int i, FeedViewHolder feedViewHolder) {
        ArrayList<Post> sectionNews = sectionItems.get(i);
        boolean hidden = sectionItems.get(i) == null || sectionNews.size() < 1;

        feedViewHolder.myFeedCarousel.loadFeed(sections.get(i).getPosts(), resolveSectionConfig(i), activity, showReadState, feedItems.get(i), sectionItems, i, hidden, adsEnabled);
    }

    /**
     * Poll sections take their config from the StoryGroup itself rather than resolveSectionConfig.
     * An anonymous binder forwards section taps to the subclass's onFeedItemClicked.
     */
    private void bindPollSection(FeedViewHolder feedViewHolder, int i) {
        ArrayList<Post> sectionNews = sectionItems.get(i);
        boolean hidden = sectionItems.get(i) == null || sectionNews.size() < 1;
        FeedConfig sectionConfig = sections.get(i).getSectionConfig();

        FeedSectionBinder feedSectionBinder = new FeedSectionBinder() {
            @Override
            public void onSectionClicked(Section feedItem) {
                onFeedItemClicked(feedItem);

            }
        };
        feedSectionBinder.bind(feedViewHolder.itemView, activity, feedItems.get(i), sectionConfig, sectionItems, i, hidden, adsEnabled);
    }

    private void bindLiveSection(int i, FeedViewHolder feedViewHolder) {
        // Read IDs are given to the horizontal section before binding so its cards can show read
        // state.
        if (feedViewHolder.horizontalSection != null) {
            feedViewHolder.horizontalSection.setAllReadIds(allReadIds);
        }
        ArrayList<Post> sectionNews = sectionItems.get(i);
        boolean hidden = sectionItems.get(i) == null || sectionNews.size() < 1;
        feedViewHolder.horizontalSection.bind(sections.get(i).getPosts(), resolveSectionConfig(i), activity, feedItems.get(i), sectionItems, i, hidden, adsEnabled);
    }

    /**
     * The view type is forwarded because both zoom-carousel types share one layout and one binder.
     */
    private void bindSectionCarousel(int i, FeedViewHolder feedViewHolder, int viewType) {
        ArrayList<Post> sectionNews = sectionItems.get(i);
        boolean hidden = sectionItems.get(i) == null || sectionNews.size() < 1;
        feedViewHolder.zoomCarousel.bind(sections.get(i).getPosts(), activity, showReadState, feedItems.get(i), sectionItems, i, hidden, adsEnabled, resolveSectionConfig(i), viewType);
    }

    /**
     * Scales a view from nothing to full size around its center, once per new position.
     * lastAnimatedPosition only increases, so scrolling back to earlier rows does not replay the
     * animation.
     */
    private void animateEntrance(View v, int position) {
        if (position > lastAnimatedPosition) {
            ScaleAnimation anim =
                    new ScaleAnimation(0.0f,
                            1.0f,
                            0.0f,
                            1.0f,
                            Animation.RELATIVE_TO_SELF, 0.5f,
                            Animation.RELATIVE_TO_SELF, 0.5f);
            // nextInt(501) gives 0 to 500 ms, so rows pop in at uneven speeds and some appear
            // instantly.
            int duration = new Random().nextInt(500 + 1);
            anim.setDuration(duration);
            v.startAnimation(anim);
            lastAnimatedPosition = position;
        }
    }

    private void showEpaper() {
        Helper.openEpaper(activity);
    }

    /**
     * Binds a two-image row from an ImageGroupItem. Sections of another kind, or with fewer than
     * two entries, return early and leave the holder unchanged.
     */
    private void bindDoubleLayout(int i, FeedViewHolder feedViewHolder) {
        if (homeMode) {
            i = toSectionIndex(i);
        }

        Section feedItem = feedItems.get(i);
        ImageGroupItem imageGroupItem = feedItem instanceof ImageGroupItem ? (ImageGroupItem) feedItem : null;

        ArrayList<ImageGroupItem.ImageGroupEntry> imageEntries = imageGroupItem != null ? imageGroupItem.entries : null;
        if (imageEntries == null || imageEntries.size() < 2) {
            return;
        }
        Picasso.with(activity).load(imageEntries.get(0).getImageUrl()).into(feedViewHolder.leftImage);
        Picasso.with(activity).load(imageEntries.get(1).getImageUrl()).into(feedViewHolder.rightImage);

        applyImageMargins(feedViewHolder.leftImage, imageEntries);
        applyImageMargins(feedViewHolder.rightImage, imageEntries);
        // Each tap searches every entry: the left image opens the e-paper if any entry has type
        // "epaper", and the right image opens live TV if any entry has type "livetv".
        feedViewHolder.leftImage.setOnClickListener(view -> openEpaperIfPresent(imageEntries, view));
        feedViewHolder.rightImage.setOnClickListener(view -> openLiveTvIfPresent(imageEntries, view));
    }

    /**
     * Both images take margins and height from the first entry only, so the two halves always
     * match.
     */
    private void applyImageMargins(ImageView image, ArrayList<ImageGroupItem.ImageGroupEntry> imageEntries) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) image.getLayoutParams();
        params.setMargins((int) imageEntries.get(0).margins[0],
                (int) imageEntries.get(0).margins[1],
                (int) imageEntries.get(0).margins[2],
                (int) imageEntries.get(0).margins[3]);
        int minHeight = image.getMinimumHeight();
        // The height is the larger of the configured height and the image's minimum height. The
        // params are changed in place and take effect on the next layout pass.
        params.height = imageEntries.get(0).height > minHeight ? imageEntries.get(0).height : minHeight;
    }

    /**
     * Both header click paths end in onFeedItemClicked; the view argument is not used.
     */
    private void openFeedItem(Section section, View view) {
        onFeedItemClicked(section);
    }

    private void openFeedItemFromButton(Section section, View view) {
        onFeedItemClicked(section);
    }

    private void openEpaperIfPresent(ArrayList<ImageGroupItem.ImageGroupEntry> entries, View view) {
        for (int i = 0; i < entries.size(); i++) {
            String entryType = entries.get(i).getType();
            if (entryType != null && entryType.equalsIgnoreCase("epaper")) {
                showEpaper();
                break;
            }
        }
    }

    private void openLiveTvIfPresent(ArrayList<ImageGroupItem.ImageGroupEntry> entries, View view) {
        for (int i = 0; i < entries.size(); i++) {
            String entryType = entries.get(i).getType();
            if (entryType != null && entryType.equalsIgnoreCase("livetv")) {
                Helper.openLiveTv(activity);
                break;
            }
        }
    }

    /**
     * Sizes the post image from the style's aspect ratio and loads it, either plain or as a
     * blurred backdrop behind a sharp foreground, with placeholders for missing URLs.
     */
    public void bindPostImage(FeedViewHolder holder, Post post, SectionStyle layoutStyle) {

        ImageView thumbnail = holder.imageView;
        ImageView placeholder = holder.foregroundImageView;
        DisplayMetrics displayMetrics = Helper.getDisplayMetrics(activity);
        int width = displayMetrics.widthPixels;


        boolean requiresMatrixAdjust;
        String imageRatio = "";
        ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;
        // A configured ratio switches scaling to MATRIX. Without one, the ratio text stays empty,
        // split yields a single element, and neither dimension is computed.
        if (Helper.isValidString(layoutStyle.aspectRatio)) {
            imageRatio = layoutStyle.aspectRatio;
            scaleType = ImageView.ScaleType.MATRIX;
        }
        String[] ratio = imageRatio.split(",");

        double calculatedHeight = 0;
        double calculatedWidth = 0;
        if (ratio.length > 1) {
            double currentHeight = Helper.dpToPx(activity, Float.parseFloat(ratio[1]));
            double currentWidth = Helper.dpToPx(activity, Float.parseFloat(ratio[0]));

            // Height fills the screen width and width fills the style height. For example, 16,9 on
            // a 1080 px screen gives about 607 px, and 4,3 at a height of 200 gives about 266 px.
            calculatedHeight = width * (currentHeight / currentWidth);
            calculatedWidth = layoutStyle.height * (currentWidth / currentHeight);
        }

        String defaultImageUrl = Helper.isValidString(post.thumbnailUrl) ? post.thumbnailUrl : post.imageUrl;
        int placeholderDrawable = R.drawable.placeholder_default_image;
        String thumbnailUrl = "";

        // Banner layouts prefer the thumbnail, use the square placeholder, load without blur and
        // only adjust width.
        if (layoutStyle.layoutType.equalsIgnoreCase("banner")
                || layoutStyle.layoutType.equalsIgnoreCase("leftImageBanner")
                || layoutStyle.layoutType.equalsIgnoreCase("rightImageBanner")) {
            placeholderDrawable = R.drawable.placeholder_default_image_square;
            defaultImageUrl = Helper.isValidString(post.thumbnailUrl) ? post.thumbnailUrl : post.imageUrl;
            requiresMatrixAdjust = false;
            if (calculatedWidth != 0) {
                thumbnail.getLayoutParams().width = (int) calculatedWidth;
            }
            thumbnail.requestLayout();

        } else {
            // Other layouts prefer the full image. They take the blurred backdrop path only when
            // no aspect ratio is configured.
            defaultImageUrl = Helper.isValidString(post.imageUrl) ? post.imageUrl : defaultImageUrl;
            requiresMatrixAdjust = !Helper.isValidString(layoutStyle.aspectRatio);

            // A ratio fixes the image height and lets the card wrap around it. Without one the
            // image fills its parent, and the foreground view follows the height only on the
            // blurred path.
            if (calculatedHeight != 0) {
                int imageHeight = (int) calculatedHeight;
                ViewGroup.LayoutParams params = thumbnail.getLayoutParams();
                params.height = imageHeight;
                thumbnail.getLayoutParams().height = imageHeight;
                if (placeholder != null
                        && requiresMatrixAdjust) {
                    placeholder.getLayoutParams().height = imageHeight;
                }
                holder.cardView.getLayoutParams().height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                holder.cardView.requestLayout();
            } else {
                thumbnail.getLayoutParams().height = RelativeLayout.LayoutParams.MATCH_PARENT;
                if (placeholder != null
                        && requiresMatrixAdjust) {
                    placeholder.getLayoutParams().height = RelativeLayout.LayoutParams.MATCH_PARENT;
                }
            }
            thumbnail.requestLayout();
        }
        // With no image URL, a post with a video URL gets a thumbnail URL derived from it. With
        // neither, both views show the placeholder, center-cropped, and the method returns early.
        if (defaultImageUrl.equalsIgnoreCase("")) {
            if (Helper.isValidString(post.videoUrl)) {
                int index = post.videoUrl.indexOf("");
                int startIndex = index + 3;
                String videoId = post.videoUrl.substring(startIndex);
                thumbnailUrl = "" + videoId + "/default.jpg";
                if (Helper.isValidString(thumbnailUrl)) {
                    loadImageWithPlaceholder(thumbnail, placeholder, scaleType, requiresMatrixAdjust, placeholderDrawable, thumbnailUrl);
                } else {
                    setImageResourceCentered(thumbnail, placeholderDrawable);
                }
            } else {
                setImageResourceCentered(thumbnail, placeholderDrawable);
                setImageResourceCentered(placeholder, placeholderDrawable);
                return;
            }
        } else {
            // The placeholder is set before loading so a recycled view does not briefly show the
            // previous post's image.
            thumbnail.setImageResource(placeholderDrawable);
            loadImageWithPlaceholder(thumbnail, placeholder, scaleType, requiresMatrixAdjust, placeholderDrawable, defaultImageUrl);
        }

        thumbnail.setVisibility(View.VISIBLE);
    }

    /**
     * The blurred path loads the image twice, blurred into the thumbnail and sharp into the
     * foreground view. The plain path hides the foreground and loads straight into the thumbnail,
     * then applies the scale type.
     */
    private void loadImageWithPlaceholder(ImageView thumbnail, ImageView placeholder, ImageView.ScaleType scaleType, boolean requiresMatrixAdjust, int placeholderDrawable, String defaultImageUrl) {
        if (requiresMatrixAdjust) {
            loadBlurredImage(thumbnail, placeholder, defaultImageUrl, placeholderDrawable);
            if (scaleType != null && placeholder != null) {
                placeholder.setScaleType(scaleType);
            }
        } else {
            if (placeholder != null) {
                placeholder.setVisibility(View.GONE);
            }
            Picasso.with(activity).load(defaultImageUrl).placeholder(placeholderDrawable).into(thumbnail);
            if (scaleType != null) {
                thumbnail.setScaleType(scaleType);
            }
        }
    }

    /**
     * Null views are ignored, so callers may pass a missing foreground view.
     */
    private void setImageResourceCentered(ImageView imageView, int drawable) {
        if (imageView != null) {
            imageView.setImageResource(drawable);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * An empty URL loads nothing. Without a foreground view the image loads plainly into the
     * thumbnail.
     */
    private void loadBlurredImage(ImageView thumbnail, ImageView placeholder, String defaultImageUrl, int placeholderDrawable) {
        if (defaultImageUrl == null || TextUtils.isEmpty(defaultImageUrl))
            return;

        if (placeholder != null) {
            placeholder.setVisibility(View.VISIBLE);
            try {
                // The placeholder transform runs before the blur at radius 25. If building or
                // starting that request throws, the thumbnail gets a shadow drawable instead.
                List<Transformation> transformations = new ArrayList<>();
                transformations.add(new PlaceholderTransform(Picasso.with(activity), R.drawable.placeholder_default_image));
                transformations.add(new BlurTransform(activity, 25));
                if (!TextUtils.isEmpty(defaultImageUrl)) {
                    Picasso.with(activity).load(defaultImageUrl).transform(transformations).placeholder(R.drawable.placeholder_default_image).into(thumbnail);
                } else {
                    thumbnail.setImageResource(R.drawable.bg_shadow_s);
                }
            } catch (Exception ex) {
                ex.printStackTrace();

                thumbnail.setImageResource(R.drawable.bg_shadow_s);

            }
            // The unblurred image goes into the foreground view, over the blurred copy in the
            // thumbnail.
            Picasso.with(activity).load(defaultImageUrl).placeholder(placeholderDrawable).into(placeholder);
        } else {
            Picasso.with(activity).load(defaultImageUrl).placeholder(placeholderDrawable).into(thumbnail);

        }
    }

    private void applyGravity(TextView textView, String gravity) {
        if (Helper.isValidString(gravity)) {
            if (gravity.equalsIgnoreCase("")) {
                textView.setGravity(Gravity.START);
            } else if (gravity.equalsIgnoreCase("")) {
                textView.setGravity(Gravity.CENTER);
            } else if (gravity.equalsIgnoreCase("")) {
                textView.setGravity(Gravity.END);
            }
        }
    }

    /**
     * Fills the optional inline button with the byline, or the author when there is no byline. It
     * is visible only after enableInlineButton has been called.
     */
    private void bindActionButton(FeedViewHolder feedViewHolder, Post post) {

        if (feedViewHolder.actionButton != null) {
            String buttonText = Helper.isValidString(post.byline) ? post.byline : post.author;
            feedViewHolder.actionButton.setText(buttonText);
            feedViewHolder.actionButton.setTextColor(Color.RED);
            feedViewHolder.actionButton.setAllCaps(false);
            feedViewHolder.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
            if (showInlineButton) {
                feedViewHolder.actionButton.setVisibility(View.VISIBLE);
            } else {
                feedViewHolder.actionButton.setVisibility(View.GONE);
            }
        }
    }

    /*
     * maps an item position to its position in the filtered sections
     * */
    private int mapFilteredIndex(int itemIndex, int sectionIndex) {
        try {
            // Finds the tapped post in the full list, then locates the same post in the filtered
            // list. Any failure leaves the original index.
            Post post = sections.get(sectionIndex).getPosts().get(itemIndex);
            if (filteredSections != null && filteredSections.size() > 0) {
                // indexOf returns -1 when the post is absent from the filtered list. For example,
                // a post at 5 in the full list and 2 in the filtered list maps to 2.
                itemIndex = filteredSections.get(sectionIndex).getPosts().indexOf(post);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return itemIndex;
    }

    /**
     * Attaches the tap action for one post. Videos and general posts open the detail screen;
     * photos open the gallery.
     */
    private void setItemClickHandler(View target, final Post post, final int sectionIndex, final int itemIndex) {
        target.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Videos open detail with the section's full post list. The offline toast is shown
                // after the screen opens, not in place of it.
                if (post.type.equalsIgnoreCase("videos")) {
                    Helper.openPostDetail(activity, sections.get(sectionIndex).getPosts(), itemIndex, 2, feedItems.get(sectionIndex), sourceIndex);
                    if (!Helper.isNetworkAvailable(activity)) {
                        Helper.showToast(activity, "Network not available.");
                    }
                } else if (post.type.equalsIgnoreCase("photos")) {
                    int toShow = 0;
                    Intent intent = new Intent(activity, PhotoGalleryActivity.class);
                    intent.putExtra("post", post);
                    // When photo grouping is on, the section's posts are split into photos and
                    // others. The gallery then gets only the photos, and the start index is the
                    // tapped post's place among them.
                    if (AppConfig.peekInstance().
                            featureConfig.
                            galleryConfig.
                            groupPhotoPosts) {
                        ArrayList<Post> photoItems = new ArrayList<>();
                        ArrayList<Post> others = new ArrayList<>();
                        ArrayList<Post> items = sections.get(sectionIndex).getPosts();
                        for (int i = 0; i < items.size(); i++) {
                            Post item = items.get(i);
                            if (item.type.equalsIgnoreCase("photos")) {
                                photoItems.add(item);
                            } else {
                                others.add(item);
                            }
                        }
                        if (post.type.equalsIgnoreCase("photos")) {
                            // The photo list is handed over through ListUtils rather than the
                            // intent, and only the start index and title travel as extras.
                            toShow = indexInList(photoItems);
                            ListUtils.setGalleryPosts(photoItems);
                        } else {
                            toShow = indexInList(others);
                            Helper.openPostDetail(activity, others, toShow, 2, feedItems.get(sectionIndex), sourceIndex);
                            return;
                        }
                    }
                    // Without grouping the gallery starts at index 0 and receives the tapped post
                    // as an extra.
                    intent.putExtra("pos", toShow);
                    intent.putExtra("title", post.title);
                    activity.startActivity(intent);
                } else {
                    openSectionPost();
                }
            }

            private int indexInList(ArrayList<Post> items) {
                return post != null ? items.indexOf(post) : itemIndex;
            }

            // Opens detail for a non-photo, non-video post, using filtered sections when they
            // exist.
            private void openSectionPost() {
                ArrayList<StoryGroup> targetSections = sections;
                int posToOpen;
                int sectionToLookup = 0;
                // With filtered sections the list comes from the filtered copy, and the index is
                // remapped into it (section 0 in a post list, this section in home mode).
                if (FeedAdapter.this.filteredSections != null && FeedAdapter.this.filteredSections.size() > 0) {
                    targetSections = FeedAdapter.this.filteredSections;
                    if (homeMode) {
                        sectionToLookup = sectionIndex;
                    }
                    posToOpen = mapFilteredIndex(itemIndex, sectionToLookup);
                } else {
                    posToOpen = itemIndex;
                }

                // The section used for the list is chosen again here, so a post list always reads
                // group 0 whether or not filtering applied.
                if (!homeMode) {
                    sectionToLookup = 0;
                } else {
                    sectionToLookup = sectionIndex;
                }
                // The metadata entry is always read at sectionIndex, which is 0 in a post list.
                Helper.openPostDetail(activity, targetSections.get(sectionToLookup).getPosts(), posToOpen, 2, feedItems.get(sectionIndex), sourceIndex);

            }
        });
    }

    /**
     * Receives whole-section taps from section header more buttons and poll sections.
     */
    public abstract void onFeedItemClicked(Section section);

    public void setSourceIndex(int sourceIndex) {
        this.sourceIndex = sourceIndex;
    }

    /**
     * Shows the bookmark and share bar with a filled or outlined bookmark icon. Any exception,
     * such as a missing BookmarkManager, is printed and leaves the bar as inflated.
     */
    private void bindBookmarkAction(final FeedViewHolder feedViewHolder, final Post post) {
        try {
            feedViewHolder.actionBar.setVisibility(View.VISIBLE);
            final IconDrawable mBookmark = new IconDrawable(activity, Iconify.IconValue.fa_bookmark).colorRes(R.color.black).sizeDp(20);
            final IconDrawable mBookmarkO = new IconDrawable(activity, Iconify.IconValue.fa_bookmark_o).colorRes(R.color.black).sizeDp(20);
            // The icon shows the bookmark state at bind time; toggleBookmark updates it on later
            // taps.
            if (bookmarkManager.isBookmarked(post.id)) {
                feedViewHolder.bookmarkIcon.setImageDrawable(mBookmark);
            } else {
                feedViewHolder.bookmarkIcon.setImageDrawable(mBookmarkO);
            }
            final IconDrawable mShare = new IconDrawable(activity, Iconify.IconValue.fa_share_square_o).colorRes(R.color.black).sizeDp(20);
            feedViewHolder.shareIcon.setImageDrawable(mShare);

            feedViewHolder.bookmarkButton.setOnClickListener(v -> toggleBookmark(post, feedViewHolder, mBookmarkO, mBookmark, v));
            feedViewHolder.shareButton.setOnClickListener(v -> sharePost(post, v));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void sharePost(Post post, View v) {
        Helper.sharePost(post, activity, headerLayout);
    }

    /**
     * Reads the stored state on each tap, so the icon and the stored bookmark change together even
     * after repeated taps.
     */
    private void toggleBookmark(Post post, FeedViewHolder feedViewHolder, IconDrawable mBookmarkO, IconDrawable mBookmark, View v) {
        if (bookmarkManager.isBookmarked(post.id)) {
            feedViewHolder.bookmarkIcon.setImageDrawable(mBookmarkO);
            bookmarkManager.removeBookmark(post.id);
        } else {
            feedViewHolder.bookmarkIcon.setImageDrawable(mBookmark);
            bookmarkManager.addBookmark(post);
        }
    }

    public void setWindowManager(WindowManager windowManager) {
        this.windowManager = windowManager;
    }

    public void setHeaderLayout(LinearLayout headerLayout) {
        this.headerLayout = headerLayout;
    }

    public HashMap<Integer, ArrayList<Post>> getSectionItems() {
        return sectionItems;
    }

    /**
     * Affects only where post taps open. Display still reads sections, so no notify call is needed
     * for rows.
     */
    public void setFilteredSections(ArrayList<StoryGroup> filteredSections) {
        this.filteredSections = filteredSections;
    }

    /**
     * Routes a banner tap by section type; types not listed here do nothing.
     */
    private void openFeedDestination(Section section, LinkedFeedItem linkedFeedItem, View view) {
        if (section.type.equalsIgnoreCase("epaper")) {
            showEpaper();
        } else if (section.type.equalsIgnoreCase("livetv")) {
            Helper.openLiveTv(activity);
        } else if (section.type.equalsIgnoreCase("notification_hub")) {
            activity.startActivity(new Intent(activity, NotificationHubActivity.class));
        } else if (section.type.equalsIgnoreCase("horoscope_banner")) {
            activity.startActivityForResult(new Intent(activity, HoroscopeDetailsActivity.class), 103);
            activity.overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.bottom_up);
        } else if (section.type.equalsIgnoreCase("popularPost")) {
            activity.startActivity(new Intent(activity, PopularNewsActivity.class));
        } else if (section.type.equalsIgnoreCase("web_link_banner")) {
            // Web link banners need a linked item. A null destination, as for plain sections, ends
            // the tap silently.
            if (linkedFeedItem == null) {
                return;
            }
            String link = linkedFeedItem.linkUrl;
            // Helper.shouldOpenInBrowser decides whether the link opens in an external viewer
            // through ACTION_VIEW or in the in-app WebViewActivity.
            if (Helper.shouldOpenInBrowser(link)) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
            } else {
                activity.startActivity(new Intent(activity, WebViewActivity.class).putExtra("url", link));
            }
        } else if (section.type.equalsIgnoreCase("custom_cat")) {
            // Custom categories need a CustomCategoryItem with an embedded category. A missing
            // category shows a short error message.
            CustomCategoryItem customCategoryItem = section instanceof CustomCategoryItem ? (CustomCategoryItem) section : null;
            if (customCategoryItem == null) return;
            Section customCategorySection = customCategoryItem.customCategory;
            if (customCategorySection != null) {
                activity.startActivity(new Intent(activity, CustomCategoryActivity.class).
                        putExtra("custom_cat_object", customCategorySection));
            } else {
                // A Snackbar is tried on the activity's content root; if creating or showing it
                // throws, a Toast shows the same message.
                try {
                    Snackbar.make(activity.findViewById(android.R.id.content), "Some thing went wrong", Snackbar.LENGTH_SHORT).show();

                } catch (Exception ex) {
                    Toast.makeText(activity, "Some thing went wrong", Toast.LENGTH_SHORT).show();
                    ex.printStackTrace();
                }

            }
        }

    }


    /**
     * One-way switch: inline buttons become visible on every later bind, and nothing here turns
     * them off.
     */
    public void enableInlineButton() {
        showInlineButton = true;
    }

    public void setShowReadState(boolean showReadState) {
        this.showReadState = showReadState;

    }

    public void setAdsEnabled(boolean adsEnabled) {
        this.adsEnabled = adsEnabled;
    }

    /**
     * Afterwards every section binder gets hidden=true until its position is cached again.
     */
    public void clearSectionItems() {
        sectionItems.clear();
    }

    /**
     * The listener is called from onBindViewHolder whenever an ad row binds with an empty or null
     * queue.
     */
    public void setNativeAds(Queue<UnifiedNativeAd> nativeAds, AdsExhaustedListener listener) {
        this.listener = listener;
        nativeAdQueue = nativeAds;
    }

    /**
     * Only meaningful for post lists: the post goes into the first group at the same adapter
     * position, and notifyItemInserted animates just that row.
     */
    public void addPost(Post post, int position) {
        sections.get(0).getPosts().add(position, post);
        notifyItemInserted(position);
    }

    /**
     * Removes the post at the adapter position from the first group and notifies only that row, so
     * positions stay aligned with post indexes.
     */
    public void removePost(int position) {
        sections.get(0).getPosts().remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Maps a post row to a view type. A predefined type wins; then special post types (native ads,
     * polls, banner ads, top ads); otherwise the layout type of the style picked for the position.
     */
    private int resolveViewType(int sectionIndex, FeedConfig sectionConfig, int itemPosition, Integer predefinedViewType) {
        if (predefinedViewType != null) {
            return predefinedViewType;
        }
        AppLog.debug("main-adapter", "sectionConfig value- " + sectionConfig);
        SectionStyle sectionDesignType = pickDesignConfig(itemPosition, sectionConfig, false);
        String postType = null;
        // If the post cannot be read, for example because the index is out of range, the type
        // stays null and the style's layout decides.
        try {
            postType = sections.get(sectionIndex).getPosts().get(itemPosition).type;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Native ads use the ad card whose layout matches the style chosen for the same position.
        if (Helper.isValidString(postType) && postType.equalsIgnoreCase("nativeAds")) {
            return resolveAdViewType(sectionDesignType);

        } else if (Helper.isValidString(postType) && postType.equalsIgnoreCase("post_type_polls")) {
            return FEED_ITEM_POLL_CARD;
        } else if (Helper.isValidString(postType) && postType.equalsIgnoreCase("bannerAds")) {
            return FEED_ITEM_LISTING_BANNER_AD;
        } else if (Helper.isValidString(postType) && postType.equalsIgnoreCase("topAds")) {
            return FEED_ITEM_TOP_BANNER_AD;
        } else {
            AppLog.debug("main-adapter", "section design type- " + predefinedViewType);
            // Layout names are matched case-insensitively.
            if (sectionDesignType.layoutType.equalsIgnoreCase("imageThenTitle")) {
                return FEED_ITEM_IMAGETHENTITLE_CARD;
            } else if (sectionDesignType.layoutType.equalsIgnoreCase("titleThenImage")) {
                return FEED_ITEM_TITLETHENIMAGE_CARD;
            } else if (sectionDesignType.layoutType.equalsIgnoreCase("titleOnImageGrad")) {
                return FEED_ITEM_TITLEONIMAGE_GRAD_CARD;
            } else if (sectionDesignType.layoutType.equalsIgnoreCase("titleOnImage")) {
                return FEED_ITEM_TITLEONIMAGE_CARD;
            } else if (sectionDesignType.layoutType.equalsIgnoreCase("banner") || sectionDesignType.layoutType.equalsIgnoreCase("leftImageBanner")) {
                return FEED_ITEM_BANNER_CARD;

            } else if (sectionDesignType.layoutType.equalsIgnoreCase("rightImageBanner")) {
                return FEED_ITEM_RIGHTIMAGE_BANNER_CARD;
            } else if (sectionDesignType.layoutType.equalsIgnoreCase("movieReview")) {
                return FEED_ITEM_MOVIE_REVIEW_CARD;
            } else {

                // Unknown layout types render as a plain banner card.
                return FEED_ITEM_BANNER_CARD;
            }
        }

    }

    /**
     * Maps a style's layout to a native-ad card. Title-on-image and movie layouts have no ad
     * counterpart and fall back to the image-then-title ad card.
     */
    private int resolveAdViewType(SectionStyle sectionDesignType) {
        if (sectionDesignType.layoutType.equalsIgnoreCase("imageThenTitle")) {
            return FEED_ITEM_IMAGETHENTITLE_ADS_CARD;
        } else if (sectionDesignType.layoutType.equalsIgnoreCase("titleThenImage")) {
            return FEED_ITEM_TITLETHENIMAGE_ADS_CARD;
        } else if (sectionDesignType.layoutType.equalsIgnoreCase("banner") || sectionDesignType.layoutType.equalsIgnoreCase("leftImageBanner")) {
            return FEED_ITEM_BANNER_ADS_CARD;

        } else if (sectionDesignType.layoutType.equalsIgnoreCase("rightImageBanner")) {
            return FEED_ITEM_RIGHTIMAGE_ADS_BANNER_CARD;
        } else {

            // The same ad card used for "imageThenTitle" serves as the fallback here.
            return FEED_ITEM_IMAGETHENTITLE_ADS_CARD;
        }
    }

    public ArrayList<PollItem> getPollItems() {
        return pollItems;
    }

    public void setPollItems(ArrayList<PollItem> pollItems) {
        this.pollItems = pollItems;
    }

    /**
     * Set only by the full constructor. It gates the top banner row and, through pickDesignConfig,
     * the one-slot style shift in split post lists.
     */
    private AdBannerConfig.TopAdConfig topAdConfig;
    /**
     * Set only by the full constructor; a null value leaves listing banner rows empty.
     */
    private AdConfig bannerConfig;

    /**
     * Replaces the read-ID list; rows already bound keep their old read styling until rebound.
     */
    public void setAllReadIds(ArrayList<String> allReadIds) {
        this.allReadIds = allReadIds;
    }

    /**
     * Applies to rows bound after the call: every section then resolves to this config, and the
     * top-ad slot shift is turned off.
     */
    public void setSectionConfigOverride(FeedConfig sectionConfigOverride) {
        this.sectionConfigOverride = sectionConfigOverride;
    }

    /**
     * Overrides the city used by weather cards in later binds, taking precedence over the saved
     * preference.
     */
    public void setCity(String city) {
        this.weatherCity = city;
    }

    /**
     * Changes style slots, bookmark visibility and toolbar state on later binds.
     */
    public void setUpdatePending(boolean updatePending) {
        this.updatePending = updatePending;
    }

    public abstract void onLoadStateChanged(boolean isLoading);

    /**
     * Called on every bind of an ad row with an empty or null queue, so it can fire many times
     * during one scroll.
     */
    public interface AdsExhaustedListener {
        void onAdsExhausted();
    }
}
