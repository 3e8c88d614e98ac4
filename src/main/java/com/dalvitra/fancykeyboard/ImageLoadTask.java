package com.dalvitra.fancykeyboard;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dalvitra.frames.FrameRenderer;
import com.dalvitra.frames.FrameView;

/**
 * Loads the frames named by the first argument into the FrameView's renderer off the UI thread.
 * progressIcon stands in for the frames until loading is done. Exactly one argument is expected;
 * calling it with none throws ArrayIndexOutOfBoundsException.
 */
public class ImageLoadTask extends AsyncTask<String, Void, Void> {

    RelativeLayout layout;
    FrameView frameView;
    ImageView progressIcon;
    Context context;

    public ImageLoadTask(Context context, RelativeLayout layout, FrameView frameView, ImageView progressIcon) {
        this.layout = layout;
        this.frameView = frameView;
        this.progressIcon = progressIcon;
        this.context = context;
    }

    @Override
    protected Void doInBackground(String... strings) {
        FrameRenderer renderer = frameView.renderer;
        renderer.loadFrames(context, strings[0]);
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        frameView.setVisibility(View.VISIBLE);
        progressIcon.setVisibility(View.GONE);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        frameView.setVisibility(View.GONE);
        progressIcon.setVisibility(View.VISIBLE);
    }
}
