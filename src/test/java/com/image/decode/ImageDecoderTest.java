/*
 * Exercises two decoders through a shared ImageLoader: a stream decoder that reads app assets and
 * the video thumbnail decoder. Each decode returns a LoadFuture that is read with a bounded wait.
 * A failure arrives as an ExecutionException whose cause is the decoder's error. The video decoder
 * returns null instead of a future for sources it does not take.
 */
package com.image.decode;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;

import com.image.async.future.LoadFuture;
import com.image.loader.ImageLoader;
import com.image.loader.LoadSource;
import com.image.loader.bitmap.BitmapResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ImageDecoderTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ImageLoader loader = new ImageLoader();

    /** A stream decoder over the app's assets, as a loader would subclass it for its source. */
    private final StreamImageDecoder assets = new StreamImageDecoder() {
        @Override
        protected InputStream openStream(Context context, String path) throws IOException {
            return context.getAssets().open(path);
        }
    };

    @Test
    public void streamDecoderSizesBitmapsAndKeepsGifFirstFrame() throws Exception {
        // The arguments are a cache key, an asset path, a target of 8 by 8, and a flag allowing an
        // animated GIF. The 32 by 32 PNG comes back 8 wide, while originalSize keeps the source
        // size and loadedFrom reports the cache.
        BitmapResult png = get(assets.decode(context, loader, "k1", "stickersthumb/hearts.png", 8, 8, true));
        assertEquals("image/png", png.mimeType);
        assertEquals(new Point(32, 32), png.originalSize);
        assertEquals(8, png.bitmap.getWidth());
        assertEquals(LoadSource.LOADED_FROM_CACHE, png.loadedFrom);
        assertNull(png.gifParser);

        // With animation allowed, the GIF keeps a parser, and the test expects readFrame to return
        // null from it.
        BitmapResult gif = get(assets.decode(context, loader, "k2", "imagegifthumb/blink.gif", 24, 24, true));
        assertEquals(24, gif.bitmap.getWidth());
        assertNotNull(gif.gifParser);
        assertNull(gif.gifParser.readFrame());
        // not allowed as a GIF: one still bitmap
        assertNull(get(assets.decode(context, loader, "k3", "imagegifthumb/blink.gif", 24, 24, false)).gifParser);

        // A missing asset must fail the future with an IOException as its cause, not return a
        // result.
        try {
            get(assets.decode(context, loader, "k4", "stickersthumb/missing.png", 8, 8, true));
            fail();
        } catch (ExecutionException e) {
            assertTrue(e.getCause() instanceof IOException);
        }
    }

    @Test
    public void videoDecoderGivesScaledThumbnailErrorOrNull() throws Exception {
        VideoThumbnailDecoder video = new VideoThumbnailDecoder();
        // Robolectric answers getFrameAtTime() with the frame added at time 1
        ShadowMediaMetadataRetriever.addFrame("/clips/beach.mp4", 1,
                Bitmap.createBitmap(1920, 1080, Bitmap.Config.ARGB_8888));
        BitmapResult thumb = get(video.decode(context, loader, "v1", "file:///clips/beach.mp4", 320, 240, false));
        assertEquals("video/mp4", thumb.mimeType);
        assertEquals(new Point(1920, 1080), thumb.originalSize);
        assertEquals(320, thumb.bitmap.getWidth());
        assertEquals(180, thumb.bitmap.getHeight());

        // No frame is registered for this path, so the future fails with the decoder's "video
        // bitmap failed to load" message.
        try {
            get(video.decode(context, loader, "v2", "file:///clips/missing.MKV", 320, 240, false));
            fail();
        } catch (ExecutionException e) {
            assertEquals("video bitmap failed to load", e.getCause().getMessage());
        }
        // A space in the file URI is expected to fail with IllegalArgumentException.
        try {
            get(video.decode(context, loader, "v6", "file:///clips/my beach.mp4", 320, 240, false));
            fail();
        } catch (ExecutionException e) {
            assertTrue(e.getCause() instanceof IllegalArgumentException);
        }
        // A non-video extension, a non-file scheme and a name with no extension each yield null
        // rather than a future.
        assertNull(video.decode(context, loader, "v3", "file:///clips/photo.png", 320, 240, false));
        assertNull(video.decode(context, loader, "v4", "http://host/clip.mp4", 320, 240, false));
        assertNull(video.decode(context, loader, "v5", "file:///clips/mp4", 320, 240, false));
    }

    /**
     * The ten-second limit turns a hung decode into a test failure instead of a blocked run.
     */
    private static BitmapResult get(LoadFuture<BitmapResult> future) throws Exception {
        return future.get(10, TimeUnit.SECONDS);
    }
}
