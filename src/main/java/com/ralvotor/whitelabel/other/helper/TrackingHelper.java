/*
 * Gives the screens one logging point for reader events. Each track method formats its arguments
 * into a one-line message and passes it to AppLog at debug level under the "Tracking" tag. The
 * singleton keeps no state, so calls may come in any order. DeviceInfo reads build constants, plus
 * the given context's display metrics and package info, fresh on every call.
 */
package com.ralvotor.whitelabel.other.helper;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import com.ralvotor.whitelabel.model.Post;
import com.ralvotor.whitelabel.model.Section;
import com.ralvotor.whitelabel.other.logging.AppLog;

/**
 * Records what the reader does: screens, sections, shares and poll actions. No analytics service
 * is linked into the app, so each event goes to the log.
 */
public class TrackingHelper {

    private static final String TAG = "Tracking";
    private static TrackingHelper instance;

    private TrackingHelper() { }

    public static synchronized TrackingHelper getInstance(Context context) {
        if (instance == null)
            instance = new TrackingHelper();
        return instance;
    }

    public void trackEvent(String event, int value) {
        // trackEvent("font", 2) logs "font=2".
        AppLog.log(TAG, event + "=" + value);
    }

    public void trackEvent(String event, String label, int position) {
        // ("tap", "Sports", 3) logs "tap Sports @3".
        AppLog.log(TAG, event + " " + label + " @" + position);
    }

    public void trackScreen(String name, Context context) {
        AppLog.log(TAG, "screen " + name);
    }

    public void trackPage(String path, Activity activity) {
        AppLog.log(TAG, "page " + path);
    }

    public void trackSectionView(Section section) {
        // A null section logs "section null" rather than throwing.
        AppLog.log(TAG, "section " + (section == null ? null : section.name));
    }

    public void trackShare(Post post) {
        // A null post logs "share null".
        AppLog.log(TAG, "share " + (post == null ? null : post.id));
    }

    public void trackPollView(String pollId, String title) {
        AppLog.log(TAG, "poll view " + pollId + " " + title);
    }

    public void trackPollVote(String pollId, String title, String optionId) {
        // Only the poll and option ids are written.
        AppLog.log(TAG, "poll vote " + pollId + " " + optionId);
    }

    public void trackPollShare(String pollId, String title) {
        // Only the poll id is written.
        AppLog.log(TAG, "poll share " + pollId);
    }

    /**
     * The device and app details that go into a feedback mail.
     */
    public static class DeviceInfo {
        private final Context context;

        public DeviceInfo(Context context) {
            // The context serves the display and package lookups; the Build fields need none.
            this.context = context;
        }

        public String getModelName() {
            return Build.MODEL;
        }

        public String getOsVersion() {
            return Build.VERSION.RELEASE;
        }

        /** Width x height in pixels, e.g. "1080x1920". */
        public String getScreenResolution() {
            DisplayMetrics metrics = Helper.getDisplayMetrics(context);
            return metrics.widthPixels + "x" + metrics.heightPixels;
        }

        public String getManufacturer() {
            return Build.MANUFACTURER;
        }

        /** The version name, or "" when the package can't be read. */
        public String getAppVersion() {
            try {
                return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (Exception e) {
                return "";
            }
        }
    }
}
