/*
 * Builds an off-screen image card for a post, captures it as a bitmap and shares it, optionally
 * steered to one app named by a target keyword. The constructor inflates the card into the given
 * container and fills it. When an image URL is present, it loads the picture plainly into one view
 * and then blurred into another, and whichever way loading ends, the capture is scheduled. After a
 * short delay the capture goes through buildShareIntent, which stores the bitmap in MediaStore and
 * picks the target app. It is then launched through ShareBuilder with a text-only intent for
 * Twitter, and the container is emptied and hidden.
 */
package com.ralvotor.whitelabel.other.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.ralvotor.whitelabel.CustomShare.ShareBuilder;
import com.ralvotor.whitelabel.chittinews.R;
import com.ralvotor.whitelabel.model.AppConfig;
import com.ralvotor.whitelabel.model.Post;
import com.ralvotor.whitelabel.other.helper.Helper;
import com.ralvotor.whitelabel.other.helper.TrackingHelper;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.List;

public class FacebookShareCard {

    private Activity activity;
    private Post story;
    private String imageUrl;
    private LinearLayout container;
    /**
     * Keyword naming the target app. buildShareIntent knows "fbShare", "gmailShare",
     * "twitterShare" and "whatsappShare", matched ignoring case, and sets no package for anything
     * else.
     */
    private String shareTarget;

    /**
     * Requires an Activity as context (it is cast) and builds the card at once, so the share
     * follows from construction alone.
     */
    public FacebookShareCard(Context context, Post story, LinearLayout container, String targetPackage) {

        activity = (Activity) context;
        this.story = story;
        this.container = container;
        this.shareTarget = targetPackage;

        setupCard();
    }

