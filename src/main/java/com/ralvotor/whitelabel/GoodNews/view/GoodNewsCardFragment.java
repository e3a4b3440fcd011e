/*
 * Shows a single good-news post as a styled card, one fragment per post, with its state set by
 * newInstance rather than by arguments. onCreateView inflates the layout once and keeps it in
 * rootView, then bindViews fills the title, description, byline, category button, image and
 * toolbar from the SectionStyle and the post at position in items. The share and save icons route
 * to sharePost and toggleBookmark. Sharing needs write-storage permission, and when that is
 * missing the result of the request arrives in onRequestPermissionsResult, which shares the post
 * then. Tapping the page indicator opens GoodNewsActivity for the post's category.
 */
package com.ralvotor.whitelabel.GoodNews.view;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.joanzapata.android.iconify.IconDrawable;
import com.joanzapata.android.iconify.Iconify;
import com.ralvotor.whitelabel.FeedActivities.BookmarkManager;
import com.ralvotor.whitelabel.FeedActivities.CustomCategoryActivity;
import com.ralvotor.whitelabel.chittinews.R;
import com.ralvotor.whitelabel.model.Post;
import com.ralvotor.whitelabel.model.Section;
import com.ralvotor.whitelabel.model.style.SectionStyle;
import com.ralvotor.whitelabel.other.Textviews.BylineTextView;
import com.ralvotor.whitelabel.other.Textviews.TitleTextView;
import com.ralvotor.whitelabel.other.helper.Helper;
import com.ralvotor.whitelabel.other.helper.TrackingHelper;
import com.ralvotor.whitelabel.other.utilities.BlurTransform;
import com.ralvotor.whitelabel.other.utilities.FacebookShareCard;
import com.ralvotor.whitelabel.other.utilities.PlaceholderTransform;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.List;

public class GoodNewsCardFragment extends Fragment {
    private SectionStyle category;
    /**
     * Post handed to newInstance; bindViews reads only its id for the bookmark state and otherwise
     * binds items.get(position), while the permission callback shares this one.
     */
    public Post item;
    private int position;

    /**
     * Set in onCreateView from getActivity(); every helper, Toast and Picasso call uses it, so
     * binding and loading must run after that.
     */
    private Activity activity;
    private boolean bookmarked;
    private BookmarkManager bookmarkManager;
    /**
     * Layout the share card is built from; set in bindViews, so sharing only works once the views
     * are bound.
     */
    private LinearLayout inflatedLayout;
    /**
     * When true, and the post has a category name, the "More good news from" line is shown.
     */
    private boolean showMoreFrom;

    private ArrayList<Post> items;
    RelativeLayout rootView;


    public static GoodNewsCardFragment newInstance(Post item, ArrayList<Post> items, SectionStyle sectionStyle, int position, boolean showMoreFrom) {
        GoodNewsCardFragment goodNewsCardFragment = new GoodNewsCardFragment();
        goodNewsCardFragment.category = sectionStyle;
        goodNewsCardFragment.item = item;
        goodNewsCardFragment.items = items;
        goodNewsCardFragment.position = position;
        goodNewsCardFragment.showMoreFrom = showMoreFrom;

        return goodNewsCardFragment;
    }


