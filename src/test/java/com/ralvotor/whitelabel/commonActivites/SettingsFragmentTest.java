/*
 * Opens settings from the main screen's menu and checks its rows, recreating the screen, the two
 * clear actions, and the rows that start other screens. openSettings or findRows must run first:
 * they set main and rows, which titles, tap and confirm read. Rows are found by their visible
 * title, so a test names a row by its label and not by its position.
 */
package com.ralvotor.whitelabel.commonActivites;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralvotor.whitelabel.AppTestBase;
import com.ralvotor.whitelabel.FeedActivities.BookmarkManager;
import com.ralvotor.whitelabel.FeedActivities.MainActivityNewDesign;
import com.ralvotor.whitelabel.chittinews.R;
import com.ralvotor.whitelabel.model.AppConfig;
import com.ralvotor.whitelabel.model.MenuLabels;
import com.ralvotor.whitelabel.model.Post;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest extends AppTestBase {

    private final Context context = RuntimeEnvironment.getApplication();
    private MainActivityNewDesign main;
    private RecyclerView rows;

    /** Starts the app and opens settings from the main screen's menu. */
    private void openSettings() throws Exception {
        main = AppStartTest.startApp();
        shadowOf(main).clickMenuItem(R.id.menu_settings);
        // Idling runs the pending work that puts the settings list on screen, so settingRV can be
        // found.
        shadowOf(Looper.getMainLooper()).idle();
        findRows();
    }

    private void findRows() {
        rows = main.findViewById(R.id.settingRV);
        // Measuring with 0 (unspecified size) and then laying out 5000 px tall makes every row
        // bind; titles() needs a view holder at each position and gets null for rows that are not
        // bound.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 5000);
    }

    private ArrayList<String> titles() {
        ArrayList<String> titles = new ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++)
            titles.add(((TextView) rows.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.item)).getText().toString());
        return titles;
    }

    private void tap(String title) {
        // A title that is not in the list gives index -1, no view holder, and a
        // NullPointerException.
        rows.findViewHolderForAdapterPosition(titles().indexOf(title)).itemView.performClick();
    }

    private void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void rowsFollowTheConfig() throws Exception {
        openSettings();
        // Headers and rows share one list, and the order must match exactly; the first entry is a
        // literal, not a MenuLabels constant.
        assertEquals(Arrays.asList("Your Topics", MenuLabels.CHOOSE_CATEGORIES, MenuLabels.HEADER_GENERAL,
                MenuLabels.CLEAR_CACHE, MenuLabels.CLEAR_BOOKMARKS, MenuLabels.CLEAR_OFFLINE_DATA,
                MenuLabels.CHOOSE_LANGUAGE, MenuLabels.HEADER_SUPPORT, MenuLabels.SEND_FEEDBACK,
                MenuLabels.SHARE_APP, MenuLabels.RATE_APP, MenuLabels.HEADER_ABOUT, MenuLabels.ABOUT_US,
                MenuLabels.PRIVACY_POLICY, MenuLabels.TERMS_OF_USE), titles());
    }

    @Test
    public void openSettingsComeBackWithTheirTopicsWhenTheScreenIsRecreated() throws Exception {
        ActivityController<MainActivityNewDesign> screen = AppStartTest.startMain();
        shadowOf(screen.get()).clickMenuItem(R.id.menu_settings);
        shadowOf(Looper.getMainLooper()).idle();
        // recreate builds a new activity instance, so rows are looked up again on it; the test
        // checks that settings come back on the new screen and its Choose Categories row still
        // opens the dialog.
        main = screen.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        findRows();
        tap(MenuLabels.CHOOSE_CATEGORIES);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void clearCacheAndClearSavedArticlesEmptyWhatTheyName() throws Exception {
        openSettings();
        // createNewFile returns true only if the file did not exist, so the test starts from a
        // known cache entry.
        assertTrue(new File(context.getCacheDir(), "picture.png").createNewFile());
        BookmarkManager.getInstance(context).addBookmark(new Post(new JSONObject().put("id", "p1").put("title", "Saved")));

        tap(MenuLabels.CLEAR_CACHE);
        confirm();
        assertFalse(new File(context.getCacheDir(), "picture.png").exists());

        tap(MenuLabels.CLEAR_BOOKMARKS);
        confirm();
        assertTrue(BookmarkManager.getInstance(context).getBookmarks().isEmpty());
    }

    @Test
    public void aboutRowOpensTheConfigsText() throws Exception {
        openSettings();
        tap(MenuLabels.ABOUT_US);
        Intent next = shadowOf(main).getNextStartedActivity();
        // The row title travels as the "content" extra; ContentActivity uses it both to choose its
        // text and as its action bar title.
        assertEquals(MenuLabels.ABOUT_US, next.getStringExtra("content"));
        ContentActivity about = Robolectric.buildActivity(ContentActivity.class, next).setup().get();
        assertEquals(AppConfig.getInstance(context).appDescription,
                ((TextView) about.findViewById(R.id.contentTV)).getText().toString());
        assertEquals(MenuLabels.ABOUT_US, about.getSupportActionBar().getTitle());
    }

    @Test
    public void feedbackRowMailsTheConfigsAddress() throws Exception {
        openSettings();
        tap(MenuLabels.SEND_FEEDBACK);
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        // Only the start is checked, because the body text follows the body parameter.
        assertTrue(mail.getDataString().startsWith("mailto:" + AppConfig.getInstance(context).feedbackEmail
                + "?subject=Feedback For Chitti News Android App&body="));
    }
}
