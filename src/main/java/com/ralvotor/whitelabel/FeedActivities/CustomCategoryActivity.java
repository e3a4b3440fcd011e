/*
 * Shows one custom category, passed in the launching intent, as swipeable feed pages with a tab
 * strip above them. onCreate reads the Section, then must run setupViews, setupPager and setupTabs
 * in that order. The views and cast button are set up first. The pager needs its adapter before
 * the tab strip is bound to it. setupTabs then chooses whether the category's subcategories or the
 * category itself become the tabs, and refreshes the adapter. The nested adapter reads the shared
 * categories list for its count, titles and fragments, and a small LRU cache builds each page
 * fragment on demand.
 */
package com.ralvotor.whitelabel.FeedActivities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.collection.LruCache;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.mediarouter.app.MediaRouteButton;
import androidx.viewpager.widget.ViewPager;

import com.astuetz.PagerSlidingTabStrip;
import com.google.android.exoplayer2.ext.cast.CastPlayer;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastState;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.material.snackbar.Snackbar;
import com.ralvotor.whitelabel.chittinews.R;
import com.ralvotor.whitelabel.commonActivites.BaseActivity;
import com.ralvotor.whitelabel.model.AppConfig;
import com.ralvotor.whitelabel.model.Section;
import com.ralvotor.whitelabel.model.config.FeatureConfig;
import com.ralvotor.whitelabel.other.Textviews.MenuTextView;
import com.ralvotor.whitelabel.other.helper.Helper;
import com.ralvotor.whitelabel.other.helper.TrackingHelper;

import java.util.ArrayList;

public class CustomCategoryActivity extends BaseActivity {

    ViewPager pager;

    CategoryPagerAdapter pagerAdapter;

    ImageView toolbarIcon;
    MenuTextView titleText;
    MenuTextView categoryHeaderText;

    PagerSlidingTabStrip tabStrip;

    //Tab strip background colour
    String selectedColor = "#EE6100";

    long startTime = System.currentTimeMillis();

    /**
     * Sections the pager actually shows. setupTabs replaces this list with either the custom
     * category's subcategories or categoryList, and the adapter's count, titles and fragments all
     * index into it.
     */
    ArrayList<Section> categories = new ArrayList<>();
    private Section customCategory;
    /**
     * Holds only the custom category from the intent. onCreate clears and refills it, so index 0
     * is always that section when setupTabs reads it.
     */
    private ArrayList<Section> categoryList = new ArrayList<>();
    Toolbar toolbar;

    private CustomCategoryActivity activity;

    /**
     * These cast objects are only set when casting is enabled in the feature config; onDestroy
     * checks the listener and player for null before releasing them.
     */
    private CastContext castContext;
    private CastStateListener castStateListener;
    private CastPlayer castPlayer;
    private MediaRouteButton castButton;
    RelativeLayout noInternetLayout;
    ProgressBar progressBar;

    /**
     * The adapter is built at construction, before onCreate, so it exists when setupPager attaches
     * it. It reads categories lazily, so the list can still be empty at this point.
     */
    public CustomCategoryActivity() {
        pagerAdapter = new CategoryPagerAdapter(getSupportFragmentManager());
    }

