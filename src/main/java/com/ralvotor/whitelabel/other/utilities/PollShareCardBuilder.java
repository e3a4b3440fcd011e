/*
 * Renders a poll into an off-screen card, turns the card into a bitmap and opens a share sheet for
 * it. The constructor does everything: inflateCard adds the card to the container as invisible,
 * fills the question, banner, image and options, then waits for the options list to lay out. That
 * layout pass stretches the thumb and fires renderCallback; captureLayoutThenShare then snapshots
 * the parent layout 500 ms later. shareBitmap builds an image intent and a text intent, hands both
 * to ShareBuilder and empties the container. renderCallback is nulled after it runs and the layout
 * listener removes itself, so one builder shares at most once.
 */
package com.ralvotor.whitelabel.other.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvotor.whitelabel.CustomShare.ShareBuilder;
import com.ralvotor.whitelabel.chittinews.R;
import com.ralvotor.whitelabel.customviews.TopCropImageView;
import com.ralvotor.whitelabel.model.AppConfig;
import com.ralvotor.whitelabel.other.Textviews.PollBoldTextView;
import com.ralvotor.whitelabel.other.helper.Helper;
import com.ralvotor.whitelabel.polls.PollItem;
import com.ralvotor.whitelabel.polls.PollOptionContract;
import com.ralvotor.whitelabel.polls.PollOptionItem;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.List;

public class PollShareCardBuilder {
    private PollItem poll;
    private LinearLayout container;
    private boolean hasImageOption = false;
    private PollOptionContract.OptionSelectListener optionSelectListener;
    private PollOptionContract optionsAdapter;
    private View cardRootView;
    private RenderCallback renderCallback;
    private int selectedPosition;
    private ArrayList<PollOptionItem> pollOptions;
    private Activity activity;
    private String shareTarget;
    /**
     * The context is cast to Activity, so any other kind of context throws ClassCastException
     * here. Building and sharing start as soon as the object exists.
     */
    public PollShareCardBuilder(Context context, PollItem poll, LinearLayout container,ArrayList<PollOptionItem> pollOptions){
        this.activity = (Activity) context;
        this.poll = poll;
        this.container = container;
        this.pollOptions = pollOptions;
        inflateCard();
    }



    /**
     * Returns the first package that can handle the intent and whose lowercased name contains
     * toSearch. Returns null when none does or when the lookup throws. The match is by substring,
     * so "com.whatsapp" also matches a longer package name that begins with it.
     */
    private String findSharePackage(Intent sharingIntent , String toSearch)
    {
        try {
            List<ResolveInfo> resInfos = activity.getPackageManager().queryIntentActivities(sharingIntent, 0);
            if (!resInfos.isEmpty()) {
                for (ResolveInfo info : resInfos) {
                    String appPkg = info.activityInfo.packageName;
                    if (appPkg.toLowerCase().contains(toSearch))
                        return appPkg;
                }
            }
        }catch (Exception e){
            return null;
        }
        return null;
    }