    /**
     * Picks the image URL and placeholder from the layout type, then loads through Picasso
     * directly when the style sets an aspect ratio, or through loadImage's blurred-backdrop path
     * when it does not. Banner layouts (banner, leftImageBanner, rightImageBanner) use the
     * thumbnail and a square placeholder. Other layouts use the full image, make the image fill
     * its parent and make the card wrap its content.
     */
    private void loadImages(ImageView imageView, ImageView centreImageView, Post item, CardView cardLayout, SectionStyle category) {
        int placeHolder;
        String imgUrl = item.thumbnailUrl;
        DisplayMetrics displayMetrics = Helper.getDisplayMetrics(this.activity);
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;
        int padding = Helper.dpToPx(activity, 75);
        float leftMargin = category.margins[0];
        float rightMargin = category.margins[2];
        ImageView.ScaleType scaleType = null;
        int dp;
        String aspectRatio;
        // Without a configured ratio the default is 4,3 and the centre image is later set to
        // FIT_CENTER; with one, the centre image's scale type is left as it is.
        if (Helper.isValidString(this.category.aspectRatio)) {
            scaleType = null;
            aspectRatio = this.category.aspectRatio;
        } else {
            aspectRatio = "4,3";
            scaleType = ImageView.ScaleType.FIT_CENTER;
        }

        // The ratio string must hold two comma-separated numbers, each parsed as a float and
        // converted from dp to pixels; "16,9" gives the pixel sizes of 16dp and 9dp.
        String[] aspectRatio_array = aspectRatio.split(",");
        dp = Helper.dpToPx(this.activity, Float.parseFloat(aspectRatio_array[1]));
        int minImageHeight = Helper.dpToPx(this.activity, Float.parseFloat(aspectRatio_array[0]));
        float cardMinHeight = this.category.height;
        if (this.category.layoutType.equalsIgnoreCase("banner") || this.category.layoutType.equalsIgnoreCase("leftImageBanner") || this.category.layoutType.equalsIgnoreCase("rightImageBanner")) {
            placeHolder = R.drawable.placeholder_default_image_square;
        } else {
            placeHolder = R.drawable.placeholder_default_image;
            imgUrl = item.imageUrl;
            imageView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            imageView.requestLayout();
            cardLayout.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            cardLayout.requestLayout();
        }
        // With no image URL, a video post falls back to its video thumbnail and any other post
        // keeps the placeholder.
        if (imgUrl.equalsIgnoreCase("")) {
            if (item.videoUrl.equalsIgnoreCase("")) {
                imageView.setImageResource(placeHolder);
            } else {
                // The video id is everything after the first ?v=, so a URL ending in
                // watch?v=abc123 gives a thumbnail path ending in vi/abc123/default.jpg.
                imgUrl = "http://img.youtube.com/vi/" + item.videoUrl.substring(item.videoUrl.indexOf("?v=") + 3, item.videoUrl.length()) + "/" + "default.jpg";
                if (Helper.isValidString(this.category.aspectRatio)) {
                    Picasso.with(this.activity).load(imgUrl).placeholder(placeHolder).into(imageView);
                } else {
                    loadImage(imageView, centreImageView, imgUrl, placeHolder);
                }
            }
        } else if (Helper.isValidString(this.category.aspectRatio)) {
            imageView.setImageResource(placeHolder);
            Picasso.with(this.activity).load(imgUrl).placeholder(placeHolder).into(imageView);
        } else {
            imageView.setImageResource(placeHolder);
            loadImage(imageView, centreImageView, imgUrl, placeHolder);
        }
        imageView.setVisibility(View.VISIBLE);
        if (scaleType != null) {
            centreImageView.setScaleType(scaleType);
        }
    }

    /**
     * With a centre view present, imageView gets a blurred copy as a backdrop and centreImageView
     * gets the sharp image. Without one, the image goes straight into imageView. Null or empty
     * URLs load nothing.
     */
    private void loadImage(ImageView imageView, ImageView centreImageView, String imgUrl, int placeHolder) {
        // Null or empty URLs load nothing, so the views keep whatever they already show.
        if (imgUrl != null && !TextUtils.isEmpty(imgUrl)) {
            if (centreImageView != null) {
                centreImageView.setVisibility(View.VISIBLE);
                try {
                    // The backdrop loads the same URL as the centre image, first through the
                    // placeholder transform and then blurred with radius 25.
                    List<Transformation> transformations = new ArrayList();
                    transformations.add(new PlaceholderTransform(Picasso.with(this.activity), R.drawable.placeholder_default_image));
                    transformations.add(new BlurTransform(this.activity, 25));
                    if (imgUrl == null || TextUtils.isEmpty(imgUrl)) {
                        imageView.setImageResource(R.drawable.bg_shadow_s);
                    } else {
                        Picasso.with(this.activity).load(imgUrl).transform(transformations).placeholder(R.drawable.placeholder_default_image).into(imageView);
                    }
                } catch (Exception e) {
                    // If building the transformations or starting the load throws, the backdrop
                    // falls back to bg_shadow_s while the centre image still loads.
                    e.printStackTrace();
                    imageView.setImageResource(R.drawable.bg_shadow_s);
                }
                // Returns after loading the centre view so the plain load below, used only when
                // there is no centre view, does not overwrite the blurred backdrop.
                Picasso.with(this.activity).load(imgUrl).placeholder(placeHolder).into(centreImageView);
                return;
            }
            Picasso.with(this.activity).load(imgUrl).placeholder(placeHolder).into(imageView);
        }
    }


