/*
 * Pager adapter that builds one card view per post of a featured section, styled by a
 * SectionStyle. instantiateItem calls createCardView, which tracks the first showing of each
 * position and inflates layoutResId. It then applies margins, colors, separator, live badge,
 * summary, date and title settings, and passes sizing and image loading to bindImage and
 * loadImage. Tapping a card opens the post detail, or the photo gallery for photo posts, using
 * filteredPosts in place of posts when it is set and non-empty. The page count is fixed at
 * construction. setReadIds and setFilteredPosts supply state that later card builds and taps read.
 */
package com.ralvotor.whitelabel.FeedActivities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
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
import com.ralvotor.whitelabel.model.Post;
import com.ralvotor.whitelabel.model.Section;
import com.ralvotor.whitelabel.model.AppConfig;
import com.ralvotor.whitelabel.model.style.SectionStyle;
import com.ralvotor.whitelabel.other.Textviews.BylineTextView;
import com.ralvotor.whitelabel.other.Textviews.TitleTextView;
import com.ralvotor.whitelabel.other.helper.Helper;
import com.ralvotor.whitelabel.other.helper.TrackingHelper;
import com.ralvotor.whitelabel.other.logging.AppLog;
import com.ralvotor.whitelabel.other.utilities.BlurTransform;
import com.ralvotor.whitelabel.other.utilities.PlaceholderTransform;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import pl.bclogic.pulsator4droid.library.PulsatorLayout;

/**
 * Pager adapter for featured post cards
 */
public class FeaturedPagerAdapter extends PagerAdapter {

    private Context context;
    final ArrayList<Post> posts;
    SectionStyle config;
    LinearLayout container;
    int layoutResId;
    Activity activity;
    private Section section;
    private boolean isVideoSection;
    /**
     * Taken once in the constructor, so posts added to or removed from the list later do not
     * change getCount.
     */
    private int postCount;
    /**
     * Passed to Helper.applyReadState for each card as it is built. setReadIds replaces the list,
     * which only affects cards built afterwards.
     */
    private ArrayList<String> readIds = new ArrayList<>();
    /**
     * Marks positions that trackSectionView has already reported, so each position is sent at most
     * once per adapter, even when the pager destroys and recreates its card.
     */
    HashMap<Integer, Boolean> trackedPositions = new HashMap<>();
    /**
     * When set and non-empty, this list, and not posts, is handed to post detail on tap. It is
     * read at tap time, not when the card is built.
     */
    private ArrayList<Post> filteredPosts;

    public FeaturedPagerAdapter(Context context,
                                ArrayList<Post> posts,
                                LinearLayout container,
                                SectionStyle config,
                                int layoutResId,
                                Section section) {
        this.context = context;
        this.posts = posts;
        this.config = config;
        this.container = container;
        this.layoutResId = layoutResId;
        // The context must be an Activity, otherwise this cast throws ClassCastException.
        this.activity = (Activity) context;
        this.section = section;
        this.postCount = posts.size();
    }


    @Override
    public int getCount() {
        return postCount;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the card view itself as the page key, so a page is matched by
        // identity.
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View inflatedView = createCardView(position);
        container.addView(inflatedView);
        return inflatedView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object view) {
        container.removeView((View) view);
    }

