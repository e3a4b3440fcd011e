/*
 * Exercises the Good News card pager: opening it from the main screen's menu, paging past ad
 * slots, bookmarking and sharing a card. openGoodNews() starts the app, clicks the menu item,
 * launches the started intent itself and waits for the pager to hold cards; shownCard() then finds
 * the visible card fragment. The bookmark singleton is handed to clear after every test. The share
 * tests depend on the storage permission being granted or refused before the share button is
 * clicked.
 */
package com.ralvotor.whitelabel.GoodNews;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.ralvotor.whitelabel.AppTestBase;
import com.ralvotor.whitelabel.FeedActivities.BookmarkManager;
import com.ralvotor.whitelabel.FeedActivities.MainActivityNewDesign;
import com.ralvotor.whitelabel.GoodNews.view.GoodNewsActivity;
import com.ralvotor.whitelabel.GoodNews.view.GoodNewsCardFragment;
import com.ralvotor.whitelabel.chittinews.R;
import com.ralvotor.whitelabel.commonActivites.AppConfigSplashScreen;
import com.ralvotor.whitelabel.commonActivites.AppStartTest;
import com.ralvotor.whitelabel.model.AppConfig;
import com.ralvotor.whitelabel.model.Post;

import com.squareup.picasso.Picasso;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class GoodNewsTest extends AppTestBase {

    /**
     * After every test, passes BookmarkManager and its field name instance to the base class's
     * clear; the bookmark test expects the card it just saved to be the first bookmark, which
     * needs the list to start empty.
     */
    @After
    public void dropBookmarks() throws Exception {
        clear(BookmarkManager.class, "instance");
    }

    /** From the app's start, the main screen's "Good News" entry; answers the screen once its first page shows. */
    static GoodNewsActivity openGoodNews() throws Exception {
        MainActivityNewDesign main = AppStartTest.startApp();
        // Runs the main screen's menu handler for that item id, which must start GoodNewsActivity.
        shadowOf(main).clickMenuItem(R.id.menu_good_news);
        GoodNewsActivity goodNews = Robolectric.buildActivity(GoodNewsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ViewPager pager = goodNews.findViewById(R.id.popularNewsViewPager);
        // Waits for a non-empty adapter, not a particular count; the tests check counts
        // themselves.
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 0);
        return goodNews;
    }

    /** The card the pager shows. */
    static GoodNewsCardFragment shownCard(GoodNewsActivity goodNews) {
        // The pager keeps neighbouring pages attached, so the user-visible hint, not view
        // presence, marks the shown card.
        for (Fragment page : goodNews.getSupportFragmentManager().getFragments())
            if (page instanceof GoodNewsCardFragment && page.getUserVisibleHint())
                return (GoodNewsCardFragment) page;
        throw new AssertionError("no card shown");
    }

    @Test
    public void goodNewsShowsTheServedStoriesAndAppendsTheNextPageNearTheEnd() throws Exception {
        GoodNewsActivity goodNews = openGoodNews();
        ViewPager pager = goodNews.findViewById(R.id.popularNewsViewPager);
        // The first load gives 20 pages.
        assertEquals(20, pager.getAdapter().getCount());
        assertEquals("Good News", ((TextView) goodNews.findViewById(R.id.titleTextView)).getText().toString());
        assertEquals("City council opens the new river bridge",
                ((TextView) shownCard(goodNews).getView().findViewById(R.id.featuredCellTitle)).getText().toString());

        // Moving to page 18 of 20 must load more, and the count grows from 20 to 22.
        pager.setCurrentItem(18);
        waitFor(() -> pager.getAdapter().getCount() == 22);
    }

    @Test
    public void theStoriesBehindAnAdSlotShowInTurn() throws Exception {
        GoodNewsActivity goodNews = openGoodNews();
        // Every fourth page is an ad, so the sixth page shows the fifth story.
        ((ViewPager) goodNews.findViewById(R.id.popularNewsViewPager)).setCurrentItem(5);
        // Tracing it: pages 0 to 2 are stories 1 to 3, page 3 is an ad, and pages 4 and 5 are
        // stories 4 and 5.
        assertEquals("Rescued turtles return to the sea", shownCard(goodNews).item.title);
    }

    @Test
    public void anAdCountOfZeroShowsEveryPageAsAStory() throws Exception {
        // Only the splash runs: the main screen's feed would place its own ads by the same count.
        AppConfigSplashScreen splash = Robolectric.buildActivity(AppConfigSplashScreen.class).setup().get();
        // Waits for the splash to finish before changing the loaded config.
        waitFor(splash::isFinishing);
        // The ad count is zeroed on the config singleton before GoodNewsActivity is created.
        AppConfig.getInstance(splash).featureConfig.featureFlags.nativeAdConfig.setAdCount(0);
        GoodNewsActivity goodNews = Robolectric.buildActivity(GoodNewsActivity.class,
                new Intent(splash, GoodNewsActivity.class).putExtra("CATEGORY_ID", "")).setup().get();
        ViewPager pager = goodNews.findViewById(R.id.popularNewsViewPager);
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 0);
        // With no ad slots, page 1 must be the second story.
        pager.setCurrentItem(1);
        assertEquals("Local side wins the cup final", shownCard(goodNews).item.title);
    }

    @Test
    public void withoutExtrasTheScreenShowsTheTopStories() throws Exception {
        AppStartTest.startApp();
        // Started with no extras, the screen must still reach 20 pages.
        ViewPager pager = Robolectric.buildActivity(GoodNewsActivity.class).setup().get().findViewById(R.id.popularNewsViewPager);
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 20);
    }

    @Test
    public void aBookmarkTogglesAndShowsInTheSavedList() throws Exception {
        GoodNewsCardFragment card = shownCard(openGoodNews());
        // The same singleton the card saves into, read back to check the list.
        BookmarkManager saved = BookmarkManager.getInstance(card.getActivity());

        // The first click adds the shown card's post and the second removes it; the toast text
        // shows which happened each time.
        card.getView().findViewById(R.id.saveIV).performClick();
        assertEquals("Add to bookmarks", ShadowToast.getTextOfLatestToast());
        assertEquals(card.item.title, saved.getBookmarks().get(0).title);

        card.getView().findViewById(R.id.saveIV).performClick();
        assertEquals("Removed from bookmarks", ShadowToast.getTextOfLatestToast());
        assertTrue(saved.getBookmarks().isEmpty());
    }

    @Test
    public void aShareSendsTheStoryAsAnImageCard() throws Exception {
        GoodNewsActivity goodNews = openGoodNews();
        // With the permission granted, the click shares without a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Post post = shownCard(goodNews).item;
        // As once the memory cache has let the card's pictures go.
        Picasso.with(goodNews).invalidate(post.imageUrl);

        shownCard(goodNews).getView().findViewById(R.id.shareIV).performClick();
        // The card is captured 100 ms after it is laid out.
        Intent send = nextShare(goodNews);
        // The send must carry an image stream, and its text must begin with the title and then the
        // link, each on its own line.
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(post.title + "\n" + post.link + "\n"));
        // Runs on for 1500 ms and expects no further started activity, so one click shares only
        // once.
        runFor(1500);
        assertNull(shadowOf(goodNews).getNextStartedActivity());
    }

    @Test
    public void refusedStoragePermissionShowsTheMessageAndSharesNothing() throws Exception {
        GoodNewsActivity goodNews = openGoodNews();
        GoodNewsCardFragment card = shownCard(goodNews);

        card.getView().findViewById(R.id.shareIV).performClick();
        // Without the permission, the click asks for it, which Robolectric records as a started
        // intent with the request-permissions action.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(goodNews).getNextStartedActivity().getAction());
        // The refusal is delivered to the card fragment's handler, not the activity's.
        card.onRequestPermissionsResult(112, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Please allow the permission to share this post", ShadowToast.getTextOfLatestToast());
        // After the refusal nothing is started, so no share intent goes out.
        assertNull(shadowOf(goodNews).getNextStartedActivity());
    }
}
