// Stand-in for an image loading library (obfuscated name j): j.a(view).b(placeholder).b(url)
// shows the placeholder, then reads the image at the url (http, https or file, or a plain path)
// on a background thread and sets it on the view from the main thread. A view reused for another
// url before the image arrives keeps the newer request's image.
package com.c.b;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class j {
    private static final ExecutorService executor = Executors.newFixedThreadPool(3);
    /** The latest url asked for each view. */
    private static final Map<ImageView, String> requests = new WeakHashMap<ImageView, String>();

    private final ImageView imageView;

    private j(ImageView imageView) {
        this.imageView = imageView;
    }

    public static j a(ImageView imageView) {
        return new j(imageView);
    }

    /** Shows the placeholder drawable until the image arrives. */
    public j b(int placeholderRes) {
        imageView.setImageResource(placeholderRes);
        return this;
    }

    /** Loads the image at the url into the view. */
    public void b(final String url) {
        synchronized (requests) {
            requests.put(imageView, url);
        }
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load(url);
                if (bitmap == null) {
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (requests) {
                            if (!url.equals(requests.get(imageView))) {
                                return;
                            }
                            requests.remove(imageView);
                        }
                        imageView.setImageBitmap(bitmap);
                    }
                });
            }
        });
    }

    private static Bitmap load(String url) {
        InputStream in = null;
        try {
            in = url.contains("://") ? new URL(url).openStream() : new FileInputStream(url);
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
