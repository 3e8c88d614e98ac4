// Stand-in for the image loader library's BitmapDecodeUtils: reads an image's bounds and picks a
// power-of-two sample size for the requested size, then decodes with those options.
package com.image.loader.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

public class BitmapDecodeUtils {

    /**
     * Reads the bounds (and mime type) from the stream, which it consumes, and returns options
     * ready for the real decode: the largest power-of-two sample size that keeps both sides at
     * least the requested width and height (no sampling when either is 0 or less).
     */
    public BitmapFactory.Options prepareOptions(InputStream in, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(in, null, options);
        int sampleSize = 1;
        if (width > 0 && height > 0) {
            while (options.outWidth / (sampleSize * 2) >= width
                    && options.outHeight / (sampleSize * 2) >= height) {
                sampleSize *= 2;
            }
        }
        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;
        return options;
    }

    public static Bitmap decodeBitmap(InputStream in, BitmapFactory.Options options) {
        return BitmapFactory.decodeStream(in, null, options);
    }
}
