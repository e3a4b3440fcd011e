/*
 * Tests the brief screen, reached from the main screen's menu: a pager of story pages followed by
 * an end page. openBriefs and shownPage give each test the screen and its current page. The tests
 * cover paging and loading more, rebuilding the pager view, the Read More cut, the end page and
 * sharing.
 */
package com.ralvotor.whitelabel.FeedActivities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ralvotor.whitelabel.AppTestBase;
import com.ralvotor.whitelabel.chittinews.R;
import com.ralvotor.whitelabel.commonActivites.AppStartTest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class BriefPagerTest extends AppTestBase {

    /** From the app's start, the main screen's "Briefs" entry on the home tab; answers the brief screen. */
    static BriefActivity openBriefs() throws Exception {
        MainActivityNewDesign main = AppStartTest.startApp();
        TabLayout tabs = main.findViewById(R.id.tabs);
        // Waits for the tabs, so the main screen has loaded before its menu is used.
        waitFor(() -> tabs.getTabCount() > 0);
        shadowOf(main).clickMenuItem(R.id.menu_briefs);
        BriefActivity brief = Robolectric.buildActivity(BriefActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ViewPager pager = brief.findViewById(R.id.vPager);
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 0);
        return brief;
    }

    /** The page the pager shows: the one it marks visible to the user. */
    static Fragment shownPage(BriefActivity brief) {
        // The brief screen's first fragment is the pager, and its pages are the pager's child
        // fragments.
        Fragment pager = brief.getSupportFragmentManager().getFragments().get(0);
        for (Fragment page : pager.getChildFragmentManager().getFragments())
            if (page.getUserVisibleHint())
                return page;
        throw new AssertionError("no page shown");
    }

    @Test
    public void briefsShowTheServedStoriesAndLoadTheNextPageNearTheEnd() throws Exception {
        BriefActivity brief = openBriefs();
        ViewPager pager = brief.findViewById(R.id.vPager);
        // The home section holds every post, newest first, ten a page; the end page follows them.
        JSONArray posts = new JSONArray(new String(Files.readAllBytes(Paths.get("stubs/server/data/posts.json")), "UTF-8"));
        JSONObject newest = posts.getJSONObject(0);
        // The newest post is picked by the largest timestamp, so the file's order does not matter.
        for (int i = 1; i < posts.length(); i++)
            if (posts.getJSONObject(i).getLong("timestamp") > newest.getLong("timestamp"))
                newest = posts.getJSONObject(i);
        // Ten posts and the end page.
        assertEquals(11, pager.getAdapter().getCount());
        assertEquals(newest.getString("title"), ((TextView) shownPage(brief).getView().findViewById(R.id.textView)).getText().toString());

        pager.setCurrentItem(7);
        // Moving to page 7 of 11 starts the next page load; ten more posts make 21.
        waitFor(() -> pager.getAdapter().getCount() == 21);

        shownPage(brief).getView().findViewById(R.id.upRV).performClick();
        // The up control returns the pager to the first page.
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void aPagerViewMadeAgainKeepsItsOneSection() throws Exception {
        BriefActivity brief = openBriefs();
        BriefPagerFragment pager = (BriefPagerFragment) brief.getSupportFragmentManager().getFragments().get(0);
        brief.getSupportFragmentManager().beginTransaction().detach(pager).commitNow();
        brief.getSupportFragmentManager().beginTransaction().attach(pager).commitNow();
        // Detach and attach rebuild the view; the pager must not add its section a second time.
        assertEquals(1, pager.groups.size());
    }

    @Test
    public void aBriefOfShortLinesIsCutBeforeReadMore() throws Exception {
        BriefActivity brief = openBriefs();
        BriefStoryFragment page = (BriefStoryFragment) shownPage(brief);
        // Forty short lines set on the page's post, then shown again through setupViews.
        page.post.description = "A short line.\n".repeat(40);
        page.setupViews();
        TextView briefTV = page.getView().findViewById(R.id.textView_link);
        // The cut text ends in Read More only after layout has run, hence the wait.
        waitFor(() -> briefTV.getText().toString().endsWith("Read More"));
    }

    @Test
    public void theEndPageClosesTheBriefs() throws Exception {
        BriefActivity brief = openBriefs();
        ViewPager pager = brief.findViewById(R.id.vPager);

        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        Fragment end = shownPage(brief);
        assertTrue(end instanceof TripFragment);
        // textView2 is the end page's close control.
        end.getView().findViewById(R.id.textView2).performClick();
        assertTrue(brief.isFinishing());
    }

    @Test
    public void aBriefStorySharesItsTextWhenTheConfigAsksForASimpleShare() throws Exception {
        BriefActivity brief = openBriefs();
        BriefStoryFragment page = (BriefStoryFragment) shownPage(brief);

        page.getView().findViewById(R.id.shareLL).performClick();
        // The share goes through a chooser, so the intent to check is its EXTRA_INTENT.
        Intent send = shadowOf(brief).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        // The text must start with the title and the link, each on its own line; anything after
        // them is not checked.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(page.post.title + "\n" + page.post.link + "\n"));
    }
}
