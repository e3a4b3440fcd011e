/*
 * Builds one pager page from a Post held in a field. newInstance stores the post and a style, and
 * onCreateView inflates the page and fills the title, byline, body and image from them. The body
 * shows the post's HTML content as plain trimmed text, or the summary when there is no content.
 * When post is null, as on a page recreated without newInstance, only the bare layout comes back.
 */
package com.ralvotor.whitelabel.FeedActivities;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ralvotor.whitelabel.chittinews.R;
import com.ralvotor.whitelabel.model.Post;
import com.ralvotor.whitelabel.model.config.SectionStyle;
import com.ralvotor.whitelabel.other.helper.Helper;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * One page of the story pager: the post's image, title, byline and body, the title drawn in the
 * section style.
 */
public class PostFragment extends Fragment {

    private Post post;
    private SectionStyle sectionStyle;

    /**
     * items and position say where the post sits in the pager's list; the page shows post alone.
     * The values live only in fields, as in the other pages of the app.
     */
    public static PostFragment newInstance(Post post, ArrayList<Post> items, SectionStyle sectionStyle, int position) {
        PostFragment fragment = new PostFragment();
        fragment.post = post;
        // A missing style is replaced by a default SectionStyle, so onCreateView reads its colour
        // and size without a null check.
        fragment.sectionStyle = sectionStyle != null ? sectionStyle : new SectionStyle();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_post, container, false);
        if (post == null)
            return rootView;

        TextView title = rootView.findViewById(R.id.featuredCellTitle);
        title.setText(post.title);
        // The title's colour and text size come from the section style, so pages of different
        // sections can look different.
        title.setTextColor(Color.parseColor(sectionStyle.titleColor));
        title.setTextSize(sectionStyle.titleTextSize);

        // The byline falls back to the author; the date follows either.
        String byline = Helper.isValidString(post.byline) ? post.byline : post.author;
        // Example: byline "Staff" and date "2h" give "Staff · 2h". With no byline and no author
        // the text is just "2h". With no date the byline or author stands alone.
        if (Helper.isValidString(post.date))
            byline = Helper.isValidString(byline) ? byline + " · " + post.date : post.date;
        ((TextView) rootView.findViewById(R.id.featuredCellDate)).setText(byline);

        ((TextView) rootView.findViewById(R.id.description)).setText(Helper.isValidString(post.content)
                ? Html.fromHtml(post.content).toString().trim() : post.summary);

        ImageView image = rootView.findViewById(R.id.featuredCellImageView);
        // Picasso shows the placeholder until the picture arrives.
        if (Helper.isValidString(post.imageUrl)) {
            Picasso.with(getActivity()).load(post.imageUrl).placeholder(R.drawable.placeholder_default_image).into(image);
        } else {
            // With no image URL the view is GONE, so it takes no space and the title moves up.
            image.setVisibility(View.GONE);
        }
        return rootView;
    }
}
