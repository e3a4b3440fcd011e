/*
 * Checks how the config and content models parse JSON: the defaults used when keys are missing, on
 * and off switches, home rows typed by their type field, equality of posts, poll ordering, and a
 * Post parcel round trip. parse feeds a config's data object into the shared AppConfig instance,
 * the same way a fetched config is applied, so each test reads the results from that one instance.
 */
package com.ralvotor.whitelabel.model;

import static org.junit.Assert.*;

import android.content.Context;
import android.os.Parcel;

import com.ralvotor.whitelabel.AppTestBase;
import com.ralvotor.whitelabel.model.config.CustomCategoryItem;
import com.ralvotor.whitelabel.model.config.DesignConfig;
import com.ralvotor.whitelabel.model.config.FeatureConfig;
import com.ralvotor.whitelabel.model.config.ImageGroupItem;
import com.ralvotor.whitelabel.model.config.LinkBannerItem;
import com.ralvotor.whitelabel.polls.PollItem;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;

@RunWith(RobolectricTestRunner.class)
public class ModelParsingTest extends AppTestBase {

    private final Context context = RuntimeEnvironment.getApplication();

    /** Parses a config "data" object the way a fetched config is applied. */
    private AppConfig parse(String data) {
        AppConfig config = AppConfig.getInstance(context);
        // parseConfig fills the shared instance in place; the returned object is the same one
        // getInstance gives every caller.
        config.parseConfig(data);
        return config;
    }

    @Test
    public void missingKeysFallBackToTheDefaultsCallersDereference() throws Exception {
        // Only an empty design object is given, so every other value comes from defaults; the
        // checks separate parts that stay null from parts that are always built with values.
        AppConfig config = parse("{\"design\":{}}");
        FeatureConfig features = config.featureConfig;
        assertNull(features.generalConfig.categoryConfig);
        assertTrue(features.generalConfig.showBranding);
        assertFalse(features.featureFlags.nativeAdsEnabled);
        assertNull(features.featureFlags.bannerAds);
        assertNotNull(features.pollsConfig.pollSettings);
        assertNull(features.pollsConfig.pollSettings.colorCodes);
        assertEquals("", features.castReceiverAppId);
        assertTrue(features.adInterval > 0);

        DesignConfig design = config.designConfig;
        assertNull(design.buttonTheme);
        assertNull(design.logoConfig);
        assertNull(design.categoryRules);
        assertFalse(design.theme.primaryColor.isEmpty());
        assertEquals("4,3", design.newsFeedConfig.defaultStyle.aspectRatio);
        assertEquals("imageThenTitle", design.videoFeedConfig.defaultStyle.layoutType);
        assertNull(design.newsFeedConfig.splitItemStyle);
        assertEquals(4, design.newsFeedConfig.defaultStyle.margins.length);
        assertTrue(design.homeConfig.sectionTypeConfigs.isEmpty());
        // category_detail maps to view type 0 even when there are no home rows.
        assertEquals(Integer.valueOf(0), design.homeConfig.getViewTypesByFeedType().get("category_detail"));
        assertNotNull(design.epaperListing.nativeAdStyle);
        assertNull(design.homeConfig.sectionHeader);

        // A post with just an id gets empty strings, not nulls, for its text and media fields.
        Post post = new Post(new JSONObject("{\"id\":\"9\"}"));
        assertEquals("", post.summary);
        assertEquals("", post.videoUrl);
        assertEquals("", post.imageUrl);
        assertFalse(post.isLive());
        assertNull(post.getPolls());
        Section section = new Section(new JSONObject("{\"id\":\"3\",\"type\":\"videos\"}"));
        assertEquals("videos", section.contentType);
        assertEquals("3", section.categoryId);
        assertEquals("", section.backgroundColor);
        assertTrue(section.subcategories.isEmpty());
        // A PollItem built from null still answers an empty result visibility.
        assertEquals("", new PollItem(null).getResultVisibility());
    }