    /**
     * Shares only when permission is already granted. Otherwise ensureStoragePermission requests
     * it and onRequestPermissionsResult builds the share card on approval.
     */
    private void sharePost(final Post post, View v) {

        if (ensureStoragePermission()) {
            new FacebookShareCard(activity, post, inflatedLayout, "");
        }

    }

    /**
     * Reads the bookmark state before changing it. A bookmarked post is removed and gets the
     * outline icon, and an unbookmarked one is added and gets the filled icon.
     */
    private void toggleBookmark(Post post, ImageView saveIV) {
        if (this.bookmarkManager.isBookmarked(post.id)) {
            setBookmarkIcon(true, saveIV);
            Toast.makeText(activity, "Removed from bookmarks", Toast.LENGTH_SHORT).show();
            bookmarkManager.removeBookmark(post.id);
        } else {
            setBookmarkIcon(false, saveIV);
            Toast.makeText(activity, "Add to bookmarks", Toast.LENGTH_SHORT).show();
            this.bookmarkManager.addBookmark(post);
        }

    }


    private void handleActionClick(Post p, ImageView saveImg, View v) {
        toggleBookmark(p, saveImg);
    }

    /**
     * true selects the outline icon, shown for posts that are not saved, and false the filled one,
     * shown for saved posts; both are drawn black at 25dp.
     */
    private void setBookmarkIcon(boolean state, ImageView saveIV) {
        Iconify.IconValue icon = state ? Iconify.IconValue.fa_bookmark_o : Iconify.IconValue.fa_bookmark;
        IconDrawable faIcon = new IconDrawable(this.activity, icon);
        saveIV.setImageDrawable(faIcon.color(Color.parseColor("#000000")).sizeDp(25));
    }

