/*
 * Draws the renderer's frame at currentFrame on each pass; it never advances the frame itself, so
 * subclasses change currentFrame and call invalidate.
 */
package com.dalvitra.frames;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

/**
 * Draws the current frame of its renderer.
 */
public class FrameView extends View {
    public FrameRenderer renderer = new FrameRenderer();
    protected int currentFrame;

    public FrameView(Context context) {
        super(context);
    }

    public int getCurrentFrame() {
        return currentFrame;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        renderer.draw(canvas, currentFrame);
    }
}
