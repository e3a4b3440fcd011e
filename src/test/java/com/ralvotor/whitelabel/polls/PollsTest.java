/*
 * Tests the polls screen, opened from the main screen's toolbar menu and fed by the stub server.
 * The tests cover paging with a next-page load near the end, retry after a failed first load, the
 * missing-option message, and a vote counted on the server. They also cover results and Share
 * after a vote, the voted state surviving a restart, the result date and reminder alarm of a poll
 * that reports after it ends, and sharing an ended poll as an image or as text. tapPolls sets the
 * activity and pager fields that page, options, button and vote read, so it must run first in
 * every test. The BookmarkManager instance is cleared after each test and before the simulated
 * restart.
 */
package com.ralvotor.whitelabel.polls;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ralvotor.whitelabel.AppTestBase;
import com.ralvotor.whitelabel.FeedActivities.BookmarkManager;
import com.ralvotor.whitelabel.FeedActivities.MainActivityNewDesign;
import com.ralvotor.whitelabel.chittinews.R;
import com.ralvotor.whitelabel.commonActivites.AppStartTest;
import com.ralvotor.whitelabel.stubs.StubServer;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class PollsTest extends AppTestBase {

    private PollsActivity activity;
    private ViewPager pager;

    @Before
    public void device() {
        // A fixed ANDROID_ID makes any device id the app reads from Settings.Secure the same in
        // every test and across the restart in the voting test.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
    }

    @After
    public void dropStore() throws Exception {
        // clears the static field named instance, so the next test doesn't reuse this test's
        // store.
        clear(BookmarkManager.class, "instance");
    }

    /** From the app's start, taps "Polls" in the main screen's menu and waits for the first polls. */
    private void openPolls() throws Exception {
        tapPolls(AppStartTest.startApp());
        // The adapter is set only once the first polls have arrived.
        waitFor(() -> pager.getAdapter() != null);
    }

    private void tapPolls(MainActivityNewDesign main) throws Exception {
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // The menu is filled asynchronously, so the item is awaited before use.
        waitFor(() -> toolbar.getMenu().findItem(R.id.menu_polls) != null);
        // Runs the menu item's action as a tap does.
        toolbar.getMenu().performIdentifierAction(R.id.menu_polls, 0);
        Intent next = shadowOf(main).getNextStartedActivity();
        activity = Robolectric.buildActivity(PollsActivity.class, next).setup().get();
        pager = activity.findViewById(R.id.pollVP);
    }

    private PollPageFragment page() {
        // This gets the fragment the adapter registered for the visible page; the cast assumes
        // every page is a PollPageFragment.
        return (PollPageFragment) ((PollsFragment.PollsPagerAdapter) pager.getAdapter()).getRegisteredFragment(pager.getCurrentItem());
    }

    private RecyclerView options() {
        RecyclerView list = page().getView().findViewById(R.id.pollOptionsRV);
        // Robolectric does not lay this list out by itself; measuring and laying it out at 1000 by
        // 1000 creates the option rows that getChildAt reads.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        return list;
    }

    private TextView button() {
        return activity.findViewById(R.id.submitVoteTV);
    }

    private void vote(int option) throws Exception {
        // option is a row index: 0 is the first option.
        options().getChildAt(option).performClick();
        button().performClick();
        // The progress bar going away marks that the submit has finished.
        waitFor(() -> activity.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
    }

    /**
     * Reads a live count from the stub server's poll data; only the first two options of each poll
     * are searched, and -1 means no match.
     */
    private static int votes(String pollId, String optionId) throws Exception {
        JSONArray polls = StubServer.polls();
        for (int i = 0; i < polls.length(); i++)
            if (polls.getJSONObject(i).getString("id").equals(pollId))
                for (int j = 0; j < 2; j++)
                    if (polls.getJSONObject(i).getJSONArray("options").getJSONObject(j).getString("id").equals(optionId))
                        return polls.getJSONObject(i).getJSONArray("options").getJSONObject(j).getInt("votes");
        return -1;
    }

    @Test
    public void pagerShowsTheServedPollsAndLoadsTheNextPageNearTheEnd() throws Exception {
        openPolls();
        // Page 1 holds p1..p10; p5 is suspended and p6 starts in 2099, so they are left out.
        assertEquals(8, pager.getAdapter().getCount());
        assertEquals("Should the bridge be toll free?", ((TextView) page().getView().findViewById(R.id.pollQuestionTV)).getText().toString());
        assertEquals("Vote", button().getText().toString());
        // Stepping one page at a time up to index 6, near the end of the 8, sets off the load of
        // page 2, which adds two shown polls: 8 + 2 = 10.
        for (int i = 1; i <= 6; i++)
            pager.setCurrentItem(i);
        waitFor(() -> pager.getAdapter().getCount() == 10);
        // At the second-to-last poll again, page 3 comes back empty and the loading ends.
        pager.setCurrentItem(7);
        pager.setCurrentItem(8);
        // The bar hiding marks that the empty page 3 has been handled.
        waitFor(() -> activity.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        assertEquals(10, pager.getAdapter().getCount());
    }

    @Test
    public void aFailedFirstLoadOffersTryAgain() throws Exception {
        MainActivityNewDesign main = AppStartTest.startApp();
        // Stopping the server makes the first load fail; the finally block restarts it even if the
        // wait fails, so later tests still have a server.
        StubServer.stop();
        try {
            tapPolls(main);
            waitFor(() -> activity.findViewById(R.id.noInternetLL).getVisibility() == View.VISIBLE);
        } finally {
            StubServer.start();
        }
        // With the server back, Try again loads the same 8 polls and hides the error view.
        activity.findViewById(R.id.tryAgainTV).performClick();
        waitFor(() -> pager.getAdapter() != null);
        assertEquals(8, pager.getAdapter().getCount());
        assertEquals(View.GONE, activity.findViewById(R.id.noInternetLL).getVisibility());
    }

    @Test
    public void submittingWithNoOptionAsksForOne() throws Exception {
        openPolls();
        // Submitting with nothing selected only shows a message.
        button().performClick();
        assertEquals("Please select the option", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void voteIsCountedResultsShowAndThePollStaysVotedAfterARestart() throws Exception {
        openPolls();
        // The count is read first because votes from other tests may already be on the server.
        int before = votes("p1", "o2");
        vote(1);
        // Row 1 is option o2 of p1, so its count rises by exactly one.
        assertEquals(before + 1, votes("p1", "o2"));
        assertEquals("Share", button().getText().toString());
        // After a vote the results show on every option; row 0 is the one checked.
        assertEquals(View.VISIBLE, options().getChildAt(0).findViewById(R.id.optionResultTV).getVisibility());

        // Finishing the activity and clearing the store means the Share state after reopening
        // can't come from this run's memory.
        activity.finish();
        clear(BookmarkManager.class, "instance");
        openPolls();
        assertEquals("Share", button().getText().toString());
        int yes = votes("p1", "o1"), no = votes("p1", "o2");
        // Share of o2 rounded: for example, 3 yes and 1 no give Math.round(100 / 4) = 25, shown as
        // "25%".
        assertEquals(Math.round(no * 100f / (yes + no)) + "%",
                ((TextView) options().getChildAt(1).findViewById(R.id.optionResultTV)).getText().toString());
    }

    @Test
    public void afterExpiryVoteShowsTheResultDateAndSetsAReminder() throws Exception {
        openPolls();
        pager.setCurrentItem(3);  // p4: results after the poll ends, 2099-12-31 23:59:59
        vote(0);
        TextView expiry = activity.findViewById(R.id.afterExpiryPollTV);
        assertEquals(View.GONE, button().getVisibility());
        // The end time is shown as day-month-year, then the time.
        assertEquals("Thank you for submitting. Result will be declared on 31-12-2099 at 23:59:59", expiry.getText().toString());
        assertEquals(View.GONE, options().getChildAt(0).findViewById(R.id.optionResultTV).getVisibility());
        AlarmManager alarms = (AlarmManager) activity.getSystemService(AlarmManager.class);
        // Parsed in the default time zone; 2100-01-01 00:04:00 is four minutes and one second
        // after the result time.
        long due = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse("2100-01-01 00:04").getTime();
        assertEquals(due, shadowOf(alarms).getNextScheduledAlarm().triggerAtTime);
    }

    @Test
    public void shareOfAnEndedPollSendsTheImageCard() throws Exception {
        // The storage permission is granted first, since the share writes the image card.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        openPolls();
        pager.setCurrentItem(2);  // p3 ended unvoted, so its button shares
        assertEquals("Share", button().getText().toString());
        button().performClick();
        Intent share = nextShare(activity);
        // The first share sends the card as an image stream, with the poll's question as the
        // subject.
        assertEquals("image/*", share.getType());
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("Best film of the month?", share.getStringExtra(Intent.EXTRA_SUBJECT));

        // A media store that takes no picture leaves a share of the text.
        refuseNewPictures(activity);
        button().performClick();
        share = nextShare(activity);
        assertEquals("text/plain", share.getType());
        assertNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
