package com.cyretro;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputConnection;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dalvitra.fancykeyboard.R;

/**
 * The keyboard's emoticon panel: three kaomoji pages and the user's own page, one tab each; a
 * tap commits the emoticon to the input connection. The bar also holds "Edit", which opens
 * CustomEmotisActivity, and the backspace button (R.id.emotis_backspace) the keyboard drives.
 */
public class EmotiPanel {
    private static final String[] TITLES = { "Faces", "Crying", "Misc", "Mine" };

    private final Context context;
    private LinearLayout view;
    private FrameLayout content;
    private LinearLayout tabs;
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
                if (EmotiPanel.this.inputConnection != null) {
                    EmotiPanel.this.inputConnection.commitText(emoticon, 1);
                }
            }
        };
        this.customPage = new EmoticonPanel(this.context, null, host, callback, true);
        this.pages = new EmoticonBaseAdapter[] {
            new EmoticonBaseAdapter(this.context, KaomojiFaces.kaomojis, host, callback, false),
            new EmoticonBaseAdapter(this.context, KaomojiCrying.kaomojis, host, callback, false),
            new EmoticonBaseAdapter(this.context, KaomojiMisc.kaomojis, host, callback, false),
            this.customPage };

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
        for (int i = 0; i < this.pages.length; i++) {
            final int index = i;
            Button tab = new Button(this.context);
            tab.setText(TITLES[i]);
            tab.setAllCaps(false);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPage(index);
                }
            });
            this.tabs.addView(tab, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        Button edit = new Button(this.context);
        edit.setText("Edit");
        edit.setAllCaps(false);
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EmotiPanel.this.context, CustomEmotisActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                EmotiPanel.this.context.startActivity(intent);
            }
        });
        bar.addView(edit, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ImageButton backspace = new ImageButton(this.context);
        backspace.setId(R.id.emotis_backspace);
        backspace.setImageResource(android.R.drawable.ic_input_delete);
        bar.addView(backspace, new LinearLayout.LayoutParams(56 * dp, ViewGroup.LayoutParams.MATCH_PARENT));
        showPage(0);
    }

    private void showPage(int index) {
        this.content.removeAllViews();
        this.content.addView(this.pages[index].rootView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        for (int i = 0; i < this.tabs.getChildCount(); i++) {
            this.tabs.getChildAt(i).setBackgroundColor(i == index ? Color.WHITE : Color.TRANSPARENT);
        }
    }

    public void setDefaultEmojiEnabled(boolean enabled) {
        this.defaultEmojiEnabled = enabled;
    }

    /** The panel's view; the custom page is brought up to date with the store first. */
    public View getView() {
        this.customPage.gridAdapter.notifyDataSetChanged();
        return this.view;
    }

    public void setInputConnection(InputConnection inputConnection) {
        this.inputConnection = inputConnection;
    }
}
