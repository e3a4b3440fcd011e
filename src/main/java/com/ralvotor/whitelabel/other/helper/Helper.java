package com.ralvotor.whitelabel.other.helper;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.ralvotor.whitelabel.FeedActivities.ChooseLanguage;
import com.ralvotor.whitelabel.FeedActivities.LanguageItem;
import com.ralvotor.whitelabel.model.AppConfig;
import com.ralvotor.whitelabel.model.config.LanguageConfig;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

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

    /**
     * The config endpoint for this app, named by its package, for the chosen language if any.
     */
    public static String getConfigUrl(Context context) {
        String language = readPreference(context, ChooseLanguage.class.getName(), "SELECTED_LANGUAGE_KEY");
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

    public static void savePreference(Context context, String file, String key, int value) {
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }

    public static void savePreference(Context context, String file, String key, boolean value) {
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }

    public static int getPrefInt(Context context, String file, String key, int def) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getInt(key, def);
    }

    /**
     * The languages the config offers, in its order; empty when it offers none. A new list each
     * call, so the caller may add to it.
     */
    public static ArrayList<LanguageItem> getLanguageItems() {
        ArrayList<LanguageItem> items = new ArrayList<>();
        AppConfig config = AppConfig.peekInstance();
        LanguageConfig languageConfig = config != null && config.featureConfig != null
                ? config.featureConfig.generalConfig.languageConfig : null;
        if (languageConfig != null)
            items.addAll(languageConfig.languages);
        return items;
    }

    /** The line that promotes the app in shared texts, put before its store link. */
    public static String getAppShareText(Activity activity) {
        return "Download the " + AppConfig.getInstance(activity).appName + " app";
    }

    public static String getShareSubject(Context context) {
        return AppConfig.getInstance(context).appName;
    }
}
