/*
 * Builds one page view per post for a horizontal feed pager in a section and shows at most
 * maxCount pages. instantiateItem builds a page through createItemView, which styles it from the
 * section style, binds the image through bindFeaturedImage and loadImage, and wires a tap to open
 * the post detail or a photo gallery. destroyItem removes the view again. Each position is
 * reported to tracking only the first time its page is built. Read ids and a filtered list can be
 * handed in later; they affect only pages built, or taps made, after that.
 */
package com.ralvotor.whitelabel.FeedActivities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.PagerAdapter;

import com.ralvotor.whitelabel.NewPhotoGallery.PhotoGalleryActivity;
import com.ralvotor.whitelabel.chittinews.R;
import com.ralvotor.whitelabel.customviews.PercentageCropImageView;
import com.ralvotor.whitelabel.model.AppConfig;
import com.ralvotor.whitelabel.model.Post;
import com.ralvotor.whitelabel.model.Section;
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

public class FeedPagerAdapter extends PagerAdapter
{

    final ArrayList<Post> posts;   // Hold reference to original collection passed in
    /**
     * Passed to Helper.applyReadState for each page built; setReadIds replaces it rather than
     * merging into it.
     */
    private ArrayList<String> readIds = new ArrayList<>();
    com.ralvotor.whitelabel.model.config.SectionStyle sectionStyle;
    LinearLayout container;
    int viewType;
    Activity activity;
    /**
     * Positions already reported by trackSectionView. Entries are never removed, so each position
     * is reported at most once per adapter.
     */
    HashMap<Integer,Boolean> trackedPositions = new HashMap<>();
    /**
     * Upper bound on getCount, however many posts there are.
     */
    private final int maxCount;
    private int itemCount;
    private boolean isVideo;
    private Context context;
    private ArrayList<Post> filteredItems;
    private Section section;

    public FeedPagerAdapter(Context context, ArrayList<Post> posts, LinearLayout container
            , com.ralvotor.whitelabel.model.config.SectionStyle sectionStyle,
                            int viewType, Section section, int maxCount) {
        super();
        this.context = context;
        this.posts = posts;
        this.sectionStyle = sectionStyle;
        this.container = container;
        this.viewType = viewType;
        // The context must be an Activity; it is cast again when a tap opens the post detail.
        activity = (Activity) context;
        this.section = section;
        this.maxCount = maxCount;
        // Captured once, so posts added to the list later do not raise the page count.
        this.itemCount = posts.size();
    }

    /**
     * Marks the position before it sends the event. Any exception inside is printed and swallowed,
     * so page building carries on. The section name is sent when it is valid; otherwise the
     * section title is sent.
     */
    private void trackSectionView(int position) {
        try {
            if(trackedPositions.get(position)==null || !trackedPositions.get(position)){
                trackedPositions.put(position,true);
                String name  = section.name;
                if(!Helper.isValidString(name))
                    name  = section.title;
                TrackingHelper.getInstance(context).trackEvent( "sub_section_track", name, position);
                AppLog.log("events_sub", "org position- " + position + " sectionNumber- " + position + " nameSection- "+section.name);

            }
        }catch (Exception e){e.printStackTrace();}
    }


    /**
     * A null or empty url leaves both views unchanged. With a second view, imageView gets the
     * noisy, blurred copy as a backdrop and centreImageView gets the plain image.
     */
    private void loadImage(ImageView imageView,ImageView centreImageView,String url,int resource){
        if(url==null || TextUtils.isEmpty(url))
            return;
        if(centreImageView!=null){
            try{
                centreImageView.setVisibility(View.VISIBLE);
                // The backdrop is the full image with the noise transform applied first and then a
                // blur of radius 25, in the order they are added to the list.
                Transformation noise = new PlaceholderTransform(Picasso.with(context), R.drawable.noise);
                Transformation blur = new BlurTransform(context, 25 );
                List<Transformation> noiseAndBlur = new ArrayList<>();
                noiseAndBlur.add(noise);
                noiseAndBlur.add(blur);
                if(url!=null && !TextUtils.isEmpty(url))
                    Picasso.with(context).load(url).transform(noiseAndBlur).placeholder(R.drawable.placeholder_default_image).into(imageView);
                else
                    imageView.setImageResource(R.drawable.bg_shadow_s);
            }
            catch (Exception e){
                // If building the transforms fails, the backdrop shows the shadow drawable while
                // the centre image still loads below.
                e.printStackTrace();
                imageView.setImageResource(R.drawable.bg_shadow_s);

            }
            Picasso.with(context).load(url).placeholder(resource).into(centreImageView);
        }
        else{
            Picasso.with(context).load(url).placeholder(resource).into(imageView);
        }
            
    }