    /**
     * Does nothing when items is null or empty. The card binds items.get(position), so position
     * must be a valid index into items.
     */
    private void bindViews() {
        TextView description;
        if (this.items != null && this.items.size() > 0) {
            this.bookmarkManager = BookmarkManager.getInstance(this.activity);
            final Post item = this.items.get(this.position);
            LayoutInflater inflater = (LayoutInflater) this.activity.getSystemService("layout_inflater");
            TitleTextView title = rootView.findViewById(R.id.featuredCellTitle);
            ImageView imageView = rootView.findViewById(R.id.featuredCellImageView);
            final ImageView centreImageView = rootView.findViewById(R.id.featuredCellCentreImageView);
            ImageView shareIV = rootView.findViewById(R.id.shareIV);
            final ImageView saveIV = rootView.findViewById(R.id.saveIV);
            // The bookmark state comes from the item field's id, while every click handler below
            // acts on the post at position.
            this.bookmarked = this.bookmarkManager.isBookmarked(this.item.id);
            if (this.bookmarked) {
                setBookmarkIcon(false, saveIV);
            } else {
                setBookmarkIcon(true, saveIV);
            }
            description = rootView.findViewById(R.id.description);
            CardView cardLayout = rootView.findViewById(R.id.cardLayout);
            // Tags the card with its position, e.g. card2 for position 2.
            cardLayout.setTag("card" + this.position);
            LinearLayout separator = rootView.findViewById(R.id.separator);
            separator.setVisibility(View.GONE);
            RelativeLayout separatorLayout = rootView.findViewById(R.id.separator_rl);
            TextView categoryButton = rootView.findViewById(R.id.categoryButton);
            TextView moreFromTV = rootView.findViewById(R.id.moreFromTV);


            ImageView playImageView = rootView.findViewById(R.id.playImage);
            BylineTextView authorTextView = rootView.findViewById(R.id.featuredCellDate);
            this.inflatedLayout = (LinearLayout) this.rootView.findViewById(R.id.inflatedLL);
            Toolbar toolbar = rootView.findViewById(R.id.toolbar_menu);
            if (toolbar != null) {
                // The toolbar is optional in the layout; when present it gets the share/save menu
                // before Helper.setupToolbar configures it below.
                toolbar.inflateMenu(R.menu.share_save_menu);
            }
            categoryButton.setTag(item);
            categoryButton.setText(item.categoryName);
            // When shown, the category button is a white pill with a black outline, and tapping it
            // opens the category through openCategory.
            if (this.category.showCategoryButton) {
                GradientDrawable mDrawable = new GradientDrawable();
                categoryButton.setTextColor(Color.parseColor("#000000"));
                mDrawable.setColor(Color.parseColor("#ffffff"));
                mDrawable.setCornerRadius(30.0f);
                mDrawable.setStroke(2, Color.BLACK);
                categoryButton.setBackground(mDrawable);
                categoryButton.setVisibility(View.VISIBLE);
                categoryButton.setOnClickListener(v -> {
                    openCategory(item, v);
                });
            } else {
                categoryButton.setVisibility(View.GONE);
            }

            IconDrawable shareIcon = new IconDrawable(this.activity, Iconify.IconValue.fa_share_alt);

            shareIV.setImageDrawable(shareIcon.color(Color.parseColor("#000000")).sizeDp(25));
            shareIV.setOnClickListener(v -> {
                sharePost(item, v);
            });
            saveIV.setOnClickListener(v -> {
                handleActionClick(item, saveIV, v);
            });
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) cardLayout.getLayoutParams();
            // Margins are read as left, top, right, bottom, the same order loadImages uses for the
            // left [0] and right [2] values.
            params.setMargins((int) this.category.margins[0], (int) this.category.margins[1], (int) this.category.margins[2], (int) this.category.margins[3]);
            Helper.setPlayIcon(item, playImageView, false, this.activity, this.category.playIconSize, this.category.playIconPosition);
            // The separator row is shown only when the style has an enabled separator, which is
            // then drawn 1px tall in its colour.
            if (this.category.separator == null || !this.category.separator.enabled) {
                separatorLayout.setVisibility(View.GONE);
            } else {
                separatorLayout.setVisibility(View.VISIBLE);
                separator.setBackgroundColor(Color.parseColor(this.category.separator.color));
                ((RelativeLayout.LayoutParams) separator.getLayoutParams()).height = 1;
            }
            // wrap content for sized non-banner images, otherwise at least the configured card height
            int cardHeight;
            if (Helper.isValidString(this.category.aspectRatio) && !this.category.layoutType.equalsIgnoreCase("banner")
                    && !this.category.layoutType.equalsIgnoreCase("leftImageBanner") && !this.category.layoutType.equalsIgnoreCase("rightImageBanner")) {
                cardHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
            } else {
                int minimumHeight;
                // getMinimumHeight exists only from API 16, so older devices use 0 and rely on the
                // configured height alone.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    minimumHeight = cardLayout.getMinimumHeight();
                } else {
                    minimumHeight = 0;
                }
                // The larger of the configured height and the view's own minimum wins. For
                // example, 180 against 120 gives 180.
                cardHeight = (int) this.category.height > minimumHeight ? (int) this.category.height : minimumHeight;
            }
            params.height = cardHeight;
            Log.d("Item: ", "simpleView: " + cardHeight);
            cardLayout.setLayoutParams(params);
            cardLayout.setCardBackgroundColor(Color.parseColor(this.category.backgroundColor));
            if (this.category.showDescription) {
                description.setVisibility(View.VISIBLE);
                // Uses the summary when there is one, else the HTML content reduced to plain text;
                // the regex removes lines that hold only spaces or tabs.
                description.setText(item.summary.equalsIgnoreCase("") ? Html.fromHtml(item.content).toString().replaceAll("(?m)^[ \t]*\r?\n", "") : item.summary);
                description.setTextColor(Color.parseColor(this.category.descriptionColor));
                description.setTextSize(this.category.descriptionTextSize);
            } else {
                description.setVisibility(View.GONE);
            }
            if (this.category.showByline) {
                authorTextView.setVisibility(View.VISIBLE);
            } else {
                authorTextView.setVisibility(View.GONE);
            }
            // For non-banner layouts, loadImages sets the card height to WRAP_CONTENT, replacing
            // the height chosen above.
            loadImages(imageView, centreImageView, item, cardLayout, this.category);
            title.setText(item.title);
            title.setTextColor(Color.parseColor(this.category.titleColor));
            title.setTextSize(this.category.titleTextSize);
            authorTextView.setText(Helper.getBylineText(item, this.category, this.activity));
            authorTextView.setTextSize(this.category.bylineTextSize);
            // Toolbar setup failures are logged and leave the rest of the card bound.
            try {
                Helper.setupToolbar(toolbar, item, this.category, this.activity, true, null);
            } catch (Exception e2) {
                e2.printStackTrace();
            }


