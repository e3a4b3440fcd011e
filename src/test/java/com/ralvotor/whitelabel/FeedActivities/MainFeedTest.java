/*
 * Drives the app's main screen under Robolectric against the data StubServer serves, and checks
 * which rows each tab's list shows and where taps lead. start() launches the app through
 * AppStartTest and waits for the pager's adapter. feed() then switches tabs and waits until the
 * visible fragment's list holds enough rows. row() yields either the view holder on screen or one
 * freshly created and bound, so positions that are not laid out can be checked too. Assertions
 * compare adapter view types as raw integers, read text by view id, and take started activities
 * from the main activity's Robolectric shadow.
 */
package com.ralvotor.whitelabel.FeedActivities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.ralvotor.whitelabel.AppTestBase;
import com.ralvotor.whitelabel.EPaper.desgin.grid.HomeActivity;
import com.ralvotor.whitelabel.Horoscope.HoroscopeDetailsActivity;
import com.ralvotor.whitelabel.NewPhotoGallery.PhotoGalleryActivity;
import com.ralvotor.whitelabel.chittinews.R;
import com.ralvotor.whitelabel.commonActivites.AppStartTest;
import com.ralvotor.whitelabel.cards.BannerCard;
import com.ralvotor.whitelabel.commonActivites.WebViewActivity;
import com.ralvotor.whitelabel.model.AppConfig;
import com.ralvotor.whitelabel.model.Post;
import com.ralvotor.whitelabel.model.Section;
import com.ralvotor.whitelabel.model.StoryGroup;
import com.ralvotor.whitelabel.model.config.FeedConfig;
import com.ralvotor.whitelabel.model.config.SectionTypeConfig;
import com.ralvotor.whitelabel.model.sections.BannerSection;
import com.ralvotor.whitelabel.stubs.StubServer;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The main screen's pages as the stand-in serves them (sections.json, posts.json, config.json). */
@RunWith(RobolectricTestRunner.class)
public class MainFeedTest extends AppTestBase {

    /**
     * Pager indexes passed to setCurrentItem; the tests expect, for example, CINEMA's page to
     * carry the Cinema poll and OPINION's page to have no posts, so these must match the tab order
     * the main screen builds.
     */
    private static final int HOME = 0, SPORTS = 1, CINEMA = 2, PHOTOS = 3, REVIEWS = 6, OPINION = 9;
    /**
     * Assigned afresh in start() before every test.
     */
    private MainActivityNewDesign main;
    private ViewPager pager;

    @Before
    public void start() throws Exception {
        // The pager's adapter may still be null right after startApp returns, so the wait holds
        // each test back until the pager has pages.
        main = AppStartTest.startApp();
        pager = main.findViewById(R.id.pager);
        waitFor(() -> pager.getAdapter() != null);
    }

    /** The list of the tab's page once it holds at least rows rows. */
    private RecyclerView feed(int tab, int rows) throws Exception {
        // Selecting the tab first makes its fragment the visible one, which list() then finds.
        pager.setCurrentItem(tab);
        // The condition calls list() anew on each poll because the page and its view may not exist
        // yet just after the tab changes; for example, feed(HOME, 20) keeps waiting until the
        // adapter reports at least 20 rows.
        waitFor(() -> {
            RecyclerView list = list();
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() >= rows;
        });
        // Looks the list up again because the lambda's local is out of scope here.
        return list();
    }

    /** The page the main screen shows. */
    private Fragment page() {
        // Takes the first fragment whose user-visible hint is set and whose view exists; the pager
        // keeps neighbouring pages attached, so view presence alone would not single out the shown
        // tab.
        for (Fragment page : main.getSupportFragmentManager().getFragments())
            if (page.getUserVisibleHint() && page.getView() != null)
                return page;
        // Null before any page is attached; list() and the callers' waits treat that as not ready
        // yet.
        return null;
    }

    private RecyclerView list() {
        // Looks up itemsRecyclerView inside the page shown at call time, so the answer follows
        // whichever tab is current.
        return page() == null ? null : page().getView().findViewById(R.id.itemsRecyclerView);
    }

    /** The row shown at position, or else a row bound there as the list would bind it. */
    @SuppressWarnings("unchecked")
    private static View row(RecyclerView list, int position) {
        // A holder is found only when the position is laid out on screen.
        RecyclerView.ViewHolder shown = list.findViewHolderForAdapterPosition(position);
        if (shown != null)
            return shown.itemView;
        // Otherwise builds a detached holder of that position's view type and binds it through the
        // adapter's public create and bind calls, so the tests can read and click it as they would
        // a shown row.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /**
     * Collects the view type of every adapter position, not just the laid-out rows, so assertions
     * cover the whole list.
     */
    private static List<Integer> types(RecyclerView list) {
        List<Integer> types = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++)
            types.add(list.getAdapter().getItemViewType(i));
        return types;
    }

