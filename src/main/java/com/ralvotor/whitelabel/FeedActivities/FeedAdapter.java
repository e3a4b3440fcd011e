/*
 * Binds a list of Post items into styled card views for a RecyclerView, taking every size, colour,
 * margin and visibility from one SectionStyle. onCreateViewHolder inflates the single layout
 * resource, and FeedViewHolder looks up its child views. onBindViewHolder goes through bindHolder
 * to bindItem, which tracks the position, styles the card, calls bindImage to size the images and
 * load them with Picasso, and sets a click handler. The click handler opens either the post detail
 * screen or the photo gallery, and it uses the filtered list when one has been set. The caller
 * supplies readIds and filteredPosts through setters, and they are read at bind and click time.
 */
package com.ralvotor.whitelabel.FeedActivities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvotor.whitelabel.NewPhotoGallery.PhotoGalleryActivity;
import com.ralvotor.whitelabel.chittinews.R;
import com.ralvotor.whitelabel.model.AppConfig;
import com.ralvotor.whitelabel.model.Post;
import com.ralvotor.whitelabel.model.Section;
import com.ralvotor.whitelabel.model.style.SectionStyle;
import com.ralvotor.whitelabel.other.Textviews.BylineTextView;
import com.ralvotor.whitelabel.other.Textviews.TitleTextView;
import com.ralvotor.whitelabel.other.helper.Helper;
import com.ralvotor.whitelabel.other.helper.TrackingHelper;
import com.ralvotor.whitelabel.other.logging.AppLog;
import com.ralvotor.whitelabel.other.utilities.BlurTransform;
import com.ralvotor.whitelabel.other.utilities.PlaceholderTransform;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import pl.bclogic.pulsator4droid.library.PulsatorLayout;

/**
 * Raw RecyclerView.Adapter, so onBindViewHolder casts each holder to FeedViewHolder itself.
 */
public class FeedAdapter extends RecyclerView.Adapter
{


    /**
     * Holds the caller's own list, assigned directly in the constructor; getItemCount re-reads its
     * size on every call.
     */
    final ArrayList<Post> posts;
    private int postCount;
    private int layoutResId;

    private Context context;
    private SectionStyle sectionStyle;
    private Section section;
    /**
     * Set by setFilteredPosts; when it is non-empty, clicks index into this list instead of posts.
     */
    private ArrayList<Post> filteredPosts;
    /**
     * Passed to Helper.applyReadState on every bind and replaced as a whole by setReadIds.
     */
    private ArrayList<String> readIds = new ArrayList<>();
    /**
     * Recomputed on every bind from section.type, so it describes the section rather than a single
     * post.
     */
    private boolean isVideos;
    /**
     * Positions already reported by trackSectionView; it lives as long as the adapter, so each
     * position sends at most one event even when its holder is rebound.
     */
    HashMap<Integer, Boolean> trackedPositions = new HashMap<>();
    Activity activity;


    FeedAdapter(Context context, ArrayList<Post> posts, SectionStyle sectionStyle, int layoutResId,
                Section section)
    {

        this.context = context;
        this.posts = posts;
        this.sectionStyle = sectionStyle;
        this.layoutResId = layoutResId;
        // Requires an Activity context; any other Context throws ClassCastException here.
        this.activity = (Activity) context;
        this.section = section;
        this.postCount = posts.size();


    }

