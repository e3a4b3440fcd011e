/*
 * Holds the app's white-label configuration as one shared object, along with the endpoint URLs
 * built from it. getInstance creates that object with the application context and fills it from
 * the JSON last saved in preferences. fetchConfig later downloads fresh JSON, parses it into the
 * same fields and saves it, then calls saveFiles to make the logo images on disk match the URLs in
 * the design section. parseConfig also writes shared static state: push settings in PushSettings,
 * the base URLs, the slug fields and the notification flag. Several methods read the static
 * instance field rather than this object, so getInstance must run before any of them.
 */
package com.ralvotor.whitelabel.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.ralvotor.whitelabel.awsPush.PushSettings;
import com.ralvotor.whitelabel.chittinews.R;
import com.ralvotor.whitelabel.model.config.DesignConfig;
import com.ralvotor.whitelabel.model.config.FeatureConfig;
import com.ralvotor.whitelabel.model.config.LiveTvConfig;
import com.ralvotor.whitelabel.other.Textviews.TextLayoutCache;
import com.ralvotor.whitelabel.other.network.ApiClient;
import com.ralvotor.whitelabel.other.network.BinaryRequest;
import com.ralvotor.whitelabel.other.helper.Helper;

import java.io.File;

import org.json.JSONObject;

public class AppConfig {

    public static String storePackageId = "";

    public String appName;
    public String appDescription;
    public String termsCondition;
    public String privacyPolicy;
    public String playStoreLink;
    public String feedbackEmail;
    public String launcher;
    public String facebookId;
    public String bannerLogo;
    /**
     * Filled from the "error" object of a config response by fetchConfig, together with
     * errorMessage. A later response without an "error" object leaves both at their earlier
     * values.
     */
    public int errorCode;
    public String errorMessage;
    public String appMetaId;
    private LiveTvConfig liveTvConfig;
    public boolean isTestApp;
    public boolean featureS=true;
    public boolean featureT=true;
    public FeatureConfig featureConfig;
    public String awsId,awsPoolId;
    public String androidArn;
    public String awsAndroidArn;
    public String facebookPageUrl;
    public String twitterUrl;
    public String websiteUrlConfig;
    private String locale;
    private AppSettings premiumConfig;
    public int websiteId;

    public String feedKey;
    public boolean epaperEnabled;
    public boolean feedEnabled;
    public String epaperKey;
    /**
     * Set by parseConfig only while the epaper section is enabled. Otherwise it keeps its current
     * value, as suffixTitleToRemove does.
     */
    public String prefixTitleToRemove="";
    public String suffixTitleToRemove;
    public DesignConfig designConfig;


    public final static CharSequence networkUnavailableMessage = "Network unavailable!";

    /* URL References */
    public static String defaultApiUrl = System.getProperty("whitelabel.server", "https://default.mobileapi.example/");
    /**
     * parseConfig replaces this with the epaper "s_b_url" when epaper is enabled. It falls back to
     * this same address when that key is missing.
     */
    public static String siteUrl="https://www.publisher.example/";
    /**
     * A "whitelabel.server" system property overrides the built-in host for this field and apiUrl.
     * parseConfig then always replaces both with one of two fixed host pairs.
     */
    public static String mcmsApiUrl  = System.getProperty("whitelabel.server", "https://mcms-api.publisher.example/");
    public static String apiUrl  = System.getProperty("whitelabel.server", "https://api.publisher.example/");

    /**
     * Recomputed by every parseConfig call. appPathSegment wraps it in slashes, so a slug "x"
     * becomes "/x/".
     */
    public static String appSlug;
    public static String appPathSegment;

    String collectionMetaPath ="v1/collection/getmeta/pub_slug/";
    /**
     * Built from apiRoot, which is fixed once when the class is initialised. A later change to
     * defaultApiUrl in parseConfig does not reach this URL or profileUrl.
     */
    public String collectionMetaUrl=apiRoot+collectionMetaPath;
    public String profileUrl= apiRoot+"v2/user/profile/get/session_key/";



    /**
     * parseConfig only ever sets this to false, and only for one package name. Once cleared, it
     * stays false for the life of the instance.
     */
    public boolean enabledFlag = true;

