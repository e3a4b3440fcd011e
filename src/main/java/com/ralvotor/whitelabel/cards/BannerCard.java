/*
 * Binds one banner row from a list of sections. It takes the item at the given position, applies
 * that item's margins and minimum height, and then shows either an image loaded with Picasso or a
 * web view that loads the section's web URL. If the section has neither, the whole row is hidden.
 * Taps on the container or the card open the stored url, and links followed inside the web view
 * open in WebViewActivity. The nested WebViewClient hides the progress bar when a page finishes or
 * fails. bind is the only public entry, and the view it gets must hold every id that bindViews
 * looks up.
 */
package com.ralvotor.whitelabel.cards;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;

import com.ralvotor.whitelabel.chittinews.R;
import com.ralvotor.whitelabel.commonActivites.WebViewActivity;
import com.ralvotor.whitelabel.model.sections.BannerSection;
import com.ralvotor.whitelabel.model.LinkedFeedItem;
import com.ralvotor.whitelabel.model.Section;
import com.ralvotor.whitelabel.other.helper.Helper;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class BannerCard  {
    private CardView cardView;
    ProgressBar progressBar;
    private WebView webView;
    private ImageView bannerImage;
    private RelativeLayout container;
    private BannerSection headerSection;
    private LinearLayout parentLayout;
    private Context context;
    /**
     * Starts empty and is replaced only when the section has a non-empty webUrl; openUrl uses
     * whatever value it holds when tapped.
     */
    private String url = "";
    private ArrayList<Section> items;

    public BannerCard() {
    }

    public BannerCard(Context context) {
        this.context = context;
    }


    /**
     * Helper.shouldOpenInBrowser chooses the route: true sends an ACTION_VIEW intent to whichever
     * app handles the URI, otherwise the URL goes to WebViewActivity as the "url" extra.
     */
    private void openUrl() {
       if (Helper.shouldOpenInBrowser(url)){
           context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
       }else {
           context.startActivity(new Intent(context, WebViewActivity.class).putExtra("url", url));
       }
    }

    /**
     * Acts only for a BannerSection. margins are read as left, top, right, bottom in setMargins
     * order and cast to int. The same margins go to container, whose params are cast as
     * LinearLayout params, and to cardView, whose params are cast as RelativeLayout params.
     */
    private void applyMargins(int position) {
        Section item = items.get(position);
        LinkedFeedItem platformItem = null;
        if (item instanceof BannerSection) {
            platformItem = (BannerSection) item;
        }

            if (platformItem != null) {
                ViewGroup.LayoutParams params = container.getLayoutParams();
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) params;
                layoutParams.setMargins(
                        (int) platformItem.margins[0],
                        (int) platformItem.margins[1],
                        (int) platformItem.margins[2],
                        (int) platformItem.margins[3]);
                int minimumHeight = 0;
                // getMinimumHeight is only available above ICE_CREAM_SANDWICH_MR1, so older
                // devices keep a minimum of 0.
                if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
                    minimumHeight = container.getMinimumHeight();
                int viewHeight = minimumHeight;
                // The height is the larger of the two values: a minimum of 120 with minHeight 200
                // gives 200, while minHeight 80 gives 120.
                if (platformItem.minHeight > viewHeight)
                    viewHeight = platformItem.minHeight;


 layoutParams.height= viewHeight;

                RelativeLayout.LayoutParams cardParams = (RelativeLayout.LayoutParams) cardView.getLayoutParams();
                cardParams.setMargins(
                        (int) platformItem.margins[0],
                        (int) platformItem.margins[1],
                        (int) platformItem.margins[2],
                        (int) platformItem.margins[3]);
            }
    }

    /**
     * bind uses every field set here without null checks, so each id must exist in the inflated
     * view.
     */
    private void bindViews(View view) {
        this.progressBar = view.findViewById(R.id.progress_bar);
        this.webView = view.findViewById(R.id.web_view);
        this.bannerImage = view.findViewById(R.id.bannerIV);
        this.container = view.findViewById(R.id.relativeLayout);
        this.parentLayout = view.findViewById(R.id.parentLL);
        this.cardView = view.findViewById(R.id.card_view);


    }

    /**
     * bindViews must run before applyMargins, which reads container and cardView. position must be
     * a valid index into sections.
     */
    public void bind(View view, int position, ArrayList<Section> sections) {
        bindViews(view);
        this.items = sections;
        applyMargins(position);
        // Stays visible until BannerWebViewClient reports that a page finished or failed.
        progressBar.setVisibility(View.VISIBLE);
        webView.setWebViewClient(new BannerWebViewClient());
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setJavaScriptEnabled(true);
        // swallow move events so the banner web view does not scroll
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_MOVE returns true and is consumed; down and up return false, so taps
                // still reach the web view.
                return event.getAction() == MotionEvent.ACTION_MOVE;
            }
        });
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        Section item = sections.get(position);
        if (item instanceof BannerSection) {
            this.headerSection = (BannerSection) item;
        }
        // Chooses between the image path and the web path using the banner section's URLs.
        if (headerSection != null) {

            // binding web url
            if (headerSection.webUrl != null && !TextUtils.isEmpty(headerSection.webUrl) ) {
                url = headerSection.webUrl;
            }

            parentLayout.setVisibility(View.VISIBLE);
            // The image path needs a non-empty imageUrl that URLUtil.isValidUrl accepts; it hides
            // both the web view and the card, so only the image remains in the container.
            if (headerSection.imageUrl != null && !TextUtils.isEmpty(headerSection.imageUrl) && URLUtil.isValidUrl(headerSection.imageUrl)) {
                bannerImage.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
               Picasso.with(context).load(headerSection.imageUrl).into(bannerImage);
                cardView.setVisibility(View.GONE);
            } else {
                cardView.setVisibility(View.VISIBLE);
                bannerImage.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);

              // With no imageUrl and no webUrl there is nothing to show, so parentLayout is hidden
              // and the row collapses.
              if (headerSection.webUrl != null && !TextUtils.isEmpty(headerSection.webUrl) ) {
               webView.loadUrl(headerSection.webUrl);
              }else {
                  parentLayout.setVisibility(View.GONE);
              }
            }


        }



        // Both clickable surfaces route to openUrl, so a tap opens the same stored url either way.
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            openUrl();
            }
        });

        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
           openUrl();
            }
        });
    }

    /**
     * Hides the progress bar on finish or error; the error overload taking WebResourceRequest is
     * called by the platform from API 23 on.
     */
    private class BannerWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Intent i = new Intent(context, WebViewActivity.class);
            i.putExtra("url", url);
            context.startActivity(i);
            return true;
        }
    }
}
