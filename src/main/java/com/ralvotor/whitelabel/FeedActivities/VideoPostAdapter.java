/*
 * Lists video posts in a RecyclerView, each row showing a thumbnail loaded with Glide, a title and
 * a play button. The adapter keeps its own list, replaced by setVideos or extended by
 * appendVideos. Tapping play sends that whole list and the row's video url to a player activity,
 * or shows a toast when no network is available. There is a single view type, so the RecyclerView
 * overrides just forward to inflateHolder and bindHolder.
 */
package com.ralvotor.whitelabel.FeedActivities;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ralvotor.whitelabel.chittinews.R;
import com.ralvotor.whitelabel.model.VideoItem;
import com.ralvotor.whitelabel.other.helper.Helper;
import com.ralvotor.whitelabel.other.logging.AppLog;
import com.ralvotor.whitelabel.video.FabricationVideoPlayActivity;

import java.util.ArrayList;
import java.util.List;

public class VideoPostAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private Context context;
    /**
     * Owned list; callers' items are copied in with addAll, so later changes to the caller's list
     * do not alter the rows.
     */
    private ArrayList<VideoItem> videos;

    public VideoPostAdapter(Context context){
        this.context = context;
        videos= new ArrayList<>();

    }

    public PostViewHolder inflateHolder(ViewGroup parent, int viewType){
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_fabricate_all_posts_view,parent,false);

        return new PostViewHolder(view);
    }

    public void bindHolder(PostViewHolder holder, int position ){

        VideoItem item = videos.get(position);

        // Shows a placeholder until the thumbnail loads; DiskCacheStrategy.SOURCE caches the
        // downloaded source data on disk.
        Glide.with(holder.thumbnail.getContext()).load(item.getThumbnailUrl()).placeholder(R.drawable.placeholder_default_image).
                diskCacheStrategy(DiskCacheStrategy.SOURCE).into(holder.thumbnail);

        holder.titleView.setText(item.getTitle());


        // The listener captures this position's item, and a recycled holder gets a new listener
        // with its new item on each bind.
        holder.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (Helper.isNetworkAvailable(context)) {

                    // Extras carry the full list under "videos", the tapped url under "video_url"
                    // and the type "native" under "video_url_type".
                    Intent intent = new Intent(context, FabricationVideoPlayActivity.class);
                    intent.putParcelableArrayListExtra("videos", videos);
                    intent.putExtra("video_url", item.getVideoUrl());
                    intent.putExtra("video_url_type", "native");
                    context.startActivity(intent);
                } else
                    Toast.makeText(context, "No Internet Available", Toast.LENGTH_SHORT).show();

            }
        });

    }

    /**
     * Both branches leave the list holding exactly videoList and redraw every row, since clearing
     * an empty list changes nothing.
     */
    public void setVideos(List<VideoItem> videoList){

        int size = videos.size();

        AppLog.log("API",""+size);

        AppLog.log("API",videoList.size()+" size ");

        if (size == 0) {
            videos.addAll(videoList);
            notifyDataSetChanged();
        }else {
            videos.clear();
            videos.addAll(videoList);
            notifyDataSetChanged();
        }




        AppLog.log("API",""+videos.size());



    }

    /**
     * Notifies only the new range: with 10 rows and 5 new videos, positions 10 to 14 are reported
     * as inserted, so existing rows are not rebound.
     */
    public void appendVideos(List<VideoItem> videoList){

        int size = videos.size();
        videos.addAll(videoList);
        notifyItemRangeInserted(size,videoList.size());



    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates PostViewHolder.
        bindHolder((PostViewHolder)holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return inflateHolder(parent,viewType);
    }

    class PostViewHolder extends RecyclerView.ViewHolder{

        ImageView thumbnail,playButton;
        TextView titleView;

        public PostViewHolder(View itemView){
            super(itemView);
            // The row layout must provide the epaperIV, playImage and titleTV views.
            thumbnail = (ImageView)itemView.findViewById(R.id.epaperIV);
            playButton = (ImageView) itemView.findViewById(R.id.playImage);
            titleView = (TextView) itemView.findViewById(R.id.titleTV);
        }

    }
}
