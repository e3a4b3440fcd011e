/*
 * Drives the e-paper flow against StubServer data: from the main screen's menu to the home grid,
 * an edition's detail and the viewer. openEPaper and rows are shared helpers. Each test starts the
 * app fresh and checks one behaviour: the grid's contents, opening an edition, topic subscription,
 * rebuilding the grid, or an empty collection.
 */
package com.ralvotor.whitelabel.EPaper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.viewerlib.OfflineStore;
import com.ralvotor.whitelabel.AppTestBase;
import com.ralvotor.whitelabel.EPaper.coreClasses.EPaperArticle;
import com.ralvotor.whitelabel.EPaper.desgin.grid.EPaperHomeFragment;
import com.ralvotor.whitelabel.EPaper.desgin.grid.HomeActivity;
import com.ralvotor.whitelabel.FeedActivities.MainActivityNewDesign;
import com.ralvotor.whitelabel.awsPush.manager.AwsPushManager;
import com.ralvotor.whitelabel.chittinews.R;
import com.ralvotor.whitelabel.commonActivites.AppStartTest;
import com.ralvotor.whitelabel.model.AppConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A tall screen, so that the whole grid is laid out. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class EPaperHomeTest extends AppTestBase {

    /**
     * The topic that the free first edition subscribes to; it is also the key of the subscription
     * entry in AwsPushManager's preference file.
     */
    private static final String DAILY_TOPIC = "arn:aws:sns:stub:chittipaper-daily";

    @Before
    public void noSubscriptionUnderWay() {
        // The flag is static and outlives an activity, so it is cleared to keep one test's
        // unfinished subscription from holding up the next.
        HomeActivity.topicSubscriptionPending = false;
    }

    /** Opens "E-paper" from the main screen's menu; answers the page once its grid is placed. */
    private static HomeActivity openEPaper(MainActivityNewDesign main) throws Exception {
        assertNotNull(((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_epaper));
        assertTrue(shadowOf(main).clickMenuItem(R.id.menu_epaper));
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), open.getComponent().getClassName());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, open).setup().get();
        // Both the fragment and its grid view must exist; the grid's rows may still be loading.
        waitFor(() -> home.getSupportFragmentManager().findFragmentById(R.id.epaperContainer) != null
                && home.findViewById(R.id.homeEpaperRV) != null);
        return home;
    }

    /** The header and cover rows of the grid, top to bottom, by their text. */
    private static List<String> rows(RecyclerView grid) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            View row = grid.getChildAt(i);
            // A child with a collectionTV is a header and one with a title is a cover; other
            // children, such as ad placeholders, are skipped.
            TextView header = row.findViewById(R.id.collectionTV), title = row.findViewById(R.id.title);
            if (header != null)
                rows.add("# " + header.getText());
            else if (title != null)
                rows.add(title.getText() + ", " + ((TextView) row.findViewById(R.id.date)).getText());
        }
        return rows;
    }

    @Test
    public void ePaperPageShowsEachSubCollectionWithItsEditions() throws Exception {
        HomeActivity home = openEPaper(AppStartTest.startApp());
        RecyclerView grid = home.findViewById(R.id.homeEpaperRV);
        waitFor(() -> grid.getChildCount() > 0);
        // Each sub-collection's header is followed by its editions in served order.
        assertEquals(Arrays.asList("# Daily Editions", "Morning Edition, 10 Jun 2024", "Weekend Magazine, 08 Jun 2024",
                "# City Edition", "City Edition 10 June, 10 Jun 2024"), rows(grid));
    }

    @Test
    public void coverTapOpensTheEditionsDetailAndReadOpensItInTheViewer() throws Exception {
        HomeActivity home = openEPaper(AppStartTest.startApp());
        RecyclerView grid = home.findViewById(R.id.homeEpaperRV);
        // Five rows mean both headers and all three covers are laid out before one is tapped.
        waitFor(() -> rows(grid).size() == 5);
        View cover = null;
        for (int i = 0; i < grid.getChildCount(); i++)
            if (grid.getChildAt(i).findViewById(R.id.title) != null && cover == null)
                cover = grid.getChildAt(i);
        cover.performClick();

        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals("doc-1", ((EPaperArticle) open.getSerializableExtra(TitleDescriptionActivity.EXTRA_ARTICLE)).getDocumentId());
        TitleDescriptionActivity detail = Robolectric.buildActivity(TitleDescriptionActivity.class, open).setup().get();
        assertEquals("Morning Edition", ((TextView) detail.findViewById(R.id.title)).getText().toString());
        detail.findViewById(R.id.readButton).performClick();
        assertNotNull(OfflineStore.getContext());
        // Read hands the edition to the viewer library, which keeps its PDF under the files
        // directory by document id.
        assertTrue(new File(detail.getFilesDir(), "viewer-offline/pdf/doc-1").exists());
    }

    @Test
    public void aFreeFirstEditionSubscribesItsTopicOnce() throws Exception {
        MainActivityNewDesign main = AppStartTest.startApp();
        android.content.SharedPreferences subscriptions = main.getSharedPreferences(AwsPushManager.class.getName(), Context.MODE_PRIVATE);
        openEPaper(main);
        // Waits until the flag has cleared and the entry has been written, in either order.
        waitFor(() -> !HomeActivity.topicSubscriptionPending && subscriptions.contains(DAILY_TOPIC));
        String subscription = subscriptions.getString(DAILY_TOPIC, "");
        // The stored value starts with the topic and a colon; the rest is not checked.
        assertTrue(subscription.startsWith(DAILY_TOPIC + ":"));

        openEPaper(main);  // the topic is asked for again, but the subscription is kept
        waitFor(() -> !HomeActivity.topicSubscriptionPending);
        assertEquals(subscription, subscriptions.getString(DAILY_TOPIC, ""));
        // A single entry shows the second open neither replaced the subscription nor added one.
        assertEquals(1, subscriptions.getAll().size());
    }

    private static int gridRows(HomeActivity home) {
        return ((RecyclerView) home.findViewById(R.id.homeEpaperRV)).getAdapter().getItemCount();
    }

    @Test
    public void theGridIsBuiltAgainForANewViewARestoredPageAndAnOffscreenPageOnceShown() throws Exception {
        HomeActivity home = openEPaper(AppStartTest.startApp());
        FragmentManager fragments = home.getSupportFragmentManager();
        Fragment page = fragments.findFragmentById(R.id.epaperContainer);
        // Counted once, so the rebuilt grids can be compared against it.
        int rows = gridRows(home);  // headers, covers and the ad placeholders
        fragments.beginTransaction().detach(page).commitNow();
        // Detach and attach make a new view; an equal count shows the grid was built again.
        fragments.beginTransaction().attach(page).commitNow();
        assertEquals(rows, gridRows(home));

        // As the system restores a page (from its arguments), here offscreen until it is shown.
        EPaperHomeFragment restored = new EPaperHomeFragment();
        restored.setArguments(page.getArguments());
        restored.setUserVisibleHint(false);
        fragments.beginTransaction().replace(R.id.epaperContainer, restored).commitNow();
        // A page that is offscreen gets no adapter until it is shown.
        assertNull(((RecyclerView) home.findViewById(R.id.homeEpaperRV)).getAdapter());
        restored.setUserVisibleHint(true);
        // Making the page visible builds the grid with the same rows.
        assertEquals(rows, gridRows(home));
    }

    @Test
    public void aCollectionWithNoDataShowsTheEmptyGrid() throws Exception {
        MainActivityNewDesign main = AppStartTest.startApp();
        // With an epaperKey that StubServer has no collection for, the grid stays unset and no
        // subscription is left pending.
        AppConfig.getInstance(main).epaperKey = "unknown";  // the stand-in serves no collection for it
        HomeActivity home = openEPaper(main);
        RecyclerView grid = home.findViewById(R.id.homeEpaperRV);
        assertNull(grid.getAdapter());
        assertEquals(0, grid.getChildCount());
        assertFalse(HomeActivity.topicSubscriptionPending);
    }
}