    /**
     * With no second view, the image goes straight into imageView. With one, imageView gets a
     * blurred copy (noise placeholder, blur 25) and centreImageView gets the unblurred image. A null or
     * empty URL returns at once and leaves both views as they are.
     */
    private void loadImage(final ImageView imageView, final ImageView centreImageView, String url, int placeholder) {
        if (url == null || TextUtils.isEmpty(url)) return;
        if (centreImageView != null) {
            try {
                centreImageView.setVisibility(View.VISIBLE);
                List<Transformation> transformations = new ArrayList<>();
                transformations.add(new PlaceholderTransform(Picasso.with(context), R.drawable.noise));
                transformations.add(new BlurTransform(context, 25));
                if (url != null && !TextUtils.isEmpty(url))
                    Picasso.with(context)
                            .load(url)
                            .transform(transformations)
                            .placeholder(R.drawable.placeholder_default_image)
                            .into(imageView);
                else
                    imageView.setImageResource(R.drawable.bg_shadow_s);
            } catch (Exception e) {
                e.printStackTrace();
                imageView.setImageResource(R.drawable.bg_shadow_s);
            }
            // The sharp copy uses the caller's placeholder, while the blurred background above
            // always uses placeholder_default_image.
            Picasso.with(context)
                    .load(url)
                    .placeholder(placeholder)
                    .into(centreImageView);

        } else
            Picasso.with(context)
                    .load(url)
                    .placeholder(placeholder)
                    .into(imageView);
    }

    /**
     * Chooses which URL to show, sizes the image, the optional centre view and the card, then
     * loads the image. Banner, leftImageBanner and rightImageBanner use post.imageUrl and the
     * square placeholder and leave all heights alone. Every other layout uses post.thumbnailUrl
     * and the sizing below. Runs after createCardView has set the card's first height, so its
     * changes win.
     */
    private void bindImage(PercentageCropImageView imageView,
                           Post post,
                           final CardView cardLayout,
                           SectionStyle config,
                           ImageView centreImageView) {

        String imageUrl = post.imageUrl;
        DisplayMetrics metrics = Helper.getDisplayMetrics(context);
        // Available width is the screen width minus 50dp and the left and right margins. For
        // example, 1080 px wide at a density of 3 with margins 24 and 24 gives 1080 - (150 + 48) =
        // 882.
        int width = (int) (metrics.widthPixels - (Helper.dpToPx(context, 50.0F) + config.margins[0] + config.margins[2]));
        int height = metrics.heightPixels;

        // With no configured ratio, the image is sized as 4:3 and centreImageView is switched to
        // FIT_CENTER at the end of this method.
        String aspectRatio = "4,3";
        ImageView.ScaleType tempScaleType = null;
        if (Helper.isValidString(this.config.aspectRatio)) {
            aspectRatio = this.config.aspectRatio;
        } else {
            tempScaleType = ImageView.ScaleType.FIT_CENTER;
        }
        // The ratio is written as "width,height" and parseFloat throws on a part that is not a
        // number. Both parts go through dpToPx, so at a density of 3 "16,9" becomes 48 and 27, and
        // a width of 882 gives 882 * 27 / 48 = 496.125, cut to 496 when applied.
        String[] ratio = aspectRatio.split(",");
        double h = Helper.dpToPx(context, Float.parseFloat(ratio[1]));
        double w = Helper.dpToPx(context, Float.parseFloat(ratio[0]));
        double finalHeight = width * (h / w);

        // Card height used by every non-banner layout except titleOnImage and titleOnImageGrad.
        float minHeight = this.config.height;
        int defaultResId;

        if (this.config.layoutType.equalsIgnoreCase("banner")
                || this.config.layoutType.equalsIgnoreCase("leftImageBanner")
                || this.config.layoutType.equalsIgnoreCase("rightImageBanner")) {
            imageUrl = post.imageUrl;
            defaultResId = R.drawable.placeholder_default_image_square;
        } else {
            imageUrl = post.thumbnailUrl;
            defaultResId = R.drawable.placeholder_default_image;

            // Size the image and card from the aspect ratio (banner layouts keep their own size)
            if (finalHeight != 0) {
                imageView.getLayoutParams().height = (int) finalHeight;
                imageView.requestLayout();
                if (centreImageView != null) {
                    centreImageView.getLayoutParams().height = (int) finalHeight;
                    centreImageView.requestLayout();
                }

                if (config.layoutType.equalsIgnoreCase("titleOnImage") ||
                        config.layoutType.equalsIgnoreCase("titleOnImageGrad")) {
                    cardLayout.getLayoutParams().height = CardView.LayoutParams.WRAP_CONTENT;
                } else {

                    // Outside the title-on-image layouts, the card takes config.height rather
                    // than the computed image height. Only those two layouts let the card wrap its
                    // image.
                    finalHeight = (minHeight);
                    cardLayout.getLayoutParams().height = (int) finalHeight;
                }
                cardLayout.requestLayout();
            } else {
                imageView.getLayoutParams().height = CardView.LayoutParams.MATCH_PARENT;
                imageView.requestLayout();
                if (centreImageView != null) {
                    centreImageView.getLayoutParams().height = CardView.LayoutParams.MATCH_PARENT;
                    centreImageView.requestLayout();
                }
            }
        }

        // With an empty image URL and no video URL, the placeholder resource stays. With a video
        // URL, a YouTube thumbnail URL is built from the text after "?v=". For example,
        // ".../watch?v=abc" gives the id "abc".
        if (imageUrl.equalsIgnoreCase("")) {
            if (post.videoUrl.equalsIgnoreCase("")) {
                imageView.setImageResource(defaultResId);
            } else {
                String videoId = post.videoUrl.substring(post.videoUrl.indexOf("?v=") + 3,
                        post.videoUrl.length());
                imageUrl = ("http://img.youtube.com/vi/" + videoId + "/default.jpg");
                // Only without a configured ratio does loadImage run and add the blurred
                // background and the centred copy. With a ratio, the image is loaded straight into
                // imageView.
                if (!Helper.isValidString(this.config.aspectRatio)) {
                    loadImage(imageView, centreImageView, imageUrl, defaultResId);
                } else {
                    RequestCreator creator = Picasso.with(context)
                            .load(imageUrl);
                    creator.placeholder(defaultResId)
                            .into(imageView);
                }
            }

        } else {
            imageView.setImageResource(defaultResId);
            if (!Helper.isValidString(this.config.aspectRatio)) {
                loadImage(imageView, centreImageView, imageUrl, defaultResId);
            } else {
                RequestCreator creator = Picasso.with(context)
                        .load(imageUrl);
                creator.placeholder(defaultResId)
                        .into(imageView);
            }
        }

        if (tempScaleType != null && centreImageView != null)
            centreImageView.setScaleType(tempScaleType);

        imageView.setVisibility(View.VISIBLE);

    }