    /**
     * Sizes the image and card for the section style and picks which url to load. Banner layouts
     * keep the thumbnail url, a square placeholder and the current heights. Every other layout
     * uses the full image url and sets the image height from the aspect ratio. post.imageUrl,
     * post.thumbnailUrl and post.videoUrl must be non-null, because equalsIgnoreCase is called on
     * them.
     */
    private void bindFeaturedImage(PercentageCropImageView imageView, Post post, CardView cardView, com.ralvotor.whitelabel.model.config.SectionStyle sectionStyle,ImageView centreImageView){
        String url = post.thumbnailUrl;
        int placeHolder = R.drawable.placeholder_default_image;
        DisplayMetrics metrics = Helper.getDisplayMetrics(context);
        int displayHeight = metrics.heightPixels;
        // Usable width is the screen width less 50dp and the left and right margins. On a 1080px
        // screen at density 3 with no margins, that is 1080 - 150 = 930.
        int displayWidth = (int)(metrics.widthPixels-(Helper.dpToPx(context,50.0F)+sectionStyle.margins[0]+sectionStyle.margins[2]));
        String  aspectRatio = "4,3";
        ImageView.ScaleType scaleType = null;
        // Without an aspect ratio, the default 4:3 is used and the centre view is set to
        // fit-centre at the end, so centreImageView must then be non-null.
        if(Helper.isValidString(this.sectionStyle.aspectRatio)) {
            aspectRatio = this.sectionStyle.aspectRatio;
        }  else {
            scaleType = ImageView.ScaleType.FIT_CENTER;
        }
        String [] split_aspectRatio = aspectRatio.split(",");
        double h = Helper.dpToPx(context,Float.parseFloat(split_aspectRatio[1]));
        double w = Helper.dpToPx(context,Float.parseFloat(split_aspectRatio[0]));
        // Both sides go through the same dp conversion, so only their ratio counts: 930 * 3 / 4 =
        // 697.5, stored as 697.
        double imageHeight =(displayWidth * (h / w));
        float maxHeight = this.sectionStyle.height;
        if(this.sectionStyle.layoutType.equalsIgnoreCase("banner")||this.sectionStyle.layoutType.equalsIgnoreCase("leftImageBanner")||this.sectionStyle.layoutType.equalsIgnoreCase("rightImageBanner")){
            placeHolder = R.drawable.placeholder_default_image_square;
        }else {
            placeHolder = R.drawable.placeholder_default_image;
            url = post.imageUrl;
            // The height is 0 when displayWidth or the height part of the ratio is 0. The views
            // are then stretched to fill the parent.
            if(imageHeight!=0) {
                imageView.getLayoutParams().height = (int) (imageHeight);
                imageView.requestLayout();
                if(centreImageView!=null){
                    centreImageView.getLayoutParams().height = (int)imageHeight;
                    centreImageView.requestLayout();
                }

                if (sectionStyle.layoutType.equalsIgnoreCase("titleOnImage") || sectionStyle.layoutType.equalsIgnoreCase("titleOnImageGrad"))
                    cardView.getLayoutParams().height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                else
                    cardView.getLayoutParams().height = (int) sectionStyle.height;
                cardView.requestLayout();
            }else {
                imageView.getLayoutParams().height = RelativeLayout.LayoutParams.MATCH_PARENT;
                imageView.requestLayout();
                if(centreImageView!=null){
                    centreImageView.getLayoutParams().height = RelativeLayout.LayoutParams.MATCH_PARENT;
                    centreImageView.requestLayout();
                }
            }
        }

        // Whatever height was set above, the card ends up wrapping its content.
        cardView.getLayoutParams().height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        cardView.requestLayout();
        if(url.equalsIgnoreCase("")) {
            if(post.videoUrl.equalsIgnoreCase("")) {
                imageView.setImageResource(placeHolder);
            }
            else {
                String videoUrl = post.videoUrl;

                // The video id is everything after the first ?v=, so ...watch?v=abc gives abc, and
                // the thumbnail url is built from that id.
                int index = videoUrl.indexOf("?v=");
                String videoId = videoUrl.substring(index + 3, videoUrl.length());

                String imageUrl = "http://img.youtube.com/vi/" + videoId + "/default.jpg";
                if(!Helper.isValidString(this.sectionStyle.aspectRatio))
                    loadImage(imageView,centreImageView,imageUrl,placeHolder);
                else
                    Picasso.with(context).load(imageUrl).placeholder(placeHolder).into(imageView);
            }
        }
        else {
            // The placeholder shows at once while Picasso fetches the real image.
            imageView.setImageResource(placeHolder);
            if(!Helper.isValidString(this.sectionStyle.aspectRatio))
                loadImage(imageView,centreImageView,url,placeHolder);
            else
                Picasso.with(context).load(url).placeholder(placeHolder).into(imageView);
        }
        if(scaleType!=null)
            centreImageView.setScaleType(scaleType);
                    imageView.setVisibility(View.VISIBLE);
            
    }

