/*
 * Adapter for a GridView of downloadable packs, where each cell is a FrameLayout holding the
 * thumbnail ImageView as child 0 and the tick TextView as child 1. The downloaded set holds grid
 * positions: markDownloaded fills it, setItems empties it, and getView reads it to show or hide
 * the tick.
 */
package com.zenvero;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.c.b.j;
import com.norrolin.DownloadItem;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * The store's grid: each pack's thumbnail (loaded from its thumbUrl off the main thread), with a
 * tick over the packs downloaded on this screen.
 */
public class StickerAdapter extends BaseAdapter {
    private final Context context;
    private ArrayList<DownloadItem> items;
    /**
     * Holds positions, not items, so it only means something for the list it was filled against;
     * adding a position twice keeps one entry.
     */
    private final HashSet<Integer> downloaded = new HashSet<>();

    public StickerAdapter(Context context, ArrayList<DownloadItem> items) {
        this.context = context;
        this.items = items;
    }

    public void setItems(ArrayList<DownloadItem> items) {
        this.items = items;
        // Cleared because the old positions would otherwise tick unrelated packs in the new list.
        downloaded.clear();
        notifyDataSetChanged();
    }

    public void markDownloaded(int position) {
        downloaded.add(position);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FrameLayout cell = (FrameLayout) convertView;
        if (cell == null) {
            // 96 dp converted to pixels: at density 2.0 each cell is 192 px tall.
            int size = (int) (96 * context.getResources().getDisplayMetrics().density);
            cell = new FrameLayout(context);
            cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
            ImageView image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            image.setPadding(8, 8, 8, 8);
            cell.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            TextView tick = new TextView(context);
            tick.setText("\u2713");
            tick.setTextSize(22);
            tick.setTextColor(Color.WHITE);
            tick.setBackgroundColor(Color.rgb(46, 125, 50));
            tick.setPadding(10, 0, 10, 0);
            cell.addView(tick, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        }
        // Runs for new and recycled cells alike, so a reused cell's children are reset to this
        // position's thumbnail and tick state; it depends on the child order set up above.
        j.a((ImageView) cell.getChildAt(0)).b(android.R.drawable.ic_menu_gallery).b(items.get(position).thumbUrl);
        cell.getChildAt(1).setVisibility(downloaded.contains(position) ? View.VISIBLE : View.GONE);
        return cell;
    }
}