    /**
     * Builds and styles the card for one position, or returns null if the layout cannot be
     * inflated. Margins and a first card height are set here, and bindImage may then overwrite the
     * card and image heights. The title, byline, read state and toolbar are applied after
     * bindImage has run.
     */
    private View createCardView(final int position) {
        final Post post = posts.get(position);
        // Tracking runs before inflation, so a position is reported even when its layout fails to
        // inflate.
        trackSectionView(position);
        LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View cardView;
        try {
            cardView = vi.inflate(layoutResId, container, false);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        final TitleTextView title = (TitleTextView) cardView.findViewById(R.id.featuredCellTitle);
        final PercentageCropImageView imageView = (PercentageCropImageView) cardView.findViewById(R.id.featuredCellImageView);
        final ImageView centreImageView = (ImageView) cardView.findViewById(R.id.featuredCellCentreImageView);
        final TextView pinPostTV = cardView.findViewById(R.id.pinPostTV);
        final TextView description = (TextView) cardView.findViewById(R.id.description);
        final CardView cardLayout = (CardView) cardView.findViewById(R.id.cardLayout);
        // Tags each card with its position, for example "card3".
        cardLayout.setTag("card" + position);
        RelativeLayout separatorRl = (RelativeLayout) cardView.findViewById(R.id.separator_rl);
        LinearLayout seperator = (LinearLayout) cardView.findViewById(R.id.separator);
        seperator.setVisibility(View.GONE);
        TextView categoryBtn = (TextView) cardView.findViewById(R.id.categoryButton);
        ImageView playIcon = (ImageView) cardView.findViewById(R.id.playImage);
        BylineTextView date = (BylineTextView) cardView.findViewById(R.id.featuredCellDate);
        Toolbar toolbar = (Toolbar) cardView.findViewById(R.id.toolbar_menu);
        PulsatorLayout pulsator = (PulsatorLayout) cardView.findViewById(R.id.livePulsatorTop);
        CardView liveCardLayout = (CardView) cardView.findViewById(R.id.liveCardLayout);
        // The pulse and the live card are shown only when the layout has a pulsator and the post
        // is live. Otherwise the live card, if the layout has one, is hidden.
        if (pulsator != null && post.isLive()) {
            pulsator.start();
            pulsator.start();
            liveCardLayout.setVisibility(View.VISIBLE);
        } else if (liveCardLayout != null) {
            liveCardLayout.setVisibility(View.GONE);
        }
        RelativeLayout.LayoutParams cardLayoutParams = (RelativeLayout.LayoutParams) cardLayout.getLayoutParams();
        cardLayoutParams.setMargins((int) config.margins[0], (int) config.margins[1],
                (int) config.margins[2], (int) config.margins[3]);

        // Worked out again for each card from the one section, so every card gets the same result.
        // It decides how Helper draws the play icon.
        isVideoSection = section != null && Helper.isValidString(section.type) &&
                section.type.equalsIgnoreCase("videos");

        Helper.setPlayIcon(post, playIcon, isVideoSection, context, config.playIconX, config.playIconY);
        Helper.setPinnedLabel(post, pinPostTV);

        if (this.config.separator != null && this.config.separator.enabled) {
            separatorRl.setVisibility(View.VISIBLE);
            // Color.parseColor throws IllegalArgumentException on a malformed string. The
            // separator color, backgroundColor, titleColor and headlineColor must therefore be
            // valid color strings such as "#RRGGBB", or building the card fails.
            seperator.setBackgroundColor(Color.parseColor(this.config.separator.color));
            RelativeLayout.LayoutParams sParams = (RelativeLayout.LayoutParams) seperator.getLayoutParams();
            sParams.height = 1;
        } else {
            separatorRl.setVisibility(View.GONE);
        }

        int minHeight = 0;
        // getMinimumHeight needs API 16. The card height is the larger of config.height and the
        // view's own minimum, so 200 vs 180 gives 200. bindImage runs later and may replace this
        // height.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            minHeight = cardLayout.getMinimumHeight();
        }
        cardLayoutParams.height = (int) config.height > minHeight ? (int) config.height : minHeight;
        cardLayout.setLayoutParams(cardLayoutParams);
        imageView.setImageResource(R.drawable.placeholder_default_image);
        cardLayout.setCardBackgroundColor(Color.parseColor(config.backgroundColor));

        // showTitle controls the summary, not the headline. An empty summary falls back to
        // description, and the text uses the title color and size.
        if (config.showTitle) {
            description.setVisibility(View.VISIBLE);
            description.setText(post.summary.equalsIgnoreCase("") ? post.description : post.summary);
            description.setTextColor(Color.parseColor(config.titleColor));
            description.setTextSize(config.titleTextSize);
        } else {
            description.setVisibility(View.GONE);
        }

        if (config.showDate)
            date.setVisibility(View.VISIBLE);
        else
            date.setVisibility(View.GONE);


        // A radius of 0 keeps the radius set in the layout.
        if (this.config.cornerRadius != 0)
            cardLayout.setRadius(this.config.cornerRadius);

        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This local list hides the field. filteredPosts is read at tap time, so a later
                // setFilteredPosts call also affects cards that were already built.
                ArrayList<Post> posts;
                if (filteredPosts != null && filteredPosts.size() > 0) {
                    posts = filteredPosts;
                } else {
                    posts = FeaturedPagerAdapter.this.posts;
                }

                // Video posts and every type other than photos open post detail with the same
                // arguments. Only photo posts open the gallery.
                if (post.type.equalsIgnoreCase("videos")) {
                    Helper.openPostDetail(activity, posts, position, 2, section, 1);
                } else if (post.type.equalsIgnoreCase("photos")) {
                    Intent intent = new Intent(context, PhotoGalleryActivity.class);
                    intent.putExtra("post", post);
                    int pos = 0;
                    // pos stays 0 when the gallery is disabled. Otherwise it is the tapped post's
                    // index among the collected posts of the full list, which the gallery is handed,
                    // and -1 if the post is absent.
                    if (AppConfig.peekInstance().featureConfig.galleryConfig.groupPhotoPosts) {
                        ArrayList<Post> galleryPosts = new ArrayList<>();
                        // For example, full-list types [news, ad, photos] give a gallery list of
                        // two posts, and tapping the photos post gives pos 1.
                        ArrayList<Post> mainPosts = FeaturedPagerAdapter.this.posts;

                        for (int i = 0; i < mainPosts.size(); i++) {
                            Post p = mainPosts.get(i);
                            if (p.type.equalsIgnoreCase("news") || p.type.equalsIgnoreCase("videos") ||
                                    p.type.equalsIgnoreCase("photos") || p.type.equalsIgnoreCase("astro")) {
                                galleryPosts.add(p);
                            }
                        }
                        if (post != null) {
                            pos = galleryPosts.indexOf(post);
                        }
                        // The gallery list is stored through ListUtils, not put into the intent,
                        // which only carries the post, pos and title.
                        ListUtils.setGalleryPosts(galleryPosts);

                    }
                    intent.putExtra("pos", pos);
                    intent.putExtra("title", post.title);

                    context.startActivity(intent);
                } else {
                    Helper.openPostDetail(activity, posts, position, 2, section, 1);
                }
            }
        });

        bindImage(imageView, post, cardLayout, config, centreImageView);
        title.setText(post.title);
        title.setTextColor(Color.parseColor(config.headlineColor));
        title.setTextSize(config.headlineSize);

        // imageThenTitle and titleThenImage allow up to 10 headline lines. Every other layout uses
        // titleMaxLines from the style.
        int linesToShow;
        if (config.layoutType.equalsIgnoreCase("imageThenTitle") || config.layoutType.equalsIgnoreCase("titleThenImage"))
            linesToShow = 10;
        else
            linesToShow = this.config.titleMaxLines;
        title.setMaxLines(linesToShow);

        date.setText(Helper.getBylineText(post, config, context));
        date.setTextSize(config.dateTextSize);
        Helper.applyReadState(imageView, centreImageView, title, date, post,
                context, readIds);
        try {
            // Toolbar setup errors are printed and ignored, so the card is still returned without
            // a working menu.
            Helper.setupToolbar(toolbar, post, config, activity, true, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return cardView;
    }

    /**
     * The first time a position is shown, sends a sub_section_track event with the section name,
     * or the slug when the name is not a valid string. The position is marked before the send, so
     * a send that throws is not retried. A null section also throws, and that is caught and
     * printed.
     */
    private void trackSectionView(int position) {
        try {
            if (trackedPositions.get(position) == null || !trackedPositions.get(position)) {
                trackedPositions.put(position, true);
                String nameSection = this.section.name;
                if (!Helper.isValidString(nameSection)) {
                    nameSection = section.slug;
                }
                TrackingHelper.getInstance(context).trackEvent("sub_section_track", nameSection, position);
                AppLog.log("events_sub", "org position- " + (position) + " sectionNumber- "
                        + position + " nameSection- " + section.name);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the list by reference. Cards that already exist keep their read styling until the
     * pager builds them again.
     */
    public void setReadIds(ArrayList<String> readIds) {
        this.readIds = readIds;
    }

    /**
     * Passing null or an empty list makes taps use the full posts again.
     */
    public void setFilteredPosts(ArrayList<Post> posts) {
        this.filteredPosts = posts;
    }
}
