// Stand-in for the image loader library's BitmapResult: a decoded image with its key, mime type,
// original size, where it was loaded from and, for a GIF, the parser of its frames.
package com.image.loader.bitmap;

import android.graphics.Bitmap;
import android.graphics.Point;

import com.image.loader.gif.GifParser;

public class BitmapResult {
    public final String key;
    public final String mimeType;
    public final Bitmap bitmap;
    public final Point originalSize;
    public int loadedFrom;
    public GifParser gifParser;

    public BitmapResult(String key, String mimeType, Bitmap bitmap, Point originalSize) {
        this.key = key;
        this.mimeType = mimeType;
        this.bitmap = bitmap;
        this.originalSize = originalSize;
    }
}