    private  void inflateCard(){
        // The container is made visible to add the card, then set INVISIBLE. Unlike GONE, an
        // invisible view is still measured and laid out, so the card gets real sizes for the
        // capture while staying hidden.
        container.setVisibility(View.VISIBLE);
        LayoutInflater mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        cardRootView = mInflater.inflate(R.layout.poll_share_card_layout, null, true);
        cardRootView.setBackgroundColor(Color.parseColor("#ffffff"));
        container.addView(cardRootView);
        container.setVisibility(View.INVISIBLE);

        final RelativeLayout parentLayout = cardRootView.findViewById(R.id.pollParentLL);
        RelativeLayout topBannerLayout = cardRootView.findViewById(R.id.topBannerRL);
        RelativeLayout bannerLayout  = cardRootView.findViewById(R.id.bannerRL);
        ImageView bottomLogoIV = cardRootView.findViewById(R.id.bottomLogoIV);

        // The string resource picks the logo placement. "1" with a poll image shows bannerRL, "1"
        // without one shows topBannerRL, and "0" shows the bottom logo. Any other value keeps the
        // layout's own visibilities.
        String shareCardLogo = activity.getResources().getString(R.string.share_card_logo);
        if(shareCardLogo.equalsIgnoreCase("1") && Helper.isValidString(poll.getImageUrl())){
            bannerLayout.setVisibility(View.VISIBLE);
            bottomLogoIV.setVisibility(View.GONE);
            topBannerLayout.setVisibility(View.GONE);
        }else if(shareCardLogo.equalsIgnoreCase("1") && !Helper.isValidString(poll.getImageUrl())){
            bannerLayout.setVisibility(View.GONE);
            bottomLogoIV.setVisibility(View.GONE);
            topBannerLayout.setVisibility(View.VISIBLE);
        }
        else if(shareCardLogo.equalsIgnoreCase("0")){
            bannerLayout.setVisibility(View.GONE);
            topBannerLayout.setVisibility(View.GONE);
            bottomLogoIV.setVisibility(View.VISIBLE);
        }

        // Ends true as soon as one option has an image URL; it is false when none has one or the
        // list is empty.
        for (int i = 0; i < poll.options.size(); i++) {
            if( Helper.isValidString(poll.options.get(i).getImageUrl())){
                hasImageOption = true;
                break;
            }else{
                hasImageOption = false;
            }
        }

        PollBoldTextView questionTV = cardRootView.findViewById(R.id.questionTV);
        PollBoldTextView questionBottomTV = cardRootView.findViewById(R.id.questionBottomTV);

        // With a poll image the title goes below it; otherwise it goes at the top.
        if(Helper.isValidString(poll.getImageUrl())){
            questionBottomTV.setVisibility(View.VISIBLE);
            questionBottomTV.setText(poll.getTitle());
        }else{
            questionTV.setVisibility(View.VISIBLE);
            questionTV.setText(poll.getTitle());
        }


        final CardView cardLayout = cardRootView.findViewById(R.id.cardLayout);

        View logoLayout = cardRootView.findViewById(R.id.logosLL);
        logoLayout.setVisibility(View.VISIBLE);

        final TopCropImageView questionImage = cardRootView.findViewById(R.id.questionIV);
        if(Helper.isValidString(poll.getImageUrl())){
            cardLayout.setVisibility(View.VISIBLE);
            Picasso.with(activity)
                    .load(poll.getImageUrl())
                    .placeholder(R.drawable.placeholder_default_image)
                    .into(new Target(){
                        // Picasso holds a target only weakly; the card's view keeps this one until it is called.
                        { questionImage.setTag(this); }

                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                            questionImage.setImageBitmap(bitmap);
                            DisplayMetrics metrics = Helper.getDisplayMetrics(activity);
                            int widthPixels = metrics.widthPixels;
                            double imageHeightPx;
                            // The image box always uses a 4:3 shape here, independent of any
                            // section style. Example: if dpToPx gives 12 and 9 on a 1080-pixel
                            // screen, the image and card become 1080 × 9/12 = 810 pixels tall.
                            String scrAspectRatio = "4,3";
                            String[] ratio = scrAspectRatio.split(",");
                            double divideHeightBy = Helper.dpToPx(activity,Float.parseFloat(ratio[1]));
                            double divideWidthBy = Helper.dpToPx(activity,Float.parseFloat(ratio[0]));

                            imageHeightPx = (widthPixels) * (divideHeightBy / divideWidthBy);

                            if(imageHeightPx != 0) {
                                questionImage.getLayoutParams().height = (int) imageHeightPx;
                                questionImage.requestLayout();
                                cardLayout.getLayoutParams().height = (int) imageHeightPx;
                                cardLayout.requestLayout();
                            }else{
                                questionImage.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                                questionImage.requestLayout();
                            }
                        }

                        // A failed load changes nothing on the card.
                        @Override
                        public void onBitmapFailed(Drawable errorDrawable) {

                        }

                        // The placeholder is handed here and ignored, so the image view stays
                        // empty until the bitmap arrives.
                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {

                        }
                    });
        }else{
            cardLayout.setVisibility(View.GONE);
        }

        // Defaults to one visible option, and "all" shows every option. Any other value must be an
        // integer, or parseInt throws NumberFormatException out of the constructor.
        int optionsToShow = 1;
        if(Helper.isValidString(poll.getVisibleOptionCount())){
            if(poll.getVisibleOptionCount().equalsIgnoreCase("all")){
                optionsToShow = poll.options.size();
            }else{
                optionsToShow = Integer.parseInt(poll.getVisibleOptionCount());
            }
        }


        ImageView thumbIV = cardRootView.findViewById(R.id.thumbIV);
        final RecyclerView optionsList = cardRootView.findViewById(R.id.optionsRV);

        optionsList.setLayoutManager(new LinearLayoutManager(activity));
        optionsAdapter = new PollOptionContract(activity, poll.options, hasImageOption, optionsToShow, optionSelectListener,null, poll.getId(),pollOptions,selectedPosition,poll.getPollType(),"share_card");

        optionsList.setAdapter(optionsAdapter);



        // The thumb is stretched to the options list height before capture so both columns match
        // in the image.
        // Once the options list is laid out, match the thumb height and capture the card
        optionsList.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                thumbIV.getLayoutParams().height = optionsList.getHeight();
                thumbIV.requestLayout();