    /**
     * Answers an empty string when the row has no TextView of that id, so waits that compare text
     * keep polling instead of throwing.
     */
    private static String text(View row, int id) {
        TextView view = row.findViewById(id);
        return view == null ? "" : view.getText().toString();
    }

    /**
     * Advances the main looper's clock by ms and runs the work posted or delayed within it; it is
     * used after scrolls and refreshes so the main-thread work they post has run before the next
     * check.
     */
    private void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void homeShowsTheServedSectionsInTheirRowTypes() throws Exception {
        // Waits for 20 rows because the expected sequence below has 20 entries.
        RecyclerView list = feed(HOME, 20);
        // One row per config.json home item: carousel, ad, my feed, three banners, banner card,
        // gallery videos, image pair, weather, section header, polls, horoscope, banner, cricket,
        // two banners, horizontal list, zoom carousel, publisher row.
        assertEquals(Arrays.asList(1, 39, 42, 22, 22, 22, 24, 44, 23, 25, 0, 34, 26, 22, 29, 22, 22, 2, 35, 30), types(list));
        // The title is awaited on this same view object, so whatever fills it later must write
        // into the view bound here.
        View carousel = row(list, 0);
        waitFor(() -> text(carousel, R.id.featuredCellTitle).equals("Local side wins the cup final"));
        View weather = row(list, 9);
        waitFor(() -> text(weather, R.id.cardTitle).equals("Weather · Hyderabad"));
        // Position 10 is the section header row, and its name is read at once.
        assertEquals("Cinema", text(row(list, 10), R.id.sectionName));
    }

    /** Cinema's first page with its poll (polls.json p2, at position 3). */
    private RecyclerView cinema() throws Exception {
        // 12 rows is taken as Cinema's first page.
        RecyclerView list = feed(CINEMA, 12);
        // The size is checked first so get(3) cannot throw on a short list; 34 is the view type
        // the poll row takes.
        waitFor(() -> types(list).size() > 3 && types(list).get(3) == 34);
        return list;
    }

    @Test
    public void categoryLoadsItsNextPageAtTheEndOfTheList() throws Exception {
        RecyclerView list = cinema();
        // Row count before paging, so the wait below can tell that rows were appended rather than
        // replaced.
        int firstPage = list.getAdapter().getItemCount();
        // Scrolling far past the end brings the last row into view; idleFor then lets any load it
        // posts run.
        list.scrollBy(0, 100000);
        idleFor(600);
        // Page 2 brings the four oldest Cinema posts.
        waitFor(() -> list.getAdapter().getItemCount() >= firstPage + 4);
        idleFor(600);
        // The last row after paging should be the last of the oldest posts; its title is awaited
        // because it may still be binding.
        View last = row(list, list.getAdapter().getItemCount() - 1);
        waitFor(() -> text(last, R.id.featuredCellTitle).equals("Cinema halls reopen after repairs"));
    }

    /**
     * How many rows have the given view type; for example, count(list, 34) is 1 when the poll
     * shows once.
     */
    private static long count(RecyclerView list, int viewType) {
        return types(list).stream().filter(type -> type == viewType).count();
    }