    @Test
    public void switchesAreOnOnlyForOneAndEachHomeRowGetsTheClassOfItsType() throws Exception {
        // Switches use "s": 1 turns a feature on and other values, such as banner's 2, turn it
        // off. Banner gives no interval, so the checks below expect the default of 5.
        AppConfig config = parse("{\"ads\":{\"s\":1,\"native\":{\"s\":1,\"count\":4},\"banner\":{\"s\":2},"
                + "\"top\":{\"s\":1,\"adunit\":\"u\"}},\"general\":{\"show_branding\":0,\"language\":{\"s\":0}},"
                + "\"gallery\":{\"group_photos\":1},\"share\":{\"simple\":1,\"hide_title\":0},"
                + "\"premium\":{\"s\":1,\"title\":\"Mine\"},"
                + "\"design\":{\"category_rules\":{\"s\":1,\"items\":[{\"cid\":\"12\",\"design\":{\"type\":\"carousel\"}}]},"
                + "\"home\":{\"items\":[{\"type\":\"web_link_banner\",\"link_url\":\"/x\",\"margins\":[1,2,3,4]},"
                + "{\"type\":\"custom_cat\",\"custom_cat\":{\"id\":\"77\",\"name\":\"Elections\"}},"
                + "{\"type\":\"image_group\",\"entries\":[{\"type\":\"epaper\",\"height\":160},{\"type\":\"livetv\"}]},"
                + "{\"type\":\"category_detail\",\"id\":\"5\",\"title\":\"Top\"}]}}}");
        FeatureConfig features = config.featureConfig;
        assertTrue(features.featureFlags.adsEnabled);
        assertTrue(features.featureFlags.nativeAdsEnabled);
        assertEquals(4, (int) features.featureFlags.nativeAdConfig.getAdCount());
        assertFalse(features.featureFlags.bannerAdsEnabled);
        assertEquals(5, features.featureFlags.bannerAdConfig.interval);
        assertTrue(features.featureFlags.bannerAds.topAd.isEnabled());
        assertFalse(features.generalConfig.showBranding);
        assertFalse(features.generalConfig.languageConfig.enabled);
        assertTrue(features.galleryConfig.groupPhotoPosts);
        assertTrue(features.simpleShare);
        assertFalse(features.shareSettings.hideTitle);
        assertEquals("Mine", config.getPremiumConfig().titleConfig.getTitle());

        DesignConfig design = config.designConfig;
        assertEquals(Arrays.asList("12"), design.categoryRules.categoryIds);
        assertEquals("carousel", design.categoryRules.rules.get(0).type);
        ArrayList<com.ralvotor.whitelabel.model.config.SectionTypeConfig> rows = design.homeConfig.sectionTypeConfigs;
        // Each home row's section object is typed by its "type" field, so these casts hold only
        // while the items stay in this order.
        LinkBannerItem banner = (LinkBannerItem) rows.get(0).section;
        assertEquals("/x", banner.linkUrl);
        assertEquals(4f, banner.margins[3], 0);
        assertEquals("77", ((CustomCategoryItem) rows.get(1).section).customCategory.id);
        assertEquals(160, ((ImageGroupItem) rows.get(2).section).entries.get(0).height);
        assertEquals("livetv", ((ImageGroupItem) rows.get(2).section).entries.get(1).getType());
        assertEquals("Top", rows.get(3).section.title);
        // A category_detail row gets a title but no sectionConfig.
        assertNull(rows.get(3).sectionConfig);
    }

    @Test
    public void placeholderPostsStayApartWhileStoriesCollapseById() throws Exception {
        // Post(context) makes a placeholder with an empty type; one typed "topAds" is a different
        // item.
        Post topAd = new Post(context);
        topAd.type = "topAds";
        Post pollPost = new Post(context);
        assertEquals("", pollPost.type);
        assertNotEquals(topAd, pollPost);

        Post story = new Post(new JSONObject("{\"id\":\"A1\",\"timestamp\":\"5\"}"));
        // The ids differ only in case; the set of size 3 below shows these two posts count as one,
        // while indexOf 2 shows the poll placeholder equals no earlier item.
        Post sameStory = new Post(new JSONObject("{\"id\":\"a1\",\"timestamp\":\"5\"}"));
        ArrayList<Post> feed = new ArrayList<>(Arrays.asList(topAd, story, pollPost, sameStory));
        assertEquals(2, feed.indexOf(pollPost));
        assertEquals(3, new LinkedHashSet<>(feed).size());

        // removeAll drops only items equal to pollPost, so both stories stay in place.
        feed.removeAll(Collections.singletonList(pollPost));
        assertEquals(Arrays.asList(topAd, story, sameStory), feed);

        ArrayList<PollItem> polls = new ArrayList<>();
        for (int position : new int[]{1, 5, 3})
            polls.add(new PollItem(new JSONObject("{\"position\":" + position + "}")));
        // Reversing PollItem's natural order sorts positions 1, 5, 3 into 5, 3, 1.
        Collections.sort(polls, Collections.reverseOrder());
        assertEquals(5, polls.get(0).getPosition());
        assertEquals(1, polls.get(2).getPosition());
    }

    @Test
    public void postSurvivesAParcelRoundTrip() throws Exception {
        Post post = new Post(new JSONObject("{\"id\":\"7\",\"type\":\"videos\",\"title\":\"T\","
                + "\"video_url\":\"https://www.youtube.com/watch?v=x\",\"category_id\":\"14\",\"is_live\":1}"));
        ArrayList<PollItem> polls = new ArrayList<>();
        polls.add(new PollItem(new JSONObject("{\"id\":\"p1\",\"options\":[{\"id\":\"o1\",\"image_url\":\"/i.png\"}]}")));
        post.setPolls(polls);

        Parcel parcel = Parcel.obtain();
        // writeParcelable also writes the class name, so readParcelable can rebuild a Post; the
        // position must go back to 0 before reading.
        parcel.writeParcelable(post, 0);
        parcel.setDataPosition(0);
        Post copy = parcel.readParcelable(Post.class.getClassLoader());
        parcel.recycle();

        assertNotSame(post, copy);
        // A new object that still equals the original; the checks below show each field, including
        // the missing summary as an empty string and is_live 1 as true, survives the round trip.
        assertEquals(post, copy);
        assertEquals("videos", copy.type);
        assertEquals("https://www.youtube.com/watch?v=x", copy.videoUrl);
        assertEquals("14", copy.categoryId);
        assertEquals("", copy.summary);
        assertTrue(copy.isLive());
        assertEquals("p1", copy.getPolls().get(0).getId());
        assertEquals("/i.png", copy.getPolls().get(0).options.get(0).getImageUrl());
    }
}