    /**
     * Copies the view's drawing cache into a new bitmap before switching the cache off. When no
     * cache can be made, getDrawingCache gives null and createBitmap throws. The exception is
     * caught and null is returned, and the share then goes out as text only.
     */
    private Bitmap captureView(View view) {
        try {
            view.setDrawingCacheEnabled(true);
            Bitmap b = Bitmap.createBitmap(view.getDrawingCache());
            view.setDrawingCacheEnabled(false);

            return b;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returns the first resolving activity's package whose lowercased name contains packageToFind,
     * or null when none matches or the query throws. The query uses the intent as built so far,
     * including its MIME type, so with an image attached only apps that accept that type count.
     * packageToFind must be lowercase to match.
     */
    private String findSharePackage(Intent intent, String packageToFind) {

        try {

            PackageManager pManager = activity.getPackageManager();
            List<ResolveInfo> resolvedInfoList = pManager.queryIntentActivities(intent, 0);

            if (!resolvedInfoList.isEmpty()) {
                for (ResolveInfo resolveInfo : resolvedInfoList) {

                    String packageName = resolveInfo.activityInfo.packageName;

                    if (packageName.toLowerCase().contains(packageToFind)) {

                        return packageName;
                    }
                }
            }
        } catch (Exception ignore) {
        }

        return null;
    }

    private void setupCard() {

        // The container ends INVISIBLE rather than GONE: an invisible view is still measured and
        // laid out, so the card gets a size and can be drawn into a bitmap without being seen.
        container.setVisibility(View.VISIBLE);

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View convertView = inflater.inflate(R.layout.share_story_layout, null, true);

        container.addView(convertView);

        container.setVisibility(View.INVISIBLE);
        TextView title = (TextView) convertView.findViewById(R.id.featuredCellTitle);
        TextView descriptionTV = (TextView) convertView.findViewById(R.id.description);
        CardView cardView = (CardView) convertView.findViewById(R.id.cardLayout);
        final ImageView featuredImage = (ImageView) convertView.findViewById(R.id.featuredCellImageView);
        final ImageView centreImage = (ImageView) convertView.findViewById(R.id.featuredCellCentreImageView);
        ImageView bottomLogoIV = (ImageView) convertView.findViewById(R.id.bottomLogoIV);
        ImageView logoIV = (ImageView) convertView.findViewById(R.id.logoIV);
        final FrameLayout imageFL = (FrameLayout) convertView.findViewById(R.id.imageFL);

        String logo = AppConfig.getInstance(activity).bannerLogo;
        if (logo != null && !TextUtils.isEmpty(logo)) {
            Picasso.with(activity).load(logo).placeholder(R.drawable.splash_text).into(logoIV);
            Picasso.with(activity).load(logo).placeholder(R.drawable.splash_text).into(bottomLogoIV);
        }
        RelativeLayout topRel = (RelativeLayout) convertView.findViewById(R.id.topBannerRL);
        final LinearLayout parentLL = (LinearLayout) convertView.findViewById(R.id.parentLL);

        String shareStoryLogo = activity.getResources().getString(R.string.share_card_logo);

        // A share_card_logo value of "1" shows the logo in the top banner and hides the bottom
        // one; any other value does the reverse.
        if (shareStoryLogo.equalsIgnoreCase("1")) {
            topRel.setVisibility(View.VISIBLE);
            bottomLogoIV.setVisibility(View.GONE);
        } else {
            topRel.setVisibility(View.GONE);
            bottomLogoIV.setVisibility(View.VISIBLE);
        }

        if (story.description != null && !story.description.isEmpty()) {
            descriptionTV.setVisibility(View.VISIBLE);
            descriptionTV.setText(story.description);
        } else {
            descriptionTV.setVisibility(View.GONE);
        }

        title.setText(story.title);

        // Falls back to the thumbnail when the main image URL is not valid. If neither is valid,
        // both image views are hidden and the capture is scheduled straight away.
        imageUrl = story.imageUrl;
        if(!Helper.isValidString(imageUrl)){
            imageUrl = story.thumbnailUrl;
        }

        if (Helper.isValidString(imageUrl)) {

            try {
                // Only centreImage is filled by this load; the blurred copy is requested from
                // inside its success callback, so the two loads run one after the other.
                Picasso.with(activity).load(imageUrl).placeholder(R.drawable.placeholder_default_image).into(new Target() {
                    // Picasso holds a target only weakly; the card's view keeps this one until it is called.
                    { centreImage.setTag(this); }

                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {

                        centreImage.setImageBitmap(bitmap);

                        //image height adjustment
                        int deviceWidth = Helper.getDisplayMetrics(activity).widthPixels;
                        String imageRatio = "4,3";

                        String[] ratioArray = imageRatio.split(",");

                        double desiredHeightInPixels = Helper.dpToPx(activity, Float.parseFloat(ratioArray[1]));
                        double fourthirdsWidthInPixels = Helper.dpToPx(activity, Float.parseFloat(ratioArray[0]));

                        // The height is the screen width times the 3dp-to-4dp ratio, with both
                        // values converted by the same helper, which is about three quarters of
                        // the width. For example, a 1080-pixel-wide screen gives about 810 pixels.
                        // The result is zero only when the width or the converted height is zero,
                        // and the frame then fills its parent.
                        double desiredImageHeight = (desiredHeightInPixels / fourthirdsWidthInPixels) * deviceWidth;
                        if (desiredImageHeight != 0) {
                            imageFL.getLayoutParams().height = (int) desiredImageHeight;
                            imageFL.requestLayout();

                            parentLL.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
                            parentLL.requestLayout();
                        } else {
                            imageFL.getLayoutParams().height = LinearLayout.LayoutParams.MATCH_PARENT;
                            imageFL.requestLayout();
                        }
                        //image height adjustment

                        try {
                            // Second load of the same URL, through the transformations, into
                            // featuredImage behind the centre image. Its loaded or failed callback
                            // schedules the capture.
                            List<Transformation> transformations = new ArrayList<>();
                            // Picasso applies transformations in list order, so the placeholder
                            // transform runs first and the blur works on its result.
                            transformations.add(new PlaceholderTransform(Picasso.with(activity), R.drawable.placeholder_default_image));
                            transformations.add(new BlurTransform(activity, 25));

                            Picasso.with(activity)
                                    .load(imageUrl)
                                    .transform(transformations)
                                    .into(new Target() {
                                        { featuredImage.setTag(this); }

                                        @Override
                                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                            featuredImage.setImageBitmap(bitmap);

                                            captureAfterLayout(parentLL);

                                        }

                                        @Override
                                        public void onBitmapFailed(Drawable errorDrawable) {
                                            featuredImage.setImageResource(R.drawable.bg_shadow_s);

                                            captureAfterLayout(parentLL);

                                        }

                                        @Override
                                        public void onPrepareLoad(Drawable placeHolderDrawable) {
                                            featuredImage.setImageResource(R.drawable.bg_shadow_s);
                                        }
                                    });
                        } catch (Exception e) {
                            e.printStackTrace();
                            featuredImage.setImageResource(R.drawable.bg_shadow_s);

                            captureAfterLayout(parentLL);
                        }
                    }

                    // Centre image failed: the placeholder is shown and the card is captured
                    // without the blurred layer, since the second load is never started.
                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {
                        centreImage.setImageResource(R.drawable.placeholder_default_image);

                        captureAfterLayout(parentLL);

                    }

                    // Left empty, so the placeholder set on the request is not applied and
                    // centreImage stays blank until the load ends.
                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                    }
                });
                // Returns so that the capture is left to the load callbacks; only when starting
                // the load throws does control fall through to the capture below, with the
                // placeholder set.
                return;
            } catch (Exception e) {
                e.printStackTrace();
                centreImage.setImageResource(R.drawable.placeholder_default_image);
            }
        } else {

            centreImage.setVisibility(View.GONE);
            featuredImage.setVisibility(View.GONE);
        }

        captureAfterLayout(parentLL);
    }

