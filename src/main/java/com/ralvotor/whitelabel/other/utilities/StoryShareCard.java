/*
 * Builds the same off-screen share card as the post version but from plain strings, captures it as
 * a bitmap and opens the system chooser with it. The constructor inflates the card into the
 * container and fills it. storyType picks a badge drawable and, for breaking news and live-TV
 * promotion, shows both logo slots. When the image URL is valid, the plain image and then a
 * blurred copy are loaded, and whichever way loading ends, the capture is scheduled. shareBitmap
 * stores the bitmap in MediaStore, sends it through a chooser and empties the container.
 */
package com.ralvotor.whitelabel.other.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.ralvotor.whitelabel.chittinews.R;
import com.ralvotor.whitelabel.model.AppConfig;
import com.ralvotor.whitelabel.other.helper.Helper;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.List;

public class StoryShareCard {

    private Activity activity;
    /**
     * storyType must not be null, since setupCard calls equalsIgnoreCase on it.
     */
    private String imageUrl, title, description, link,storyType;
    private LinearLayout container;


    /**
     * Requires an Activity as context (it is cast) and builds and shares the card at once, so
     * construction alone triggers the share.
     */
    public StoryShareCard(Context context, String imageUrl, String title, String description, String link,String type,LinearLayout container) {

        activity = (Activity) context;
        this.container = container;
        this.imageUrl = imageUrl;
        this.title = title;
        this.description = description;
        this.link = link;
        this.storyType = type;
        setupCard();
    }


    private void setupCard() {

        container.setVisibility(View.VISIBLE);

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View convertView = inflater.inflate(R.layout.share_story_layout, null, true);

        container.addView(convertView);

        // Ends INVISIBLE rather than GONE so the card is still measured and laid out and can be
        // drawn into a bitmap without being seen.
        container.setVisibility(View.INVISIBLE);
        TextView title = (TextView) convertView.findViewById(R.id.featuredCellTitle);
        TextView descriptionTV = (TextView) convertView.findViewById(R.id.description);
        CardView cardView = (CardView) convertView.findViewById(R.id.cardLayout);
        final ImageView featuredImage = (ImageView) convertView.findViewById(R.id.featuredCellImageView);
        final ImageView centreImage = (ImageView) convertView.findViewById(R.id.featuredCellCentreImageView);
        ImageView bottomLogoIV = (ImageView) convertView.findViewById(R.id.bottomLogoIV);
        ImageView logoIV = (ImageView) convertView.findViewById(R.id.logoIV);

        Drawable drawable;
        // Only "breaking_news" gets the breaking-news badge; every other type, including
        // "livetv_promotion", gets the live TV one. The badge is used only in the two-type branch
        // below.
        if(storyType.equalsIgnoreCase("breaking_news")){
            drawable = activity.getResources().getDrawable(R.drawable.breakingnews);
        }else{
            drawable = activity.getResources().getDrawable(R.drawable.live_tv);
        }


        String logo = AppConfig.getInstance(activity).bannerLogo;
        String shareStoryLogo = activity.getResources().getString(R.string.share_card_logo);

        RelativeLayout topRel = (RelativeLayout) convertView.findViewById(R.id.topBannerRL);
        final LinearLayout parentLL = (LinearLayout) convertView.findViewById(R.id.parentLL);

        // For these two types both logo slots are shown. The banner logo goes into one slot and
        // the type drawable into the other, chosen by share_card_logo. Without a banner logo, the
        // slot keeps its placeholder.
        if(storyType.equalsIgnoreCase("breaking_news") || storyType.equalsIgnoreCase("livetv_promotion")){
            topRel.setVisibility(View.VISIBLE);
            bottomLogoIV.setVisibility(View.VISIBLE);
            if (shareStoryLogo.equalsIgnoreCase("1")) {
                Picasso.with(activity).load(TextUtils.isEmpty(logo) ? null : logo).placeholder(R.drawable.splash_text).into(logoIV);
                bottomLogoIV.setImageDrawable(drawable);
            } else {
                Picasso.with(activity).load(TextUtils.isEmpty(logo) ? null : logo).placeholder(R.drawable.splash_text).into(bottomLogoIV);
                logoIV.setImageDrawable(drawable);
            }
        }else{
            if (logo != null && !TextUtils.isEmpty(logo)) {
                Picasso.with(activity).load(logo).placeholder(R.drawable.splash_text).into(logoIV);
                Picasso.with(activity).load(logo).placeholder(R.drawable.splash_text).into(bottomLogoIV);
            }

            if (shareStoryLogo.equalsIgnoreCase("1")) {
                topRel.setVisibility(View.VISIBLE);
                bottomLogoIV.setVisibility(View.GONE);
            } else {
                topRel.setVisibility(View.GONE);
                bottomLogoIV.setVisibility(View.VISIBLE);
            }

        }


        if (description != null && !description.isEmpty()) {
            descriptionTV.setVisibility(View.VISIBLE);
            descriptionTV.setText(description);
        } else {
            descriptionTV.setVisibility(View.GONE);
        }

        title.setText(this.title);


        // With no valid URL both image views are hidden and the card is captured with text and
        // logos only.
        if (Helper.isValidString(imageUrl)) {

            try {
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

                        // About three quarters of the screen width, for example about 810 pixels
                        // on a 1080-pixel-wide screen. Here the height goes on featuredImage, and
                        // the card view wraps its content; a zero result makes featuredImage fill
                        // its parent instead.
                        double desiredImageHeight = (desiredHeightInPixels / fourthirdsWidthInPixels) * deviceWidth;
                        if (desiredImageHeight != 0) {
                            featuredImage.getLayoutParams().height = (int) desiredImageHeight;
                            featuredImage.requestLayout();

                            cardView.getLayoutParams().height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                            cardView.requestLayout();
                        } else {
                            featuredImage.getLayoutParams().height = RelativeLayout.LayoutParams.MATCH_PARENT;
                            featuredImage.requestLayout();
                        }
                        //image height adjustment

                        try {
                            // Second load of the same URL, with the placeholder transform and then
                            // the blur applied in list order. Its callbacks, or the catch below if
                            // starting it throws, schedule the capture.
                            List<Transformation> transformations = new ArrayList<>();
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
                                            // The shadow shows under the centre image while the
                                            // blurred copy loads.
                                            featuredImage.setImageResource(R.drawable.bg_shadow_s);
                                        }
                                    });
                        } catch (Exception e) {
                            e.printStackTrace();
                            featuredImage.setImageResource(R.drawable.bg_shadow_s);

                            captureAfterLayout(parentLL);
                        }
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {
                        // Centre image failed: the placeholder is shown and the card is captured
                        // without starting the blurred load.
                        centreImage.setImageResource(R.drawable.placeholder_default_image);

                        captureAfterLayout(parentLL);

                    }

