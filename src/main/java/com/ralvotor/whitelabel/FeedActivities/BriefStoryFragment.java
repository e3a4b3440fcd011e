/*
 * Renders one post as a full brief-story page and wires its bookmark, share, up and next-post
 * actions. newInstance puts the post, the post list, the config, the page index and the pager into
 * plain fields. onCreateView inflates the layout once, keeps it in rootView, and calls setupViews.
 * setupViews finds the views, loads the featured image and the blurred background, and fills the
 * brief text. Once the brief text has been measured, it is trimmed with a "Read More" suffix.
 * bindTextViews runs last and applies the style's colours, sizes and fonts, and links the read
 * label to the next post.
 */
package com.ralvotor.whitelabel.FeedActivities;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvotor.whitelabel.chittinews.R;
import com.ralvotor.whitelabel.model.AppSettings;
import com.ralvotor.whitelabel.model.Post;
import com.ralvotor.whitelabel.model.config.AppConfig;
import com.ralvotor.whitelabel.model.config.CellStyle;
import com.ralvotor.whitelabel.other.helper.Helper;
import com.ralvotor.whitelabel.other.helper.TrackingHelper;
import com.ralvotor.whitelabel.other.logging.AppLog;
import com.ralvotor.whitelabel.other.utilities.BlurTransform;
import com.ralvotor.whitelabel.other.utilities.FacebookShareCard;
import com.ralvotor.whitelabel.other.utilities.PlaceholderTransform;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a single post as a brief story page.
 * Use the {@link BriefStoryFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class BriefStoryFragment extends androidx.fragment.app.Fragment {
    /**
     * Cached inflated layout; while it is non-null, onCreateView reuses it instead of inflating
     * and setting up again.
     */
    RelativeLayout rootView;
    /**
     * Set by newInstance; setupViews does nothing at all when this is null.
     */
    public Post post;
    /**
     * Assigned from getActivity() in onCreateView before setupViews runs; Picasso, font, bookmark
     * and permission calls all read it, so it is null before then.
     */
    private Activity activity;
    private AppConfig appConfig;
    private BookmarkManager bookmarkStore; // Stores the bookmarked posts
    private boolean isBookmarked;
    /**
     * The pager, used only to scroll back to the first page when the up button is tapped.
     */
    private BriefPagerFragment actionListener;
    /**
     * The inflatedLL layout found in setupViews; both share-card paths pass it to
     * FacebookShareCard.
     */
    private LinearLayout inflatedContainer;
    /**
     * The full list this page belongs to; position is this post's index in it, so position + 1 is
     * the next post and position 0 is the first page.
     */
    private ArrayList<Post> posts;
    private int position;
    public BriefStoryFragment() {
        // Required empty public constructor
    }

    /**
     * Fields are set directly, not through an arguments Bundle, so they exist only on this object;
     * an instance the framework re-creates with the empty constructor has them all null or zero.
     */
    public static BriefStoryFragment newInstance(Post post,
                                                 ArrayList<Post> posts,
                                                 AppConfig appConfig,
                                                 int position, BriefPagerFragment actionListener) {
        BriefStoryFragment fragment = new BriefStoryFragment();
        fragment.appConfig = appConfig;
        fragment.post = post;
        fragment.posts = posts;
        fragment.position = position;
        fragment.actionListener = actionListener;
        return fragment;
    }


    /**
     * The aspect ratio comes from style.imageRatio, or from the default "4,3" when it is missing.
     * The placeholder depends on cellType. The source is the featured URL if one exists, else a
     * YouTube thumbnail from videoUrl, else only the placeholder. Without an imageRatio, loading
     * goes through loadImageWithFallback, which also fills blurredBgIV; with one, Picasso loads
     * straight into the main view.
     */
    private void loadFeaturedImage(ImageView featuredCellImageView, ImageView blurredBgIV, Post post, CellStyle style) {
        String featuredImageURL = post.imageUrl;
        DisplayMetrics displayMetrics = Helper.getDisplayMetrics(activity);
        int displayWidth = displayMetrics.widthPixels;
        // Each branch of the cellType chain below overwrites this zero.
        int Placeholderdrawable = 0;
        ImageView.ScaleType blurredBgScaleType = null;
        //Calculate the Normal Height
        String ratio = "4,3"; // default 4,3
        // The scale type stays null when a ratio is configured, so the blurred view keeps the
        // scale type its layout gives it.
        if (Helper.isValidString(style.imageRatio)) {
            ratio = style.imageRatio;
        } else {
            blurredBgScaleType = ImageView.ScaleType.FIT_CENTER;
        }
        // The ratio must be two numbers joined by a comma; a value without a comma or with
        // non-numeric parts throws here, and nothing in this method catches it.
        String[] imgSplit = ratio.split(",");
        double height = Helper.dpToPx(activity, Float.parseFloat(imgSplit[1]));
        double width = Helper.dpToPx(activity, Float.parseFloat(imgSplit[0]));
        // The ratio string is "width,height", so height/width is its second number over its first.
        // With the default "4,3" and a 1080 px wide display, and dpToPx scaling both numbers
        // alike, the image is 1080 × 3/4 = 810 px tall.
        double displayHeight = (double) displayWidth * (height / width);
        float bypassHeightCheck = style.bypassHeightCheck;



        // Only "rightImageBanner" resizes the image view and uses the wide placeholder; "banner",
        // "leftImageBanner" and every other type get the square placeholder.
        if (style.cellType.equalsIgnoreCase("banner")) {
            Placeholderdrawable = R.drawable.placeholder_default_image_square;
        } else if (style.cellType.equalsIgnoreCase("leftImageBanner")) {
            Placeholderdrawable = R.drawable.placeholder_default_image_square;
        } else if (style.cellType.equalsIgnoreCase("rightImageBanner")) {
            Placeholderdrawable = R.drawable.placeholder_default_image;
            // The height is zero only when the ratio's second number is zero; the view then fills
            // its parent instead.
            if (displayHeight != 0)
                featuredCellImageView.getLayoutParams().height = (int) displayHeight;
            else featuredCellImageView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            // Without requestLayout the new height would not be applied until some other layout
            // pass.
            featuredCellImageView.requestLayout();
        } else {
            Placeholderdrawable = R.drawable.placeholder_default_image_square;
        }
        // If there is no featured image, load a placeholder
        if (featuredImageURL.equalsIgnoreCase("")) {
            // No featured image
            // If the post has a video link, load the video thumbnail
            if (!post.videoUrl.equalsIgnoreCase("")) {
                // Load YOUTUBE Video thumbnail
                // A link without "?v=", such as a short share link, ends with the id after its last "/"
                int idStart = post.videoUrl.indexOf("?v=");
                // For a link ending in ?v=abc123 the id is abc123. If neither "?v=" nor "/"
                // occurs, lastIndexOf gives -1, so the start is 0 and the whole string becomes the
                // id.
                String videoID = post.videoUrl.substring(idStart >= 0 ? idStart + 3 : post.videoUrl.lastIndexOf('/') + 1, post.videoUrl.length());
                // Builds the default-size thumbnail address from the extracted id.
                String thumbURL = "http://img.youtube.com/vi/" + videoID + "/default.jpg";
                if (!Helper.isValidString(style.imageRatio)) {
                    loadImageWithFallback(featuredCellImageView, blurredBgIV, thumbURL, Placeholderdrawable);

                } else {
                    Picasso.with(activity).load(thumbURL).placeholder(Placeholderdrawable).into(featuredCellImageView);

                }
            } else {
                // No featured image nor any videoID
                // Load a placeholder image

                featuredCellImageView.setImageResource(Placeholderdrawable);
            }
        } else {
            // Has a featured image
            // Load it

            // First set a placeholder
            featuredCellImageView.setImageResource(Placeholderdrawable);

            if (!Helper.isValidString(style.imageRatio)) {
                loadImageWithFallback(featuredCellImageView, blurredBgIV, featuredImageURL, Placeholderdrawable);

            } else {
                Picasso.with(activity).load(featuredImageURL).placeholder(Placeholderdrawable).into(featuredCellImageView);
            }
        }




        // The view is made visible whichever branch ran, including when it shows only the
        // placeholder.
        featuredCellImageView.setVisibility(View.VISIBLE);
        // FIT_CENTER is applied only when the default ratio was used.
        if (blurredBgScaleType != null)
            blurredBgIV.setScaleType(blurredBgScaleType);
    }
    /**
     * The unbraced first if governs the whole if/else below it, so a null or empty URL changes
     * nothing. With a blurred view present, the copy that gets the placeholder and blur transforms
     * (radius 25) goes into mainImageView, and the untransformed image goes into blurredBG. With
     * no blurred view, the plain image goes into mainImageView.
     */
    private void loadImageWithFallback(ImageView mainImageView, ImageView blurredBG, String imageUrl, int placeholderRes){
        if (imageUrl != null && !TextUtils.isEmpty(imageUrl))
        if (blurredBG != null){
            blurredBG.setVisibility(View.VISIBLE);
            try {
                List<Transformation>  transformations = new ArrayList<>();
                transformations.add(new PlaceholderTransform(Picasso.with(activity),R.drawable.placeholder_default_image));
                transformations.add(new BlurTransform(activity, 25));

                if (imageUrl != null && !TextUtils.isEmpty(imageUrl))
                    Picasso.with(activity).load(imageUrl).transform(transformations).placeholder(R.drawable.placeholder_default_image).into(mainImageView);
                else mainImageView.setImageResource(R.drawable.bg_shadow_s);
            }catch (Exception e){
                // If building or starting the transformed load throws, the main view falls back to
                // bg_shadow_s.
                e.printStackTrace();
                mainImageView.setImageResource(R.drawable.bg_shadow_s);
            }
            // This load sits outside the try, so it still runs when the main-view load threw.
            Picasso.with(activity).load(imageUrl).placeholder(placeholderRes).into(blurredBG);
        }else
            Picasso.with(activity).load(imageUrl).placeholder(placeholderRes).into(mainImageView);

    }
    /**
     * briefStyle is used when present, else defaultStyle; with neither, nothing is styled. One try
     * wraps every step. Color.parseColor throws on a malformed colour string, which skips all
     * later steps, so those views keep their layout defaults.
     */
    private void bindTextViews(final TextView title, Post post, ImageView playImage, final TextView meta, final TextView description, TextView read, TextView pinPost) {
        try {
            CellStyle style = null;
            if (appConfig.cellStyles.briefStyle != null)
                style = appConfig.cellStyles.briefStyle;
            else if (appConfig.cellStyles.defaultStyle != null)
                style = appConfig.cellStyles.defaultStyle;

            if (style != null) {
                // Title View
                title.setTextColor(Color.parseColor(style.titleColor));
                title.setTextSize(style.titleSize);
                // Titles are capped at three lines whatever the style says.
                title.setMaxLines(3);

                // setPadding takes raw pixels, so this spacing does not scale with screen density.
                title.setPadding(7, 12, 7, 2);
                String titlefontPath = "fonts/titlefont.ttf";
                // A missing font asset is only logged, and the title keeps its current typeface.
                try {
                    Typeface titlefont = Typeface.createFromAsset(activity.getAssets(), titlefontPath);
                    title.setTypeface(titlefont);
                } catch (Exception e) {
                    e.printStackTrace();
                }


                // Description View
                description.setTextColor(Color.parseColor(style.descriptionColor));
                description.setTextSize(style.descriptionSize);
                description.setPadding(7, 4, 7, 0);
                String desccriptionfontPath = "fonts/desctext.ttf";
                try {
                    Typeface descriptionFOnt = Typeface.createFromAsset(activity.getAssets(), desccriptionfontPath);
                    description.setTypeface(descriptionFOnt);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // New/ LastUpdated View
                meta.setTextColor(Color.parseColor(style.metaColor));
                // The meta text comes from Helper; the view is hidden when that text is empty,
                // which is checked after setting it.
                meta.setText(Helper.getMetaText(post, style, activity));
                meta.setTextSize(style.metaSize);
                meta.setPadding(10, 2, 10, 4);
                if (meta.getText().length() == 0)
                    meta.setVisibility(View.GONE);

                // Read View, shows the title of the next post
                read.setTextSize(style.readSize);
                read.setTextColor(Color.parseColor(style.readColor));

                // The label is set only when a next post exists and has a valid title. With 5
                // posts and position 4, 5 < 5 fails, so the label keeps its layout text and gets
                // no click listener.
                if (posts != null && posts.size() > 0) {
                    if (position + 1 < posts.size()) {
                        if (Helper.isValidString(posts.get(position + 1).title)) {
                            read.setText(posts.get(position + 1).title);
                            read.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The list is read again at click time, so the click opens
                                    // whatever post is then at position + 1.
                                    Helper.openPost(activity, posts.get(position + 1).id, false, "");
                                }
                            });
                        }
                    }
                }
                Helper.setPlayIcon(post, playImage, false, activity, style.playIconColor, style.playIconSize);
                Helper.setPinnedLabel(post, pinPost);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * The Runnable is posted so it runs after pending layout, when getLayout() is available.
     * Trimming happens only when there are more than maxLines + 1 lines; with maxLines 5 it needs
     * at least 7. The text passed in must be the one currently shown, because the layout's offsets
     * are used as indices into it.
     */
    private void ellipsizeBrief(final TextView briefTV, final String text, final int maxLines) {
        briefTV.post(new Runnable() {
            @Override
            public void run() {

                if (briefTV.getLineCount() > maxLines + 1) {
                    AppLog.log("brief", "Text is ellipsized");
                    int lineEndIndex = briefTV.getLayout().getLineVisibleEnd(maxLines);
                    String suffix = "  " + "Read More";
                    // The cut point is the visible end of line maxLines, less the suffix length (2
                    // spaces + 9 = 11) and 8 more characters. For a line ending at 300, the text
                    // is cut at 281 and becomes 281 + 3 + 11 = 295 characters. The cut never goes
                    // back past the start of line maxLines, so short lines keep the lines before it.
                    String ellip = text.substring(0, Math.max(briefTV.getLayout().getLineStart(maxLines), lineEndIndex - suffix.length() - 8)) + "..." + suffix;
                    SpannableString spannableString = new SpannableString(ellip);
                    // The start of the suffix is found by searching ellip, so the blue span covers
                    // exactly the "Read More" words.
                    int start = ellip.indexOf("Read More");
                    ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.BLUE);
                    spannableString.setSpan(colorSpan, start, start + "Read More".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    briefTV.setText(spannableString);
                    // Weight 0 with WRAP_CONTENT lets the view shrink to the shortened text; the
                    // margins are in raw pixels.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT, 0);
                    params.setMargins(8, 4, 8, 4);
                    briefTV.setLayoutParams(params);
                }
            }
        });

    }

    /**
     * Decides from the store, not from the isBookmarked field. It removes or adds the post, then
     * switches the icon: outline after removal, filled after adding. Any exception is only logged.
     */
    private void toggleBookmark(Post post, ImageView bookmarkIV) {

        bookmarkStore = BookmarkManager.getInstance(activity);

        try {
            if (bookmarkStore.isBookmarked(post.id)) {
                // Bookmark exists. Therefore remove it
                bookmarkStore.removeBookmark(post.id);
                // Set to unbookmarked state
                setBookmarkIcon(true, bookmarkIV);
                isBookmarked = false;
            } else {
                // Bookmark does not exist. Add it
                isBookmarked = true;
                bookmarkStore.addBookmark(post);
                // set to bookmarked state
                setBookmarkIcon(false, bookmarkIV);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Uses the thumbnail, not the featured image. The transforms are a noise placeholder and then
     * a blur of radius 25, with bg_shadow_s shown while loading. A null or empty thumbnail, or an
     * exception, leaves bg_shadow_s shown.
     */
    private void loadBlurredBackground(Post post, ImageView bgIV, TextView pinPostTV) {

        try {
            String thumbnailUrl = post.thumbnailUrl;

            List<Transformation>  transformations = new ArrayList<>();
            transformations.add(new PlaceholderTransform(Picasso.with(activity),R.drawable.noise));
            transformations.add(new BlurTransform(activity, 25));

            if (thumbnailUrl != null && !TextUtils.isEmpty(thumbnailUrl))
                Picasso.with(activity).load(thumbnailUrl).transform(transformations).placeholder(R.drawable.bg_shadow_s).into(bgIV);
            else bgIV.setImageResource(R.drawable.bg_shadow_s);
        } catch (Exception e) {
            e.printStackTrace();
            bgIV.setImageResource(R.drawable.bg_shadow_s);
        }

    }

    /**
     * true shows the outline icon, meaning not bookmarked; false shows the filled one. Both are
     * white at action-bar size, and failures are only logged.
     */
    private void setBookmarkIcon(boolean showOutline, ImageView bookmarkIV) {
        try {
            if(showOutline){
                bookmarkIV.setImageDrawable(new com.joanzapata.android.iconify.IconDrawable(activity, com.joanzapata.android.iconify.Iconify.IconValue.fa_bookmark_o).color(Color.WHITE).actionBarSize());
            }else
                bookmarkIV.setImageDrawable(new com.joanzapata.android.iconify.IconDrawable(activity, com.joanzapata.android.iconify.Iconify.IconValue.fa_bookmark).color(Color.WHITE).actionBarSize());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the store once, stores the result in isBookmarked, and shows the outline icon when the
     * post is not bookmarked. Unlike toggleBookmark, it does not catch exceptions.
     */
    private void updateBookmarkState(Post post, ImageView bookmarkIV) {

        // Fetch the bookmark store
        bookmarkStore = BookmarkManager.getInstance(activity);

        // Check whether post is already bookmarked
        isBookmarked = bookmarkStore.isBookmarked(post.id);

        setBookmarkIcon(!isBookmarked, bookmarkIV);

    }


    /**
     * Needs rootView and activity to be set, so it works only once onCreateView has run; it does
     * nothing when post is null.
     */
    public void setupViews() {
        //Getting the Root View of BriefStoryfragment
        final RelativeLayout rootView = this.rootView;


        if (post != null) {
            inflatedContainer = (LinearLayout) rootView.findViewById(R.id.inflatedLL);

            final TextView titleTV = (TextView) rootView.findViewById(R.id.textView);
            final TextView readTV = (TextView) rootView.findViewById(R.id.readTV);
            final TextView pinTV = (TextView)rootView.findViewById(R.id.pinPostTV);
            final TextView briefTV = (TextView) rootView.findViewById(R.id.textView_link);
            final ImageView imageView = (ImageView) rootView.findViewById(R.id.featuredCellImageView);
            final ImageView blurredBGIV = (ImageView) rootView.findViewById(R.id.featuredCellCentreImageView);
            LinearLayout bookmarkLL = rootView.findViewById(R.id.bookmarkLL);
            LinearLayout shareLL = rootView.findViewById(R.id.shareLL);
            RelativeLayout inflatedRL = rootView.findViewById(R.id.relativeLayout2);
            RelativeLayout upRL = rootView.findViewById(R.id.upRV);
            inflatedRL.setVisibility(View.VISIBLE);
            TextView publishedOnTV = rootView.findViewById(R.id.newByTV);
            final ImageView bookmarkIV = rootView.findViewById(R.id.bookmarkIV);
            ImageView shareIV = rootView.findViewById(R.id.shareIV);
            ImageView upIV = rootView.findViewById(R.id.upIV);
            // INVISIBLE rather than GONE keeps the up button's space on the first page.
            upRL.setVisibility((position == 0) ? View.INVISIBLE : View.VISIBLE);
            final ImageView playIV = rootView.findViewById(R.id.playImage);
            final ImageView blurredBGImageView = (ImageView) rootView.findViewById(R.id.backIV);
            shareIV.setImageDrawable(new com.joanzapata.android.iconify.IconDrawable(activity, com.joanzapata.android.iconify.Iconify.IconValue.fa_share).color(Color.WHITE).actionBarSize());
            // The outline icon is a default; updateBookmarkState replaces it with the stored state
            // right after.
            bookmarkIV.setImageDrawable(new com.joanzapata.android.iconify.IconDrawable(activity, com.joanzapata.android.iconify.Iconify.IconValue.fa_bookmark_o).color(Color.WHITE).actionBarSize());
            // Update Bookmark Icon state

            updateBookmarkState(post, bookmarkIV);
            // Set Title Text
            titleTV.setText(post.title);

            //Setting the View For the BriefStory Fragment

            CellStyle style = null;

            // The same style choice as bindTextViews; with no style, no featured image is loaded,
            // and the image view keeps what its layout gives it.
            if (appConfig.cellStyles.briefStyle != null)
                style = appConfig.cellStyles.briefStyle;
            else if (appConfig.cellStyles.defaultStyle != null)
                style = appConfig.cellStyles.defaultStyle;
            if (style != null) {
                // Load the appropriate featured image
                loadFeaturedImage(imageView, blurredBGIV, post, style);
            }

            // The description is preferred; content is used only when the description is null or
            // empty.
            final String description = post.description;
            final String text = post.content;


            if (description != null && !TextUtils.isEmpty(description)) {
                briefTV.setText(description);
                // A layout listener is needed because getHeight and getLineCount are only
                // meaningful once the view has been measured.
                briefTV.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Ellipsize at the fourth line
                        if (TextUtils.isEmpty(description)) {
                            // Hide the view if the text is empty
                            briefTV.setVisibility(View.GONE);
                        } else {
                            briefTV.setVisibility(View.VISIBLE);
                            // The listener is removed only on this path, so it handles one
                            // non-empty pass. While the text is empty, each layout pass repeats
                            // the empty check.
                            briefTV.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            // The available lines are the view height divided by the line height,
                            // minus two. With a 400 px view and 40 px lines this gives 8, and
                            // ellipsizeBrief trims only when there are more than 9 lines.
                            int maxLines = (briefTV.getHeight() / briefTV.getLineHeight()) - 2;
                            int lineCount = briefTV.getLineCount();
                            AppLog.debug("maxLines: " + maxLines);
                            AppLog.debug("lineCount: " + lineCount);
                            if (lineCount < 4) {
                                // No ellipsization required
                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.MATCH_PARENT,
                                        LinearLayout.LayoutParams.WRAP_CONTENT, 0);

                                briefTV.setLayoutParams(params);
                            } else {
                                // We need to do ellipsize
                                // Create the new lp
                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.MATCH_PARENT,
                                        LinearLayout.LayoutParams.WRAP_CONTENT, 0);
                                // One params object is set on both the title and the meta view;
                                // the brief view keeps its own until ellipsizeBrief replaces it.
                                titleTV.setLayoutParams(params);
                                publishedOnTV.setLayoutParams(params);
                                ellipsizeBrief(briefTV, description, maxLines);
                            }
                        }

                    }
                });
            } else if (text != null && !TextUtils.isEmpty(text)) {
                // The HTML content is parsed and then turned into plain text with toString(), so
                // its formatting does not reach the view.
                final Spanned spanned = Html.fromHtml(text);
                briefTV.setText(spanned.toString());
                briefTV.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Ellipsize at the fourth line
                        if (TextUtils.isEmpty(spanned)) {
                            // Hide the view if the text is empty
                            briefTV.setVisibility(View.GONE);
                        } else {
                            briefTV.setVisibility(View.VISIBLE);
                            briefTV.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            // This branch subtracts three lines, not two; a 400 px view with 40 px
                            // lines gives 7.
                            int maxLines = (briefTV.getHeight() / briefTV.getLineHeight()) - 3;
                            int lineCount = briefTV.getLineCount();
                            AppLog.debug("maxLines: " + maxLines);
                            AppLog.debug("lineCount: " + lineCount);
                            // In this branch, short text also resets the title and meta views to
                            // the shared wrap-content params.
                            if (lineCount < 4) {
                                // No ellipsization required
                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.MATCH_PARENT,
                                        LinearLayout.LayoutParams.WRAP_CONTENT, 0);
                                titleTV.setLayoutParams(params);
                                briefTV.setLayoutParams(params);
                                publishedOnTV.setLayoutParams(params);
                            } else {
                                // We need to do ellipsize

                                ellipsizeBrief(briefTV, spanned.toString(), maxLines);
                            }
                        }

                    }
                });
            }


            loadBlurredBackground(post, blurredBGImageView, publishedOnTV);
            // Listeners

            // Listen for the bookmark button being tapped
            final Post clickedPost = post;
            bookmarkLL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleBookmark(clickedPost, bookmarkIV);
                }
            });

            // Listen for the share button being tapped
            shareLL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is read from model.AppConfig.peekInstance(), not from the appConfig
                    // field. When simpleShare is set, Helper.sharePost runs. Otherwise the card is
                    // built here only if storage permission is already granted. If it is not, a
                    // permission request starts, and onRequestPermissionsResult builds the card
                    // once permission is granted.
                    if (!com.ralvotor.whitelabel.model.AppConfig.peekInstance().featureConfig.simpleShare){
                        if (checkStoragePermission())
                          new FacebookShareCard(activity,post,inflatedContainer,"");
                    }else
                        Helper.sharePost(post, activity);

                }
            });
            upRL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // actionListener comes only from newInstance and must be non-null for this tap
                    // to work.
                    actionListener.scrollToStart();
                }
            });
            // Runs last, so its style settings and meta text come after everything set above.
            bindTextViews(titleTV, post, playIV, publishedOnTV, briefTV, readTV, pinTV);
        }
    }
    /**
     * Returns true only when storage permission is already granted. Otherwise, on API 23 and
     * above, it starts a request with code 112, which onRequestPermissionsResult matches. It
     * returns false whenever permission is not yet granted.
     */
    public boolean checkStoragePermission() {
        // Check if storage permission is granted
        if (androidx.core.content.ContextCompat.checkSelfPermission(activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {

            if (Build.VERSION.SDK_INT >= 23) {
                // Execute Marshmallow specific code
                requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 112);
            }

            // The permission is not granted yet
            return false;
        }
    }

    @Override
    public boolean getUserVisibleHint() {
        return super.getUserVisibleHint();
    }


    /**
     * The first call inflates without attaching to the container, stores the activity, runs
     * setupViews and tracks the screen under the post title. Later calls reuse the cached view.
     * Whenever the visible hint is true, setupViews runs again, which reloads the images and sets
     * the listeners again; on a first call that means two runs back to back.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (rootView == null) {

            rootView = (RelativeLayout) inflater.inflate(R.layout.content_main, container, false);
            activity = getActivity();
            setupViews();
            try {
                // A null post throws here, and the catch below only logs it, so tracking is
                // skipped.
                String title = "Brief Story : "+post.title;
                TrackingHelper.getInstance(activity).trackScreen(title,activity);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{
            System.out.println("called NONO NO CreateView");
        }
        if (getUserVisibleHint()) {
            setupViews();
        }
        return rootView;

    }


    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onPause() {
        super.onPause();



    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 112 matches the code used by checkStoragePermission. An empty result array, as when the
        // request is cancelled, falls through to the toast just like a denial.
        if(requestCode == 112){
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                new FacebookShareCard(activity,post,inflatedContainer,"");
            } else {
                Toast.makeText(activity,"Please allow the permission to share this post",Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onStart() {
        super.onStart();
        super.getUserVisibleHint();
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    /**
     * Only forwards the hint; onCreateView reads it back through getUserVisibleHint when deciding
     * whether to run setupViews again.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            getActivity();
        }
    }


}
