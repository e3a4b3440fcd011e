/*
 * Collects static helpers that the screens call directly. They cover SharedPreferences reads and
 * writes keyed by file and key, parsing of server dates, unit conversion, and binding feed cards
 * (byline, description, read state, play icon, toolbar menu). Most helpers call
 * AppConfig.getInstance, so the config must be obtainable before they run; getLanguageItems only
 * peeks and copes with its absence. Sharing runs from the card toolbar through sharePost to either
 * an image card or a text chooser, logged by TrackingHelper. Opening a post runs from openPost's
 * Volley request into openPostDetail, which stages the posts in ListUtils before starting the
 * pager.
 */
package com.ralvotor.whitelabel.other.helper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.provider.Settings;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.ralvotor.whitelabel.FeedActivities.BookmarkManager;
import com.ralvotor.whitelabel.EPaper.desgin.grid.HomeActivity;
import com.ralvotor.whitelabel.chittinews.R;
import com.ralvotor.whitelabel.model.AppConfig;
import com.ralvotor.whitelabel.model.Post;
import com.ralvotor.whitelabel.model.config.DesignConfig;
import com.ralvotor.whitelabel.model.config.LiveTvConfig;
import com.ralvotor.whitelabel.model.style.SectionStyle;
import com.ralvotor.whitelabel.FeedActivities.ChooseLanguage;
import com.ralvotor.whitelabel.FeedActivities.LanguageItem;

import com.joanzapata.android.iconify.IconDrawable;
import com.joanzapata.android.iconify.Iconify;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.ralvotor.whitelabel.commonActivites.WebViewActivity;
import com.ralvotor.whitelabel.model.config.CellStyle;
import com.ralvotor.whitelabel.model.config.LanguageConfig;
import com.ralvotor.whitelabel.other.network.ApiClient;
import com.ralvotor.whitelabel.other.utilities.FacebookShareCard;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Static helpers shared by the screens: preferences, storage, config and native strings.
 */
public final class Helper {

    static {
        // Runs once on first use of the class, so the native method below is bound before any
        // call; a missing library makes class initialisation fail with UnsatisfiedLinkError.
        System.loadLibrary("native-lib");
    }

    private Helper() { }

    /**
     * Resolved in the native library that the static block loads.
     */
    public static native String stringFromJNI(String key);

