/*
 * Picks a BitmapFactory sample size for decoding an image close to a requested size.
 */
package com.telneza.sticker.maker.createstickers.storage;

import android.graphics.BitmapFactory;

public class BitmapSampler {

    /**
     * Keeps doubling the factor while both halved dimensions still reach the target. The result is
     * the largest power of two that leaves both sides at least the requested size, so a 1000x400
     * image with a 200x200 target gives 2.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }
}
