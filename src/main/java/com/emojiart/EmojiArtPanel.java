/*
 * Builds the emoji art panel from data AppConfig must already hold. setupView reads
 * EmojiArtList.categories and AppConfig.emojiArtMap, and makes one two-column grid page per
 * category, in that list's order. The pages go into a PanelFrame with the backspace at the end of
 * the bar. Each cell commits its art to the input connection set last, and taps are ignored while
 * there is none. setupView must run before getView.
 */
package com.emojiart;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputConnection;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyretro.PanelFrame;
import com.dalvitra.fancykeyboard.AppConfig;
import com.dalvitra.fancykeyboard.R;
import com.emoji.EmojiArtList;

/**
 * The keyboard's emoji art panel: one page per category of EmojiArtList (from
 * AppConfig.emojiArtMap), one tab each; a tap commits that art's text to the input connection.
 * The bar holds the backspace button (R.id.emojiarts_backspace) the keyboard drives.
 */
public class EmojiArtPanel {
    private final Context context;
    private PanelFrame frame;
    private InputConnection inputConnection;
    private boolean defaultEmojiEnabled;

    public EmojiArtPanel(Context context, RelativeLayout parent) {
        this.context = context;
    }

    public void setupView() {
        this.frame = new PanelFrame(this.context);
        // Categories come in the sorted order EmojiArtList built; an empty list gives a bar with
        // only the backspace.
        for (String category : EmojiArtList.categories) {
            this.frame.addPage(category, page(AppConfig.emojiArtMap.get(category)));
        }
        this.frame.addBackspace(R.id.emojiarts_backspace);
        // showPage reads pages by index, so with no categories it would fail on page 0.
        if (!EmojiArtList.categories.isEmpty()) {
            this.frame.showPage(0);
        }
    }

    private GridView page(String[] arts) {
        // The display density as a whole number, used to size cells in pixels.
        final int dp = (int)this.context.getResources().getDisplayMetrics().density;
        GridView grid = new GridView(this.context);
        grid.setNumColumns(2);
        grid.setAdapter(new ArrayAdapter<String>(this.context, 0, arts) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled cell was built here earlier with the same style, so only its text and
                // listener are set again below.
                TextView cell = (TextView)convertView;
                if (cell == null) {
                    cell = new TextView(getContext());
                    // Tall cells with small monospace text, so multi-line art keeps its columns
                    // lined up.
                    cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 96 * dp));
                    cell.setGravity(Gravity.CENTER);
                    cell.setTextColor(Color.BLACK);
                    cell.setTextSize(10);
                    cell.setTypeface(Typeface.MONOSPACE);
                }
                // Held final for each bind so the listener commits this position's art, not the
                // art a recycled cell showed before.
                final String art = getItem(position);
                cell.setText(art);
                cell.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (EmojiArtPanel.this.inputConnection != null) {
                            EmojiArtPanel.this.inputConnection.commitText(art, 1);
                        }
                    }
                });
                return cell;
            }
        });
        return grid;
    }

    public void setDefaultEmojiEnabled(boolean enabled) {
        this.defaultEmojiEnabled = enabled;
    }

    public View getView() {
        return this.frame.view;
    }

    public void setInputConnection(InputConnection inputConnection) {
        this.inputConnection = inputConnection;
    }
}
