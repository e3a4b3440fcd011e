/*
 * A Picasso transformation that shrinks the picture to a quarter of each side, blurs it with two
 * separable box passes (rows, then columns) and scales it back to the original size. The per-pixel
 * averaging runs only on the small copy, which holds one sixteenth of the pixels.
 */
package com.ralvotor.whitelabel.other.utilities;

import android.content.Context;
import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/**
 * Blurs a picture for the soft backdrop behind a sharp one: a box blur of the given radius, run on
 * a smaller copy and scaled back up.
 */
public class BlurTransform implements Transformation {

    private static final int SCALE = 4;
    private final int radius;

    public BlurTransform(Context context, int radius) {
        this.radius = radius;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        // Math.max keeps at least one pixel, so a picture narrower than 4 still scales. An 800x600
        // source becomes 200x150.
        int width = Math.max(1, source.getWidth() / SCALE);
        int height = Math.max(1, source.getHeight() / SCALE);
        Bitmap small = Bitmap.createScaledBitmap(source, width, height, true);
        int[] pixels = new int[width * height];
        small.getPixels(pixels, 0, width, 0, 0, width, height);
        // The radius is scaled like the picture and never drops below 1. A radius of 20 gives r =
        // 5, so each output pixel averages up to 11 neighbours per pass.
        int r = Math.max(1, radius / SCALE);
        // A horizontal pass followed by a vertical pass gives the same result as a square box blur
        // of side 2r+1.
        pixels = blurLine(pixels, width, height, r, true);
        pixels = blurLine(pixels, width, height, r, false);
        Bitmap blurred = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        blurred.setPixels(pixels, 0, width, 0, 0, width, height);
        Bitmap result = Bitmap.createScaledBitmap(blurred, source.getWidth(), source.getHeight(), true);
        // createScaledBitmap can return the source itself when the size is unchanged, so only a
        // distinct copy is recycled here. The source is recycled below, as Picasso requires when a
        // transformation returns a new bitmap.
        if (small != source)
            small.recycle();
        if (blurred != result)
            blurred.recycle();
        source.recycle();
        return result;
    }

    /** One pass of a box blur along rows (horizontal) or columns. */
    private static int[] blurLine(int[] in, int width, int height, int r, boolean horizontal) {
        int[] out = new int[in.length];
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < length; i++) {
                int a = 0, red = 0, green = 0, blue = 0, n = 0;
                // The window is clipped at the line ends and n counts only the pixels inside it.
                // Edge pixels therefore average fewer neighbours instead of reading past the line.
                for (int k = Math.max(0, i - r); k <= Math.min(length - 1, i + r); k++) {
                    int c = in[horizontal ? line * width + k : k * width + line];
                    a += c >>> 24;
                    red += (c >> 16) & 0xff;
                    green += (c >> 8) & 0xff;
                    blue += c & 0xff;
                    n++;
                }
                // Each channel is averaged on its own and repacked. The unsigned shift above keeps
                // the alpha sum from going negative.
                out[horizontal ? line * width + i : i * width + line] = (a / n) << 24 | (red / n) << 16 | (green / n) << 8 | (blue / n);
            }
        }
        return out;
    }

    @Override
    public String key() {
        // The key carries the radius, so Picasso caches blurs of different strength separately.
        return "blur" + radius;
    }
}
