/*
 * ViewPager adapter that shows up to maxCount video pages. Each page is inflated from
 * items_fabrication, given the video's title, and gets a Picasso thumbnail with a placeholder.
 * Tapping a page starts FabricationVideoPlayActivity with the video URL when a network is
 * available, and shows a toast otherwise. Each position is reported once per adapter instance as a
 * "sub_section_track" event named after the section's name, or its title as a fallback. The
 * inflated page view itself is the key that instantiateItem returns and destroyItem removes.
 */
package com.ralvotor.whitelabel.mvp;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;

import com.ralvotor.whitelabel.chittinews.R;
import com.ralvotor.whitelabel.model.Section;
import com.ralvotor.whitelabel.model.VideoItem;
import com.ralvotor.whitelabel.other.helper.Helper;
import com.ralvotor.whitelabel.other.helper.TrackingHelper;
import com.ralvotor.whitelabel.other.logging.AppLog;
import com.ralvotor.whitelabel.video.FabricationVideoPlayActivity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

class FabricationPagerAdapter extends PagerAdapter {
    private Context context;
    private ArrayList<VideoItem> items;
    private int height;
    /**
     * Maps position to a tracked flag, so a page is reported only the first time it is
     * instantiated, even if the pager later destroys and rebuilds it.
     */
    HashMap<Integer, Boolean> trackedPages = new HashMap<>();
    private final Section section;
    private final int maxCount;

    public FabricationPagerAdapter(Context context, ArrayList<VideoItem> items, int height, int maxCount, Section section) {
        this.context = context;
        this.items = items;
        this.height = height;
        this.section = section;
        this.maxCount = maxCount;
    }

    private void trackPage(int position) {
        try {
            // A missing or false entry means the position is untracked; it is marked before the
            // event is sent.
            if (trackedPages.get(position) == null || !trackedPages.get(position)) {
                trackedPages.put(position, true);
                String name = this.section.name;
                if (!Helper.isValidString(this.section.name)) {
                    name = this.section.title;
                }
                TrackingHelper.getInstance(this.context).trackEvent("sub_section_track", name, position);

                AppLog.log("events_sub",  "org position- " + position + " sectionNumber- " + position + " nameSection- " + section.name);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void bindClick(View convertView, ArrayList<VideoItem> items, VideoItem videoItem) {
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Connectivity is checked at tap time, not when the page is built.
                if (Helper.isNetworkAvailable(context)) {
                      Intent intent = new Intent(context, FabricationVideoPlayActivity.class);
                    intent.putExtra("video_url", videoItem.getVideoUrl());
                    intent.putExtra("video_url_type", "native");
                    context.startActivity(intent);
                } else {
                    Toast.makeText(context, "No Network available", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated with attachToRoot false because the view is added to container explicitly below
        // and returned as the page key.
        View convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.items_fabrication, container, false);
        trackPage(position);
        ImageView imageView = convertView.findViewById(R.id.epaperIV);
        TextView title=convertView.findViewById(R.id.titleTV);
        imageView.requestLayout();

        // With a null or empty list the page is still added, but stays blank with no click
        // handler.
        if (items != null && items.size() > 0) {
           VideoItem videoItem = items.get(position);
           title.setText(videoItem.getTitle());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Picasso.with(context).load(videoItem.getThumbnailUrl()).placeholder(R.drawable.placeholder_default_image).into(imageView);
            bindClick(convertView, items, videoItem);
        }
        container.addView(convertView);
        return convertView;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // Pages are keyed by their own view, so identity comparison matches each view to the
        // object returned for it.
        return view == o;
    }

    @Override
    public int getCount() {
        // Returns the smaller of the list size and maxCount: 20 items with maxCount 5 give 5
        // pages, 3 items give 3. This keeps every position within items.
        if (items.size() > maxCount)
            return maxCount;
        else
            return items.size();
    }
}
