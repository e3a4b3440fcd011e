/*
 * One holder type serves every feed row: the constructor looks up every id any row layout might
 * carry and keeps the results in public fields. The feed's binding code reads and fills these
 * fields directly. The holder keeps no state beyond these view references, so which fields are
 * usable depends only on the layout inflated for the row type. Binders must therefore null-check
 * views that only some layouts carry. Several field names differ from their ids; the comments
 * below pair them.
 */
package com.ralvotor.whitelabel.FeedActivities.holders;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvotor.whitelabel.FeedActivities.SectionCarouselLayout;
import com.ralvotor.whitelabel.FeedActivities.SectionCarouselMyFeedLayout;
import com.ralvotor.whitelabel.FeedActivities.SectionHorizontalLayout;
import com.ralvotor.whitelabel.chittinews.R;
import com.ralvotor.whitelabel.customviews.ShadowLayout;

import pl.bclogic.pulsator4droid.library.PulsatorLayout;

/**
 * One row of the feed list. Every view the row types use is looked up by id; the views a row's
 * layout lacks stay null.
 */
public class FeedViewHolder extends RecyclerView.ViewHolder {

    // cards
    public CardView cardView;
    /**
     * imageView is featuredCellImageView, foregroundImageView is featuredCellCentreImageView,
     * mediaIcon is playImage, bookmarkIcon is bookmarkIV and shareIcon is shareIV.
     */
    public ImageView imageView, foregroundImageView, mediaIcon, bookmarkIcon, shareIcon;
    /**
     * title is featuredCellTitle, category is categoryButton and timestamp is featuredCellDate.
     */
    public TextView title, description, category, author, timestamp, listMarker, actionButton;
    /**
     * divider is separator, liveBadge is liveCardLayout, bookmarkButton is bookmarkLL and
     * shareButton is shareLL.
     */
    public View divider, liveBadge, imageContainer, actionBar, bookmarkButton, shareButton;
    /**
     * The pulsing live mark, from livePulsatorTop.
     */
    public PulsatorLayout liveIndicator;
    /**
     * The card's header toolbar, from toolbar_menu.
     */
    public Toolbar cardHeader;
    // section header
    public View headerContainer, headerSpacer, headerExtra, headerContent;
    /**
     * headerTitle is sectionName and headerMoreText is moreTV, the same ids the section row views
     * fill in their bind. headerMoreButton is moreButton.
     */
    public TextView headerTitle, headerMoreText, headerMoreButton;
    // movie review
    public TextView movieTitle, movieGenre, movieDirector, movieCast, movieRating, movieReleaseDate;
    public View movieBackground, movieContainer;
    public ShadowLayout posterShadow, detailsShadow;
    public ImageView posterImage;
    // image rows and ad containers
    public ImageView leftImage, rightImage;
    /**
     * Both fields end up holding the same view.
     */
    public LinearLayout topAdContainer, bannerAdContainer;
    // section rows
    public SectionCarouselLayout newsCarousel, zoomCarousel;
    public SectionCarouselMyFeedLayout myFeedCarousel;
    public SectionHorizontalLayout horizontalSection;

    public FeedViewHolder(Activity activity, View itemView, int viewType) {
        super(itemView);
        // The generic findViewById casts to each field's type, so an id that exists in a layout
        // with another view class throws when the holder is built.
        cardView = itemView.findViewById(R.id.cardLayout);
        imageView = itemView.findViewById(R.id.featuredCellImageView);
        foregroundImageView = itemView.findViewById(R.id.featuredCellCentreImageView);
        mediaIcon = itemView.findViewById(R.id.playImage);
        bookmarkIcon = itemView.findViewById(R.id.bookmarkIV);
        shareIcon = itemView.findViewById(R.id.shareIV);
        title = itemView.findViewById(R.id.featuredCellTitle);
        description = itemView.findViewById(R.id.description);
        category = itemView.findViewById(R.id.categoryButton);
        author = itemView.findViewById(R.id.author);
        timestamp = itemView.findViewById(R.id.featuredCellDate);
        listMarker = itemView.findViewById(R.id.listMarker);
        divider = itemView.findViewById(R.id.separator);
        liveBadge = itemView.findViewById(R.id.liveCardLayout);
        imageContainer = itemView.findViewById(R.id.imageContainer);
        actionBar = itemView.findViewById(R.id.actionBar);
        bookmarkButton = itemView.findViewById(R.id.bookmarkLL);
        shareButton = itemView.findViewById(R.id.shareLL);
        liveIndicator = itemView.findViewById(R.id.livePulsatorTop);
        cardHeader = itemView.findViewById(R.id.toolbar_menu);
        headerContainer = itemView.findViewById(R.id.sectionHeader);
        headerSpacer = itemView.findViewById(R.id.headerSpacer);
        headerExtra = itemView.findViewById(R.id.headerExtra);
        headerContent = itemView.findViewById(R.id.headerContent);
        headerTitle = itemView.findViewById(R.id.sectionName);
        headerMoreText = itemView.findViewById(R.id.moreTV);
        headerMoreButton = itemView.findViewById(R.id.moreButton);
        movieTitle = itemView.findViewById(R.id.movieTitle);
        movieGenre = itemView.findViewById(R.id.movieGenre);
        movieDirector = itemView.findViewById(R.id.movieDirector);
        movieCast = itemView.findViewById(R.id.movieCast);
        movieRating = itemView.findViewById(R.id.movieRating);
        movieReleaseDate = itemView.findViewById(R.id.movieReleaseDate);
        movieBackground = itemView.findViewById(R.id.movieBackground);
        movieContainer = itemView.findViewById(R.id.movieContainer);
        posterShadow = itemView.findViewById(R.id.posterShadow);
        detailsShadow = itemView.findViewById(R.id.detailsShadow);
        posterImage = itemView.findViewById(R.id.posterImage);
        leftImage = itemView.findViewById(R.id.leftImage);
        rightImage = itemView.findViewById(R.id.rightImage);
        // The footer layout holds one ad container, which serves the top and the listing banner.
        topAdContainer = itemView.findViewById(R.id.linearLayout);
        // Both fields point at one view, so anything added through either ends up in the same
        // container.
        bannerAdContainer = topAdContainer;
        newsCarousel = itemView.findViewById(R.id.newsCarousel);
        zoomCarousel = itemView.findViewById(R.id.zoomCarousel);
        myFeedCarousel = itemView.findViewById(R.id.myFeedCarousel);
        horizontalSection = itemView.findViewById(R.id.horizontalSection);
    }
}