    /**
     * Defaults to true when the preference has never been written. It reads through the static
     * instance, so getInstance must already have run.
     */
    public Boolean isPushNotificationEnabled() {
        SharedPreferences prefs = instance.appContext.getSharedPreferences("notification_enable_database", Context.MODE_PRIVATE);
        return prefs.getBoolean("IsPushNotificationEnabled", true);
    }


    private static AppConfig instance = null;

    private Context appContext;

    private AppConfig() { }

    /**
     * Only the first call builds and parses. Later calls return the same object and ignore their
     * argument, so a fresh config has to come through fetchConfig.
     */
    public static AppConfig getInstance(Context appContext) {
        if(instance != null)
            return instance;

        instance = new AppConfig();
        // The object lives as long as the process, so it keeps the application context rather than
        // the caller's context.
        instance.appContext = appContext.getApplicationContext();

        /* Populate the config object from the saved configuration. */
        String config = Helper.readPreference(appContext, "AppConfig","AppConfigData");
        // With nothing saved yet, the fields keep their declared defaults until a fetchConfig
        // succeeds.
        if(config != null)
            instance.parseConfig(config);

        return instance;
    }
    /**
     * Static and shared. It is true only when the config's "notf_s" is exactly 1; a missing or
     * non-numeric value makes it false.
     */
    public static boolean notificationsEnabled;
    /*
    Fetches the configuration from the server.
    onResult - the "status" of the response, or false on a network error
     */
    public void fetchConfig(final ConfigListener onResult) {
        String configUrl = Helper.getConfigUrl(appContext);
        ApiClient.getInstance(appContext).requestJson(configUrl, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try{
                    // A missing "status" key throws here; the catch below then answers false.
                    Boolean status = response.getBoolean("status");
                    // A false status skips parsing and saving, so the previous configuration stays
                    // in effect.
                    if(status){
                        // The text layout cache is dropped before parsing, because the new design
                        // settings may change layouts.
                        TextLayoutCache.cache = null;
                        JSONObject dataObj = response.getJSONObject("data");
                        // The data is parsed before it is saved. saveFiles then reads the
                        // designConfig that this parse just built, so it must come last.
                        parseConfig(dataObj.toString());
                        Helper.savePreference(appContext, "AppConfig", "AppConfigData", dataObj.toString());

                         AppConfig.saveFiles();
                    }
                    // The error object is read whatever the status is, so a failed response can
                    // still set errorMessage and errorCode.
                    JSONObject errorObj = response.optJSONObject("error");
                    if (errorObj != null) {
                        try {
                            errorMessage = errorObj.optString("message");
                            errorCode = errorObj.optInt("code");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // The listener gets the server's status, so a well-formed response with status
                    // false reports false without throwing.
                    onResult.onResult(status);
                }
                catch (Exception e){
                    e.printStackTrace();
                    onResult.onResult(false);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onResult.onResult(false);
            }
        },false);
    }

  /**
   * A static field holding only the most recent request. Each call to downloadFile overwrites it.
   */
  private static BinaryRequest binaryRequest;
    /**
     * Created lazily by the first download on the singleton, using an HurlStack-based Volley
     * queue.
     */
    private RequestQueue fileQueue;
    /**
     * Fetches the bytes and writes them under fileName in the storage path. A failure forgets the
     * URL recorded for the file, so the next sync fetches it again. All files share one queue.
     */
    private static  void downloadFile(final String url, final String fileName){
        try {
            binaryRequest=new BinaryRequest(Request.Method.GET, url, new Response.Listener<byte[]>() {
                @Override
                public void onResponse(byte[] response) {
                    saveBytes(response);
                }



                public void saveBytes(byte[] response) {
                    Helper.saveBytesToFile(response, fileName, Helper.getStoragePath(instance.appContext));
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Clearing the recorded URL to an empty string makes the next syncFile see a
                    // mismatch and download again.
                    Helper.savePreference(instance.appContext, AppConfig.class.getName(), fileName, "");
                }},
                    null);
            if (instance.fileQueue == null)
                instance.fileQueue = Volley.newRequestQueue(instance.appContext, new HurlStack());
            instance.fileQueue.add(binaryRequest);
        }
        catch (Exception e){
            e.printStackTrace();
        }


    }
    private static void syncFile(final String url, final String fileName) {
        // The preference maps each file name to the URL its file was last downloaded from.
        final String savedUrl = Helper.readPreference(instance.appContext, AppConfig.class.getName(), fileName);
        File file = new File(Helper.getStoragePath(instance.appContext), fileName);
        // Only a non-empty URL that differs from the recorded one starts a download. An unchanged
        // URL does nothing, whether or not the file exists on disk.
        if (url != null && !TextUtils.isEmpty(url) && !savedUrl.equals(url)) {
            if (file.exists()) {
                // The old image is removed first. If the new download fails, no file remains for
                // that name.
                file.delete();
            }
            try {
                // The URL is recorded before the download finishes; a failed download clears it.
                Helper.savePreference(instance.appContext, AppConfig.class.getName(), fileName, url);
                downloadFile(url, fileName);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        // An empty or null URL means the logo was removed from the config, so the local copy is
        // deleted.
        if (url == null || TextUtils.isEmpty(url)) {
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * Returns null until getInstance has run once.
     */
    public static AppConfig peekInstance() {
        return instance;
    }
    /**
     * Each logo URL is read in its own try, so a missing designConfig or logoConfig leaves that
     * name as "". For example, with no designConfig all five are "", and syncFile deletes all five
     * files.
     */
    public static void saveFiles() {
        String epaperLogo = "";
        String menuNormalLogo = "";
        String menuFluxLogo = "";
        String menuNewsPaperLogo = "";
        String headerLogo = "";
        // The directory is created up front so that downloaded bytes have somewhere to be written.
        File storageDir = new File(Helper.getStoragePath(instance.appContext));
        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }

        try {
            epaperLogo = AppConfig.peekInstance().designConfig.logoConfig.epaperLogo;
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        try {
            menuNormalLogo = AppConfig.peekInstance().designConfig.logoConfig.menuNormalLogo;
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        try {
            menuFluxLogo = AppConfig.peekInstance().designConfig.logoConfig.menuFluxLogo;
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        try {
            menuNewsPaperLogo = AppConfig.peekInstance().designConfig.logoConfig.menuNewsPaperLogo;
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        try {
            headerLogo = AppConfig.peekInstance().designConfig.logoConfig.headerLogo;
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        // The download-only-when-changed logic lives in syncFile. Here each URL is simply paired
        // with its fixed file name from MenuLabels.
        syncFile(epaperLogo, MenuLabels.epaperLogoFile);
        syncFile(menuNormalLogo, MenuLabels.menuNormalLogoFile);
        syncFile(menuFluxLogo, MenuLabels.menuFluxLogoFile);
        syncFile(menuNewsPaperLogo, MenuLabels.menuNewsPaperLogoFile);
        syncFile(headerLogo, MenuLabels.headerLogoFile);
    }
    /**
     * Each field is read in its own try block, so one bad or missing key falls back to that
     * field's default without stopping the rest. Most fallbacks are "" or false; feedEnabled falls
     * back to true.
     */
    public void parseConfig(String configStr) {
        try {
            // JSON that does not parse throws here, and the outer catch leaves every field
            // unchanged.
            JSONObject configJson = new JSONObject(configStr);
            /* Parse and set configuration fields. */

            try{
                // The name comes from the app's string resources, not from the config JSON.
                instance.appName=appContext.getResources().getString(R.string.app_name);
            }
            catch (Exception ex){
                instance.appName="";
            }
            try{
                instance.appDescription=configJson.getString("app_desc");
            }
            catch (Exception ex){
                instance.appDescription="";
            }
            try{
                instance.termsCondition=configJson.getString("terms_condition");
            }
            catch (Exception ex){
                instance.termsCondition="";
            }

            try{
                instance.privacyPolicy=configJson.getString("privacy_policy");
            }
            catch (Exception ex){
                instance.privacyPolicy="";
            }

            try{
                instance.websiteId=configJson.getInt("website_id");
            }
            catch (Exception ex){
                instance.websiteId=0;
            }

            try{
                instance.appMetaId=configJson.getString("app_meta_id");
            }
            catch (Exception ex){
                instance.appMetaId="";
            }

            try{
                // Built from the running package name rather than from the config.
                instance.playStoreLink="https://play.google.com/store/apps/details?id="+appContext.getPackageName();
            }
            catch (Exception ex){
                instance.playStoreLink="";
            }

            // There is no fallback here, so a missing "fb_id" keeps whatever value was set
            // earlier.
            try{
                instance.facebookId=configJson.getString("fb_id");
            }
            catch (Exception ex){
                ex.printStackTrace();
            }

            try{
                instance.launcher=configJson.getString("launcher");
            }
            catch (Exception ex){
                instance.launcher="";
            }

            try{
                instance.feedbackEmail=configJson.getString("feedback_eid");
            }
            catch (Exception ex){
                instance.feedbackEmail="support@publisher.example";
            }

            try{
                instance.bannerLogo=configJson.getString("banner_logo");
            }
            catch (Exception ex){
                instance.bannerLogo="";
            }
            try{
                notificationsEnabled=(configJson.getInt("notf_s")==1);
            }
            catch (Exception ex){
                notificationsEnabled=false;
            }
            try{
                // PushSettings holds static copies. When a key is missing, only this object's
                // field is cleared, and the PushSettings value from an earlier parse stays.
                PushSettings.gcmId=configJson.getString("gcm_id");
            }
            catch (Exception ex){
                PushSettings.gcmId="";
            }

            try{
                awsId=configJson.getString("aws_id");
                PushSettings.awsId=awsId;
            }
            catch (Exception ex){
                awsId="";
            }

            try{
                // A missing or malformed "live_tv" object sets liveTvConfig to null, so callers of
                // getLiveTvConfig must handle null.
                liveTvConfig=new LiveTvConfig(configJson.getJSONObject("live_tv"));
            }
            catch (Exception ex){
                liveTvConfig=null;
            }
            try{
                awsPoolId=configJson.getString("aws_pool_id");
                PushSettings.awsPoolId=awsPoolId;
            }
            catch (Exception ex){
                awsPoolId="";
            }

            try{
                androidArn=configJson.getString("android_a_arn");
                PushSettings.androidArn=androidArn;
            }
            catch (Exception ex){
                androidArn="";
            }

            try{
                awsAndroidArn=configJson.getString("aws_android_arn");
                PushSettings.awsAndroidArn=awsAndroidArn;
            }
            catch (Exception ex){
                awsAndroidArn="";
            }

            try{
                facebookPageUrl=configJson.getString("fb_page_url");
            }
            catch (Exception ex){
                facebookPageUrl="";
            }

            try{
                twitterUrl=configJson.getString("twitter_url");
            }
            catch (Exception ex){
                twitterUrl="";
            }

            try{
                websiteUrlConfig=configJson.getString("website_url");
            }
            catch (Exception ex){
                websiteUrlConfig="";
            }
            try{
                locale=configJson.getString("locale");
            }
            catch (Exception ex){
                locale="";
            }

            try{
                // check epaper enabled or not
                instance.epaperEnabled= Helper.getBooleanFlag(configJson.getJSONObject("epaper"), "s");
            }
            catch (Exception ex){
                instance.epaperEnabled= false;
            }
            try{
                // The feed counts as enabled unless its "s" value is present and converts to
                // false. For example, "s": 0 disables the feed, and a missing feed object enables
                // it.
                instance.feedEnabled= org.apache.commons.lang3.BooleanUtils.toBoolean(configJson.getJSONObject("feed").getInt("s"));
            }
            catch (Exception ex){
                instance.feedEnabled= true;
            }
            // The epaper key, the base URLs and the title trimming strings are updated only when
            // epaper is on. Otherwise they keep their earlier values.
            if(instance.epaperEnabled){
                try{
                    instance.epaperKey=configJson.getJSONObject("epaper").getString("k");
                }
                catch (Exception ex){
                    instance.epaperKey="";
                }
                try {
                    instance.defaultApiUrl=configJson.getJSONObject("epaper").getString("b_url");
                }
                catch (Exception ex){
                    instance.defaultApiUrl="https://default.mobileapi.example";
                }
                try {
                    instance.siteUrl=configJson.getJSONObject("epaper").getString("s_b_url");
                }
                catch (Exception ex){
                    instance.siteUrl="https://www.publisher.example/";
                }
                try {
                    instance.prefixTitleToRemove=configJson.getString("prefixTitleToRemove");
                }
                catch (Exception ex){
                    instance.prefixTitleToRemove="";
                }
                try {
                    instance.suffixTitleToRemove=configJson.getString("suffixTitleToRemove");
                }
                catch (Exception ex){
                    instance.suffixTitleToRemove="";
                }
            }
            int isTwinApp=0;
            try {
                // A missing "settings" object makes the chained call throw. The catch then leaves
                // isTwinApp at 0.
                JSONObject twinAppSetting = configJson.optJSONObject("settings").optJSONObject("isTwinApp");
                if (twinAppSetting != null)
                    isTwinApp = twinAppSetting.optInt("s");
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            // A twin app reads the feed key and base URL even when the feed itself is disabled.
            if(instance.feedEnabled || isTwinApp==1){
                try{
                    instance.feedKey=configJson.getJSONObject("feed").getString("k");
                }
                catch (Exception ex){
                    instance.feedKey="";
                }
                try {
                    // This runs after the epaper block. When both epaper and the feed are enabled,
                    // the feed's "b_url" is the one that ends up in defaultApiUrl.
                    instance.defaultApiUrl=configJson.getJSONObject("feed").getString("b_url");
                }
                catch (Exception ex){
                    instance.defaultApiUrl="https://default.mobileapi.example";
                }
            }

            // A failure in these three builders is silently ignored and keeps the previous
            // featureConfig, designConfig or premiumConfig. On a first parse that value is null.
            try {
                instance.featureConfig=new FeatureConfig(appContext,configJson);
            }
            catch (Exception ex){

            }

            try {
                instance.designConfig=new DesignConfig(appContext,configJson.getJSONObject("design"));
            }
            catch (Exception ex){

            }

            try {
                instance.premiumConfig=new AppSettings(appContext,configJson.getJSONObject("premium"));
            }
            catch (Exception ex){

            }
            try{
                // The slug is cut from the package name, starting after its last dot and stopping
                // one character before the end.
                appSlug = appContext.getPackageName().substring(appContext.getPackageName().lastIndexOf(".") + 1, appContext.getPackageName().length() - 1);
            }
            catch (Exception ex){
                appSlug = "";
            }

            try{
                appPathSegment = "/"+appSlug+"/";
            }
            catch (Exception ex){
                appPathSegment = "";
            }


            // isTestApp is recomputed on every parse from the exact package name, ignoring case.
            if (appContext.getPackageName().equalsIgnoreCase("com.example.whitelabel.test"))
                isTestApp=true;
            else
                isTestApp=false;

            if(appContext.getPackageName().equalsIgnoreCase("com.example.newsapp.android"))
                enabledFlag=false;

            // The value returned by the native helper for this key picks which of the two host
            // pairs is used. These reassignments do not change URL fields already built from the
            // earlier values.
            if(Helper.stringFromJNI("chittinews").equalsIgnoreCase("1384365360")){
                mcmsApiUrl="https://mcms-api.publisher-app.example/";
                apiUrl="https://api.publisher-app.example/";
            }
            else{
                mcmsApiUrl="https://mcms-api.publisher.example/";
                apiUrl="https://api.publisher.example/";
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when an active network exists and reports itself connected. Having no
     * active network gives false.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }


    /**
     * Receives success as true only when the server answered with status true and the data was
     * handled without an exception.
     */
    public interface ConfigListener {
        public void onResult(boolean success);
    }

    public AppSettings getPremiumConfig(){
        return premiumConfig;
    }

    public LiveTvConfig getLiveTvConfig(){
     return liveTvConfig;
    }

    public String getCollectionMetaUrl(){
        return collectionMetaUrl;
    }

    public String getLocale(){
        return locale;
    }

    public static final Boolean trueFlag = true;

    /*** fetch params ***/
    public static final String apiRoot = defaultApiUrl;

    /**
     * apiRoot copies defaultApiUrl once, when the class is initialised. Every URL built from it
     * keeps that base even after parseConfig changes defaultApiUrl.
     */
    public static final String fullMatchDetailsUrl = apiRoot + "v3/cricket/getfullmatchdetails/match/";
    public static final String recentMatchesUrl =  apiRoot + "v3/cricket/getrecentmatches";
    public static final String realtimeTrendingUrl =  apiRoot + "v3/post/realtimetrendingarticles/token/";

    public static final String tagSearchUrl = apiRoot + "v3/post/tagsearch/token/";

    public static final String entitySearchUrl = apiRoot + "v3/post/entitysearch/token/";
    public static final String notificationHistoryUrl =  apiRoot + "v3/notification/history/mk/";
    public static final String metaUrl = defaultApiUrl + "v3/post/getmeta/mk/";
    /**
     * Built once from the initial mcmsApiUrl. The host switch in parseConfig does not rebuild it;
     * the same holds for updatePollResultUrl and addCartItemUrl.
     */
    public static String mcmsMetaUrl=mcmsApiUrl + "v3/post/getmeta/mk/";

    public static final String breakingNewsUrl = apiRoot + "v3/notification/getbreakingnews/mk/";

    public static final String suggestKeywordsUrl = apiRoot + "v3/post/suggestkeywords/token/";
    public static final String searchUrl = apiRoot + "v3/post/search/token/";

    public static final String postByIdUrl = apiRoot + "v3/post/postbyid/pid/";
    public static final String postByGuidUrl = apiRoot + "v3/post/postbyid/guid/";
    public static final String listPostsUrl = apiRoot + "v3/post/listposts/token/";

    public static final String trendingPostsUrl = apiRoot + "v3/post/trendingposts/token/";

    public static final String activePollsUrl = apiRoot + "v3/poll/listactivepolls/token/";
    public static final String pollResultUrl = apiRoot + "v3/poll/getpollresult/token/";
    public static final String updatePollResultUrl = mcmsApiUrl + "v3/poll/updatepollresult/token/";
    public static final String pollDetailUrl = apiRoot + "v3/poll/getpolldetail/token/";

    public static final String resultPollsUrl = apiRoot + "v3/poll/listresultpolls/token/";
    public static final String pollsByCategoryUrl = apiRoot + "v3/poll/getpollsbycategory/token/";

    public static final String galleryVideosUrl = apiRoot + "v3/fabricate/listgalleryvideos/token/";
    public static final String listPostsAltUrl = apiRoot + "v3/post/listposts/token/";

    public static final String titleVolumesUrl = apiRoot + "v1/content/titlevolumes/title_id/";
    public static final String clipUrl = apiRoot + "v1/clip/get/title_id/";


    public static final String topicArnUrl = apiRoot + "v2/whitelabel/gettopicarn/title_id/";

    /**
     * Not final, so callers may replace it. weatherCity is likewise a shared static that starts
     * empty.
     */
    public static String currentWeatherUrl = apiRoot+"v3/weather/getcurrentweather/city/";
    public static String weatherCity = "";
    public static String dailyHoroscopeUrl = apiRoot+"v3/astrology/getdailyhoroscope";

    public static final String authorsByWebsiteUrl= apiRoot+"v1/post/getauthorsbywebsite/website_key/";
    public static final String authorPostsByWebsiteUrl= apiRoot+"v1/post/getauthorpostsbywebsite/website_key/";

    public static String issueExistsUrl= apiRoot+"v2/user/shelf/isissueexists/";


    public static String addCartItemUrl = apiUrl + "v1/cart/additem/";

    public static final String shelfTitlesUrl = apiRoot + "v2/user/shelf/titles/";
    public static final String clipBaseUrl = apiRoot + "v1/clip/get/";
    public static final String titleDetailUrl = apiRoot + "v1/content/titledetail/";
    public static final String volumeDetailUrl = apiRoot + "v1/content/volumedetail/volume_id/";

    public static final String apiV2Url = apiRoot + "v2/";

}
