/*
 * Builds the panel's views in setupView, then keeps a list of the pack names that have images,
 * with one tab per pack and a grid for the selected pack. setupView must run first, because
 * showItems and showPack use the tabs and grid it creates; it ends with loadItems, which resets
 * the selection and calls showItems. showItems rereads the saved names, keeps those for which
 * images finds URLs, rebuilds the tabs and hands the clamped selection to showPack. showPack
 * highlights the tab and gives the grid a new ImageAdapter. A cell tap passes the image's URL to
 * the keyboard service for sharing.
 */
package com.zenvero;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputConnection;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvitra.fancykeyboard.AppConfig;
import com.dalvitra.fancykeyboard.WavySoftKeyboard;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;

/**
 * The keyboard's sticker panel: one tab per pack saved under "stknm", shown by its thumbnail from
 * the thumb folder, and a grid of that pack's images from AppConfig.stickerFolderCache or
 * stickerCache. A tap on an image shares it to the app in front; "Store" opens the sticker store.
 * GifPanel is the same panel over the GIF folders.
 */
public class StickerPanel {
    private final Context context;
    private final String type;
    private LinearLayout view;
    private LinearLayout tabs;
    private GridView grid;
    private ArrayList<String> packs = new ArrayList<>();
    private int selected = 0;
    private InputConnection inputConnection;
    private boolean defaultEmojiEnabled;

    public StickerPanel(Context context, RelativeLayout parent) {
        this(context, parent, "sticker");
    }

    /**
     * type is "sticker" or "gif": it picks the saved pack names, the folders and the store.
     */
    protected StickerPanel(Context context, RelativeLayout parent, String type) {
        this.context = context;
        this.type = type;
    }