                    // Shows the placeholder; the capture waits until the load succeeds or fails.
                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                        centreImage.setImageResource(R.drawable.placeholder_default_image);
                    }
                });
                // The capture is left to the callbacks; only if starting the load throws does
                // control fall through to the capture below.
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
     * The text is link, app share text and store link, each on its own line, with the title first
     * unless hideTitle is set. When the bitmap is null, no image is stored and the intent stays
     * text/plain.
     */
    private void shareBitmap(Bitmap finalBitmap) {

        String text;

        if (AppConfig.getInstance(activity).featureConfig.shareSettings.hideTitle) {
            text = link + "\n" + Helper.getAppShareText(activity) + "\n" + AppConfig.getInstance(activity).playStoreLink;
        } else {
            text = title + "\n" + link + "\n" + Helper.getAppShareText(activity) + "\n" + AppConfig.getInstance(activity).playStoreLink;
        }

        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);

        String type = "text/plain";

        // insertImage adds a new MediaStore image on every share; it answers null when the image
        // could not be stored, and the share then goes out as text.
        String imagePath = finalBitmap == null ? null : MediaStore.Images.Media.insertImage(activity.getContentResolver(), finalBitmap, "", null);
        if (imagePath != null) {

            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(imagePath));
            type = "image/*";
        }

        shareIntent.setType(type);
        // Goes through a chooser every time; unlike the post card, no app package is targeted.
        activity.startActivity(Intent.createChooser(shareIntent, "Share image via..."));
        // Removed right after the chooser starts, since the bitmap has already been captured.
        container.removeAllViews();
        container.setVisibility(View.GONE);
    }

    // captures the card shortly after it has been laid out
    private void captureAfterLayout(final LinearLayout parentLL) {
        // Handler bound to the calling thread's Looper; the 100 ms delay lets pending
        // requestLayout calls apply before the view is drawn.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                shareBitmap(captureView(parentLL));
            }
        }, 100);
    }

    /**
     * Copies the drawing cache into a new bitmap before turning the cache off. When no cache can
     * be made, the exception is caught and null is returned, which makes shareBitmap send text
     * only.
     */
    public Bitmap captureView(View view) {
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

}
