/*
 * Checks how a story reaches the detail screens: through a web link resolved to DeepLinkActivity,
 * through a feed tap handled by Helper.openPostDetail, or by starting StoryDetailActivity with a
 * position into the post list ListUtils holds. served() builds Post objects from the stub
 * posts.json in the order of the given ids. followLink() sends a browsable view intent, waits for
 * the deep link screen to finish and returns the intent it started, which the tests then launch
 * themselves. The ad tests change the ad count on the AppConfig singleton only after fetchConfig()
 * has loaded it.
 */
package com.ralvotor.whitelabel.FeedActivities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.ralvotor.whitelabel.AppTestBase;
import com.ralvotor.whitelabel.NewPhotoGallery.PhotoGalleryActivity;
import com.ralvotor.whitelabel.chittinews.R;
import com.ralvotor.whitelabel.commonActivites.AppStartTest;
import com.ralvotor.whitelabel.commonActivites.WebViewActivity;
import com.ralvotor.whitelabel.model.AppConfig;
import com.ralvotor.whitelabel.model.Post;
import com.ralvotor.whitelabel.other.helper.Helper;
import com.ralvotor.whitelabel.stubs.StubServer;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class OpenStoryTest extends AppTestBase {

    /** The served posts of the given ids, in that order, as a feed holds them. */
    private static ArrayList<Post> served(String... ids) throws Exception {
        // Reads posts.json from disk on every call, with a path relative to the working directory.
        JSONArray data = new JSONArray(new String(Files.readAllBytes(Paths.get("stubs/server/data/posts.json")), "UTF-8"));
        ArrayList<Post> posts = new ArrayList<>();
        // The outer loop over ids keeps the caller's order and repeats a post whose id is given
        // twice; an id absent from the data adds nothing.
        for (String id : ids)
            for (int i = 0; i < data.length(); i++)
                if (data.getJSONObject(i).getString("id").equals(id))
                    posts.add(new Post(data.getJSONObject(i)));
        return posts;
    }

    private static void fetchConfig() throws Exception {
        // A one-slot array lets the lambda store the result; null means no answer yet, and either
        // true or false ends the wait, so a failed fetch does not fail here.
        Boolean[] done = new Boolean[1];
        AppConfig.getInstance(RuntimeEnvironment.getApplication()).fetchConfig(success -> done[0] = success);
        waitFor(() -> done[0] != null);
    }

    /** Sends a link to the app as a browser does; answers the screen the deep link screen opened. */
    private static Intent followLink(String link) throws Exception {
        // CATEGORY_BROWSABLE makes the intent match as a link opened from a browser would.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        // Resolving through the package manager checks that the manifest routes the link to
        // DeepLinkActivity before that activity is built directly.
        assertEquals(DeepLinkActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0).activityInfo.name);
        DeepLinkActivity deepLink = Robolectric.buildActivity(DeepLinkActivity.class, view).setup().get();
        // Only once the deep link screen is finishing is the intent it started read.
        waitFor(deepLink::isFinishing);
        // Its own progress dialog has closed; the main screen may show its category picker meanwhile.
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (((ContextWrapper) dialog.getContext()).getBaseContext() == deepLink)
                assertFalse(dialog.isShowing());
        // Null if the deep link screen started nothing, in which case the callers fail on
        // getComponent.
        return shadowOf(deepLink).getNextStartedActivity();
    }

    /** The page the pager shows: the one fragment it resumes. */
    private static Fragment currentPage(StoryDetailActivity detail) {
        // The first resumed fragment is taken as the shown page.
        for (Fragment page : detail.getSupportFragmentManager().getFragments())
            if (page.isResumed())
                return page;
        throw new AssertionError("no page shown");
    }

    /**
     * Expects the page to have a featuredCellTitle view.
     */
    private static String title(Fragment page) {
        return ((TextView) page.getView().findViewById(R.id.featuredCellTitle)).getText().toString();
    }

    @Test
    public void deepLinkOpensItsStoryInTheDetailPager() throws Exception {
        AppStartTest.startApp();
        // StubServer.start() gives the base URL that story paths are appended to.
        Intent next = followLink(StubServer.start() + "news/101");
        assertEquals(StoryDetailActivity.class.getName(), next.getComponent().getClassName());
        // The returned intent is launched by hand, because Robolectric records started activities
        // but does not run them.
        StoryDetailActivity detail = Robolectric.buildActivity(StoryDetailActivity.class, next).setup().get();
        assertEquals("City council opens the new river bridge", title(currentPage(detail)));
    }

    @Test
    public void photoLinkOpensTheGalleryAndUnknownLinkTheWebPage() throws Exception {
        // Only the config is loaded here; the main screen is not started.
        fetchConfig();
        Intent next = followLink(StubServer.start() + "news/103");
        assertEquals(PhotoGalleryActivity.class.getName(), next.getComponent().getClassName());
        PhotoGalleryActivity gallery = Robolectric.buildActivity(PhotoGalleryActivity.class, next).setup().get();
        assertEquals("Monsoon in pictures", gallery.getSupportActionBar().getTitle().toString());
        // The gallery for post 103 holds one picture.
        assertEquals(1, ((ViewPager) gallery.findViewById(R.id.pager)).getAdapter().getCount());

        // An id absent from posts.json must fall back to WebViewActivity loading the link
        // unchanged.
        String unknown = StubServer.start() + "news/999";
        next = followLink(unknown);
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, next).setup().get();
        assertEquals(unknown, shadowOf((android.webkit.WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void feedCardTapOpensThatPostAtItsPlace() throws Exception {
        Activity main = AppStartTest.startApp();
        // The audio post is left out of the pager, so the tapped video moves from 3 to 2.
        Helper.openPostDetail(main, served("105", "101", "102", "104"), 3, 2, null, 1);
        // The started intent carries position 2, and the pager below holds 3 pages: the four
        // served posts less the one left out.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals("2", next.getStringExtra("position"));
        StoryDetailActivity detail = Robolectric.buildActivity(StoryDetailActivity.class, next).setup().get();
        assertEquals(3, ((ViewPager) detail.findViewById(R.id.pager)).getAdapter().getCount());
        assertEquals("Highlights: the cup final", title(currentPage(detail)));
    }

    @Test
    public void anAdCountOfZeroShowsEveryDetailPageAsAStory() throws Exception {
        fetchConfig();
        // The ad count is set to 0 on the loaded config before the screen is built.
        AppConfig.peekInstance().featureConfig.featureFlags.nativeAdConfig.setAdCount(0);
        // The detail screen reads its posts from ListUtils, and its position extra is a string.
        ListUtils.setPosts(served("101", "102"));
        StoryDetailActivity detail = Robolectric.buildActivity(StoryDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), StoryDetailActivity.class).putExtra("position", "1")).setup().get();
        // With no ad pages, the page for position 1 must be a post.
        assertTrue(currentPage(detail) instanceof PostFragment);
    }

    @Test
    public void detailPagerShowsAnAdPageAtTheConfiguredInterval() throws Exception {
        fetchConfig();
        // Takes whatever interval the served config gives, so the test follows the config.
        int interval = AppConfig.peekInstance().featureConfig.featureFlags.nativeAdConfig.getAdCount();
        // Nine posts: 101 to 104, then 107, then 101 to 104 again.
        ListUtils.setPosts(served("101", "102", "103", "104", "107", "101", "102", "103", "104"));
        Intent open = new Intent(RuntimeEnvironment.getApplication(), StoryDetailActivity.class);
        StoryDetailActivity detail = Robolectric.buildActivity(StoryDetailActivity.class,
                open.putExtra("position", String.valueOf(interval))).setup().get();
        // The tapped post opens past the ad page before it, and the pager reaches the last post.
        assertEquals(ListUtils.getPosts().get(interval).title, title(currentPage(detail)));
        // 9 posts plus 2 extra pages make 11, and those two are the ad pages placed at the
        // interval.
        assertEquals(ListUtils.getPosts().size() + 2, ((ViewPager) detail.findViewById(R.id.pager)).getAdapter().getCount());

        ((ViewPager) detail.findViewById(R.id.pager)).setCurrentItem(interval, false);
        // Pages 0 to interval − 1 are posts, so index interval is the first ad page; idling lets
        // the pager attach and resume it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Fragment page = currentPage(detail);
        assertTrue(page instanceof NativeAdFragment);
        TextView headline = page.getView().findViewById(R.id.contentad_headline);
        // The ad headline fills in later, so the wait ends once it has text.
        waitFor(() -> headline.getText().length() > 0);
        assertEquals("Test ad 1", headline.getText().toString());
    }
}