    /**
     * Records the share, then launches the image intent through ShareBuilder together with a
     * text-only intent tied to the Twitter package. The card's views are removed right after
     * launch, since the bitmap is already captured.
     */
    private void shareBitmap(Bitmap finalBitmap) {

        if (story != null) {

            TrackingHelper.getInstance(activity).trackShare(story);
        }

        final Intent intent = buildShareIntent(finalBitmap);

        new ShareBuilder(activity)
                .setIntent(intent)
                .addTargetIntent(buildTextIntent(), "com.twitter.android")
                .share();

        container.removeAllViews();
        container.setVisibility(View.GONE);
    }

    // captures the card shortly after it has been laid out
    private void captureAfterLayout(final LinearLayout parentLL) {
        // new Handler() binds to the calling thread's Looper, and Picasso delivers Target
        // callbacks on the main thread. The 100 ms delay lets the requestLayout calls made in
        // those callbacks take effect before the cache is drawn.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                shareBitmap(captureView(parentLL));
            }
        }, 100);
    }

    /**
     * Builds the same text with no bitmap, so no MediaStore entry is made and the type stays
     * text/plain; the shareTarget lookup still applies to it.
     */
    private Intent buildTextIntent() {
        return buildShareIntent(null);
    }

    /**
     * Composes the share text and attaches the bitmap when it can be stored. It restricts the
     * intent to one app when shareTarget names a known one and a matching package resolves. With
     * hideTitle the text is link, app share text and store link on three lines; otherwise the
     * title comes first, as in "Title\nlink\n…\n…". The subject is the title either way.
     */
    private Intent buildShareIntent(Bitmap finalBitmap) {

        String text;

        if (AppConfig.getInstance(activity).featureConfig.shareSettings.hideTitle) {
            text = story.link + "\n" + Helper.getAppShareText(activity) + "\n" + AppConfig.getInstance(activity).playStoreLink;
        } else {
            text = story.title + "\n" + story.link + "\n" + Helper.getAppShareText(activity) + "\n" + AppConfig.getInstance(activity).playStoreLink;
        }

        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, story.title);

        String type = "text/plain";

        // insertImage adds a new entry to the shared MediaStore images on every call; it answers
        // null when the image could not be stored, and the share then goes out as text.
        String imagePath = finalBitmap == null ? null : MediaStore.Images.Media.insertImage(activity.getContentResolver(), finalBitmap, "", null);
        if (imagePath != null) {

            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(imagePath));
            type = "image/*";
        }

        shareIntent.setType(type);

        // An unknown or invalid keyword, or a target app that does not resolve, returns the intent
        // with no package set.
        if (Helper.isValidString(shareTarget)) {

            if (shareTarget.equalsIgnoreCase("fbShare")) {

                String appPackage = findSharePackage(shareIntent, "com.facebook.katana");
                if (appPackage == null) return shareIntent;
                shareIntent.setPackage(appPackage);
            } else if (shareTarget.equalsIgnoreCase("gmailShare")) {

                String appPackage = findSharePackage(shareIntent, "com.google.android.gm");
                if (appPackage == null) return shareIntent;
                shareIntent.setPackage(appPackage);
            } else if (shareTarget.equalsIgnoreCase("twitterShare")) {

                String appPackage = findSharePackage(shareIntent, "com.twitter.android");
                if (appPackage == null) return shareIntent;
                shareIntent.setPackage(appPackage);
            } else if (shareTarget.equalsIgnoreCase("whatsappShare")) {

                String appPackage = findSharePackage(shareIntent, "com.whatsapp");
                if (appPackage == null) return shareIntent;
                shareIntent.setPackage(appPackage);
            } else {
                return shareIntent;
            }

        } else {
            return shareIntent;
        }

        return shareIntent;
    }
}
