/*
 * Drives the first-run category picker and the personal feed it opens, checking results against
 * the stub server's data file. startWithPicker launches the app and waits for the picker dialog.
 * choose lays out the dialog's list so its rows exist, taps rows by title and then Done. openFeed
 * replays the intent the main screen recorded into a new feed activity and waits until posts show.
 * Expected titles come from stubs/server/data/posts.json, filtered by category and sorted by time,
 * so the tests hold for whatever that file contains.
 */
package com.ralvotor.whitelabel.PersonalisedFeed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import com.ralvotor.whitelabel.AppTestBase;
import com.ralvotor.whitelabel.FeedActivities.MainActivityNewDesign;
import com.ralvotor.whitelabel.chittinews.R;
import com.ralvotor.whitelabel.commonActivites.AppStartTest;
import com.ralvotor.whitelabel.commonActivites.BaseActivity;
import com.ralvotor.whitelabel.model.Section;
import com.ralvotor.whitelabel.other.utilities.CategoryPickerDialog;
import com.ralvotor.whitelabel.storage.CategoryStore;
import com.ralvotor.whitelabel.stubs.StubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PersonalFeedTest extends AppTestBase {

    /** Starts the app; on the first run the main screen asks for categories once its sections arrive. */
    private static MainActivityNewDesign startWithPicker() throws Exception {
        MainActivityNewDesign main = AppStartTest.startApp();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return main;
    }

    /** Taps the rows of the picker with these titles, then Done. */
    private static void choose(AlertDialog dialog, String... names) {
        View root = dialog.getWindow().getDecorView();
        // Measuring and laying out the list makes the RecyclerView bind its rows; find only
        // searches views that exist, so without this every name would be missing.
        layOut(root.findViewById(R.id.categoriesRV));
        for (String name : names)
            ((View) find(root, name).getParent()).performClick();
        root.findViewById(R.id.doneTV).performClick();
    }

    /** The picker with four categories chosen, and the personal feed it opens, once it lists posts. */
    private static UserPersonalFeedActivity openFeed(String... names) throws Exception {
        MainActivityNewDesign main = startWithPicker();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        choose(dialog, names);
        // A closed dialog shows the four picks were accepted; with fewer picks the dialog stays
        // open, as the first test checks.
        assertFalse(dialog.isShowing());
        // Robolectric records started activities without running them, so the feed is built from
        // this recorded intent and gets the same extras.
        Intent next = shadowOf(main).getNextStartedActivity();
        UserPersonalFeedActivity feed = Robolectric.buildActivity(UserPersonalFeedActivity.class, next).setup().get();
        waitFor(() -> !shownTitles(feed).isEmpty());
        return feed;
    }

    private static void layOut(View view) {
        // The width is exactly 1000 px and the height at most 20000 px, so a long list can bind
        // many rows in one pass; layout then uses the height the view asked for.
        view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 1000, view.getMeasuredHeight());
    }

    /**
     * Depth-first search for the first TextView whose whole text equals text; returns null when
     * nothing matches.
     */
    private static TextView find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
            return (TextView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null)
                return found;
        }
        return null;
    }

    /** The stand-in's post titles that the feed shows, top to bottom. */
    private static List<String> shownTitles(UserPersonalFeedActivity feed) {
        RecyclerView list = feed.findViewById(R.id.latestStoriesRV);
        layOut(list);
        List<String> shown = new ArrayList<>();
        collect(list, allPosts(), shown);
        return shown;
    }

    /**
     * Children are visited in order, so titles are collected top to bottom. A TextView counts only
     * if its text equals some post's title, so dates, labels and other text are skipped.
     */
    private static void collect(View view, JSONArray posts, List<String> shown) {
        for (int i = 0; view instanceof TextView && i < posts.length(); i++)
            if (posts.optJSONObject(i).optString("title").equals(((TextView) view).getText().toString()))
                shown.add(((TextView) view).getText().toString());
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            collect(((ViewGroup) view).getChildAt(i), posts, shown);
    }

    private static JSONArray allPosts() {
        try {
            // The path is relative to the directory the tests run in. Any read or parse failure
            // becomes an AssertionError, so callers need not declare a checked exception.
            return new JSONArray(new String(Files.readAllBytes(Paths.get("stubs/server/data/posts.json")), "UTF-8"));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The titles of the stand-in's posts in these categories, newest first. */
    private static List<String> newestFirst(String... categories) throws Exception {
        List<JSONObject> posts = new ArrayList<>();
        JSONArray all = allPosts();
        for (int i = 0; i < all.length(); i++)
            if (Arrays.asList(categories).contains(all.getJSONObject(i).getString("category_name")))
                posts.add(all.getJSONObject(i));
        // Sorts by timestamp, largest first; a post without one reads as 0 and goes last.
        // Timestamps 5, 9, 7 come out as 9, 7, 5. The sort is stable, so equal timestamps keep
        // file order.
        posts.sort((a, b) -> Long.compare(b.optLong("timestamp"), a.optLong("timestamp")));
        List<String> titles = new ArrayList<>();
        for (JSONObject post : posts)
            titles.add(post.getString("title"));
        return titles;
    }

    @Test
    public void fewerThanFourCategoriesShowTheMessageAndKeepTheDialog() throws Exception {
        startWithPicker();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        choose(dialog, "Cinema", "Photos", "Videos");
        // Three picks are one short of the minimum; the expected text must match the app's toast
        // character for character.
        assertEquals("Please select atleast 4 categories", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void fourCategoriesOpenTheirFeedNewestFirstSavedAndPagingOn() throws Exception {
        UserPersonalFeedActivity feed = openFeed("Cinema", "Photos", "Videos", "Podcasts");
        assertEquals(newestFirst("Cinema", "Photos", "Videos", "Podcasts"), shownTitles(feed));
        // Only the first page is stored, at most 40 posts; a smaller file is stored whole.
        assertEquals(Math.min(40, allPosts().length()), AppDatabase.getInstance(feed).postDao().getAll().size());

        RecyclerView list = feed.findViewById(R.id.latestStoriesRV);
        list.layout(0, 0, 1000, 2000);
        // Scrolling past the end should ask for the next page; the test passes once the stub
        // server has logged a request for page 2 of 40 records.
        list.scrollBy(0, 20000);
        waitFor(() -> StubServer.requests.stream().anyMatch(path -> path.endsWith("/cid/0/page/2/record/40/object/lite")));
    }

    @Test
    public void editingTheCategoriesReloadsTheFeed() throws Exception {
        UserPersonalFeedActivity feed = openFeed("Cinema", "Photos", "Videos", "Podcasts");
        shadowOf(feed).clickMenuItem(1);
        // Cinema was already picked, so tapping it again drops it and Reviews joins, leaving four
        // categories, as the expected list below shows.
        choose(ShadowAlertDialog.getLatestAlertDialog(), "Cinema", "Reviews");
        List<String> expected = newestFirst("Photos", "Videos", "Podcasts", "Reviews");
        // The feed reloads asynchronously, so the test waits for the exact new list instead of
        // asserting once.
        waitFor(() -> shownTitles(feed).equals(expected));
    }

    @Test
    public void aStoredCategoryIsTickedBesideSectionsWithNoSubsectionList() throws Exception {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        ArrayList<Section> sections = new ArrayList<>(Arrays.asList(
                new Section("1", "Cricket", "cricket", "", null, ""), new Section("2", "Cinema", "cinema", "", null, "")));
        // Seeds the shared selection directly, so the dialog sees Cinema as chosen without a
        // first-run pick.
        CategoryStore.instance.getSelectedCategories().add("Cinema");
        new CategoryPickerDialog(activity, sections, null).showCategoryDialog(false);
        // The dialog marks the sections list it was given in place; these checks read those flags
        // back.
        assertFalse(sections.get(0).isChecked());
        assertTrue(sections.get(1).isChecked());
    }

    @Test
    public void laterStartsSkipThePickerAndTheMenuOpensMyFeed() throws Exception {
        startWithPicker();
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        choose(first, "Cinema", "Photos", "Videos", "Podcasts");
        // A second start in the same test. The selection saved by the first pick means no new
        // picker, so the latest dialog must still be the first one.
        MainActivityNewDesign main = AppStartTest.startApp();
        TabLayout tabs = main.findViewById(R.id.tabs);
        waitFor(() -> tabs.getTabCount() > 0);
        assertSame(first, ShadowAlertDialog.getLatestAlertDialog());
        shadowOf(main).clickMenuItem(R.id.menu_my_feed);
        // The menu item only starts the feed; the test checks the recorded intent's target class.
        assertEquals(UserPersonalFeedActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
