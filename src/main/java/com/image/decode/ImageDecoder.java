package com.image.decode;

import android.content.Context;

import com.image.async.future.LoadFuture;
import com.image.loader.ImageLoader;
import com.image.loader.bitmap.BitmapResult;

/**
 * Base of the decoders: turns the image at path into a bitmap result for key, sized for width x
 * height, keeping GIF frames when allowGif is set. A decoder that cannot handle the path returns
 * null.
 */
public abstract class ImageDecoder {

    /**
     * A null return means this decoder does not take the path. Otherwise the result comes through
     * the returned future.
     */
    public abstract LoadFuture<BitmapResult> decode(Context context, ImageLoader loader, String key,
            String path, int width, int height, boolean allowGif);
}
