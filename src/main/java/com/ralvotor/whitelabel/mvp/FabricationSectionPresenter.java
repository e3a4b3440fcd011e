/*
 * Drives a video carousel section. show binds the views for a section, builds a first-page gallery
 * URL from AppConfig, and requests JSON through ApiClient. When the response parses into at least
 * one VideoItem, container margins and height come from the EpaperSection and a
 * FabricationPagerAdapter is installed on the pager. An empty response or an error hides the
 * container. The binds counter, shared by bindViews and the request callbacks, lets only the
 * latest bind's request touch the views, since one presenter can be bound again to another row.
 */
package com.ralvotor.whitelabel.mvp;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralvotor.whitelabel.FeedActivities.FabricateAllPostActivity;
import com.ralvotor.whitelabel.chittinews.R;
import com.ralvotor.whitelabel.model.AppConfig;
import com.ralvotor.whitelabel.model.Section;
import com.ralvotor.whitelabel.model.VideoItem;
import com.ralvotor.whitelabel.model.sections.EpaperSection;
import com.ralvotor.whitelabel.kotlinFiles.epaper.SubscribeEpaperCollection;
import com.ralvotor.whitelabel.other.helper.Helper;
import com.ralvotor.whitelabel.other.network.ApiClient;
import com.ralvotor.whitelabel.other.utilities.InfiniteViewPager;
import com.ralvotor.whitelabel.other.utilities.SliderHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class FabricationSectionPresenter {
    private Context context;
    private ImageView  backButton;
    private InfiniteViewPager pager;
    private EpaperSection headerSection;
    private RelativeLayout container;
    private int height;
    private Section section;
    private TextView titleView,editView;
    /**
     * Incremented on every bindViews; each request captures its value so later answers can be told
     * apart.
     */
    private int binds;

    public FabricationSectionPresenter(Context context) {
        this.context = context;
    }

    /**
     * Returns null when json is null or its "data" array is missing or empty. Otherwise it adds
     * one item per object entry and prints and skips any entry that is not an object, so data
     * holding 3 objects and 1 number yields 3 items. optString turns missing keys into empty
     * strings.
     */
    private ArrayList<VideoItem> parseVideos(JSONObject json) {
        ArrayList<VideoItem> items = new ArrayList<>();
        JSONArray jsonArray = null;

        if (json != null && (jsonArray = json.optJSONArray("data")) != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject videoJson = null;

                try {
                    videoJson = jsonArray.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (videoJson != null) {
                    items.add(new VideoItem(videoJson.optString("video_id"), videoJson.optString("cover_image"), videoJson.optString("title"),  videoJson.optString("video_url")));
                }
            }
        } else {
            return null;
        }

        return items;
    }

    /**
     * Does nothing unless the section is an EpaperSection. height scales the container height by
     * 400/628 in integer math: 628 gives 400 and 314 gives 200.
     */
    private void adjustPagerHeight() {
        if(headerSection!=null){
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) container.getLayoutParams();
        layoutParams.setMargins(
                (int) headerSection.margins[0],
                (int) headerSection.margins[1],
                (int) headerSection.margins[2],
                (int) headerSection.margins[3]);
        // The container height becomes the larger of its own minimum and the section's minHeight.
        int viewHeight = container.getMinimumHeight();
        if (headerSection.minHeight > viewHeight)
            viewHeight = headerSection.minHeight;
        layoutParams.height = viewHeight;
        height = viewHeight * 400 / 628;
    }}

    /**
     * bindViews must have run first, because the callbacks touch container. Exceptions while
     * showing leave the container's visibility as it was. An answer to a request made before the
     * latest bind is dropped.
     */
    private void loadVideos(String url) {
        // Captures the bind generation current when the request starts.
        final int bind = binds;
        ApiClient.getInstance(context).requestJson(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (bind != binds)
                    return;
                try {
                    ArrayList<VideoItem> videoItems = parseVideos(response);

                    if (videoItems != null && videoItems.size() > 0) {
                        // Runs before showVideos so the computed height is ready when the adapter
                        // is built.
                        adjustPagerHeight();
                        container.setVisibility(View.VISIBLE);
                        showVideos(videoItems);
                    } else {
                        container.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (bind == binds)
                    container.setVisibility(View.GONE);
            }
        }, true);
    }
    private void bindViews(View convertView, Section section) {
        this.section = section;
        // Reset first so a non-epaper section does not keep the previous section's margins and
        // height.
        this.headerSection = null;
        if (section instanceof EpaperSection) {
            this.headerSection = (EpaperSection) section;
        }
        height = 0;
        // Bumping the counter makes any callback from an earlier load ignore its answer.
        binds++;
         backButton = convertView.findViewById(R.id.backIV);
        pager = convertView.findViewById(R.id.epaperRV);
        container = (RelativeLayout) convertView.findViewById(R.id.relativeLayout);
        titleView = (TextView) convertView.findViewById(R.id.titleTV);
        editView = (TextView) convertView.findViewById(R.id.editTV);
        Button viewAllbutton = (Button) convertView.findViewById(R.id.viewAllButton);
        viewAllbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The view-all button opens FabricateAllPostActivity whichever section is bound.
                context.startActivity(new Intent(context, FabricateAllPostActivity.class));
            }
        });



    }
    private void showVideos(ArrayList<VideoItem> videoItems) {

        // Falls back to "Photo Stories" when there is no section or its name fails
        // Helper.isValidString.
        titleView.setText(section!=null && Helper.isValidString(section.name) ? section.name : "Photo Stories");
        pager.setPageTransformer(false,new SliderHelper(context));
        pager.setPageMargin(40);
        int heightPixels = Helper.getDisplayMetrics(context).heightPixels;
        // A null section also keeps 5; the value becomes the adapter's maxCount, which caps the
        // page count.
        int sliderSize=5;
        if (section != null) {
            // An itemLimit of 0 means the default of 5 pages.
            if (section.itemLimit == 0) {
           sliderSize = 5;
            } else {
                sliderSize= section.itemLimit;
            }
        }
        FabricationPagerAdapter pagerAdapter = new FabricationPagerAdapter(context, videoItems, height, sliderSize, section);
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            int lastPosition;
            int realPosition;

            @Override
            public void onPageSelected(int position) {
                lastPosition = position;
                // Keeps the selected position and its index within the list: position 7 with 5
                // videos gives 2.
                realPosition = position % videoItems.size();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
            @Override
            public void onPageScrollStateChanged(int position) {

            }


        });

        // The edit view opens SubscribeEpaperCollection and passes "MainActivity" as the
        // screen_name extra.
        editView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, SubscribeEpaperCollection.class);
                intent.putExtra("screen_name", "MainActivity");
                context.startActivity(intent);
            }
        });
    }

    public void show(View convertView, Section section) {
        bindViews(convertView, section);
        // Requests page 1 with 20 records under the configured feed key; the adapter then shows at
        // most sliderSize of them.
        String url = AppConfig.galleryVideosUrl + AppConfig.peekInstance().feedKey + "/page/" + 1 + "/record/" + 20;
        loadVideos(url);
    }
}
