/*
 * Advances FrameView's currentFrame on the UI thread with a runnable that reposts itself; it
 * starts when the view is attached and is removed when it is detached.
 */
package com.dalvitra.opengl;

import android.content.Context;

import com.dalvitra.frames.FrameView;

/**
 * Plays the loaded frames in a loop while the view is attached, one frame every FRAME_DELAY ms.
 */
public class AnimationView extends FrameView {
    static final long FRAME_DELAY = 80;

    private final Runnable nextFrame = new Runnable() {
        @Override
        public void run() {
            int count = renderer.getFrameCount();
            if (count > 0) {
                currentFrame = (currentFrame + 1) % count;
                invalidate();
            }
            // Reposts even when there are no frames yet, so playback starts once frames are
            // loaded; 80 ms gives 12.5 frames a second.
            postDelayed(this, FRAME_DELAY);
        }
    };

    public AnimationView(Context context) {
        super(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        postDelayed(nextFrame, FRAME_DELAY);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(nextFrame);
        super.onDetachedFromWindow();
    }
}