    /**
     * Sends one sub_section_track event per position, labelled with section.name or, when that is
     * not a valid string, section.title. Any exception, including one from a null section, is
     * caught and printed so that binding goes on.
     */
    private void trackSectionView(int sectionNumber)
    {
        try {
            if (trackedPositions.get(sectionNumber) == null || !trackedPositions.get(sectionNumber)){
                // The position is marked before the event is sent, so a send that fails is not
                // retried on the next bind.
                trackedPositions.put(sectionNumber,true);
                String sectionName = section.name;
                String nameSection = !Helper.isValidString(sectionName) ? section.title : sectionName;

                TrackingHelper.getInstance(context).trackEvent("sub_section_track", nameSection,sectionNumber);

                AppLog.log("events_sub","org position- " + sectionNumber + " sectionNumber- " + sectionNumber + " nameSection- " + section.name);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Used when the style has no aspect ratio. With a centre view, the back image gets a noise
     * placeholder and a blur transform to act as a backdrop, and the centre view gets the plain
     * image; without one, the image goes straight into imageView. A null or empty URL returns
     * without changing either view.
     */
    private void loadImage(ImageView imageView, ImageView featuredCellCentreImageView, String imageUrl, final int defaultImage)
    {


        if (imageUrl == null || TextUtils.isEmpty(imageUrl))
            return;
        if (featuredCellCentreImageView != null)
        {
            try
            {
                featuredCellCentreImageView.setVisibility(View.VISIBLE);
                List<Transformation> transformationList = new ArrayList<>();
                transformationList.add(new PlaceholderTransform(Picasso.with(context),R.drawable.noise));
                transformationList.add(new BlurTransform(context,25));
                if (!TextUtils.isEmpty(imageUrl))
                    Picasso.with(context).load(imageUrl).transform(transformationList).placeholder(R.drawable.placeholder_default_image).into(imageView);
                else
                    imageView.setImageResource(R.drawable.bg_shadow_s);
            } catch (Exception e)
            {
                // If building or starting the blurred load fails, the back view falls back to the
                // shadow drawable, and the centre load below still runs.
                e.printStackTrace();
                imageView.setImageResource(R.drawable.bg_shadow_s);

            }
            Picasso.with(context).load(imageUrl).placeholder(defaultImage).into(featuredCellCentreImageView);

        } else
        {
            Picasso.with(context).load(imageUrl).placeholder(defaultImage).into(imageView);

        }

    }

    /**
     * Picks the URL, sets image heights from the style's aspect ratio and starts the load. Banner
     * layouts keep their layout heights and use thumbnailUrl with a square placeholder; all other
     * layouts use imageUrl and resize. The view argument is the card, whose height is also set
     * here.
     */
    private void bindImage(SectionStyle sectionStyle, Post post, ImageView imageView,View view
            ,ImageView featuredCellCentreImageView)
    {
        double imageHeight;
        int defaultImage;
        String videoThumbnailUrl;

        ImageView.ScaleType align = null;
        String imageUrl = post.thumbnailUrl;

        int width = (int) (sectionStyle.itemWidth - sectionStyle.margins[0] - sectionStyle.margins[2]);
        // Format is "width,height"; 4,3 is used when the style gives none, and that case also
        // selects FIT_CENTER and the blurred loadImage path below.
        String aspectRatio = "4,3";
        if (Helper.isValidString(sectionStyle.aspectRatio)) {
            aspectRatio = sectionStyle.aspectRatio;
        } else {
            align = ImageView.ScaleType.FIT_CENTER;
        }
        // arr[0] is the width part and arr[1] the height part, so the string must contain a comma
        // or arr[1] is out of bounds.
        String[] arr = aspectRatio.split(",");

        double aspectRatioHeight = Float.parseFloat(arr[1]);
        double aspectRatioWidth = Float.parseFloat(arr[0]);
        aspectRatioHeight = Helper.dpToPx(context, (float) aspectRatioHeight);
        aspectRatioWidth = Helper.dpToPx(context, (float) aspectRatioWidth);
        // Example: itemWidth 360 with side margins 10 and 10 gives width 340; with a ratio of
        // 0.75, imageHeight is 255 pixels.
        double ratio = (aspectRatioHeight / aspectRatioWidth);
        imageHeight = (width * ratio);

        float heightLimit = sectionStyle.height;

        if (sectionStyle.layoutType.equalsIgnoreCase("banner") || sectionStyle.layoutType.equalsIgnoreCase("leftImageBanner") || sectionStyle.layoutType.equalsIgnoreCase("rightImageBanner"))
        {
            defaultImage = R.drawable.placeholder_default_image_square;
        } else
        {
            defaultImage = R.drawable.placeholder_default_image;
            // Non-banner layouts swap the thumbnail for the full image URL.
            imageUrl = post.imageUrl;

            // A zero height, for example from a zero item width, makes the image fill its parent
            // instead.
            if (imageHeight != 0) {

                imageView.getLayoutParams().height = (int) imageHeight;

                imageView.requestLayout();

                if(featuredCellCentreImageView != null) {
                    featuredCellCentreImageView.getLayoutParams().height = (int) imageHeight;
                    featuredCellCentreImageView.requestLayout();
                }
                // Title-on-image layouts let the card wrap the resized image; the rest are pinned
                // to height.
                if(sectionStyle.layoutType.equalsIgnoreCase("titleOnImage") ||sectionStyle.layoutType.equalsIgnoreCase("titleOnImageGrad")) {


                    view.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;


                }
                else{

                    view.getLayoutParams().height = (int) heightLimit;


                }

                view.requestLayout();

            } else
            {
                // -1 is the value of MATCH_PARENT.
                imageView.getLayoutParams().height = -1;
                imageView.requestLayout();
                if(featuredCellCentreImageView != null) {
                    featuredCellCentreImageView.getLayoutParams().height = -1;
                    featuredCellCentreImageView.requestLayout();
                }
            }

        }

        // With no image URL, a post with a video falls back to its YouTube thumbnail, and any
        // other post keeps the placeholder drawable.
        if (imageUrl.equalsIgnoreCase(""))
        {
            if (post.videoUrl.equalsIgnoreCase("")){
                imageView.setImageResource(defaultImage);
            }

            else
            {
                // thumbnail of the YouTube video id that follows "?v="
                videoThumbnailUrl = "http://img.youtube.com/vi/" + post.videoUrl.substring(post.videoUrl.indexOf("?v=") + 3, post.videoUrl.length()) + "/default.jpg";
                if (!Helper.isValidString(sectionStyle.aspectRatio))
                {
                    loadImage(imageView, featuredCellCentreImageView, videoThumbnailUrl, defaultImage);
                } else
                {
                    Picasso.with(context).load(videoThumbnailUrl).placeholder(defaultImage).into(imageView);

                }
            }

        } else
        {
            // Shows the placeholder at once, so the view does not keep its previous picture while
            // the new load runs.
            imageView.setImageResource(defaultImage);
            if (!Helper.isValidString(sectionStyle.aspectRatio))
            {
                loadImage(imageView, featuredCellCentreImageView, imageUrl, defaultImage);
            }
            else
            {
                Picasso.with(context).load(imageUrl).placeholder(defaultImage).into(imageView);

            }
        }


        // FIT_CENTER is set only on the centre view, and only when the style has no aspect ratio.
        if (align != null && featuredCellCentreImageView != null) {
            featuredCellCentreImageView.setScaleType(align);
        }

        imageView.setVisibility(View.VISIBLE);
    }

    /**
     * Applies the section style to one holder. Order matters: bindImage runs after the layout-type
     * sizing, so its aspect-ratio heights win for non-banner layouts, and the read state is
     * applied after the title and byline have been filled.
     */
    private void bindItem(FeedViewHolder viewHolder, int position)
    {




        final Post post = posts.get(position);
        // Runs on every bind; trackedPositions keeps repeated binds from sending events again.
        trackSectionView(position);


        // Only layouts with a pulsator show live markers: for live posts the card is shown and the
        // pulse started, and for other posts the card is hidden.
        if (viewHolder.livePulsator != null) {
            if (post.isLive()) {
                viewHolder.livePulsator.start();
                viewHolder.liveCardView.setVisibility(View.VISIBLE);
            }else{
                viewHolder.liveCardView.setVisibility(View.GONE);
            }
        }

        // inflate share and save menu
        if (viewHolder.toolbar != null && viewHolder.toolbar.getMenu().size() == 0)
        {
            // Skipped when the menu already has items, so rebinding a holder does not add the
            // items twice.
            viewHolder.toolbar.inflateMenu(R.menu.share_save_menu);
        }

        // This is the card's own params object, so the margins set below change it in place, even
        // in branches that never call setLayoutParams.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHolder.cardView.getLayoutParams();

        //set cardview size as section style
        int width =(int) sectionStyle.itemWidth;
        int height =(int) sectionStyle.height;

        // margins holds left, top, right and bottom, in the order setMargins takes them.
        params.setMargins((int)sectionStyle.margins[0], (int)sectionStyle.margins[1], (int)sectionStyle.margins[2],(int)sectionStyle.margins[3]);


        // Reset on each bind; a null section, or a type other than videos, gives false.
        isVideos = false;
        if (section != null)
        {
            if (Helper.isValidString(section.type) && section.type.equalsIgnoreCase("videos"))
            {
                isVideos = true;
            }
        }

        Helper.setPlayIcon(post, viewHolder.playImage, isVideos, context, sectionStyle.playIconSize,sectionStyle.playIconPosition);

        Helper.setPinnedLabel(post, viewHolder.pinPostView);

        FrameLayout.LayoutParams imageParams = (FrameLayout.LayoutParams) viewHolder.imageView.getLayoutParams();

        // The separator colour must be a string Color.parseColor accepts, such as #RRGGBB; the
        // line is one pixel high.
        if (sectionStyle.separator != null && sectionStyle.separator.enabled)
        {


            viewHolder.separatorLayout.setVisibility(View.VISIBLE);
            viewHolder.separatorView.setBackgroundColor( Color.parseColor(sectionStyle.separator.color));
            ((RelativeLayout.LayoutParams) viewHolder.separatorView.getLayoutParams()).height = 1;

        }
        else
        {
            viewHolder.separatorLayout.setVisibility(View.GONE);

        }



        // titleOnImage sizes the image to the full item and reapplies the card params;
        // imageThenTitle and titleThenImage size only the image; every other layout sizes the
        // image unless it is rightImageBanner, which keeps its layout size.
        if(sectionStyle.layoutType.equalsIgnoreCase("titleOnImage")){

            imageParams.height = height;
            imageParams.width = width;

            viewHolder.imageView.setLayoutParams(imageParams);
            viewHolder.cardView.setLayoutParams(params);


        }

        else if(sectionStyle.layoutType.equalsIgnoreCase("imageThenTitle") ||sectionStyle.layoutType.equalsIgnoreCase("titleThenImage")){

            imageParams.height = height;
            imageParams.width = width;
            viewHolder.imageView.setLayoutParams(imageParams);

        }
        else{

            if(!sectionStyle.layoutType.equalsIgnoreCase("rightImageBanner")) {
                imageParams.height = height;
                imageParams.width = width;
            }

            viewHolder.cardView.setLayoutParams(params);

        }

        try
        {
            // A generic placeholder until bindImage sets the placeholder for this layout.
            viewHolder.imageView.setImageResource(R.drawable.placeholder_default_image);
        } catch (Exception e)
        {
            e.printStackTrace();
        }


        // backgroundColor, descriptionColor and titleColor must parse with Color.parseColor, which
        // throws on an invalid string and ends the bind.
        viewHolder.cardView.setCardBackgroundColor( Color.parseColor(sectionStyle.backgroundColor));


        if (sectionStyle.showDescription)
        {
            viewHolder.descriptionView.setVisibility(View.VISIBLE);

            // summary is preferred; description is shown only when summary is empty.
            if(post.summary.equalsIgnoreCase(""))
            {
                viewHolder.descriptionView.setText(post.description);

            }
            else {
                viewHolder.descriptionView.setText(post.summary);

            }

            viewHolder.descriptionView.setTextColor( Color.parseColor(sectionStyle.descriptionColor));

            viewHolder.descriptionView.setTextSize(sectionStyle.descriptionTextSize);

        }
        else
        {
            viewHolder.descriptionView.setVisibility(View.GONE);

        }

        if (sectionStyle.showByline)
        {
            viewHolder.dateView.setVisibility(View.VISIBLE);

        }
        else
        {
            viewHolder.dateView.setVisibility(View.GONE);

        }

        // A radius of 0 keeps whatever radius the layout file set.
        if (sectionStyle.cornerRadius != 0)
        {
            viewHolder.cardView.setRadius(sectionStyle.cornerRadius);

        }

        // The listener captures the post and position from this bind.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {

                ArrayList<Post> posts = FeedAdapter.this.posts;
                // A null or empty filter falls back to the full list, and position indexes into
                // whichever list is chosen.
                if (filteredPosts != null && filteredPosts.size() > 0) {
                    posts = filteredPosts;
                }

                // Any type other than photos opens the post detail screen; photos open the
                // gallery.
                if (post.type.equalsIgnoreCase("videos") || (!post.type.equalsIgnoreCase("photos"))) {

                    Helper.openPostDetail(activity, posts, position, 2, section, 1);
                } else {
                    Intent intent = new Intent(context, PhotoGalleryActivity.class);
                    intent.putExtra("post", post);

                    int index = 0;
                    // With grouping on, the gallery list holds every news, videos, photos and
                    // astro post from the unfiltered list, and pos is this post's index in it (-1
                    // if indexOf finds no equal element); with grouping off, pos stays 0.
                    if (AppConfig.peekInstance().featureConfig.galleryConfig.groupPhotoPosts) {
                        ArrayList<Post> tempPosts = new ArrayList<>();
                        for (int i = 0; i < FeedAdapter.this.posts.size(); i++) {
                            Post tempPost = FeedAdapter.this.posts.get(i);
                            if (tempPost.type.equalsIgnoreCase("news") ||
                                    tempPost.type.equalsIgnoreCase("videos") ||
                                    tempPost.type.equalsIgnoreCase("photos") ||
                                    tempPost.type.equalsIgnoreCase("astro")) {
                                tempPosts.add(tempPost);
                            }
                        }
                        if (post != null) {
                            index = tempPosts.indexOf(post);
                        }

                        // Hands the grouped list to ListUtils; the intent carries only the clicked
                        // post, its index and its title.
                        ListUtils.setGalleryPosts(tempPosts);
                    }
                    intent.putExtra("pos", index);

                    intent.putExtra("title", post.title);
                    context.startActivity(intent);
                }
            }
        });

        // Runs after the layout-type sizing above, so the aspect-ratio heights it sets replace
        // those sizes.
        bindImage(sectionStyle, post, viewHolder.imageView, viewHolder.cardView,viewHolder.centreImageView);
        viewHolder.titleView.setText(post.title);
        viewHolder.titleView.setTextColor(Color.parseColor(sectionStyle.titleColor));


        viewHolder.titleView.setTextSize(sectionStyle.titleTextSize);

        viewHolder.titleView.setMaxLines(sectionStyle.titleMaxLines);
        viewHolder.dateView.setText(Helper.getBylineText(post,sectionStyle,context));
        viewHolder.dateView.setTextSize(sectionStyle.bylineTextSize);

        // Receives the readIds list most recently passed to setReadIds.
        Helper.applyReadState(viewHolder.imageView, viewHolder.centreImageView, viewHolder.titleView, viewHolder.dateView, post, context, readIds);

        try
        {

            // Failures in toolbar setup are caught and printed, so everything bound above stays in
            // place.
            Helper.setupToolbar(viewHolder.toolbar, post, sectionStyle, activity, true,null);

        } catch (Exception e)
        {
            e.printStackTrace();
        }


    }


