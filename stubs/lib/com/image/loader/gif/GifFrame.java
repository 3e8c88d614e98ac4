// Stand-in for the image loader library's GifFrame: one decoded frame of a GIF.
package com.image.loader.gif;

import android.graphics.Bitmap;

public class GifFrame {
    public final Bitmap bitmap;

    public GifFrame(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