                if (renderCallback != null) {
                    renderCallback.onRendered();
                }
                // Removed after the first pass, so later layouts neither resize the thumb again
                // nor call the callback.
                optionsList.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });


        // Assigned after the listener is registered but before the first layout pass, which can
        // only run once this main-thread call returns.
        renderCallback = new RenderCallback() {
            @Override
            public void onRendered() {
                captureLayoutThenShare(parentLayout);
                // Cleared so that any later call finds nothing to run.
                renderCallback = null;
            }
        };
    }





    private void shareBitmap(Bitmap bitmap){

        Intent textIntent = buildTextShareIntent();
        Intent imageIntent = buildShareIntent(bitmap);
        // Twitter gets the text-only intent, every other target the image intent
        new ShareBuilder(activity).setIntent(imageIntent).addTargetIntent(textIntent, "com.twitter.android").share();

        // The card is removed right after the share starts, since the bitmap already holds its
        // image.
        container.removeAllViews();
        container.setVisibility(View.GONE);
    }



    private void captureLayoutThenShare(final RelativeLayout parent){

        // A Handler made without a looper posts to the calling thread's looper, here the main
        // thread that ran the layout callback.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                int heightOfView  = parent.getHeight();

                Log.i("parent-height", "height - " + heightOfView);

                // Captures after a 500 ms pause so that layout and image loads pending at the
                // first layout pass can settle; anything arriving later is not in the picture.
                shareBitmap(viewToBitmap(parent));

            }
        }, 500);

    }



    /**
     * Same text, subject and target handling as the image intent, but typed text/plain with no
     * stream.
     */
    private Intent buildTextShareIntent(){
        return buildShareIntent(null);
    }


    private Intent buildShareIntent(Bitmap bitmap){
       // The text body is the app's share text and the Play Store link on two lines, and the poll
       // title goes in as the subject.
       String share_meta = Helper.getAppShareText(activity);
       String url = AppConfig.getInstance(activity).playStoreLink;
       String textShare = share_meta+"\n"+url;
       Intent intentShare = new Intent(Intent.ACTION_SEND);
       intentShare.putExtra(Intent.EXTRA_TEXT, textShare);
       intentShare.putExtra(Intent.EXTRA_SUBJECT, poll.getTitle());

        // insertImage answers null when the image could not be stored; the share then goes out as text.
        String imagePath = bitmap == null ? null : MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap, "", null);
        if(imagePath != null){
            Uri bmpUri = Uri.parse(imagePath);
            intentShare.putExtra(Intent.EXTRA_STREAM, bmpUri);
            intentShare.setType("image/*");
        }else{
            intentShare.setType("text/plain");
        }

        // A known shareTarget pins the intent to the first matching installed package. If no
        // package matches or the target is unknown, the intent stays open for any app.
        if(Helper.isValidString(shareTarget)) {
            String resolvedPackage = null;
            if (shareTarget.equalsIgnoreCase("fbShare")) {
                resolvedPackage = findSharePackage(intentShare, "com.facebook.katana");
                if (resolvedPackage != null) {
                    intentShare.setPackage(resolvedPackage);
                }

            } else if (shareTarget.equalsIgnoreCase("whatsappShare")) {
                resolvedPackage = findSharePackage(intentShare, "com.whatsapp");
                if (resolvedPackage != null) {
                    intentShare.setPackage(resolvedPackage);
                }

            } else if (shareTarget.equalsIgnoreCase("gmailShare")) {
                resolvedPackage = findSharePackage(intentShare, "com.google.android.gm");
                if (resolvedPackage != null) {
                    intentShare.setPackage(resolvedPackage);
                }

            } else if (shareTarget.equalsIgnoreCase("twitterShare")) {
                resolvedPackage = findSharePackage(intentShare, "com.twitter.android");
                if (resolvedPackage != null) {
                    intentShare.setPackage(resolvedPackage);
                }

            }
        }
       return intentShare;
    }

    /**
     * Draws the view at its current size into a new ARGB_8888 bitmap. A view with zero width or
     * height makes createBitmap throw IllegalArgumentException.
     */
    public Bitmap viewToBitmap(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Lays the view out again at the origin so it draws from the bitmap's top-left corner.
        view.layout(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // Sets a white background on the live view itself, so transparent parts come out white in
        // the shared image.
        view.setBackgroundColor(Color.parseColor("#ffffff"));
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Fired once by the layout listener after the options list has been laid out.
     */
    public interface RenderCallback {
        void onRendered();
    }
}
