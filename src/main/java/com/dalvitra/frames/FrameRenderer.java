/*
 * Loads an animated theme's frames for one name and draws any requested frame index, wrapped into
 * range. Loading and drawing may run on different threads, so the list is swapped and read only
 * under its own lock.
 */
package com.dalvitra.frames;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.dalvitra.fancykeyboard.store.ThemeResources;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the frames of an animated theme, the drawables name00, name01, ... of the active theme
 * package in order, and draws one of them at the set view size.
 */
public class FrameRenderer {
    private final List<Drawable> frames = new ArrayList<>();
    private float viewWidth, viewHeight;

    public void loadFrames(Context context, String name) {
        List<Drawable> loaded = new ArrayList<>();
        // Stops at the first missing name, e.g. "bg" loads bg00, bg01 and bg02, and stops there if
        // bg03 is absent.
        for (int i = 0; ; i++) {
            Drawable frame = ThemeResources.getDrawableResource(name + String.format("%02d", i), context);
            if (frame == null) {
                break;
            }
            loaded.add(frame);
        }
        // The new frames are loaded outside the lock and swapped in at once, so draw never sees a
        // half-filled list.
        synchronized (frames) {
            frames.clear();
            frames.addAll(loaded);
        }
    }

    public int getFrameCount() {
        synchronized (frames) {
            return frames.size();
        }
    }

    public void setViewWidth(float viewWidth) {
        this.viewWidth = viewWidth;
    }

    public void setViewHeight(float viewHeight) {
        this.viewHeight = viewHeight;
    }

    void draw(Canvas canvas, int index) {
        synchronized (frames) {
            if (frames.isEmpty()) {
                return;
            }
            // With 5 frames, index 7 draws frame 2.
            Drawable frame = frames.get(index % frames.size());
            frame.setBounds(0, 0, Math.round(viewWidth), Math.round(viewHeight));
            frame.draw(canvas);
        }
    }
}
