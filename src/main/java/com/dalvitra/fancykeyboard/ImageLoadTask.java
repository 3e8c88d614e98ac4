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
 * progressIcon stands in for the list until loading is done. Exactly one argument is expected;
 * calling it with none throws ArrayIndexOutOfBoundsException.
 */
public class ImageLoadTask extends AsyncTask<String, Void, Void> {

    RelativeLayout layout;
    FrameView listView;
    ImageView progressIcon;
    Context context;

    public ImageLoadTask(Context context, RelativeLayout layout, FrameView listView, ImageView progressIcon) {
        this.layout = layout;
        this.listView = listView;
        this.progressIcon = progressIcon;
        this.context = context;
    }

    @Override
    protected Void doInBackground(String... strings) {
        FrameRenderer renderer = listView.renderer;
        renderer.loadFrames(context, strings[0]);
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        listView.setVisibility(View.VISIBLE);
        progressIcon.setVisibility(View.GONE);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        listView.setVisibility(View.GONE);
        progressIcon.setVisibility(View.VISIBLE);
    }
}
