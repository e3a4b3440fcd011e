/*
 * onCreate reads the "post" and "pos" extras and the ListUtils gallery list. It fills photos with
 * either the whole gallery or the single post, then opens a pager on pos. The PagerAdapter makes a
 * plain ImageView per page, loads its URL with Picasso, and uses the view itself as the page key.
 * The view is added in instantiateItem and removed in destroyItem.
 */
package com.ralvotor.whitelabel.NewPhotoGallery;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ralvotor.whitelabel.FeedActivities.ListUtils;
import com.ralvotor.whitelabel.chittinews.R;
import com.ralvotor.whitelabel.commonActivites.BaseActivity;
import com.ralvotor.whitelabel.model.Post;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Shows the "post" extra's picture full screen under the "title" extra. When the sender handed a
 * gallery list through ListUtils and "pos" is that post's place in it, the pictures of the whole
 * list can be swiped, starting there.
 */
public class PhotoGalleryActivity extends BaseActivity {

    /**
     * Filled once in onCreate before the adapter is set and never changed after, so getCount stays
     * constant.
     */
    ArrayList<Post> photos = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_gallery);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(getIntent().getStringExtra("title"));

        Post post = getIntent().getParcelableExtra("post");
        // With no "pos" extra the start is 0.
        int pos = getIntent().getIntExtra("pos", 0);
        ArrayList<Post> gallery = ListUtils.getGalleryPosts();
        // A list left by an earlier screen does not hold this post at pos, and is not shown.
        if (gallery != null && pos >= 0 && pos < gallery.size() && gallery.get(pos).equals(post)) {
            // Example: a gallery of 5 with the post at index 2 gives 5 swipeable pages, opening on
            // the third.
            photos.addAll(gallery);
        } else {
            photos.add(post);
            // A single page lives at index 0, so pos is reset to keep setCurrentItem in range.
            pos = 0;
        }

        ViewPager pager = findViewById(R.id.pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return photos.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                // Pages are keyed by their own view, as instantiateItem returns the view.
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                ImageView image = new ImageView(PhotoGalleryActivity.this);
                // FIT_CENTER keeps the whole picture inside the page and preserves its
                // proportions.
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                String url = photos.get(position).imageUrl;
                // With an empty URL nothing is loaded and the page stays blank.
                if (!url.isEmpty())
                    Picasso.with(PhotoGalleryActivity.this).load(url).placeholder(R.drawable.placeholder_default_image).into(image);
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        // Jumps to the start page without a scroll animation.
        pager.setCurrentItem(pos, false);
    }
}
