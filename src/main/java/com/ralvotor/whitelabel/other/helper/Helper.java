package com.ralvotor.whitelabel.other.helper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.ralvotor.whitelabel.FeedActivities.BookmarkManager;
import com.ralvotor.whitelabel.FeedActivities.MainActivityNewDesign;
import com.ralvotor.whitelabel.chittinews.R;
import com.ralvotor.whitelabel.model.AppConfig;
import com.ralvotor.whitelabel.model.Post;
import com.ralvotor.whitelabel.model.Section;
import com.ralvotor.whitelabel.model.config.DesignConfig;
import com.ralvotor.whitelabel.model.config.LiveTvConfig;
import com.ralvotor.whitelabel.model.style.SectionStyle;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Static helpers shared by the screens: preferences, storage, config and native strings.
 */
public final class Helper {

    static {
        System.loadLibrary("native-lib");
    }

    private Helper() { }

    public static native String stringFromJNI(String key);

    /**
     * Reads key from the preference file named file; a missing key reads as "".
     */
    public static String readPreference(Context context, String file, String key) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void savePreference(Context context, String file, String key, String value) {
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    /** The preference file where the language screen keeps the chosen language. */
    private static final String LANGUAGE_PREFS = "com.ralvotor.whitelabel.FeedActivities.ChooseLanguage";

    /**
     * The config endpoint for this app, named by its package, for the chosen language if any.
     */
    public static String getConfigUrl(Context context) {
        String language = readPreference(context, LANGUAGE_PREFS, "SELECTED_LANGUAGE_KEY");
        return AppConfig.apiRoot + "v2/whitelabel/getconfig/app/" + context.getPackageName()
                + (language.isEmpty() ? "" : "/lang/" + language);
    }

    /**
     * The app-private folder that holds the downloaded logo files.
     */
    public static String getStoragePath(Context context) {
        return new File(context.getFilesDir(), "logos").getPath();
    }

    /**
     * Writes data to dirPath/fileName, creating the folder; failures are only logged.
     */
    public static void saveBytesToFile(byte[] data, String fileName, String dirPath) {
        File dir = new File(dirPath);
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, fileName))) {
            out.write(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An int flag of the config: any value but 0 is on. Throws when the key is missing.
     */
    public static boolean getBooleanFlag(JSONObject object, String key) throws Exception {
        return object.getInt(key) != 0;
    }

    /**
     * True for a string with at least one character; null and "" are not valid.
     */
    public static boolean isValidString(String s) {
        return s != null && s.length() > 0;
    }

    public static boolean isNetworkAvailable(Context context) {
        return AppConfig.getInstance(context).isNetworkAvailable();
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    /**
     * dp in pixels at the screen's density, e.g. 50dp is 150px at 3x.
     */
    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * getDisplayMetrics(context).density);
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** Whether a cast session is running, as the cast button's screen last reported it. */
    private static boolean castSessionAvailable;

    public static void setCastSessionAvailable(boolean available) {
        castSessionAvailable = available;
    }

    /**
     * A server date ("yyyy-MM-dd HH:mm:ss", or only its date part) written in pattern; "" when
     * it cannot be read.
     */
    public static String formatDate(String date, String pattern) {
        for (String format : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"}) {
            try {
                return new SimpleDateFormat(pattern, Locale.ENGLISH).format(new SimpleDateFormat(format, Locale.ENGLISH).parse(date));
            } catch (Exception ignored) {
            }
        }
        return "";
    }

    /** A card's byline: the post's byline (or author) and its date, as the style shows them. */
    public static String getBylineText(Post post, SectionStyle style, Context context) {
        String byline = isValidString(post.byline) ? post.byline : post.author;
        String date = formatDate(post.date, "dd MMM yyyy");
        if (!style.showByline && !style.showAuthor)
            byline = "";
        if (isValidString(byline) && isValidString(date))
            return byline + " | " + date;
        return isValidString(byline) ? byline : date;
    }

    public static void bindTimestamp(Post post, TextView view) {
        if (view != null)
            view.setText(formatDate(post.date, "dd MMM yyyy, hh:mm a"));
    }

    /** The card's description text when its style shows descriptions: the summary, else the description. */
    public static CharSequence getDescription(Post post, SectionStyle style, Activity activity) {
        if (!style.showDescription)
            return "";
        return isValidString(post.summary) ? post.summary : post.description;
    }

    /** Dims the images and greys the texts of a post the reader has already read (its id in readIds). */
    public static void applyReadState(ImageView image, ImageView centreImage, TextView title, TextView byline,
                                      Post post, Context context, ArrayList<String> readIds) {
        boolean read = readIds != null && readIds.contains(post.id);
        float alpha = read ? 0.6f : 1f;
        for (View view : new View[]{image, centreImage, title, byline})
            if (view != null)
                view.setAlpha(alpha);
    }

    /** Shows the play icon on videos, or on every card of a video section; hides it elsewhere. */
    public static void setPlayIcon(Post post, ImageView icon, boolean isVideoSection, Context context, String style, String position) {
        if (icon == null)
            return;
        boolean video = isVideoSection || post.type.equalsIgnoreCase("videos");
        icon.setVisibility(video ? View.VISIBLE : View.GONE);
        if (video && "black".equalsIgnoreCase(style))
            icon.setColorFilter(Color.BLACK);
    }

    /** The "pinned" label; the server marks no post as pinned, so it stays hidden. */
    public static void setPinnedLabel(Post post, TextView label) {
        if (label != null)
            label.setVisibility(View.GONE);
    }

    /**
     * The card's menu: share (through container when there is one) and save / remove from the
     * saved articles. Cards without a toolbar have no menu.
     */
    public static void setupToolbar(Toolbar toolbar, Post post, SectionStyle style, Activity activity, boolean showMenu, LinearLayout container) {
        if (toolbar == null)
            return;
        Menu menu = toolbar.getMenu();
        if (menu.size() == 0)
            toolbar.inflateMenu(R.menu.share_save_menu);
        BookmarkManager bookmarks = BookmarkManager.getInstance(activity);
        menu.findItem(R.id.action_save).setTitle(bookmarks.isBookmarked(post.id) ? "Remove from saved" : "Save");
        toolbar.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.action_share) {
                sharePost(post, activity, container);
            } else if (bookmarks.isBookmarked(post.id)) {
                bookmarks.removeBookmark(post.id);
                item.setTitle("Save");
            } else {
                bookmarks.addBookmark(post);
                item.setTitle("Remove from saved");
            }
            return true;
        });
    }

    /** Shares the post's title and link as text, through the chooser. */
    public static void sharePost(Post post, Activity activity, LinearLayout container) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, post.title + "\n" + post.link);
        activity.startActivity(Intent.createChooser(intent, "Share via"));
        TrackingHelper.getInstance(activity).trackShare(post);
    }

    /** The design config holds no card shadow settings; cards keep the elevation their style gives. */
    public static void applyCardShadow(Activity activity, CardView cardView) {
    }

    /** The design config holds nothing that the carousels apply globally. */
    public static void applyDesignConfig(Context context, DesignConfig designConfig) {
    }

    public static int getActionBarHeight(Context context) {
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true))
            return TypedValue.complexToDimensionPixelSize(value.data, context.getResources().getDisplayMetrics());
        return dpToPx(context, 56);
    }

    /** The feed view type of a card layout, as mvp.FeedAdapter draws it. */
    public static int getViewType(String layoutType) {
        switch (layoutType) {
            case "imageThenTitle":
                return 3;
            case "titleThenImage":
                return 4;
            case "titleOnImage":
                return 5;
            case "titleOnImageGrad":
                return 11;
            case "rightImageBanner":
                return 7;
            case "movieReview":
                return 36;
            default:
                return 6;
        }
    }

    /** sp in pixels at the screen's font scale. */
    public static int spToPx(float sp, Context context) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getDisplayMetrics(context)));
    }

    /** Colours the action bar and its title from the design config's header. */
    public static void applyToolbarStyle(AppCompatActivity activity) {
        DesignConfig.HeaderConfig header = AppConfig.getInstance(activity).designConfig.headerConfig;
        if (activity.getSupportActionBar() != null)
            activity.getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(header.backgroundColor)));
        activity.getWindow().setStatusBarColor(Color.parseColor(header.backgroundColor));
    }

    /** Links off the publisher's site, or not on the web, open outside the app. */
    public static boolean shouldOpenInBrowser(String url) {
        if (url == null || !(url.startsWith("http://") || url.startsWith("https://")))
            return true;
        return !url.startsWith(AppConfig.siteUrl) && !url.startsWith(AppConfig.defaultApiUrl);
    }

    /** Opens the main screen's e-paper page. */
    public static void openEpaper(Activity activity) {
        Section epaper = new Section();
        epaper.type = "epaper";
        if (activity instanceof MainActivityNewDesign)
            ((MainActivityNewDesign) activity).openCategory(epaper, false, 0);
    }

    /** Plays the live TV stream of the config in the device's video player. */
    public static void openLiveTv(Activity activity) {
        LiveTvConfig liveTv = AppConfig.getInstance(activity).getLiveTvConfig();
        if (liveTv == null || !isValidString(liveTv.url)) {
            showToast(activity, "Live TV is not available");
            return;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(liveTv.url), "video/*"));
        } catch (ActivityNotFoundException e) {
            showToast(activity, "No app can play live TV");
        }
    }
}