    /**
     * Colours the background, header and title from AppConfig and uses the category name as the
     * toolbar title, so customCategory must already be set. Color.parseColor throws
     * IllegalArgumentException on a malformed colour string.
     */
    private void setupViews() {
        RelativeLayout appBG =  findViewById(R.id.appBackground);
        appBG.setBackgroundColor(Color.parseColor(AppConfig.peekInstance().designConfig.appBackgroundColor));

        toolbarIcon = findViewById(R.id.toolbar_icon);
        titleText = findViewById(R.id.titleText);
        categoryHeaderText = findViewById(R.id.categoryHeaderIfLogoUsed);

        categoryHeaderText.setBackgroundColor( Color.parseColor(AppConfig.getInstance(activity).designConfig.headerConfig.backgroundColor));
        titleText.setTextColor(Color.parseColor(AppConfig.getInstance(this).designConfig.headerConfig.textColor));
        categoryHeaderText.setTextColor(Color.parseColor(AppConfig.getInstance(this).designConfig.headerConfig.textColor));


        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        Helper.applyToolbarStyle(this);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Concatenating with an empty string always yields a String; a null name shows as the text
        // "null".
        getSupportActionBar().setTitle(customCategory.name + "");

        titleText.setText(customCategory.name + "");

        noInternetLayout = findViewById(R.id.no_internet_goto_saved_article);
        // The offline prompt starts hidden; nothing in this class makes it visible again.
        noInternetLayout.setVisibility(View.INVISIBLE);
        progressBar = findViewById(R.id.pw_spinner);

        // For Casting
        castContext = CastContext.getSharedInstance(activity);
        castButton = findViewById(R.id.media_route_button_casted);

        // With casting disabled the button is hidden, and no cast listener or player is created.
        if(AppConfig.peekInstance().featureConfig.videoConfig.castEnabled) {
            castButton.setVisibility(View.VISIBLE);
            CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), castButton);
            setupCast();
        }else{
            castButton.setVisibility(View.GONE);
        }
    }

    /**
     * Points the cast context at the configured receiver app when a valid id is present, and keeps
     * the cast button visible only while devices are available. It also creates a CastPlayer whose
     * session callbacks record availability through Helper.
     */
    private void setupCast() {

        if ( castContext != null ) {
            FeatureConfig featureConfig = AppConfig.getInstance(activity).featureConfig;
            String receiverAppId = "";
            if ( featureConfig != null ) {
                receiverAppId = featureConfig.castReceiverAppId;
            }
            if ( Helper.isValidString(receiverAppId) ) {
                castContext.setReceiverApplicationId(receiverAppId);
            }

            // Sets the initial visibility from the current state; the listener registered below
            // keeps it in step afterwards.
            if ( castContext.getCastState() != CastState.NO_DEVICES_AVAILABLE) {
                castButton.setVisibility(View.VISIBLE);
            } else {
                castButton.setVisibility(View.GONE);
            }

            castContext.addCastStateListener(castStateListener = new CastStateListener() {
                @Override
                public void onCastStateChanged(int state) {
                    if (state == CastState.NO_DEVICES_AVAILABLE) {
                        castButton.setVisibility(View.GONE);
                    } else {
                        if (castButton.getVisibility() == View.GONE) {
                            castButton.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });

            castPlayer = new CastPlayer(castContext);
            castPlayer.seekToDefaultPosition();
            castPlayer.setSessionAvailabilityListener(new CastPlayer.SessionAvailabilityListener() {
                @Override
                public void onCastSessionAvailable() {
                    // A newly available session starts from position 0 of the default window.
                    castPlayer.seekToDefaultPosition(0);
                    Helper.setCastSessionAvailable(true);
                }

                @Override
                public void onCastSessionUnavailable() {
                    Helper.setCastSessionAvailable(false);
                }
            } );
        }
    }

    /**
     * Binds the tab strip to the pager and styles it, then decides which sections become tabs. It
     * must run after setupPager, because setViewPager needs a pager that already has its adapter.
     */
    private void setupTabs() {
        tabStrip = findViewById(R.id.tabs);
        // Set Font
        Typeface lightTypeface = Typeface.createFromAsset(activity.getAssets(), "fonts/menutext.ttf");
        tabStrip.setTypeface(lightTypeface, Typeface.NORMAL);

        tabStrip.setViewPager(pager);

        // A white header uses the tab config's own background, text and indicator colours. Any
        // other header colour is reused as the tab background, with white text and a white
        // indicator.
        if(AppConfig.getInstance(this).designConfig.headerConfig.backgroundColor.equalsIgnoreCase("#ffffff") ) {

            // HEADER BG
            tabStrip.setBackgroundColor(Color.parseColor(AppConfig.getInstance(activity).designConfig.tabConfig.backgroundColor));
            // HEADER TEXT COLOR -- Highlight text
            tabStrip.setTextColor(Color.parseColor(AppConfig.getInstance(this).designConfig.tabConfig.textColor));
            // Underline -- Highlight strip
            tabStrip.setIndicatorColor(Color.parseColor(AppConfig.getInstance(this).designConfig.tabConfig.indicatorColor));

        }else{
            // HEADER BG
            tabStrip.setBackgroundColor(Color.parseColor(AppConfig.getInstance(this).designConfig.headerConfig.backgroundColor));
            // HEADER TEXT COLOR -- Highlight text
            tabStrip.setTextColor(Color.parseColor("#ffffff"));
            // Underline -- Highlight strip
            tabStrip.setIndicatorColor(Color.parseColor("#ffffff"));

        }

        // For this one package name the tab background follows selectedColor, which onPageSelected
        // later changes to each page's section colour.
        if(getPackageName().equalsIgnoreCase("com.example.news")) {
            tabStrip.setBackgroundColor(Color.parseColor(selectedColor));
        }

        // The configured size is in sp and the height in dp; both are converted to pixels first,
        // and the height change only takes effect after requestLayout.
        int convertedTextSize = Helper.spToPx(AppConfig.getInstance(this).designConfig.tabConfig.textSize, activity);
        tabStrip.setTextSize(convertedTextSize);

        float convertedTabHeight= Helper.dpToPx(activity, AppConfig.getInstance(this).designConfig.tabConfig.height);
        tabStrip.getLayoutParams().height= (int) convertedTabHeight ;
        tabStrip.requestLayout();

        // Applied after the general styling, so for this package these white colours override the
        // ones set above.
        if(getPackageName().equalsIgnoreCase("com.example.news")) {
            tabStrip.setTextColor(Color.parseColor("#ffffff"));
            tabStrip.setIndicatorColor(Color.parseColor("#ffffff"));
        }

        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {

                // Tracking failures, including an out-of-range position, are only logged and do
                // not stop the colour update below.
                try {

                    String name = "Category List category name = " + categories.get(position).name;
                    TrackingHelper.getInstance(activity).trackScreen(name, activity);

                }catch (Exception e){
                    e.printStackTrace();
                }

                if(getPackageName().equalsIgnoreCase("com.example.news")) {
                    // The section's backgroundColor must be a parseable colour string.
                    // invalidateOptionsMenu makes the menu be rebuilt after the colour change.
                    selectedColor = categories.get(position).backgroundColor;
                    tabStrip.setBackgroundColor(Color.parseColor(selectedColor));
                    invalidateOptionsMenu();
                }
            }

            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // Use the subcategories as tabs when they exist
        ArrayList<Section> subCategoriesList = categoryList.get(0).subcategories;

        // Example: a custom category with three subcategories gives three tabs. With a null or
        // empty subcategory list, the custom category alone gives one page, and the strip is
        // hidden below.
        if ( subCategoriesList != null && subCategoriesList.size() > 0 ) {
            categories = subCategoriesList;
        } else {
            categories = categoryList;
        }

        tabStrip.setVisibility(View.VISIBLE);
        if(categories.size() == 1){
            tabStrip.setVisibility(View.GONE);
        }

        // The pager was attached while categories could still be empty, so the adapter has to be
        // told the list changed before getCount and the titles are read again.
        pagerAdapter.notifyDataSetChanged();
    }

    /**
     * Attaches the shared adapter and applies the menu font to the header text, which setupViews
     * must already have looked up.
     */
    public void setupPager() {
        pager = findViewById(R.id.pager);
        pager.setAdapter(pagerAdapter);

        Typeface lightTypeface = Typeface.createFromAsset(activity.getAssets(), "fonts/menutext.ttf");
        categoryHeaderText.setTypeface(lightTypeface);
    }

    /**
     * Opens the saved-articles list; onSavedArticleTapped is its only caller here.
     */
    public void openBookmarks() {
        Intent bookmarkIntent = new Intent(getBaseContext(), BookmarkedPostsActivity.class);
        startActivity(bookmarkIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_category);
        activity = this;

        // The intent must carry a Section under custom_cat_object. Without it the user sees a
        // short error, and the activity closes without building any views.
        Bundle bundle = getIntent().getExtras();
        if(bundle != null && bundle.containsKey("custom_cat_object")){
            customCategory = (Section) bundle.get("custom_cat_object");
        }

        if(customCategory != null) {

            categoryList.clear();
            categoryList.add(customCategory);
            setupViews();
            setupPager();
            setupTabs();

        } else{

            try{
                // Snackbar.make throws when it finds no suitable parent view, in which case a
                // Toast is shown instead.
                Snackbar.make(activity.findViewById(android.R.id.content), "Some thing went wrong", Snackbar.LENGTH_SHORT).show();
            }catch (Exception e){
                Toast.makeText(this, "Some thing went wrong", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
            activity.finish();

        }
    }

    @Override
    protected void onDestroy() {
        // The listener and player exist only if setupCast ran, hence the null checks.
        if (castStateListener != null)
            castContext.removeCastStateListener(castStateListener);
        if (castPlayer != null)
            castPlayer.release();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // No items are added here; returning true still lets the menu be displayed.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch ( item.getItemId() ) {
            // The toolbar up arrow behaves like the back button.
            case android.R.id.home: {
                onBackPressed();
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Takes a View so it can serve as a click handler.
     */
    public void onSavedArticleTapped(View view) {
        openBookmarks();
    }

    /**
     * Serves one SubcategoryFeedFragment per entry of categories, built through the cache rather
     * than directly in getItem.
     */
    private class CategoryPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {

        //Cache of created fragments, keyed by position
        private FragmentCache fragmentCache;

        public CategoryPagerAdapter(FragmentManager fm) {
            super(fm);

            //Initialise cache
            fragmentCache = new FragmentCache(3);
        }

        @Override
        public Fragment getItem(int position) {
            // LruCache.get returns the cached fragment for this position, or on a miss calls
            // FragmentCache.create and stores the result.
            return fragmentCache.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Dropping the cached entry means the next getItem for this position builds a fresh
            // fragment instead of returning the destroyed one.
            fragmentCache.remove(position);
            super.destroyItem(container, position, object);
        }

        @Override
        public int getCount() {
            return categories.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Tab titles show the section name in upper case; a null name would throw here.
            return categories.get(position).name.toUpperCase() ;
        }

        //Creates the category fragments on demand and keeps the most recently used ones
        private class FragmentCache extends LruCache<Integer, Fragment> {

            public FragmentCache(int maxSize) {
                super(maxSize);
            }

            /**
             * Called by LruCache.get on a miss. The new fragment is stored and counts toward the
             * limit of three entries, and the least recently used entry is evicted beyond that.
             */
            @Override
            protected Fragment create(Integer key) {
                return createFragment(key);
            }

            private Fragment createFragment(int position) {

                return SubcategoryFeedFragment.newInstance(categories.get(position));
            }
        }
    }
}
