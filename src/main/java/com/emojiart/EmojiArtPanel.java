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
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvitra.fancykeyboard.AppConfig;
import com.dalvitra.fancykeyboard.R;
import com.emoji.EmojiArtList;

import java.util.ArrayList;

/**
 * The keyboard's emoji art panel: one page per category of EmojiArtList (from
 * AppConfig.emojiArtMap), one tab each; a tap commits that art's text to the input connection.
 * The bar holds the backspace button (R.id.emojiarts_backspace) the keyboard drives.
 */
public class EmojiArtPanel {
    private final Context context;
    private LinearLayout view;
    private FrameLayout content;
    private LinearLayout tabs;
    private ArrayList<GridView> pages = new ArrayList<>();
    private InputConnection inputConnection;
    private boolean defaultEmojiEnabled;

    public EmojiArtPanel(Context context, RelativeLayout parent) {
        this.context = context;
    }

    public void setupView() {
        int dp = (int)this.context.getResources().getDisplayMetrics().density;
        this.view = new LinearLayout(this.context);
        this.view.setOrientation(LinearLayout.VERTICAL);
        this.view.setBackgroundColor(Color.rgb(236, 239, 241));
        this.view.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.content = new FrameLayout(this.context);
        this.view.addView(this.content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout bar = new LinearLayout(this.context);
        bar.setBackgroundColor(Color.rgb(207, 216, 220));
        this.view.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 44 * dp));
        HorizontalScrollView scroll = new HorizontalScrollView(this.context);
        this.tabs = new LinearLayout(this.context);
        scroll.addView(this.tabs);
        bar.addView(scroll, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        for (String category : EmojiArtList.categories) {
            final int index = this.pages.size();
            this.pages.add(page(AppConfig.emojiArtMap.get(category)));
            Button tab = new Button(this.context);
            tab.setText(category);
            tab.setAllCaps(false);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPage(index);
                }
            });
            this.tabs.addView(tab, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        ImageButton backspace = new ImageButton(this.context);
        backspace.setId(R.id.emojiarts_backspace);
        backspace.setImageResource(android.R.drawable.ic_input_delete);
        bar.addView(backspace, new LinearLayout.LayoutParams(56 * dp, ViewGroup.LayoutParams.MATCH_PARENT));
        if (!this.pages.isEmpty()) {
            showPage(0);
        }
    }

    private GridView page(String[] arts) {
        final int dp = (int)this.context.getResources().getDisplayMetrics().density;
        GridView grid = new GridView(this.context);
        grid.setNumColumns(2);
        grid.setAdapter(new ArrayAdapter<String>(this.context, 0, arts) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView cell = (TextView)convertView;
                if (cell == null) {
                    cell = new TextView(getContext());
                    cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 96 * dp));
                    cell.setGravity(Gravity.CENTER);
                    cell.setTextColor(Color.BLACK);
                    cell.setTextSize(10);
                    cell.setTypeface(Typeface.MONOSPACE);
                }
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

    private void showPage(int index) {
        this.content.removeAllViews();
        this.content.addView(this.pages.get(index), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        for (int i = 0; i < this.tabs.getChildCount(); i++) {
            this.tabs.getChildAt(i).setBackgroundColor(i == index ? Color.WHITE : Color.TRANSPARENT);
        }
    }

    public void setDefaultEmojiEnabled(boolean enabled) {
        this.defaultEmojiEnabled = enabled;
    }

    public View getView() {
        return this.view;
    }

    public void setInputConnection(InputConnection inputConnection) {
        this.inputConnection = inputConnection;
    }
}
