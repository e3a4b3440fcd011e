/*
 * A Picasso transformation that draws a drawable resource, loaded through the same Picasso
 * instance, over a mutable copy of the picture at about a quarter opacity.
 */
package com.ralvotor.whitelabel.other.utilities;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

/**
 * Lays a drawable (a noise texture or the placeholder picture) over a picture, stretched to its
 * size, before the picture is blurred. Without the drawable the picture is kept as it is.
 */
public class PlaceholderTransform implements Transformation {

    private final Picasso picasso;
    private final int drawableRes;

    public PlaceholderTransform(Picasso picasso, int drawableRes) {
        this.picasso = picasso;
        this.drawableRes = drawableRes;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        Bitmap overlay;
        try {
            // Transformations run on Picasso's worker thread, where a synchronous load is allowed.
            overlay = picasso.load(drawableRes).get();
        } catch (Exception e) {
            overlay = null;
        }
        // If the resource cannot be loaded, the source is returned unchanged and is not recycled.
        // Picasso allows this when the bitmap is returned as is.
        if (overlay == null)
            return source;
        // The copy must be mutable because a Canvas can only draw on a mutable bitmap. The source
        // is recycled after the drawing because a new bitmap is returned.
        Bitmap result = source.copy(Bitmap.Config.ARGB_8888, true);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        // An alpha of 64 out of 255 lets about a quarter of the overlay show through.
        paint.setAlpha(64);
        // A null source rectangle takes the whole overlay, stretched to fill the picture whatever
        // its aspect ratio.
        new Canvas(result).drawBitmap(overlay, null, new Rect(0, 0, result.getWidth(), result.getHeight()), paint);
        source.recycle();
        return result;
    }

    @Override
    public String key() {
        // The key carries the resource id, so Picasso caches results with different overlays
        // separately.
        return "overlay" + drawableRes;
    }
}
