package com.gif;

import android.content.Context;
import android.widget.RelativeLayout;

import com.zenvero.StickerPanel;

/**
 * The keyboard's GIF panel: the sticker panel over the packs saved under "gifnm", the GIF
 * folders and the GIF store.
 */
public class GifPanel extends StickerPanel {

    public GifPanel(Context context, RelativeLayout parent) {
        // Passing "gif" makes the panel read "gifnm", the GIF folders and the GIF store.
        super(context, parent, "gif");
    }
}
