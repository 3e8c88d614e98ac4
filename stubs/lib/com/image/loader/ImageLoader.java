// Stand-in for the image loader library's ImageLoader: the shared executor that decodes bitmaps
// off the main thread, and the helper that prepares decode options.
package com.image.loader;

import com.image.loader.bitmap.BitmapDecodeUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {
    private static ExecutorService bitmapLoadExecutor;

    private final BitmapDecodeUtils bitmapHelper = new BitmapDecodeUtils();

    public static synchronized ExecutorService getBitmapLoadExecutor() {
        if (bitmapLoadExecutor == null) {
            bitmapLoadExecutor = Executors.newFixedThreadPool(2);
        }
        return bitmapLoadExecutor;
    }

    public BitmapDecodeUtils getBitmapHelper() {
        return bitmapHelper;
    }
}
