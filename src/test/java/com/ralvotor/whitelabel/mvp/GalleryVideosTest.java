/*
 * Robolectric tests of the video gallery, driven from the app's start through
 * AppStartTest.startApp against the stub server. They cover the "Photo Stories" list that pages in
 * videos as the reader scrolls, a tap that starts the player, the offline case, and the home
 * feed's gallery slider bound by FabricationSectionPresenter. Robolectric only records the
 * activities the app starts. Each test therefore reads the intent with getNextStartedActivity and
 * builds the next activity from it by hand, which also checks the extras it carries.
 * StubServer.start() is used throughout as the base of the served video addresses.
 */
package com.ralvotor.whitelabel.mvp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ralvotor.whitelabel.AppTestBase;
import com.ralvotor.whitelabel.stubs.StubServer;
import com.ralvotor.whitelabel.FeedActivities.FabricateAllPostActivity;
import com.ralvotor.whitelabel.FeedActivities.MainActivityNewDesign;
import com.ralvotor.whitelabel.chittinews.R;
import com.ralvotor.whitelabel.commonActivites.AppStartTest;
import com.ralvotor.whitelabel.kotlinFiles.epaper.SubscribeEpaperCollection;
import com.ralvotor.whitelabel.model.Section;
import com.ralvotor.whitelabel.video.FabricationVideoPlayActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class GalleryVideosTest extends AppTestBase {

    /** Opens "Photo Stories" from the main screen's menu and waits for its first page. */
    private static FabricateAllPostActivity openList(MainActivityNewDesign main) throws Exception {
        // clickMenuItem gives false when the item isn't handled, so a missing menu entry fails
        // here instead of later as a null intent.
        assertTrue(shadowOf(main).clickMenuItem(R.id.menu_photo_stories));
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(FabricateAllPostActivity.class.getName(), open.getComponent().getClassName());
        // Building the list from the captured intent hands it exactly the extras the main screen
        // sent.
        FabricateAllPostActivity list = Robolectric.buildActivity(FabricateAllPostActivity.class, open).setup().get();
        RecyclerView rows = list.findViewById(R.id.fabricate_posts_recycler_view);
        // The first served page holds 20 videos; waiting for laid-out children as well lets
        // callers use getChildAt(0) at once.
        waitFor(() -> rows.getAdapter().getItemCount() == 20 && rows.getChildCount() > 0);
        return list;
    }

    /** Scrolls the list to its end as a reader does, then lets the delayed load run. */
    private static void scrollToEnd(FabricateAllPostActivity list) throws Exception {
        RecyclerView rows = list.findViewById(R.id.fabricate_posts_recycler_view);
        // An offset far past the content is clamped to the list's end, which is what sets off the
        // next-page load.
        rows.scrollBy(0, 1000000);
        // The progress bar must already show at the end of the scroll, before any delay has
        // passed.
        assertEquals(View.VISIBLE, list.findViewById(R.id.progress_bar).getVisibility());
        // The main looper is paused in Robolectric, so its clock is moved 500 ms ahead to let the
        // delayed load run; without this the bar would never hide.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // GONE marks that the page has arrived, or has come back empty.
        waitFor(() -> list.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
    }

    @Test
    public void listPagesThroughTheVideosAndATapPlaysOne() throws Exception {
        FabricateAllPostActivity list = openList(AppStartTest.startApp());
        RecyclerView rows = list.findViewById(R.id.fabricate_posts_recycler_view);
        assertEquals("Photo Stories", list.getSupportActionBar().getTitle());
        assertEquals("Cup final highlights", ((TextView) rows.getChildAt(0).findViewById(R.id.titleTV)).getText().toString());

        scrollToEnd(list);
        // Page 2 adds another 20: 20 + 20 = 40.
        assertEquals(40, rows.getAdapter().getItemCount());
        scrollToEnd(list);  // page 3 is empty: nothing is added
        assertEquals(40, rows.getAdapter().getItemCount());

        // Scrolling back and idling rebinds row 0 to the first video before its play button is
        // tapped.
        rows.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        rows.getChildAt(0).findViewById(R.id.playImage).performClick();
        Intent play = shadowOf(list).getNextStartedActivity();
        assertEquals(FabricationVideoPlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(StubServer.start() + "videos/video1.mp4", play.getStringExtra("video_url"));
        // The player gets every loaded video, all 40, not only the one tapped.
        assertEquals(40, play.getParcelableArrayListExtra("videos").size());

        FabricationVideoPlayActivity player = Robolectric.buildActivity(FabricationVideoPlayActivity.class, play).setup().get();
        // This relies on the player's layout order: the layout root is the first child of the
        // content view, and the VideoView is the root's first child.
        ViewGroup root = (ViewGroup) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
        ShadowVideoView video = shadowOf((VideoView) root.getChildAt(0));
        assertEquals(StubServer.start() + "videos/video1.mp4", video.getVideoURIString());
        // START shows that start() was called on the view during setup.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }

    @Test
    public void offlineATapOnlyShowsTheMessage() throws Exception {
        FabricateAllPostActivity list = openList(AppStartTest.startApp());
        RecyclerView rows = list.findViewById(R.id.fabricate_posts_recycler_view);
        // A null active network makes the app see no connection from here on.
        shadowOf((ConnectivityManager) list.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        rows.getChildAt(0).findViewById(R.id.playImage).performClick();
        assertEquals("No Internet Available", ShadowToast.getTextOfLatestToast());
        // Offline, the tap starts no activity.
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    /** Inflates the home feed's gallery row into an attached parent, as mvp/FeedAdapter does. */
    private static View galleryRow(MainActivityNewDesign main) {
        FrameLayout parent = new FrameLayout(main);
        // Adding the parent to the activity attaches the row to a window, so it is laid out and
        // the pager gets page views.
        main.addContentView(parent, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The parent is given for layout params, but attachToRoot is false, so the row is added
        // explicitly on the next line.
        View row = main.getLayoutInflater().inflate(R.layout.frag_fabrication_layout, parent, false);
        parent.addView(row);
        return row;
    }

    @Test
    public void sliderBindsTheServedVideosIntoTheRow() throws Exception {
        MainActivityNewDesign main = AppStartTest.startApp();
        View row = galleryRow(main);
        // item_limit 3 is what caps the pager at 3 pages below.
        Section section = new Section(new JSONObject().put("name", "Gallery").put("item_limit", 3));
        new FabricationSectionPresenter(main).show(row, section);
        View container = row.findViewById(R.id.relativeLayout);
        // The container stays hidden until the presenter has videos to show.
        waitFor(() -> container.getVisibility() == View.VISIBLE);
        assertEquals("Gallery", ((TextView) row.findViewById(R.id.titleTV)).getText().toString());
        ViewPager pager = row.findViewById(R.id.epaperRV);
        assertEquals(3, pager.getAdapter().getCount());

        waitFor(() -> pager.getChildCount() > 0);
        View page = null;
        // A ViewPager's child order need not follow adapter positions, so the page is found by its
        // title; if none matches, page stays null and the click below fails the test.
        for (int i = 0; i < pager.getChildCount(); i++)
            if ("Cup final highlights".equals(((TextView) pager.getChildAt(i).findViewById(R.id.titleTV)).getText().toString()))
                page = pager.getChildAt(i);
        page.performClick();
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(FabricationVideoPlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(StubServer.start() + "videos/video1.mp4", play.getStringExtra("video_url"));

        // The edit link opens the subscription screen and names the calling screen as
        // "MainActivity".
        row.findViewById(R.id.editTV).performClick();
        Intent subscribe = shadowOf(main).getNextStartedActivity();
        assertEquals(SubscribeEpaperCollection.class.getName(), subscribe.getComponent().getClassName());
        assertEquals("MainActivity", subscribe.getStringExtra("screen_name"));
        // View all opens the same full list as the menu.
        row.findViewById(R.id.viewAllButton).performClick();
        assertEquals(FabricateAllPostActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void sliderRowIsHiddenWhenTheServerGivesNoVideos() throws Exception {
        MainActivityNewDesign main = AppStartTest.startApp();
        View row = galleryRow(main);
        View container = row.findViewById(R.id.relativeLayout);
        // Starting VISIBLE shows that the presenter hides the row, not that the layout's default
        // is hidden.
        container.setVisibility(View.VISIBLE);  // a recycled row that showed videos before
        // With a feed key the stub server doesn't know, the fetch yields no videos.
        com.ralvotor.whitelabel.model.AppConfig.peekInstance().feedKey = "unknown";
        new FabricationSectionPresenter(main).show(row, new Section());
        waitFor(() -> container.getVisibility() == View.GONE);
    }
}
