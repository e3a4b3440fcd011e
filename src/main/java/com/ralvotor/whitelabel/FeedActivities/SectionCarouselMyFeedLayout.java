/*
 * A horizontal carousel of personalised stories, with a styled header and an empty-state card.
 * `loadFeed` is the entry point: it stores the configuration, then either fetches stories through
 * `PersonalisedFeedLoader` while a spinner shows, or reads the list cached for `pageIndex` in the
 * caller's map. `showStories` routes a non-empty list to `buildCarousel` and an empty one to
 * `showEmptyView`; both remove all children first, so only one content view is attached at a time.
 * `buildCarousel` inflates the carousel, wires a `ViewPager` to a `FeedPagerAdapter` inside a
 * `WrappedPagerAdapter`, adds dot indicators, then styles the header. `loadFeed` must run before
 * `buildCarousel`, since the section and style fields it reads are set there.
 */
package com.ralvotor.whitelabel.FeedActivities;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.ViewPager;

import com.ralvotor.whitelabel.PersonalisedFeed.PersonalisedFeedLoader;
import com.ralvotor.whitelabel.chittinews.R;
import com.ralvotor.whitelabel.model.AppConfig;
import com.ralvotor.whitelabel.model.Post;
import com.ralvotor.whitelabel.model.Section;
import com.ralvotor.whitelabel.model.StoryGroup;
import com.ralvotor.whitelabel.model.config.ButtonTheme;
import com.ralvotor.whitelabel.model.config.FeedConfig;
import com.ralvotor.whitelabel.model.config.GradientConfig;
import com.ralvotor.whitelabel.model.config.HeaderStyle;
import com.ralvotor.whitelabel.model.AppSettings;
import com.ralvotor.whitelabel.model.config.SectionStyle;
import com.ralvotor.whitelabel.other.helper.Helper;
import com.ralvotor.whitelabel.other.utilities.WrappedPagerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SectionCarouselMyFeedLayout extends LinearLayout {

    ViewPager pager;
    FeedPagerAdapter adapter;

    LinearLayout sliderIcons;
    Activity activity;
    /**
     * Caller-owned map from page index to story list; `showStories` writes each non-empty list
     * back under `pageIndex`, and `loadFeed` reads it when not fetching.
     */
    private HashMap<Integer, ArrayList<Post>> storiesByPage;
    /**
     * Same list reference as `stories` after `showStories`; given to the adapter as its filtered
     * items.
     */
    private ArrayList<Post> passedStories;
    private int pageIndex;
    private LinearLayout loadFreshLayout;
    private boolean showLoadFresh;
    TextView sectionTitle;
    TextView noDataText;
    private Section sectionConfig;
    private boolean isPersonalised;
    private boolean fetchFromApi;
    private FeedConfig themeConfig;
    SectionStyle sectionStyle;

    RelativeLayout sectionHeaderLayout;

    RelativeLayout noInternetLayout;
    CardView noFeedCard;
    Button savedButton;
    TextView errorText;
    private boolean isNightMode;
    /**
     * Current story list; the page-change listener reads it on every page change to size the dot
     * range.
     */
    ArrayList<Post> stories = new ArrayList<>();
    public  Context context;
    Handler handler      = new Handler();
    TextView subHeader;
    /**
     * Read ids handed to each new adapter; replaced through `setAllReadIds`.
     */
    private ArrayList<String> allReadIds = new ArrayList<>();
    private ButtonTheme buttonTheme;

    public SectionCarouselMyFeedLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // The button theme is read once here and later used by `setButtonBackground`.
        this.buttonTheme = AppConfig.getInstance(this.context).designConfig.buttonTheme;

    }

    /**
     * Appends one 15×15 px dot per story to `sliderIcons`, capped at `itemLimit`, with the first
     * dot selected; e.g. 8 stories and a limit of 5 give 5 dots. `sliderIcons` must already be
     * bound, which `buildCarousel` does just before calling this.
     */
    private void addDotIndicators(int dotsCount, int itemLimit) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(15, 15);
        layoutParams.setMargins(0, 0, 5, 0);
        if (dotsCount > itemLimit) {
            dotsCount = itemLimit;
        }

        for (int i = 0; i < dotsCount; i++) {
            ImageView dots = new ImageView(context);
            dots.setImageResource(i == 0 ? R.drawable.dot_selected : R.drawable.dot_unselected);
            dots.setLayoutParams(layoutParams);
            sliderIcons.addView(dots);
        }
    }


    /**
     * Looks up the header and empty-state views in the inflated carousel and hides both;
     * `applyHeader` may then make the header visible again.
     */
    private void bindViews(View view) {
        sectionTitle = (TextView) view.findViewById(R.id.sectionName);
        noDataText = (TextView) view.findViewById(R.id.noData_tv);
        sectionHeaderLayout = (RelativeLayout) view.findViewById(R.id.sectionHeader);
        sectionHeaderLayout.setVisibility(GONE);
        noInternetLayout = (RelativeLayout) view.findViewById(R.id.no_internet_goto_saved_article);
        noInternetLayout.setVisibility(GONE);


    }

    /**
     * Shows and styles the header only when a header style is given and visible, otherwise hides
     * it and blanks the title. The title falls back from the section title, to the premium title
     * config, to "My Stories". `subHeader` must already be set by `buildCarousel`. Every colour
     * string here goes through `Color.parseColor`, which throws `IllegalArgumentException` on an
     * unparseable value.
     */
    private void applyHeader(View view, Section section, HeaderStyle headerStyle) {
        if (headerStyle != null && headerStyle.visible) {
            noInternetLayout.setVisibility(GONE);
            noDataText.setVisibility(GONE);
            sectionHeaderLayout.setVisibility(VISIBLE);
            String sectionName = "My Stories";

            AppSettings premiumConfig = AppConfig.getInstance(context).getPremiumConfig();
            if (section != null && Helper.isValidString(section.title)) {
                sectionName = section.title;
            } else if (premiumConfig != null && premiumConfig.titleConfig != null) {
                sectionName = premiumConfig.titleConfig.getTitle();
            }

            sectionTitle.setText(sectionName);
            sectionTitle.setTextSize(headerStyle.titleTextSize);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) sectionHeaderLayout.getLayoutParams();
            int minHeight = sectionHeaderLayout.getMinimumHeight();
            // The header is never shorter than the layout's own minimum height; e.g. a style
            // height of 40 with a minimum of 56 gives 56.
            int actualH = (int) headerStyle.height > minHeight ? (int) headerStyle.height : minHeight;
            params.height = actualH;
            // Margin array entries map in order to left, top, right and bottom.
            params.setMargins((int) headerStyle.margins[0], (int) headerStyle.margins[1], (int) headerStyle.margins[2], (int) headerStyle.margins[3]);


            if (headerStyle.subHeaderStyle.bold) {
                // the sub-header typeface is left unchanged
            }

            sectionTitle.setTextColor(Color.parseColor(headerStyle.titleColor));
            if (headerStyle.gradient != null && headerStyle.gradient.enabled) {
                int color = Color.parseColor(headerStyle.backgroundColor);
                // The background colour is passed along as the fallback used when the gradient has
                // fewer than two colours.
                applyBackground(headerStyle.gradient, sectionHeaderLayout, color);
            } else {
                sectionHeaderLayout.setBackgroundColor(Color.parseColor(headerStyle.backgroundColor));
            }


            // Tapping the sub-header opens this section in the host activity.
            subHeader.setOnClickListener(v -> {
                openSection(section, v);
            });

            subHeader.setTextColor(Color.parseColor(headerStyle.subHeaderStyle.color));


        } else {
            sectionHeaderLayout.setVisibility(GONE);
            sectionTitle.setText("");
        }
    }

    /**
     * Casts the activity stored by `loadFeed`, so that activity has to be a
     * `MainActivityNewDesign`, and asks it to show the given section.
     */
    private void openSection(Section config, View view) {

        ((MainActivityNewDesign)activity).showSection(config, true,0);
    }


    /**
     * Records the list as both the passed and the current stories before choosing what to show.
     */
    private void showStories(ArrayList<Post> all) {
        setToBePassStories(all);
        stories = all;
        if (stories.size() > 0) {
            if (storiesByPage != null)
                storiesByPage.put(pageIndex, stories);
            buildCarousel();
        } else {
            showEmptyView();
        }

    }

    /**
     * The pager ends up using the wrapper around `adapter` as its adapter.
     */
    private void setupAdapter() {
        pager.setAdapter(adapter);

        pager.setAdapter(new WrappedPagerAdapter(adapter));
    }

    /**
     * The spinner added here is not removed separately; each callback clears all children before
     * showing the result.
     */
    private void getDataFromApi() {
        showLoadingView();
        new PersonalisedFeedLoader(context, new PersonalisedFeedLoader.FeedLoadCallback() {
            @Override
            public void onFailure() {
                SectionCarouselMyFeedLayout.this.clearContent();
                SectionCarouselMyFeedLayout.this.showEmptyView();
            }

            @Override
            public void onSuccess(ArrayList<StoryGroup> storyGroups) {
                SectionCarouselMyFeedLayout.this.clearContent();
                // Only the first story group feeds the carousel; a null first entry shows the
                // empty view.
                StoryGroup carouselStoryGroup = storyGroups.get(0);
                if (carouselStoryGroup != null) {
                    ArrayList<Post> stories = carouselStoryGroup.getPosts();
                    SectionCarouselMyFeedLayout.this.showStories(stories);
                } else {
                    SectionCarouselMyFeedLayout.this.showEmptyView();
                }
            }
        });
    }

    /**
     * Adds a screen-wide layout with a centred, indeterminate progress bar 60 px tall, without
     * clearing existing children.
     */
    public void showLoadingView() {
        RelativeLayout loadingLayout = new RelativeLayout(context);
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        loadingLayout.setLayoutParams(new ViewGroup.LayoutParams(displayMetrics.widthPixels, ViewGroup.LayoutParams.MATCH_PARENT));

        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        int height = 60;


        RelativeLayout.LayoutParams progressBarParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);

        progressBarParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        progressBar.setLayoutParams(progressBarParams);
        loadingLayout.addView(progressBar);
        addView(loadingLayout);

    }


    /**
     * Needs at least two colour strings; otherwise `color` is used as a solid fill. With two
     * colours the second is reused as the end colour, so ["A","B"] becomes A, B, B. The shader
     * factory runs on each resize and reads the view's current size at that moment.
     */
    public void applyBackground(GradientConfig gradientConfig, View sectionHeaderLayout, int color) {

        List<String> colors = gradientConfig.colors;
        if (colors != null && colors.size() > 1) {
            int startColor = Color.parseColor(colors.get(0));
            int centerColor = Color.parseColor(colors.get(1));
            // with only two colours the second one also ends the gradient
            int endColor = Color.parseColor(colors.get(colors.size() > 2 ? 2 : 1));
            ShapeDrawable.ShaderFactory sf = new ShapeDrawable.ShaderFactory() {
                @Override
                public Shader resize(int width, int height) {

                    int fx = 0;
                    int fy = 0;
                    int tx = 0;
                    int ty = 0;
                    // The gradient always starts at (0,0). "diagonal" ends at the bottom-right
                    // corner, "vertical" at the bottom edge, and anything else, including no
                    // direction, ends at the right edge.
                    if (Helper.isValidString(gradientConfig.direction)) {

                        if (gradientConfig.direction.equalsIgnoreCase("diagonal")) {
                            fx = sectionHeaderLayout.getWidth();
                            fy = sectionHeaderLayout.getHeight();
                            tx = 0;
                            ty = 0;

                        } else if (gradientConfig.direction.equalsIgnoreCase("vertical")) {
                            fx = 0;
                            fy = sectionHeaderLayout.getHeight();
                            tx = 0;
                            ty = 0;
                        } else {
                            fx = sectionHeaderLayout.getWidth();
                            fy = 0;
                            tx = 0;
                            ty = 0;
                        }
                    } else {
                        fx = sectionHeaderLayout.getWidth();
                        fy = 0;
                        tx = 0;
                        ty = 0;
                    }

                    // Colour stops sit at 0, 0.5 and 1, so the centre colour falls at the
                    // midpoint. `REPEAT` tiles the gradient beyond its end point.
                    return new LinearGradient(tx, ty, fx, fy,
                            new int[]{startColor, centerColor, endColor},
                            new float[]{0, 0.5f, 1},
                            Shader.TileMode.REPEAT);
                }
            };
            PaintDrawable paintDrawable = new PaintDrawable();
            paintDrawable.setShape(new RectShape());
            paintDrawable.setShaderFactory(sf);

            sectionHeaderLayout.setBackground(paintDrawable);
        } else {
            sectionHeaderLayout.setBackgroundColor(color);
        }


    }

    /**
     * Clears any previous content, then stores every argument in fields used later by
     * `buildCarousel` and the header code. The section style always comes from the config's
     * default style.
     */
    public void loadFeed(ArrayList<Post> passedList, FeedConfig config, Activity activity, boolean showLoadFresh, Section section, HashMap<Integer, ArrayList<Post>> storiesByPage, int pageIndex, boolean fetchFromApi, boolean isPersonalised) {
        clearContent();
        themeConfig = config;
        this.activity = activity;
        this.showLoadFresh = showLoadFresh;
        this.sectionConfig = section;
        this.storiesByPage = storiesByPage;
        this.pageIndex = pageIndex;
        this.isPersonalised = isPersonalised;
        this.fetchFromApi = fetchFromApi;

        // This changes the caller's `Section` object itself, not a copy held here.
        sectionConfig.position = "0";

        this.sectionStyle = config.defaultStyle;

        if (fetchFromApi) {
            getDataFromApi();
        } else {
            // Reads the cached list for this page from the caller's map.
            showStories(this.storiesByPage.get(this.pageIndex));
        }

    }

    /**
     * Replaces all content with the no-feed card. The message depends on network availability, and
     * without a network the saved button is hidden.
     */
    public void showEmptyView() {
        clearContent();

        LayoutInflater inflater = (LayoutInflater)
                getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customView = inflater.inflate(R.layout.no_my_feed_article, this, false);

        // `noFeedCard` must be assigned before `setButtonBackground`, which sets that card's
        // background colour.
        noFeedCard = customView.findViewById(R.id.no_internet_goto_saved_article);
        errorText = customView.findViewById(R.id.errorTV);
        savedButton = customView.findViewById(R.id.savedButton);
        setButtonBackground(savedButton);
        if (Helper.isNetworkAvailable(context)) {
            errorText.setText("Select some categories you are interested in to help personalize your news experience. ");
        } else {
            errorText.setText("No internet connection. Please enable internet to read your personalized news.");
            savedButton.setVisibility(View.GONE);
        }


        addView(customView);

    }

    public void clearContent() {
        removeAllViews();
    }



    /**
     * Rebuilds the carousel from scratch on each call, reading `stories`, `sectionConfig`,
     * `sectionStyle` and `themeConfig` as set by `loadFeed` and `showStories`.
     */
    public void buildCarousel() {
        clearContent();

        ViewPager viewPager = pager;

        LayoutInflater inflater = (LayoutInflater)
                getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customView = inflater.inflate(R.layout.theme4_my_story_crousal_layout, this, false);
        subHeader = customView.findViewById(R.id.sectionSubHeader);
        subHeader.setText("Stories curated as per your reading behaviour. Tap to edit");

        // Applies the global design config before any views are styled.
        Helper.applyDesignConfig(context, AppConfig.peekInstance().designConfig);
        loadFreshLayout = (LinearLayout) customView.findViewById(R.id.ll_load_fresh);
        loadFreshLayout.setVisibility(GONE);

        pager = (ViewPager) customView.findViewById(R.id.topStoryPager);
        if (Helper.isValidString(sectionConfig.backgroundColor)) {
            pager.setBackgroundColor(Color.parseColor(sectionConfig.backgroundColor));
        }



        // A section item limit of 0 falls back to 5; the limit caps both the adapter's items and
        // the dots.
        int itemLimit = 5;
        if (sectionConfig != null && sectionConfig.itemLimit != 0) {
            itemLimit = sectionConfig.itemLimit;
        }


        adapter = new FeedPagerAdapter(context, stories, this, sectionStyle, Helper.getViewType(sectionStyle.layoutType), sectionConfig, itemLimit);
        adapter.activity = activity;
        adapter.setReadIds(allReadIds);
        adapter.setFilteredItems(this.passedStories);
        setupAdapter();

        int minHeight = pager.getMinimumHeight();


        float cardHeight = this.sectionStyle.height;
        if ((!Helper.isValidString(sectionStyle.imageUrl) || sectionStyle.layoutType.equalsIgnoreCase("banner") || this.sectionStyle.layoutType.equalsIgnoreCase("leftImageBanner") || this.sectionStyle.layoutType.equalsIgnoreCase("rightImageBanner"))
                && Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 && (int) cardHeight > minHeight) {
            // the pager keeps its own minimum height
        }
        // The pager's height is set to wrap its content.
        pager.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        pager.requestLayout();
        sliderIcons = (LinearLayout) customView.findViewById(R.id.ll_slider_icons);
        addDotIndicators(stories.size(), itemLimit);

        // Final copy of the limit so the listener can capture it.
        final int dotCount = itemLimit;
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The dot range is the smaller of the story count and the limit. Page positions
                // are reduced modulo that range, e.g. 5 dots and position 7 select dot 2.
                int count = stories.size() > dotCount ? dotCount : stories.size();

                position = position % count;
                try {
                    for (int i = 0; i < count; i++) {
                        ImageView imageView = (ImageView) sliderIcons.getChildAt(i);
                        if (i == position) {
                            imageView.setImageResource(R.drawable.dot_selected);
                        } else {
                            imageView.setImageResource(R.drawable.dot_unselected);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        });

        // Starts on the first page, matching the dot selected in `addDotIndicators`.
        pager.setCurrentItem(0);

        try {
            // When fresh loading is requested, the load-fresh banner is shown and the adapter is
            // attached again.
            if (showLoadFresh) {
                loadFreshLayout.setVisibility(VISIBLE);
                setupAdapter();

            } else {
                loadFreshLayout.setVisibility(GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {

            // The load-fresh banner is hidden 3000 ms later whether or not it was shown.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    loadFreshLayout.setVisibility(GONE);

                }

            }, 3000);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // The header views are bound before `applyHeader` needs them. With no theme config the
        // header stays hidden.
        bindViews(customView);
        if (themeConfig != null) {
            HeaderStyle headerStyle = themeConfig.headerStyle;
            applyHeader(customView, sectionConfig, headerStyle);
        }
        // The carousel is attached only after it has been fully configured.
        addView(customView);

    }

    /**
     * Stores the ids and forwards them to the current adapter if one exists; a later
     * `buildCarousel` passes the stored ids to its new adapter.
     */
    public void setAllReadIds(ArrayList<String> allReadIds) {
        this.allReadIds = allReadIds;
        if (adapter != null) {
            adapter.setReadIds(this.allReadIds);
        }
    }

    /**
     * Styles the button as a pill with a 100 px corner radius and a 4 px transparent stroke. Night
     * mode comes from the "mode" key in the "storyPageMode" preferences, defaulting to "day mode".
     * Night mode gives black text on grey and a black card. Otherwise the theme colours apply and
     * the card takes the configured card colour. With no theme in day mode, the defaults stay
     * black background and white text, and the card is left unchanged.
     */
    public void setButtonBackground(Button button) {


        SharedPreferences pref = context.getSharedPreferences("storyPageMode", Context.MODE_PRIVATE);
        String mode = pref.getString("mode", "day mode");
        isNightMode = mode.equalsIgnoreCase("night mode");


        String backColor = "#000000";
        String textColor = "#ffffff";
        if (isNightMode) {
            textColor = "#000000";
            backColor = "#bcbbbd";
            noFeedCard.setCardBackgroundColor(Color.parseColor("#000000"));
        } else if (buttonTheme != null) {
            backColor = buttonTheme.backgroundColor;
            textColor = buttonTheme.textColor;
            // A white theme background is replaced with black and the text forced to white.
            if (Helper.isValidString(backColor) && backColor.equalsIgnoreCase("#ffffff")) {
                backColor = "#000000";
                textColor = "#ffffff";
            }
            noFeedCard.setCardBackgroundColor(Color.parseColor(AppConfig.getInstance(context).designConfig.cardStyle.cardBackgroundColor));
        }
        GradientDrawable gradientDrawable = new GradientDrawable();

        int backgroundColor = Color.parseColor(backColor);
        button.setTextColor(Color.parseColor(textColor));
        gradientDrawable.setColor(backgroundColor);
        gradientDrawable.setCornerRadius(100);
        gradientDrawable.setStroke(4, Color.TRANSPARENT);
        button.setBackground(gradientDrawable);
    }

    /**
     * Stores the reference that `buildCarousel` gives to the adapter as its filtered items.
     */
    public void setToBePassStories(ArrayList<Post> stories) {
        this.passedStories = stories;
    }
}