    /**
     * Reads key from the preference file named file; a missing key reads as "".
     */
    public static String readPreference(Context context, String file, String key) {
        // A file that was never written simply has no keys, so the result is "" rather than null;
        // a key stored through the int, long or boolean overloads throws ClassCastException here.
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void savePreference(Context context, String file, String key, String value) {
        // apply writes to disk in the background, but the new value is visible to the next read at
        // once.
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    /**
     * The config endpoint for this app, named by its package, for the chosen language if any.
     */
    public static String getConfigUrl(Context context) {
        // The language comes from the preference file named after ChooseLanguage. With none chosen
        // the URL ends at the package name; with "en" it ends ".../app/<package>/lang/en".
        String language = readPreference(context, ChooseLanguage.class.getName(), "SELECTED_LANGUAGE_KEY");
        return AppConfig.apiRoot + "v2/whitelabel/getconfig/app/" + context.getPackageName()
                + (language.isEmpty() ? "" : "/lang/" + language);
    }

    /**
     * The app-private folder that holds the downloaded logo files.
     */
    public static String getStoragePath(Context context) {
        // Only builds the path; the folder itself is created by saveBytesToFile.
        return new File(context.getFilesDir(), "logos").getPath();
    }

    /**
     * Writes data to dirPath/fileName, creating the folder; failures are only logged.
     */
    public static void saveBytesToFile(byte[] data, String fileName, String dirPath) {
        File dir = new File(dirPath);
        // mkdirs returns false when the folder already exists, so its result is not checked; if
        // the folder truly cannot be made, the stream below throws and is logged.
        dir.mkdirs();
        // try-with-resources closes the stream even when write throws; an existing file of that
        // name is overwritten.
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
        // getInt also accepts a numeric string such as "1", so 1, -1 and "2" are all on; a
        // non-numeric value throws JSONException.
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

    public static void bindTimestamp(Post post, TextView view) {
        // formatDate returns "" for an unreadable date, so the view is cleared rather than left
        // stale; a time of 14:05 shows as "02:05 PM", because formatting uses the US locale.
        if (view != null)
            view.setText(formatDate(post.date, "dd MMM yyyy, hh:mm a"));
    }

    /** The card's description text when its style shows descriptions: the summary, else the description. */
    public static CharSequence getDescription(Post post, SectionStyle style, Activity activity) {
        // A style that hides descriptions gets an empty string before the post is looked at.
        if (!style.showDescription)
            return "";
        // An empty or null summary falls through to description.
        return isValidString(post.summary) ? post.summary : post.description;
    }

    /** Dims the images and greys the texts of a post the reader has already read (its id in readIds). */
    public static void applyReadState(ImageView image, ImageView centreImage, TextView title, TextView byline,
                                      Post post, Context context, ArrayList<String> readIds) {
        // A null list counts as nothing read; contains uses equals, so ids must match exactly,
        // case included.
        boolean read = readIds != null && readIds.contains(post.id);
        // Unread posts are set back to full opacity, so a view dimmed earlier for another post is
        // restored.
        float alpha = read ? 0.6f : 1f;
        // Any of the four views may be null for a layout that lacks it.
        for (View view : new View[]{image, centreImage, title, byline})
            if (view != null)
                view.setAlpha(alpha);
    }

    /** Shares the post as an image card laid out in container, or as text without one or with simple share on. */
    public static void sharePost(Post post, Activity activity, LinearLayout container) {
        // The simpleShare flag wins even when a container exists. The card object is created and
        // not kept.
        if (container != null && !AppConfig.getInstance(activity).featureConfig.simpleShare)
            new FacebookShareCard(activity, post, container, "");
        else
            sharePost(post, activity);
    }

    /** The design config holds no card shadow settings; cards keep the elevation their style gives. */
    public static void applyCardShadow(Activity activity, CardView cardView) {
    }

    /** The design config holds nothing that the carousels apply globally. */
    public static void applyDesignConfig(Context context, DesignConfig designConfig) {
    }

    public static int getActionBarHeight(Context context) {
        TypedValue value = new TypedValue();
        // Reads the theme's actionBarSize; a theme without it falls back to 56dp, which is 168px
        // at 3x density.
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true))
            return TypedValue.complexToDimensionPixelSize(value.data, context.getResources().getDisplayMetrics());
        return dpToPx(context, 56);
    }

    /** The feed view type of a card layout, as mvp.FeedAdapter draws it. */
    public static int getViewType(String layoutType) {
        // Unknown names, "" included, map to 6; a null layoutType throws NullPointerException,
        // since a String switch calls hashCode.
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
        // Unlike dpToPx, this scales by the font scale, so the user's font size setting changes
        // the result.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getDisplayMetrics(context)));
    }

    /** Links off the publisher's site, or not on the web, open outside the app. */
    public static boolean shouldOpenInBrowser(String url) {
        // null and non-web links such as "tel:123" or "mailto:..." always go outside.
        if (url == null || !(url.startsWith("http://") || url.startsWith("https://")))
            return true;
        // A web link stays in the app only when it starts with siteUrl or defaultApiUrl; this is a
        // plain, case-sensitive prefix test.
        return !url.startsWith(AppConfig.siteUrl) && !url.startsWith(AppConfig.defaultApiUrl);
    }

    /** Opens the e-paper screen. */
    public static void openEpaper(Activity activity) {
        activity.startActivity(new Intent(activity, HomeActivity.class));
    }

    /** Plays the live TV stream of the config in the device's video player. */
    public static void openLiveTv(Activity activity) {
        LiveTvConfig liveTv = AppConfig.getInstance(activity).getLiveTvConfig();
        // A missing config or an empty url shows a toast instead of firing an intent.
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
    /**
     * Colours the action bar and the status bar with the config's header background; called right
     * after setSupportActionBar.
     */
    public static void applyToolbarStyle(android.app.Activity activity) {
        // parseColor throws IllegalArgumentException for a malformed colour string, and this
        // method does not catch it.
        int background = android.graphics.Color.parseColor(AppConfig.getInstance(activity).designConfig.headerConfig.backgroundColor);
        // Plain activities, and ones without a support action bar, get only the status bar colour.
        if (activity instanceof androidx.appcompat.app.AppCompatActivity && ((androidx.appcompat.app.AppCompatActivity) activity).getSupportActionBar() != null)
            ((androidx.appcompat.app.AppCompatActivity) activity).getSupportActionBar().setBackgroundDrawable(new android.graphics.drawable.ColorDrawable(background));
        activity.getWindow().setStatusBarColor(background);
    }

    public static void saveLongPreference(Context context, String file, String key, long value) {
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putLong(key, value).apply();
    }

    /**
     * Opens the story pager at the tapped post. The pager gets the news, video and photo posts of
     * the list and the tapped post itself (every post when the tapped one is astro); position moves
     * back past the posts left out before it. section and sourceIndex tell where the tap came from.
     */
    public static void openPostDetail(android.app.Activity activity, java.util.ArrayList<com.ralvotor.whitelabel.model.Post> posts,
                                      int position, int requestCode, com.ralvotor.whitelabel.model.Section section, int sourceIndex) {
        // The tapped post's type decides the mode for the whole list.
        boolean astro = posts.get(position).type.equalsIgnoreCase("astro");
        java.util.ArrayList<com.ralvotor.whitelabel.model.Post> shown = new java.util.ArrayList<>();
        int selected = position;
        for (int i = 0; i < posts.size(); i++) {
            String type = posts.get(i).type;
            // The tapped post is always kept, whatever its type. For example, types [news, ad,
            // news, poll, videos] tapped at 4 keep [news, news, videos], and selected ends at 2.
            if (astro || i == position || type.equalsIgnoreCase("news") || type.equalsIgnoreCase("videos") || type.equalsIgnoreCase("photos"))
                shown.add(posts.get(i));
            else if (i < position)
                selected--;
        }
        // The list is staged in ListUtils rather than put in the intent, which carries only the
        // position.
        com.ralvotor.whitelabel.FeedActivities.ListUtils.setPosts(shown);
        android.content.Intent intent = new android.content.Intent(activity, com.ralvotor.whitelabel.FeedActivities.StoryDetailActivity.class);
        // The position travels as a String, e.g. "2", not as an int extra.
        intent.putExtra("position", String.valueOf(selected));
        // Started for a result, so the caller's onActivityResult receives requestCode when the
        // pager closes.
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The post id in a story link: its last path segment without an extension, e.g. "101" for
     * "https://site/news/101" and "story-101" for "https://site/news/story-101.html"; "" without a path.
     */
    public static String extractPostId(String url) {
        // The query and fragment are not part of the path, so ".../news/101?ref=home" still gives
        // "101".
        String segment = android.net.Uri.parse(url).getLastPathSegment();
        if (segment == null)
            return "";
        // dot > 0 keeps a name that starts with a dot whole, e.g. ".hidden"; only the last
        // extension goes, so "a.b.html" gives "a.b".
        int dot = segment.lastIndexOf('.');
        return dot > 0 ? segment.substring(0, dot) : segment;
    }

    /**
     * The server writes dates (a poll's start_date, end_date) as "yyyy-MM-dd HH:mm:ss" in the
     * device's time zone. The date helpers below read that form and never throw: a date they
     * cannot read gives "", 0 or false.
     */
    private static final String SERVER_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private static Date parseDate(String date, String pattern) {
        try {
            // A new SimpleDateFormat is made on each call because instances are not thread-safe.
            // Parsing is lenient, so month 13 rolls into the next year instead of failing; parse
            // reads only a leading match and ignores trailing text; a null date throws and becomes
            // null.
            return new SimpleDateFormat(pattern, Locale.US).parse(date);
        } catch (Exception e) {
            return null;
        }
    }

    /** A server date written in pattern, or "" when it cannot be read. */
    public static String formatDate(String date, String pattern) {
        // Same as an offset of 0 seconds.
        return formatDateWithOffset(date, pattern, 0);
    }

    /** A server date moved on by offset seconds and written in pattern, or "". */
    public static String formatDateWithOffset(String date, String pattern, int offset) {
        // The input must be in the server form whatever pattern says; pattern only shapes the
        // output.
        Date parsed = parseDate(date, SERVER_DATE_FORMAT);
        if (parsed == null)
            return "";
        // offset is in seconds and is widened with 1000L before multiplying, so it cannot overflow
        // int. An offset of 19800 adds 19,800,000 ms, which is five and a half hours.
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(parsed.getTime() + offset * 1000L));
    }

    /** A date written in pattern, in epoch milliseconds, or 0 when it cannot be read. */
    public static long getTimeInMillis(String date, String pattern) {
        Date parsed = parseDate(date, pattern);
        // 0 is also the failure value, so a caller cannot tell an unreadable date from the epoch
        // itself.
        return parsed == null ? 0 : parsed.getTime();
    }

    /** The time from start to end (epoch milliseconds) in unit, rounded down. */
    public static long getTimeDifference(long start, long end, TimeUnit unit) {
        // convert truncates toward zero, so 90,000 ms gives 1 minute; an end before start gives a
        // negative count.
        return unit.convert(end - start, TimeUnit.MILLISECONDS);
    }

    /** True when the server date is before now; a date that cannot be read has not passed. */
    public static boolean isDatePassed(String date) {
        Date parsed = parseDate(date, SERVER_DATE_FORMAT);
        // Compared with the device clock, so the device's time setting moves the answer.
        return parsed != null && parsed.getTime() < System.currentTimeMillis();
    }

    public static void savePreference(Context context, String file, String key, int value) {
        // Read this back with getPrefInt; readPreference would throw on a value stored as an int.
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }

    public static void savePreference(Context context, String file, String key, boolean value) {
        // Read this back with getBooleanPreference; readPreference would throw on it.
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }

    public static int getPrefInt(Context context, String file, String key, int def) {
        // def is returned only when the key is missing.
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getInt(key, def);
    }

    /**
     * The languages the config offers, in its order; empty when it offers none. A new list each
     * call, so the caller may add to it.
     */
    public static ArrayList<LanguageItem> getLanguageItems() {
        ArrayList<LanguageItem> items = new ArrayList<>();
        // peekInstance is given no context; a null result means no config yet, and the list stays
        // empty.
        AppConfig config = AppConfig.peekInstance();
        // generalConfig is dereferenced without a check once featureConfig exists.
        LanguageConfig languageConfig = config != null && config.featureConfig != null
                ? config.featureConfig.generalConfig.languageConfig : null;
        if (languageConfig != null)
            items.addAll(languageConfig.languages);
        return items;
    }

    /** The line that promotes the app in shared texts, put before its store link. */
    public static String getAppShareText(Activity activity) {
        // An appName of "Daily" gives "Download the Daily app".
        return "Download the " + AppConfig.getInstance(activity).appName + " app";
    }

    public static String getShareSubject(Context context) {
        return AppConfig.getInstance(context).appName;
    }

    /**
     * True when s parses as a number (so Double.parseDouble takes it); false for null and "".
     */
    public static boolean isNumeric(String s) {
        if (s == null)
            return false;
        try {
            // Accepts what Double.parseDouble accepts, including " 12 " with spaces, "1e3", "NaN"
            // and "Infinity"; "" throws NumberFormatException and reads as false.
            Double.parseDouble(s);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * A server date ("2024-06-10", optionally followed by a time) as a display date, "10 Jun 2024";
     * text that is not such a date is shown as it is.
     */
    public static String formatDate(String date) {
        // Only the leading yyyy-MM-dd part is read, because parse ignores what follows. The month
        // name uses the device locale, unlike the US-locale helpers above.
        Date parsed = parseDate(date, "yyyy-MM-dd");
        // A null date fails to parse and is passed through, so the result is null.
        return parsed == null ? date : new SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(parsed);
    }

    public static boolean getBooleanPreference(Context context, String file, String key, boolean defaultValue) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getBoolean(key, defaultValue);
    }

    /**
     * A long kept under key in the preference file named file; 0 when missing.
     */
    public static long getLongPreference(Context context, String file, String key) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getLong(key, 0);
    }

    /**
     * Opens the detail of one e-paper edition.
     */
    public static void openEPaperDetail(com.ralvotor.whitelabel.EPaper.coreClasses.EPaperArticle article, android.app.Activity activity) {
        android.content.Intent intent = new android.content.Intent(activity, com.ralvotor.whitelabel.EPaper.TitleDescriptionActivity.class);
        // The article travels as an extra, so EPaperArticle must be Serializable or Parcelable for
        // putExtra to accept it.
        intent.putExtra(com.ralvotor.whitelabel.EPaper.TitleDescriptionActivity.EXTRA_ARTICLE, article);
        activity.startActivity(intent);
    }

    /**
     * Starts the e-paper viewer library; the e-paper screens call it while the viewer has no context.
     */
    public static void initViewer(Context context) {
        com.android.viewerlib.OfflineStore.init(context);
    }

    /**
     * The object level of the post requests, "full" as DeepLinkActivity asks for it.
     */
    public static String getFullOrLiteString(Context context) {
        // The context is not consulted; openPost builds the same "/object/full" suffix itself.
        return "full";
    }

    /**
     * True when list already holds a post with p's id or link.
     */
    public static boolean containsPost(ArrayList<Post> list, Post p) {
        for (Post post : list)
            if (post.id.equalsIgnoreCase(p.id) || (isValidString(post.link) && post.link.equalsIgnoreCase(p.link)))
                return true;
        return false;
    }

    /**
     * The meta line of a brief story: its byline (or author) and how long ago it was published.
     */
    public static CharSequence getMetaText(Post post, CellStyle style, Activity activity) {
        String by = isValidString(post.byline) ? post.byline : post.author;
        String ago = "";
        try {
            // timestamp is in epoch seconds, so it is scaled to milliseconds, and one from an hour
            // ago reads "1 hour ago". A missing or non-numeric timestamp leaves ago empty.
            ago = DateUtils.getRelativeTimeSpanString(Long.parseLong(post.timestamp) * 1000).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The " | " separator appears only when both parts are non-empty.
        return isValidString(by) && isValidString(ago) ? by + " | " + ago : by + ago;
    }

    /**
     * No post field marks a pinned post, so the label stays hidden.
     */
    public static void setPinnedLabel(Post post, TextView pinView) {
        pinView.setVisibility(View.GONE);
    }

    /**
     * Shows the play icon over a video post (or any post of a video section), hides it otherwise.
     * The icon is white unless the first style value is a colour; "large" gives a bigger icon.
     */
    public static void setPlayIcon(Post post, ImageView playView, boolean isVideoSection, Context context, String style, String size) {
        // Any one of three signals shows the icon: the section, the post type, or a non-empty
        // videoUrl.
        if (!isVideoSection && !"videos".equalsIgnoreCase(post.type) && !isValidString(post.videoUrl)) {
            playView.setVisibility(View.GONE);
            return;
        }
        int color = Color.WHITE;
        try {
            // style doubles as a colour; a value parseColor rejects, such as "large", leaves the
            // icon white.
            color = Color.parseColor(style);
        } catch (Exception ignore) {
        }
        // "large" in either argument picks 56dp; anything else gets 36dp.
        int dp = "large".equalsIgnoreCase(size) || "large".equalsIgnoreCase(style) ? 56 : 36;
        playView.setImageDrawable(new IconDrawable(context, Iconify.IconValue.fa_play_circle).color(color).sizeDp(dp));
        playView.setVisibility(View.VISIBLE);
    }

    /**
     * Shares the story as text: title, link, the app's line and its store link.
     */
    public static void sharePost(Post post, Activity activity) {
        AppConfig config = AppConfig.getInstance(activity);
        // hideTitle drops only the first line of the text; the subject below keeps the title
        // regardless.
        String text = (config.featureConfig.shareSettings.hideTitle ? "" : post.title + "\n") + post.link + "\n"
                + getAppShareText(activity) + "\n" + config.playStoreLink;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, post.title);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // Logged when the chooser opens, before the reader picks a target or cancels.
        TrackingHelper.getInstance(activity).trackShare(post);
        activity.startActivity(Intent.createChooser(intent, "Share via"));
    }

    /**
     * The byline of a card: the post's byline (or author) and its date, as the style shows them.
     */
    public static CharSequence getBylineText(Post post, com.ralvotor.whitelabel.model.style.SectionStyle style, Context context) {
        String by = isValidString(post.byline) ? post.byline : post.author;
        // A style that hides dates still shows the byline. The date is shown as stored, not
        // formatted as in bindTimestamp.
        String date = style.showDate ? post.date : "";
        return isValidString(by) && isValidString(date) ? by + " | " + date : by + date;
    }

    /**
     * Handles the card toolbar's share and save items: share builds the image card in container
     * (text only without one), save toggles the bookmark. A card without a toolbar has no menu.
     */
    public static void setupToolbar(Toolbar toolbar, final Post post, com.ralvotor.whitelabel.model.style.SectionStyle style,
                                    final Activity activity, boolean showBookmark, final LinearLayout container) {
        if (toolbar == null)
            return;
        // Inflating only into an empty menu keeps a reused card from gaining duplicate items.
        if (toolbar.getMenu().size() == 0)
            toolbar.inflateMenu(R.menu.share_save_menu);
        // Assumes the inflated menu has action_save; findItem returns null for a missing item.
        toolbar.getMenu().findItem(R.id.action_save).setVisible(showBookmark);
        toolbar.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.action_share) {
                sharePost(post, activity, container);
            } else {
                BookmarkManager bookmarks = BookmarkManager.getInstance(activity);
                // Toggles by id, so a saved post is removed and an unsaved one is added.
                if (bookmarks.isBookmarked(post.id))
                    bookmarks.removeBookmark(post.id);
                else
                    bookmarks.addBookmark(post);
            }
            // Returning true marks the click as handled.
            return true;
        });
    }

    /**
     * Fetches the post with that id and opens it in the story pager; a post the server does not
     * know opens fallbackUrl, when there is one, in the web page screen.
     */
    public static void openPost(final Activity activity, String postId, boolean showProgress, final String fallbackUrl) {
        // The HUD is dismissed in both callbacks below, so it never outlives the answer.
        final KProgressHUD hud = showProgress ? KProgressHUD.create(activity).setLabel("Please wait...").show() : null;
        // postId is appended as given, without URL encoding.
        String url = AppConfig.postByGuidUrl + postId + "/token/" + AppConfig.getInstance(activity).feedKey + "/object/full";
        // The final true lets Volley answer a repeated open of the same post from its cache.
        ApiClient.getInstance(activity).requestJson(url, response -> {
            if (hud != null)
                hud.dismiss();
            JSONObject data = response.optJSONObject("data");
            // Both a true status and a data object are needed. Anything else opens the fallback,
            // or does nothing when there is none.
            if (response.optBoolean("status") && data != null) {
                ArrayList<Post> posts = new ArrayList<>();
                posts.add(new Post(data));
                // Opens a one-post list at index 0, with requestCode 2 reported back to this
                // activity.
                openPostDetail(activity, posts, 0, 2, null, 1);
            } else if (isValidString(fallbackUrl)) {
                activity.startActivity(new Intent(activity, WebViewActivity.class).putExtra("url", fallbackUrl));
            }
        }, error -> {
            if (hud != null)
                hud.dismiss();
            // Every request error, timeouts and server errors included, shows the same
            // no-connection toast.
            showToast(activity, "No Internet Connection");
        }, true);
    }
}