    /**
     * viewType is ignored; every item is inflated from the same layoutResId.
     */
    public FeedViewHolder inflateHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(this.layoutResId, parent, false);

        return new FeedViewHolder(view);
    }

    public void bindHolder(FeedViewHolder holder, int position)
    {

        this.bindItem(holder, position);

    }

    /**
     * Non-static, because its constructor reads the adapter's sectionStyle.
     */
    public class FeedViewHolder extends RecyclerView.ViewHolder
    {
        /**
         * Views missing from a layout stay null; only the toolbar, pulsator and centre image are
         * null-checked before use.
         */
        public ImageView centreImageView, imageView, playImage;
        public TitleTextView titleView;
        public BylineTextView dateView;
        public TextView descriptionView, categoryView,pinPostView;
        public LinearLayout separatorView;
        public RelativeLayout separatorLayout;
        public CardView cardView,liveCardView;
        public Toolbar toolbar;
        public PulsatorLayout livePulsator;



        public FeedViewHolder(View itemView)
        {


            super(itemView);

            // Every item root is forced to itemWidth by height pixels, overriding the layout
            // file's own size.
            itemView.setLayoutParams(new RecyclerView.LayoutParams((int) sectionStyle.itemWidth, (int) sectionStyle.height));


            titleView = itemView.findViewById(R.id.featuredCellTitle);
            imageView = itemView.findViewById(R.id.featuredCellImageView);
            centreImageView = itemView.findViewById(R.id.featuredCellCentreImageView);
            pinPostView = itemView.findViewById(R.id.pinPostTV);

            descriptionView = itemView.findViewById(R.id.description);
            cardView = itemView.findViewById(R.id.cardLayout);
            separatorView = itemView.findViewById(R.id.separator);
            separatorLayout = itemView.findViewById(R.id.separator_rl);
            categoryView = itemView.findViewById(R.id.categoryButton);
            playImage = itemView.findViewById(R.id.playImage);
            dateView = itemView.findViewById(R.id.featuredCellDate);
            toolbar = itemView.findViewById(R.id.toolbar_menu);
            livePulsator = itemView.findViewById(R.id.livePulsatorTop);
            liveCardView = itemView.findViewById(R.id.liveCardLayout);



        }
    }

    /**
     * Stores the caller's list as given; it takes effect on the next bind.
     */
    void setReadIds(ArrayList<String> readIds)
    {
        this.readIds = readIds;

    }

    /**
     * Read at click time, so a new filter applies to clicks without a rebind.
     */
    void setFilteredPosts(ArrayList<Post> filteredPosts)
    {
        this.filteredPosts = filteredPosts;

    }

    @Override
    public int getItemCount()
    {
        // Recounts on every call, so posts added to the shared list are counted.
        this.postCount = posts.size();
        return this.postCount;
    }

    @Override
    public int getItemViewType(int position)
    {
        // Each position gets its own view type, so RecyclerView only reuses a holder for the same
        // position, while inflation is the same for all of them.
        return position;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int viewType)
    {
        // The second argument is the adapter position, despite its name.
        this.bindHolder((FeedViewHolder) viewHolder, viewType);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType)
    {
        return this.inflateHolder(viewGroup, viewType);
    }
}