    public void setupView() {
        // The cast truncates density: at 1.5, dp is 1 and the bar is 44 px; at 2.0 it is 88 px.
        int dp = (int) context.getResources().getDisplayMetrics().density;
        view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);
        view.setBackgroundColor(Color.rgb(236, 239, 241));
        view.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        grid = new GridView(context);
        grid.setNumColumns(4);
        view.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout bar = new LinearLayout(context);
        bar.setBackgroundColor(Color.rgb(207, 216, 220));
        view.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 44 * dp));
        HorizontalScrollView scroll = new HorizontalScrollView(context);
        tabs = new LinearLayout(context);
        scroll.addView(tabs);
        bar.addView(scroll, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        Button store = new Button(context);
        store.setText("Store");
        store.setAllCaps(false);
        store.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppConfig.defaultCategory = type;
                Intent intent = new Intent(context, OnlineStickerActivity.class);
                // Android requires FLAG_ACTIVITY_NEW_TASK when startActivity is called from a
                // context that is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
        bar.addView(store, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        loadItems();
    }

    /**
     * Reads the saved pack names again and shows the first pack.
     */
    public void loadItems() {
        selected = 0;
        showItems();
    }

    /**
     * Reads the saved pack names again (a pack downloaded meanwhile gets its tab) and shows the
     * current pack.
     */
    public void showItems() {
        // A fresh list each time, so packs whose folders are gone drop out and packs downloaded
        // since gain a tab; a name with no images gets no tab.
        packs = new ArrayList<>();
        for (String pack : savedPacks()) {
            if (images(pack) != null) {
                packs.add(pack);
            }
        }
        int dp = (int) context.getResources().getDisplayMetrics().density;
        tabs.removeAllViews();
        for (int i = 0; i < packs.size(); i++) {
            // Each listener captures its own copy of the index, so tab i always selects pack i of
            // this list.
            final int index = i;
            View tab = tab(packs.get(i), 40 * dp);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPack(index);
                }
            });
            tabs.addView(tab, new LinearLayout.LayoutParams(52 * dp, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Clamps a stale selection to the last pack: with selected 3 and two packs it shows pack
        // 1; with no packs it passes -1, which showPack turns into an empty grid.
        showPack(Math.min(selected, packs.size() - 1));
    }

    private void showPack(int index) {
        // selected never goes below 0, so the next showItems with packs present starts from the
        // first tab.
        selected = Math.max(index, 0);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            tabs.getChildAt(i).setBackgroundColor(i == selected ? Color.WHITE : Color.TRANSPARENT);
        }
        // The array is cloned before sorting because images returns the array held in the
        // AppConfig caches, which sorting in place would reorder.
        String[] urls = index < 0 ? new String[0] : images(packs.get(index)).clone();
        Arrays.sort(urls);
        grid.setAdapter(new ImageAdapter(urls));
    }

    private boolean isGif() {
        return type.equals("gif");
    }

    /** The pack names saved under "stknm" or "gifnm", each once, in saved order. */
    private LinkedHashSet<String> savedPacks() {
        String json = context.getSharedPreferences(AppConfig.prefsName, Context.MODE_PRIVATE)
                .getString(isGif() ? "gifnm" : "stknm", "");
        String[] names = new Gson().fromJson(json, String[].class);
        // A null parse result is read as no packs. The set keeps the first position of a repeated
        // name, so ["a","b","a"] becomes a, b.
        return new LinkedHashSet<>(names == null ? new ArrayList<String>() : Arrays.asList(names));
    }

    /**
     * The pack's image URLs ("file://" paths) from the folder cache, else from the cache that
     * AppConfig.cacheFolder fills, which is filled here when the pack's folder exists. Null when
     * the pack has no folder.
     */
    private String[] images(String pack) {
        HashMap<String, String[]> folders = isGif() ? AppConfig.gifFolderCache : AppConfig.stickerFolderCache;
        HashMap<String, String[]> cache = isGif() ? AppConfig.gifCache : AppConfig.stickerCache;
        // The lookup order is the folder cache, then the filled cache, then the disk. cacheFolder
        // is called only when the folder cache exists, neither map has the pack, and the pack's
        // folder is a directory; the filled cache is read again after that call.
        String[] urls = folders == null ? null : folders.get(pack);
        if (urls == null) {
            urls = cache.get(pack);
        }
        if (urls == null && folders != null
                && new File((isGif() ? AppConfig.gifPath : AppConfig.stickersPath) + "/" + pack).isDirectory()) {
            AppConfig.cacheFolder(pack, type);
            urls = cache.get(pack);
        }
        return urls;
    }

    /** The pack's thumbnail from the thumb folder (the file named pack.*), else its name. */
    private View tab(String pack, int size) {
        File[] thumbs = new File(isGif() ? AppConfig.gifThumbPath : AppConfig.stickersThumbPath).listFiles();
        if (thumbs != null) {
            for (File thumb : thumbs) {
                // A file counts only if its name starts with the pack name and a dot, so for pack
                // "cats" the file "cats.png" matches but "cats2.png" does not; a match that fails
                // to decode is passed over for the next one.
                Bitmap bitmap = thumb.getName().startsWith(pack + ".") ? decode(thumb.getPath(), size) : null;
                if (bitmap != null) {
                    ImageView image = new ImageView(context);
                    image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    image.setPadding(4, 4, 4, 4);
                    image.setImageBitmap(bitmap);
                    return image;
                }
            }
        }
        TextView name = new TextView(context);
        name.setText(pack);
        name.setTextColor(Color.BLACK);
        name.setSingleLine(true);
        return name;
    }

    /** Decodes the file (a GIF gives its first frame), sampled down to about size pixels. */
    static Bitmap decode(String path, int size) {
        path = path.replace("file://", "");
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        // inSampleSize doubles while both sides, halved once more, would still be at least size: a
        // 400x300 image at size 72 goes 1, 2, 4 and stops at 4, so it decodes at about 100x75.
        while (options.outWidth / (options.inSampleSize * 2) >= size
                && options.outHeight / (options.inSampleSize * 2) >= size) {
            options.inSampleSize *= 2;
        }
        // The bounds pass above only filled outWidth and outHeight; this second pass decodes the
        // pixels at the chosen sample size.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    private class ImageAdapter extends BaseAdapter {
        private final String[] urls;

        ImageAdapter(String[] urls) {
            this.urls = urls;
        }

        @Override
        public int getCount() {
            return urls.length;
        }

        @Override
        public Object getItem(int position) {
            return urls[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // 72 dp in pixels, used both as the cell height and as the decode target.
            int size = (int) (72 * context.getResources().getDisplayMetrics().density);
            ImageView image = (ImageView) convertView;
            if (image == null) {
                image = new ImageView(context);
                image.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                image.setPadding(6, 6, 6, 6);
            }
            final String url = urls[position];
            // The bitmap is decoded on the calling thread each time a cell is bound, and the
            // listener is replaced, so a recycled view never keeps another position's image or
            // URL.
            image.setImageBitmap(decode(url, size));
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppConfig.selectedStickerPath = url;
                    ((WavySoftKeyboard) WavySoftKeyboard.instance).shareToForegroundApp();
                }
            });
            return image;
        }
    }

    public void setDefaultEmojiEnabled(boolean enabled) {
        defaultEmojiEnabled = enabled;
    }

    public View getView() {
        return view;
    }

    public void setInputConnection(InputConnection inputConnection) {
        this.inputConnection = inputConnection;
    }
}
