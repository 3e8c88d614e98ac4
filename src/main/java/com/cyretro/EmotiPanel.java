/*
 * Builds the keyboard's emoticon panel and passes taps to the editor. setupView creates one shared
 * EmoticonPanelHost and one callback, and gives both to each of the four pages. It lays the pages
 * out in a PanelFrame, with the Edit button and the backspace at the end of the bar. A tap on any
 * page reaches the callback through the host and is committed to the input connection set last.
 * setupView must run before getView, which otherwise finds no frame or custom page.
 */
package com.cyretro;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputConnection;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dalvitra.fancykeyboard.R;

/**
 * The keyboard's emoticon panel: three kaomoji pages and the user's own page, one tab each; a
 * tap commits the emoticon to the input connection. The bar also holds "Edit", which opens
 * CustomEmotisActivity, and the backspace button (R.id.emotis_backspace) the keyboard drives.
 */
public class EmotiPanel {
    /**
     * Tab titles by index; they must keep the same order and count as the pages array built in
     * setupView, because the loop pairs TITLES[i] with pages[i].
     */
    private static final String[] TITLES = { "Faces", "Crying", "Misc", "Mine" };

    private final Context context;
    private PanelFrame frame;
    private EmoticonBaseAdapter[] pages;
    private EmoticonPanel customPage;
    private InputConnection inputConnection;
    private boolean defaultEmojiEnabled;

    public EmotiPanel(Context context, RelativeLayout parent) {
        this.context = context;
    }

    public void setupView() {
        EmoticonPanelHost host = new EmoticonPanelHost();
        EmoticonPanelCallback callback = new EmoticonPanelCallback() {
            @Override
            public void onEmoticonSelected(String emoticon) {
                // Taps are dropped before setInputConnection is called, or after it is set to
                // null.
                if (EmotiPanel.this.inputConnection != null) {
                    // A cursor position of 1 puts the cursor just after the committed emoticon.
                    EmotiPanel.this.inputConnection.commitText(emoticon, 1);
                }
            }
        };
        // The custom page gets no emoticon array from here, and it is kept in its own field so
        // getView can refresh its grid.
        this.customPage = new EmoticonPanel(this.context, null, host, callback, true);
        this.pages = new EmoticonBaseAdapter[] {
            new EmoticonBaseAdapter(this.context, KaomojiFaces.kaomojis, host, callback, false),
            new EmoticonBaseAdapter(this.context, KaomojiCrying.kaomojis, host, callback, false),
            new EmoticonBaseAdapter(this.context, KaomojiMisc.kaomojis, host, callback, false),
            this.customPage };

        this.frame = new PanelFrame(this.context);
        for (int i = 0; i < this.pages.length; i++) {
            this.frame.addPage(TITLES[i], this.pages[i].rootView);
        }
        Button edit = new Button(this.context);
        edit.setText("Edit");
        edit.setAllCaps(false);
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EmotiPanel.this.context, CustomEmotisActivity.class);
                // The context may not be an Activity, and starting an activity from such a context
                // needs a new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                EmotiPanel.this.context.startActivity(intent);
            }
        });
        // Added after the tab strip, which takes the remaining width, so Edit sits right of the
        // tabs and before the backspace added next.
        this.frame.bar.addView(edit, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.frame.addBackspace(R.id.emotis_backspace);
        // Shows the "Faces" page and marks its tab.
        this.frame.showPage(0);
    }

    public void setDefaultEmojiEnabled(boolean enabled) {
        this.defaultEmojiEnabled = enabled;
    }

    /** The panel's view; the custom page is brought up to date with the store first. */
    public View getView() {
        // Refreshes the custom page so emoticons added or deleted on the custom emoticon screen
        // since the last call appear.
        this.customPage.gridAdapter.notifyDataSetChanged();
        return this.frame.view;
    }

    public void setInputConnection(InputConnection inputConnection) {
        this.inputConnection = inputConnection;
    }
}