            RelativeLayout pageIndicatorLayout = rootView.findViewById(R.id.pageIndicatorLayout);


            // Both a category name and showMoreFrom are needed; the name is coloured through an
            // HTML font tag.
            if (Helper.isValidString(item.categoryName) && showMoreFrom) {
                moreFromTV.setVisibility(View.VISIBLE);
                String categoryHtml = "<font color='#009dff'>" + item.categoryName + "</font>";
                moreFromTV.setText(Html.fromHtml(("More good news from- " + categoryHtml)));

            } else {
                moreFromTV.setVisibility(View.GONE);
            }

            // Passes the post's category id and name as the CATEGORY_ID and CATEGORY_NAME extras.
            pageIndicatorLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.startActivity(new Intent(activity, GoodNewsActivity.class)
                            .putExtra("CATEGORY_ID", item.categoryId)
                                    .putExtra("CATEGORY_NAME", item.categoryName)
                    );
                }

            });

        }
    }

    private void openCategory(Post item, View v) {
        // Wraps the post's category in a Section, with empty strings and an empty list for the
        // remaining fields, and passes it as the custom_cat_object extra.
        Section section = new Section(item.categoryId, item.categoryName, item.categorySlug, "", new ArrayList(), "");
        startActivity(new Intent(this.activity, CustomCategoryActivity.class).putExtra("custom_cat_object", section));
    }

    /**
     * Returns whether permission is already granted. When it is not and the device runs Android 6
     * or later, it also asks for it with request code 112, which onRequestPermissionsResult
     * matches. Below Android 6 nothing is requested, and a missing permission returns false.
     */
    public boolean ensureStoragePermission() {
        boolean hasPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        if (!hasPermission && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 112);
        }
        return hasPermission;
    }


    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup parent,
            Bundle savedInstanceState
    ) {
        // Inflates, binds and tracks the screen only on the first call; later calls reuse rootView
        // and its views.
        if (rootView == null) {
            rootView = (RelativeLayout) inflater
                    .inflate(R.layout.good_news_news_card, parent, false);
            activity = getActivity();

            bindViews();

            // Tracking failures are logged so they cannot stop the view from being returned.
            try {
                String screenAnalyticsName = "Good News Story : " + item.title;
                TrackingHelper.getInstance(activity).trackScreen(screenAnalyticsName, activity);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

        } else {
            System.out.println("called NONO NO CreateView");

        }


        // Rebinds whenever the fragment is marked visible, which refreshes a reused rootView, for
        // example its bookmark icon; on first creation this is a second bind.
        if (getUserVisibleHint()) {
            bindViews();

        }


        return rootView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Ignores results for any request code other than the one sent by ensureStoragePermission.
        if (requestCode != 112) {
            return;
        }
        // An empty grantResults, as when the request is cancelled, is treated as a denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            new FacebookShareCard(activity, item, inflatedLayout, "");
        } else {
            Toast.makeText(activity, "Please allow the permission to share this post", Toast.LENGTH_LONG).show();

        }
    }


}