    /**
     * Every page inflates the same layout, and sectionStyle decides what shows. Colours go through
     * Color.parseColor, which throws on a malformed colour string. Margins are applied in the
     * order left, top, right, bottom.
     */
    private View createItemView(int position) {
        final Post post = posts.get(position);
        trackSectionView(position);
        View itemView = ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.title_on_image_my_feed, container, false);
        TitleTextView txtTitle = itemView.findViewById(R.id.featuredCellTitle);
        TitleTextView categoryTextView = itemView.findViewById(R.id.categoryLabelTV);
        final PercentageCropImageView imageView = itemView.findViewById(R.id.featuredCellImageView);
        final ImageView centreImageView  = itemView.findViewById(R.id.featuredCellCentreImageView);
        TextView pinView = itemView.findViewById(R.id.pinPostTV);
        TextView descriptionView = itemView.findViewById(R.id.description);
        final CardView cardLayout = itemView.findViewById(R.id.cardLayout);
        cardLayout.setTag("card" + position);
        LinearLayout line = itemView.findViewById(R.id.separator);
        line.setVisibility(View.GONE);
        RelativeLayout separator_rl = itemView.findViewById(R.id.separator_rl);
        TextView categoryButton = itemView.findViewById(R.id.categoryButton);
        ImageView playImageView = itemView.findViewById(R.id.playImage);
        BylineTextView textViewDate = itemView.findViewById(R.id.featuredCellDate);
        Toolbar toolbar  = itemView.findViewById(R.id.toolbar_menu);
        PulsatorLayout pulsatorLayout = itemView.findViewById(R.id.livePulsatorTop);
        CardView cardView = itemView.findViewById(R.id.liveCardLayout);
        // A live post starts the pulse and shows the live badge. This path expects liveCardLayout
        // to exist whenever the pulsator does.
        if(pulsatorLayout!=null && post.isLive()) {
            pulsatorLayout.start();
            pulsatorLayout.start();
            cardView.setVisibility(View.VISIBLE);
        }else if(cardView!=null)
            cardView.setVisibility(View.GONE);
        RelativeLayout.LayoutParams cardLayoutParams = (RelativeLayout.LayoutParams) cardLayout.getLayoutParams();
        cardLayoutParams.setMargins((int)this.sectionStyle.margins[0],(int)this.sectionStyle.margins[1],(int)this.sectionStyle.margins[2]
                ,(int)this.sectionStyle.margins[3]);
        // isVideo is an adapter field that is overwritten on every page built; it depends only on
        // the section type.
        isVideo = section != null && Helper.isValidString(section.type) && section.type.equalsIgnoreCase("videos");
        Helper.setPlayIcon(post,playImageView,isVideo,context,sectionStyle.playIconStyle,sectionStyle.playIconPosition);
        Helper.setPinnedLabel(post,pinView);
        if(this.sectionStyle.separator!=null && this.sectionStyle.separator.enabled) {
            separator_rl.setVisibility(View.VISIBLE);
            line.setBackgroundColor(Color.parseColor(this.sectionStyle.separator.color));
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) line.getLayoutParams();
            // The separator line is one pixel tall, and its colour comes from the section style.
            params.height = 1;

        }else
            separator_rl.setVisibility(View.GONE);
        cardLayoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        cardLayout.setLayoutParams(cardLayoutParams);

       imageView.setImageResource(R.drawable.placeholder_default_image);
        cardLayout.setCardBackgroundColor(Color.parseColor(this.sectionStyle.backgroundColor));

        if(sectionStyle.showDescription){
            descriptionView.setVisibility(View.VISIBLE);
            // An empty summary falls back to the description. summary must be non-null.
            descriptionView.setText(post.summary.equalsIgnoreCase("")?post.description:post.summary);
            descriptionView.setTextColor(Color.parseColor(this.sectionStyle.descriptionColor));
            descriptionView.setTextSize(sectionStyle.descriptionTextSize);
        }else
            descriptionView.setVisibility(View.GONE);
        if(sectionStyle.showDate){
            textViewDate.setVisibility(View.VISIBLE);
        }else{
            textViewDate.setVisibility(View.GONE);
        }

        // A radius of 0 keeps the card's default corners.
        if(sectionStyle.cornerRadius!=0){
            cardLayout.setRadius(sectionStyle.cornerRadius);
        }
        // The listener captures this page's post and position.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArrayList<Post> sendingList = posts;
                // A non-empty filtered list replaces posts as the list sent to the detail screen,
                // while position stays the index into posts.
                if (filteredItems != null && filteredItems.size() > 0)
                    sendingList = filteredItems;

                // Video posts, and every type other than photos, open the same detail screen with
                // the same arguments.
                if (post.type.equalsIgnoreCase("videos")) {

                    Helper.openPostDetail((Activity) context, sendingList, position, 2, section, 1);

                } else if (post.type.equalsIgnoreCase("photos")) {

                    Intent intent = new Intent(context, PhotoGalleryActivity.class);
                    intent.putExtra("post", post);
                    int pos = 0;
                    // The gallery list holds only news, video and photo posts. The tapped post is
                    // a photo, so indexOf finds it. Without groupPhotoPosts the gallery starts at 0.
                    if(AppConfig.peekInstance().featureConfig.galleryConfig.groupPhotoPosts) {
                        ArrayList<Post> galleryPosts = new ArrayList<>();
                        for (int i = 0; i < posts.size(); i++) {
                            Post item = posts.get(i);
                            if (item.type.equalsIgnoreCase("news") || item.type.equalsIgnoreCase("videos") ||
                                    item.type.equalsIgnoreCase("photos")||post.type.equalsIgnoreCase("astro"))
                                galleryPosts.add(item);
                        }
                         pos = post!=null?galleryPosts.indexOf(post):0;
                        ListUtils.setGalleryPosts(galleryPosts);
                    }
                    intent.putExtra("pos",pos );
                    intent.putExtra("title", post.title);
                    context.startActivity(intent);

                } else {

                    Helper.openPostDetail((Activity) context, sendingList, position, 2, section, 1);
                }
            }
        });

        bindFeaturedImage(imageView, post, cardLayout, sectionStyle,centreImageView);

        txtTitle.setText(post.title);
        txtTitle.setTextColor(Color.parseColor(this.sectionStyle.titleColor));
        txtTitle.setTextSize(this.sectionStyle.titleTextSize);
       if(categoryTextView!=null) {
           String categoryName = post.categoryName;

           // The category label shows only when the post has a valid category name and the section
           // style asks for it. It uses the description text size.
           if (Helper.isValidString(categoryName) && this.sectionStyle.showCategory) {
               categoryTextView.setText(categoryName);
               categoryTextView.setVisibility(View.VISIBLE);
               categoryButton.setTextColor(Color.RED);
               categoryTextView.setTextSize(sectionStyle.descriptionTextSize);
           } else
               categoryTextView.setVisibility(View.GONE);
       }
        textViewDate.setText(Helper.getBylineText(post,sectionStyle,context));

        textViewDate.setTextSize(this.sectionStyle.dateTextSize);
        Helper.applyReadState(imageView,centreImageView,txtTitle,textViewDate,post,context,readIds);
        // If setting up the toolbar fails, the error is printed and the page is still returned.
        try{
            Helper.setupToolbar(toolbar,post,sectionStyle,activity,true,null);
        }catch (Exception e){e.printStackTrace();}
        return itemView;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The view itself serves as the page key. That is why isViewFromObject compares by
        // identity and destroyItem casts the key back to a View.
        View view = createItemView(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

   /**
    * Only pages created after this call see the new ids.
    */
   public void setReadIds(ArrayList<String> readIds){
        this.readIds=readIds;
   }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public int getCount() {
        // Returns the smaller of the captured post count and maxCount: 12 posts with maxCount 5
        // give 5 pages, and 3 posts give 3.
        return itemCount>=maxCount?maxCount:itemCount;
    }

    /**
     * Read only when a page is tapped, so it takes effect on the next tap without rebuilding any
     * pages.
     */
    public void setFilteredItems(ArrayList<Post> posts) {
        this.filteredItems = posts;
    }
}