    @Test
    public void pullToRefreshReloadsTheFirstPage() throws Exception {
        RecyclerView list = cinema();
        int firstPage = list.getAdapter().getItemCount();
        // Rows of view type 4 on the first page, the count the refresh must return to.
        long firstPosts = count(list, 4);
        list.scrollBy(0, 100000);
        idleFor(600);
        // Makes sure a second page is in before refreshing, so the checks below show that the
        // refresh dropped it.
        waitFor(() -> list.getAdapter().getItemCount() > firstPage);
        // The list's direct parent is cast to SwipeRefreshLayout; any other parent makes this cast
        // throw.
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) list.getParent();
        // Reads SwipeRefreshLayout's private mListener by reflection and calls its onRefresh
        // directly, the callback a finished pull gesture fires, without simulating touches; if the
        // library has no field of that name this throws NoSuchFieldException.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        idleFor(600);
        // Page 1 again, with its ad rows placed anew, and the poll once.
        waitFor(() -> count(list, 4) == firstPosts && count(list, 34) == 1);
        // Idles again and asserts once more, so a late second load of page 1 that appends rows
        // after the wait still fails the test.
        idleFor(600);
        assertEquals(firstPosts, count(list, 4));
        assertEquals(1, count(list, 34));
        // Position 1 holds the same first post as before paging.
        assertEquals("Live: election counting", text(row(list, 1), R.id.featuredCellTitle));
    }

    @Test
    public void reviewsShowTheTopBannerThenTheReviewCards() throws Exception {
        RecyclerView list = feed(REVIEWS, 2);
        // The review cards, view type 36, may arrive after the first rows, so they are awaited
        // apart from feed()'s count; row 0 must be type 28.
        waitFor(() -> types(list).contains(36));
        assertEquals(28, (int) types(list).get(0));
        assertEquals("The Long Summer", text(row(list, types(list).indexOf(36)), R.id.movieTitle));
    }

    @Test
    public void categoryWithNoPostsShowsTheNoDataView() throws Exception {
        // Switches tabs directly because no rows are expected, so feed()'s row-count wait would
        // never end.
        pager.setCurrentItem(OPINION);
        // The no-data view is looked up two parents above the list, and the wait ends once the
        // page has made it visible.
        waitFor(() -> list() != null && ((View) list().getParent().getParent()).findViewById(R.id.no_internet_goto_saved_article).getVisibility() == View.VISIBLE);
        View noData = ((View) list().getParent().getParent()).findViewById(R.id.no_internet_goto_saved_article);
        assertEquals(main.getString(R.string.no_data_found), text(noData, R.id.errorTV));
        // Calls onSavedArticleTapped with that view and expects BookmarkedPostsActivity to be
        // started next.
        main.onSavedArticleTapped(noData);
        assertEquals(BookmarkedPostsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void sectionHeaderOpensThatSection() throws Exception {
        RecyclerView list = feed(HOME, 20);
        // Row 10 is the Cinema section header; its more link becomes visible once bound.
        View header = row(list, 10);
        waitFor(() -> header.findViewById(R.id.moreTV).getVisibility() == View.VISIBLE);
        header.findViewById(R.id.moreTV).performClick();
        // The tap switches the main pager to Cinema's tab instead of starting a new screen.
        assertEquals(CINEMA, pager.getCurrentItem());
    }

    @Test
    public void bannerRowsOpenTheirScreens() throws Exception {
        RecyclerView list = feed(HOME, 20);
        // Each entry holds a row position, the id of the view to click and the activity class the
        // click must start; Object[] needs the casts in the loop.
        Object[][] taps = {
                {3, R.id.cardLayout, WebViewActivity.class},
                {4, R.id.cardLayout, CustomCategoryActivity.class},
                {6, R.id.card_view, WebViewActivity.class},
                {13, R.id.cardLayout, HoroscopeDetailsActivity.class},
                {15, R.id.cardLayout, NotificationHubActivity.class},
                {16, R.id.cardLayout, PopularNewsActivity.class}};
        // getNextStartedActivity takes each intent off the shadow's queue, so each tap is checked
        // against its own intent only.
        for (Object[] tap : taps) {
            row(list, (int) tap[0]).findViewById((int) tap[1]).performClick();
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(((Class<?>) tap[2]).getName(), started.getComponent().getClassName());
            // Only row 3's intent is checked for a url extra, which must end with /pages/promo.
            if ((int) tap[0] == 3)
                assertTrue(started.getStringExtra("url").endsWith("/pages/promo"));
        }
        // Row 5 is checked outside the table and must open HomeActivity.
        row(list, 5).findViewById(R.id.cardLayout).performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pollAppearsAtItsPositionAndGoesOnceVoted() throws Exception {
        // Fixes ANDROID_ID before the feed loads, so the device id read from secure settings has a
        // known value when the vote is sent.
        Settings.Secure.putString(main.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        // polls.json p2 is Cinema's, at position 3; Cinema's p3 has ended and is not served.
        RecyclerView list = cinema();
        // lastIndexOf being 3 shows that no later row also has the poll type, so p3 was not added.
        assertEquals(3, types(list).lastIndexOf(34));
        View card = row(list, 3);
        // Child 0 of cardList holds the question text; child 1 is clicked as an answer.
        LinearLayout options = card.findViewById(R.id.cardList);
        assertEquals("Who wins the league?", ((TextView) options.getChildAt(0)).getText().toString());
        options.getChildAt(1).performClick();
        // After the vote, the poll's view type must be gone from the whole list.
        waitFor(() -> !types(list).contains(34));
    }

    @Test
    public void customCategoryRowOpensItsOwnScreen() throws Exception {
        RecyclerView list = feed(HOME, 20);
        // Row 4's click intent is captured and the screen is built from it.
        row(list, 4).findViewById(R.id.cardLayout).performClick();
        // buildActivity with the captured intent runs the screen with exactly the extras the tap
        // supplied.
        CustomCategoryActivity screen = Robolectric.buildActivity(CustomCategoryActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("Cinema", screen.getSupportActionBar().getTitle().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.titleText).getVisibility());
        // The screen's first fragment must hold a list of at least 12 rows, as Cinema's tab does.
        waitFor(() -> {
            View page = screen.getSupportFragmentManager().getFragments().get(0).getView();
            RecyclerView feed = page == null ? null : page.findViewById(R.id.itemsRecyclerView);
            return feed != null && feed.getAdapter() != null && feed.getAdapter().getItemCount() >= 12;
        });
    }

    @Test
    public void listCardsBindWhenTheirStyleHasNoAspectRatio() throws Exception {
        // Reads the first post of the stub data file straight from disk, with a path relative to
        // the directory the tests run in.
        org.json.JSONObject served = new org.json.JSONArray(new String(java.nio.file.Files.readAllBytes(
                java.nio.file.Paths.get("stubs/server/data/posts.json")), "UTF-8")).getJSONObject(0);
        // Builds a FeedAdapter by hand with a default SectionStyle and a Cinema section, to bind
        // item_post_card outside any feed.
        FeedAdapter cards = new FeedAdapter(main, new ArrayList<>(Arrays.asList(new com.ralvotor.whitelabel.model.Post(served))),
                new com.ralvotor.whitelabel.model.style.SectionStyle(), R.layout.item_post_card,
                new com.ralvotor.whitelabel.model.Section("12", "Cinema", "cinema", "news", new ArrayList<>(), ""));
        // View type 0 and a throwaway FrameLayout parent are enough, since the adapter only
        // creates and binds this one holder.
        RecyclerView.ViewHolder holder = cards.createViewHolder(new android.widget.FrameLayout(main), 0);
        cards.bindViewHolder(holder, 0);
        assertEquals("City council opens the new river bridge", text(holder.itemView, R.id.featuredCellTitle));
    }

    @Test
    @Config(qualifiers = "420dpi")
    public void subsectionTabsTakeTheConfiguredTextSize() throws Exception {
        // The Sports page holds the subsection tab strip whose text size is checked.
        pager.setCurrentItem(SPORTS);
        waitFor(() -> page() != null && page().getView().findViewById(R.id.tabs) != null);
        // The strip's first child holds the tab text views; 14 × 2.625 is 36.75, yet the assertion
        // demands exactly 36 with zero tolerance, so the applied pixel size drops the fraction.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) page().getView().findViewById(R.id.tabs)).getChildAt(0);
        // Waits until both subsection tabs are in.
        waitFor(() -> tabs.getChildCount() == 2);
        // config.json's tab text_size 14 at this density's scale of 2.625.
        assertEquals(36, ((TextView) tabs.getChildAt(0)).getTextSize(), 0);
    }

    private List<String> titles(Class<? extends PostListActivity> screen) throws Exception {
        // Starts the list screen on its own, without an intent.
        PostListActivity activity = Robolectric.buildActivity(screen).setup().get();
        RecyclerView list = activity.findViewById(R.id.itemsRecyclerView);
        waitFor(() -> list.getAdapter() != null);
        List<String> titles = new ArrayList<>();
        // Every row is bound through row(), so rows off screen are checked too, and each must show
        // its date.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            titles.add(text(row, R.id.featuredCellTitle));
            assertEquals(View.VISIBLE, row.findViewById(R.id.featuredCellDate).getVisibility());
        }
        return titles;
    }

    @Test
    public void listScreensShowTheirPosts() throws Exception {
        assertEquals(Arrays.asList("Live: election counting", "City council opens the new river bridge"),
                titles(NotificationHubActivity.class));
        assertEquals(Arrays.asList("Local side wins the cup final", "City council opens the new river bridge",
                "Highlights: the cup final", "Live: election counting"), titles(PopularNewsActivity.class));
        // Nothing is bookmarked in this test, so the saved list binds no rows.
        assertEquals(new ArrayList<String>(), titles(BookmarkedPostsActivity.class));
    }

    @Test
    public void cardTapsOpenTheStoryOrTheGallery() throws Exception {
        RecyclerView list = cinema();
        // Row 1 of Cinema is the live post, and a click on the whole row opens the story screen.
        row(list, 1).performClick();
        Intent story = shadowOf(main).getNextStartedActivity();
        assertEquals(StoryDetailActivity.class.getName(), story.getComponent().getClassName());
        // The intent carries only the position as a string; it indexes the shared list ListUtils
        // holds, so the tap must store that list before the screen starts.
        assertEquals("Live: election counting", ListUtils.getPosts().get(Integer.parseInt(story.getStringExtra("position"))).title);
        RecyclerView photos = feed(PHOTOS, 1);
        // The Photos tab is awaited until a row of view type 5 appears.
        waitFor(() -> types(photos).contains(5));
        // indexOf finds the first such row, whose click must start PhotoGalleryActivity with the
        // gallery title as an extra.
        row(photos, types(photos).indexOf(5)).performClick();
        Intent gallery = shadowOf(main).getNextStartedActivity();
        assertEquals(PhotoGalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals("Monsoon in pictures", gallery.getStringExtra("title"));
    }

    @Test
    public void myStoriesShowThePickedCategoriesAndTheirHeaderOpensThePicker() throws Exception {
        RecyclerView list = feed(HOME, 20);
        // As the category picker saves a choice: the names, under the config's website id (7).
        main.getSharedPreferences(MainActivityNewDesign.class.getName(), 0).edit().putString("preferCategory7", "[Cricket]").commit();
        ((SubcategoryFeedFragment) page()).clearItems();
        // Row 2 is itself the SectionCarouselMyFeedLayout, and its adapter field is read directly.
        SectionCarouselMyFeedLayout myStories = (SectionCarouselMyFeedLayout) row(list, 2);
        waitFor(() -> myStories.adapter != null);
        assertEquals(3, myStories.adapter.posts.size());
        for (com.ralvotor.whitelabel.model.Post post : myStories.adapter.posts)
            assertEquals("Cricket", post.categoryName);
        // Clicking the sub-header must show a dialog, checked through ShadowDialog's latest one.
        myStories.findViewById(R.id.sectionSubHeader).performClick();
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void homeRowsBindFromPlainConfig() throws Exception {
        RecyclerView list = feed(HOME, 20);
        // A native ad row with no design takes the news feed's ad card.
        AppConfig.peekInstance().designConfig.homeConfig.sectionTypeConfigs.set(1, new SectionTypeConfig(new JSONObject("{\"type\":\"nativead\"}")));
        assertEquals(38, list.getAdapter().getItemViewType(1));
        // A banner card row first bound with nothing to show, then reused for a page.
        View banner = list.getAdapter().createViewHolder(list, 24).itemView;
        new BannerCard(main).bind(banner, 0, new ArrayList<>(Arrays.asList(new BannerSection(new JSONObject()))));
        new BannerCard(main).bind(banner, 0, new ArrayList<>(Arrays.asList(new BannerSection(new JSONObject("{\"web_url\":\"/pages/banner\"}")))));
        // The second bind must make parentLL visible again, whatever the empty bind did to it.
        assertEquals(View.VISIBLE, banner.findViewById(R.id.parentLL).getVisibility());
        // A card whose style has no image ratio, for a post with only a thumbnail.
        Section news = new Section(new JSONObject("{\"type\":\"news\"}"));
        // The post's only image is a thumbnail_url on the server named by the whitelabel.server
        // property.
        ArrayList<Post> posts = new ArrayList<>(Arrays.asList(new Post(new JSONObject().put("type", "news").put("title", "Thumbnail only")
                .put("thumbnail_url", System.getProperty("whitelabel.server") + "images/thumbnail-only.png"))));
        // This is the mvp FeedAdapter, not the one used above; the two callbacks are overridden
        // with empty bodies so it runs without a host.
        com.ralvotor.whitelabel.mvp.FeedAdapter cards = new com.ralvotor.whitelabel.mvp.FeedAdapter(new ArrayList<>(Arrays.asList(new StoryGroup(news, posts, "", null))), false, new ArrayList<>(Arrays.asList(news)), main) {
            public void onLoadStateChanged(boolean isLoading) {}
            public void onFeedItemClicked(Section section) {}
        };
        // The override's default layout is imageThenTitle with an empty aspect_ratio.
        cards.setSectionConfigOverride(new FeedConfig(new JSONObject("{\"default\":{\"layout_type\":\"imageThenTitle\",\"aspect_ratio\":\"\"}}")));
        RecyclerView.ViewHolder card = cards.createViewHolder(list, cards.getItemViewType(0));
        cards.bindViewHolder(card, 0);
        // Passes only once StubServer has recorded a request for the thumbnail, showing that the
        // card loaded the image even with no ratio.
        waitFor(() -> StubServer.requests.contains("/images/thumbnail-only.png"));
    }
}
