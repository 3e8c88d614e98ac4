/*
 * Produces a thumbnail for a local video file as a BitmapResult delivered through a
 * SettableFuture. decode returns null instead of a future when the path does not start with
 * "file", or when MediaTypes does not classify it as video. Otherwise the work runs on the bitmap
 * load executor. A frame is grabbed, scaled down only if it is far larger than the requested size,
 * and wrapped with the MIME type that MediaTypes reported.
 */
package com.image.decode;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.provider.MediaStore;

import com.image.async.future.LoadFuture;
import com.image.async.future.SettableFuture;
import com.image.loader.ImageLoader;
import com.image.loader.LoadSource;
import com.image.loader.bitmap.BitmapResult;

import java.io.File;
import java.net.URI;

public class VideoThumbnailDecoder extends ImageDecoder {

    /**
     * Returns one frame from the video at uri. The retriever is released in every case, and any
     * error from release is dropped so it cannot replace the returned frame or an exception
     * already thrown.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
    public static Bitmap getVideoFrame(String uri) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(uri);
            return retriever.getFrameAtTime();
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    static boolean isSamsung() {
        String manufacturer = Build.MANUFACTURER;
        return manufacturer.toLowerCase().contains("samsung");
    }

    @Override
    public LoadFuture<BitmapResult> decode(final Context context, final ImageLoader loader, final String key,
            final String path, final int width,
            final int height, final boolean allowGif) {
        if (!path.startsWith("file")) {
            return null;
        }
        final MediaTypes.FileType info = MediaTypes.getFileType(path);
        if (info == null) {
            return null;
        }

        if (!MediaTypes.isVideo(info.fileType)) {
            return null;
        }

        final SettableFuture<BitmapResult> future = new SettableFuture<BitmapResult>();
        ImageLoader.getBitmapLoadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Cancellation is checked once, before any work starts; a cancel after this point
                // does not stop the decode.
                if (future.isCancelled()){
                    return;
                }
                try {
                    // path must be a valid absolute file URI. Malformed text makes URI.create
                    // throw, and a URI that File rejects makes File throw; either exception ends
                    // in the catch below as a failed future.
                    File f = new File(URI.create(path));
                    Bitmap bitmap;
                    // MediaMetadataRetriever is used from API 10 onward, except on devices matched
                    // by isSamsung. Those devices and older releases fall back to a ThumbnailUtils
                    // MINI_KIND thumbnail.
                    if (!isSamsung() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
                        bitmap = VideoThumbnailDecoder.getVideoFrame(f.getAbsolutePath());
                    } else {
                        bitmap = ThumbnailUtils
                                .createVideoThumbnail(f.getAbsolutePath(), MediaStore.Images.Thumbnails.MINI_KIND);
                    }
                    if (bitmap == null) {
                        throw new Exception("video bitmap failed to load");
                    }
                    Point size = new Point(bitmap.getWidth(), bitmap.getHeight());
                    // Scales down only when both sides exceed twice the request, keeping the
                    // aspect ratio. For example, 1920x1080 requested at 400x300 gives scale
                    // min(0.208, 0.278) = 0.208 and a 400x225 bitmap, while size still records
                    // 1920x1080.
                    if (bitmap.getWidth() > width * 2 && bitmap.getHeight() > height * 2) {
                        float scale = Math.min(width / ((float) bitmap.getWidth()),
                                height / ((float) bitmap.getHeight()));
                        // A width or height request of 0 makes scale 0, which would ask for an
                        // empty bitmap, so the frame is kept at full size instead.
                        if (scale != 0) {
                            bitmap = Bitmap.createScaledBitmap(bitmap,
                                    (int) (bitmap.getWidth() * scale),
                                    (int) (bitmap.getHeight() * scale), true);
                        }
                    }

                    BitmapResult res = new BitmapResult(key, info.mimeType, bitmap, size);
                    res.loadedFrom = LoadSource.LOADED_FROM_CACHE;

                    future.setResult(res);
                } catch (OutOfMemoryError oom) {
                    // Memory exhaustion is turned into an ordinary failed future instead of
                    // propagating out of the executor thread.
                    future.setException(new Exception(oom));
                } catch (Exception e) {
                    future.setException(e);
                }
            }

        });

        return future;
    }
}
