/*
 * Decodes an image on the bitmap load executor and returns a SettableFuture at once, which later
 * receives the result or the failure. The source is opened twice through openStream. The first
 * stream lets the loader's bitmap helper fill in the bounds and MIME type for the requested width
 * and height. The second stream is the one actually decoded. When GIFs are allowed, a GIF goes
 * through decodeGif; any other image goes through BitmapDecodeUtils with the same options.
 */
package com.image.decode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.text.TextUtils;

import com.image.async.future.LoadFuture;
import com.image.async.future.SettableFuture;
import com.image.async.util.IoUtils;
import com.image.loader.ImageLoader;
import com.image.loader.LoadSource;
import com.image.loader.bitmap.BitmapDecodeUtils;
import com.image.loader.bitmap.BitmapResult;
import com.image.loader.gif.GifFrame;
import com.image.loader.gif.GifParser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public class StreamImageDecoder extends ImageDecoder {

    @Override
    public LoadFuture<BitmapResult> decode(final Context context, final ImageLoader loader, final String key,
            final String path, final int width,
            final int height, final boolean allowGif) {

        final SettableFuture<BitmapResult> settable = new SettableFuture<BitmapResult>();
        ImageLoader.getBitmapLoadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                InputStream in = null;
                try {
                    in = openStream(context, path);

                    // The first stream, once handed to prepareOptions, is closed and a fresh one
                    // is opened, so the decode reads from the start of the source.
                    BitmapFactory.Options decodeBounds = loader.getBitmapHelper().prepareOptions(in, width, height);
                    IoUtils.closeQuietly(in);
                    // size keeps the source dimensions from the bounds pass, not those of the
                    // decoded bitmap.
                    Point size = new Point(decodeBounds.outWidth, decodeBounds.outHeight);
                    in = openStream(context, path);
                    BitmapResult result;

                    // Only an exact "image/gif" MIME type with allowGif set takes the GIF path; a
                    // GIF with allowGif false is decoded as a still bitmap.
                    if (allowGif && TextUtils.equals("image/gif", decodeBounds.outMimeType)) {
                        result = decodeGif(key, size, in, decodeBounds);
                    } else {
                        Bitmap pic = BitmapDecodeUtils.decodeBitmap(in, decodeBounds);

                        if (pic == null) {
                            throw new Exception("Bitmap failed to load");
                        }

                        result = new BitmapResult(key, decodeBounds.outMimeType, pic, size);
                    }
                    result.loadedFrom = LoadSource.LOADED_FROM_CACHE;

                    settable.setResult(result);

                } catch (OutOfMemoryError oom) {
                    // The OutOfMemoryError is wrapped in an Exception so the future completes as
                    // failed instead of the error escaping the executor thread.
                    settable.setComplete(new Exception(oom), null);
                } catch (Exception e) {
                    settable.setException(e);
                } finally {
                    // Closes whichever stream is open at that point, including the first one if
                    // prepareOptions threw before the reopen.
                    IoUtils.closeQuietly(in);
                }
            }
        });

        return settable;
    }

    /**
     * Reads the whole stream into memory, uses the parser's first frame as the bitmap and keeps
     * the parser on the result; size still comes from the bounds pass.
     */
    protected BitmapResult decodeGif(String key, Point size, InputStream in, BitmapFactory.Options decodeBounds) throws IOException {
        byte[] gifData = IoUtils.readFully(in);
        GifParser gifParser = new GifParser(ByteBuffer.wrap(gifData));
        GifFrame frame = gifParser.readFrame();

        BitmapResult result = new BitmapResult(key, decodeBounds.outMimeType, frame.bitmap, size);
        result.gifParser = gifParser;
        return result;
    }

    protected InputStream openStream(Context context, String path) throws IOException {
        return null;
    }
}
